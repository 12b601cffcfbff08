// Stand-in for the Baidu map SDK (not the real SDK): records that the SDK was initialised;
// a MapView cannot be made before that, as with the real SDK.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return appContext != null;
    }
}
