/*
 * Stand-in for the native game library libcocos2dcpp.so, which the real game builds from its
 * C++ half. It implements only the native methods that the Java half declares, and each one
 * reports what it received through android.util.Log with the tag "cocos2dcpp".
 */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *message)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log == NULL)
        return;
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i",
            "(Ljava/lang/String;Ljava/lang/String;)I");
    if (info == NULL)
        return;
    jstring tag = (*env)->NewStringUTF(env, "cocos2dcpp");
    jstring text = (*env)->NewStringUTF(env, message);
    (*env)->CallStaticIntMethod(env, log, info, tag, text);
}

JNIEXPORT void JNICALL Java_com_jj_mobile_JJLine_switchToMenu(JNIEnv *env, jclass cls)
{
    report(env, "switchToMenu");
}

JNIEXPORT void JNICALL Java_com_jj_mobile_common_Battery_notifyPowerChange(JNIEnv *env,
        jobject battery, jint percent, jboolean charging)
{
    char message[64];
    snprintf(message, sizeof message, "notifyPowerChange %d %s", (int) percent,
            charging ? "true" : "false");
    report(env, message);
}

JNIEXPORT void JNICALL Java_com_jj_mobile_common_SignalStrength_updateSignalLevel(JNIEnv *env,
        jobject signal, jint type, jint level)
{
    char message[64];
    snprintf(message, sizeof message, "updateSignalLevel %d %d", (int) type, (int) level);
    report(env, message);
}
