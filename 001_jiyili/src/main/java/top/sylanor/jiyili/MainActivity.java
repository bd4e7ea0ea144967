/*
 * Hosts a web-based game inside the Egret native runtime and bridges the game's text messages to
 * Android features: voice recording and playback into three fixed files, a lesson-progress text
 * file, screen orientation, store launching and process exit. onCreate starts a background fetch
 * of a comma-separated ad configuration that fills the ad ids, a daily show count and the splash,
 * banner and interstitial switches. The game's messages arrive through the "sendToNative"
 * interface, are split on "|" and dispatched, and replies go back through
 * callExternalInterface("sendToJS", ...). Banner and interstitial display are gated by shared
 * flags (isShowAd, isShowSplash, isShowIADAd) that the fetch thread, stored preferences and the
 * message handlers all read or write, so ad ids stay empty until the fetch has finished.
 */
package top.sylanor.jiyili;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

/**
 * Registers itself as the listener for the banner, the interstitial and the interstitial's video,
 * so every ad callback lands in the methods at the end of the class.
 */
public class MainActivity extends Activity implements UnifiedBannerADListener, UnifiedInterstitialADListener, UnifiedInterstitialMediaListener {

    private final String TAG  = MainActivity.class.getSimpleName();
    /**
     * Shared folder for the recordings and the lesson file; it ends with "/" because
     * writeTxtToFile joins it to a file name by plain string concatenation.
     */
    private final String recordDir = "/mnt/sdcard/sylaNorFreePinyin/";
    private final String lessonFileName = "lesson.txt";
    /**
     * Created lazily by getLessonInfo on its first call and reused after that.
     */
    private File lessonFile;
    private EgretNativeAndroid nativeAndroid;
    /**
     * Replaced by a new RecordPlayer on every record message.
     */
    private RecordPlayer player;
    private MediaRecorder mediaRecorder;
    /**
     * Points at whichever of the three slot files the last startRecording chose; stopRecording
     * only acts when it is non-null.
     */
    private File recordFile;
    private File recordFile1;
    private File recordFile2;
    private File recordFile3;
    private FrameLayout bannerContainer;
    /**
     * Banner width in pixels; the height is derived from it in getUnifiedBannerLayoutParams, and
     * orientationChange sets it to 800 for portrait or 900 for landscape.
     */
    private int bannerWidth = 1000;
    /**
     * Set by the config fetch when banners are enabled, or by onCreate on the first launch of a
     * day or while today's click count is below adShowNum.
     */
    public boolean isShowAd = false;
    public boolean isShowSplashAd = true;
    /**
     * Set by the config fetch when field 6 is "1"; it also answers the game's isShowAppMarket
     * query.
     */
    public boolean isShowIADAd = false;
    /**
     * These ids stay empty until the checkAd thread parses the server reply.
     */
    private String bannerAppid = "";
    private String bannerPosId = "";
    private String splashPosId = "";
    private String iadPosId = "";
    /**
     * Daily limit taken from config field 3; it stays 0 until the fetch sets it.
     */
    private int adShowNum = 0;
    /**
     * Loaded from the "adClickNum" preference and reset to 0 when the stored day changes.
     */
    private int adClickNum = 0;
    public static final int SHOW_AD = 0;
    private UnifiedBannerView bv;
    private UnifiedInterstitialAD iad;
    /**
     * Fixed brand string; it is sent as the config query's type and picks the brand-specific store
     * in intentMarket.
     */
    private final String deviceBrandName = "vivo";
    /**
     * isShowSplash mirrors the "isShowSplash" preference as read by checkAd, and isShowXy mirrors
     * the "isShowXy" preference as read by showXy or closeXy.
     */
    private boolean isShowSplash, isShowXy;
    /**
     * Created during construction on the main thread, so its messages run on the main looper; a
     * SHOW_AD message builds and loads a fresh banner only if isShowAd is set.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_AD:
                {
                    Log.e(TAG, "hjj handler open ad true");
                    if(isShowAd) {
                        getBanner().loadAD();
                    }
                    break;
                }
            }
        }
    };
    /**
     * Starts at construction time and is refreshed in onPause; onResume measures the time spent
     * away against it.
     */
    private long pauseTime = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // checkAd only starts a thread, so this catch exists for its declared signature;
            // network errors are handled inside the thread.
            checkAd();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e(TAG,"hjj test");
        Log.e(TAG,"wocao");
        nativeAndroid = new EgretNativeAndroid(this);
        // 检测硬件是否支持
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        this.nativeAndroid.config.showFPS = false;
        this.nativeAndroid.config.fpsLogTime = 30;
        this.nativeAndroid.config.disableNativeRender = false;
        this.nativeAndroid.config.clearCache = false;
        this.nativeAndroid.config.loadingTimeout = 0;
        // Interfaces are registered before initialize so the game can reach them as soon as it
        // starts.
        setExternalInterfaces();
        if (!nativeAndroid.initialize("http://tool.egret-labs.org/Weiduan/game/index.html")) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }
        setContentView(nativeAndroid.getRootFrameLayout());
        SharedPreferences currDatePreferences = getSharedPreferences("currDate", MODE_PRIVATE);
        String currDate = currDatePreferences.getString("currDate", "");
        Calendar date = Calendar.getInstance();
        // Day key in "month_day" form with no year; Calendar.MONTH is zero-based, so 5 March
        // becomes "3_5".
        String nowDate = String.valueOf(date.get(Calendar.MONTH) + 1) + "_" + String.valueOf(date.get(Calendar.DATE));

        SharedPreferences adClickNumPreferences = getSharedPreferences("adClickNum", MODE_PRIVATE);
        adClickNum = adClickNumPreferences.getInt("adClickNum", 0);
        Log.e(TAG, "SharedDate:" + currDate + "---nowDate:" + nowDate);
        Log.e(TAG, "adClickNum:" + adClickNum);
        // Example: stored "3_4" and today "3_5" turns ads on, stores "3_5" and resets the click
        // count to 0. On the same day, ads are on only while adClickNum < adShowNum.
        if(!currDate.equals(nowDate)) {
            isShowAd = true;
            SharedPreferences.Editor currDateEditor = currDatePreferences.edit();
            currDateEditor.putString("currDate", nowDate);
            currDateEditor.commit();
            SharedPreferences.Editor adClickNumEditor = adClickNumPreferences.edit();
            adClickNumEditor.putInt("adClickNum", 0);
            adClickNumEditor.commit();
        } else if(adClickNum < adShowNum) {
            isShowAd = true;
        }
    }

    /**
     * Closes and destroys any earlier interstitial before creating a new one, so only one instance
     * is alive. The result is also stored in iad, which setVideoOption and showIAD read.
     */
    private UnifiedInterstitialAD getIAD() {
        Log.e(TAG, "iad getIAD");
        if (iad != null) {
            iad.close();
            iad.destroy();
            iad = null;
        }
        // 初始化插屏广告对象
        iad = new UnifiedInterstitialAD(this, iadPosId, this);
        return iad;
    }

    /**
     * Needs iad to be non-null, so it is called right after getIAD. It configures muted autoplay
     * with a video duration range of 0 to 5 and derives the play policy from the same option
     * (ALWAYS gives AUTO).
     */
    private void setVideoOption() {
        Log.e(TAG, "iad setVideoOption");
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.build();
        VideoOption videoOption = builder
                .setAutoPlayMuted(true)
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS)
                .setDetailPageMuted(true)
                .build();
        iad.setVideoOption(videoOption);
        iad.setMinVideoDuration(0);
        iad.setMaxVideoDuration(5);
        iad.setVideoPlayPolicy(getVideoPlayPolicy(videoOption.getAutoPlayPolicy(), this));
    }

    /**
     * 根据自动播放策略和用户当前的网络状态确定视频播放策略
     */
    public static int getVideoPlayPolicy(int autoPlayPolicy, Context context) {
        int result = VideoOption.VideoPlayPolicy.UNKNOWN;
        switch (autoPlayPolicy) {
            case VideoOption.AutoPlayPolicy.WIFI:
                // 仅在连接 WiFi 时自动播放
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Returns null on devices without Wi-Fi, which falls through to MANUAL.
                NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (info != null && info.isConnected()) {
                    result = VideoOption.VideoPlayPolicy.AUTO;
                } else {
                    result = VideoOption.VideoPlayPolicy.MANUAL;
                }
                break;
            case VideoOption.AutoPlayPolicy.ALWAYS:
                result = VideoOption.VideoPlayPolicy.AUTO;
                break;
            case VideoOption.AutoPlayPolicy.NEVER:
                result = VideoOption.VideoPlayPolicy.MANUAL;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Shows the interstitial only when the config enabled it and an ad loaded by "loadIAD" is
     * still valid; otherwise it only logs.
     */
    private void showIAD() {
        if(isShowIADAd){
            // 展示广告
            Log.e(TAG, "iad showIAD");
            if (iad != null && iad.isValid()) {
                Log.e(TAG, "iad showIAD iad != null");
                iad.show();
            } else {
                Log.e(TAG, "iad showIAD 请加载广告后再进行展示");
            }
        }
    }


    /**
     * Passes the splash position id and the app id from the config to SplashActivity, with its
     * logo, demo list and custom skip button all turned off.
     */
    private Intent getSplashActivityIntent() {
        return new Intent(this, SplashActivity.class)
                .putExtra("pos_id", splashPosId)
                .putExtra("app_id", bannerAppid)
                .putExtra("need_logo", false)
                .putExtra("need_start_demo_list", false)
                .putExtra("custom_skip_btn", false);
    }
    /**
     * Runs the request on a new thread because Android forbids network access on the main thread.
     * The reply holds comma-separated fields: 0 banner switch, 1 app id, 2 banner id, 3 daily
     * count, 4 splash switch, 5 splash id, 6 interstitial switch, 7 interstitial id. Example:
     * "1,A,B,3,1,S,0,I" turns on the banner with a count of 3 and the splash with id S, and leaves
     * the interstitial off.
     */
    private void checkAd() throws IOException {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The random t parameter makes every request URL distinct, so a cached reply
                    // is not reused.
                    URL url = new URL("http://ads-config.example/advantageDesign.php?type=" + deviceBrandName + "&classType=jiyili&version=5&t=" + Math.random());
                    HttpURLConnection conn  = (HttpURLConnection)url.openConnection();
                    conn.setRequestMethod("GET");
                    InputStream is = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder sb=new StringBuilder();
                    String line;
                    // Lines are joined without separators, so a reply that spans several lines
                    // becomes one string before it is split.
                    while ((line = reader.readLine()) != null){
                        sb.append(line);
                    }
                    reader.close();
                    conn.disconnect();
                    String str = sb.toString();
                    String action[] = str.split(",");
                    // The SDK is initialised whenever at least four fields arrive, even when the
                    // banner switch is off.
                    if(action.length > 3) {
                        bannerAppid = action[1];
                        GDTAdSdk.init(MainActivity.this, bannerAppid);
                    }
                    if(action.length > 3 && action[0].equals("1")) {
                        Log.e(TAG, "hjj open ad true");
                        bannerAppid = action[1];
                        bannerPosId = action[2];
                        // A non-numeric field 3 throws NumberFormatException, which the
                        // IOException catch does not cover, so the thread ends before the splash
                        // and interstitial fields are read.
                        adShowNum = Integer.parseInt(action[3]);
                        isShowAd = true;
                    }
                    if(action.length > 5 && action[4].equals("1")) {
                        splashPosId = action[5];
                        // The splash is skipped on the first run that sees this switch: that run
                        // only stores true, and later runs show the splash and set isShowSplash,
                        // which the banner and interstitial also require.
                        SharedPreferences isShowSplashPreferences = getSharedPreferences("isShowSplash", MODE_PRIVATE);
                        isShowSplash = isShowSplashPreferences.getBoolean("isShowSplash", false);
                        if(isShowSplash) {
                            startActivity(getSplashActivityIntent());
                        } else {
                            SharedPreferences.Editor editor = isShowSplashPreferences.edit();
                            editor.putBoolean("isShowSplash", true);
                            editor.commit();
                        }
                    }
                    if(action.length > 7 && action[6].equals("1")) {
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
     * Tears down any earlier banner, removing it from its container, the container from its
     * parent, and destroying it, then overlays a new container at the top centre of the content.
     * The caller still has to call loadAD on the returned view.
     */
    private UnifiedBannerView getBanner() {
        if(bv != null) {
            bannerContainer.removeView(bv);
            ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
            bv.destroy();
        }
        bv = new UnifiedBannerView(this, bannerAppid, bannerPosId, this);
        int interval = 10;
        // Passes a refresh interval of 10 to the SDK so the banner rotates on its own.
        bv.setRefresh(interval);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        bannerContainer = new FrameLayout(this);
        bannerContainer.addView(bv, getUnifiedBannerLayoutParams());
        addContentView(bannerContainer, params);
        return bv;
    }

    /**
     * The height keeps a 6.4:1 ratio, rounded: 1000 gives 156, 800 gives 125 and 900 gives 141
     * (140.625 rounded up).
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                bannerWidth,
                Math.round(bannerWidth / 6.4f));
        lp.gravity = Gravity.CENTER;
        return lp;
    }

    @Override
    protected void onPause() {
        Log.e(TAG, "hjj test onPause");
        pauseTime = System.currentTimeMillis();
        super.onPause();
        nativeAndroid.pause();
    }

    @Override
    protected void onResume() {
        Log.e(TAG, "hjj test onResume");
        super.onResume();
        nativeAndroid.resume();
        if (System.currentTimeMillis() - pauseTime > 30000 && isShowSplash) {
            startActivity(getSplashActivityIntent());
        }
    }

    /**
     * Messages use "name|arg|arg". For example, "record|1|2" starts recording into slot 2, and
     * "screenOrientation|1" switches to landscape.
     */
    private void setExternalInterfaces() {
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String logMessage = "Native get message: ";
                logMessage += message;
                Log.e(TAG, logMessage);
                // The pipe is escaped because split takes a regex, and a bare "|" would match the
                // empty string and split between every character.
                String action[] = message.split("\\|");
                if(action[0].equals("record")) {
                    // Any branch that reads action[1] or action[2] throws
                    // ArrayIndexOutOfBoundsException if those fields are missing; showXy, closeXy
                    // and showAd log action[1], so they too need a second field.
                    Log.e(TAG, action[0] + action[1] + action[2]);
                    record(Integer.parseInt(action[1]), Integer.parseInt(action[2]));
                } else if (action[0].equals("screenOrientation")) {
                    Log.e(TAG, action[0] + action[1]);
                    orientationChange(Integer.parseInt(action[1]));
                } else if (action[0].equals("requestLessonInfo")) {
                    getLessonInfo();
                } else if (action[0].equals("addOpenLesson")) {
                    Log.e(TAG, action[0] + action[1]);
                    addOpenLesson(Integer.parseInt(action[1]));
                } else if (action[0].equals("showXy")) {
                    Log.e(TAG, action[0] + action[1]);
                    showXy();
                } else if (action[0].equals("closeXy")) {
                    Log.e(TAG, action[0] + action[1]);
                    closeXy();
                } else if (action[0].equals("showAd")) {
                    Log.e(TAG, action[0] + action[1]);
                    if(isShowSplash) {
                        showAd();
                    }
                } else if (action[0].equals("loadIAD")) {
                    // Loading is separate from display: this builds a fresh interstitial and
                    // starts the load, and a later "showIAD" shows it once it is valid.
                    iad = getIAD();
                    setVideoOption();
                    iad.loadAD();
                } else if (action[0].equals("showIAD")) {
                    if(isShowSplash) {
                        showIAD();
                    }
                } else if (action[0].equals("intentMarket")) {
                    intentMarket(action[1]);
                } else if (action[0].equals("isShowAppMarket")) {
                    // Tells the game, with "|1" or "|0", whether the interstitial switch came back
                    // on from the config.
                    if(isShowIADAd){
                        nativeAndroid.callExternalInterface("sendToJS", "isShowAppMarket|1");
                    } else {
                        nativeAndroid.callExternalInterface("sendToJS", "isShowAppMarket|0");
                    }
                } else if (action[0].equals("closeApp")) {
                    closeApp();
                } else {
                    Log.e(TAG, "根本读不出" + action[0]);
                }
            }
        });
    }

    /**
     * Kills its own process; the following System.exit is only reached if the kill has not yet
     * taken effect.
     */
    public void closeApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }



    /**
     * If the target package is installed, opens its component named package + ".MainActivity".
     * Otherwise it tries the store that matches deviceBrandName, then the first installed of four
     * store packages in a fixed order, and finally MarketUtils.startMarket without a store
     * package.
     */
    public void intentMarket(String appPkg) {
        if (MarketUtils.getTools().checkApkExist(this, appPkg)) {
            Intent intent = new Intent(Intent.ACTION_MAIN);//启动打开第三方
            ComponentName cn = new ComponentName(appPkg, appPkg + ".MainActivity");
            intent.setComponent(cn);
            intent.putExtra("", "");
            startActivity(intent);
        } else {
            //跳转各大商店
            if("HUAWEI".equals(deviceBrandName.toUpperCase())) {
                if(MarketUtils.getTools().checkApkExist(this, "com.huawei.appmarket")) {
                    MarketUtils.getTools().startMarket(this, appPkg, "com.huawei.appmarket");
                    return;
                }
            }
            if("XIAOMI".equals(deviceBrandName.toUpperCase())) {
                if(MarketUtils.getTools().checkApkExist(this, "com.xiaomi.market")) {
                    MarketUtils.getTools().startMarket(this, appPkg, "com.xiaomi.market");
                    return;
                }
            }
            if("OPPO".equals(deviceBrandName.toUpperCase())) {
                if(MarketUtils.getTools().checkApkExist(this, "com.oppo.market")) {
                    MarketUtils.getTools().startMarket(this, appPkg, "com.oppo.market");
                    return;
                }
            }
            if("VIVO".equals(deviceBrandName.toUpperCase())) {
                if(MarketUtils.getTools().checkApkExist(this, "com.bbk.appstore")) {
                    MarketUtils.getTools().startMarket(this, appPkg, "com.bbk.appstore");
                    return;
                }
            }
            if (MarketUtils.getTools().checkApkExist(this, "com.huawei.appmarket")) {
                MarketUtils.getTools().startMarket(this, appPkg, "com.huawei.appmarket");
            } else if (MarketUtils.getTools().checkApkExist(this, "com.xiaomi.market")) {
                MarketUtils.getTools().startMarket(this, appPkg, "com.xiaomi.market");
            } else if (MarketUtils.getTools().checkApkExist(this, "com.oppo.market")) {
                MarketUtils.getTools().startMarket(this, appPkg, "com.oppo.market");
            } else if (MarketUtils.getTools().checkApkExist(this, "com.bbk.appstore")) {
                MarketUtils.getTools().startMarket(this, appPkg, "com.bbk.appstore");
            } else {
                MarketUtils.getTools().startMarket(this, appPkg);
            }
        }
    }

    /**
     * Until the "isShowXy" preference becomes false, it asks the game to show the popup with
     * "popXy|1"; after that it goes straight to showAd.
     */
    public void showXy() {
        SharedPreferences isShowXyPreferences = getSharedPreferences("isShowXy", MODE_PRIVATE);
        isShowXy = isShowXyPreferences.getBoolean("isShowXy", true);
        if(isShowXy){
            nativeAndroid.callExternalInterface("sendToJS", "popXy|1");
        } else {
            showAd();
        }
    }

    /**
     * Both flags must be set: isShowAd from the config or daily check, and isShowSplash from a
     * previous run.
     */
    public void showAd() {
        Log.e(TAG, "showAd:" + isShowAd);
        if (isShowAd && isShowSplash) {
            getBanner().loadAD();
        }
    }

    /**
     * Shows the banner, then stores false in the preference so later showXy calls skip the popup.
     */
    public void closeXy() {
        showAd();
        SharedPreferences isShowXyPreferences = getSharedPreferences("isShowXy", MODE_PRIVATE);
        isShowXy = isShowXyPreferences.getBoolean("isShowXy", true);
        if(isShowXy){
            SharedPreferences.Editor editor = isShowXyPreferences.edit();
            editor.putBoolean("isShowXy", false);
            editor.commit();
        }
    }

    /**
     * Sends "lessonInfo|" plus the file's text, for example "lessonInfo|,3,5". If the file is
     * missing it sends just "lessonInfo|".
     */
    public void getLessonInfo() {
        if (lessonFile == null) {
            lessonFile = new File(recordDir, lessonFileName);
        }
        String lessons = getFileContent(lessonFile);
        String cmdString = "lessonInfo|" + lessons;
        this.nativeAndroid.callExternalInterface("sendToJS", cmdString);
    }

    /**
     * Appends ",n" for each positive lesson; zero and negative values are dropped, and a repeated
     * lesson is appended again. Opening 3 and then 5 leaves ",3,5".
     */
    public void addOpenLesson(int lesson) {
        if (lesson > 0) {
            String str = "," + lesson;
            writeTxtToFile(str, recordDir, lessonFileName);
        }
    }

    /**
     * Returns "" for a directory, a name not ending in "txt" or a missing file. Lines are
     * concatenated without separators, and the text is decoded as UTF-8.
     */
    private String getFileContent(File file) {
        String content = "";
        if (!file.isDirectory()) {  //检查此路径名的文件是否是一个目录(文件夹)
            if (file.getName().endsWith("txt")) {//文件格式为txt文件
                try {
                    InputStream instream = new FileInputStream(file);
                    if (instream != null) {
                        InputStreamReader inputreader
                                = new InputStreamReader(instream, "UTF-8");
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
     * Appends to the file by opening it in "rwd" mode and seeking to its length. Missing parent
     * folders and the file itself are created first, and any exception is only logged.
     */
    private void writeTxtToFile(String strContent, String filePath, String fileName) {
        Log.e(TAG, "writeTxtToFile:" + strContent);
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
            // getBytes uses the platform charset while getFileContent decodes UTF-8; the digits
            // and commas written here encode the same in both.
            raf.write(strContent.getBytes());
            raf.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    /**
     * 0 selects portrait with a width of 800 and 1 selects landscape with a width of 900; any
     * other value keeps both unchanged. It then makes sure the record folder exists and rebuilds
     * the banner at the new width through showAd.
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
                bannerWidth = 900;
                break;
        }
        File record = new File(recordDir);
        if (!record.exists()) {
            // mkdir creates only the last level, so the parent folder must already exist.
            record.mkdir();
        }
        showAd();
    }


    /**
     * actionId 1 starts recording, 2 stops it and 3 plays back; fileIndex chooses slot 1, 2 or 3,
     * and other actions do nothing beyond creating the new player.
     */
    public void record(int actionId, int fileIndex) {
        Log.e(TAG, "record actionId:" + actionId + "------fileIndex: " + fileIndex);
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
        }
    }

    /**
     * Releases any earlier recorder and deletes the previous file of the chosen slot. A fileIndex
     * outside 1 to 3 keeps recordFile from the previous call, which is null before the first
     * recording.
     */
    private void startRecording(int fileIndex) {
        Log.e(TAG, "startRecording fileIndex" + fileIndex);
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
        mediaRecorder = new MediaRecorder();
        if (fileIndex == 1) {
            if (recordFile1 != null && recordFile1.exists()) {
                recordFile1.delete();
            }
            recordFile1 = new File(recordDir, "gameVoice1.mp3");
            recordFile = recordFile1;
        } else if (fileIndex == 2) {
            if (recordFile2 != null && recordFile2.exists()) {
                recordFile2.delete();
            }
            recordFile2 = new File(recordDir, "gameVoice2.mp3");
            recordFile = recordFile2;
        } else if (fileIndex == 3) {
            if (recordFile3 != null && recordFile3.exists()) {
                recordFile3.delete();
            }
            recordFile3 = new File(recordDir, "gameVoice3.mp3");
            recordFile = recordFile3;
        }
        //设置录制声音的来源（麦克风）
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        //设置录制声音保存的文件格式
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        //设置录制声音保存的文件位置
        mediaRecorder.setOutputFile(recordFile.getAbsolutePath());

        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * stop throws a RuntimeException when no valid audio was captured, for example right after
     * start, so it is caught and the recorder is released either way.
     */
    private void stopRecording() {
        Log.e(TAG, "stopRecording");
        if (null != recordFile) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
        }
    }

    /**
     * Rebuilds each slot's File from its fixed name, so playback also works after a restart, when
     * the fields are null; other indexes are ignored.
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

    private void pausePlayer() {
        player.pausePlayer();
    }

    private void stopPlayer() {
        player.stopPlayer();
    }

    //上次点击返回键的时间记录
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The banner and interstitial callbacks have empty bodies, so failed loads, closes and renders
     * change no flags.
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
     * Clicks are only logged, and adClickNum is not changed here.
     */
    @Override
    public void onADClicked() {
        Log.e(TAG, "onADClicked");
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

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        Log.e(TAG, "onPointerCaptureChanged");
    }

    /**
     * The interstitial video lifecycle callbacks are all empty, so playback events affect no
     * state.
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
}
