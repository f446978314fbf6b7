/*
 * Native side of com.welnetra.net.URLFetcher: one HTTP request through libcurl, made on a thread
 * of its own. What it reports (progress, data, completion) is posted through FetcherEvent to the
 * main thread, where start3 ran; the native object is freed right after StatusCallback.onComplete,
 * so getResponseAsString works inside that callback.
 *
 * Request types: 0 GET, 1 POST, 2 HEAD, 3 DELETE, 4 PUT, 5 PATCH; POST and PUT carry the upload.
 */
#include "gulper.h"

#include <curl/curl.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include <zlib.h>

enum { TYPE_GET = 0, TYPE_POST = 1, TYPE_HEAD = 2, TYPE_DELETE = 3, TYPE_PUT = 4, TYPE_PATCH = 5 };
enum { EVENT_UPLOAD_PROGRESS, EVENT_DOWNLOAD_PROGRESS, EVENT_DATA, EVENT_COMPLETE };

typedef struct {
    jobject java;
    jobject status_callback;
    jobject progress_callback;
    jobject response_callback;
    jmethodID on_complete;
    jmethodID on_upload_progress;
    jmethodID on_download_progress;
    jmethodID on_data_received;
    jmethodID on_native_destroyed;

    char *url;
    int request_type;
    char *referrer;
    char *accept_encoding;
    struct curl_slist *headers;
    char *upload_type;
    unsigned char *upload_data;
    size_t upload_length;
    char *upload_path;
    char *response_path;
    FILE *response_file;
    int keep_alive;
    CURL *curl;

    JNIEnv *thread_env;
    unsigned char *body;
    size_t body_length;
    size_t body_capacity;
    curl_off_t reported[4];
    long http_code;
    int error;
} fetcher;

typedef struct {
    int type;
    fetcher *f;
    int64_t current;
    int64_t total;
    unsigned char *data;
    size_t length;
} event;

static pthread_once_t curl_once = PTHREAD_ONCE_INIT;
static jclass event_class;
static jmethodID event_post;

static void init_curl(void) {
    curl_global_init(CURL_GLOBAL_DEFAULT);
}

static fetcher *from_ptr(jlong ptr) {
    return (fetcher *) (intptr_t) ptr;
}

JNIEXPORT jlong JNICALL Java_com_welnetra_net_URLFetcher_nativeCreate(
        JNIEnv *env, jobject thiz, jstring url, jint request_type, jobject callback) {
    pthread_once(&curl_once, init_curl);
    if (event_class == NULL) {
        jclass cls = (*env)->FindClass(env, "com/welnetra/net/FetcherEvent");
        if (cls == NULL) {
            return 0;
        }
        event_class = (*env)->NewGlobalRef(env, cls);
        event_post = (*env)->GetStaticMethodID(env, cls, "post", "(J)V");
    }
    fetcher *f = (fetcher *) calloc(1, sizeof(fetcher));
    if (f == NULL) {
        return 0;
    }
    f->java = (*env)->NewGlobalRef(env, thiz);
    f->on_native_destroyed = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz),
            "onNativeDestroyed", "(J)V");
    f->status_callback = (*env)->NewGlobalRef(env, callback);
    f->on_complete = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callback),
            "onComplete", "(ZII)V");
    f->url = gulper_get_utf8(env, url);
    f->request_type = request_type;
    return (jlong) (intptr_t) f;
}

JNIEXPORT jboolean JNICALL Java_com_welnetra_net_URLFetcher_nativeCreateURLFetcher(
        JNIEnv *env, jobject thiz, jlong ptr) {
    (void) env;
    (void) thiz;
    fetcher *f = from_ptr(ptr);
    if (f == NULL) {
        return JNI_FALSE;
    }
    f->curl = curl_easy_init();
    return f->curl != NULL && f->url != NULL;
}

JNIEXPORT void JNICALL Java_com_welnetra_net_URLFetcher_nativeSetProgressCallback(
        JNIEnv *env, jobject thiz, jlong ptr, jobject callback) {
    (void) thiz;
    fetcher *f = from_ptr(ptr);
    jclass cls = (*env)->GetObjectClass(env, callback);
    f->progress_callback = (*env)->NewGlobalRef(env, callback);
    f->on_upload_progress = (*env)->GetMethodID(env, cls, "OnUploadProgress", "(JJ)V");
    f->on_download_progress = (*env)->GetMethodID(env, cls, "OnDownloadProgress", "(JJ)V");
}

JNIEXPORT void JNICALL Java_com_welnetra_net_URLFetcher_nativeSetResponseCallback(
        JNIEnv *env, jobject thiz, jlong ptr, jobject callback) {
    (void) thiz;
    fetcher *f = from_ptr(ptr);
    f->response_callback = (*env)->NewGlobalRef(env, callback);
    f->on_data_received = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callback),
            "onDataReceived", "([B)V");
}

JNIEXPORT void JNICALL Java_com_welnetra_net_URLFetcher_nativeSetReferrer(
        JNIEnv *env, jobject thiz, jlong ptr, jstring referrer) {
    (void) thiz;
    fetcher *f = from_ptr(ptr);
    free(f->referrer);
    f->referrer = gulper_get_utf8(env, referrer);
}

/* Adds the request header line "key: value". */
static void append_header(fetcher *f, const char *key, const char *value) {
    size_t len = strlen(key) + strlen(value) + 3;
    char *line = (char *) malloc(len);
    if (line != NULL) {
        snprintf(line, len, "%s: %s", key, value);
        f->headers = curl_slist_append(f->headers, line);
        free(line);
    }
}

JNIEXPORT void JNICALL Java_com_welnetra_net_URLFetcher_nativeAddHeader(
        JNIEnv *env, jobject thiz, jlong ptr, jstring key, jstring value) {
    (void) thiz;
    fetcher *f = from_ptr(ptr);
    char *k = gulper_get_utf8(env, key);
    char *v = gulper_get_utf8(env, value);
    if (k != NULL && v != NULL) {
        if (strcasecmp(k, "Accept-Encoding") == 0) {
            /* curl sends it and decodes the body it asks for. */
            free(f->accept_encoding);
            f->accept_encoding = v;
            v = NULL;
        } else {
            append_header(f, k, v);
        }
    }
    free(k);
    free(v);
}

/* The body as one gzip member, the form a Content-Encoding: gzip upload takes. */
static int gzip_bytes(const unsigned char *in, size_t in_length, unsigned char **out,
                      size_t *out_length) {
    z_stream zs;
    memset(&zs, 0, sizeof(zs));
    if (deflateInit2(&zs, Z_DEFAULT_COMPRESSION, Z_DEFLATED, 15 + 16, 8, Z_DEFAULT_STRATEGY) != Z_OK) {
        return 0;
    }
    uLong bound = deflateBound(&zs, (uLong) in_length) + 32;
    *out = (unsigned char *) malloc(bound);
    if (*out == NULL) {
        deflateEnd(&zs);
        return 0;
    }
    zs.next_in = (Bytef *) in;
    zs.avail_in = (uInt) in_length;
    zs.next_out = *out;
    zs.avail_out = (uInt) bound;
    int ok = deflate(&zs, Z_FINISH) == Z_STREAM_END;
    *out_length = zs.total_out;
    deflateEnd(&zs);
    if (!ok) {
        free(*out);
        *out = NULL;
    }
    return ok;
}

JNIEXPORT void JNICALL Java_com_welnetra_net_URLFetcher_nativeSetUploadData(
        JNIEnv *env, jobject thiz, jlong ptr, jstring name, jbyteArray data, jboolean gzip) {
    (void) thiz;
    fetcher *f = from_ptr(ptr);
    jsize length = (*env)->GetArrayLength(env, data);
    unsigned char *raw = (unsigned char *) malloc(length > 0 ? (size_t) length : 1);
    if (raw == NULL) {
        return;
    }
    (*env)->GetByteArrayRegion(env, data, 0, length, (jbyte *) raw);
    free(f->upload_type);
    free(f->upload_data);
    f->upload_type = gulper_get_utf8(env, name);
    f->upload_data = raw;
    f->upload_length = (size_t) length;
    if (gzip) {
        unsigned char *packed;
        size_t packed_length;
        if (gzip_bytes(raw, (size_t) length, &packed, &packed_length)) {
            free(raw);
            f->upload_data = packed;
            f->upload_length = packed_length;
            f->headers = curl_slist_append(f->headers, "Content-Encoding: gzip");
        }
    }
}

JNIEXPORT void JNICALL Java_com_welnetra_net_URLFetcher_nativeSetUploadFilePath(
        JNIEnv *env, jobject thiz, jlong ptr, jstring name, jstring path) {
    (void) thiz;
    fetcher *f = from_ptr(ptr);
    free(f->upload_type);
    free(f->upload_path);
    f->upload_type = gulper_get_utf8(env, name);
    f->upload_path = gulper_get_utf8(env, path);
}

JNIEXPORT void JNICALL Java_com_welnetra_net_URLFetcher_nativeSaveResponseToFile(
        JNIEnv *env, jobject thiz, jlong ptr, jstring path) {
    (void) thiz;
    fetcher *f = from_ptr(ptr);
    free(f->response_path);
    f->response_path = gulper_get_utf8(env, path);
}

JNIEXPORT void JNICALL Java_com_welnetra_net_URLFetcher_nativeSetConnection(
        JNIEnv *env, jobject thiz, jlong ptr, jboolean keep_alive) {
    (void) env;
    (void) thiz;
    from_ptr(ptr)->keep_alive = keep_alive ? 1 : 0;
}

JNIEXPORT jstring JNICALL Java_com_welnetra_net_URLFetcher_nativeGetResponseAsString(
        JNIEnv *env, jobject thiz, jlong ptr) {
    (void) thiz;
    fetcher *f = from_ptr(ptr);
    return gulper_new_string(env, f->body != NULL ? (const char *) f->body : "", f->body_length);
}

JNIEXPORT jbyteArray JNICALL Java_com_welnetra_net_URLFetcher_nativeGetResponseAsByteArray(
        JNIEnv *env, jobject thiz, jlong ptr) {
    (void) thiz;
    fetcher *f = from_ptr(ptr);
    return gulper_new_bytes(env, f->body, f->body_length);
}

static void post(fetcher *f, int type, int64_t current, int64_t total, const void *data,
                 size_t length) {
    event *e = (event *) calloc(1, sizeof(event));
    if (e == NULL) {
        return;
    }
    e->type = type;
    e->f = f;
    e->current = current;
    e->total = total;
    if (data != NULL) {
        e->data = (unsigned char *) malloc(length > 0 ? length : 1);
        if (e->data == NULL) {
            free(e);
            return;
        }
        memcpy(e->data, data, length);
        e->length = length;
    }
    JNIEnv *env = f->thread_env;
    (*env)->CallStaticVoidMethod(env, event_class, event_post, (jlong) (intptr_t) e);
    gulper_check_exception(env, "FetcherEvent.post");
}

static size_t on_body(char *data, size_t size, size_t count, void *user) {
    fetcher *f = (fetcher *) user;
    size_t length = size * count;
    if (f->response_callback != NULL) {
        post(f, EVENT_DATA, 0, 0, data, length);
    } else if (f->response_file != NULL) {
        return fwrite(data, 1, length, f->response_file);
    } else {
        if (f->body_length + length > f->body_capacity) {
            size_t capacity = (f->body_length + length) * 2;
            unsigned char *body = (unsigned char *) realloc(f->body, capacity);
            if (body == NULL) {
                return 0;
            }
            f->body = body;
            f->body_capacity = capacity;
        }
        memcpy(f->body + f->body_length, data, length);
        f->body_length += length;
    }
    return length;
}

static int on_progress(void *user, curl_off_t down_total, curl_off_t down_now,
                       curl_off_t up_total, curl_off_t up_now) {
    fetcher *f = (fetcher *) user;
    /* Reported only when a count moves, so the main thread gets no flood of equal reports. */
    if (up_now != f->reported[0] || up_total != f->reported[1]) {
        f->reported[0] = up_now;
        f->reported[1] = up_total;
        post(f, EVENT_UPLOAD_PROGRESS, up_now, up_total, NULL, 0);
    }
    if (down_now != f->reported[2] || down_total != f->reported[3]) {
        f->reported[2] = down_now;
        f->reported[3] = down_total;
        post(f, EVENT_DOWNLOAD_PROGRESS, down_now, down_total, NULL, 0);
    }
    return 0;
}

static void perform(fetcher *f) {
    CURL *curl = f->curl;
    FILE *upload_file = NULL;
    curl_easy_setopt(curl, CURLOPT_URL, f->url);
    curl_easy_setopt(curl, CURLOPT_NOSIGNAL, 1L);
    curl_easy_setopt(curl, CURLOPT_FOLLOWLOCATION, 1L);
    curl_easy_setopt(curl, CURLOPT_FORBID_REUSE, f->keep_alive ? 0L : 1L);
    curl_easy_setopt(curl, CURLOPT_WRITEFUNCTION, on_body);
    curl_easy_setopt(curl, CURLOPT_WRITEDATA, f);
    if (f->progress_callback != NULL) {
        curl_easy_setopt(curl, CURLOPT_XFERINFOFUNCTION, on_progress);
        curl_easy_setopt(curl, CURLOPT_XFERINFODATA, f);
        curl_easy_setopt(curl, CURLOPT_NOPROGRESS, 0L);
    }
    if (f->referrer != NULL) {
        curl_easy_setopt(curl, CURLOPT_REFERER, f->referrer);
    }
    if (f->accept_encoding != NULL) {
        curl_easy_setopt(curl, CURLOPT_ACCEPT_ENCODING, f->accept_encoding);
    }

    switch (f->request_type) {
        case TYPE_POST:
        case TYPE_PUT:
            if (f->upload_path != NULL) {
                struct stat st;
                upload_file = fopen(f->upload_path, "rb");
                if (upload_file == NULL || fstat(fileno(upload_file), &st) != 0) {
                    f->error = CURLE_READ_ERROR;
                    if (upload_file != NULL) {
                        fclose(upload_file);
                    }
                    return;
                }
                curl_easy_setopt(curl, CURLOPT_POST, 1L);
                curl_easy_setopt(curl, CURLOPT_READDATA, upload_file);
                curl_easy_setopt(curl, CURLOPT_POSTFIELDSIZE_LARGE, (curl_off_t) st.st_size);
            } else {
                curl_easy_setopt(curl, CURLOPT_POSTFIELDSIZE_LARGE, (curl_off_t) f->upload_length);
                curl_easy_setopt(curl, CURLOPT_POSTFIELDS,
                        f->upload_data != NULL ? (const char *) f->upload_data : "");
            }
            if (f->upload_type != NULL) {
                append_header(f, "Content-Type", f->upload_type);
            }
            if (f->request_type == TYPE_PUT) {
                curl_easy_setopt(curl, CURLOPT_CUSTOMREQUEST, "PUT");
            }
            break;
        case TYPE_HEAD:
            curl_easy_setopt(curl, CURLOPT_NOBODY, 1L);
            break;
        case TYPE_DELETE:
            curl_easy_setopt(curl, CURLOPT_CUSTOMREQUEST, "DELETE");
            break;
        case TYPE_PATCH:
            curl_easy_setopt(curl, CURLOPT_CUSTOMREQUEST, "PATCH");
            break;
        default:
            break;
    }
    curl_easy_setopt(curl, CURLOPT_HTTPHEADER, f->headers);

    if (f->response_path != NULL && f->response_callback == NULL) {
        f->response_file = fopen(f->response_path, "wb");
        if (f->response_file == NULL) {
            f->error = CURLE_WRITE_ERROR;
        }
    }
    if (f->error == CURLE_OK) {
        f->error = curl_easy_perform(curl);
        curl_easy_getinfo(curl, CURLINFO_RESPONSE_CODE, &f->http_code);
    }
    if (f->response_file != NULL) {
        fclose(f->response_file);
        f->response_file = NULL;
    }
    if (upload_file != NULL) {
        fclose(upload_file);
    }
}

static void *fetch_thread(void *arg) {
    fetcher *f = (fetcher *) arg;
    f->thread_env = gulper_attach();
    if (f->thread_env == NULL) {
        return NULL;
    }
    perform(f);
    post(f, EVENT_COMPLETE, 0, 0, NULL, 0);
    gulper_detach();
    return NULL;
}

JNIEXPORT void JNICALL Java_com_welnetra_net_URLFetcher_nativeStart(
        JNIEnv *env, jobject thiz, jlong ptr) {
    (void) thiz;
    fetcher *f = from_ptr(ptr);
    if (gulper_start_thread(fetch_thread, f) != 0) {
        /* No thread for the request: it completes as failed, still on the main thread. */
        f->thread_env = env;
        f->error = CURLE_FAILED_INIT;
        post(f, EVENT_COMPLETE, 0, 0, NULL, 0);
    }
}

static void free_fetcher(JNIEnv *env, fetcher *f) {
    if (f->curl != NULL) {
        curl_easy_cleanup(f->curl);
    }
    curl_slist_free_all(f->headers);
    free(f->url);
    free(f->referrer);
    free(f->accept_encoding);
    free(f->upload_type);
    free(f->upload_data);
    free(f->upload_path);
    free(f->response_path);
    free(f->body);
    (*env)->DeleteGlobalRef(env, f->java);
    (*env)->DeleteGlobalRef(env, f->status_callback);
    if (f->progress_callback != NULL) {
        (*env)->DeleteGlobalRef(env, f->progress_callback);
    }
    if (f->response_callback != NULL) {
        (*env)->DeleteGlobalRef(env, f->response_callback);
    }
    free(f);
}

/* Runs one posted event on the main thread. An exception a callback throws goes on to the caller
 * once the event is done with. */
JNIEXPORT void JNICALL Java_com_welnetra_net_FetcherEvent_nativeRun(
        JNIEnv *env, jclass cls, jlong ptr) {
    (void) cls;
    event *e = (event *) (intptr_t) ptr;
    fetcher *f = e->f;
    switch (e->type) {
        case EVENT_UPLOAD_PROGRESS:
            (*env)->CallVoidMethod(env, f->progress_callback, f->on_upload_progress,
                    (jlong) e->current, (jlong) e->total);
            break;
        case EVENT_DOWNLOAD_PROGRESS:
            (*env)->CallVoidMethod(env, f->progress_callback, f->on_download_progress,
                    (jlong) e->current, (jlong) e->total);
            break;
        case EVENT_DATA: {
            jbyteArray array = gulper_new_bytes(env, e->data, e->length);
            if (array != NULL) {
                (*env)->CallVoidMethod(env, f->response_callback, f->on_data_received, array);
                (*env)->DeleteLocalRef(env, array);
            }
            break;
        }
        case EVENT_COMPLETE: {
            jboolean success = f->error == CURLE_OK && f->http_code >= 200 && f->http_code < 300;
            (*env)->CallVoidMethod(env, f->status_callback, f->on_complete, success,
                    (jint) f->http_code, (jint) f->error);
            jthrowable thrown = (*env)->ExceptionOccurred(env);
            (*env)->ExceptionClear(env);
            (*env)->CallVoidMethod(env, f->java, f->on_native_destroyed, (jlong) (intptr_t) f);
            free_fetcher(env, f);
            if (thrown != NULL) {
                (*env)->ExceptionClear(env);
                (*env)->Throw(env, thrown);
            }
            break;
        }
        default:
            break;
    }
    free(e->data);
    free(e);
}
