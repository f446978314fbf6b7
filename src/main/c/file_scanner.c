/*
 * Native side of com.welnetra.master.fileclean.jni.FileScanner: keeps the rules Java appends,
 * walks their directories on a thread of its own and reports each matching path.
 *
 * A rule is built in steps (path, then an optional name pattern, then attr constraints) and
 * committed under its rule id by nativeAppendFileRule; nativeResetFileRule drops the rule being
 * built. Algorithm 1 matches the pattern against the entries directly in the rule path, algorithm
 * 2 against every entry below it; without a pattern the rule path itself is the candidate.
 */
#define _GNU_SOURCE
#include "gulper.h"

#include <dirent.h>
#include <fnmatch.h>
#include <limits.h>
#include <pthread.h>
#include <regex.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>

/* Attr kinds, as AttrPattern names them. */
enum { KIND_SIZE = 1, KIND_MODE = 2, KIND_ATIME = 3, KIND_CTIME = 4, KIND_TYPE = 5, KIND_COUNT = 6 };
/* Attr ops, as FileAttrs.toAttrOp maps the config operators onto them; OP_RANGE has two bounds. */
enum { OP_LT = 1, OP_LE = 2, OP_EQ = 3, OP_GE = 4, OP_GT = 5, OP_RANGE = 7 };
/* Name pattern types, as FileAttrs.toPatternType maps them. */
enum { PATTERN_EXACT = 1, PATTERN_WILDCARD = 2, PATTERN_REGEX = 3, PATTERN_CONTAINS = 4 };

#define REBUILD_KEY "REBUILD_STATE"

typedef struct {
    int kind;
    int op;
    int64_t lower; /* the single bound, or the lower one of a range; 0 or 1 for boolean kinds */
    int64_t upper;
} attr_rule;

typedef struct rule {
    int64_t id;
    char *path;
    char *pattern;
    int pattern_type;
    int case_insensitive;
    regex_t regex;
    int has_regex;
    attr_rule *attrs;
    int attr_count;
    struct rule *next;
} rule;

typedef struct scanner {
    int64_t scan_id;
    jobject java;
    jobject data;
    jmethodID on_path_matched;
    jmethodID on_scan_complete;
    jmethodID on_native_destroy;
    jmethodID get_int;
    jmethodID update_int;
    rule building;
    rule *rules;
    rule *last;
    int algorithm;
    volatile int cancelled;
    struct scanner *next_live;
} scanner;

/* Scanners whose thread has not ended yet, so that a late nativeCancel never touches a freed one. */
static pthread_mutex_t live_lock = PTHREAD_MUTEX_INITIALIZER;
static scanner *live;

static void clear_rule(rule *r) {
    free(r->path);
    free(r->pattern);
    free(r->attrs);
    if (r->has_regex) {
        regfree(&r->regex);
    }
    memset(r, 0, sizeof(*r));
}

static scanner *from_ptr(jlong ptr) {
    return (scanner *) (intptr_t) ptr;
}

JNIEXPORT jlong JNICALL Java_com_welnetra_master_fileclean_jni_FileScanner_nativeCreate(
        JNIEnv *env, jobject thiz, jlong scan_id, jobject data) {
    scanner *s = (scanner *) calloc(1, sizeof(scanner));
    if (s == NULL) {
        return 0;
    }
    jclass cls = (*env)->GetObjectClass(env, thiz);
    s->scan_id = scan_id;
    s->java = (*env)->NewGlobalRef(env, thiz);
    s->on_path_matched = (*env)->GetMethodID(env, cls, "onPathMatched", "(JLjava/lang/String;)V");
    s->on_scan_complete = (*env)->GetMethodID(env, cls, "onScanComplete", "()V");
    s->on_native_destroy = (*env)->GetMethodID(env, cls, "onNativeDestroy", "(J)V");
    if (data != NULL) {
        jclass data_cls = (*env)->GetObjectClass(env, data);
        s->data = (*env)->NewGlobalRef(env, data);
        s->get_int = (*env)->GetMethodID(env, data_cls, "getInt", "(Ljava/lang/String;)I");
        s->update_int = (*env)->GetMethodID(env, data_cls, "updateInt", "(Ljava/lang/String;I)Z");
    }
    return (jlong) (intptr_t) s;
}

JNIEXPORT void JNICALL Java_com_welnetra_master_fileclean_jni_FileScanner_nativeSetFileRulePath(
        JNIEnv *env, jobject thiz, jlong ptr, jstring path) {
    (void) thiz;
    scanner *s = from_ptr(ptr);
    free(s->building.path);
    s->building.path = gulper_get_utf8(env, path);
}

JNIEXPORT void JNICALL Java_com_welnetra_master_fileclean_jni_FileScanner_nativeAppendFileRulePathPattern(
        JNIEnv *env, jobject thiz, jlong ptr, jstring pattern, jint type, jboolean case_insensitive) {
    (void) thiz;
    scanner *s = from_ptr(ptr);
    free(s->building.pattern);
    s->building.pattern = gulper_get_utf8(env, pattern);
    s->building.pattern_type = type;
    s->building.case_insensitive = case_insensitive ? 1 : 0;
}

static void append_attr(scanner *s, int kind, int op, int64_t lower, int64_t upper) {
    rule *r = &s->building;
    attr_rule *attrs = (attr_rule *) realloc(r->attrs, sizeof(attr_rule) * (r->attr_count + 1));
    if (attrs == NULL) {
        return;
    }
    attrs[r->attr_count].kind = kind;
    attrs[r->attr_count].op = op;
    attrs[r->attr_count].lower = lower;
    attrs[r->attr_count].upper = upper;
    r->attrs = attrs;
    r->attr_count++;
}

JNIEXPORT void JNICALL Java_com_welnetra_master_fileclean_jni_FileScanner_nativeAppendFileRuleFileAttrPatternUnary(
        JNIEnv *env, jobject thiz, jlong ptr, jint kind, jint op, jlong value) {
    (void) env;
    (void) thiz;
    append_attr(from_ptr(ptr), kind, op, value, value);
}

JNIEXPORT void JNICALL Java_com_welnetra_master_fileclean_jni_FileScanner_nativeAppendFileRuleFileAttrPatternUnaryBoolean(
        JNIEnv *env, jobject thiz, jlong ptr, jint kind, jboolean value) {
    (void) env;
    (void) thiz;
    append_attr(from_ptr(ptr), kind, OP_EQ, value ? 1 : 0, value ? 1 : 0);
}

JNIEXPORT void JNICALL Java_com_welnetra_master_fileclean_jni_FileScanner_nativeAppendFileRuleFileAttrPatternBinary(
        JNIEnv *env, jobject thiz, jlong ptr, jint kind, jint op, jlong upper, jlong lower) {
    (void) env;
    (void) thiz;
    append_attr(from_ptr(ptr), kind, op, lower, upper);
}

JNIEXPORT void JNICALL Java_com_welnetra_master_fileclean_jni_FileScanner_nativeResetFileRule(
        JNIEnv *env, jobject thiz, jlong ptr) {
    (void) env;
    (void) thiz;
    clear_rule(&from_ptr(ptr)->building);
}

JNIEXPORT void JNICALL Java_com_welnetra_master_fileclean_jni_FileScanner_nativeAppendFileRule(
        JNIEnv *env, jobject thiz, jlong ptr, jlong rule_id) {
    (void) env;
    (void) thiz;
    scanner *s = from_ptr(ptr);
    rule *r = (rule *) malloc(sizeof(rule));
    if (r == NULL || s->building.path == NULL) {
        free(r);
        clear_rule(&s->building);
        return;
    }
    *r = s->building;
    memset(&s->building, 0, sizeof(rule));
    r->id = rule_id;
    r->next = NULL;
    if (r->pattern != NULL && r->pattern_type == PATTERN_REGEX) {
        /* The regex must match the whole name. */
        size_t len = strlen(r->pattern) + 5;
        char *anchored = (char *) malloc(len);
        if (anchored != NULL) {
            snprintf(anchored, len, "^(%s)$", r->pattern);
            int flags = REG_EXTENDED | REG_NOSUB | (r->case_insensitive ? REG_ICASE : 0);
            r->has_regex = regcomp(&r->regex, anchored, flags) == 0;
            free(anchored);
        }
        if (!r->has_regex) {
            fprintf(stderr, "gulper: rule %lld has an invalid regex, it matches nothing\n",
                    (long long) rule_id);
        }
    }
    if (s->last != NULL) {
        s->last->next = r;
    } else {
        s->rules = r;
    }
    s->last = r;
}

JNIEXPORT void JNICALL Java_com_welnetra_master_fileclean_jni_FileScanner_nativeCancel(
        JNIEnv *env, jobject thiz, jlong ptr) {
    (void) env;
    (void) thiz;
    pthread_mutex_lock(&live_lock);
    for (scanner *s = live; s != NULL; s = s->next_live) {
        if (s == from_ptr(ptr)) {
            s->cancelled = 1;
        }
    }
    pthread_mutex_unlock(&live_lock);
}

static int name_matches(const rule *r, const char *name) {
    switch (r->pattern_type) {
        case PATTERN_EXACT:
            return r->case_insensitive ? strcasecmp(name, r->pattern) == 0
                                       : strcmp(name, r->pattern) == 0;
        case PATTERN_WILDCARD:
            return fnmatch(r->pattern, name, r->case_insensitive ? FNM_CASEFOLD : 0) == 0;
        case PATTERN_REGEX:
            return r->has_regex && regexec(&r->regex, name, 0, NULL, 0) == 0;
        case PATTERN_CONTAINS:
            return r->case_insensitive ? strcasestr(name, r->pattern) != NULL
                                       : strstr(name, r->pattern) != NULL;
        default:
            return 0;
    }
}

/* Bytes of a file, or of all the files below a directory. */
static int64_t total_size(const char *path, const struct stat *st) {
    if (!S_ISDIR(st->st_mode)) {
        return S_ISREG(st->st_mode) ? (int64_t) st->st_size : 0;
    }
    int64_t total = 0;
    DIR *dir = opendir(path);
    if (dir == NULL) {
        return 0;
    }
    struct dirent *entry;
    char child[PATH_MAX];
    struct stat child_st;
    while ((entry = readdir(dir)) != NULL) {
        if (strcmp(entry->d_name, ".") == 0 || strcmp(entry->d_name, "..") == 0) {
            continue;
        }
        if (snprintf(child, sizeof(child), "%s/%s", path, entry->d_name) < (int) sizeof(child)
                && lstat(child, &child_st) == 0) {
            total += total_size(child, &child_st);
        }
    }
    closedir(dir);
    return total;
}

static int64_t child_count(const char *path, const struct stat *st) {
    if (!S_ISDIR(st->st_mode)) {
        return 0;
    }
    int64_t count = 0;
    DIR *dir = opendir(path);
    if (dir == NULL) {
        return 0;
    }
    struct dirent *entry;
    while ((entry = readdir(dir)) != NULL) {
        if (strcmp(entry->d_name, ".") != 0 && strcmp(entry->d_name, "..") != 0) {
            count++;
        }
    }
    closedir(dir);
    return count;
}

static int64_t millis(struct timespec t) {
    return (int64_t) t.tv_sec * 1000 + t.tv_nsec / 1000000;
}

static int compare(int op, int64_t value, const attr_rule *a) {
    switch (op) {
        case OP_LT:
            return value < a->lower;
        case OP_LE:
            return value <= a->lower;
        case OP_EQ:
            return value == a->lower;
        case OP_GE:
            return value >= a->lower;
        case OP_GT:
            return value > a->lower;
        case OP_RANGE:
            return value >= a->lower && value <= a->upper;
        default:
            return 0;
    }
}

static int attr_matches(const attr_rule *a, const char *path, const struct stat *st) {
    int64_t value;
    switch (a->kind) {
        case KIND_SIZE:
            value = total_size(path, st);
            break;
        case KIND_MODE:
            /* true: the owner may write it, so it can be cleaned */
            value = (st->st_mode & S_IWUSR) != 0;
            break;
        case KIND_ATIME:
            value = millis(st->st_atim);
            break;
        case KIND_CTIME:
            /* The config's "mtime" bounds arrive under this kind. */
            value = millis(st->st_mtim);
            break;
        case KIND_TYPE:
            /* true: a directory */
            value = S_ISDIR(st->st_mode) != 0;
            break;
        case KIND_COUNT:
            value = child_count(path, st);
            break;
        default:
            return 0;
    }
    return compare(a->op, value, a);
}

/* All constraints must hold. The ones read from stat go first, so a directory's size and count
 * are only worked out when nothing cheaper has ruled it out. */
static int attrs_match(const rule *r, const char *path, const struct stat *st) {
    for (int pass = 0; pass < 2; pass++) {
        for (int i = 0; i < r->attr_count; i++) {
            const attr_rule *a = &r->attrs[i];
            int costly = a->kind == KIND_SIZE || a->kind == KIND_COUNT;
            if (costly == pass && !attr_matches(a, path, st)) {
                return 0;
            }
        }
    }
    return 1;
}

static void report(scanner *s, JNIEnv *env, const rule *r, const char *path) {
    jstring jpath = gulper_new_string(env, path, strlen(path));
    if (jpath != NULL) {
        (*env)->CallVoidMethod(env, s->java, s->on_path_matched, (jlong) r->id, jpath);
        (*env)->DeleteLocalRef(env, jpath);
    }
    gulper_check_exception(env, "FileScanner.onPathMatched");
}

/* Matches the entries in path, and below it when recursive; a matched directory is reported as a
 * whole and not entered. */
static void walk(scanner *s, JNIEnv *env, const rule *r, const char *path, int recursive) {
    DIR *dir = opendir(path);
    if (dir == NULL) {
        return;
    }
    struct dirent *entry;
    char child[PATH_MAX];
    struct stat st;
    while (!s->cancelled && (entry = readdir(dir)) != NULL) {
        if (strcmp(entry->d_name, ".") == 0 || strcmp(entry->d_name, "..") == 0) {
            continue;
        }
        if (snprintf(child, sizeof(child), "%s/%s", path, entry->d_name) >= (int) sizeof(child)
                || lstat(child, &st) != 0) {
            continue;
        }
        if (name_matches(r, entry->d_name) && attrs_match(r, child, &st)) {
            report(s, env, r, child);
        } else if (recursive && S_ISDIR(st.st_mode)) {
            walk(s, env, r, child, recursive);
        }
    }
    closedir(dir);
}

static void scan_rule(scanner *s, JNIEnv *env, const rule *r) {
    char path[PATH_MAX];
    struct stat st;
    snprintf(path, sizeof(path), "%s", r->path);
    /* Base and rule path are joined as given, so a trailing separator may be left over. */
    size_t len = strlen(path);
    while (len > 1 && path[len - 1] == '/') {
        path[--len] = '\0';
    }
    if (lstat(path, &st) != 0) {
        return;
    }
    if (r->pattern == NULL) {
        if (attrs_match(r, path, &st)) {
            report(s, env, r, path);
        }
    } else if (S_ISDIR(st.st_mode)) {
        walk(s, env, r, path, s->algorithm == 2);
    }
}

static void free_scanner(JNIEnv *env, scanner *s) {
    clear_rule(&s->building);
    for (rule *r = s->rules; r != NULL;) {
        rule *next = r->next;
        clear_rule(r);
        free(r);
        r = next;
    }
    (*env)->DeleteGlobalRef(env, s->java);
    if (s->data != NULL) {
        (*env)->DeleteGlobalRef(env, s->data);
    }
    free(s);
}

static void unlist(scanner *s) {
    pthread_mutex_lock(&live_lock);
    for (scanner **p = &live; *p != NULL; p = &(*p)->next_live) {
        if (*p == s) {
            *p = s->next_live;
            break;
        }
    }
    pthread_mutex_unlock(&live_lock);
}

/* Ends a scan: off the live list, onScanComplete, onNativeDestroy, then the native side is freed. */
static void finish_scan(scanner *s, JNIEnv *env) {
    unlist(s);
    (*env)->CallVoidMethod(env, s->java, s->on_scan_complete);
    gulper_check_exception(env, "FileScanner.onScanComplete");
    (*env)->CallVoidMethod(env, s->java, s->on_native_destroy, (jlong) (intptr_t) s);
    gulper_check_exception(env, "FileScanner.onNativeDestroy");
    free_scanner(env, s);
}

static void *scan_thread(void *arg) {
    scanner *s = (scanner *) arg;
    JNIEnv *env = gulper_attach();
    if (env == NULL) {
        return NULL;
    }
    /* An algorithm other than 1 or 2 means no rule was appended: the scan completes at once. */
    if (s->algorithm == 1 || s->algorithm == 2) {
        for (rule *r = s->rules; r != NULL && !s->cancelled; r = r->next) {
            scan_rule(s, env, r);
        }
    }
    /* A depth scan (algorithm 2) that ran to its end has rebuilt what DepthScanDaemon waits for. */
    if (s->algorithm == 2 && !s->cancelled && s->data != NULL) {
        jstring key = (*env)->NewStringUTF(env, REBUILD_KEY);
        jint state = (*env)->CallIntMethod(env, s->data, s->get_int, key);
        if (!gulper_check_exception(env, "FileScannerData.getInt") && state != 0) {
            (*env)->CallBooleanMethod(env, s->data, s->update_int, key, 0);
            gulper_check_exception(env, "FileScannerData.updateInt");
        }
        (*env)->DeleteLocalRef(env, key);
    }
    finish_scan(s, env);
    gulper_detach();
    return NULL;
}

JNIEXPORT void JNICALL Java_com_welnetra_master_fileclean_jni_FileScanner_nativeScan(
        JNIEnv *env, jobject thiz, jlong ptr, jint algorithm) {
    (void) thiz;
    scanner *s = from_ptr(ptr);
    s->algorithm = algorithm;
    pthread_mutex_lock(&live_lock);
    s->next_live = live;
    live = s;
    pthread_mutex_unlock(&live_lock);

    if (gulper_start_thread(scan_thread, s) != 0) {
        /* No thread: complete on the caller's thread, as a scan that found nothing. */
        finish_scan(s, env);
    }
}
