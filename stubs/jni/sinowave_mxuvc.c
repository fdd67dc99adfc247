/*
 * Stand-in for the sinowave_mxuvc library behind
 * com.example.sino.sinowavemxuvcdemo.SinowaveMxuvc (Mxuvc USB camera, which encodes H.264 itself).
 * A plain device stand-in: one simulated camera per object that keeps the settings it is given
 * and, between start and stop, calls OnVideoFrameCallback from its own thread at the set frame
 * rate (640x480 at 25 frames a second until set). A frame is a 6-byte header (zeros) and then an
 * H.264 access unit in Annex-B form: SPS, PPS and one IDR slice of I_PCM macroblocks holding
 * moving colour bars of the set size (about 460 KB at 640x480; above 1280x720 a frame passes the
 * 2 MiB that MxuvcCap takes). Every frame is a key frame, whatever the format, bit rate and
 * key-frame interval; picture settings are only stored.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define F(name) Java_com_example_sino_sinowavemxuvcdemo_SinowaveMxuvc_##name

typedef struct {
    JavaVM *vm;
    jobject self;
    pthread_t thread;
    volatile int running;
    int format, width, height, fps, bitrate, gop;
    int picture[4]; /* brightness, contrast, hue, saturation */
} Cam;

/* 75% colour bars: white, yellow, cyan, green, magenta, red, blue, black (BT.601) */
static const unsigned char Y[8] = {180, 162, 131, 112, 84, 65, 35, 16};
static const unsigned char U[8] = {128, 44, 156, 72, 184, 100, 212, 128};
static const unsigned char V[8] = {128, 142, 44, 58, 198, 212, 114, 128};

typedef struct { unsigned char *p; size_t n; int bits; unsigned acc; } Bits;

static void put(Bits *b, unsigned v, int n)
{
    while (n--) {
        b->acc = (b->acc << 1) | ((v >> n) & 1);
        if (++b->bits == 8) { b->p[b->n++] = (unsigned char)b->acc; b->acc = 0; b->bits = 0; }
    }
}

static void ue(Bits *b, unsigned v)
{
    int n = 0;
    while ((v + 1) >> n) n++;
    put(b, 0, n - 1);
    put(b, v + 1, n);
}

static void align(Bits *b, int stop)
{
    if (stop) put(b, 1, 1);
    while (b->bits) put(b, 0, 1);
}

/* start code, NAL header and payload with emulation-prevention bytes */
static size_t nal(unsigned char *out, int hdr, const unsigned char *r, size_t n)
{
    size_t o = 0, i;
    int zeros = 0;
    out[o++] = 0; out[o++] = 0; out[o++] = 0; out[o++] = 1; out[o++] = (unsigned char)hdr;
    for (i = 0; i < n; i++) {
        if (zeros >= 2 && r[i] <= 3) { out[o++] = 3; zeros = 0; }
        out[o++] = r[i];
        zeros = r[i] ? 0 : zeros + 1;
    }
    return o;
}

static size_t make_frame(int w, int h, int n, unsigned char *out, unsigned char *rbsp)
{
    int mbw = (w + 15) / 16, mbh = (h + 15) / 16, mx, my, x, y;
    size_t o = 6;
    Bits b = {rbsp, 0, 0, 0};

    memset(out, 0, 6);
    /* SPS: baseline, level 4, POC type 2, one reference frame, cropped to w x h */
    put(&b, 66, 8); put(&b, 0xc0, 8); put(&b, 40, 8);
    ue(&b, 0); ue(&b, 0); ue(&b, 2); ue(&b, 1); put(&b, 0, 1);
    ue(&b, mbw - 1); ue(&b, mbh - 1); put(&b, 1, 1); put(&b, 1, 1);
    if (mbw * 16 != w || mbh * 16 != h) {
        put(&b, 1, 1); ue(&b, 0); ue(&b, (mbw * 16 - w) / 2); ue(&b, 0); ue(&b, (mbh * 16 - h) / 2);
    } else
        put(&b, 0, 1);
    put(&b, 0, 1);
    align(&b, 1);
    o += nal(out + o, 0x67, rbsp, b.n);
    /* PPS: CAVLC, no slice groups, deblocking control present */
    b.n = 0;
    ue(&b, 0); ue(&b, 0); put(&b, 0, 2); ue(&b, 0); ue(&b, 0); ue(&b, 0); put(&b, 0, 3);
    ue(&b, 0); ue(&b, 0); ue(&b, 0); put(&b, 4, 3);
    align(&b, 1);
    o += nal(out + o, 0x68, rbsp, b.n);
    /* IDR slice: type I, frame_num 0, alternating idr_pic_id, no deblocking, I_PCM macroblocks */
    b.n = 0;
    ue(&b, 0); ue(&b, 7); ue(&b, 0); put(&b, 0, 4); ue(&b, n & 1); put(&b, 0, 2); ue(&b, 0); ue(&b, 1);
    for (my = 0; my < mbh; my++)
        for (mx = 0; mx < mbw; mx++) {
            ue(&b, 25);
            align(&b, 0);
            for (y = 0; y < 16; y++)
                for (x = 0; x < 16; x++)
                    rbsp[b.n++] = Y[((mx * 16 + x + 4 * n) * 8 / (mbw * 16)) & 7];
            for (y = 0; y < 128; y++)
                rbsp[b.n++] = (y < 64 ? U : V)[((mx * 16 + (y & 7) * 2 + 4 * n) * 8 / (mbw * 16)) & 7];
        }
    align(&b, 1);
    return o + nal(out + o, 0x65, rbsp, b.n);
}

static void *run(void *arg)
{
    Cam *c = arg;
    JNIEnv *env;
    jmethodID cb;
    int n;

    if ((*c->vm)->AttachCurrentThreadAsDaemon(c->vm, (void **)&env, NULL) != 0)
        return NULL;
    cb = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, c->self), "OnVideoFrameCallback", "([BI)V");
    for (n = 0; c->running && cb != NULL; n++) {
        int w = c->width, h = c->height;
        size_t cap = (size_t)((w + 15) / 16) * ((h + 15) / 16) * 400 + 1024;
        unsigned char *out = malloc(cap), *rbsp = malloc(cap);
        if (out != NULL && rbsp != NULL) {
            size_t len = make_frame(w, h, n, out, rbsp);
            jbyteArray a = (*env)->NewByteArray(env, (jsize)len);
            if (a != NULL) {
                (*env)->SetByteArrayRegion(env, a, 0, (jsize)len, (const jbyte *)out);
                (*env)->CallVoidMethod(env, c->self, cb, a, (jint)len);
                (*env)->DeleteLocalRef(env, a);
            }
            if ((*env)->ExceptionCheck(env)) {
                (*env)->ExceptionDescribe(env);
                (*env)->ExceptionClear(env);
            }
        }
        free(out);
        free(rbsp);
        usleep(1000000 / (c->fps > 0 ? c->fps : 25));
    }
    (*c->vm)->DetachCurrentThread(c->vm);
    return NULL;
}

static jfieldID data_field(JNIEnv *env, jobject obj)
{
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "objData", "J");
}

/* the object's camera; throws when it was freed */
static Cam *cam(JNIEnv *env, jobject obj)
{
    Cam *c = (Cam *)(intptr_t)(*env)->GetLongField(env, obj, data_field(env, obj));
    if (c == NULL) {
        jclass ex = (*env)->FindClass(env, "java/lang/Exception");
        if (ex != NULL)
            (*env)->ThrowNew(env, ex, "Mxuvc camera closed");
    }
    return c;
}

static void stop_cam(Cam *c)
{
    if (!c->running)
        return;
    c->running = 0;
    if (pthread_equal(c->thread, pthread_self()))
        pthread_detach(c->thread);
    else
        pthread_join(c->thread, NULL);
}

JNIEXPORT void JNICALL F(nativeInit)(JNIEnv *env, jobject obj, jint fd)
{
    Cam *c = calloc(1, sizeof(Cam));
    if (c == NULL)
        return;
    (*env)->GetJavaVM(env, &c->vm);
    c->self = (*env)->NewGlobalRef(env, obj);
    c->width = 640; c->height = 480; c->fps = 25; c->gop = 50;
    c->picture[0] = c->picture[1] = c->picture[2] = c->picture[3] = 50;
    (*env)->SetLongField(env, obj, data_field(env, obj), (jlong)(intptr_t)c);
}

JNIEXPORT void JNICALL F(start)(JNIEnv *env, jobject obj)
{
    Cam *c = cam(env, obj);
    if (c == NULL || c->running)
        return;
    c->running = 1;
    if (pthread_create(&c->thread, NULL, run, c) != 0)
        c->running = 0;
}

JNIEXPORT jint JNICALL F(stop)(JNIEnv *env, jobject obj)
{
    Cam *c = (Cam *)(intptr_t)(*env)->GetLongField(env, obj, data_field(env, obj));
    if (c != NULL)
        stop_cam(c);
    return 0;
}

JNIEXPORT void JNICALL F(nativeFree)(JNIEnv *env, jobject obj)
{
    Cam *c = (Cam *)(intptr_t)(*env)->GetLongField(env, obj, data_field(env, obj));
    if (c == NULL)
        return;
    stop_cam(c);
    (*env)->DeleteGlobalRef(env, c->self);
    (*env)->SetLongField(env, obj, data_field(env, obj), 0);
    free(c);
}

JNIEXPORT jint JNICALL F(alive)(JNIEnv *env, jobject obj) { return (*env)->GetLongField(env, obj, data_field(env, obj)) != 0; }
JNIEXPORT jint JNICALL F(forceKeyFrame)(JNIEnv *env, jobject obj) { return 0; }
JNIEXPORT jint JNICALL F(getVideoChannelCount)(JNIEnv *env, jobject obj) { return cam(env, obj) != NULL; }
JNIEXPORT void JNICALL F(setVideoFormat)(JNIEnv *env, jobject obj, jint v) { Cam *c = cam(env, obj); if (c) c->format = v; }
JNIEXPORT void JNICALL F(setVideoResolution)(JNIEnv *env, jobject obj, jint w, jint h)
{
    Cam *c = cam(env, obj);
    if (c != NULL && w > 0 && h > 0) { c->width = w; c->height = h; }
}
JNIEXPORT void JNICALL F(setVideoFrameRate)(JNIEnv *env, jobject obj, jint v) { Cam *c = cam(env, obj); if (c && v > 0) c->fps = v; }
JNIEXPORT void JNICALL F(setVideoBitRate)(JNIEnv *env, jobject obj, jint v) { Cam *c = cam(env, obj); if (c) c->bitrate = v; }
JNIEXPORT void JNICALL F(setVideoKeyFrameInterval)(JNIEnv *env, jobject obj, jint v) { Cam *c = cam(env, obj); if (c) c->gop = v; }

#define PICTURE(Name, i) \
    JNIEXPORT jint JNICALL F(get##Name)(JNIEnv *env, jobject obj) { Cam *c = cam(env, obj); return c ? c->picture[i] : 0; } \
    JNIEXPORT void JNICALL F(set##Name)(JNIEnv *env, jobject obj, jint v) { Cam *c = cam(env, obj); if (c) c->picture[i] = v; }
PICTURE(Brightness, 0)
PICTURE(Contrast, 1)
PICTURE(Hue, 2)
PICTURE(Saturation, 3)
