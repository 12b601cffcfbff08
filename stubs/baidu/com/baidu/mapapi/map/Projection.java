// Stand-in for the Baidu map SDK (not the real SDK): Web-Mercator projection at the map's zoom
// (a world of 256 * 2^zoom pixels), the map's centre at the view's centre.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final double world, left, top;

    Projection(LatLng center, float zoom, int width, int height) {
        world = 256 * Math.pow(2, zoom);
        left = x(center) - width / 2.0;
        top = y(center) - height / 2.0;
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(x(latLng) - left), (int) Math.round(y(latLng) - top));
    }

    public LatLng fromScreenLocation(Point point) {
        double n = Math.PI * (1 - 2 * (point.y + top) / world);
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), (point.x + left) / world * 360 - 180);
    }

    private double x(LatLng latLng) {
        return (latLng.longitude + 180) / 360 * world;
    }

    private double y(LatLng latLng) {
        double s = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latLng.latitude))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world;
    }
}
