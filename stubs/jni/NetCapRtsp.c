/*
 * Stand-in for the NetCapRtsp library behind sw.term.core.NetCapRtsp (RTSP network-camera
 * capture). A plain stand-in: no camera is ever reached, so logins fail and no frame is delivered.
 */
#include <jni.h>

#define F(name) Java_sw_term_core_NetCapRtsp_##name

JNIEXPORT void JNICALL F(test)(JNIEnv *env, jclass cls) {}
JNIEXPORT jint JNICALL F(init)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL F(release)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL F(loginNetDevice)(JNIEnv *env, jclass cls, jstring conn, jstring user, jstring pwd, jstring uuid,
                                         jint port, jint index, jint codecType, jint trans, jint secodes) { return -1; }
JNIEXPORT jint JNICALL F(logoutNetDevice)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL F(setCodecParam)(JNIEnv *env, jclass cls, jint a, jint b) { return -1; }
JNIEXPORT jint JNICALL F(insetKeyFrame)(JNIEnv *env, jclass cls) { return -1; }
JNIEXPORT jint JNICALL F(codecPTZControl)(JNIEnv *env, jclass cls, jint cmd, jchar p1, jint p2, jchar p3) { return -1; }
JNIEXPORT jint JNICALL F(getWidth)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL F(getHeight)(JNIEnv *env, jclass cls) { return 0; }
