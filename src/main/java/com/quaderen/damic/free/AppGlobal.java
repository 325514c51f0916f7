/*
 * Process-wide static state shared by the player screen, the intro screen and NotifyService. The
 * service copies the native mode, state and exit code here each tick, and other screens read those
 * copies along with flags such as whether the service is running. It also holds the notification
 * channel settings and a short-toast helper.
 */
package com.quaderen.damic.free;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

public class AppGlobal {
    static int gAppState = 0;
    static int gCurrRunTime = 0;
    static int gAppMode = 0;
    static int gAppExitCode = 0;
    static boolean gIsSmallLCD = false;
    static boolean gIsServiceRuning = false;
    static boolean isPopupedBuyApp = false;
    static boolean isAppLoaded = false;
    static boolean isRecActivityRunning = false; //Recorder Activity Running
    /**
     * Tab index that PlayerActivity compares with MODE_PLAY before it animates, so it uses the
     * same numbering as the mode constants.
     */
    static int LastTabIdx = ConstValue.MODE_RECORDER; //Recorder Mode
    static String NotiChannelId = "DaMIC"; //For notification
    static String NotiChannelName = "DaMIC";
    static int NotiImportance = 2;
    static long gAppFirstInstallTime = 0;
    static boolean AdIsTestMode = false;
    static boolean AdIsF160K = true;
    static String strNotifySubText = "";
    static ArrayList<String> arrEqualizerPresets;

    public static void ShowToast(Context context, String string) {
        Toast t = Toast.makeText(context, string, Toast.LENGTH_SHORT);
        t.show();
    }
}
