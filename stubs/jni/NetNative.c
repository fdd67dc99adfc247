/*
 * Stand-in for the NetNative library behind sw.pub.NetNative: plain BSD sockets and a U/V swap,
 * written from the Java declarations and their callers.
 */
#include <jni.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>

static int fill_addr(JNIEnv *env, jstring ip, int port, struct sockaddr_in *sa)
{
    memset(sa, 0, sizeof(*sa));
    sa->sin_family = AF_INET;
    sa->sin_port = htons((unsigned short)port);
    sa->sin_addr.s_addr = htonl(INADDR_ANY);
    if (ip != NULL) {
        const char *s = (*env)->GetStringUTFChars(env, ip, NULL);
        int ok = 1;
        if (s != NULL && s[0] != 0 && inet_pton(AF_INET, s, &sa->sin_addr) != 1)
            ok = 0;
        if (s != NULL)
            (*env)->ReleaseStringUTFChars(env, ip, s);
        return ok;
    }
    return 1;
}

/* type 0: a stream socket connected to ip:port; type 1: a datagram socket bound to ip:port. */
JNIEXPORT jint JNICALL Java_sw_pub_NetNative_opensocket(JNIEnv *env, jclass cls, jint type, jstring ip, jint port)
{
    struct sockaddr_in sa;
    int skt;
    if (!fill_addr(env, ip, port, &sa))
        return -1;
    skt = socket(AF_INET, type == 0 ? SOCK_STREAM : SOCK_DGRAM, 0);
    if (skt < 0)
        return -1;
    if (type == 0) {
        if (connect(skt, (struct sockaddr *)&sa, sizeof(sa)) != 0) {
            close(skt);
            return -1;
        }
    } else {
        int on = 1;
        setsockopt(skt, SOL_SOCKET, SO_REUSEADDR, &on, sizeof(on));
        if (bind(skt, (struct sockaddr *)&sa, sizeof(sa)) != 0) {
            close(skt);
            return -1;
        }
    }
    return skt;
}

JNIEXPORT void JNICALL Java_sw_pub_NetNative_closesocket(JNIEnv *env, jclass cls, jint skt)
{
    if (skt >= 0) {
        shutdown(skt, SHUT_RDWR);
        close(skt);
    }
}

static unsigned char *buffer_bytes(JNIEnv *env, jobject buf, jbyteArray *arr, jlong *cap)
{
    unsigned char *p = (*env)->GetDirectBufferAddress(env, buf);
    *arr = NULL;
    if (p != NULL) {
        *cap = (*env)->GetDirectBufferCapacity(env, buf);
        return p;
    }
    {
        jclass bc = (*env)->GetObjectClass(env, buf);
        jmethodID mid = (*env)->GetMethodID(env, bc, "array", "()[B");
        jmethodID cmid = (*env)->GetMethodID(env, bc, "capacity", "()I");
        if (mid == NULL || cmid == NULL)
            return NULL;
        *arr = (jbyteArray)(*env)->CallObjectMethod(env, buf, mid);
        if ((*env)->ExceptionCheck(env) || *arr == NULL) {
            (*env)->ExceptionClear(env);
            *arr = NULL;
            return NULL;
        }
        *cap = (*env)->CallIntMethod(env, buf, cmid);
        return (unsigned char *)(*env)->GetByteArrayElements(env, *arr, NULL);
    }
}

static void buffer_release(JNIEnv *env, jbyteArray arr, unsigned char *p, int changed)
{
    if (arr != NULL && p != NULL)
        (*env)->ReleaseByteArrayElements(env, arr, (jbyte *)p, changed ? 0 : JNI_ABORT);
}

/* Returns 0 when the socket was shut down, the byte count, or a negative error. The sender's
 * address goes into addrBuffer as 4 address bytes and 2 port bytes, network order. */
JNIEXPORT jint JNICALL Java_sw_pub_NetNative_recvfrom(JNIEnv *env, jclass cls, jint skt, jobject buffer, jint maxLen, jint flags, jobject addrBuffer)
{
    jbyteArray arr, aarr;
    jlong cap = 0, acap = 0;
    unsigned char *p, *ap;
    struct sockaddr_in sa;
    socklen_t salen = sizeof(sa);
    ssize_t n;
    if (buffer == NULL)
        return -1;
    p = buffer_bytes(env, buffer, &arr, &cap);
    if (p == NULL)
        return -1;
    if (maxLen > cap)
        maxLen = (jint)cap;
    memset(&sa, 0, sizeof(sa));
    n = recvfrom(skt, p, (size_t)maxLen, flags, (struct sockaddr *)&sa, &salen);
    buffer_release(env, arr, p, n > 0);
    if (n > 0 && addrBuffer != NULL) {
        ap = buffer_bytes(env, addrBuffer, &aarr, &acap);
        if (ap != NULL && acap >= 6) {
            memcpy(ap, &sa.sin_addr.s_addr, 4);
            memcpy(ap + 4, &sa.sin_port, 2);
        }
        buffer_release(env, aarr, ap, 1);
    }
    return (jint)n;
}

JNIEXPORT jint JNICALL Java_sw_pub_NetNative_sendto(JNIEnv *env, jclass cls, jint skt, jobject buffer, jint contentLen, jint flags, jstring ip, jint port)
{
    jbyteArray arr;
    jlong cap = 0;
    unsigned char *p;
    struct sockaddr_in sa;
    ssize_t n;
    if (buffer == NULL)
        return -1;
    p = buffer_bytes(env, buffer, &arr, &cap);
    if (p == NULL)
        return -1;
    if (contentLen > cap)
        contentLen = (jint)cap;
    if (ip != NULL && port > 0 && fill_addr(env, ip, port, &sa))
        n = sendto(skt, p, (size_t)contentLen, flags | MSG_NOSIGNAL, (struct sockaddr *)&sa, sizeof(sa));
    else
        n = send(skt, p, (size_t)contentLen, flags | MSG_NOSIGNAL);
    buffer_release(env, arr, p, 0);
    return (jint)n;
}

/* Swaps the U and V samples of a camera frame in place. The caller passes the layout code
 * (1 = NV21, interleaved; otherwise planar) as the first int, then width and height. */
JNIEXPORT void JNICALL Java_sw_pub_NetNative_flipuv(JNIEnv *env, jclass cls, jbyteArray in, jint layout, jint width, jint height, jint h2, jint yLen)
{
    jsize len;
    jbyte *p;
    long ySize, cSize, i;
    if (in == NULL || width <= 0 || height <= 0)
        return;
    len = (*env)->GetArrayLength(env, in);
    ySize = (long)width * height;
    cSize = ySize / 4;
    if (ySize + 2 * cSize > len)
        return;
    p = (*env)->GetByteArrayElements(env, in, NULL);
    if (p == NULL)
        return;
    if (layout == 1) {
        for (i = ySize; i + 1 < ySize + 2 * cSize; i += 2) {
            jbyte t = p[i]; p[i] = p[i + 1]; p[i + 1] = t;
        }
    } else {
        for (i = 0; i < cSize; i++) {
            jbyte t = p[ySize + i]; p[ySize + i] = p[ySize + cSize + i]; p[ySize + cSize + i] = t;
        }
    }
    (*env)->ReleaseByteArrayElements(env, in, p, 0);
}
