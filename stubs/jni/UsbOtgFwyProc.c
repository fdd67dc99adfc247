/*
 * Stand-in for the UsbOtgFwyProc library behind com.camera.otgwebcam.CameraPreview (USB OTG
 * webcam). A plain stand-in: no webcam is attached, so opening one fails and nothing is read.
 */
#include <jni.h>

#define F(name) Java_com_camera_otgwebcam_CameraPreview_##name

JNIEXPORT jint JNICALL F(read)(JNIEnv *env, jobject obj, jobject buf, jint fmt, jint size, jobject bmp) { return -1; }
JNIEXPORT jint JNICALL F(GetCameraSupportFormat)(JNIEnv *env, jobject obj) { return -1; }
JNIEXPORT jintArray JNICALL F(GetCameraSupportSize)(JNIEnv *env, jobject obj, jint fmt) { return (*env)->NewIntArray(env, 0); }
JNIEXPORT jint JNICALL F(InitCamera)(JNIEnv *env, jobject obj, jint w, jint h) { return -1; }
JNIEXPORT jint JNICALL F(prepareCamera)(JNIEnv *env, jobject obj) { return -1; }
JNIEXPORT jint JNICALL F(prepareCameraWithBase)(JNIEnv *env, jobject obj) { return -1; }
JNIEXPORT jint JNICALL F(processCamera)(JNIEnv *env, jobject obj, jobject buf) { return -1; }
JNIEXPORT jint JNICALL F(stopCamera)(JNIEnv *env, jobject obj) { return 0; }
JNIEXPORT void JNICALL F(drawImage)(JNIEnv *env, jobject obj, jobject buf, jobject bmp) {}
JNIEXPORT void JNICALL F(setPictureSize)(JNIEnv *env, jobject obj, jint w, jint h) {}
