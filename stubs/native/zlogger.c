/*
 * Stand-in for the native logger of the native core library (not the real library): the natives of
 * com.landeto.common.Logger.ZLogger, part of the stand-in libzccnative. Lines go to
 * <folder>/<name>.log as given to init (standard error before that), one per call, with time,
 * level and tag. The core's log mode filters lines; setMaxLogSize rotates the file to
 * <name>.old.log once it grows past the size; clearLogs empties it.
 */
#include "cloud.h"
#include <pthread.h>
#include <sys/stat.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

static pthread_mutex_t log_lock = PTHREAD_MUTEX_INITIALIZER;
static FILE *log_file;
static char log_path[1024], old_path[1024];
static long long max_bytes;
static int log_mode = 4;

void zlog_set_mode(int mode) { log_mode = mode; }

void zlog(int level, const char *tag, const char *fmt, ...) {
    if (level > log_mode) return;
    char msg[8192], when[32];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(msg, sizeof msg, fmt, ap);
    va_end(ap);
    struct timeval tv;
    struct tm tm;
    gettimeofday(&tv, NULL);
    localtime_r(&tv.tv_sec, &tm);
    strftime(when, sizeof when, "%Y-%m-%d %H:%M:%S", &tm);
    pthread_mutex_lock(&log_lock);
    FILE *f = log_file ? log_file : stderr;
    fprintf(f, "%s.%03d %c/%s(%d): %s\n", when, (int) (tv.tv_usec / 1000), "EWIDV"[level < 0 ? 0 : level > 4 ? 4 : level],
            tag ? tag : "", (int) getpid(), msg);
    fflush(f);
    if (log_file && max_bytes > 0 && ftell(log_file) > max_bytes) {
        fclose(log_file);
        rename(log_path, old_path);
        log_file = fopen(log_path, "a");
    }
    pthread_mutex_unlock(&log_lock);
}

void zlog_clear(void) {
    pthread_mutex_lock(&log_lock);
    if (log_file) {
        fclose(log_file);
        unlink(old_path);
        log_file = fopen(log_path, "w");
    }
    pthread_mutex_unlock(&log_lock);
}

static void line(JNIEnv *env, int level, jstring tag, jstring msg) {
    char *t = jcopy(env, tag), *m = jcopy(env, msg);
    zlog(level, t, "%s", m);
    free(t);
    free(m);
}

#define LOGFN(name, level) \
    JNIEXPORT void JNICALL Java_com_landeto_common_Logger_ZLogger_##name(JNIEnv *env, jclass c, jstring t, jstring m) { line(env, level, t, m); }
LOGFN(e, 0)
LOGFN(w, 1)
LOGFN(i, 2)
LOGFN(d, 3)
LOGFN(v, 4)

JNIEXPORT void JNICALL Java_com_landeto_common_Logger_ZLogger_init(JNIEnv *env, jclass c, jstring name, jstring folder) {
    char *n = jcopy(env, name), *f = jcopy(env, folder);
    pthread_mutex_lock(&log_lock);
    if (log_file) fclose(log_file);
    snprintf(log_path, sizeof log_path, "%s/%s.log", f, n);
    snprintf(old_path, sizeof old_path, "%s/%s.old.log", f, n);
    log_file = f[0] ? fopen(log_path, "a") : NULL;
    pthread_mutex_unlock(&log_lock);
    zlog(2, "ZLogger", "log opened: %s", log_file ? log_path : "(standard error)");
    free(n);
    free(f);
}

JNIEXPORT jboolean JNICALL Java_com_landeto_common_Logger_ZLogger_isOpen(JNIEnv *env, jclass c) {
    return log_file != NULL;
}

JNIEXPORT void JNICALL Java_com_landeto_common_Logger_ZLogger_setMaxLogSize(JNIEnv *env, jclass c, jlong mb) {
    max_bytes = (long long) mb * 1024 * 1024;
}

static void lengthy(JNIEnv *env, int level, jstring text, jint limit) {
    char *t = jcopy(env, text);
    if (limit >= 0 && (size_t) limit < strlen(t)) t[limit] = 0;
    /* Written in pieces so one long policy dump does not get cut by the line buffer. */
    for (size_t off = 0, n = strlen(t); off < n || off == 0; off += 4000) {
        zlog(level, "ZLogger", "%.4000s", t + off);
        if (n == 0) break;
    }
    free(t);
}

JNIEXPORT void JNICALL Java_com_landeto_common_Logger_ZLogger_printLengthyLog(JNIEnv *env, jclass c, jstring t, jint limit) {
    lengthy(env, 3, t, limit);
}

JNIEXPORT void JNICALL Java_com_landeto_common_Logger_ZLogger_printLengthyLogInfo(JNIEnv *env, jclass c, jstring t, jint limit) {
    lengthy(env, 2, t, limit);
}
