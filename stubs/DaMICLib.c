/*
 * Stand-in for DaMICLib, the app's native audio engine (mic capture, effects and playback on the
 * device). The engine itself is not rebuilt: this keeps only the state that the Java code reads
 * and writes through JNIRunFunc and JNIStringFunc, so that the app runs on a desktop JVM
 * (Robolectric). No sound is captured or played. SuperRecorderActivity and NotifyService declare
 * the same natives; both pairs share the one state below.
 */
#include <jni.h>
#include <pthread.h>
#include "com_quaderen_damic_free_SuperRecorderActivity.h"
#include "com_quaderen_damic_free_NotifyService.h"

#define APP_STOP_S 0
#define APP_RUN_S 1
#define EXIT_OK 0

/* the platform equalizer's presets */
static const char *equalizerPresets[] = {
    "Normal", "Classical", "Dance", "Flat", "Folk", "Heavy Metal", "Hip Hop", "Jazz", "Pop", "Rock"
};
#define EQUALIZER_PRESET_CNT ((long)(sizeof(equalizerPresets) / sizeof(equalizerPresets[0])))

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static long appState = APP_STOP_S;
static long appMode = 0;
static long exitCode = EXIT_OK;
static long installTime = 0;
static long micSource = 0;
static long sdkLevel = 0;
static long configVersion = 0;
static long bassBoost = 0;
static long equalizer = 0;
static long reverb = 0;

/* Stores a setting and returns the value it held before. */
static long keep(long *setting, long value) {
    long old = *setting;
    *setting = value;
    return old;
}

static long runFunc(long cmd, long param) {
    long ret = 0;
    pthread_mutex_lock(&lock);
    switch (cmd) {
        case 0: /* init: a running engine keeps running */
            if (APP_RUN_S != appState) {
                appState = APP_STOP_S;
                exitCode = EXIT_OK;
            }
            break;
        case 1: /* run; param is the app's first install time */
            installTime = param;
            appState = APP_RUN_S;
            exitCode = EXIT_OK;
            break;
        case 2: /* stop; param is the exit code */
            appState = APP_STOP_S;
            exitCode = param;
            break;
        case 101: ret = appMode; break;
        case 107: ret = appState; break;
        case 108: ret = exitCode; break;
        case 113: ret = appState; break;
        case 111: ret = EQUALIZER_PRESET_CNT; break;
        case 201: ret = keep(&appMode, param); break;
        case 209: ret = keep(&sdkLevel, param); break;
        case 211: ret = keep(&bassBoost, param); break;
        case 212: ret = keep(&equalizer, param); break;
        case 213: ret = keep(&reverb, param); break;
        case 214: ret = keep(&micSource, param); break;
        case 290: ret = keep(&configVersion, param); break;
        default: break;
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

/* 0x1c00 | i: the name of equalizer preset i */
static jstring stringFunc(JNIEnv *env, long cmd) {
    long idx = cmd & 0xff;
    if ((cmd & ~0xffL) == 0x1c00 && idx < EQUALIZER_PRESET_CNT) {
        return (*env)->NewStringUTF(env, equalizerPresets[idx]);
    }
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jlong JNICALL Java_com_quaderen_damic_free_SuperRecorderActivity_JNIRunFunc(JNIEnv *env, jclass cls, jlong cmd, jlong param) {
    return runFunc((long)cmd, (long)param);
}

JNIEXPORT jstring JNICALL Java_com_quaderen_damic_free_SuperRecorderActivity_JNIStringFunc(JNIEnv *env, jclass cls, jlong cmd, jstring info) {
    return stringFunc(env, (long)cmd);
}

JNIEXPORT jlong JNICALL Java_com_quaderen_damic_free_NotifyService_JNIRunFunc(JNIEnv *env, jclass cls, jlong cmd, jlong param) {
    return runFunc((long)cmd, (long)param);
}

JNIEXPORT jstring JNICALL Java_com_quaderen_damic_free_NotifyService_JNIStringFunc(JNIEnv *env, jclass cls, jlong cmd, jstring info) {
    return stringFunc(env, (long)cmd);
}
