// Stand-in for the GDT ad SDK's splash ad, an ad service that can't be had here. A plain coloured view with
// the SDK's skip button; the ad is dismissed by that button or after 3 s. Without a position no ad comes.
package com.qq.e.ads.splash;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class SplashAD {

    private static final long SHOW_MILLIS = 3000;
    private final Context context;
    private final String posId;
    private final SplashADListener listener;
    private boolean dismissed;

    public SplashAD(Context context, String appId, String posId, SplashADListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
        Log.i("SplashAD", "app " + appId + " position " + posId);
    }

    public void fetchAndShowIn(ViewGroup container) {
        if (posId == null || posId.isEmpty()) {
            listener.onNoAD(new AdError(4001, "no position id"));
            return;
        }
        View ad = new View(context);
        ad.setBackgroundColor(Color.rgb(0, 120, 215));
        container.addView(ad, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        Button skip = new Button(context);
        skip.setText("跳过");
        skip.setTextColor(Color.BLACK);
        skip.setBackgroundColor(Color.WHITE);
        skip.setOnClickListener(view -> dismiss());
        container.addView(skip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        listener.onADPresent();
        container.postDelayed(this::dismiss, SHOW_MILLIS);
    }

    private void dismiss() {
        if (!dismissed) {
            dismissed = true;
            listener.onADDismissed();
        }
    }
}
