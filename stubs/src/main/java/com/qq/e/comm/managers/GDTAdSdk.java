// Stand-in for the GDT ad SDK's entry point, an ad service that can't be had here: init keeps the app id.
package com.qq.e.comm.managers;

import android.content.Context;
import android.util.Log;

public class GDTAdSdk {

    private static volatile String appId;

    public static void init(Context context, String appId) {
        GDTAdSdk.appId = appId;
        Log.i("GDTAdSdk", "init " + appId);
    }
}
