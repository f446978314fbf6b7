/*
 * Library entry and the helpers shared by the native classes; VgUtils' byte conversions.
 */
#include "gulper.h"

#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

JavaVM *gulper_vm;

static jclass string_class;
static jmethodID string_init;
static jmethodID string_get_bytes;
static jstring utf8_name;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    (void) reserved;
    gulper_vm = vm;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        return JNI_ERR;
    }
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    if (cls == NULL) {
        return JNI_ERR;
    }
    string_class = (*env)->NewGlobalRef(env, cls);
    string_init = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    string_get_bytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    utf8_name = (*env)->NewGlobalRef(env, (*env)->NewStringUTF(env, "UTF-8"));
    return string_init != NULL && utf8_name != NULL ? JNI_VERSION_1_6 : JNI_ERR;
}

JNIEnv *gulper_attach(void) {
    JNIEnv *env = NULL;
    if ((*gulper_vm)->GetEnv(gulper_vm, (void **) &env, JNI_VERSION_1_6) == JNI_OK) {
        return env;
    }
    if ((*gulper_vm)->AttachCurrentThreadAsDaemon(gulper_vm, (void **) &env, NULL) != JNI_OK) {
        return NULL;
    }
    return env;
}

void gulper_detach(void) {
    (*gulper_vm)->DetachCurrentThread(gulper_vm);
}

int gulper_start_thread(void *(*fn)(void *), void *arg) {
    pthread_t thread;
    pthread_attr_t attr;
    pthread_attr_init(&attr);
    pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
    int result = pthread_create(&thread, &attr, fn, arg);
    pthread_attr_destroy(&attr);
    return result;
}

jbyteArray gulper_new_bytes(JNIEnv *env, const void *bytes, size_t len) {
    jbyteArray array = (*env)->NewByteArray(env, (jsize) len);
    if (array != NULL) {
        (*env)->SetByteArrayRegion(env, array, 0, (jsize) len, (const jbyte *) bytes);
    }
    return array;
}

jstring gulper_new_string(JNIEnv *env, const char *bytes, size_t len) {
    jbyteArray array = gulper_new_bytes(env, bytes, len);
    if (array == NULL) {
        return NULL;
    }
    jstring s = (jstring) (*env)->NewObject(env, string_class, string_init, array, utf8_name);
    (*env)->DeleteLocalRef(env, array);
    return s;
}

char *gulper_get_utf8(JNIEnv *env, jstring s) {
    if (s == NULL) {
        return NULL;
    }
    jbyteArray array = (jbyteArray) (*env)->CallObjectMethod(env, s, string_get_bytes, utf8_name);
    if (array == NULL) {
        return NULL;
    }
    jsize len = (*env)->GetArrayLength(env, array);
    char *result = (char *) malloc((size_t) len + 1);
    if (result != NULL) {
        (*env)->GetByteArrayRegion(env, array, 0, len, (jbyte *) result);
        result[len] = '\0';
    }
    (*env)->DeleteLocalRef(env, array);
    return result;
}

int gulper_check_exception(JNIEnv *env, const char *where) {
    if (!(*env)->ExceptionCheck(env)) {
        return 0;
    }
    fprintf(stderr, "gulper: exception in %s\n", where);
    (*env)->ExceptionDescribe(env);
    (*env)->ExceptionClear(env);
    return 1;
}

/* VectorDecoder's buffers hold 4-byte little-endian values, as its own readInt reads them. */
static uint32_t read_le32(const uint8_t *p) {
    return (uint32_t) p[0] | ((uint32_t) p[1] << 8) | ((uint32_t) p[2] << 16)
            | ((uint32_t) p[3] << 24);
}

/* Reads length bytes from offset as length / 4 values; NULL (with the exception set) when the
 * range does not lie in bytes. */
static uint32_t *read_words(JNIEnv *env, jbyteArray bytes, jint offset, jint length, jsize *count) {
    jsize size = (*env)->GetArrayLength(env, bytes);
    if (offset < 0 || length < 0 || offset > size - length) {
        jclass ex = (*env)->FindClass(env, "java/lang/ArrayIndexOutOfBoundsException");
        (*env)->ThrowNew(env, ex, "range out of the vector buffer");
        return NULL;
    }
    *count = length / 4;
    uint8_t *raw = (uint8_t *) (*env)->GetPrimitiveArrayCritical(env, bytes, NULL);
    if (raw == NULL) {
        return NULL;
    }
    uint32_t *words = (uint32_t *) malloc(sizeof(uint32_t) * (*count > 0 ? *count : 1));
    if (words != NULL) {
        for (jsize i = 0; i < *count; i++) {
            words[i] = read_le32(raw + offset + i * 4);
        }
    }
    (*env)->ReleasePrimitiveArrayCritical(env, bytes, raw, JNI_ABORT);
    return words;
}

JNIEXPORT jintArray JNICALL Java_com_welnetra_ui_vector_VgUtils_nativeBytesToInts(
        JNIEnv *env, jclass cls, jbyteArray bytes, jint offset, jint length) {
    (void) cls;
    jsize count;
    uint32_t *words = read_words(env, bytes, offset, length, &count);
    if (words == NULL) {
        return NULL;
    }
    jintArray result = (*env)->NewIntArray(env, count);
    if (result != NULL) {
        (*env)->SetIntArrayRegion(env, result, 0, count, (const jint *) words);
    }
    free(words);
    return result;
}

JNIEXPORT jfloatArray JNICALL Java_com_welnetra_ui_vector_VgUtils_nativeBytesToFloats(
        JNIEnv *env, jclass cls, jbyteArray bytes, jint offset, jint length) {
    (void) cls;
    jsize count;
    uint32_t *words = read_words(env, bytes, offset, length, &count);
    if (words == NULL) {
        return NULL;
    }
    jfloatArray result = (*env)->NewFloatArray(env, count);
    if (result != NULL) {
        /* IEEE 754 single bits, reinterpreted in place: jfloat and uint32_t are both 4 bytes. */
        (*env)->SetFloatArrayRegion(env, result, 0, count, (const jfloat *) (void *) words);
    }
    free(words);
    return result;
}
