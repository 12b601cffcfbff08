// Stand-in for the Baidu map SDK (not the real SDK): converts GPS (WGS-84) coordinates to Baidu's
// BD-09 through GCJ-02 (Krasovsky-ellipsoid offset, left out outside China, then the BD-09 offset).
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    /**
     * Only GPS input exists here, unlike the Baidu SDK, whose CoordType also has COMMON for GCJ-02
     * points.
     */
    public enum CoordType { GPS }

    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    private CoordType from;
    private LatLng coord;

    public CoordinateConverter from(CoordType type) {
        from = type;
        return this;
    }

    public CoordinateConverter coord(LatLng latLng) {
        coord = latLng;
        return this;
    }

    /** The BD-09 point, or null without a source type or point. */
    public LatLng convert() {
        if (from != CoordType.GPS || coord == null) {
            return null;
        }
        double lat = coord.latitude, lng = coord.longitude;
        if (lng >= 72.004 && lng <= 137.8347 && lat >= 0.8293 && lat <= 55.8271) {
            double x = lng - 105.0, y = lat - 35.0;
            double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                    + wave(x) + (20.0 * sin(y, 1) + 40.0 * sin(y, 3)) * 2.0 / 3.0
                    + (160.0 * sin(y, 12) + 320 * sin(y, 30)) * 2.0 / 3.0;
            double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                    + wave(x) + (20.0 * sin(x, 1) + 40.0 * sin(x, 3)) * 2.0 / 3.0
                    + (150.0 * sin(x, 12) + 300.0 * sin(x, 30)) * 2.0 / 3.0;
            double radLat = Math.toRadians(lat);
            double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
            double sqrtMagic = Math.sqrt(magic);
            lat += dLat * 180.0 / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
            lng += dLng * 180.0 / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        }
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    private static double wave(double x) {
        return (20.0 * sin(x, 1.0 / 6) + 20.0 * sin(x, 0.5)) * 2.0 / 3.0;
    }

    /** sin(PI * v / d) */
    private static double sin(double v, double d) {
        return Math.sin(Math.PI * v / d);
    }
}
