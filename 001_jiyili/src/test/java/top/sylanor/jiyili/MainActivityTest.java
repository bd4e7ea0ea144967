/*
 * Robolectric tests that drive the first app's MainActivity the way the game does. Each test
 * starts the HTTP server, launches the activity, waits for its worker threads, and then registers
 * a sendToJS handler that collects the app's replies in answers. Messages go in as pipe-separated
 * strings through the engine's sendToNative interface. The tests check log lines,
 * SharedPreferences, started intents and private fields read by reflection. cleanUp stops the
 * server and removes the lesson file and record folder, so no test leaks state into the next.
 */
package top.sylanor.jiyili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Folder where recordings are expected, as recordRecordsStopsAndPlaysBack checks, and from
     * which cleanUp removes lesson.txt.
     */
    private static final String RECORD_DIR = "/mnt/sdcard/sylaNorFreePinyin/";
    /**
     * Replies the app sends to the game after launch, in arrival order. The list is not cleared
     * between launches within one test.
     */
    private final List<String> answers = new ArrayList<>();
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
        // File.delete removes a directory only when it is empty, so the file goes before its
        // folder.
        new File(RECORD_DIR, "lesson.txt").delete();
        new File(RECORD_DIR).delete();
    }

    private MainActivity launch() throws InterruptedException {
        // setup runs create, start and resume, so onCreate's work and its background threads have
        // begun before joinWorkers.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        joinWorkers();
        // Registered after the workers end, so only replies to the test's own messages land in
        // answers.
        engine().setExternalInterface("sendToJS", answers::add);
        return activity;
    }

    /** Waits for the app's background threads (the ad line, downloads, orders) to end. */
    static void joinWorkers() throws InterruptedException {
        // Unnamed Java threads are named Thread-N, so this joins each such thread for at most 5 s.
        // Threads named otherwise are not waited for.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Thread-")) {
                thread.join(5000);
            }
        }
    }

    private MainActivity secondLaunch() throws InterruptedException {
        // Writes the flag a first launch leaves behind, as the splash test checks, so the next
        // launch behaves as a later one.
        context.getSharedPreferences("isShowSplash", 0).edit().putBoolean("isShowSplash", true).commit();
        return launch();
    }

    private EgretNativeAndroid engine() {
        // nativeAndroid is private, so the engine is read by reflection.
        return ReflectionHelpers.getField(activity, "nativeAndroid");
    }

    private void send(String message) {
        // Uses the same route as the game: the activity's handler for sendToNative receives the
        // whole pipe-separated message.
        engine().callExternalInterface("sendToNative", message);
    }

    private static boolean logged(String text) {
        // Matches a substring of any captured log message, whatever its tag or level.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    private Intent nextStarted() {
        // Takes and removes the next started intent, or returns null; each call consumes one.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String today() {
        Calendar date = Calendar.getInstance();
        // Calendar months count from 0, hence the +1. Neither part is zero-padded, which is the
        // form the activity stores as currDate.
        return (date.get(Calendar.MONTH) + 1) + "_" + date.get(Calendar.DATE);
    }

    @Test
    public void startFetchesTheAdLineAndStartsTheEngine() throws Exception {
        launch();
        // The engine is initialized with the game page, and the ad SDK with the app id that the ad
        // lines in these tests carry in their second field.
        assertTrue(logged("initialize http://tool.egret-labs.org/Weiduan/game/index.html"));
        assertTrue(logged("init 1000000001"));
        // The engine's root layout must be the first child of the activity's content view.
        assertSame(engine().getRootFrameLayout(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(today(), context.getSharedPreferences("currDate", 0).getString("currDate", ""));
        assertTrue(activity.isShowAd);
    }

    @Test
    public void splashShowsFromTheSecondLaunchAndOnResumeAfter30Seconds() throws Exception {
        launch();
        // A first launch starts no splash, but it stores isShowSplash for the next launch.
        assertNull(nextStarted());
        assertTrue(context.getSharedPreferences("isShowSplash", 0).getBoolean("isShowSplash", false));

        secondLaunch();
        Intent splash = nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("3000000001", splash.getStringExtra("pos_id"));
        assertEquals("1000000001", splash.getStringExtra("app_id"));

        controller.pause();
        // Moving pauseTime back 31 s puts the pause beyond 30 s, so this resume starts the splash
        // again. The immediate pause and resume below stay under that limit and start nothing.
        ReflectionHelpers.setField(activity, "pauseTime", System.currentTimeMillis() - 31000);
        controller.resume();
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        controller.pause().resume();
        assertNull(nextStarted());
    }

    @Test
    public void splashActivityShowsTheAdAndClosesWhenItIsDismissed() {
        Intent intent = new Intent(context, SplashActivity.class).putExtra("pos_id", "3000000001").putExtra("app_id", "1000000001");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertTrue(logged("onADPresent"));
        assertFalse(splash.isFinishing());
        // The splash is still up after setup. Advancing the main looper's clock by 3 s lets it be
        // dismissed, which finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());

        // Without a pos_id extra, the activity is already finishing when setup returns.
        Intent noPosition = new Intent(context, SplashActivity.class).putExtra("app_id", "1000000001");
        assertTrue(Robolectric.buildActivity(SplashActivity.class, noPosition).setup().get().isFinishing());
    }

    /** Notes the recorder's state when it is released: a recording is finalized only when it was stopped first. */
    @Implements(MediaRecorder.class)
    public static class ShadowReleasedRecorder extends ShadowMediaRecorder {
        int stateAtRelease;

        @Implementation
        @Override
        protected void release() {
            // Read before super.release, which changes the state.
            stateAtRelease = getState();
            super.release();
        }
    }

    @Test
    @Config(shadows = ShadowReleasedRecorder.class)
    public void recordRecordsStopsAndPlaysBack() throws Exception {
        launch();
        // record|1|n starts recording to gameVoice<n>.mp3, record|2|n stops it, and record|3|n
        // plays it back; n is 2 here.
        send("record|1|2");
        MediaRecorder recorder = ReflectionHelpers.getField(activity, "mediaRecorder");
        assertEquals(RECORD_DIR + "gameVoice2.mp3", shadowOf(recorder).getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        send("record|2|2");
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        // STATE_INITIAL at release, rather than STATE_RECORDING, shows the recorder was stopped
        // before being released.
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, ((ShadowReleasedRecorder) shadowOf(recorder)).stateAtRelease);

        // ShadowMediaPlayer prepares only data sources it has media info for. This gives the
        // recording a 1000 ms length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RECORD_DIR + "gameVoice2.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        send("record|3|2");
        RecordPlayer player = ReflectionHelpers.getField(activity, "player");
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mediaPlayer).getState());
    }

    @Test
    public void screenOrientationTurnsTheScreenAndSizesTheBanner() throws Exception {
        secondLaunch();
        send("screenOrientation|0");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        send("screenOrientation|1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Landscape sets the banner width to 900.
        assertEquals(900, banner().getLayoutParams().width);
    }

    private View banner() {
        View bannerView = ReflectionHelpers.getField(activity, "bv");
        // Fails the test unless the banner is attached to the window.
        assertTrue(bannerView.isAttachedToWindow());
        return bannerView;
    }

    @Test
    public void openedLessonsAreStoredAndReported() throws Exception {
        launch();
        send("addOpenLesson|3");
        send("addOpenLesson|0");
        send("addOpenLesson|5");
        send("requestLessonInfo");
        // Lesson 0 is left out and the rest come back in sending order with a leading comma:
        // sending 3, 0 and 5 gives ,3,5.
        assertEquals(List.of("lessonInfo|,3,5"), answers);
    }

    @Test
    public void userAgreementPopsUpUntilItIsClosed() throws Exception {
        secondLaunch();
        send("showXy|1");
        assertEquals(List.of("popXy|1"), answers);
        // Closing the agreement loads the banner. After that, showXy sends no popXy answer and
        // loads the banner again instead.
        send("closeXy|1");
        assertTrue(logged("loadAD 2000000001"));
        ShadowLog.clear();
        send("showXy|1");
        assertEquals(1, answers.size());
        assertTrue(logged("loadAD 2000000001"));
    }

    @Test
    public void showAdLoadsTheBannerFromTheSecondLaunch() throws Exception {
        launch();
        send("showAd|1");
        // On a first launch showAd loads no banner; the same message after a later launch does.
        assertFalse(logged("loadAD"));
        secondLaunch();
        send("showAd|1");
        assertTrue(logged("loadAD 2000000001"));
        banner();
    }

    @Test
    public void interstitialIsLoadedWithItsVideoOptionsAndShown() throws Exception {
        secondLaunch();
        send("loadIAD");
        send("showIAD");
        // The logged line carries each option the interstitial was loaded with, together with its
        // video length bounds.
        assertTrue(logged("show 4000000001 valid=true autoPlayPolicy=1 autoPlayMuted=true detailPageMuted=true videoPlayPolicy=1 video 0-5 s"));
    }

    @Test
    public void videoPlayPolicyFollowsTheAutoPlayPolicyAndWifi() {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Setting the wifi entry to null further down leaves no wifi connection.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Policy 0 gives 1 on wifi and 2 without it. Policies 1 and 2 pass through unchanged, and
        // an unknown value such as 7 gives 0.
        assertEquals(1, MainActivity.getVideoPlayPolicy(0, context));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertEquals(2, MainActivity.getVideoPlayPolicy(0, context));
        assertEquals(1, MainActivity.getVideoPlayPolicy(1, context));
        assertEquals(2, MainActivity.getVideoPlayPolicy(2, context));
        assertEquals(0, MainActivity.getVideoPlayPolicy(7, context));
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void intentMarketOpensTheAppElseAStoreElseAMarketLink() throws Exception {
        launch();
        // With neither the app nor a listed store installed, the link has no package and goes to
        // any handler of market: links.
        send("intentMarket|com.example.none");
        Intent link = nextStarted();
        assertEquals("market://details?id=com.example.none", link.getDataString());
        assertNull(link.getPackage());

        install("com.huawei.appmarket");
        send("intentMarket|com.example.game");
        assertEquals("com.huawei.appmarket", nextStarted().getPackage());

        // With both stores installed, the one installed second here is the one chosen.
        install("com.bbk.appstore");
        send("intentMarket|com.example.game");
        Intent brandStore = nextStarted();
        assertEquals("com.bbk.appstore", brandStore.getPackage());
        assertEquals("market://details?id=com.example.game", brandStore.getDataString());

        install("com.example.game");
        send("intentMarket|com.example.game");
        // Once the app itself is installed, its main activity is opened instead of a store page.
        assertEquals("com.example.game.MainActivity", nextStarted().getComponent().getClassName());
    }

    @Test
    public void appMarketIsShownWhenTheAdLineAllowsInterstitials() throws Exception {
        launch();
        send("isShowAppMarket");
        // The default ad line answers 1 and this line, read on the next launch, answers 0. answers
        // holds both because the list is kept across launches.
        server.setAdLine("jiyili", "1,1000000001,2000000001,3,1,3000000001,0,4000000001");
        launch();
        send("isShowAppMarket");
        assertEquals(List.of("isShowAppMarket|1", "isShowAppMarket|0"), answers);
    }

    @Test
    public void adsOffLeavesBannerSplashAndInterstitialOut() throws Exception {
        // With this ad line the ad SDK is still initialized, but no splash, banner or interstitial
        // appears.
        server.setAdLine("jiyili", "0,1000000001,2000000001,3,0,3000000001,0,4000000001");
        secondLaunch();
        assertTrue(logged("init 1000000001"));
        assertNull(nextStarted());
        send("showAd|1");
        send("loadIAD");
        send("showIAD");
        assertFalse(logged("loadAD 2000000001"));
        assertFalse(logged("show 4000000001"));
    }

    @Test
    public void dailyAdCounterStartsAgainOnANewDay() throws Exception {
        server.setAdLine("jiyili", "0,1000000001,2000000001,3,0,3000000001,0,4000000001");
        // Today's date with 5 stored clicks: launch leaves isShowAd false.
        context.getSharedPreferences("currDate", 0).edit().putString("currDate", today()).commit();
        context.getSharedPreferences("adClickNum", 0).edit().putInt("adClickNum", 5).commit();
        assertFalse(launch().isShowAd);

        // A stored date of 0_0 is never today, so launch resets the count to 0 and turns ads back
        // on.
        context.getSharedPreferences("currDate", 0).edit().putString("currDate", "0_0").commit();
        assertTrue(launch().isShowAd);
        assertEquals(0, context.getSharedPreferences("adClickNum", 0).getInt("adClickNum", -1));
    }

    @Test
    public void backKeyAsksOnceThenFinishes() throws Exception {
        launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only shows the exit prompt; a second press finishes
        // the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownMessageIsLoggedAndIgnored() throws Exception {
        launch();
        // A message with an unknown key is logged with that key and gets no answer.
        send("dance|1");
        assertTrue(logged("根本读不出dance"));
        assertTrue(answers.isEmpty());
    }
}
