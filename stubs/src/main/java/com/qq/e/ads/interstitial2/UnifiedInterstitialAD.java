// Stand-in for the GDT ad SDK's interstitial ad, an ad service that can't be had here. A load answers its
// listener that an ad came; the ad is valid from its load until it is closed or destroyed; show only logs.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.util.Log;

import com.qq.e.ads.cfg.VideoOption;

public class UnifiedInterstitialAD {

    private static final String TAG = "UnifiedInterstitialAD";
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private VideoOption videoOption;
    private int minVideoDuration;
    private int maxVideoDuration;
    private int videoPlayPolicy;
    private boolean valid;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption videoOption) {
        this.videoOption = videoOption;
    }

    public void setMinVideoDuration(int seconds) {
        minVideoDuration = seconds;
    }

    public void setMaxVideoDuration(int seconds) {
        maxVideoDuration = seconds;
    }

    public void setVideoPlayPolicy(int videoPlayPolicy) {
        this.videoPlayPolicy = videoPlayPolicy;
    }

    public void loadAD() {
        valid = true;
        Log.i(TAG, "loadAD " + posId);
        listener.onADReceive();
    }

    public boolean isValid() {
        return valid;
    }

    public void show() {
        Log.i(TAG, "show " + posId + " valid=" + valid + " " + videoOption + " videoPlayPolicy=" + videoPlayPolicy
                + " video " + minVideoDuration + "-" + maxVideoDuration + " s");
    }

    public void close() {
        valid = false;
    }

    public void destroy() {
        valid = false;
    }
}
