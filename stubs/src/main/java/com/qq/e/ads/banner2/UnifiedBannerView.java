// Stand-in for the GDT ad SDK's banner, an ad service that can't be had here: a plain coloured view.
// A load answers its listener that an ad came, a click on the view is a click on the ad.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

public class UnifiedBannerView extends View {

    private final String posId;
    private final UnifiedBannerADListener listener;
    private boolean destroyed;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
        setBackgroundColor(Color.rgb(255, 160, 0));
        setOnClickListener(view -> listener.onADClicked());
    }

    public void setRefresh(int seconds) {
        Log.i("UnifiedBannerView", "refresh every " + seconds + " s: " + posId);
    }

    public void loadAD() {
        if (destroyed) {
            Log.i("UnifiedBannerView", "destroyed, no load: " + posId);
            return;
        }
        Log.i("UnifiedBannerView", "loadAD " + posId);
        listener.onADReceive();
    }

    public void destroy() {
        destroyed = true;
        Log.i("UnifiedBannerView", "destroy " + posId);
    }
}
