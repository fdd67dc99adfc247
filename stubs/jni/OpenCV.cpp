// Stand-in for the panorama helper's native library (libOpenCV.so: the natives of
// com.lanralix.lpimage.OpenCvHelper, not served). It hands the work on to Debian's OpenCV
// (libopencv-stitching-dev, libopencv-imgcodecs-dev):
//   gray(buf, w, h): the w*h ARGB pixels of buf as grey ARGB pixels (alpha kept), a new array;
//   sitchimg(Dir, addres, imglist, size): reads <Dir><index>.jpg for the first size indexes of
//     imglist, stitches them into a panorama with OpenCV's Stitcher and puts it, 8-bit BGR, into
//     the Mat whose native address is addres. With fewer than two pictures, or when they do not
//     stitch, that Mat is left as the caller made it.
// The Mat is the Java-side stand-in (stubs/opencv), whose address is a handle: the result goes
// in through its static Java members Mat.n_create and Mat.nPutB, never through memory.
#include <jni.h>

#include <string>
#include <vector>

#include <opencv2/core.hpp>
#include <opencv2/imgcodecs.hpp>
#include <opencv2/imgproc.hpp>
#include <opencv2/stitching.hpp>

// CV_8UC3 has the same value in every OpenCV version (16).
static const int MAT_TYPE_8UC3 = 16;

extern "C" JNIEXPORT jintArray JNICALL
Java_com_lanralix_lpimage_OpenCvHelper_gray(JNIEnv *env, jclass, jintArray buf, jint w, jint h)
{
    if (buf == NULL || w <= 0 || h <= 0 || env->GetArrayLength(buf) < (jsize) w * h) {
        return NULL;
    }
    std::vector<jint> pixels((size_t) w * h);
    env->GetIntArrayRegion(buf, 0, w * h, pixels.data());
    // An ARGB int in memory (little-endian) is the bytes B, G, R, A.
    cv::Mat bgra(h, w, CV_8UC4, pixels.data());
    cv::Mat grey;
    cv::cvtColor(bgra, grey, cv::COLOR_BGRA2GRAY);
    for (size_t i = 0; i < pixels.size(); i++) {
        jint g = grey.data[i];
        pixels[i] = (pixels[i] & 0xFF000000) | (g << 16) | (g << 8) | g;
    }
    jintArray out = env->NewIntArray(w * h);
    if (out != NULL) {
        env->SetIntArrayRegion(out, 0, w * h, pixels.data());
    }
    return out;
}

extern "C" JNIEXPORT void JNICALL
Java_com_lanralix_lpimage_OpenCvHelper_sitchimg(JNIEnv *env, jclass, jstring dir, jlong addres,
        jintArray imglist, jint size)
{
    if (dir == NULL || imglist == NULL || addres == 0) {
        return;
    }
    const char *chars = env->GetStringUTFChars(dir, NULL);
    std::string base(chars);
    env->ReleaseStringUTFChars(dir, chars);

    jsize count = env->GetArrayLength(imglist);
    if (size < count) {
        count = size;
    }
    std::vector<jint> indexes(count > 0 ? count : 0);
    env->GetIntArrayRegion(imglist, 0, count, indexes.data());

    std::vector<cv::Mat> images;
    for (jint index : indexes) {
        cv::Mat img = cv::imread(base + std::to_string(index) + ".jpg", cv::IMREAD_COLOR);
        if (!img.empty()) {
            images.push_back(img);
        }
    }
    if (images.size() < 2) {
        return;
    }

    cv::Mat pano;
    try {
        cv::Ptr<cv::Stitcher> stitcher = cv::Stitcher::create(cv::Stitcher::PANORAMA);
        if (stitcher->stitch(images, pano) != cv::Stitcher::OK || pano.empty()) {
            return;
        }
    } catch (const cv::Exception &) {
        return;
    }
    if (pano.type() != CV_8UC3) {
        pano.convertTo(pano, CV_8UC3);
    }
    if (!pano.isContinuous()) {
        pano = pano.clone();
    }

    jclass matClass = env->FindClass("org/opencv/core/Mat");
    if (matClass == NULL) {
        return;
    }
    jmethodID create = env->GetStaticMethodID(matClass, "n_create", "(JIII)V");
    jmethodID put = env->GetStaticMethodID(matClass, "nPutB", "(JIII[B)I");
    if (create == NULL || put == NULL) {
        return;
    }
    jsize length = (jsize) (pano.total() * pano.elemSize());
    jbyteArray bytes = env->NewByteArray(length);
    if (bytes == NULL) {
        return;
    }
    env->SetByteArrayRegion(bytes, 0, length, (const jbyte *) pano.data);
    env->CallStaticVoidMethod(matClass, create, addres, (jint) pano.rows, (jint) pano.cols,
            (jint) MAT_TYPE_8UC3);
    if (!env->ExceptionCheck()) {
        env->CallStaticIntMethod(matClass, put, addres, (jint) 0, (jint) 0, length, bytes);
    }
    env->DeleteLocalRef(bytes);
}
