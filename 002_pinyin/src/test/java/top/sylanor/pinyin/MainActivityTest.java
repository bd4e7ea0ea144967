/*
 * Robolectric tests for the second app's MainActivity, driven by pipe-separated messages through
 * the engine's sendToNative interface while the app's replies are collected from sendToJS. Each
 * test starts the HTTP server and launches the activity. It then waits for the app's worker
 * threads and idles the main looper, so replies posted back from downloads or orders are in
 * answers before assertions run. Tests check log lines, preferences and private fields read by
 * reflection, and they serve zip files from a local HttpServer for game updates. cleanUp deletes
 * the whole record folder, update files included.
 */
package top.sylanor.pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String RECORD_DIR = "/mnt/sdcard/studyHanghang/";
    /**
     * Folder the downloaded game update is unpacked into, a subfolder of RECORD_DIR, so cleanUp
     * removes it with the rest.
     */
    private static final File HOT_UPDATE_DIR = new File(RECORD_DIR + "http/game.learnapp.example/");
    /**
     * Copy-on-write, so appends from a thread other than the test's can run alongside the test's
     * reads.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
    }

    @After
    public void cleanUp() {
        server.stop();
        // The folder can hold recordings and unpacked update folders, so deletion has to recurse.
        delete(new File(RECORD_DIR));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        // Children go first because File.delete removes only empty directories. listFiles returns
        // null for a plain file or a missing path, which ends the recursion.
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    private MainActivity launch() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        joinWorkers();
        // Registered after startup, so only replies to the test's own messages are collected.
        activity.nativeAndroid.setExternalInterface("sendToJS", answers::add);
        return activity;
    }

    private MainActivity laterLaunch() throws InterruptedException {
        // Marks the ad SDK as set up by an earlier launch, so this launch initializes ads.
        context.getSharedPreferences("isInitGdt", 0).edit().putBoolean("isInitGdt", true).commit();
        return launch();
    }

    /** Waits for the app's background threads (the ad line, downloads, orders) to end. */
    static void joinWorkers() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Unnamed Java threads are named Thread-N; each one is joined for at most 5 s.
            if (thread.getName().startsWith("Thread-")) {
                thread.join(5000);
            }
        }
        // Runs whatever the workers posted to the main thread, such as replies to the game.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(String message) {
        activity.nativeAndroid.callExternalInterface("sendToNative", message);
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private View banner() {
        return ReflectionHelpers.getField(activity, "bv");
    }

    @Test
    public void firstLaunchOnlyRecordsItThenLaterLaunchesSetUpTheAds() throws Exception {
        // A first launch loads the bundled game page and creates iwxapi, but for ads it only
        // stores isInitGdt.
        launch();
        assertTrue(logged("initialize file:///android_asset/game/index.html"));
        assertNotNull(ReflectionHelpers.getField(activity, "iwxapi"));
        assertTrue(context.getSharedPreferences("isInitGdt", 0).getBoolean("isInitGdt", false));
        assertFalse(logged("init 1000000002"));
        assertFalse(context.getSharedPreferences("isShowSplash", 0).contains("isShowSplash"));

        // The second launch initializes the ad SDK and stores isShowSplash, yet it starts no
        // splash.
        launch();
        assertTrue(logged("init 1000000002"));
        assertTrue(context.getSharedPreferences("isShowSplash", 0).getBoolean("isShowSplash", false));
        assertNull(nextStarted());
    }

    @Test
    public void splashShowsOnLaterLaunchesAndOnResumeAfter30SecondsThenCloses() throws Exception {
        // With both flags set, this launch counts as a later one and starts the splash.
        context.getSharedPreferences("isShowSplash", 0).edit().putBoolean("isShowSplash", true).commit();
        laterLaunch();
        Intent splash = nextStarted();
        assertEquals("3000000002", splash.getStringExtra("pos_id"));
        assertEquals("1000000002", splash.getStringExtra("app_id"));
        controller.pause();
        // Moving pauseTime back 31 s puts the pause beyond 30 s, so resuming starts the splash
        // once more.
        ReflectionHelpers.setField(activity, "pauseTime", System.currentTimeMillis() - 31000);
        controller.resume();
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The intent MainActivity sent drives a real SplashActivity, which finishes after 3 s of
        // looper time.
        SplashActivity splashActivity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        assertFalse(splashActivity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splashActivity.isFinishing());
    }

    @Test
    public void recordTakesANumberedFile() throws Exception {
        launch();
        // A file part that is not a number starts no recorder.
        send("record|1|x");
        assertNull(ReflectionHelpers.getField(activity, "mediaRecorder"));
        // Codes 1, 2 and 3 record, stop and play; with file number 3 the path is gameVoice3.mp3.
        send("record|1|3");
        MediaRecorder recorder = ReflectionHelpers.getField(activity, "mediaRecorder");
        assertEquals(RECORD_DIR + "gameVoice3.mp3", shadowOf(recorder).getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        send("record|2|3");
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());

        // ShadowMediaPlayer prepares only data sources it has media info for; without this the
        // player could not reach STARTED.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RECORD_DIR + "gameVoice3.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        send("record|3|3");
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "player"), "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mediaPlayer).getState());
    }

    @Test
    public void screenOrientationTurnsTheScreenAndSizesTheBanner() throws Exception {
        laterLaunch();
        send("screenOrientation|1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        send("screenOrientation|0");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        send("showAd|1");
        // In portrait the banner is given width 800.
        assertEquals(800, banner().getLayoutParams().width);
    }

    @Test
    public void userAgreementPopsUpUntilItIsClosed() throws Exception {
        laterLaunch();
        send("showXy|1");
        // Closing right after the pop-up loads no banner yet. Once the agreement is closed, showXy
        // stops popping it and attaches the banner.
        send("closeXy|1");
        assertEquals(List.of("popXy|1"), answers);
        assertNull(banner());
        send("showXy|1");
        assertEquals(1, answers.size());
        assertTrue(banner().isAttachedToWindow());
    }

    @Test
    public void payOrdersFromTheServerHandsItToWeChatAndAsksOnResume() throws Exception {
        launch();
        // The order is fetched from the server on a worker thread, hence the extra joinWorkers.
        send("pay|3|42|token");
        joinWorkers();
        assertTrue(logged("wechatPay :appid:WX_APP_ID_PLACEHOLDERpartnerid:1900000001prepayid:wx"));
        // The order reaches the SDK's sendReq, which logs a failure under test.
        assertTrue(logged("sendReq failed"));
        controller.pause().resume();
        // Two pause and resume rounds yield a single checkIsPaid|0: only the first resume after an
        // order asks the game to check payment.
        controller.pause().resume();
        assertEquals(List.of("checkIsPaid|0"), answers);
    }

    @Test
    public void deviceIdIsTheAndroidId() throws Exception {
        // Android answers Settings.System's android_id from Settings.Secure; Robolectric keeps the two apart.
        Settings.System.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        launch();
        send("getDeviceId");
        assertEquals(List.of("deviceIdRes|a1b2c3|Android"), answers);
    }

    private HttpServer serveZip(String entry) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entry));
            // One entry of 10000 zero bytes, so the unpacked file's size can be checked exactly.
            zip.write(new byte[10000]);
        }
        // Port 0 lets the system pick a free port, which the tests read back from getAddress.
        HttpServer zipServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        zipServer.createContext("/game.zip", exchange -> {
            exchange.sendResponseHeaders(200, bytes.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes.toByteArray());
            }
        });
        zipServer.start();
        return zipServer;
    }

    @Test
    public void updateGameDownloadsAndUnzipsTheGameThenMinusOneDeletesIt() throws Exception {
        HttpServer zipServer = serveZip("res/index.js");
        launch();
        // The message carries a version and a zip address. The zip is downloaded, unpacked into
        // HOT_UPDATE_DIR and then deleted.
        send("updateGame|7|http://127.0.0.1:" + zipServer.getAddress().getPort() + "/game.zip");
        joinWorkers();
        zipServer.stop(0);
        // Progress reaches 100 and the success message with version 7 comes last.
        assertTrue(answers.contains("updateGameProgress|100"));
        assertEquals("updateGameScuccess|7", answers.get(answers.size() - 1));
        assertEquals(10000, Files.size(new File(HOT_UPDATE_DIR, "res/index.js").toPath()));
        assertFalse(new File(HOT_UPDATE_DIR, "game.zip").exists());

        // Version -1 deletes the update folder; the address part is not needed.
        send("updateGame|-1|x");
        assertFalse(HOT_UPDATE_DIR.exists());
    }

    @Test
    public void updateGameRefusesAZipEntryOutsideItsFolder() throws Exception {
        // An entry whose path climbs out of the update folder must not be written, and the update
        // must not report success.
        HttpServer zipServer = serveZip("../evil.js");
        launch();
        send("updateGame|8|http://127.0.0.1:" + zipServer.getAddress().getPort() + "/game.zip");
        joinWorkers();
        zipServer.stop(0);
        assertFalse(new File(HOT_UPDATE_DIR.getParentFile(), "evil.js").exists());
        assertFalse(answers.contains("updateGameScuccess|8"));
    }

    @Test
    public void bannerShowsClosesAndShowsAgain() throws Exception {
        laterLaunch();
        send("showAd|1");
        View first = banner();
        assertTrue(first.isAttachedToWindow());
        // closeBannerAd detaches the banner. banner() is read again after showBannerAd because the
        // field may then hold another view.
        send("closeBannerAd|1");
        assertFalse(first.isAttachedToWindow());
        send("showBannerAd|1");
        assertTrue(banner().isAttachedToWindow());
    }

    @Test
    public void bannerClicksCountUntilTheDailyNumberThenTheCounterStartsAgainNextDay() throws Exception {
        Calendar date = Calendar.getInstance();
        // Today's date in the activity's currDate form, with 2 clicks already counted.
        context.getSharedPreferences("currDate", 0).edit().putString("currDate", (date.get(Calendar.MONTH) + 1) + "_" + date.get(Calendar.DAY_OF_MONTH)).commit();
        context.getSharedPreferences("adClickNum", 0).edit().putInt("adClickNum", 2).commit();
        laterLaunch();
        send("showAd|1");
        View clicked = banner();
        // A click removes the banner, sends requestAd|1 to the game and raises the count from 2 to
        // 3.
        clicked.performClick();
        assertFalse(clicked.isAttachedToWindow());
        assertEquals(List.of("requestAd|1"), answers);
        assertEquals(3, context.getSharedPreferences("adClickNum", 0).getInt("adClickNum", 0));
        send("showBannerAd|1");
        // With the count at 3, showBannerAd turns ads off and leaves the banner detached.
        assertFalse(activity.isShowAd);
        assertFalse(banner().isAttachedToWindow());

        // A stored date of 0_0 is never today, so the next showAd resets the count to 0 and shows
        // the banner again.
        context.getSharedPreferences("currDate", 0).edit().putString("currDate", "0_0").commit();
        send("showAd|1");
        assertEquals(0, context.getSharedPreferences("adClickNum", 0).getInt("adClickNum", -1));
        assertTrue(banner().isAttachedToWindow());
    }

    @Test
    public void interstitialIsLoadedAndShown() throws Exception {
        laterLaunch();
        send("loadIAD");
        send("showIAD");
        assertTrue(logged("show 4000000002 valid=true autoPlayPolicy=1 autoPlayMuted=true detailPageMuted=true videoPlayPolicy=1"));
        activity.onADClicked(); // the interstitial's click: it shares the banner's listener, and no banner is shown
        assertEquals(List.of("requestAd|1"), answers);
    }

    @Test
    public void loadIADAsksForTheAdLineWhenTheAdSdkIsNotSetUp() throws Exception {
        launch();
        // On a first launch the ad SDK is not set up, so loadIAD asks the server in the background
        // and then initializes the SDK without starting a splash.
        send("loadIAD");
        joinWorkers();
        assertTrue(logged("init 1000000002"));
        assertNull(nextStarted());
        send("showIAD");
        assertTrue(logged("show 4000000002"));
    }

    @Test
    public void intentMarketOpensTheBrandStoreAndTheAppMarketIsShown() throws Exception {
        launch();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.bbk.appstore";
        shadowOf(context.getPackageManager()).installPackage(store);
        // With only this store installed, the app's page opens in that store.
        send("intentMarket|com.example.game");
        Intent intent = nextStarted();
        assertEquals("com.bbk.appstore", intent.getPackage());
        assertEquals("market://details?id=com.example.game", intent.getDataString());
        send("isShowAppMarket");
        assertEquals(List.of("isShowAppMarket|1"), answers);
    }

    @Test
    public void strokeOrderAndWritingPagesTalkToTheGame() throws Exception {
        launch();
        send("bihuaWebView|中|play");
        WebView bihua = ReflectionHelpers.getField(activity, "bihuaWebView");
        // The character and action go into the page's query string; t is empty here.
        assertEquals("file:///android_asset/game/hanzi/bihua.html?zi=中&type=animation&action=play&t=", shadowOf(bihua).getLastLoadedUrl());
        ((AndroidtoJs) shadowOf(bihua).getJavascriptInterface("bihua")).sendToJS("bihuaEnd|中");
        // The second destroy finds the page already removed and must pass without error.
        send("destroyBihuaWebView|中");
        send("destroyBihuaWebView|中");
        assertFalse(bihua.isAttachedToWindow());

        send("writeWebView|中");
        WebView write = ReflectionHelpers.getField(activity, "writeWebView");
        assertEquals("file:///android_asset/game/hanzi/write.html?zi=中&type=quiz&t=", shadowOf(write).getLastLoadedUrl());
        ((AndroidtoJs) shadowOf(write).getJavascriptInterface("write")).sendToJS("writeEnd|中");
        send("destroyWriteWebView|中");
        send("destroyWriteWebView|中");
        assertFalse(write.isAttachedToWindow());
        // Each page's message reaches the game through AndroidtoJs, in the order the pages sent
        // them.
        assertEquals(List.of("bihuaEnd|中", "writeEnd|中"), answers);
    }

    @Test
    public void permissionsAreAskedForWhenNotGranted() throws Exception {
        launch();
        send("getPermission");
        // Both permissions are asked for in one request, in this order.
        assertEquals(List.of(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch();
        send("getPermission");
        // A new launch with both permissions granted asks for nothing.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void fxSharesThePictureToWeChatMoments() throws Exception {
        launch();
        send("fx");
        // Sharing reaches the SDK's sendReq, which logs a failure under test.
        assertTrue(logged("sendReq failed"));
    }

    @Test
    public void dailiAndClassDetailOpenTheirPages() throws Exception {
        launch();
        send("daili");
        assertEquals("http://m.learnapp.example/a/3430.html", nextStarted().getDataString());
        // Class codes map to page names, and an unknown code such as other falls back to shizi.
        String[][] pages = {{"sx", "math"}, {"py", "pinyin"}, {"sz", "shizi"}, {"zm", "zimu"}, {"en", "english"}, {"other", "shizi"}};
        for (String[] page : pages) {
            send("classDetail|" + page[0]);
            Intent intent = nextStarted();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("http://www.learnapp.example/down/" + page[1] + ".html", intent.getDataString());
        }
    }

    @Test
    public void copyPutsTheTrimmedTextOnTheClipboard() throws Exception {
        launch();
        // Surrounding spaces are trimmed before the text reaches the clipboard.
        send("copy| ni hao ");
        assertEquals("ni hao", context.getSystemService(ClipboardManager.class).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void apkInfoNamesTheBrandAndTheApp() throws Exception {
        launch();
        send("apkInfo");
        // The answer joins the device brand and the app name with two dashes.
        assertEquals(List.of("apkInfo|vivo--Pinyin"), answers);
    }

    @Test
    public void backKeyAsksOnceThenFinishesAndLessonMessagesDoNothing() throws Exception {
        launch();
        send("requestLessonInfo");
        send("addOpenLesson|3");
        // This app answers no lesson messages.
        assertTrue(answers.isEmpty());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
