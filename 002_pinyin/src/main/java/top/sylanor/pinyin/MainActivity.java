/*
 * Runs an Egret game full-screen and serves as the native end of a string message bridge. The game
 * sends "name|arg|arg" messages to the "sendToNative" interface, and setExternalInterfaces splits
 * each one and dispatches it to helpers for recording, orientation, ads, payment, hot updates,
 * stroke web views, sharing and store jumps. Replies go back through
 * callExternalInterface("sendToJS", ...). onCreate starts a background request whose
 * comma-separated answer fills the ad ids and flags that later banner, interstitial and splash
 * calls read. Daily click counts, the agreement flag, the splash flag and the first-launch flag
 * persist in SharedPreferences. Ad config, order creation and the update download each run on a
 * new thread.
 */
package top.sylanor.pinyin;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements UnifiedBannerADListener, UnifiedInterstitialADListener, UnifiedInterstitialMediaListener {

    private final String TAG = "MainActivity";
    /**
     * Fixed absolute storage root. The three recording slots live directly under it, and
     * preloadGame adds a subdirectory derived from gameUrl for hot-update files. Callers use mkdir
     * rather than mkdirs, so only the last path level is ever created here.
     */
    private final String recordDir = "/mnt/sdcard/studyHanghang/";
    /**
     * Target of the most recent startRecording. stopRecording treats a non-null value as the sign
     * that a recorder was set up.
     */
    private File recordFile;
    /**
     * The three fixed recording slots, gameVoice1.mp3 to gameVoice3.mp3, chosen by the fileIndex
     * the game sends (1 to 3).
     */
    private File recordFile1;
    private File recordFile2;
    private File recordFile3;
    /**
     * Released and replaced on every startRecording, so at most one recorder is held at a time.
     */
    private MediaRecorder mediaRecorder;

    /**
     * Public because the bridge callbacks and background threads all reach the game through it
     * with callExternalInterface("sendToJS", ...).
     */
    public EgretNativeAndroid nativeAndroid;


    /**
     * Base for both server endpoints used here: advantageDesign.php for ad config and
     * wechatAppPay.php for order creation.
     */
    public static final String ApiUrl = "http://api.learnapp.example/";
    public static final String WXAppid = "WX_APP_ID_PLACEHOLDER";
    /**
     * Message code the handler reacts to by loading a banner when isShowAd is set.
     */
    public static final int SHOW_AD = 0;

    /**
     * Registered in onCreate and used only by fx for sharing; wechatPay builds its own instance.
     */
    private IWXAPI iwxapi;

    private WebView bihuaWebView;
    private WebView writeWebView;
    /**
     * Static, so these containers are shared by every instance of the activity. bihua and write
     * replace them on each call, and the destroy methods detach them from their parent.
     */
    private static FrameLayout hanziBihuaContainer = null;
    private static FrameLayout hanziWriteContainer = null;

    /**
     * Current banner and current interstitial. getBanner and getIAD destroy the previous instance
     * before building a new one.
     */
    private UnifiedBannerView bv;
    private UnifiedInterstitialAD iad;

    private FrameLayout bannerContainer;
    private RecordPlayer player;

    /**
     * Banner width in pixels: 800 after a portrait request and 1000 after a landscape one (see
     * orientationChange). getUnifiedBannerLayoutParams derives the height from it.
     */
    private int bannerWidth = 1000;
    /**
     * Gate for every banner load (handler, showAd, showBannerAd). checkAd, showAd and onADClicked
     * change it according to the server limit and today's click count.
     */
    public boolean isShowAd = false;
    public boolean isShowSplashAd = true;
    /**
     * Set by checkAd when the server enables interstitials. It gates showIAD and is reported to
     * the game as isShowAppMarket.
     */
    public boolean isShowIADAd = false;
    /**
     * These ids stay empty until checkAd's background request has parsed the server answer.
     */
    private String bannerAppid = "";
    private String bannerPosId = "";
    private String splashPosId = "";
    private String iadPosId = "";
    /**
     * adShowNum is the server's daily click limit, where 0 means no limit. adClickNum is today's
     * click count, kept in sync with the "adClickNum" preference.
     */
    private int adShowNum = 0;
    private int adClickNum = 0;
    private File lessonFile;

    /**
     * Set by submitOrder before payment starts. onResume consumes it once and asks the game to
     * recheck the payment state.
     */
    private boolean isClickPay;
    private String androidId;
    /**
     * Sent as the appId query parameter in the order request.
     */
    public final static int APPID = 2;

    /**
     * Used only to derive the hot-update directory name through getFileDirByUrl; it is never
     * loaded.
     */
    private final String gameUrl = "http://game.learnapp.example/index.html";

    /**
     * isInitGdtFromLoadAd marks a checkAd run started by loadIAD, and that run skips the splash
     * screen. doesInitGdt becomes true once checkAd has initialised the ad SDK, which stops
     * loadIAD from requesting the config again.
     */
    private boolean isInitGdtFromLoadAd = false;
    private boolean doesInitGdt = false;
    /**
     * Copied from the "isShowSplash" preference in checkAd. onResume reads it to decide whether a
     * long pause brings the splash back.
     */
    private boolean isShowSplash;

    /**
     * These three constants are the query parameters of the ad-config request. deviceBrandName
     * also picks the preferred store in intentMarket and tags the platform in the order and
     * apkInfo strings.
     */
    private String classType ="hhPinyin";
    private final String deviceBrandName = "vivo";
    private final String version = "15";

    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to the
     * main thread's looper and loads the banner there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_AD:
                    Log.e(TAG, "hjj handler open ad true");
                    if (isShowAd) {
                        getBanner().loadAD();
                    }
                    break;
                default:
                    break;
            }
        }
    };


        /**
         * Startup order: start the async ad-config request, mark the resume clock, prepare the
         * recording files, then configure and start the engine. If the GL check or initialize
         * fails, the method returns before setContentView and before WeChat registration.
         */
        protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            try {
                // Returns at once. The parsed results arrive later on a worker thread and are read
                // by whichever ad call comes after.
                checkAd();

            }catch (IOException e) {
                e.printStackTrace();
            }
            // Without this, pauseTime would still be 0 at the first onResume, the elapsed time
            // would exceed 30000 ms, and a stored splash flag would start the splash screen right
            // at launch.
            pauseTime = System.currentTimeMillis();
        File record = new File(recordDir);
        if (!record.exists()) {
            record.mkdir();
        }
        // Only File objects are created here; nothing exists on disk until a recording is made.
        recordFile1 = new File(recordDir, "gameVoice1.mp3");
        recordFile2 = new File(recordDir, "gameVoice2.mp3");
        recordFile3 = new File(recordDir, "gameVoice3.mp3");

        Log.e(TAG, "hjj test");

        Log.e(TAG, "wocao");

        // setExternalInterfaces runs before initialize, so the sendToNative handler is registered
        // by the time the game page loads.
        nativeAndroid = new EgretNativeAndroid(this);
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        /**
         * 3, 配置nativeAndroid的一些环境信息。
         * Configure some environment information for nativeAndroid.
         *
         * 开启fps显示
         * Enable FPS display.
         */
        nativeAndroid.config.showFPS = false;

        /**
         * 配置fps显示的时间间隔
         * Configure the time interval for displaying fps.
         */
        nativeAndroid.config.fpsLogTime = 30;

        /**
         * 启用nativeRender为true
         * Enable nativeRender to true.
         */
        nativeAndroid.config.disableNativeRender = false;

        /**
         * 清除缓存
         * Clear cache.
         */
        nativeAndroid.config.clearCache = false;

        /**
         * 资源加载超时时间，0 表示不设置超时
         * Resource loading timeout, 0 means no timeout.
         */
        nativeAndroid.config.loadingTimeout = 0L;

        /****************** config setting end********************/

        /**
         * 4, 通过此函数暴露一些方法给前端页面，以使您可以使用android系统更多的功能，完成一些扩展效果。
         * Use this function to expose some methods to the front-end page,
         * so you can use more features of the Android system to complete some extended features.
         */
        setExternalInterfaces();

        /**
         * 5, 直接启动一个webview，并在上面加载一个egret应用
         *  Directly start a webview and load an egret application on it.
         */
        if (!nativeAndroid.initialize("file:///android_asset/game/index.html")) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            Log.e(TAG, "Initialize native failed:");
            return;
        }

        /**
         * 4, 用nativeAndroid.getRootFrameLayout()获得页面容器节点并设置为activity的主视图。
         * 这就相当于使用setContentView(nativeAndroid.getRootFrameLayout());将一个原生视图添加到了全屏上，由于
         * nativeAndroid本身是一个全屏视图，所以这块子视图会填充整个全屏空间，此时原生视图的信息会通过容器下边的全屏webview显示，如果webview
         * 是透明的，则此时原生视图上被透明的区域会显示出被webview绘制的信息。
         *
         * Using nativeAndroid.getRootFrameLayout () to get the page container node and set the main view of activity.
         * This is equivalent to adding a native view to the full screen using setContentView (nativeAndroid.getRootFrameLayout ());
         * since nativeAndroid itself is a full screen view,
         * this sub-view will fill the entire full screen space.
         * At this time, the information of the native view will pass the full screen below the container.
         * The webview is displayed, and if the webview is transparent,
         * the transparent area of the native view will display the information drawn by the webview.
         */
        setContentView(nativeAndroid.getRootFrameLayout());

        // Registering the app id lets later sendReq calls on this instance reach WeChat. fx
        // depends on this line having run.
        iwxapi = WXAPIFactory.createWXAPI(this, WXAppid, true);
        iwxapi.registerApp(WXAppid);

    }

    /**
     * Entry point for "record|action|index" messages: action 1 starts recording into slot index, 2
     * stops, and 3 plays the slot back. For example, "record|1|2" records into gameVoice2.mp3 and
     * "record|3|2" plays it. Other action codes do nothing except create the directory and a
     * player.
     */
    public void record(int actionId, int fileIndex) {
        File record = new File(recordDir);
        if (!record.exists()) {
            record.mkdir();
        }

        Log.e(TAG, "record actionId:" + actionId + "------fileIndex: " + fileIndex);
        // A new RecordPlayer is made on every call, including start and stop, so playback always
        // uses a fresh player.
        player = new RecordPlayer(this);
        switch (actionId) {
            case 1:
                startRecording(fileIndex);
                break;
            case 2:
                stopRecording();
                break;
            case 3:
                playRecording(fileIndex);
                break;
            default:
                break;
        }


    }

    /**
     * Deletes the slot's old file before recording so the new take replaces it. For an index
     * outside 1 to 3, recordFile keeps whatever it pointed to before this call.
     */
    private void startRecording(int fileIndex) {
        Log.e(TAG, "startRecording fileIndex" + fileIndex);
        // Frees the recorder left over from an earlier take, because a MediaRecorder cannot be
        // reused after stop or release without reconfiguration.
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
        mediaRecorder = new MediaRecorder();
        if (fileIndex == 1) {
            if (recordFile1.exists()) recordFile1.delete();

            recordFile1 = new File(recordDir, "gameVoice1.mp3");
            recordFile = recordFile1;
        } else if (fileIndex == 2) {
            if (recordFile2.exists()) recordFile2.delete();

            recordFile2 = new File(recordDir, "gameVoice2.mp3");
            recordFile = recordFile2;
        } else if (fileIndex == 3) {
            if (recordFile3.exists()) recordFile3.delete();

            recordFile3 = new File(recordDir, "gameVoice3.mp3");
            recordFile = recordFile3;
        }
        // MediaRecorder requires this order: audio source, then output format, then encoder and
        // output file, all before prepare.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        mediaRecorder.setOutputFile(recordFile.getAbsolutePath());

        // Failures are only printed, which leaves the recorder unstarted. A later stopRecording
        // then hits the stop exception, which it catches.
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * stop throws a RuntimeException when no valid audio was captured, for example when stop
     * follows start almost at once. It is caught so that release still runs.
     */
    private void stopRecording() {
        Log.e(TAG, "stopRecording");
        if (recordFile != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
        }
    }

    /**
     * Rebuilds the slot's File and hands it to the player without checking that it exists, so
     * playing an unrecorded slot depends on how RecordPlayer handles a missing file.
     */
    private void playRecording(int fileIndex) {
        Log.e(TAG, "playRecording fileIndex：" + fileIndex);
        if (fileIndex == 1) {
            recordFile1 = new File(recordDir, "gameVoice1.mp3");
            player.playRecordFile(recordFile1);
        } else if (fileIndex == 2) {
            recordFile2 = new File(recordDir, "gameVoice2.mp3");
            player.playRecordFile(recordFile2);
        } else if (fileIndex == 3) {
            recordFile3 = new File(recordDir, "gameVoice3.mp3");
            player.playRecordFile(recordFile3);
        }
    }

    /**
     * Encodes as PNG, where the quality argument 100 has no effect because the format is lossless.
     * Recycles the source bitmap only when asked. Closing a ByteArrayOutputStream has no effect,
     * so the try block only satisfies the declared exception.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Request code that identifies the permission request made in getPermission.
     */
    private static final int REQUEST_RECORDPERMISSION = 10000;

    /**
     * Asks for microphone and storage together if either one is missing. The call returns before
     * the user answers, so a recording started right after may still lack permission.
     */
    public void getPermission() {
        File record = new File(recordDir);
        if (!record.exists()) {
            record.mkdir();
        }

        int hasRecordPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int hasStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasRecordPermission != PackageManager.PERMISSION_GRANTED || hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_RECORDPERMISSION);
        }
    }
    /**
     * Maps the game's short course code to a download page and opens it in an external browser.
     * For example, "classDetail|en" opens english.html. Any unknown code falls back to the same
     * page as "sz".
     */
    private void classDetail(String className) {
        String url;
        if (className.equals("sx")) {
            url = "http://www.learnapp.example/down/math.html";
        } else if (className.equals("py")) {
            url = "http://www.learnapp.example/down/pinyin.html";
        } else if (className.equals("sz")) {
            url = "http://www.learnapp.example/down/shizi.html";
        } else if (className.equals("zm")) {
            url = "http://www.learnapp.example/down/zimu.html";
        } else if (className.equals("en")) {
            url = "http://www.learnapp.example/down/english.html";
        } else {
            url = "http://www.learnapp.example/down/shizi.html";
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
    /**
     * Opens one fixed page in the external browser.
     */
    private void daili() {

        Uri uri = Uri.parse("http://m.learnapp.example/a/3430.html");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
    /**
     * Trims before copying. The toast reports success unconditionally, since setText returns
     * nothing to check.
     */
    public void copyToClipboard(Context context, String str) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        str = str.trim();
        clipboard.setText(str);
        Toast.makeText(getApplicationContext(), "复制成功", Toast.LENGTH_SHORT).show();

    }

    /**
     * Shares a bundled drawable to the timeline scene. The full bitmap goes into the image object,
     * and a 200x200 PNG copy becomes the thumbnail. The original is recycled after the scaled copy
     * is made, and the thumbnail is recycled inside bmpToByteArray once encoded.
     */
    private void fx() {
        Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.fx);
        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);
        bmp.recycle();
        msg.thumbData = bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req send = new SendMessageToWX.Req();
        send.transaction = "img";
        send.message = msg;
        send.scene = SendMessageToWX.Req.WXSceneTimeline;
        this.iwxapi.sendReq(send);
    }

    /**
     * Does nothing when no stroke view is showing. Otherwise it removes and destroys the view,
     * clears the field so the next check sees it gone, and detaches the container from the content
     * layout.
     */
    private void destroyBihuaWebView(String hanzi) {
        if (bihuaWebView != null) {
            hanziBihuaContainer.removeView(bihuaWebView);
            bihuaWebView.destroy();
            bihuaWebView = null;
            ((ViewGroup) hanziBihuaContainer.getParent()).removeView(hanziBihuaContainer);
        }

    }

    /**
     * Replaces any current stroke-animation view with a new one in a container half the screen
     * width wide and a third of it tall, placed right-center. On a 1080-pixel-wide screen the
     * container is 540x360. A new container is created and added whether or not one existed.
     */
    private void bihua(String hanzi, String action) {
        if (bihuaWebView != null) {
            hanziBihuaContainer.removeView(bihuaWebView);
            bihuaWebView.destroy();
        }

        Point screenSize = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(screenSize);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenSize.x / 2, screenSize.x / 3);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        if (hanziBihuaContainer == null) {
            hanziBihuaContainer = new FrameLayout(this);
            this.addContentView(hanziBihuaContainer, params);
        } else {
            Log.e(TAG, "hanziBihuaContainer != null write screenSize.x:" + screenSize.x);
            Log.e(TAG, "hanziBihuaContainer != null destroy");
            hanziBihuaContainer = new FrameLayout(this);
            this.addContentView(hanziBihuaContainer, params);
        }
        bihuaWebView = new WebView(this);
        // Keeps every link the page follows inside this view instead of handing it to an external
        // browser.
        bihuaWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // KITKAT is API 19. Newer devices get a hardware layer, and older ones fall back to a
        // software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            bihuaWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            bihuaWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        bihuaWebView.getSettings().setJavaScriptEnabled(true);
        bihuaWebView.setBackgroundColor(Color.TRANSPARENT);// 设置背景色
        // hanzi and action go into the query string as received, without escaping. For example,
        // "bihuaWebView|X|Y" loads bihua.html?zi=X&type=animation&action=Y&t=.
        bihuaWebView.loadUrl("file:///android_asset/game/hanzi/bihua.html?zi=" + hanzi + "&type=animation&action=" + action + "&t=");
        // Exposes an AndroidtoJs object to the page under the script name "bihua".
        bihuaWebView.addJavascriptInterface(new AndroidtoJs(this), "bihua");
        hanziBihuaContainer.addView(bihuaWebView, params);
    }

    private void destroyWriteWebView(String hanzi) {
        if (writeWebView != null) {
            hanziWriteContainer.removeView(writeWebView);
            writeWebView.destroy();
            writeWebView = null;
            ((ViewGroup) hanziWriteContainer.getParent()).removeView(hanziWriteContainer);
        }

    }

    /**
     * Same replace-and-rebuild flow as bihua, but for the quiz page: a square container 3/7 of the
     * screen width on each side, centred. A 1080-pixel-wide screen gives 462x462, because integer
     * division truncates 3240/7.
     */
    private void write(String hanzi) {
        if (writeWebView != null) {
            hanziWriteContainer.removeView(writeWebView);
            writeWebView.destroy();
        }

        Point screenSize = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(screenSize);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenSize.x * 3 / 7, screenSize.x * 3 / 7);
        params.gravity = Gravity.CENTER;
        if (hanziWriteContainer == null) {
            Log.e(TAG, "hanziWriteContainer == null write screenSize.x:" + screenSize.x);
            hanziWriteContainer = new FrameLayout(this);
            this.addContentView(hanziWriteContainer, params);
        } else {
            Log.e(TAG, "hanziWriteContainer != null write screenSize.x:" + screenSize.x);
            Log.e(TAG, "hanziWriteContainer != null destroy");
            hanziWriteContainer = new FrameLayout(this);
            this.addContentView(hanziWriteContainer, params);
        }
        writeWebView = new WebView(this);
        writeWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            writeWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            writeWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        writeWebView.getSettings().setJavaScriptEnabled(true);
        writeWebView.setBackgroundColor(Color.TRANSPARENT);// 设置背景色
        // Loads write.html in quiz mode with the character as the zi parameter, unescaped.
        writeWebView.loadUrl("file:///android_asset/game/hanzi/write.html?zi=" + hanzi + "&type=quiz&t=");
        writeWebView.addJavascriptInterface(new AndroidtoJs(this), "write");
        hanziWriteContainer.addView(writeWebView, params);
    }







    /**
     * Always returns a fresh interstitial. The previous one is closed and destroyed first, so only
     * one is alive at a time. It is built with whatever iadPosId holds at call time, and this
     * activity is the listener.
     */
    private UnifiedInterstitialAD getIAD() {
        Log.e(TAG, "iad getIAD");
        if (iad != null) {
            iad.close();
            iad.destroy();
            iad = null;
        }
        iad = new UnifiedInterstitialAD(this, iadPosId, this);
        return iad;
    }

    /**
     * Must run after getIAD because it configures the current iad. It sets muted autoplay under
     * every network condition, limits video ads to 0 to 5 seconds, and sets the play policy from
     * the autoplay policy.
     */
    private void setVideoOption() {
        Log.e(TAG, "iad setVideoOption");
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.build();
        VideoOption videoOption = builder
                .setAutoPlayMuted(true) // 自动播放时视频是否静音
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS)
                .setDetailPageMuted(true).build();

        iad.setVideoOption(videoOption);
        iad.setMinVideoDuration(0);
        iad.setMaxVideoDuration(5);
        iad.setVideoPlayPolicy(getVideoPlayPolicy(videoOption.getAutoPlayPolicy(), this));

    }

    /**
     * Maps an autoplay policy to a play policy. WIFI gives AUTO only while a Wi-Fi network is
     * connected and MANUAL otherwise; ALWAYS gives AUTO; NEVER gives MANUAL; any other value stays
     * UNKNOWN. setVideoOption passes ALWAYS, so it gets AUTO.
     */
    public static int getVideoPlayPolicy(int autoPlayPolicy, Context context) {
        int result = VideoOption.VideoPlayPolicy.UNKNOWN;
        if (autoPlayPolicy == VideoOption.AutoPlayPolicy.WIFI) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean isWifi = (wifiNetworkInfo != null && wifiNetworkInfo.isConnected());
            result = isWifi ? VideoOption.VideoPlayPolicy.AUTO : VideoOption.VideoPlayPolicy.MANUAL;
        } else if (autoPlayPolicy == VideoOption.AutoPlayPolicy.ALWAYS) {
            result = VideoOption.VideoPlayPolicy.AUTO;
        } else if (autoPlayPolicy == VideoOption.AutoPlayPolicy.NEVER) {
            result = VideoOption.VideoPlayPolicy.MANUAL;
        }
        return result;
    }





    /**
     * Does nothing unless the server enabled interstitials. If no interstitial has been built yet
     * through loadIAD, it shows a toast instead.
     */
    private void showIAD() {
        if(isShowIADAd){
            Log.e(TAG, "iad showIAD");
            if (iad != null) {
                Log.e(TAG, "iad showIAD iad != null");
                iad.show();
            } else {
                Log.e(TAG, "iad showIAD 请加载广告后再进行展示");
                Toast.makeText(this, "请加载广告后再进行展示 ！ ", Toast.LENGTH_LONG).show();
            }
        }

    }






    //  sp view
    private Intent getSplashActivityIntent() {

        // The splash screen receives its position id and app id as extras. Both are empty strings
        // if checkAd has not filled them.
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("pos_id", splashPosId);
        intent.putExtra("app_id", bannerAppid);
        intent.putExtra("need_logo", false);
        intent.putExtra("need_start_demo_list", false);
        intent.putExtra("custom_skip_btn", false);  //自定义跳过按钮
        return intent;
    }

    /**
     * Runs the config request on its own thread. The random t parameter makes every request URL
     * distinct. The whole body is joined into one string and split on commas. Field 0 "1" enables
     * banners with app id 1, position 2 and daily limit 3. Field 4 "1" enables the splash with
     * position 5. Field 6 "1" enables interstitials with position 7. For example,
     * "1,A,B,3,0,x,1,C" turns on banners with limit 3 and interstitial position C, and leaves the
     * splash off.
     */
    private void checkAd() throws IOException {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(ApiUrl + "advantageDesign.php?type=" + deviceBrandName + "&classType=" + classType + "&version=" + version + "&t=" + Math.random());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    InputStream is = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder sb = new StringBuilder();
                    String line = "";
                    // readLine drops line breaks, so a multi-line answer is joined with nothing
                    // between lines before the split.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();
                    conn.disconnect();
                    String answer = sb.toString();
                    String[] action = answer.split(",");

                    //-----判断是不是第一次打开app--------
                    SharedPreferences preferencesGdt = MainActivity.this.getSharedPreferences("isInitGdt", MODE_PRIVATE);
                    boolean isInitGdt = preferencesGdt.getBoolean("isInitGdt", false);
                    // On the very first launch only the interstitial fields are applied, and the
                    // method returns. Ad SDK init, banner settings and the splash all wait for a
                    // later checkAd, either at the next start or one triggered by loadIAD.
                    if (!isInitGdt) {
                        Log.e(TAG, "first open app no g");
                        SharedPreferences.Editor editor = preferencesGdt.edit();
                        editor.putBoolean("isInitGdt", true);
                        editor.commit();
                        if (action.length > 7 && action[6].equals("1")) {
                            iadPosId = action[7];
                            isShowIADAd = true;
                        }
                        return;
                    }

                    // The length checks make sure the highest index read exists. String.split
                    // drops trailing empty fields, so a short answer simply skips that feature.
                    if (action.length > 3 && action[0].equals("1")) {
                        Log.e(TAG, "hjj open ad true");
                        bannerAppid = action[1];
                        bannerPosId = action[2];
                        GDTAdSdk.init(MainActivity.this, bannerAppid); //必须要等到取到id，才有参数id
                        // After this, loadIAD no longer starts another config request.
                        doesInitGdt = true;
                        adShowNum = Integer.parseInt(action[3]);
                        Log.e(TAG, "adRequest adShowNum:" + adShowNum);
                        // With a positive limit and today's clicks already at it, banners turn
                        // off. A limit of 0 always allows them. With a positive limit and clicks
                        // below it, isShowAd is left as it is until showAd recalculates it.
                        if (adShowNum > 0) {

                            if (adClickNum >= adShowNum) isShowAd = false;
                        }
                        if (adShowNum == 0) isShowAd = true;
                    }
                    // The splash is launched only when an earlier run has already stored the flag
                    // and this run was not started by loadIAD. Otherwise the flag is stored, so
                    // the splash first appears from the next qualifying run.
                    if (action.length > 5 && action[4].equals("1")) {
                        splashPosId = action[5];
                        SharedPreferences preferences = MainActivity.this.getSharedPreferences("isShowSplash", MODE_PRIVATE);
                        isShowSplash = preferences.getBoolean("isShowSplash", false);
                        if(isShowSplash && !isInitGdtFromLoadAd){
                            MainActivity.this.startActivity(getSplashActivityIntent());
                        }else{
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("isShowSplash", true);
                            editor.commit();
                        }

                    }

                    // Same interstitial rule as the first-launch branch, applied on every later
                    // run.
                    if (action.length > 7 && action[6].equals("1")) {

                        iadPosId = action[7];
                        isShowIADAd = true;

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Tears down the previous banner and its container, then stacks a new full-width container at
     * the top-centre of the content and puts a new banner inside it. setRefresh receives 2 as
     * given. Callers must call loadAD on the result for anything to appear.
     */
    private UnifiedBannerView getBanner() {
        if (this.bv != null) {
            bannerContainer.removeView(this.bv);
            ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
            bv.destroy();
        }
        this.bv = new UnifiedBannerView(this, bannerAppid, bannerPosId, this);
        this.bv.setRefresh(2);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        bannerContainer = new FrameLayout(this);
        bannerContainer.addView(bv, getUnifiedBannerLayoutParams());
        this.addContentView(bannerContainer, params);
        return this.bv;
    }

    /**
     * banner宽度取bannerWidth，高度按 6.4:1 的宽高比等比适配
     *
     * @return FrameLayout.LayoutParams
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(screenSize);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(bannerWidth,
                Math.round(bannerWidth / 6.4f));
        lp.gravity = Gravity.CENTER;
        return lp;
    }



    //------------------------------
    /**
     * 4, 生命周期函数中，通知android系统应该
     * 在生命周期函数中，通知egret游戏引擎应该resume和pause，以便能够免疫后台还继续耗资源的问题
     * In the life cycle function, notify the Android system should
     * The life cycle function should notify the egret game engine of resume and pause, so that it can immune to the background and continue to consume resources.
     */

    private long pauseTime = 0;

    /**
     * Records when the app went to the background, so onResume can measure the time away, and
     * pauses the engine.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pauseTime = System.currentTimeMillis();
        nativeAndroid.pause();
    }

    /**
     * Resumes the engine before any message is sent to the game. A pending payment triggers one
     * "checkIsPaid|0" message. An absence of more than 30000 ms with the splash flag set reopens
     * the splash: paused at t and resumed at t+31 s shows it, resumed at t+20 s does not.
     */
    @Override
    protected void onResume() {
        Log.e(TAG, "hjj test onResume");
        super.onResume();
        nativeAndroid.resume();
        if (isClickPay) {
            isClickPay = false;
            String cmdString = "checkIsPaid|0";
            Log.e(TAG, "sendToJS:" + cmdString);
            nativeAndroid.callExternalInterface("sendToJS", cmdString);
        }
        if (System.currentTimeMillis() - pauseTime > 30000 && isShowSplash) {
            MainActivity.this.startActivity(getSplashActivityIntent());
        }
    }




    /**
     * 5, 通过此函数暴露一些方法给前端页面，以使您可以使用android系统更多的功能，完成一些扩展效果。
     * The native android and h5 settlement platform are provided here
     * The interface needs to be implemented by the native
     */



    private void setExternalInterfaces() {

        /**
         * 这里处理js发来的消息。
         * This deals with js messages.
         */
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            // Each message is split on "|", escaped because split takes a regular expression.
            // Field 0 selects the branch, and most branches read fields 1 to 3 without checking
            // the count, so the game has to send every field a branch expects.
            public void callback(final String message) {

                String logMessage = "Native get message: ";

                logMessage += message;

                Log.e(TAG, logMessage);

                String[] action = message.split("\\|");

                if(action[0].equals("record")){
                    Log.e(TAG, action[0] + action[1] + action[2]);
                    // The pattern accepts only digits, and it is applied to the file index alone;
                    // the action field is parsed without a check.
                    Pattern pattern = Pattern.compile("[0-9]*");
                    Matcher isNum = pattern.matcher(action[2]);
                    if (isNum.matches()) {
                        record(Integer.parseInt(action[1]), Integer.parseInt(action[2]));
                    }
                }else if(action[0].equals("screenOrientation")){
                    Log.e(TAG, action[0] + action[1]);
                    // 0 requests portrait and 1 requests landscape. Any other number only logs.
                    orientationChange(Integer.parseInt(action[1]));
                }else if(action[0].equals("requestLessonInfo")){
                    // 不做处理
                }else if(action[0].equals("addOpenLesson")){
                    Log.e(TAG, action[0] + action[1]);
                }else if(action[0].equals("showXy")){
                    Log.e(TAG, action[0] + action[1]);
                    MainActivity.this.showXy();
                }else if(action[0].equals("closeXy")){
                    Log.e(TAG, action[0] + action[1]);
                    MainActivity.this.closeXy();
                }else if(action[0].equals("pay")){
                    Log.e(TAG, action[0] + action[1]);
                    // Format is "pay|goodsId|userId|token".
                    MainActivity.this.submitOrder(Integer.parseInt(action[1]), Integer.parseInt(action[2]),action[3]);
                }else if(action[0].equals("getDeviceId")){
                    MainActivity.this.sendDeviceId();
                }else if(action[0].equals("updateGame")){
                    // Format is "updateGame|version|zipUrl". Version "-1" removes the downloaded
                    // update instead of fetching one.
                    preloadGame(action[1],action[2]);
                }else if(action[0].equals("showBannerAd")){
                    Log.e(TAG, action[0] + action[1]);
                    MainActivity.this.showBannerAd();
                }else if(action[0].equals("closeBannerAd")){
                    Log.e(TAG, action[0] + action[1]);
                    MainActivity.this.closeBannerAd();
                }else if(action[0].equals("showBannerAd")){
                    Log.e(TAG, action[0] + action[1]);
                    MainActivity.this.showBannerAd();
                }else if(action[0].equals("showAd")){
                    Log.e(TAG, action[0] + action[1]);
                    MainActivity.this.showAd();
                }else if(action[0].equals("loadIAD")){
                    // If no config run has initialised the ad SDK yet, and none was started from
                    // here, another checkAd starts, flagged so that it cannot open the splash.
                    // getIAD then reads iadPosId right away, while that new request fills it later
                    // on its own thread.
                    if(!isInitGdtFromLoadAd&&!doesInitGdt){
                        Log.e(TAG, "check from loadIAD");
                        isInitGdtFromLoadAd=true;
                        try {
                            checkAd();
                        }catch (IOException e){
                            e.printStackTrace();
                        }
                    }

                    iad = getIAD();
                    setVideoOption();
                    iad.loadAD();
                }else if(action[0].equals("showIAD")){
                    MainActivity.this.showIAD();
                }else if(action[0].equals("intentMarket")){
                    MainActivity.this.intentMarket(action[1]);
                }else if(action[0].equals("bihuaWebView")){
                    MainActivity.this.bihua(action[1], action[2]);
                }else if(action[0].equals("destroyBihuaWebView")){
                    MainActivity.this.destroyBihuaWebView(action[1]);
                }else if(action[0].equals("writeWebView")){
                    MainActivity.this.write(action[1]);
                }else if(action[0].equals("destroyWriteWebView")){
                    MainActivity.this.destroyWriteWebView(action[1]);
                }else if(action[0].equals("getPermission")){
                    MainActivity.this.getPermission();
                }else if(action[0].equals("fx")){
                    MainActivity.this.fx();
                }else if(action[0].equals("daili")){
                    MainActivity.this.daili();
                }else if(action[0].equals("classDetail")){
                    MainActivity.this.classDetail(action[1]);
                }else if(action[0].equals("copy")){
                    MainActivity.this.copyToClipboard(getApplicationContext(),action[1]);
                }else if(action[0].equals("isShowAppMarket")){

                    // Reports the interstitial flag as 1 or 0 so the game can decide whether to
                    // offer store links.
                    if(isShowIADAd){
                        nativeAndroid.callExternalInterface("sendToJS", "isShowAppMarket|1");
                    }else {
                        nativeAndroid.callExternalInterface("sendToJS", "isShowAppMarket|0");
                    }

                }else if(action[0].equals("apkInfo")){
                    // Replies with the brand constant and the app label, joined by "--".
                    nativeAndroid.callExternalInterface("sendToJS", "apkInfo|"+deviceBrandName+"--"+getAppName(getApplicationContext()));
                }else if(action[0].equals("closeApp")){
                    closeApp();
                }else{
                    Log.e(TAG, "根本读不出" + action[0]);
                }


            }
        });
    }

    /**
     * Kills this process outright, so no further lifecycle callbacks such as onPause or onDestroy
     * run.
     */
    public void closeApp(){

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);

    }


    /**
     * The update directory is recordDir plus the form getFileDirByUrl makes from gameUrl, here
     * ".../studyHanghang/http/game.learnapp.example/". Version "-1" deletes that whole tree;
     * deleteFolder's exception for a missing folder is caught. Any other version makes sure the
     * directory exists and starts the download.
     */
    private void preloadGame(String version,String zipUrl){

        String dir = recordDir + getFileDirByUrl(gameUrl);
        Log.e(TAG, "preloadGame dir:" + dir);
        File dirFile = new File(dir);
        if(version.equals("-1")){
            Log.e(TAG, "如果本地版本比线上版本高，就把热更的文件删除");
            try {
                deleteFolder(dirFile);
            }catch (Exception e){
                e.printStackTrace();
            }

        }else {
            if(!dirFile.exists()){
                dirFile.mkdirs();
            }

            downloadGameRes(zipUrl,dir,version);
        }
    }

    /**
     * Deletes depth-first, so each directory is empty when its own delete runs. Individual delete
     * results are ignored. A folder that does not exist throws a plain Exception instead of
     * returning quietly.
     */
    public void deleteFolder(File folder) throws Exception {
        if(folder.exists()){
            File[] files = folder.listFiles();
            if(files != null){
                for (File file : files) {
                    if(file.isDirectory()){
                        deleteFolder(file);
                    }else {
                        file.delete();
                    }

                }
            }
            folder.delete();
        }else {
            throw new Exception("文件不存在");
        }

    }

    /**
     * The download is written to game.zip inside the update directory. The file is opened in
     * append mode, so deleting any earlier game.zip first is what keeps a new download from being
     * added onto old bytes.
     */
    private void downloadGameRes(final String zipUrl, final String dir, final String version){
        String tempZipFileName = dir + "game.zip";
        Log.e(TAG, "downloadGameRes tempZipFileName:" + tempZipFileName);

        File tempFile = new File(tempZipFileName);
        if(tempFile.exists()){
            Log.e(TAG, "如果更新包game.zip存在就删除");
            tempFile.delete();
        }

        final File file = new File(tempZipFileName);

        Runnable runnable = new Runnable(){
            public void run(){
                boolean flag = false;
                InputStream is = null;
                FileOutputStream fos = null;
                HttpURLConnection connection = null;
                try {
                    URL downloadUrl = new URL(zipUrl);
                    connection = (HttpURLConnection)downloadUrl.openConnection();
                    int code = connection.getResponseCode();
                    // Only an HTTP 200 response counts. Any other code leaves flag false, so
                    // nothing is unzipped.
                    if(code == HttpURLConnection.HTTP_OK){
                        is = connection.getInputStream();
                        fos = new FileOutputStream(file, true);
                        byte[] buf = new byte[1024 * 4];
                        int len = 0;
                        long cur = 0;
                        int fileLength = connection.getContentLength();
                        int progress = 0;
                        while ((len = is.read(buf)) != -1) {
                            cur += len;
                            // Progress uses long arithmetic, so a large total cannot overflow, and
                            // an unknown length (-1) reports 0. For example, a total of 2,000,000
                            // bytes with 500,000 read gives 25. A message goes to the game after
                            // every chunk of up to 4 KB.
                            progress = fileLength > 0 ? (int) (100L * cur / fileLength) : 0;
                            Log.e(TAG, "下载更新包进度:" + progress);
                            String cmdString = "updateGameProgress|" + progress;
                            Log.e(TAG, "sendToJS:" + cmdString);
                            nativeAndroid.callExternalInterface("sendToJS", cmdString);
                            fos.write(buf, 0, len);
                        }
                        flag = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if(fos != null) {
                            fos.close();
                        }
                        if(is != null){
                            is.close();
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure while closing ends the run here, so the file is not unzipped
                        // even when the download itself completed.
                        return;
                    }
                }

                if(flag){
                    unzip(file, version);
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Extracts the zip into its own folder. Each entry's canonical path must equal that folder or
     * start with it plus a separator, so a name such as "../x" throws and ends the extraction.
     * Entries already written stay in place, the zip is kept, and no success message is sent.
     */
    private void unzip(File file, final String version) {
        Log.e(TAG, "updateGame unzip");

        BufferedOutputStream dest = null;
        ZipInputStream zis = null;
        int BUFFER = 4096;
        String targetDir = file.getParent() +"/";
        try {
            String basePath = new File(targetDir).getCanonicalPath();
            FileInputStream fis = new FileInputStream(file.getAbsolutePath());
            zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry = null;
            while ((entry = zis.getNextEntry()) != null) {
                int count;
                byte[] data = new byte[BUFFER];
                String strEntry = entry.getName();
                File entryFile = new File(targetDir + strEntry);
                String entryPath = entryFile.getCanonicalPath();
                if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
                    throw new IOException("Zip entry outside target directory: " + strEntry);
                }
                // Names ending in "/" are directory entries. For file entries, missing parent
                // directories are created first, because the archive need not list them.
                if (strEntry.endsWith("/")) {
                    entryFile.mkdirs();
                } else {
                    File entryDir = new File(entryFile.getParent());
                    if (!entryDir.exists()) {
                        entryDir.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(entryFile);
                    dest = new BufferedOutputStream(fos, BUFFER);
                    while ((count = zis.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                    dest.close();
                }
            }
            zis.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (dest != null) dest.close();
                if (zis != null) zis.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return;
        }
        // The zip is removed and success is posted to the game on the UI thread only after every
        // entry was written. The message carries the version the game sent.
        file.delete();

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String cmdString = "updateGameScuccess|" + version;
                Log.e(TAG, "sendToJS:" + cmdString);
                nativeAndroid.callExternalInterface("sendToJS", cmdString);
            }
        });
    }

    private static String getFileDirByUrl(String url) {
        int index = url.lastIndexOf('/');
        return url.substring(0, index + 1).replaceFirst("://", "/").replace(":", "#0A");
    }




    /**
     * Replies "deviceIdRes|<id>|Android" using the Settings ANDROID_ID value, and keeps the id in
     * androidId.
     */
    public void sendDeviceId(){

        androidId = android.provider.Settings.System.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        Log.e(TAG,"androidId:"+androidId);
        String cmdString = "deviceIdRes|"+androidId+"|Android";
        Log.e(TAG,cmdString);
        nativeAndroid.callExternalInterface("sendToJS", cmdString);


    }

    /**
     * Sets isClickPay before the request, so the next onResume asks the game to recheck payment
     * even if the order or payment fails. The thread fetches signed payment parameters from the
     * server and passes them to wechatPay.
     */
    public void submitOrder(final int goodsId, final int userId, final String token) {
        isClickPay = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String urlString = "userId="+userId+"&token="+token+"&goodsId="+goodsId+"&appId="+APPID+"&plat="+deviceBrandName+"--"+getAppName(getApplicationContext());
                    URL url = new URL(ApiUrl + "wechatAppPay.php?" + urlString);
                    // The logged URL carries only userId and goodsId; the token and the other
                    // parameters are left out of it.
                    Log.e(TAG, "wechatAppPayUrl:" + ApiUrl + "wechatAppPay.php?userId=" + userId + "&goodsId=" + goodsId);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    InputStream is = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder sb = new StringBuilder();
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();
                    conn.disconnect();
                    String responseText = sb.toString();

                    Log.e(TAG, "submitOrder responseText:" + responseText);

                    // The reply must be an object whose "data" member holds all seven string keys.
                    // A missing key throws JSONException, which is caught and logged, and no
                    // payment screen opens.
                    JSONObject object = new JSONObject(responseText);
                    object = object.getJSONObject("data");

                    String appid = object.getString("appid");
                    String partnerid = object.getString("partnerid");
                    String packageName = object.getString("package");
                    String prepayid = object.getString("prepayid");
                    String noncestr = object.getString("noncestr");
                    String timestamp = object.getString("timestamp");
                    String sign = object.getString("sign");

                    MainActivity.this.wechatPay(appid, partnerid, prepayid, noncestr, timestamp, packageName, sign);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Looks up the app label through its resource id. Returns null only when the package lookup
     * fails.
     */
    public String getAppName(Context pContext)   {
        String appName = null;
        try {
            PackageManager packageManager = pContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(pContext.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            appName = pContext.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return appName;
    }



    /**
     * Builds the payment request entirely from server-supplied fields and sends it through a new
     * API instance created with WXAppid, separate from the shared iwxapi.
     */
    protected void wechatPay(String appid, String partnerid, String prepayid, String noncestr, String timestamp, String packageValue, String sign) {
        Log.e(TAG, "wechatPay :appid:" + appid + "partnerid:" + partnerid + "prepayid:" + prepayid + "noncestr:" + noncestr + "timestamp:" + timestamp + "packageValue:" + packageValue + "sign:" + sign);
        PayReq req = new PayReq();
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, WXAppid);
        req.appId = appid;
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        req.packageValue = packageValue;
        req.sign = sign;
        iwxapi.sendReq(req);
    }

    /**
     * If appPkg is installed, its "<appPkg>.MainActivity" component is started directly. Otherwise
     * the store matching deviceBrandName is tried first. Because that name is a constant, only one
     * of the four brand blocks can match. The four store packages are then tried in fixed order,
     * and MarketUtils' default store handling is the last fallback.
     */
    public void intentMarket(String appPkg) {

        if(MarketUtils.getTools().checkApkExist(this, appPkg)){

            Intent intent = new Intent(Intent.ACTION_MAIN);

            ComponentName cn = new ComponentName(appPkg, appPkg + ".MainActivity");

            intent.setComponent(cn);
            intent.putExtra("", "");
            startActivity(intent);

        }else{
            //判断跳转华为
            if("HUAWEI".equals(deviceBrandName.toUpperCase())){
                if (MarketUtils.getTools().checkApkExist(this, "com.huawei.appmarket")) {
                    MarketUtils.getTools().startMarket(this, appPkg,"com.huawei.appmarket");
                    return;
                }
            }
            //判断跳转小米
            if("XIAOMI".equals(deviceBrandName.toUpperCase())){
                if (MarketUtils.getTools().checkApkExist(this, "com.xiaomi.market")) {
                    MarketUtils.getTools().startMarket(this, appPkg,"com.xiaomi.market");
                    return;
                }
            }
            //判断oppo应用商店跳转
            if("OPPO".equals(deviceBrandName.toUpperCase())){
                if (MarketUtils.getTools().checkApkExist(this, "com.oppo.market")) {
                    MarketUtils.getTools().startMarket(this, appPkg,"com.oppo.market");
                    return;
                }
            }
            //判断vivo应用商店跳转
            if("VIVO".equals(deviceBrandName.toUpperCase())) {
                if (MarketUtils.getTools().checkApkExist(this, "com.bbk.appstore")) {
                    MarketUtils.getTools().startMarket(this, appPkg,"com.bbk.appstore");
                    return;
                }
            }
            if (MarketUtils.getTools().checkApkExist(this, "com.huawei.appmarket")) {
                MarketUtils.getTools().startMarket(this, appPkg,"com.huawei.appmarket");
            }else if (MarketUtils.getTools().checkApkExist(this, "com.xiaomi.market")) {
                MarketUtils.getTools().startMarket(this, appPkg,"com.xiaomi.market");
            }else if (MarketUtils.getTools().checkApkExist(this, "com.oppo.market")) {
                MarketUtils.getTools().startMarket(this, appPkg,"com.oppo.market");
            }else if (MarketUtils.getTools().checkApkExist(this, "com.bbk.appstore")) {
                MarketUtils.getTools().startMarket(this, appPkg,"com.bbk.appstore");
            }else{
                MarketUtils.getTools().startMarket(this, appPkg);
            }


        }



    }




    /**
     * Cached copy of the "isShowXy" preference, refreshed by showXy and closeXy.
     */
    private boolean isShowXy;

    /**
     * Until closeXy has run once, the preference defaults to true and the game is asked to show
     * the agreement with "popXy|1". After that, the call goes straight to showAd.
     */
    public void showXy() {
        SharedPreferences preferences = MainActivity.this.getSharedPreferences("isShowXy", MODE_PRIVATE);
        isShowXy = preferences.getBoolean("isShowXy", true);
        if(isShowXy){
            nativeAndroid.callExternalInterface("sendToJS", "popXy|1");
        }else {
            showAd();
        }
    }
    /**
     * Resets the daily click count when the stored date key differs from today's. The key is month
     * and day without the year, so 5 March is "3_5". On the same day, ads turn on only while
     * clicks are below the limit; for example, limit 3 with 2 clicks turns them on. This method
     * never turns them off, so a previous false value survives.
     */
    public void showAd() {
        Log.e(TAG, "showAd:"+ isShowAd);
        SharedPreferences currDatePreferences = MainActivity.this.getSharedPreferences("currDate", MODE_PRIVATE);
        String currDate = currDatePreferences.getString("currDate", "");
        Calendar date = Calendar.getInstance();
        String nowDate = String.valueOf(date.get(Calendar.MONTH)+1)+"_"+String.valueOf(date.get(Calendar.DAY_OF_MONTH));
        SharedPreferences adClickNumPreferences = MainActivity.this.getSharedPreferences("adClickNum", MODE_PRIVATE);
        adClickNum = adClickNumPreferences.getInt("adClickNum",0);
        Log.e(TAG, "SharedDate:"+currDate+"---nowDate:"+nowDate);
        Log.e(TAG, "adClickNum:"+adClickNum);
        if(!currDate.equals(nowDate)){
            isShowAd = true;
            adClickNum = 0;
            SharedPreferences.Editor currDateEditor = currDatePreferences.edit();
            currDateEditor.putString("currDate", nowDate);
            currDateEditor.commit();
            SharedPreferences.Editor adClickNumEditor = adClickNumPreferences.edit();
            adClickNumEditor.putInt("adClickNum", 0);
            adClickNumEditor.commit();
        }else{
            if(adClickNum< adShowNum)isShowAd = true;
        }
        if(isShowAd){
            this.getBanner().loadAD();
        }
    }
    /**
     * Writes false once, so every later showXy skips the agreement prompt.
     */
    public void closeXy(){
        SharedPreferences preferences = MainActivity.this.getSharedPreferences("isShowXy", MODE_PRIVATE);
        isShowXy = preferences.getBoolean("isShowXy", true);
        if(isShowXy){

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isShowXy", false);
            editor.commit();

        }
    }
    /**
     * Reads only files that are not directories and whose names end in "txt", decoding them as
     * UTF-8. Lines are joined with no separator. Any other file, or a read error, yields an empty
     * string.
     */
    private String getFileContent(File file) {
        String content = "";
        if (!file.isDirectory()) {  //检查此路径名的文件是否是一个目录(文件夹)
            if (file.getName().endsWith("txt")) {//文件格式为txt文件
                try {
                    InputStream instream = new FileInputStream(file);
                    if (instream != null) {
                        InputStreamReader inputreader = new InputStreamReader(instream, "UTF-8");
                        BufferedReader buffreader = new BufferedReader(inputreader);
                        String line = "";
                        //分行读取
                        while ((line = buffreader.readLine()) != null) {
                            content += line;
                        }
                        instream.close();//关闭输入流
                    }
                } catch (FileNotFoundException e) {
                    Log.e("TestFile", "The File doesn't not exist.");
                } catch (IOException e) {
                    Log.e("TestFile", e.getMessage());
                }
            }
        }
        return content;
    }
    /**
     * Creates the parent directories and the file when missing, then appends at the current end.
     * "rwd" writes content changes to storage synchronously. The bytes use the platform default
     * charset.
     */
    private void writeTxtToFile(String strContent, String filePath, String fileName) {
        Log.e(TAG,"writeTxtToFile:"+strContent);
        //生成文件夹之后，再生成文件，不然会出错
        String strFilePath = filePath + fileName;
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                Log.e("TestFile", "Create the file:" + strFilePath);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.seek(file.length());
            raf.write(strContent.getBytes());
            raf.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }


    /**
     * Besides requesting the orientation, it sets the banner width that the next getBanner will
     * use.
     */
    public void orientationChange(int actionId) {
        Log.e(TAG, "orientationChange actionId:" + actionId);
        switch (actionId) {
            case 0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                bannerWidth = 800;
                break;

            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                bannerWidth = 1000;
                break;

            default:
                break;
        }
    }

    private long exitTime = 0;

    /**
     * A back press shows a toast and stores the time; a second press within 2000 ms finishes the
     * activity. Presses at t and t+1.5 s exit, while t and t+2.5 s only show the toast again.
     * Returning true consumes the key, so the default back handling never runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * These banner and interstitial callbacks are empty. Load failures, exposures, renders and
     * closes change no state here.
     */
    @Override
    public void onNoAD(AdError adError) {

    }

    @Override
    public void onADOpened() {

    }

    @Override
    public void onADReceive() {

    }

    @Override
    public void onVideoCached() {

    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADClosed() {

    }

    @Override
    public void onRenderSuccess() {

    }

    @Override
    public void onRenderFail() {

    }



    /**
     * Removes the clicked banner from its container, adds one to the persisted daily count and
     * asks the game for a new ad with "requestAd|1". Under a limit of 3, the third click sets the
     * count to 3 and turns banners off. A limit of 0 keeps them on.
     */
    @Override
    public void onADClicked() {

        Log.e(TAG, "onADClicked");
        if (bv != null) {
            bannerContainer.removeView(bv);
            bv.destroy();
        }

        SharedPreferences adClickNumPreferences = MainActivity.this.getSharedPreferences("adClickNum", MODE_PRIVATE);
        adClickNum = adClickNumPreferences.getInt("adClickNum",0);

        adClickNum = adClickNum + 1;
        if(adClickNum >= adShowNum && adShowNum>0)isShowAd = false;
        if(adShowNum==0)isShowAd = true;

        SharedPreferences.Editor adClickNumEditor = adClickNumPreferences.edit();
        adClickNumEditor.putInt("adClickNum", adClickNum);
        adClickNumEditor.commit();

        nativeAndroid.callExternalInterface("sendToJS", "requestAd|1");

        Log.e(TAG, "adClickNum:"+adClickNum);
        Log.e(TAG, "isShowAd:"+isShowAd);


    }

    @Override
    public void onADLeftApplication() {
        Log.e(TAG, "onADLeftApplication");

    }

    @Override
    public void onADOpenOverlay() {
        Log.e(TAG, "onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay() {
        Log.e(TAG, "onADCloseOverlay");
    }



    /**
     * The interstitial media callbacks are empty too; video progress and errors change nothing
     * here.
     */
    @Override
    public void onVideoInit() {

    }

    @Override
    public void onVideoLoading() {

    }

    @Override
    public void onVideoReady(long videoDuration) {

    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onVideoError(AdError adError) {

    }

    @Override
    public void onVideoPageOpen() {

    }

    @Override
    public void onVideoPageClose() {

    }

    /**
     * Only logs.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        Log.e(TAG, "onPointerCaptureChanged");
    }

    /**
     * Uses only the current gate, without the daily recalculation that showAd performs.
     */
    public void showBannerAd(){
        Log.e(TAG, "showBannerAd:" + isShowAd);
        if(isShowAd){
            this.getBanner().loadAD();
        }
    }
    /**
     * Removes and destroys the current banner, but leaves isShowAd and the banner's container as
     * they are.
     */
    public void closeBannerAd(){
        Log.e(TAG, "closeBannerAd:" + isShowAd);
        if (bv != null) {
            bannerContainer.removeView(bv);
            bv.destroy();
        }
    }

}
