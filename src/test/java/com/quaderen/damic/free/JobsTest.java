/*
 * Robolectric tests that drive the app through TabMainActivity as a user would: tapping a tab's
 * start button, opening the effects dialog from the app bar, picking menu items, ringing the phone
 * or making the engine fail. They then check the engine's answers from
 * SuperRecorderActivity.JNIRunFunc, the NotifyService the app starts, and the toasts, dialogs,
 * notifications and saved preferences that follow. setUp and tearDown reset the static state
 * shared by the app and the engine, because it survives between tests. The app's timers run on
 * real time, so the helpers sleep, drain the main looper, and poll with until for results that
 * land on a later tick.
 */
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
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the app, each run from TabMainActivity as a user runs it, on the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Granted or denied together in launch; the permission test also expects exactly this array,
     * in this order, to be requested.
     */
    static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.READ_PHONE_STATE};

    Application app;
    /**
     * Kept in fields so tearDown can destroy whatever a test left running; a test that destroys
     * one early sets it to null so it is not destroyed twice.
     */
    ActivityController<TabMainActivity> main;
    ServiceController<NotifyService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The sandbox keeps the engine's and the app's static state between tests.
        SuperRecorderActivity.JNIRunFunc(2, 0);
        // Clears the run flags and the saved effect settings so one test's engine run or dialog
        // choices can't leak into the next.
        SuperRecorderActivity.isRecordRun = false;
        SuperRecorderActivity.isPlayRun = false;
        SuperRecorderActivity.confBassBoost = SuperRecorderActivity.confEqualizer = SuperRecorderActivity.confReverb = 0;
        AppGlobal.gIsServiceRuning = false;
        AppGlobal.gAppState = AppGlobal.gAppMode = AppGlobal.gAppExitCode = 0;
        // TabMainActivity reopens the tab stored here, so every launch starts on the recorder tab.
        AppGlobal.LastTabIdx = ConstValue.MODE_RECORDER;
    }

    @After
    public void tearDown() {
        if (null != service) service.destroy();
        if (null != main) main.destroy();
        // Reset again after the controllers are gone, so the engine is left in the state setUp
        // starts from.
        SuperRecorderActivity.JNIRunFunc(2, 0);
    }

    TabMainActivity launch(boolean granted) {
        // Permissions are set before the activity is built, so the checks made during setup see
        // them; setup runs the activity through create, start and resume and makes it visible.
        if (granted) shadowOf(app).grantPermissions(PERMISSIONS);
        else shadowOf(app).denyPermissions(PERMISSIONS);
        main = Robolectric.buildActivity(TabMainActivity.class).setup();
        return main.get();
    }

    <T extends Fragment> T tab(Class<T> type) {
        // The pager keeps both pages created, so either fragment can be found whichever tab is
        // showing; null means no fragment of that type was added.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /**
     * Scrolls smoothly by default; idle then runs the page change and the work it posted.
     */
    void showTab(int idx) {
        ((ViewPager) main.get().findViewById(R.id.pager)).setCurrentItem(idx);
        idle();
    }

    void tapStart(Class<? extends SuperRecorderActivity> type) {
        // The same button starts and stops, depending on whether the tab's mode is running.
        tab(type).getView().findViewById(R.id.btnStart).performClick();
        idle();
    }

    /** Lets the app's 100 ms timers tick n times and runs what they posted. */
    static void tick(int n) throws InterruptedException {
        // Sleeps n periods plus 50 ms of slack, e.g. 250 ms for n = 2, then runs the main-looper
        // messages the timers posted meanwhile.
        Thread.sleep(n * 100L + 50);
        idle();
    }

    /** Ticks until done holds, for five seconds at most. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each of up to 50 ticks and once more in the assertion,
        // so one that turns true on the last tick still passes.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) tick(1);
        assertTrue(done.getAsBoolean());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Reads an engine setting: a setting command answers the value it held. */
    static long engine(long cmd) {
        // Example: with a setting holding 500, the first call answers 500 and sets 0, and the
        // second puts 500 back, so reading leaves the engine as it was.
        long value = SuperRecorderActivity.JNIRunFunc(cmd, 0);
        SuperRecorderActivity.JNIRunFunc(cmd, value);
        return value;
    }

    /** Builds the NotifyService that the app started, as the system would. */
    NotifyService startedService() {
        // Takes the intent off the queue of started services, so each start is examined once and a
        // later call sees the next start.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(NotifyService.class.getName(), intent.getComponent().getClassName());
        // Start flags 0 and start id 1, as for a first start that is not a redelivery.
        service = Robolectric.buildService(NotifyService.class, intent).create().startCommand(0, 1);
        return service.get();
    }

    /** The service stops itself on its next tick after the engine stopped; the system then destroys it. */
    void serviceStopsItself() throws InterruptedException {
        // Robolectric does not destroy a service that called stopSelf, so the test does it, then
        // clears the field so tearDown won't destroy it again.
        until(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        service = null;
    }

    static String text(Notification notification) {
        // String.valueOf turns a missing text into "null" rather than throwing, so a failed
        // assertion shows a readable value.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Start and stop on one tab: the engine, the service's notification, the images, the toasts. */
    void startAndStop(Class<? extends SuperRecorderActivity> type, int mode, String notifyText) throws Exception {
        tapStart(type);
        assertEquals("start", ShadowToast.getTextOfLatestToast());
        // The engine reports running, and the mode the tab passed, as soon as the tap is handled,
        // before any timer ticks.
        assertEquals(ConstValue.APP_RUN_S, SuperRecorderActivity.JNIRunFunc(107, 0));
        assertEquals(mode, SuperRecorderActivity.JNIRunFunc(101, 0));
        // The foreground notification names the running mode.
        assertEquals(notifyText, text(shadowOf(startedService()).getLastForegroundNotification()));

        SuperRecorderActivity fragment = tab(type);
        ImageView imgMic = (ImageView) fragment.getView().findViewById(R.id.imageMic);
        ImageView imgStart = (ImageView) fragment.getView().findViewById(R.id.btnStart);
        // The resting mic image is kept so the test can see it change while running and later get
        // the very same drawable object back.
        Drawable rest = imgMic.getDrawable();
        until(() -> rest != imgMic.getDrawable());
        // While running, the start button shows one of the stop-button images.
        until(() -> Arrays.asList(SuperRecorderActivity.arrImgStopBtn).contains(imgStart.getDrawable()));

        tapStart(type);
        // The engine stops as soon as the second tap is handled, while the screen waits for the
        // service.
        assertEquals(ConstValue.APP_STOP_S, SuperRecorderActivity.JNIRunFunc(107, 0));
        // The stop counts only once the service has stopped.
        until(() -> shadowOf(service.get()).isStoppedBySelf());
        // Two more ticks with the service stopped but not yet destroyed: no stop toast so far, and
        // the button still shows a stop image.
        tick(2);
        assertFalse(ShadowToast.showedToast("stop"));
        assertTrue(Arrays.asList(SuperRecorderActivity.arrImgStopBtn).contains(imgStart.getDrawable()));
        serviceStopsItself();
        until(() -> ShadowToast.showedToast("stop"));
        // assertSame: the original drawable object is restored, not an equal copy.
        assertSame(rest, imgMic.getDrawable());
        // The start button is rebuilt from the btn_start resource.
        assertEquals(R.drawable.btn_start, shadowOf(imgStart.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recorderTabStartsAndStops() throws Exception {
        launch(true);
        // The recorder runs in mode 0 and its notification says "recording".
        startAndStop(RecorderActivity.class, 0, "recording");
    }

    @Test
    public void playerTabStartsAndStops() throws Exception {
        launch(true);
        showTab(ConstValue.MODE_PLAY);
        // The player tab is shown first; it runs in mode 1 and its notification says "playing".
        startAndStop(PlayerActivity.class, 1, "playing");
    }

    /** Start on one tab while the other mode runs: it starts once the first has stopped, with no stop toast. */
    void switchMode(Class<? extends SuperRecorderActivity> from, Class<? extends SuperRecorderActivity> to, int toMode, String notifyText) throws Exception {
        // With the two tab indexes 0 and 1, 1 - toMode is the other tab, e.g. toMode 1 shows tab
        // 0.
        showTab(1 - toMode);
        tapStart(from);
        startedService();
        // Waits until the app sees the first mode running before switching tabs.
        until(() -> SuperRecorderActivity.isRecordRun || SuperRecorderActivity.isPlayRun);
        showTab(toMode);
        // Drops the first start toast, so the count of one at the end covers only this switch and
        // shows no stop toast came in between.
        ShadowToast.reset();
        tapStart(to);
        // The tap on the second tab first stops the mode that is running.
        assertEquals(ConstValue.APP_STOP_S, SuperRecorderActivity.JNIRunFunc(107, 0));
        until(() -> shadowOf(service.get()).isStoppedBySelf());
        tick(2);
        // nothing starts before the service of the first mode has stopped
        assertEquals(ConstValue.APP_STOP_S, SuperRecorderActivity.JNIRunFunc(107, 0));
        serviceStopsItself();
        // The new mode starts only after the first service has been destroyed.
        until(() -> ConstValue.APP_RUN_S == SuperRecorderActivity.JNIRunFunc(107, 0));
        assertEquals(toMode, SuperRecorderActivity.JNIRunFunc(101, 0));
        // A second NotifyService start, for the new mode.
        assertEquals(notifyText, text(shadowOf(startedService()).getLastForegroundNotification()));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("start", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startOnTheOtherTabSwitchesModeWithoutStopToast() throws Exception {
        launch(true);
        switchMode(RecorderActivity.class, PlayerActivity.class, ConstValue.MODE_PLAY, "playing");
        until(() -> SuperRecorderActivity.isPlayRun);
        // Stops the player first, because switchMode begins with a start tap on the first tab, and
        // on a running tab that tap would stop it instead.
        tapStart(PlayerActivity.class);
        serviceStopsItself();
        until(() -> !SuperRecorderActivity.isPlayRun);
        switchMode(PlayerActivity.class, RecorderActivity.class, ConstValue.MODE_RECORDER, "recording");
    }

    @Test
    public void startWithoutPermissionsAsksAgainAndStartsNothing() throws Exception {
        TabMainActivity activity = launch(false);
        // The activity asks for the permissions when it launches; that request is kept to tell it
        // apart from the next one.
        Object asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        tapStart(RecorderActivity.class);
        assertEquals("permission required", ShadowToast.getTextOfLatestToast());
        // A different request object shows that the tap asked again.
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertEquals(ConstValue.APP_STOP_S, SuperRecorderActivity.JNIRunFunc(107, 0));
        // No NotifyService start was queued.
        assertNull(shadowOf(app).getNextStartedService());
    }

    AlertDialog openEffects() {
        // TabMainActivity does not add MENU_ID_EFFECT, so the item comes from the tab fragment;
        // performIdentifierAction answers false if nothing handled it.
        assertTrue(appBar().getMenu().performIdentifierAction(ConstValue.MENU_ID_EFFECT, 0));
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    Toolbar appBar() {
        // The app bar is the AppCompat action bar, found by its library id.
        return (Toolbar) main.get().findViewById(android.support.v7.appcompat.R.id.action_bar);
    }

    static void dragBassBoost(AlertDialog dialog, int value) {
        SeekBar bass = (SeekBar) dialog.findViewById(R.id.seekBarBassBoost);
        bass.setProgress(value);
        // setProgress alone does not send onStopTrackingTouch, so the test calls it as lifting a
        // finger would.
        shadowOf(bass).getOnSeekBarChangeListener().onStopTrackingTouch(bass);
    }

    static void select(AlertDialog dialog, int spinnerId, int pos) {
        ((Spinner) dialog.findViewById(spinnerId)).setSelection(pos);
        // The spinner reports a new selection through a posted callback, which idle runs.
        idle();
    }

    @Test
    public void audioEffectsReachTheEngineAndOkSavesThem() throws Exception {
        launch(true);
        SharedPreferences prefs = main.get().getPreferences(Context.MODE_PRIVATE);
        // first run: the config version and the notification channel
        assertEquals(2, prefs.getInt(RecorderActivity.STR_KEY_VER, 0));
        // The engine answers 2 for command 290, matching the stored version.
        assertEquals(2, engine(290));
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(AppGlobal.NotiChannelId));

        AlertDialog dialog = openEffects();
        TextView bassText = (TextView) dialog.findViewById(R.id.textBassBoost);
        // A bass boost of zero shows as "off"; a dragged value shows its number.
        assertEquals("off", bassText.getText().toString());
        dragBassBoost(dialog, 500);
        assertEquals("500", bassText.getText().toString());
        // Each change reaches the engine while the dialog is still open.
        assertEquals(500, engine(211));
        Spinner equalizer = (Spinner) dialog.findViewById(R.id.spinnerDiaEqualizer);
        // 11 entries: "off" at index 0, then presets from "Normal" at 1 to "Rock" at 10.
        assertEquals(11, equalizer.getCount());
        assertEquals("off", equalizer.getItemAtPosition(0));
        assertEquals("Normal", equalizer.getItemAtPosition(1));
        assertEquals("Rock", equalizer.getItemAtPosition(10));
        select(dialog, R.id.spinnerDiaEqualizer, 3);
        assertEquals(3, engine(212));
        assertEquals(7, ((Spinner) dialog.findViewById(R.id.spinnerDiaReverb)).getCount());
        select(dialog, R.id.spinnerDiaReverb, 2);
        assertEquals(2, engine(213));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The preferences are read after the activity is destroyed, so the values are on file by
        // then at the latest.
        main.destroy();
        main = null;
        assertEquals(500, prefs.getInt(RecorderActivity.STR_KEY_BASS_BOOST, 0));
        assertEquals(3, prefs.getInt(RecorderActivity.STR_KEY_EQUALIZER, 0));
        assertEquals(2, prefs.getInt(RecorderActivity.STR_KEY_REVERB, 0));
        // Zeroed so the relaunch can only get these values back from the preferences.
        SuperRecorderActivity.confBassBoost = SuperRecorderActivity.confEqualizer = SuperRecorderActivity.confReverb = 0;
        launch(true);
        assertEquals(500, SuperRecorderActivity.confBassBoost);
        assertEquals(3, SuperRecorderActivity.confEqualizer);
        assertEquals(2, SuperRecorderActivity.confReverb);
    }

    @Test
    public void cancelPutsTheSavedEffectsBackAndNothingIsSaved() throws Exception {
        launch(true);
        showTab(ConstValue.MODE_PLAY);
        SuperRecorderActivity.confBassBoost = 300;
        // a saved equalizer past the engine's list is capped to its last entry
        SuperRecorderActivity.confEqualizer = 11;
        AlertDialog dialog = openEffects();
        // Index 11 is one past the last of the 11 entries, 0 to 10, so opening the dialog lowers
        // it to 10 and hands that to the engine.
        assertEquals(10, SuperRecorderActivity.confEqualizer);
        assertEquals(10, ((Spinner) dialog.findViewById(R.id.spinnerDiaEqualizer)).getSelectedItemPosition());
        assertEquals(10, engine(212));
        dragBassBoost(dialog, 800);
        select(dialog, R.id.spinnerDiaEqualizer, 4);
        select(dialog, R.id.spinnerDiaReverb, 5);
        // The engine follows the dialog live, so cancel has to put the old values back.
        assertEquals(800, engine(211));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(300, engine(211));
        assertEquals(10, engine(212));
        // Reverb goes back to 0, the value setUp left.
        assertEquals(0, engine(213));
        assertEquals(300, SuperRecorderActivity.confBassBoost);
        // the back key puts them back as well
        dialog = openEffects();
        dragBassBoost(dialog, 900);
        dialog.onBackPressed();
        idle();
        assertEquals(300, engine(211));

        SharedPreferences prefs = main.get().getPreferences(Context.MODE_PRIVATE);
        main.destroy();
        main = null;
        // Neither cancel nor back wrote the key, even once the activity was destroyed.
        assertFalse(prefs.contains(RecorderActivity.STR_KEY_BASS_BOOST));
    }

    @Test
    public void engineErrorsShowTheirPopup() throws Exception {
        TabMainActivity activity = launch(true);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each code is paired with the message of the dialog it should raise; 0 means no dialog is
        // expected, as for EXIT_LIMIT_TIME.
        int[] codes = {ConstValue.EXIT_SLES_CREATE_FAIL, ConstValue.EXIT_NOT_ENOUGH_MEMORY, ConstValue.EXIT_APP_USE_TIME_END, ConstValue.EXIT_LIMIT_TIME};
        int[] messages = {R.string.notifyEXIT_SLES_CREATE_FAIL, R.string.notifyEXIT_NOT_ENOUGH_MEMORY, R.string.notifyEXIT_APP_USE_TIME_END, 0};
        for (int i = 0; i < codes.length; i++) {
            tapStart(RecorderActivity.class);
            startedService();
            until(() -> SuperRecorderActivity.isRecordRun);
            // The dialog count before the failure, so that exactly one new dialog can be checked.
            int shown = ShadowDialog.getShownDialogs().size();
            SuperRecorderActivity.JNIRunFunc(2, codes[i]); // the engine fails
            serviceStopsItself();
            until(() -> !SuperRecorderActivity.isRecordRun);
            // the recorder view is shown: no error notification
            assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
            if (0 == messages[i]) {
                assertEquals(shown, ShadowDialog.getShownDialogs().size());
            } else {
                assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
                assertEquals(activity.getString(messages[i]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            }
        }
        // The last dialog shown is the one for EXIT_APP_USE_TIME_END, since EXIT_LIMIT_TIME adds
        // none; its positive button opens STR_MAKET_URI.
        assertEquals("Update", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ConstValue.STR_MAKET_URI, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void engineErrorIsNotifiedWhenTheRecorderViewIsGone() throws Exception {
        launch(true);
        tapStart(RecorderActivity.class);
        startedService();
        // Destroying the activity first leaves no recorder view to show a dialog, so the failure
        // has to arrive as a notification.
        main.destroy();
        main = null;
        SuperRecorderActivity.JNIRunFunc(2, ConstValue.EXIT_NOT_ENOUGH_MEMORY);
        until(() -> shadowOf(service.get()).isStoppedBySelf());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean posted = false;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // The loop ORs over all notifications, so any one with the out-of-memory message
            // passes.
            posted |= app.getString(R.string.notifyEXIT_NOT_ENOUGH_MEMORY).equals(text(n));
        }
        assertTrue(posted);
    }

    @Test
    public void ringingCallStopsTheEngine() throws Exception {
        launch(true);
        tapStart(RecorderActivity.class);
        startedService();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // Setting the call state notifies the registered listener; idle runs the app's reaction.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        idle();
        assertEquals(ConstValue.APP_STOP_S, SuperRecorderActivity.JNIRunFunc(107, 0));
        serviceStopsItself();
        // the stopped service no longer listens
        assertEquals(PhoneStateListener.LISTEN_NONE, phone.getEventFlags());
    }

    @Test
    public void tappingTheNotificationOpensTheApp() throws Exception {
        launch(true);
        tapStart(RecorderActivity.class);
        // Sends the content intent as a tap on the notification would.
        shadowOf(startedService()).getLastForegroundNotification().contentIntent.send();
        idle();
        // The notification reopens the main activity.
        assertEquals(TabMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuLinksOpenTheirPages() throws Exception {
        TabMainActivity activity = launch(true);
        // Each link item starts one activity, read back in order from the queue of started
        // activities.
        assertTrue(appBar().getMenu().performIdentifierAction(ConstValue.MENU_ID_APPS, 0));
        assertEquals("market://search?q=pub:ExamplePublisher", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(appBar().getMenu().performIdentifierAction(ConstValue.MENU_ID_RATE, 0));
        assertEquals(ConstValue.STR_MAKET_URI, shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(appBar().getMenu().performIdentifierAction(ConstValue.MENU_ID_SHARE_LINK, 0));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the app's package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.quaderen.damic.free"));
        // The privacy item is absent while the recorder tab shows; the player tab adds it.
        assertNull(appBar().getMenu().findItem(ConstValue.MENU_ID_PRIVACY_POLICY));

        showTab(ConstValue.MODE_PLAY);
        assertTrue(appBar().getMenu().performIdentifierAction(ConstValue.MENU_ID_PRIVACY_POLICY, 0));
        assertEquals("https://privacy.example/policy", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
