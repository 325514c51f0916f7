/*
 * Shared constants: the UI tick in milliseconds, the store link, the engine run states and exit
 * codes compared against native return values, the two operating modes, and the options-menu item
 * ids.
 */
package com.quaderen.damic.free;

public class ConstValue{
    static final int timeUITick = 100;

    static final String STR_MAKET_URI = "market://details?id=com.quaderen.damic.free";

    /**
     * Run states as returned by the native state query; APP_STOP_S also covers the ready state
     * before anything starts.
     */
    static final int APP_STOP_S = 0;//Ready or Stop (record stop)
    static final int APP_RUN_S = 1;
    static final int APP_PAUSE_S = 2;
    static final int APP_JAVA_TIMER_S = 10;

    /**
     * Exit codes read from the native engine; any value above EXIT_OK means the run ended for a
     * reason other than a normal stop.
     */
    static final int EXIT_OK = 0;
    static final int EXIT_USER = 1;
    static final int EXIT_LIMIT_TIME = 2;
    static final int EXIT_APP_USE_TIME_END = 3;
    static final int EXIT_REC_DURATION_END = 4;
    static final int EXIT_SLES_CREATE_FAIL = 5;
    static final int EXIT_NOT_ENOUGH_MEMORY = 6;

    static final int EXIT_LICENSE_FALSE = 9;
    static final int EXIT_BATT_LOW = 10;
    static final int EXIT_FREE_SPACE_LOW = 11;
    static final int EXIT_FILE_SIZE_LIMIT = 12;

    static final int MODE_RECORDER = 0;
    static final int MODE_PLAY = 1;

    /**
     * Each id is passed as both item id and sort order in onCreateOptionsMenu, so these numbers
     * also set the menu order.
     */
    static final int MENU_ID_EFFECT = 1;
    static final int MENU_ID_APPS = 2;
    static final int MENU_ID_RATE = 3;
    static final int MENU_ID_SHARE_LINK = 4;
    static final int MENU_ID_PRIVACY_POLICY = 5;
}
