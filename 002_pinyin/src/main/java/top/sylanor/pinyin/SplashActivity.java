/*
 * Shows one splash ad in a container made in code, with the ad position and app id taken from the
 * intent's pos_id and app_id extras. As its own ad listener, the activity finishes once the ad is
 * dismissed or none can be shown, so the user returns to the screen that started it.
 */
package top.sylanor.pinyin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * 开屏广告
 * Shows the splash ad of the position that MainActivity hands on, and closes when it is dismissed or none comes.
 */
public class SplashActivity extends Activity implements SplashADListener {

    private static final String TAG = "SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made in code, so no layout resource is needed.
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        String posId = getIntent().getStringExtra("pos_id");
        String appId = getIntent().getStringExtra("app_id");
        // Either extra is null when the intent lacks it.
        new SplashAD(this, appId, posId, this).fetchAndShowIn(container);
    }

    @Override
    public void onADPresent() {
        Log.e(TAG, "onADPresent");
    }

    @Override
    public void onADDismissed() {
        finish();
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.e(TAG, "onNoAD " + adError.getErrorMsg());
        // Finishing also here means a failed fetch never leaves an empty screen.
        finish();
    }
}
