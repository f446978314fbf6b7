/*
 * libgulper: the app's native side, reached through JNI by FileScanner, URLFetcher and VgUtils.
 */
#ifndef GULPER_H
#define GULPER_H

#include <jni.h>
#include <stddef.h>

/* The VM the library was loaded into, kept by JNI_OnLoad. */
extern JavaVM *gulper_vm;

/* Attaches the calling native thread to the VM as a daemon thread. */
JNIEnv *gulper_attach(void);
void gulper_detach(void);

/* Runs fn(arg) on a detached thread of its own; 0 when the thread started. */
int gulper_start_thread(void *(*fn)(void *), void *arg);

/* A new Java byte[] holding len bytes. */
jbyteArray gulper_new_bytes(JNIEnv *env, const void *bytes, size_t len);

/* A Java String from len bytes of UTF-8 (new String(bytes, "UTF-8")), so any file name or body
 * survives, not only modified UTF-8. */
jstring gulper_new_string(JNIEnv *env, const char *bytes, size_t len);

/* The UTF-8 bytes of s (s.getBytes("UTF-8")) as a malloc'd C string; NULL for a null s. */
char *gulper_get_utf8(JNIEnv *env, jstring s);

/* Logs and clears a pending Java exception thrown by a callback; returns 1 if there was one. */
int gulper_check_exception(JNIEnv *env, const char *where);

#endif
