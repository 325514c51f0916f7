/*
 * Drives the recorder tab: a screen that inflates its own view and uses the host activity from
 * getActivity(). It starts and stops microphone capture through inherited helpers and animates the
 * mic and stop images while recording runs. onCreate loads saved effect and mic settings, makes
 * native setup calls and schedules a repeating timer. The timer copies AppGlobal state on its own
 * thread, then posts UI work to the handler. That UI work turns a stopped state into a toast, an
 * error popup and an image reset. State is shared with other tabs through AppGlobal, the static
 * isSendStart and the inherited isRecordRun, isPlayRun and isStoped flags.
 */
package com.quaderen.damic.free;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class RecorderActivity extends SuperRecorderActivity {

    /**
     * The animation has eight slots, but slot 7 reuses frame 0, so the cycle ends on the first
     * image.
     */
    static final  int  MAX_MODE_IMG_CNT = 8;
    public static final String STR_KEY_BASS_BOOST = "confEffectsBassBoost";
    public static final String STR_KEY_EQUALIZER = "confEffectsEqualizer";
    public static final String STR_KEY_MIC_TYPE = "confMICType";
    public static final String STR_KEY_REVERB = "confEffectsReverb";
    public static final String STR_KEY_VER = "confVer";
    Drawable[]         arrImgMode = new Drawable[MAX_MODE_IMG_CNT];
    int                nModeImgIdx = 0;
    /**
     * Counts timer ticks; the mic frame advances once every 7 ticks.
     */
    int                nModeDispTick = 0;

    int                nStopImgIdx = 0;
    /**
     * Counts timer ticks; the stop-button frame advances once every 5 ticks.
     */
    int                nStopDispTick = 0;
    /**
     * Set when start is pressed during playback; the timer then starts recording once isPlayRun
     * turns false.
     */
    static boolean     isSendStart = false;

    int                appState = 0;
    int                appMode = 0;
    int                appExitCode = 0;
    int                appCtlState = 0;
    /**
     * Starts at -1 so the first comparison with appState always differs.
     */
    int                preAppState = -1;
    int                preLastTabIdx = -1;


    // UI Control

    ImageView imgMic;
    ImageView imgFFT;
    ImageView imgStart;

    /**
     * The handler is built when the object is constructed and is bound to that thread's looper.
     * Timer callbacks post their view changes through it.
     */
    Handler handler = new Handler();
    private Timer      mTimer = new Timer();
    private TimerTask  mTask = new TimerTask() {
        @Override
        public void run() {
            // Global state is copied only in recorder mode; otherwise appState and appExitCode
            // keep their last values.
            appMode = AppGlobal.gAppMode;
            if (ConstValue.MODE_RECORDER == appMode) {
                appState = AppGlobal.gAppState;
                appExitCode = AppGlobal.gAppExitCode;
                appCtlState = (int)JNIRunFunc(113L, 479L);
                // Any state other than stopped marks recording as running. This is how the
                // isRecordRun = false set in StartModeSpeaker becomes true on the next tick.
                if (ConstValue.APP_STOP_S != appState) {
                    isRecordRun = true;
                }
            }
            handler.post(new Runnable() {
                public void run() {
                    if (preLastTabIdx != AppGlobal.LastTabIdx) {
                        preLastTabIdx = AppGlobal.LastTabIdx;
                    }

                    if (preAppState != appState) {
                        preAppState = appState;

                    }

                    // Finishes a deferred start from onClickBtnStart once playback has actually
                    // stopped.
                    if (true == isSendStart) {
                        if (false == isPlayRun) {
                            isSendStart = false;
                            StartModeSpeaker();
                        }
                    }

                    if (true == isRecordRun) {
                        if (AppGlobal.LastTabIdx == ConstValue.MODE_RECORDER) {
                            nModeDispTick++;
                            // Each mic frame lasts 7 ticks, so one pass through all 8 slots takes
                            // 56 ticks.
                            if (nModeDispTick >= 7) {
                                nModeDispTick = 0;
                                nModeImgIdx++;
                                if (nModeImgIdx >= MAX_MODE_IMG_CNT) {
                                    nModeImgIdx = 0;
                                }
                                ImgSetMode(nModeImgIdx);
                            }

                            nStopDispTick++;
                            // Each stop frame lasts 5 ticks and wraps at the inherited
                            // MAX_STOP_IMG_CNT.
                            if (nStopDispTick >= 5) {
                                nStopDispTick = 0;
                                nStopImgIdx++;
                                if (nStopImgIdx >= MAX_STOP_IMG_CNT) {
                                    nStopImgIdx = 0;
                                }
                                ImgSetStop(nStopImgIdx);
                            }
                        }

                        // Recording counts as ended only when the state is stopped and the
                        // notification service has also stopped.
                        if ((ConstValue.APP_STOP_S == appState) && (false == AppGlobal.gIsServiceRuning)) {
                            isRecordRun = false;
                            isStoped = true;
                            if (null != mActivity) {
                                // The stop toast is skipped when the player tab has a restart
                                // pending, so the user does not see "stop" right before "start".
                                if (false == PlayerActivity.isSendStart) {
                                    AppGlobal.ShowToast(mActivity, getString(R.string.stop));
                                }
                            }
                            // Only exit codes above EXIT_OK can show a popup; codes other than the
                            // three listed show nothing.
                            if (appExitCode > ConstValue.EXIT_OK) {
                                if (ConstValue.EXIT_SLES_CREATE_FAIL == appExitCode) {
                                    ShowPopupDeviceError(R.string.notifyEXIT_SLES_CREATE_FAIL);
                                } else if (ConstValue.EXIT_NOT_ENOUGH_MEMORY == appExitCode) {
                                    ShowPopupDeviceError(R.string.notifyEXIT_NOT_ENOUGH_MEMORY);
                                } else if (ConstValue.EXIT_APP_USE_TIME_END == appExitCode) {
                                    ShowPopupUpdateNewVer();
                                }
                            }

                        }
                    }

                    // Runs once per stop: both animations go back to their first frame and the
                    // button shows the start image again.
                    if (true == isStoped) {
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



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.activity_mode , container, false);

        imgMic = (ImageView) rootView.findViewById(R.id.imageMic);
        Resources res = getResources();
        arrImgMode[0] = res.getDrawable(R.drawable.img_mode_speaker_00);
        arrImgMode[1] = res.getDrawable(R.drawable.img_mode_speaker_01);
        arrImgMode[2] = res.getDrawable(R.drawable.img_mode_speaker_02);
        arrImgMode[3] = res.getDrawable(R.drawable.img_mode_speaker_03);
        arrImgMode[4] = res.getDrawable(R.drawable.img_mode_speaker_04);
        arrImgMode[5] = res.getDrawable(R.drawable.img_mode_speaker_05);
        arrImgMode[6] = res.getDrawable(R.drawable.img_mode_speaker_06);
        // Slot 7 aliases the first frame, so wrapping from the last slot to slot 0 shows no
        // visible jump.
        arrImgMode[7] = arrImgMode[0];
        ImgSetMode(0);


        imgStart = (ImageView) rootView.findViewById(R.id.btnStart);
        imgStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickBtnStart(view);
            }
        });

        // Three stop frames are loaded into the inherited array; ImgSetStop clamps overlarge
        // indexes to 2.
        arrImgStopBtn[0] = res.getDrawable(R.drawable.btn_stop_00);
        arrImgStopBtn[1] = res.getDrawable(R.drawable.btn_stop_01);
        arrImgStopBtn[2] = res.getDrawable(R.drawable.btn_stop_02);
        imgStart.setImageResource(R.drawable.btn_start);

        // Tells other code through AppGlobal that this tab's views exist; onDestroyView clears the
        // flag.
        AppGlobal.isRecActivityRunning = true;

        return rootView;
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();

        AppGlobal.isRecActivityRunning = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (AppCompatActivity)getActivity();
        SharedPreferences appPref;

        // The native setup calls run before the preferences are read and before confVer is passed
        // on at the end of onCreate.
        JNIRunFunc(0L, 33L);
        JNIRunFunc(209L, Build.VERSION.SDK_INT);

        appPref = mActivity.getPreferences(Context.MODE_PRIVATE);
        int confVer = appPref.getInt(STR_KEY_VER, 0);
        confBassBoost = appPref.getInt(STR_KEY_BASS_BOOST, 0);
        confEqualizer = appPref.getInt(STR_KEY_EQUALIZER, 0);
        confReverb = appPref.getInt(STR_KEY_REVERB, 0);
        // The default mic type is 3 on API 14 and later and 0 on older versions. The default
        // applies only when no value has been stored yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            confMICType = appPref.getInt(STR_KEY_MIC_TYPE, 3);
        } else {
            confMICType = appPref.getInt(STR_KEY_MIC_TYPE, 0);
        }

        // On first run, version 2 is stored. On Android O and later the notification channel is
        // created here, because NotifyService is started with startForegroundService.
        if (0 == confVer) {
            confVer = 2;

            SharedPreferences.Editor appPrefEditor = appPref.edit();
            appPrefEditor.putInt(STR_KEY_VER, confVer);
            appPrefEditor.commit();
            NotificationManager notificationManager = (NotificationManager)mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(AppGlobal.NotiChannelId, AppGlobal.NotiChannelName, AppGlobal.NotiImportance);
                notificationManager.createNotificationChannel(channel);
            }
        }

        // The stored or freshly set config version is passed to native code.
        JNIRunFunc(290L, confVer);

        setHasOptionsMenu(true);

        // The first tick comes after one period and later ticks repeat at the same interval until
        // onDestroy cancels the timer.
        mTimer.schedule(mTask, ConstValue.timeUITick, ConstValue.timeUITick);

        ShowPermissionsReq();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // 이하를 통하여 메뉴 추가 및 Action Bar에 표시하도록 조정 가능.
        MenuItem item = null;
        item = menu.add(1, ConstValue.MENU_ID_EFFECT, ConstValue.MENU_ID_EFFECT, R.string.audio_effects).setIcon(R.drawable.ac_eq);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    /**
     * Starts recorder capture and sets the global mode and state to running. It then starts
     * NotifyService, as a foreground service on Android O and later.
     */
    public void StartModeSpeaker() {
        AppGlobal.ShowToast(mActivity, getString(R.string.start));

        StartMIC(ConstValue.MODE_RECORDER);

        AppGlobal.gAppMode = ConstValue.MODE_RECORDER;
        AppGlobal.gAppState = ConstValue.APP_RUN_S;
        appState = ConstValue.APP_RUN_S;
        // Reset here; the timer sets it back to true on its next tick because appState is now
        // running.
        isRecordRun = false;

        AppGlobal.strNotifySubText = getString(R.string.app_name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mActivity.startForegroundService(new Intent(mActivity, NotifyService.class));
        } else {
            mActivity.startService(new Intent(mActivity, NotifyService.class));
        }
    }

    /**
     * With permission granted there are three cases: during playback, stop the mic and defer the
     * start to the timer; while recording, stop; otherwise start now.
     */
    public void onClickBtnStart(View view) {
        if (false == PermissionRecStart()) {
            return;
        }

        if (true == isPlayRun) {
            StopMIC();
            isSendStart = true;
        }
        else if (true == isRecordRun) {
            StopMIC();
        }
        else {
            StartModeSpeaker();
        }
    }

    /**
     * Ignored while playback runs; otherwise a fixed native call is made.
     */
    public void onClickBtnStop(View view) {
        if (true == isPlayRun) {
            return;
        }

        JNIRunFunc(2L, 1L);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Preferences are written only when a setting changed, using commit, which writes
        // synchronously.
        if (true == isSettingChanged) {
            isSettingChanged = false;
            SharedPreferences appPref = mActivity.getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor appPrefEditor = appPref.edit();

            appPrefEditor.putInt(STR_KEY_BASS_BOOST, confBassBoost);
            appPrefEditor.putInt(STR_KEY_EQUALIZER, confEqualizer);
            appPrefEditor.putInt(STR_KEY_REVERB, confReverb);
            appPrefEditor.putInt(STR_KEY_MIC_TYPE, confMICType);
            appPrefEditor.commit();
        }
        // Cancelling stops further ticks; the timer cannot be rescheduled after this.
        mTimer.cancel();
    }


    /**
     * Clamps the index before indexing the array: -1 shows frame 0 and any value at or above
     * MAX_STOP_IMG_CNT shows frame 2.
     */
    void ImgSetStop(int imgIdx) {
        int idx = imgIdx;
        if (imgIdx < 0) {
            idx = 0;
        }
        else
        if (imgIdx >= MAX_STOP_IMG_CNT) {
            idx = 2;
        }
        imgStart.setImageDrawable(arrImgStopBtn[idx]);
    }


    /**
     * Clamps to 0..7: for example, 9 shows slot 7, which is the same image as slot 0.
     */
    void ImgSetMode(int imgIdx) {
        int idx = imgIdx;
        if (imgIdx < 0) {
            idx = 0;
        }
        else
        if (imgIdx >= MAX_MODE_IMG_CNT) {
            idx = 7;
        }
        imgMic.setImageDrawable(arrImgMode[idx]);
    }

    /**
     * Shows the start image unless recording is running; the button is left as it is while
     * running.
     */
    void ImgRefreshCtlBtn() {
        if (ConstValue.APP_RUN_S != appState) {
            imgStart.setImageResource(R.drawable.btn_start);
        }
    }

    /**
     * Holds the choice made in the open dialog until OK copies it into confMICType.
     */
    int inputConfMICType = 0;

    void ShowMICType() {
        inputConfMICType = confMICType;

        AlertDialog.Builder diaBuild = new AlertDialog.Builder(mActivity);
        diaBuild.setTitle(R.string.diaTitleMICType);
        // The list opens with the saved type checked; each tap only updates the pending choice.
        diaBuild.setSingleChoiceItems(R.array.arrMICType, confMICType, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                inputConfMICType = i;
            }
        });

        diaBuild.setPositiveButton(R.string.diaOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only a real change sets isSettingChanged, so onDestroy saves the new type;
                // cancel discards the pending choice.
                if (confMICType != inputConfMICType) {
                    confMICType = inputConfMICType;
                    isSettingChanged = true;
                }
                dialogInterface.dismiss();
            }
        });
        diaBuild.setNegativeButton(R.string.diaCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        diaBuild.show();
    }

}
