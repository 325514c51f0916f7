/*
 * Splash screen that stays up for a minimum time and then closes once AppGlobal.isAppLoaded is
 * set; PlayerActivity sets that flag when it builds its view. A 100 ms Timer posts each tick to
 * the UI thread, where a counter runs up to DELAY_TIME before the flag is checked. onDestroy
 * cancels the timer if the screen closes early.
 */
package com.quaderen.damic.free;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class IntroActivity extends Activity{
    final static int timeUITick = 100;
    final static int DELAY_TIME = 15; //1.5 seconds
    int nDelayCnt = 0;
    boolean isTimerCanceled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_intro);

        nDelayCnt = 0;
        // The first tick fires after 100 ms. Ticks 1 to 15 only raise the counter, so the earliest
        // finish happens on tick 16, about 1.6 s after creation.
        mTimer.schedule(mTask, timeUITick, timeUITick);
    }

    Handler handler = new Handler();
    private Timer mTimer = new Timer();
    private TimerTask mTask = new TimerTask() {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(nDelayCnt < DELAY_TIME){
                        nDelayCnt++;
                    }
                    else if(true == AppGlobal.isAppLoaded && isTimerCanceled == false) {
                        mTimer.cancel();
                        finish();
                        isTimerCanceled = true;
                    }
                }
            });
        }
    };

    @Override
    public void onDestroy(){
        mTimer.cancel();
        super.onDestroy();
    }
}
