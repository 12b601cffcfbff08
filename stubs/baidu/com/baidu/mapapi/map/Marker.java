// Stand-in for the Baidu map SDK (not the real SDK): a marker on the map, shown as its icon.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class Marker {
    final LatLng position;
    final ImageView view;
    final int zIndex;

    Marker(Context context, LatLng position, Drawable icon, int zIndex) {
        this.position = position;
        view = new ImageView(context);
        view.setImageDrawable(icon);
        this.zIndex = zIndex;
    }

    public LatLng getPosition() {
        return position;
    }
}
