// Stand-in for the Egret game engine, a renderer that can't run here. It draws nothing and needs no GL:
// initialize keeps the game's URL and makes the root layout, and the external interfaces carry the messages
// between the game (whoever registers "sendToJS") and the activity (which registers "sendToNative").
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EgretNativeAndroid {

    private static final String TAG = "EgretNativeAndroid";

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
    }

    public final Config config = new Config();
    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new ConcurrentHashMap<>();
    private FrameLayout rootFrameLayout;
    private String gameUrl;

    public EgretNativeAndroid(Context context) {
        this.context = context;
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        gameUrl = url;
        rootFrameLayout = new FrameLayout(context);
        Log.i(TAG, "initialize " + gameUrl);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    public void callExternalInterface(String name, String message) {
        INativePlayer.INativeInterface nativeInterface = interfaces.get(name);
        if (nativeInterface == null) {
            Log.i(TAG, "nobody listens to " + name + ": " + message);
        } else {
            nativeInterface.callback(message);
        }
    }

    public void pause() {
        Log.i(TAG, "pause " + gameUrl);
    }

    public void resume() {
        Log.i(TAG, "resume " + gameUrl);
    }
}
