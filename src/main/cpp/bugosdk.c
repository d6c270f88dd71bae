/*
 * The native part of the SDK (library bugosdk): the natives of com.netease.bugo.sdk.core.BugoSDK.
 * nativeSetContext does nothing; the others report the engine's version, baseline code and
 * resource version.
 */
#include <jni.h>

#define BUGO_ENGINE_VERSION "1.0.0"
#define BUGO_BASELINE_CODE 1
#define BUGO_RESOURCE_VERSION "1.0.0"

JNIEXPORT void JNICALL
Java_com_netease_bugo_sdk_core_BugoSDK_nativeSetContext(JNIEnv *env, jobject thiz, jobject context,
        jobject assetManager, jstring appId, jstring appKey)
{
    /* nothing here uses the context, assets or app id and key: nothing is kept */
}

JNIEXPORT jstring JNICALL
Java_com_netease_bugo_sdk_core_BugoSDK_nativeGetVersion(JNIEnv *env, jobject thiz)
{
    return (*env)->NewStringUTF(env, BUGO_ENGINE_VERSION);
}

JNIEXPORT jint JNICALL
Java_com_netease_bugo_sdk_core_BugoSDK_nativeGetBaelineCode(JNIEnv *env, jobject thiz)
{
    return BUGO_BASELINE_CODE;
}

JNIEXPORT jstring JNICALL
Java_com_netease_bugo_sdk_core_BugoSDK_nativeGetResourceVersion(JNIEnv *env, jobject thiz)
{
    return (*env)->NewStringUTF(env, BUGO_RESOURCE_VERSION);
}
