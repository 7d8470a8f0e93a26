/*
 * Converts one "lng,lat" string to another by a fixed formula, with no stored state.
 */
package com.beldano.umgrit.utils;

public class LocationUtils {
    /**
     * 高德(火星)经纬度转百度经纬度
     *
     * @param lngLat "经度,纬度"
     * @return "经度,纬度"
     */
    public static String gaoDeToBaidu(String lngLat) {
        String[] lngLatarr = lngLat.split(",");
        // The input needs at least two comma-separated numbers; extra parts are ignored, and a
        // missing or non-numeric part throws.
        double x = Double.parseDouble(lngLatarr[0]), y = Double.parseDouble(lngLatarr[1]);
        // The code treats the point as polar coordinates, shifts the radius and angle slightly,
        // converts back, and then adds fixed offsets to longitude and latitude.
        double[] from = new double[2];
        // 52.35987755982988 = 3000 * PI / 180
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * 52.35987755982988);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * 52.35987755982988);
        from[0] = z * Math.cos(theta) + 0.0065;
        from[1] = z * Math.sin(theta) + 0.006;
        return from[0] + "," + from[1];
    }

}
