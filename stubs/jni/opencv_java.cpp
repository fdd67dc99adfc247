// Stand-in for the native library of OpenCV's Java classes (libopencv_java.so, loaded by the
// OpenCVLoader stand-in): the natives of the stand-ins in stubs/opencv, handed on to Debian's
// OpenCV (libopencv-imgcodecs-dev):
//   Highgui.nImwrite(filename, rows, cols, type, data): writes the 8-bit image whose pixels are
//     data (row by row, channels interleaved) with cv::imwrite; false when it cannot.
#include <jni.h>

#include <opencv2/core.hpp>
#include <opencv2/imgcodecs.hpp>

extern "C" JNIEXPORT jboolean JNICALL
Java_org_opencv_highgui_Highgui_nImwrite(JNIEnv *env, jclass, jstring filename, jint rows,
        jint cols, jint type, jbyteArray data)
{
    if (filename == NULL || data == NULL || rows <= 0 || cols <= 0) {
        return JNI_FALSE;
    }
    cv::Mat img(rows, cols, CV_MAKETYPE(CV_8U, (type >> 3) + 1));
    jsize length = (jsize) (img.total() * img.elemSize());
    if (env->GetArrayLength(data) < length) {
        return JNI_FALSE;
    }
    env->GetByteArrayRegion(data, 0, length, (jbyte *) img.data);
    const char *name = env->GetStringUTFChars(filename, NULL);
    bool written = false;
    try {
        written = cv::imwrite(name, img);
    } catch (const cv::Exception &) {
        written = false;
    }
    env->ReleaseStringUTFChars(filename, name);
    return written ? JNI_TRUE : JNI_FALSE;
}
