/*
 * Stand-in for the swopus library behind sw.term.core.Opus: hands on to Debian's libopus.
 * Written from the Java declarations and AudioCodecOpus, the caller.
 */
#include <jni.h>
#include <stdlib.h>
#include <opus/opus.h>

#define MAX_CODECS 64

struct codec {
    OpusEncoder *enc;
    OpusDecoder *dec;
    int channels;
};

static struct codec codecs[MAX_CODECS];

static int new_slot(void)
{
    int i;
    for (i = 0; i < MAX_CODECS; i++)
        if (codecs[i].enc == NULL && codecs[i].dec == NULL)
            return i;
    return -1;
}

static struct codec *slot(jint id)
{
    if (id < 1 || id > MAX_CODECS)
        return NULL;
    return &codecs[id - 1];
}

/* AudioCodecOpus passes bitrate, VBR and in-band FEC in the last three places. */
JNIEXPORT jint JNICALL Java_sw_term_core_Opus_encoderCreate(JNIEnv *env, jobject obj, jint rate, jint channels, jint bitrate, jint vbr, jint inbandFec)
{
    int err = 0, i = new_slot();
    OpusEncoder *enc;
    if (i < 0 || channels < 1 || channels > 2)
        return 0;
    enc = opus_encoder_create(rate, channels, OPUS_APPLICATION_VOIP, &err);
    if (enc == NULL || err != OPUS_OK)
        return 0;
    if (bitrate >= 500 && bitrate <= 512000)
        opus_encoder_ctl(enc, OPUS_SET_BITRATE(bitrate));
    opus_encoder_ctl(enc, OPUS_SET_VBR(vbr != 0 ? 1 : 0));
    opus_encoder_ctl(enc, OPUS_SET_INBAND_FEC(inbandFec != 0 ? 1 : 0));
    codecs[i].enc = enc;
    codecs[i].channels = channels;
    return i + 1;
}

JNIEXPORT void JNICALL Java_sw_term_core_Opus_encoderDestroy(JNIEnv *env, jobject obj, jint id)
{
    struct codec *c = slot(id);
    if (c != NULL && c->enc != NULL) {
        opus_encoder_destroy(c->enc);
        c->enc = NULL;
    }
}

/* samples: 16-bit samples in pcm (all channels). Returns the Opus byte count or <= 0. */
JNIEXPORT jint JNICALL Java_sw_term_core_Opus_encode(JNIEnv *env, jobject obj, jint id, jobject pcm, jobject opus, jint samples)
{
    struct codec *c = slot(id);
    const opus_int16 *in;
    unsigned char *out;
    jlong outCap;
    if (c == NULL || c->enc == NULL || pcm == NULL || opus == NULL)
        return -1;
    in = (*env)->GetDirectBufferAddress(env, pcm);
    out = (*env)->GetDirectBufferAddress(env, opus);
    outCap = (*env)->GetDirectBufferCapacity(env, opus);
    if (in == NULL || out == NULL || outCap <= 0)
        return -1;
    return opus_encode(c->enc, in, samples / c->channels, out, (opus_int32)outCap);
}

JNIEXPORT jint JNICALL Java_sw_term_core_Opus_decoderCreate(JNIEnv *env, jobject obj, jint rate, jint channels)
{
    int err = 0, i = new_slot();
    OpusDecoder *dec;
    if (i < 0 || channels < 1 || channels > 2)
        return 0;
    dec = opus_decoder_create(rate, channels, &err);
    if (dec == NULL || err != OPUS_OK)
        return 0;
    codecs[i].dec = dec;
    codecs[i].channels = channels;
    return i + 1;
}

JNIEXPORT void JNICALL Java_sw_term_core_Opus_decoderDestroy(JNIEnv *env, jobject obj, jint id)
{
    struct codec *c = slot(id);
    if (c != NULL && c->dec != NULL) {
        opus_decoder_destroy(c->dec);
        c->dec = NULL;
    }
}

/* The caller passes its decode-FEC flag last; the output room comes from pcm's capacity.
 * Returns the number of 16-bit samples written (all channels). */
JNIEXPORT jint JNICALL Java_sw_term_core_Opus_decode(JNIEnv *env, jobject obj, jint id, jobject opus, jint opusBytes, jobject pcm, jint fec)
{
    struct codec *c = slot(id);
    const unsigned char *in;
    opus_int16 *out;
    jlong outCap;
    int n;
    if (c == NULL || c->dec == NULL || opus == NULL || pcm == NULL)
        return -1;
    in = (*env)->GetDirectBufferAddress(env, opus);
    out = (*env)->GetDirectBufferAddress(env, pcm);
    outCap = (*env)->GetDirectBufferCapacity(env, pcm);
    if (in == NULL || out == NULL)
        return -1;
    n = opus_decode(c->dec, opusBytes > 0 ? in : NULL, opusBytes, out,
                    (int)(outCap / 2 / c->channels), fec == 1 ? 1 : 0);
    return n > 0 ? n * c->channels : n;
}

JNIEXPORT jstring JNICALL Java_sw_term_core_Opus_version(JNIEnv *env, jobject obj)
{
    return (*env)->NewStringUTF(env, opus_get_version_string());
}
