/*
 * Stand-in for libff73d.so, the game's native engine, which is a whole engine of its own and is
 * not part of this project. It binds every native method of ActivityStub and OSDKGLSurfaceView so
 * that the Java side runs: what the activity tells it is reported through the activity's own
 * dbgPrint, keys and touches are left unconsumed, and nothing is drawn.
 */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, jobject activity, const char *text)
{
    jclass cls = (*env)->GetObjectClass(env, activity);
    jmethodID dbgPrint = (*env)->GetMethodID(env, cls, "dbgPrint", "(Ljava/lang/String;)V");

    (*env)->CallVoidMethod(env, activity, dbgPrint, (*env)->NewStringUTF(env, text));
}

static jint callInt(JNIEnv *env, jobject obj, const char *name)
{
    jclass cls = (*env)->GetObjectClass(env, obj);

    return (*env)->CallIntMethod(env, obj, (*env)->GetMethodID(env, cls, name, "()I"));
}

static jfloat callFloat(JNIEnv *env, jobject obj, const char *name)
{
    jclass cls = (*env)->GetObjectClass(env, obj);

    return (*env)->CallFloatMethod(env, obj, (*env)->GetMethodID(env, cls, name, "()F"));
}

#define LIFECYCLE(name) \
    JNIEXPORT jboolean JNICALL Java_com_ixtatec_osdk_android_ActivityStub_##name(JNIEnv *env, jobject activity) \
    { \
        report(env, activity, #name); \
        return JNI_TRUE; \
    }

LIFECYCLE(nativeOnResume)
LIFECYCLE(nativeOnPause)
LIFECYCLE(nativeOnStart)
LIFECYCLE(nativeOnStop)
LIFECYCLE(nativeOnRestart)
LIFECYCLE(nativeOnDestroy)

JNIEXPORT jboolean JNICALL Java_com_ixtatec_osdk_android_ActivityStub_nativeOnAccelEvent(JNIEnv *env, jobject activity,
    jfloat x, jfloat y, jfloat z)
{
    char text[96];

    snprintf(text, sizeof text, "nativeOnAccelEvent(%g, %g, %g)", x, y, z);
    report(env, activity, text);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_ixtatec_osdk_android_ActivityStub_nativeOnKey(JNIEnv *env, jobject activity,
    jint which, jobject event)
{
    char text[96];

    snprintf(text, sizeof text, "nativeOnKey(%d, action %d)", which, callInt(env, event, "getAction"));
    report(env, activity, text);
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_ixtatec_osdk_android_ActivityStub_nativeOnTouchEvent(JNIEnv *env, jobject activity,
    jobject event)
{
    char text[96];

    snprintf(text, sizeof text, "nativeOnTouchEvent(action %d, %g, %g)", callInt(env, event, "getAction"),
        callFloat(env, event, "getX"), callFloat(env, event, "getY"));
    report(env, activity, text);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_ixtatec_osdk_android_OSDKGLSurfaceView_nativeOnSurfaceCreated(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_ixtatec_osdk_android_OSDKGLSurfaceView_nativeOnSurfaceChanged(JNIEnv *env, jclass cls,
    jint width, jint height)
{
}

JNIEXPORT void JNICALL Java_com_ixtatec_osdk_android_OSDKGLSurfaceView_nativeOnDrawFrame(JNIEnv *env, jclass cls)
{
}
