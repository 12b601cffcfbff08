// Stand-in for the Baidu map SDK (not the real SDK): the options an overlay is made from.
package com.baidu.mapapi.map;

import android.content.Context;

public abstract class OverlayOptions {
    abstract Marker create(Context context);
}
