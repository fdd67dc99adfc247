/*
 * Stand-in for the FFmpeg_sw library behind sw.term.core.H264Dec_FF: H.264 decoding through
 * Debian's libavcodec. Written from the Java declarations and VideoDecH264Soft, the caller.
 * Colour formats: 0 YUV420 planar, 1 RGB565 little-endian, 2 BGR32.
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>
#include <libavcodec/avcodec.h>

#define MAX_DECODERS 16

struct decoder {
    AVCodecContext *ctx;
    AVPacket *pkt;
    AVFrame *frame;
    int ready;
};

static struct decoder decoders[MAX_DECODERS];

static struct decoder *slot(jint h)
{
    if (h < 1 || h > MAX_DECODERS || decoders[h - 1].ctx == NULL)
        return NULL;
    return &decoders[h - 1];
}

JNIEXPORT jint JNICALL Java_sw_term_core_H264Dec_1FF_initDec(JNIEnv *env, jclass cls)
{
    const AVCodec *codec = avcodec_find_decoder(AV_CODEC_ID_H264);
    int i;
    if (codec == NULL)
        return 0;
    for (i = 0; i < MAX_DECODERS; i++) {
        if (decoders[i].ctx == NULL) {
            struct decoder *d = &decoders[i];
            d->ctx = avcodec_alloc_context3(codec);
            d->pkt = av_packet_alloc();
            d->frame = av_frame_alloc();
            if (d->ctx == NULL || d->pkt == NULL || d->frame == NULL
                || avcodec_open2(d->ctx, codec, NULL) < 0) {
                avcodec_free_context(&d->ctx);
                av_packet_free(&d->pkt);
                av_frame_free(&d->frame);
                return 0;
            }
            d->ready = 0;
            return i + 1;
        }
    }
    return 0;
}

JNIEXPORT void JNICALL Java_sw_term_core_H264Dec_1FF_freeDec(JNIEnv *env, jclass cls, jint h)
{
    struct decoder *d = slot(h);
    if (d != NULL) {
        avcodec_free_context(&d->ctx);
        av_packet_free(&d->pkt);
        av_frame_free(&d->frame);
        d->ready = 0;
    }
}

/* Returns 1 when a picture is ready for outData, 0 when more input is needed, < 0 on error. */
JNIEXPORT jint JNICALL Java_sw_term_core_H264Dec_1FF_inData(JNIEnv *env, jclass cls, jint h, jobject data, jint offs, jint size, jlong ts)
{
    struct decoder *d = slot(h);
    uint8_t *p;
    jlong cap;
    int ret;
    if (d == NULL || data == NULL || offs < 0 || size <= 0)
        return -1;
    p = (*env)->GetDirectBufferAddress(env, data);
    cap = (*env)->GetDirectBufferCapacity(env, data);
    if (p == NULL) {
        jbyteArray arr;
        jclass bc = (*env)->GetObjectClass(env, data);
        jmethodID mid = (*env)->GetMethodID(env, bc, "array", "()[B");
        arr = mid ? (jbyteArray)(*env)->CallObjectMethod(env, data, mid) : NULL;
        if ((*env)->ExceptionCheck(env) || arr == NULL) {
            (*env)->ExceptionClear(env);
            return -1;
        }
        if ((jlong)offs + size > (*env)->GetArrayLength(env, arr))
            return -1;
        if (av_new_packet(d->pkt, size) < 0)
            return -1;
        (*env)->GetByteArrayRegion(env, arr, offs, size, (jbyte *)d->pkt->data);
    } else {
        if ((jlong)offs + size > cap)
            return -1;
        if (av_new_packet(d->pkt, size) < 0)
            return -1;
        memcpy(d->pkt->data, p + offs, (size_t)size);
    }
    d->pkt->pts = ts;
    ret = avcodec_send_packet(d->ctx, d->pkt);
    av_packet_unref(d->pkt);
    if (ret < 0 && ret != AVERROR(EAGAIN))
        return ret;
    av_frame_unref(d->frame);
    ret = avcodec_receive_frame(d->ctx, d->frame);
    d->ready = (ret == 0);
    if (ret == AVERROR(EAGAIN))
        return 0;
    return ret < 0 ? ret : 1;
}

JNIEXPORT jint JNICALL Java_sw_term_core_H264Dec_1FF_getWidth(JNIEnv *env, jclass cls, jint h)
{
    struct decoder *d = slot(h);
    return d ? d->ctx->width : 0;
}

JNIEXPORT jint JNICALL Java_sw_term_core_H264Dec_1FF_getHeight(JNIEnv *env, jclass cls, jint h)
{
    struct decoder *d = slot(h);
    return d ? d->ctx->height : 0;
}

JNIEXPORT jint JNICALL Java_sw_term_core_H264Dec_1FF_getOutSize(JNIEnv *env, jclass cls, jint h, jint fmt)
{
    struct decoder *d = slot(h);
    int px;
    if (d == NULL)
        return 0;
    px = d->ctx->width * d->ctx->height;
    return fmt == 0 ? px * 3 / 2 : fmt == 1 ? px * 2 : px * 4;
}

static int clamp(int v) { return v < 0 ? 0 : v > 255 ? 255 : v; }

/* Writes the ready picture into out; returns its byte count, or -1 when none is ready. */
JNIEXPORT jlong JNICALL Java_sw_term_core_H264Dec_1FF_outData(JNIEnv *env, jclass cls, jint h, jobject out, jint fmt)
{
    struct decoder *d = slot(h);
    AVFrame *f;
    uint8_t *o;
    jlong cap, need;
    int w, ht, x, y;
    if (d == NULL || !d->ready || out == NULL)
        return -1;
    f = d->frame;
    w = f->width;
    ht = f->height;
    if (f->format != AV_PIX_FMT_YUV420P && f->format != AV_PIX_FMT_YUVJ420P)
        return -1;
    o = (*env)->GetDirectBufferAddress(env, out);
    cap = (*env)->GetDirectBufferCapacity(env, out);
    need = fmt == 0 ? (jlong)w * ht * 3 / 2 : fmt == 1 ? (jlong)w * ht * 2 : (jlong)w * ht * 4;
    if (o == NULL || cap < need)
        return -1;
    if (fmt == 0) {
        for (y = 0; y < ht; y++)
            memcpy(o + (size_t)y * w, f->data[0] + (size_t)y * f->linesize[0], (size_t)w);
        o += (size_t)w * ht;
        for (y = 0; y < ht / 2; y++)
            memcpy(o + (size_t)y * (w / 2), f->data[1] + (size_t)y * f->linesize[1], (size_t)(w / 2));
        o += (size_t)(w / 2) * (ht / 2);
        for (y = 0; y < ht / 2; y++)
            memcpy(o + (size_t)y * (w / 2), f->data[2] + (size_t)y * f->linesize[2], (size_t)(w / 2));
    } else {
        for (y = 0; y < ht; y++) {
            for (x = 0; x < w; x++) {
                int Y = f->data[0][y * f->linesize[0] + x] - 16;
                int U = f->data[1][(y / 2) * f->linesize[1] + x / 2] - 128;
                int V = f->data[2][(y / 2) * f->linesize[2] + x / 2] - 128;
                int r = clamp((298 * Y + 409 * V + 128) >> 8);
                int g = clamp((298 * Y - 100 * U - 208 * V + 128) >> 8);
                int b = clamp((298 * Y + 516 * U + 128) >> 8);
                if (fmt == 1) {
                    uint16_t v = (uint16_t)(((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3));
                    o[2 * ((size_t)y * w + x)] = (uint8_t)(v & 0xff);
                    o[2 * ((size_t)y * w + x) + 1] = (uint8_t)(v >> 8);
                } else {
                    uint8_t *px = o + 4 * ((size_t)y * w + x);
                    px[0] = (uint8_t)b; px[1] = (uint8_t)g; px[2] = (uint8_t)r; px[3] = 0xff;
                }
            }
        }
    }
    d->ready = 0;
    return need;
}
