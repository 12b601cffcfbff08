// Stand-in for the Baidu map SDK (not the real SDK): a marker icon from a drawable resource,
// loaded once and shared by the markers; recycle drops the loaded image.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class BitmapDescriptor {
    private final int resId;
    private Drawable.ConstantState image;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    Drawable newDrawable(Context context) {
        if (image == null) {
            image = context.getDrawable(resId).getConstantState();
        }
        return image.newDrawable(context.getResources());
    }

    public void recycle() {
        image = null;
    }
}
