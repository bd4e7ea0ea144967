package top.sylanor.pinyin;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import standin.server.ApiServer;

/** Starts the app under Robolectric, its host here, with the server stand-in, and prints the app's log. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        ApiServer server = ApiServer.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            MainActivityTest.joinWorkers();
            EgretNativeAndroid engine = ReflectionHelpers.getField(activity, "nativeAndroid");
            engine.setExternalInterface("sendToJS", message -> System.out.println("game got: " + message));
            for (String message : new String[] {"showXy|1", "isShowAppMarket", "apkInfo"}) {
                System.out.println("game sends: " + message);
                engine.callExternalInterface("sendToNative", message);
            }
        } finally {
            server.stop();
        }
    }
}
