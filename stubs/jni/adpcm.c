/*
 * Stand-in for the adpcm library behind sw.term.core.Adpcm: IMA ADPCM, 4 bits a sample, on
 * 16-bit PCM. Written from the Java declarations: sample rate, channel count, bits per sample
 * (which must be 16).
 * No state is kept between calls: each block starts from predictor 0, step index 0.
 */
#include <jni.h>
#include <stdint.h>

static const int steps[89] = {
    7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66,
    73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408,
    449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066,
    2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630,
    9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767
};
static const int indexAdjust[16] = { -1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8 };

struct state { int pred; int index; };

static int decode_nibble(struct state *s, int code)
{
    int step = steps[s->index];
    int diff = step >> 3;
    if (code & 4) diff += step;
    if (code & 2) diff += step >> 1;
    if (code & 1) diff += step >> 2;
    s->pred += (code & 8) ? -diff : diff;
    if (s->pred > 32767) s->pred = 32767;
    if (s->pred < -32768) s->pred = -32768;
    s->index += indexAdjust[code & 15];
    if (s->index < 0) s->index = 0;
    if (s->index > 88) s->index = 88;
    return s->pred;
}

static int encode_sample(struct state *s, int sample)
{
    int step = steps[s->index];
    int diff = sample - s->pred;
    int code = 0;
    if (diff < 0) { code = 8; diff = -diff; }
    if (diff >= step) { code |= 4; diff -= step; }
    if (diff >= step >> 1) { code |= 2; diff -= step >> 1; }
    if (diff >= step >> 2) { code |= 1; }
    decode_nibble(s, code);
    return code;
}

JNIEXPORT jint JNICALL Java_sw_term_core_Adpcm_adpcmEncode(JNIEnv *env, jclass cls, jint rate, jint channels, jint bits, jobject pcm, jint pcmSize, jobject adpcm)
{
    const int16_t *in = (*env)->GetDirectBufferAddress(env, pcm);
    uint8_t *out = (*env)->GetDirectBufferAddress(env, adpcm);
    jlong cap = (*env)->GetDirectBufferCapacity(env, adpcm);
    struct state s = { 0, 0 };
    int n = pcmSize / 2, i;
    if (bits != 16 || in == NULL || out == NULL || (n + 1) / 2 > cap)
        return -1;
    for (i = 0; i < n; i++) {
        int code = encode_sample(&s, in[i]);
        if (i & 1) out[i / 2] |= (uint8_t)(code << 4);
        else out[i / 2] = (uint8_t)code;
    }
    return (n + 1) / 2;
}

JNIEXPORT jint JNICALL Java_sw_term_core_Adpcm_adpcmDecode(JNIEnv *env, jclass cls, jint rate, jint channels, jint bits, jobject adpcm, jint adpcmSize, jobject pcm)
{
    const uint8_t *in = (*env)->GetDirectBufferAddress(env, adpcm);
    int16_t *out = (*env)->GetDirectBufferAddress(env, pcm);
    jlong cap = (*env)->GetDirectBufferCapacity(env, pcm);
    struct state s = { 0, 0 };
    int i;
    if (bits != 16 || in == NULL || out == NULL || (jlong)adpcmSize * 4 > cap)
        return -1;
    for (i = 0; i < adpcmSize * 2; i++)
        out[i] = (int16_t)decode_nibble(&s, (i & 1) ? in[i / 2] >> 4 : in[i / 2] & 15);
    return adpcmSize * 4;
}

JNIEXPORT jstring JNICALL Java_sw_term_core_Adpcm_getVersion(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "ima-adpcm 1.0");
}
