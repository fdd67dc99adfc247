/*
 * Stand-in for the speex JNI library behind com.lanralix.speex.SpeexUtils: hands on to Debian's
 * libspeex (narrowband, 8000 Hz, the rate Saudioclient records at). Written from the Java
 * declarations and Saudioclient's calls: open(compression) sets the encoder quality; encode takes
 * `size` samples from lin[offset] and returns the encoded byte count; decode takes `size` encoded
 * bytes and returns the samples written to lin. One encoder and one decoder for the process.
 */
#include <jni.h>
#include <speex/speex.h>

static void *enc_state, *dec_state;
static SpeexBits ebits, dbits;
static int frame_size;

JNIEXPORT jint JNICALL Java_com_lanralix_speex_SpeexUtils_open(JNIEnv *env, jobject self, jint compression)
{
    int q = compression;
    if (enc_state) return 0;
    speex_bits_init(&ebits);
    speex_bits_init(&dbits);
    enc_state = speex_encoder_init(&speex_nb_mode);
    dec_state = speex_decoder_init(&speex_nb_mode);
    speex_encoder_ctl(enc_state, SPEEX_SET_QUALITY, &q);
    speex_encoder_ctl(enc_state, SPEEX_GET_FRAME_SIZE, &frame_size);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_lanralix_speex_SpeexUtils_getFrameSize(JNIEnv *env, jobject self)
{
    return frame_size;
}

JNIEXPORT jint JNICALL Java_com_lanralix_speex_SpeexUtils_encode(JNIEnv *env, jobject self,
        jshortArray lin, jint offset, jbyteArray encoded, jint size)
{
    jshort buf[frame_size > 0 ? frame_size : 1];
    jsize cap = (*env)->GetArrayLength(env, encoded);
    int n = 0, done;
    if (!enc_state) return 0;
    speex_bits_reset(&ebits);
    for (done = 0; done + frame_size <= size; done += frame_size) {
        (*env)->GetShortArrayRegion(env, lin, offset + done, frame_size, buf);
        speex_encode_int(enc_state, buf, &ebits);
    }
    if (speex_bits_nbytes(&ebits) > cap) return 0;
    {
        char out[cap > 0 ? cap : 1];
        n = speex_bits_write(&ebits, out, cap);
        (*env)->SetByteArrayRegion(env, encoded, 0, n, (jbyte *) out);
    }
    return n;
}

JNIEXPORT jint JNICALL Java_com_lanralix_speex_SpeexUtils_decode(JNIEnv *env, jobject self,
        jbyteArray encoded, jshortArray lin, jint size)
{
    jsize cap = (*env)->GetArrayLength(env, lin);
    char in[size > 0 ? size : 1];
    jshort buf[frame_size > 0 ? frame_size : 1];
    int done = 0;
    if (!dec_state || size <= 0) return 0;
    (*env)->GetByteArrayRegion(env, encoded, 0, size, (jbyte *) in);
    speex_bits_read_from(&dbits, in, size);
    while (done + frame_size <= cap && speex_decode_int(dec_state, &dbits, buf) == 0) {
        (*env)->SetShortArrayRegion(env, lin, done, frame_size, buf);
        done += frame_size;
        if (speex_bits_remaining(&dbits) < 8) break;
    }
    return done;
}

JNIEXPORT void JNICALL Java_com_lanralix_speex_SpeexUtils_close(JNIEnv *env, jobject self)
{
    if (!enc_state) return;
    speex_encoder_destroy(enc_state);
    speex_decoder_destroy(dec_state);
    speex_bits_destroy(&ebits);
    speex_bits_destroy(&dbits);
    enc_state = dec_state = 0;
}
