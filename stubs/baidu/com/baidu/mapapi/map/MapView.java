// Stand-in for the Baidu map SDK (not the real SDK): the map view, a flat background centred on its
// BaiduMap's status; markers and the info window are child views placed at their projected points.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mapapi.SDKInitializer;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private boolean paused;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!SDKInitializer.isInitialized()) {
            throw new IllegalStateException("SDKInitializer.initialize() must be called before a MapView is made");
        }
        setBackgroundColor(0xFFF2EFE9);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Stops re-placing the overlays until onResume. */
    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
        requestLayout();
    }

    public void onDestroy() {
        map.clear();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!paused) {
            super.onLayout(changed, left, top, right, bottom);
            map.place();
        }
    }
}
