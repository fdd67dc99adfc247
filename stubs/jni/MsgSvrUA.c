/*
 * Stand-in for the MsgSvrUA library behind sw.vc3.newua.MsgSvrUA (the new-UA message link,
 * TCP 6802) and its MsgReader/MsgWriter. No server of that kind is served here: connect reports
 * failure and sendMsg sends nothing. The writer and reader work on a plain text form:
 *     REQ <protocol> <cseq> <cmd>            or    RSP <protocol> <cseq> <code> <description>
 *     <name>=<value>                         (one line each)
 *     (an empty line, then the content)
 * Lines end with CR LF; strings are the GBK bytes the Java side passes.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>

#define UA(name) Java_sw_vc3_newua_MsgSvrUA_##name
#define RD(name) Java_sw_vc3_newua_MsgSvrUA_00024MsgReader_##name
#define WR(name) Java_sw_vc3_newua_MsgSvrUA_00024MsgWriter_##name

JNIEXPORT void JNICALL UA(setExpires)(JNIEnv *env, jclass cls, jint exp) {}
JNIEXPORT void JNICALL UA(setAutoReconnect)(JNIEnv *env, jclass cls, jboolean on, jint wait) {}
JNIEXPORT void JNICALL UA(setNeedIntercrossAuthenticate)(JNIEnv *env, jclass cls, jboolean on) {}
JNIEXPORT jint JNICALL UA(init)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jboolean JNICALL UA(connect)(JNIEnv *env, jclass cls, jstring server, jint port, jstring user, jstring pwd,
                                       jboolean tcp, jint timeout) { return JNI_FALSE; }
JNIEXPORT void JNICALL UA(disconnect)(JNIEnv *env, jclass cls) {}
JNIEXPORT jstring JNICALL UA(getServerName)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT void JNICALL UA(release)(JNIEnv *env, jclass cls) {}
JNIEXPORT jboolean JNICALL UA(sendMsg)(JNIEnv *env, jclass cls, jstring to, jobject data, jint size) { return JNI_FALSE; }

/* ---- writer ---- */
struct buf { char *p; size_t len, cap; };

static int put(struct buf *b, const void *src, size_t n)
{
    if (b->len + n + 1 > b->cap) {
        size_t cap = (b->len + n + 1) * 2;
        char *p = realloc(b->p, cap);
        if (p == NULL)
            return -1;
        b->p = p;
        b->cap = cap;
    }
    memcpy(b->p + b->len, src, n);
    b->len += n;
    return 0;
}

static int put_bytes(JNIEnv *env, struct buf *b, jbyteArray a)
{
    jsize n;
    jbyte *p;
    int r;
    if (a == NULL)
        return 0;
    n = (*env)->GetArrayLength(env, a);
    p = (*env)->GetByteArrayElements(env, a, NULL);
    if (p == NULL)
        return -1;
    while (n > 0 && p[n - 1] == 0)
        n--;
    r = put(b, p, (size_t)n);
    (*env)->ReleaseByteArrayElements(env, a, p, JNI_ABORT);
    return r;
}

struct writer { struct buf b; int bodyStarted; };

static struct writer *W(jlong h) { return (struct writer *)(intptr_t)h; }

static void end_header(struct writer *w)
{
    if (!w->bodyStarted) {
        put(&w->b, "\r\n", 2);
        w->bodyStarted = 1;
    }
}

JNIEXPORT jlong JNICALL WR(New)(JNIEnv *env, jclass cls) { return (jlong)(intptr_t)calloc(1, sizeof(struct writer)); }

JNIEXPORT void JNICALL WR(Delete)(JNIEnv *env, jclass cls, jlong h)
{
    struct writer *w = W(h);
    if (w != NULL) {
        free(w->b.p);
        free(w);
    }
}

JNIEXPORT jint JNICALL WR(BeginReq)(JNIEnv *env, jclass cls, jlong h, jbyteArray protocol, jlong cseq, jbyteArray cmd)
{
    struct writer *w = W(h);
    char num[32];
    if (w == NULL)
        return -1;
    w->b.len = 0;
    w->bodyStarted = 0;
    snprintf(num, sizeof(num), " %lld ", (long long)cseq);
    if (put(&w->b, "REQ ", 4) || put_bytes(env, &w->b, protocol) || put(&w->b, num, strlen(num))
        || put_bytes(env, &w->b, cmd) || put(&w->b, "\r\n", 2))
        return -1;
    return 0;
}

JNIEXPORT jint JNICALL WR(BeginRsp)(JNIEnv *env, jclass cls, jlong h, jbyteArray protocol, jlong cseq, jint code, jbyteArray desc)
{
    struct writer *w = W(h);
    char num[48];
    if (w == NULL)
        return -1;
    w->b.len = 0;
    w->bodyStarted = 0;
    snprintf(num, sizeof(num), " %lld %d ", (long long)cseq, (int)code);
    if (put(&w->b, "RSP ", 4) || put_bytes(env, &w->b, protocol) || put(&w->b, num, strlen(num))
        || put_bytes(env, &w->b, desc) || put(&w->b, "\r\n", 2))
        return -1;
    return 0;
}

JNIEXPORT jint JNICALL WR(WriteParam)(JNIEnv *env, jclass cls, jlong h, jbyteArray name, jbyteArray value)
{
    struct writer *w = W(h);
    if (w == NULL || w->bodyStarted)
        return -1;
    if (put_bytes(env, &w->b, name) || put(&w->b, "=", 1) || put_bytes(env, &w->b, value) || put(&w->b, "\r\n", 2))
        return -1;
    return 0;
}

JNIEXPORT jint JNICALL WR(WriteContent)(JNIEnv *env, jclass cls, jlong h, jobject data, jint size)
{
    struct writer *w = W(h);
    const char *p;
    if (w == NULL || data == NULL || size < 0)
        return -1;
    p = (*env)->GetDirectBufferAddress(env, data);
    if (p == NULL || (*env)->GetDirectBufferCapacity(env, data) < size)
        return -1;
    end_header(w);
    return put(&w->b, p, (size_t)size);
}

JNIEXPORT jint JNICALL WR(WriteEndZero)(JNIEnv *env, jclass cls, jlong h)
{
    struct writer *w = W(h);
    if (w == NULL)
        return -1;
    end_header(w);
    return put(&w->b, "", 1);
}

JNIEXPORT jint JNICALL WR(GetMsgSize)(JNIEnv *env, jclass cls, jlong h)
{
    struct writer *w = W(h);
    if (w == NULL)
        return -1;
    end_header(w);
    return (jint)w->b.len;
}

JNIEXPORT jint JNICALL WR(GetMsg)(JNIEnv *env, jclass cls, jlong h, jobject data)
{
    struct writer *w = W(h);
    char *p;
    if (w == NULL || data == NULL)
        return -1;
    end_header(w);
    p = (*env)->GetDirectBufferAddress(env, data);
    if (p == NULL || (*env)->GetDirectBufferCapacity(env, data) < (jlong)w->b.len)
        return -1;
    memcpy(p, w->b.p, w->b.len);
    return (jint)w->b.len;
}

/* ---- reader ---- */
struct reader {
    char *msg;
    size_t len;
    int isReq, rspCode;
    long long cseq;
    size_t protoOff, protoLen, cmdOff, cmdLen, paramOff, paramLen, headOff, headEnd, bodyOff;
};

static struct reader *R(jlong h) { return (struct reader *)(intptr_t)h; }

static jbyteArray bytes_of(JNIEnv *env, const char *p, size_t n)
{
    jbyteArray a = (*env)->NewByteArray(env, (jsize)n);
    if (a != NULL)
        (*env)->SetByteArrayRegion(env, a, 0, (jsize)n, (const jbyte *)p);
    return a;
}

/* Next space-separated token on the first line, from *pos up to end. */
static int token(const char *m, size_t end, size_t *pos, size_t *off, size_t *len)
{
    size_t i = *pos;
    while (i < end && m[i] == ' ')
        i++;
    *off = i;
    while (i < end && m[i] != ' ')
        i++;
    *len = i - *off;
    *pos = i;
    return *len > 0 ? 0 : -1;
}

JNIEXPORT jlong JNICALL RD(New)(JNIEnv *env, jclass cls) { return (jlong)(intptr_t)calloc(1, sizeof(struct reader)); }

JNIEXPORT void JNICALL RD(Delete)(JNIEnv *env, jclass cls, jlong h)
{
    struct reader *r = R(h);
    if (r != NULL) {
        free(r->msg);
        free(r);
    }
}

/* Returns the byte count taken (limit) or -1 when the text is no message. */
JNIEXPORT jint JNICALL RD(Parse)(JNIEnv *env, jclass cls, jlong h, jobject data, jint limit)
{
    struct reader *r = R(h);
    const char *src;
    char *m, *eol, *blank;
    size_t lineEnd, pos, off, len;
    if (r == NULL || data == NULL || limit <= 4)
        return -1;
    src = (*env)->GetDirectBufferAddress(env, data);
    if (src == NULL || (*env)->GetDirectBufferCapacity(env, data) < limit)
        return -1;
    free(r->msg);
    memset(r, 0, sizeof(*r));
    r->msg = m = malloc((size_t)limit + 1);
    if (m == NULL)
        return -1;
    memcpy(m, src, (size_t)limit);
    m[limit] = 0;
    r->len = (size_t)limit;
    eol = strstr(m, "\r\n");
    if (eol == NULL)
        return -1;
    lineEnd = (size_t)(eol - m);
    if (strncmp(m, "REQ ", 4) == 0)
        r->isReq = 1;
    else if (strncmp(m, "RSP ", 4) != 0)
        return -1;
    pos = 4;
    if (token(m, lineEnd, &pos, &r->protoOff, &r->protoLen) || token(m, lineEnd, &pos, &off, &len))
        return -1;
    r->cseq = strtoll(m + off, NULL, 10);
    if (r->isReq) {
        if (token(m, lineEnd, &pos, &r->cmdOff, &r->cmdLen))
            return -1;
        while (pos < lineEnd && m[pos] == ' ')
            pos++;
        r->paramOff = pos;
        r->paramLen = lineEnd - pos;
    } else {
        if (token(m, lineEnd, &pos, &off, &len))
            return -1;
        r->rspCode = atoi(m + off);
        while (pos < lineEnd && m[pos] == ' ')
            pos++;
        r->paramOff = pos;
        r->paramLen = lineEnd - pos;
    }
    r->headOff = lineEnd + 2;
    blank = strstr(m + lineEnd, "\r\n\r\n");
    if (blank != NULL) {
        r->headEnd = (size_t)(blank - m) + 2;
        r->bodyOff = r->headEnd + 2;
    } else {
        r->headEnd = r->bodyOff = r->len;
    }
    return limit;
}

JNIEXPORT jbyteArray JNICALL RD(GetParam)(JNIEnv *env, jclass cls, jlong h, jbyteArray name)
{
    struct reader *r = R(h);
    jsize n;
    char key[256];
    size_t i;
    if (r == NULL || r->msg == NULL || name == NULL)
        return NULL;
    n = (*env)->GetArrayLength(env, name);
    if (n <= 0 || n >= (jsize)sizeof(key))
        return NULL;
    (*env)->GetByteArrayRegion(env, name, 0, n, (jbyte *)key);
    while (n > 0 && key[n - 1] == 0)
        n--;
    for (i = r->headOff; i < r->headEnd; ) {
        char *e = strstr(r->msg + i, "\r\n");
        size_t end = e ? (size_t)(e - r->msg) : r->headEnd;
        if (end - i > (size_t)n && memcmp(r->msg + i, key, (size_t)n) == 0 && r->msg[i + n] == '=')
            return bytes_of(env, r->msg + i + n + 1, end - i - n - 1);
        i = end + 2;
    }
    return NULL;
}

JNIEXPORT jbyteArray JNICALL RD(GetCmd)(JNIEnv *env, jclass cls, jlong h)
{
    struct reader *r = R(h);
    return (r && r->msg && r->isReq) ? bytes_of(env, r->msg + r->cmdOff, r->cmdLen) : NULL;
}

JNIEXPORT jbyteArray JNICALL RD(GetProtocol)(JNIEnv *env, jclass cls, jlong h)
{
    struct reader *r = R(h);
    return (r && r->msg) ? bytes_of(env, r->msg + r->protoOff, r->protoLen) : NULL;
}

JNIEXPORT jbyteArray JNICALL RD(GetRspDescription)(JNIEnv *env, jclass cls, jlong h)
{
    struct reader *r = R(h);
    return (r && r->msg && !r->isReq) ? bytes_of(env, r->msg + r->paramOff, r->paramLen) : NULL;
}

JNIEXPORT jbyteArray JNICALL RD(GetCmdParam)(JNIEnv *env, jclass cls, jlong h)
{
    struct reader *r = R(h);
    return (r && r->msg && r->isReq) ? bytes_of(env, r->msg + r->paramOff, r->paramLen) : NULL;
}

JNIEXPORT jlong JNICALL RD(GetCSeq)(JNIEnv *env, jclass cls, jlong h) { return R(h) ? R(h)->cseq : -1; }
JNIEXPORT jint JNICALL RD(GetRspCode)(JNIEnv *env, jclass cls, jlong h) { return R(h) ? R(h)->rspCode : -1; }
JNIEXPORT jboolean JNICALL RD(IsReq)(JNIEnv *env, jclass cls, jlong h) { return R(h) && R(h)->msg && R(h)->isReq; }
JNIEXPORT jboolean JNICALL RD(IsRsp)(JNIEnv *env, jclass cls, jlong h) { return R(h) && R(h)->msg && !R(h)->isReq; }

JNIEXPORT jint JNICALL RD(GetContent)(JNIEnv *env, jclass cls, jlong h, jobject data)
{
    struct reader *r = R(h);
    char *p;
    size_t n;
    if (r == NULL || r->msg == NULL || data == NULL)
        return -1;
    n = r->len - r->bodyOff;
    while (n > 0 && r->msg[r->bodyOff + n - 1] == 0)
        n--;
    p = (*env)->GetDirectBufferAddress(env, data);
    if (p == NULL || (*env)->GetDirectBufferCapacity(env, data) < (jlong)n)
        return -1;
    memcpy(p, r->msg + r->bodyOff, n);
    return (jint)n;
}
