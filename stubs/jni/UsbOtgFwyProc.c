/*
 * Stand-in for the UsbOtgFwyProc library behind com.camera.otgwebcam.CameraPreview (USB OTG
 * webcam). A plain device stand-in: one simulated webcam showing moving colour bars, 25 frames a
 * second. InitCamera (which takes a size of at least 16x16 as the picture size; VideoCaptureUsb
 * passes its camera id and 0), prepareCamera and prepareCameraWithBase open it; stopCamera closes
 * it. While it is open, read and processCamera wait for the next frame and write it as YUV 4:2:0
 * into the (direct) buffer, returning the bytes written, or -1 when the webcam is closed or the
 * buffer too small. read takes the size from the bitmap, writes NV21 for format 0 and I420
 * otherwise, swaps U and V when its third argument is 1 (VideoCaptureUsb passes its swap-planes
 * setting there), and draws the frame into the bitmap; processCamera writes NV21 at the picture
 * size. drawImage draws the current frame into the bitmap.
 */
#include <jni.h>
#include <stdlib.h>
#include <unistd.h>

#define F(name) Java_com_camera_otgwebcam_CameraPreview_##name

/* 75% colour bars: white, yellow, cyan, green, magenta, red, blue, black (BT.601) */
static const unsigned char Y[8] = {180, 162, 131, 112, 84, 65, 35, 16};
static const unsigned char U[8] = {128, 44, 156, 72, 184, 100, 212, 128};
static const unsigned char V[8] = {128, 142, 44, 58, 198, 212, 114, 128};
static const jint RGB[8] = {0xbfbfbf, 0xbfbf00, 0x00bfbf, 0x00bf00, 0xbf00bf, 0xbf0000, 0x0000bf, 0x000000};

static volatile int opened = 0;
static int width = 640, height = 480, frame = 0;

static int bar(int x, int w) { return ((x + 4 * frame) * 8 / w) & 7; }

static jint fill_yuv(JNIEnv *env, jobject buf, int w, int h, int planar, int swap)
{
    unsigned char *p = (*env)->GetDirectBufferAddress(env, buf), *u, *v;
    int x, y, step = planar ? 1 : 2;

    if (p == NULL || w <= 0 || h <= 0 || (*env)->GetDirectBufferCapacity(env, buf) < (jlong)w * h * 3 / 2)
        return -1;
    /* NV21 is Y then V,U pairs; I420 is Y, U, V planes */
    v = p + w * h;
    u = planar ? v + w * h / 4 : v + 1;
    if (planar) { unsigned char *t = u; u = v; v = t; }
    if (swap) { unsigned char *t = u; u = v; v = t; }
    for (y = 0; y < h; y++)
        for (x = 0; x < w; x++)
            p[y * w + x] = Y[bar(x, w)];
    for (y = 0; y < h / 2; y++)
        for (x = 0; x < w / 2; x++) {
            u[(y * (w / 2) + x) * step] = U[bar(2 * x, w)];
            v[(y * (w / 2) + x) * step] = V[bar(2 * x, w)];
        }
    return w * h * 3 / 2;
}

static int bitmap_size(JNIEnv *env, jobject bmp, const char *name)
{
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bmp), name, "()I");
    return m ? (*env)->CallIntMethod(env, bmp, m) : 0;
}

static void draw(JNIEnv *env, jobject bmp)
{
    int w = bitmap_size(env, bmp, "getWidth"), h = bitmap_size(env, bmp, "getHeight"), x, y;
    jmethodID set = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bmp), "setPixels", "([IIIIIII)V");
    jint *px = malloc(sizeof(jint) * (w > 0 ? w : 1) * (h > 0 ? h : 1));
    jintArray a = (w > 0 && h > 0) ? (*env)->NewIntArray(env, w * h) : NULL;

    if (set != NULL && px != NULL && a != NULL) {
        for (y = 0; y < h; y++)
            for (x = 0; x < w; x++)
                px[y * w + x] = (jint)(0xff000000u | (unsigned)RGB[bar(x, w)]);
        (*env)->SetIntArrayRegion(env, a, 0, w * h, px);
        (*env)->CallVoidMethod(env, bmp, set, a, 0, w, 0, 0, w, h);
    }
    free(px);
}

/* waits for the next frame; 0 when the webcam is closed */
static int next_frame(void)
{
    if (!opened)
        return 0;
    usleep(1000000 / 25);
    frame++;
    return opened;
}

JNIEXPORT jint JNICALL F(read)(JNIEnv *env, jobject obj, jobject buf, jint fmt, jint swap, jobject bmp)
{
    int w = bmp ? bitmap_size(env, bmp, "getWidth") : width, h = bmp ? bitmap_size(env, bmp, "getHeight") : height;
    jint n;

    if (!next_frame())
        return -1;
    n = fill_yuv(env, buf, w, h, fmt != 0, swap == 1);
    if (n > 0 && bmp != NULL)
        draw(env, bmp);
    return n;
}

JNIEXPORT jint JNICALL F(GetCameraSupportFormat)(JNIEnv *env, jobject obj) { return 0; }

JNIEXPORT jintArray JNICALL F(GetCameraSupportSize)(JNIEnv *env, jobject obj, jint fmt)
{
    jint s[2] = {width, height};
    jintArray a = (*env)->NewIntArray(env, 2);
    if (a != NULL)
        (*env)->SetIntArrayRegion(env, a, 0, 2, s);
    return a;
}

JNIEXPORT jint JNICALL F(InitCamera)(JNIEnv *env, jobject obj, jint w, jint h)
{
    if (w >= 16 && h >= 16) { width = w; height = h; }
    opened = 1;
    return 0;
}

JNIEXPORT jint JNICALL F(prepareCamera)(JNIEnv *env, jobject obj) { opened = 1; return 0; }
JNIEXPORT jint JNICALL F(prepareCameraWithBase)(JNIEnv *env, jobject obj) { opened = 1; return 0; }
JNIEXPORT jint JNICALL F(processCamera)(JNIEnv *env, jobject obj, jobject buf) { return next_frame() ? fill_yuv(env, buf, width, height, 0, 0) : -1; }
JNIEXPORT jint JNICALL F(stopCamera)(JNIEnv *env, jobject obj) { opened = 0; return 0; }
JNIEXPORT void JNICALL F(drawImage)(JNIEnv *env, jobject obj, jobject buf, jobject bmp) { if (bmp != NULL) draw(env, bmp); }
JNIEXPORT void JNICALL F(setPictureSize)(JNIEnv *env, jobject obj, jint w, jint h) { if (w >= 16 && h >= 16) { width = w; height = h; } }
