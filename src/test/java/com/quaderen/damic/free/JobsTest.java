package com.quaderen.damic.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the app, each run from TabMainActivity as a user runs it, on the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.READ_PHONE_STATE};

    Application app;
    ActivityController<TabMainActivity> main;
    ServiceController<NotifyService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The sandbox keeps the engine's and the app's static state between tests.
        SuperRecorderActivity.JNIRunFunc(2, 0);
        SuperRecorderActivity.isRecordRun = false;
        SuperRecorderActivity.isPlayRun = false;
        SuperRecorderActivity.confBassBoost = SuperRecorderActivity.confEqualizer = SuperRecorderActivity.confReverb = 0;
        AppGlobal.gIsServiceRuning = false;
        AppGlobal.gAppState = AppGlobal.gAppMode = AppGlobal.gAppExitCode = 0;
        AppGlobal.LastTabIdx = ConstValue.MODE_RECORDER;
    }

    @After
    public void tearDown() {
        if (null != service) service.destroy();
        if (null != main) main.destroy();
        SuperRecorderActivity.JNIRunFunc(2, 0);
    }

    TabMainActivity launch(boolean granted) {
        if (granted) shadowOf(app).grantPermissions(PERMISSIONS);
        else shadowOf(app).denyPermissions(PERMISSIONS);
        main = Robolectric.buildActivity(TabMainActivity.class).setup();
        return main.get();
    }

    <T extends Fragment> T tab(Class<T> type) {
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    void showTab(int idx) {
        ((ViewPager) main.get().findViewById(R.id.pager)).setCurrentItem(idx);
        idle();
    }

    void tapStart(Class<? extends SuperRecorderActivity> type) {
        tab(type).getView().findViewById(R.id.btnStart).performClick();
        idle();
    }

    /** Lets the app's 100 ms timers tick n times and runs what they posted. */
    static void tick(int n) throws InterruptedException {
        Thread.sleep(n * 100L + 50);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Reads an engine setting: a setting command answers the value it held. */
    static long engine(long cmd) {
        long value = SuperRecorderActivity.JNIRunFunc(cmd, 0);
        SuperRecorderActivity.JNIRunFunc(cmd, value);
        return value;
    }

    /** Builds the NotifyService that the app started, as the system would. */
    NotifyService startedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(NotifyService.class.getName(), intent.getComponent().getClassName());
        service = Robolectric.buildService(NotifyService.class, intent).create().startCommand(0, 1);
        return service.get();
    }

    /** The service stops itself on its next tick after the engine stopped; the system then destroys it. */
    void serviceStopsItself() throws InterruptedException {
        tick(2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        service = null;
    }

    static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Start and stop on one tab: the engine, the service's notification, the images, the toasts. */
    void startAndStop(Class<? extends SuperRecorderActivity> type, int mode, String notifyText) throws Exception {
        tapStart(type);
        assertEquals("start", ShadowToast.getTextOfLatestToast());
        assertEquals(ConstValue.APP_RUN_S, SuperRecorderActivity.JNIRunFunc(107, 0));
        assertEquals(mode, SuperRecorderActivity.JNIRunFunc(101, 0));
        assertEquals(notifyText, text(shadowOf(startedService()).getLastForegroundNotification()));

        SuperRecorderActivity fragment = tab(type);
        android.widget.ImageView imgMic = (android.widget.ImageView) fragment.getView().findViewById(R.id.imageMic);
        android.widget.ImageView imgStart = (android.widget.ImageView) fragment.getView().findViewById(R.id.btnStart);
        android.graphics.drawable.Drawable rest = imgMic.getDrawable();
        tick(8);
        assertNotSame(rest, imgMic.getDrawable());
        assertTrue(Arrays.asList(SuperRecorderActivity.arrImgStopBtn).contains(imgStart.getDrawable()));

        tapStart(type);
        assertEquals(ConstValue.APP_STOP_S, SuperRecorderActivity.JNIRunFunc(107, 0));
        // The stop counts only once the service has stopped.
        tick(2);
        assertFalse(ShadowToast.showedToast("stop"));
        assertTrue(Arrays.asList(SuperRecorderActivity.arrImgStopBtn).contains(imgStart.getDrawable()));
        serviceStopsItself();
        tick(2);
        assertEquals("stop", ShadowToast.getTextOfLatestToast());
        assertSame(rest, imgMic.getDrawable());
        assertEquals(R.drawable.btn_start, shadowOf(imgStart.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recorderTabStartsAndStops() throws Exception {
        launch(true);
        startAndStop(RecorderActivity.class, 0, "recording");
    }

    @Test
    public void playerTabStartsAndStops() throws Exception {
        launch(true);
        showTab(ConstValue.MODE_PLAY);
        startAndStop(PlayerActivity.class, 1, "playing");
    }

    /** Start on one tab while the other mode runs: it starts once the first has stopped, with no stop toast. */
    void switchMode(Class<? extends SuperRecorderActivity> from, Class<? extends SuperRecorderActivity> to, int toMode, String notifyText) throws Exception {
        showTab(1 - toMode);
        tapStart(from);
        startedService();
        tick(2);
        showTab(toMode);
        ShadowToast.reset();
        tapStart(to);
        assertEquals(ConstValue.APP_STOP_S, SuperRecorderActivity.JNIRunFunc(107, 0));
        tick(2);
        // nothing starts before the service of the first mode has stopped
        assertEquals(ConstValue.APP_STOP_S, SuperRecorderActivity.JNIRunFunc(107, 0));
        serviceStopsItself();
        tick(3);
        assertEquals(ConstValue.APP_RUN_S, SuperRecorderActivity.JNIRunFunc(107, 0));
        assertEquals(toMode, SuperRecorderActivity.JNIRunFunc(101, 0));
        assertEquals(notifyText, text(shadowOf(startedService()).getLastForegroundNotification()));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("start", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startOnTheOtherTabSwitchesModeWithoutStopToast() throws Exception {
        launch(true);
        switchMode(RecorderActivity.class, PlayerActivity.class, ConstValue.MODE_PLAY, "playing");
        tick(2);
        tapStart(PlayerActivity.class);
        serviceStopsItself();
        tick(2);
        switchMode(PlayerActivity.class, RecorderActivity.class, ConstValue.MODE_RECORDER, "recording");
    }

    @Test
    public void startWithoutPermissionsAsksAgainAndStartsNothing() throws Exception {
        TabMainActivity activity = launch(false);
        Object asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        tapStart(RecorderActivity.class);
        assertEquals("permission required", ShadowToast.getTextOfLatestToast());
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertEquals(ConstValue.APP_STOP_S, SuperRecorderActivity.JNIRunFunc(107, 0));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
