/*
 * Stand-in for the sinowave_mxuvc library behind
 * com.example.sino.sinowavemxuvcdemo.SinowaveMxuvc (Mxuvc USB camera). A plain stand-in: there
 * is no such camera here, so opening one throws and no frame is delivered.
 */
#include <jni.h>

#define F(name) Java_com_example_sino_sinowavemxuvcdemo_SinowaveMxuvc_##name

static void no_camera(JNIEnv *env)
{
    jclass ex = (*env)->FindClass(env, "java/lang/Exception");
    if (ex != NULL)
        (*env)->ThrowNew(env, ex, "no Mxuvc camera");
}

JNIEXPORT void JNICALL F(nativeInit)(JNIEnv *env, jobject obj, jint fd) { no_camera(env); }
JNIEXPORT void JNICALL F(start)(JNIEnv *env, jobject obj) { no_camera(env); }
JNIEXPORT jint JNICALL F(stop)(JNIEnv *env, jobject obj) { return 0; }
JNIEXPORT jint JNICALL F(alive)(JNIEnv *env, jobject obj) { return 0; }
JNIEXPORT jint JNICALL F(forceKeyFrame)(JNIEnv *env, jobject obj) { return -1; }
JNIEXPORT jint JNICALL F(getVideoChannelCount)(JNIEnv *env, jobject obj) { return 0; }
JNIEXPORT void JNICALL F(setVideoFormat)(JNIEnv *env, jobject obj, jint v) { no_camera(env); }
JNIEXPORT void JNICALL F(setVideoResolution)(JNIEnv *env, jobject obj, jint w, jint h) { no_camera(env); }
JNIEXPORT void JNICALL F(setVideoFrameRate)(JNIEnv *env, jobject obj, jint v) { no_camera(env); }
JNIEXPORT void JNICALL F(setVideoBitRate)(JNIEnv *env, jobject obj, jint v) { no_camera(env); }
JNIEXPORT void JNICALL F(setVideoKeyFrameInterval)(JNIEnv *env, jobject obj, jint v) { no_camera(env); }
JNIEXPORT void JNICALL F(nativeFree)(JNIEnv *env, jobject obj) {}
JNIEXPORT jint JNICALL F(getBrightness)(JNIEnv *env, jobject obj) { no_camera(env); return 0; }
JNIEXPORT void JNICALL F(setBrightness)(JNIEnv *env, jobject obj, jint v) { no_camera(env); }
JNIEXPORT jint JNICALL F(getContrast)(JNIEnv *env, jobject obj) { no_camera(env); return 0; }
JNIEXPORT void JNICALL F(setContrast)(JNIEnv *env, jobject obj, jint v) { no_camera(env); }
JNIEXPORT jint JNICALL F(getHue)(JNIEnv *env, jobject obj) { no_camera(env); return 0; }
JNIEXPORT void JNICALL F(setHue)(JNIEnv *env, jobject obj, jint v) { no_camera(env); }
JNIEXPORT jint JNICALL F(getSaturation)(JNIEnv *env, jobject obj) { no_camera(env); return 0; }
JNIEXPORT void JNICALL F(setSaturation)(JNIEnv *env, jobject obj, jint v) { no_camera(env); }
