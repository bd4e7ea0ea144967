package top.sylanor.pinyin;

import android.util.Log;
import android.webkit.JavascriptInterface;

/**
 * 笔画和书写页面的 JS 接口
 * Handed to the stroke-order and writing pages: passes a page's message on to the game.
 */
public class AndroidtoJs {

    private final MainActivity activity;

    public AndroidtoJs(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void sendToJS(String message) {
        Log.e("AndroidtoJs", "sendToJS:" + message);
        activity.nativeAndroid.callExternalInterface("sendToJS", message);
    }
}
