/*
 * Stand-in for the RmtConfig library behind sw.vc3term.sdk.RmtConfig (remote configuration, TCP
 * message 907). The smallest form that serves SdkMain.OnRecvRmtConfigCommand, written from that
 * caller. A command is one text line of '|'-separated fields:
 *     <console name>|<command type, 101..107>|<attribute>[=<value>[#<extra value>]]|...
 * BuildRespose answers with
 *     <own name>|<command type>|OK or FAIL|<attribute>=<value>|...
 * Values are kept per attribute type, the key the caller passes to the value methods.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>

#define MAX_ATTRS 64
#define MAX_TEXT 1024

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char console[MAX_TEXT];
static int cmdType = 100;
static int attrCount = 0;
static int attrTypes[MAX_ATTRS];
static char attrValues[MAX_ATTRS][MAX_TEXT];
static char attrExtras[MAX_ATTRS][MAX_TEXT];

static void copy_text(char *dst, const char *src, size_t n)
{
    size_t len = strlen(src);
    if (len > n)
        len = n;
    if (len >= MAX_TEXT)
        len = MAX_TEXT - 1;
    memcpy(dst, src, len);
    dst[len] = 0;
}

static int find_attr(int type)
{
    int i;
    for (i = 0; i < attrCount; i++)
        if (attrTypes[i] == type)
            return i;
    return -1;
}

JNIEXPORT jint JNICALL Java_sw_vc3term_sdk_RmtConfig_parseCmd(JNIEnv *env, jobject obj, jstring cmd)
{
    const char *s, *p, *q;
    int field = 0;
    if (cmd == NULL)
        return -1;
    s = (*env)->GetStringUTFChars(env, cmd, NULL);
    if (s == NULL)
        return -1;
    pthread_mutex_lock(&lock);
    console[0] = 0;
    cmdType = 100;
    attrCount = 0;
    for (p = s; ; field++) {
        q = strchr(p, '|');
        size_t n = q ? (size_t)(q - p) : strlen(p);
        if (field == 0) {
            copy_text(console, p, n);
        } else if (field == 1) {
            cmdType = atoi(p);
            if (cmdType < 101 || cmdType > 107)
                cmdType = 100;
        } else if (n > 0 && attrCount < MAX_ATTRS) {
            char item[MAX_TEXT];
            char *eq, *hash;
            copy_text(item, p, n);
            attrTypes[attrCount] = atoi(item);
            attrValues[attrCount][0] = 0;
            attrExtras[attrCount][0] = 0;
            eq = strchr(item, '=');
            if (eq != NULL) {
                hash = strchr(eq + 1, '#');
                if (hash != NULL) {
                    *hash = 0;
                    copy_text(attrExtras[attrCount], hash + 1, MAX_TEXT);
                }
                copy_text(attrValues[attrCount], eq + 1, MAX_TEXT);
            }
            attrCount++;
        }
        if (q == NULL)
            break;
        p = q + 1;
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, cmd, s);
    return cmdType == 100 ? -1 : 0;
}

JNIEXPORT jstring JNICALL Java_sw_vc3term_sdk_RmtConfig_getConsoleName(JNIEnv *env, jobject obj)
{
    return (*env)->NewStringUTF(env, console);
}

JNIEXPORT jint JNICALL Java_sw_vc3term_sdk_RmtConfig_getCmdTye(JNIEnv *env, jobject obj)
{
    return cmdType;
}

JNIEXPORT jint JNICALL Java_sw_vc3term_sdk_RmtConfig_getAttributeCount(JNIEnv *env, jobject obj)
{
    return attrCount;
}

JNIEXPORT jint JNICALL Java_sw_vc3term_sdk_RmtConfig_getAttributeType(JNIEnv *env, jobject obj, jint index)
{
    if (index < 0 || index >= attrCount)
        return -1;
    return attrTypes[index];
}

JNIEXPORT jstring JNICALL Java_sw_vc3term_sdk_RmtConfig_getAttributeValue(JNIEnv *env, jobject obj, jint type)
{
    int i = find_attr(type);
    return (*env)->NewStringUTF(env, i < 0 ? "" : attrValues[i]);
}

JNIEXPORT jstring JNICALL Java_sw_vc3term_sdk_RmtConfig_getAttributeValueEx(JNIEnv *env, jobject obj, jint type)
{
    int i = find_attr(type);
    return (*env)->NewStringUTF(env, i < 0 ? "" : attrExtras[i]);
}

/* The caller passes the value second and an empty third string; a non-empty third string wins. */
JNIEXPORT jint JNICALL Java_sw_vc3term_sdk_RmtConfig_setAttributeValue(JNIEnv *env, jobject obj, jint type, jstring op, jstring value)
{
    const char *v = NULL;
    jstring src = value;
    int i;
    if (src != NULL && (*env)->GetStringUTFLength(env, src) == 0)
        src = NULL;
    if (src == NULL)
        src = op;
    pthread_mutex_lock(&lock);
    i = find_attr(type);
    if (i < 0 && attrCount < MAX_ATTRS) {
        i = attrCount++;
        attrTypes[i] = type;
        attrExtras[i][0] = 0;
    }
    if (i >= 0) {
        attrValues[i][0] = 0;
        if (src != NULL && (v = (*env)->GetStringUTFChars(env, src, NULL)) != NULL) {
            copy_text(attrValues[i], v, MAX_TEXT);
            (*env)->ReleaseStringUTFChars(env, src, v);
        }
    }
    pthread_mutex_unlock(&lock);
    return i < 0 ? -1 : 0;
}

JNIEXPORT jstring JNICALL Java_sw_vc3term_sdk_RmtConfig_BuildRespose(JNIEnv *env, jobject obj, jstring name, jboolean ok)
{
    char out[MAX_ATTRS * (MAX_TEXT + 16) + MAX_TEXT];
    const char *n = name ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
    size_t len;
    int i;
    pthread_mutex_lock(&lock);
    len = (size_t)snprintf(out, sizeof(out), "%s|%d|%s", n ? n : "", cmdType, ok ? "OK" : "FAIL");
    for (i = 0; i < attrCount && len < sizeof(out); i++)
        len += (size_t)snprintf(out + len, sizeof(out) - len, "|%d=%s", attrTypes[i], attrValues[i]);
    pthread_mutex_unlock(&lock);
    if (n)
        (*env)->ReleaseStringUTFChars(env, name, n);
    return (*env)->NewStringUTF(env, out);
}
