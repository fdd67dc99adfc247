/*
 * Stand-in for the jerasure library behind sw.term.core.Jerasure: Reed-Solomon (Vandermonde)
 * coding through Debian's libJerasure. Written from the Java declarations and CSWVC3RSFEC.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <jerasure.h>
#include <reed_sol.h>

#define MAX_PTRS 64

/* Collects the addresses of direct buffers; a missing entry gets zeroed scratch memory. */
static int get_ptrs(JNIEnv *env, jobjectArray arr, int count, int size, char **ptrs, char **scratch)
{
    int i;
    *scratch = NULL;
    if (arr == NULL || count > MAX_PTRS || (*env)->GetArrayLength(env, arr) < count)
        return -1;
    for (i = 0; i < count; i++) {
        jobject b = (*env)->GetObjectArrayElement(env, arr, i);
        ptrs[i] = b ? (*env)->GetDirectBufferAddress(env, b) : NULL;
        if (b != NULL && (*env)->GetDirectBufferCapacity(env, b) < size)
            ptrs[i] = NULL;
        if (b)
            (*env)->DeleteLocalRef(env, b);
        if (ptrs[i] == NULL) {
            if (*scratch == NULL && (*scratch = calloc((size_t)count, (size_t)size)) == NULL)
                return -1;
            ptrs[i] = *scratch + (size_t)i * size;
        }
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_sw_term_core_Jerasure_init(JNIEnv *env, jobject obj)
{
    return 0;
}

JNIEXPORT void JNICALL Java_sw_term_core_Jerasure_uninit(JNIEnv *env, jobject obj)
{
}

JNIEXPORT jint JNICALL Java_sw_term_core_Jerasure_matrix_1encode(JNIEnv *env, jobject obj, jint k, jint m, jint w, jobjectArray data, jobjectArray coding, jint size)
{
    char *dp[MAX_PTRS], *cp[MAX_PTRS], *ds = NULL, *cs = NULL;
    int *matrix;
    int ok = 0;
    if (k <= 0 || m <= 0 || size <= 0)
        return 0;
    if (get_ptrs(env, data, k, size, dp, &ds) == 0 && get_ptrs(env, coding, m, size, cp, &cs) == 0) {
        matrix = reed_sol_vandermonde_coding_matrix(k, m, w);
        if (matrix != NULL) {
            jerasure_matrix_encode(k, m, w, matrix, dp, cp, size);
            free(matrix);
            ok = 1;
        }
    }
    free(ds);
    free(cs);
    return ok;
}

/* Returns 0 when the lost packets were rebuilt, as CSWVC3RSFEC expects. */
JNIEXPORT jint JNICALL Java_sw_term_core_Jerasure_matrix_1decode(JNIEnv *env, jobject obj, jint k, jint m, jint w, jintArray erasures, jobjectArray data, jobjectArray coding, jint size)
{
    char *dp[MAX_PTRS], *cp[MAX_PTRS], *ds = NULL, *cs = NULL;
    int *matrix;
    jint *er;
    int ret = -1;
    if (k <= 0 || m <= 0 || size <= 0 || erasures == NULL)
        return -1;
    if (get_ptrs(env, data, k, size, dp, &ds) == 0 && get_ptrs(env, coding, m, size, cp, &cs) == 0) {
        matrix = reed_sol_vandermonde_coding_matrix(k, m, w);
        er = (*env)->GetIntArrayElements(env, erasures, NULL);
        if (matrix != NULL && er != NULL)
            ret = jerasure_matrix_decode(k, m, w, matrix, 1, (int *)er, dp, cp, size);
        if (er != NULL)
            (*env)->ReleaseIntArrayElements(env, erasures, er, JNI_ABORT);
        free(matrix);
    }
    free(ds);
    free(cs);
    return ret;
}
