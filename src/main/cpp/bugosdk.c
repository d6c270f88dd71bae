/*
 * The native part of the SDK (library bugosdk): the natives of com.netease.bugo.sdk.core.BugoSDK.
 * nativeSetContext keeps what it gets; the others report the engine's version, baseline code and
 * resource version.
 */
#include <jni.h>

#define BUGO_ENGINE_VERSION "1.0.0"
#define BUGO_BASELINE_CODE 1
#define BUGO_RESOURCE_VERSION "1.0.0"

static jobject g_context = NULL;
static jobject g_asset_manager = NULL;
static jobject g_app_id = NULL;
static jobject g_app_key = NULL;

/* Replaces a kept global reference with one to the new object (NULL stays NULL). */
static void keep(JNIEnv *env, jobject *slot, jobject obj)
{
    if (*slot != NULL) {
        (*env)->DeleteGlobalRef(env, *slot);
        *slot = NULL;
    }
    if (obj != NULL) {
        *slot = (*env)->NewGlobalRef(env, obj);
    }
}

JNIEXPORT void JNICALL
Java_com_netease_bugo_sdk_core_BugoSDK_nativeSetContext(JNIEnv *env, jobject thiz, jobject context,
        jobject assetManager, jstring appId, jstring appKey)
{
    keep(env, &g_context, context);
    keep(env, &g_asset_manager, assetManager);
    keep(env, &g_app_id, appId);
    keep(env, &g_app_key, appKey);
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
