// Stand-in for ImageSelector's com.donkingliang.imageselector.utils.StringUtils.
package com.donkingliang.imageselector.utils;

public class StringUtils {
    public static boolean isEmptyString(String str) {
        return str == null || str.length() == 0;
    }
}
