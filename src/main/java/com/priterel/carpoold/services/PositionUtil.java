/*
 * Converts a WGS-84 point in two steps. gps84_To_Gcj02 adds polynomial-plus-sine offsets, computed
 * in metres and turned into degrees with the ellipsoid's curvature radii. gcj02_To_Bd09 then
 * twists and stretches the result in polar form and adds fixed shifts. Chaining the two puts a GPS
 * fix on a Baidu map.
 */
package com.priterel.carpoold.services;

/** Datum conversions: WGS-84 (GPS) to GCJ-02, and GCJ-02 to Baidu's BD-09. */
public class PositionUtil {
    public static final double pi = 3.1415926535897932384626;
    /**
     * pi scaled by 3000/180; only the BD-09 step uses it.
     */
    public static final double x_pi = pi * 3000.0 / 180.0;
    /**
     * Semi-major axis, in metres, of the Krasovsky 1940 ellipsoid that GCJ-02 is defined on.
     */
    public static final double a = 6378245.0;
    /**
     * Square of that ellipsoid's first eccentricity.
     */
    public static final double ee = 0.00669342162296594323;

    /** Outside China GCJ-02 is WGS-84, so the position comes back unchanged. */
    public static Gps gps84_To_Gcj02(double lat, double lon) {
        if (outOfChina(lat, lon)) {
            return new Gps(lat, lon);
        }
        // Both offsets are computed relative to an origin at 105°E, 35°N, and come out in metres.
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Metres to degrees: a(1-ee)/(1-ee·sin²φ)^1.5 is the meridian radius of curvature, and
        // a/√(1-ee·sin²φ)·cos φ is the radius of the parallel.
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
        return new Gps(lat + dLat, lon + dLon);
    }

    public static Gps gcj02_To_Bd09(double gg_lat, double gg_lon) {
        double x = gg_lon, y = gg_lat;
        // Treats the point as polar: the radius z gets a small bump that depends on latitude and
        // the angle theta a small twist that depends on longitude, before the 0.006 and 0.0065
        // degree shifts.
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        return new Gps(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    static boolean outOfChina(double lat, double lon) {
        // A rectangle, not a border: e.g. lon 140.0 exceeds 137.8347, so the point counts as
        // outside and passes through unchanged.
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }
}
