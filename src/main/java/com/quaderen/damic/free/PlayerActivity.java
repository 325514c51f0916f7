/*
 * Fragment screen for play mode built on SuperRecorderActivity, with a start button and an
 * animated microphone image. Starting calls StartMIC with MODE_PLAY, sets the run state in
 * AppGlobal and launches NotifyService; stopping goes through StopMIC. A 100 ms timer polls the
 * native mode on a background thread, then on the UI thread animates the images, detects the end
 * of a run and resets the button. A run counts as ended once the native state is stopped and the
 * service has finished; the screen then shows a toast and any error popup. If recording is
 * running, a start press first stops it and defers the speaker start until isRecordRun clears.
 */
package com.quaderen.damic.free;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivity extends SuperRecorderActivity {
    /**
     * Nine animation frames drawn from eight drawables; slot 8 reuses frame 0.
     */
    Drawable[] arrImgMode = new Drawable[MAX_MODE_IMG_CNT];
    ImageView imgMic;
    ImageView imgStart;
    static final int MAX_MODE_IMG_CNT = 9;

    int appState = ConstValue.APP_STOP_S;
    int appMode = ConstValue.MODE_RECORDER;
    int appExitCode = ConstValue.EXIT_OK;
    /**
     * -1 never matches a real state or tab, so the first tick always refreshes these.
     */
    int preAppState = -1;
    int preLastTabIdx = -1;

    int nModeImgIdx = 0;
    int nModeDispTick = 0;
    int nStopImgIdx = 0;
    int nStopDispTick = 0;
    /**
     * Static, so a pending deferred start is kept on the class rather than on one fragment
     * instance.
     */
    static boolean isSendStart = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_mode, container, false);

        imgMic = (ImageView)rootView.findViewById(R.id.imageMic);

        Resources res = getResources();
        arrImgMode[0] = res.getDrawable(R.drawable.img_mode_handset_00);
        arrImgMode[1] = res.getDrawable(R.drawable.img_mode_handset_01);
        arrImgMode[2] = res.getDrawable(R.drawable.img_mode_handset_02);
        arrImgMode[3] = res.getDrawable(R.drawable.img_mode_handset_03);
        arrImgMode[4] = res.getDrawable(R.drawable.img_mode_handset_04);
        arrImgMode[5] = res.getDrawable(R.drawable.img_mode_handset_05);
        arrImgMode[6] = res.getDrawable(R.drawable.img_mode_handset_06);
        arrImgMode[7] = res.getDrawable(R.drawable.img_mode_handset_07);
        // With nine slots the cycle runs 0..7, then 8 (frame 0's image), then wraps to 0. Frame 0
        // therefore shows for two steps in a row.
        arrImgMode[8] = arrImgMode[0];

        ImgSetMode(0);

        imgStart = (ImageView)rootView.findViewById(R.id.btnStart);
        imgStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBtnStart(v);
            }
        });
        imgStart.setImageResource(R.drawable.btn_start);

        isPlayRun = false;
        setHasOptionsMenu(true);

        // The intro screen waits for this flag before it closes.
        AppGlobal.isAppLoaded = true;

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // mActivity is taken in onCreate, so it is available to the toasts and service start that
        // happen later.
        mActivity =  (AppCompatActivity)getActivity();
        mTimer.schedule(mTask, ConstValue.timeUITick, ConstValue.timeUITick);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        mTimer.cancel();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Both items belong to group MODE_PLAY.
        menu.add(ConstValue.MODE_PLAY, ConstValue.MENU_ID_EFFECT, ConstValue.MENU_ID_EFFECT, R.string.audio_effects).setIcon(R.drawable.ac_eq).setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM );
        menu.add(ConstValue.MODE_PLAY, ConstValue.MENU_ID_PRIVACY_POLICY, ConstValue.MENU_ID_PRIVACY_POLICY, R.string.menuPrivacyPolicy).setIcon(R.drawable.ac_privacy).setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM );
    }

    Handler handler = new Handler();
    private Timer mTimer = new Timer();
    private TimerTask mTask = new TimerTask() {
        @Override
        public void run() {
            // appState and appExitCode update only in play mode. In recorder mode they keep their
            // last values, so a recording run cannot trigger this screen's stop handling.
            appMode = (int)JNIRunFunc(101, 32);
            if(ConstValue.MODE_PLAY == appMode) {
                appState = AppGlobal.gAppState;
                appExitCode = AppGlobal.gAppExitCode;

                if (ConstValue.APP_STOP_S != appState) {
                    // Catches a run started elsewhere, or the run StartModeSpeaker started, once
                    // the service reports a non-stopped state.
                    isPlayRun = true;
                }
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(preLastTabIdx != AppGlobal.LastTabIdx) {
                        preLastTabIdx = AppGlobal.LastTabIdx;
                    }

                    if(preAppState != appState) {
                        preAppState = appState;
                    }

                    // Completes the deferred start from onClickBtnStart once recording has
                    // actually stopped.
                    if(true == isSendStart && false == isRecordRun) {
                        isSendStart = false;
                        StartModeSpeaker();
                    }

                    if(true == isPlayRun) {
                        if(ConstValue.MODE_PLAY == AppGlobal.LastTabIdx) {
                            nModeDispTick++;
                            // The counter resets on its 7th tick, so the mic frame advances every
                            // 700 ms; the stop frame below advances every 5 ticks, 500 ms.
                            if (nModeDispTick > 6) {
                                nModeDispTick = 0;

                                nModeImgIdx++;
                                if (nModeImgIdx >= MAX_MODE_IMG_CNT)
                                    nModeImgIdx = 0;

                                ImgSetMode(nModeImgIdx);
                            }

                            nStopDispTick++;
                            if (nStopDispTick > 4) {
                                nStopDispTick = 0;
                                nStopImgIdx++;
                                if (nStopImgIdx >= MAX_STOP_IMG_CNT)
                                    nStopImgIdx = 0;

                                ImgSetStop(nStopImgIdx);
                            }
                        }

                        // A stop is only accepted once the native state is stopped and the service
                        // has also finished. The toast is skipped when the recorder tab has a
                        // restart pending.
                        if (ConstValue.APP_STOP_S == appState && false == AppGlobal.gIsServiceRuning) {
                            isPlayRun = false;
                            isStoped = true;
                            if (null != mActivity && false == RecorderActivity.isSendStart)
                                AppGlobal.ShowToast(mActivity, getString(R.string.stop));

                            // Only exit codes 5, 6 and 3 open a popup; any other nonzero code gets
                            // just the toast.
                            if (appExitCode > ConstValue.EXIT_OK) {
                                if (ConstValue.EXIT_SLES_CREATE_FAIL == appExitCode) {
                                    ShowPopupDeviceError(R.string.notifyEXIT_SLES_CREATE_FAIL);
                                } else if (ConstValue.EXIT_NOT_ENOUGH_MEMORY == appExitCode) {
                                    ShowPopupDeviceError(R.string.notifyEXIT_NOT_ENOUGH_MEMORY);
                                }
                                else if (ConstValue.EXIT_APP_USE_TIME_END == appExitCode) {
                                    ShowPopupUpdateNewVer();
                                }
                            }
                        }
                    }

                    // isStoped is also inherited, so a stop flagged by the base class resets the
                    // images here as well.
                    if(true == isStoped) {
                        isStoped = false;

                        nModeImgIdx = 0;
                        nModeDispTick = 0;
                        ImgSetMode(nModeImgIdx);

                        nStopImgIdx = 0;
                        nStopDispTick = 0;
                        imgStart.setImageResource(R.drawable.btn_start);
                    }
                }
            });
        }
    };

    void ImgSetStop(int nIdx){
        // Guards against indexes outside the stop-image array.
        if(nIdx < 0) nIdx = 0;
        else if(nIdx >= MAX_STOP_IMG_CNT) nIdx = 2;

        imgStart.setImageDrawable(arrImgStopBtn[nIdx]);
    }

    /**
     * Clamps the index into 0..8 before reading the frame array.
     */
    void ImgSetMode(int nIdx){
        if(nIdx < 0) nIdx = 0;
        else if(nIdx >= MAX_MODE_IMG_CNT) nIdx = MAX_MODE_IMG_CNT-1;

        imgMic.setImageDrawable(arrImgMode[nIdx]);
    }

    /**
     * Resets the button image whenever the state is not running.
     */
    void ImgRefreshCtlBtn(){
        if(ConstValue.APP_RUN_S != appState) {
            imgStart.setImageResource(R.drawable.btn_start);
        }
    }

    /**
     * Called directly on a start press, or one tick after recording has stopped when the start was
     * deferred.
     */
    public void StartModeSpeaker(){
        AppGlobal.ShowToast(mActivity, getString(R.string.start));

        StartMIC(ConstValue.MODE_PLAY);
        AppGlobal.gAppMode = ConstValue.MODE_PLAY;
        // Sets the state to running right away, so a tick that reads the old stopped state from
        // AppGlobal does not end the run before the service publishes.
        AppGlobal.gAppState = appState = ConstValue.APP_RUN_S;

        // Left false here; a timer tick sets it true once the native mode is play and the state is
        // not stopped.
        isPlayRun = false;

        AppGlobal.strNotifySubText = getString(R.string.app_name);

        // From API 26 a service started in the background must be launched with
        // startForegroundService; NotifyService then calls startForeground in onCreate.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //26
            mActivity.startForegroundService(new Intent(mActivity, NotifyService.class));
        }
        else {
            mActivity.startService(new Intent(mActivity, NotifyService.class));
        }
    }

    public void onClickBtnStart(View v){
        // Nothing happens until the base class's permission check passes.
        if(false == PermissionRecStart()) return;

        // While recording runs, the press stops it and flags a speaker start for the timer to
        // perform.
        if(true == isRecordRun){
            StopMIC();
            isSendStart = true;
        }
        else if(true == isPlayRun){
            StopMIC();
        }
        else {
            StartModeSpeaker();
        }
    }

    public void onClickBtnStop(View v){
        if(true == isRecordRun) {
            return;
        }
        else {
            // Sends a pause command with the user exit code; nothing is sent while recording runs.
            JNIRunFunc(ConstValue.APP_PAUSE_S,ConstValue.EXIT_USER);
        }
    }
}
