/*
 * Keeps an ongoing foreground notification up while the native engine records or plays, and
 * watches the engine with a 100 ms timer. onCreate marks the service running and, when phone-state
 * permission is granted, registers a listener that sends a native command on an incoming ring. It
 * then posts the notification text chosen by the native mode and starts the timer. Each tick
 * copies the native mode, state and exit code into AppGlobal. When the state becomes stopped while
 * in foreground, a tick drops foreground status, may post an error message, and stops the service.
 * onDestroy cancels the timer, the ongoing notification and the listener, and clears the running
 * flag.
 */
package com.quaderen.damic.free;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.Timer;
import java.util.TimerTask;

public class NotifyService extends Service{
    private NotificationManager mNM;
    /**
     * Id of the ongoing notification; the one-off messages use NOTIFICATION_ID+1 and +2, so
     * cancelling this id in onDestroy leaves them visible.
     */
    private static final int NOTIFICATION_ID = 27792;
    boolean isForeground = false;
    int javaExitCode = 0;
    int appState = 0;
    int appMode = 0;
    int appExitCode = 0;
    private Timer mTimer = new Timer();

    /**
     * Runs on the Timer's own background thread, not the UI thread, so it calls only native
     * functions, notification methods and stopSelf.
     */
    private TimerTask mTask = new TimerTask() {
        @Override
        public void run() {
            // The three native queries return the mode, run state and exit code that the rest of
            // the tick acts on.
            appMode = (int)JNIRunFunc(101, 32);
            appState = (int)JNIRunFunc(107, 435);
            appExitCode = (int)JNIRunFunc(108, 311);

            if(ConstValue.APP_STOP_S == appState) {
                // isForeground makes the stop handling run once: after the first stopped tick it
                // is false, so later stopped ticks only refresh AppGlobal.
                if(true == isForeground) {
                    // Passing false removes foreground status but keeps the ongoing notification
                    // until onDestroy cancels it.
                    stopForeground(false);
                    isForeground = false;

                    if(appExitCode > ConstValue.EXIT_OK) {
                        if(ConstValue.EXIT_SLES_CREATE_FAIL == appExitCode) {
                            // The error message is posted only when AppGlobal.isRecActivityRunning
                            // is false; only exit codes 5 and 6 produce a message.
                            if(false == AppGlobal.isRecActivityRunning)
                                ShowNotifyMsg(getString(R.string.notifyEXIT_SLES_CREATE_FAIL), getString(R.string.stop));
                        }
                        else if(ConstValue.EXIT_NOT_ENOUGH_MEMORY == appExitCode) {
                            if(false == AppGlobal.isRecActivityRunning)
                                ShowNotifyMsg(getString(R.string.notifyEXIT_NOT_ENOUGH_MEMORY), getString(R.string.stop));
                        }
                    }

                    // stopSelf leads to onDestroy, which cancels this timer. The AppGlobal copies
                    // below are still written on this tick, so PlayerActivity sees the stopped
                    // state.
                    stopSelf();
                }
            }

            // PlayerActivity reads gAppState and gAppExitCode from these copies instead of
            // querying the engine itself.
            AppGlobal.gAppMode = appMode;
            AppGlobal.gAppState = appState;
            AppGlobal.gAppExitCode = appExitCode;
        }
    };

    /**
     * Builds the ongoing notification on AppGlobal.NotiChannelId and promotes the service to
     * foreground; tapping it opens TabMainActivity.
     */
    void ShowNotify(String strNoti){
        String strTitle = getString(R.string.app_name);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(NotifyService.this, AppGlobal.NotiChannelId)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(strTitle)
                .setTicker(getString(R.string.start))
                .setContentText(strNoti);

        Intent intent = new Intent(getApplicationContext(), TabMainActivity.class);

        notificationBuilder.setContentIntent(PendingIntent.getActivity(this.getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE));
        Notification notification = notificationBuilder.build();
        // Assigning replaces whatever flags the builder set with just the ongoing flag, so the
        // user cannot swipe it away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Posts a dismissable one-off message under NOTIFICATION_ID+1 without touching the service's
     * foreground status; strTitleID is used as the ticker text.
     */
    void ShowNotifyMsg(String strNoti, String strTitleID){
        String strTitle = getString(R.string.app_name);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(NotifyService.this, AppGlobal.NotiChannelId)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(strTitle)
                .setTicker(strTitleID)
                .setContentText(strNoti);

        Intent intent = new Intent(getApplicationContext(), TabMainActivity.class);
        notificationBuilder.setContentIntent(PendingIntent.getActivity(this.getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE));
        Notification notification = notificationBuilder.build();
        // The message alerts only once and clears itself when tapped.
        notification.flags = Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;

        mNM.notify(NOTIFICATION_ID+1, notification);
    }

    /**
     * Posts a message under NOTIFICATION_ID+2 whose tap opens the store page in STR_MAKET_URI;
     * this builder is given no channel id.
     */
    void ShowNotifyMsgUpgradeApp(String strNoti){
        String strTitle = getString(R.string.app_name);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(strTitle)
                .setTicker(getString(R.string.stop))
                .setContentText(strNoti);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(ConstValue.STR_MAKET_URI));
        notificationBuilder.setContentIntent(PendingIntent.getActivity(this.getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE));
        Notification notification = notificationBuilder.build();
        notification.flags = Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;

        mNM.notify(NOTIFICATION_ID+2, notification);
    }

    static{
        // Loads the native library when the class is first used, before any JNIRunFunc call in the
        // service or screens.
        System.loadLibrary("DaMICLib");
    }

    /**
     * Single native entry point: cmd selects the operation and the long result is cast to int by
     * callers.
     */
    public static native long JNIRunFunc(long cmd, long param);
    public static native String JNIStringFunc(long nCmd, String strInfo);

    /**
     * Both stay null when phone-state permission is missing; onDestroy checks for that before
     * unregistering.
     */
    PhoneStateListener phoneCheckListener = null;
    TelephonyManager telephonyManager = null;

    @Override
    public void onCreate(){
        AppGlobal.gIsServiceRuning = true;

        javaExitCode = ConstValue.EXIT_OK;

        if(SuperRecorderActivity.IsCheckPermissionsPhoneState(this)==true){
            phoneCheckListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String phoneNumber) {
                    switch (state) {
                        case TelephonyManager.CALL_STATE_RINGING:
                            // Only the ringing state is handled; (2,1) equals APP_PAUSE_S and
                            // EXIT_USER, the same call onClickBtnStop makes.
                            JNIRunFunc(2,1);
                            break;
                    }
                }
            };

            telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            telephonyManager.listen(phoneCheckListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        // The service queries the mode itself rather than trusting AppGlobal.gAppMode. Recorder
        // mode gets the recording text and any other mode gets the playing text.
        appMode = (int)JNIRunFunc(101, 32);
        ShowNotify( (appMode == ConstValue.MODE_RECORDER)? getString(R.string.notifyRecording) : getString(R.string.notifyPlaying) );
        isForeground = true;

        // Polling starts only after the foreground notification is up, so the first stopped tick
        // always finds isForeground true.
        mTimer.schedule(mTask, ConstValue.timeUITick, ConstValue.timeUITick);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        // START_STICKY lets the system recreate the service after a kill; onCreate then runs again
        // and reposts the notification.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy(){
        mTimer.cancel();
        mNM.cancel(NOTIFICATION_ID);
        if(telephonyManager != null) telephonyManager.listen(phoneCheckListener, PhoneStateListener.LISTEN_NONE);

        AppGlobal.gIsServiceRuning = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
