// Stand-in for the Baidu map SDK (not the real SDK): the map's state (centre and zoom), its markers,
// its info window and a Web-Mercator projection of the MapView.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private final List<Marker> markers = new ArrayList<Marker>();
    private LatLng center = new LatLng(39.915, 116.404);
    private float zoom = 12;
    private InfoWindow infoWindow;
    private OnMarkerClickListener listener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.target != null) {
            center = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        view.requestLayout();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.listener = listener;
    }

    public Projection getProjection() {
        return new Projection(center, zoom, view.getWidth(), view.getHeight());
    }

    public Marker addOverlay(OverlayOptions options) {
        final Marker marker = options.create(view.getContext());
        marker.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMarkerClick(marker);
                }
            }
        });
        int index = 0;
        while (index < markers.size() && markers.get(index).zIndex <= marker.zIndex) {
            index++;
        }
        markers.add(index, marker);
        add(marker.view, index);
        return marker;
    }

    /** Removes every marker and the info window. */
    public void clear() {
        for (Marker marker : markers) {
            view.removeView(marker.view);
        }
        markers.clear();
        hideInfoWindow();
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        add(window.view, -1);
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    /** Adds a child at index (-1: on top); markers keep their z-index order below the info window. */
    private void add(View child, int index) {
        view.addView(child, index, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Lays each marker and the info window out with its bottom centre at its projected point. */
    void place() {
        Projection projection = getProjection();
        for (Marker marker : markers) {
            put(marker.view, projection.toScreenLocation(marker.position), 0);
        }
        if (infoWindow != null) {
            put(infoWindow.view, projection.toScreenLocation(infoWindow.position), infoWindow.yOffset);
        }
    }

    private static void put(View child, Point p, int yOffset) {
        int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
        int x = p.x - w / 2, y = p.y - yOffset - h;
        child.layout(x, y, x + w, y + h);
    }
}
