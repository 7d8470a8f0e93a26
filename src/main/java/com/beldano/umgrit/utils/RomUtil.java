/*
 * Tells which vendor ROM the device runs: a check is true when the vendor's system property is
 * non-empty or Build.MANUFACTURER equals the vendor name, ignoring case.
 */
package com.beldano.umgrit.utils;

import android.os.Build;

/** 判断手机ROM：系统属性或厂商名 */
public class RomUtil {

	public static boolean isEmui() {
		return check("ro.build.version.emui", "HUAWEI");
	}

	public static boolean isMiui() {
		return check("ro.miui.ui.version.name", "Xiaomi");
	}

	public static boolean isOppo() {
		return check("ro.build.version.opporom", "OPPO");
	}

	public static boolean isVivo() {
		return check("ro.vivo.os.version", "vivo");
	}

	public static boolean isHonor() {
		return check("ro.build.version.magic", "HONOR");
	}

	static boolean check(String prop, String manufacturer) {
		// Either signal alone is enough, so more than one check can be true on one device.
		return !StringUtils.isEmpty(getProp(prop)) || manufacturer.equalsIgnoreCase(Build.MANUFACTURER);
	}

	/** android.os.SystemProperties是隐藏类，反射读取 */
	static String getProp(String name) {
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			// Calls SystemProperties.get(name, ""); any reflection failure also yields "", leaving
			// the decision to the manufacturer.
			return (String) c.getMethod("get", String.class, String.class).invoke(null, name, "");
		} catch (Exception e) {
			return "";
		}
	}
}
