/*
 * Stand-in for the native digital-experience monitoring library (libzdxlibrary) and its cloud:
 * not the real library; nothing is probed or uploaded. The natives of
 * com.landeto.zdx.zdxinterface.ZDXLibraryInterface. initZdx checks and keeps what it is given;
 * startZdx opens a socket for its server (protected through bindSocket), asks for device stats and
 * reports ON through updateZDXState; stopZdx reports OFF. The stats the app sends are appended to
 * <data dir>dx_stats.jsonl, which clearZdxData removes; its own log is <data dir>dx.log.
 */
#include "common.h"
#include <errno.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

#define ZDX(ret, name) JNIEXPORT ret JNICALL Java_com_landeto_zdx_zdxinterface_ZDXLibraryInterface_##name

static struct {
    int initialised, running, authenticated;
    long long startMicros;
    char dir[512], deviceId[128], userId[160], cloud[160], server[32];
} z;

/* A file in the data directory given to initZdx ("" before it, so nothing is touched). */
static int path(char *out, size_t n, const char *name) { snprintf(out, n, "%s%s", z.dir, name); return z.dir[0] != 0; }

static void zdx_log(const char *fmt, const char *arg) {
    char p[600];
    path(p, sizeof p, "dx.log");
    FILE *f = z.dir[0] ? fopen(p, "a") : NULL;
    fprintf(f ? f : stderr, "%ld dx: ", (long) time(NULL));
    fprintf(f ? f : stderr, fmt, arg);
    fputc('\n', f ? f : stderr);
    if (f) fclose(f);
}

static void append_stats(const char *line) {
    char p[600];
    path(p, sizeof p, "dx_stats.jsonl");
    FILE *f = z.initialised ? fopen(p, "a") : NULL;
    if (f) { fprintf(f, "%s\n", line); fclose(f); }
}

/* The shared ZDXLibraryInterface whose methods forward to the listener set by startZDX. */
static jobject instance(JNIEnv *env, jclass c) {
    jmethodID m = (*env)->GetStaticMethodID(env, c, "getInstance", "()Lcom/landeto/zdx/zdxinterface/ZDXLibraryInterface;");
    jobject o = m ? (*env)->CallStaticObjectMethod(env, c, m) : NULL;
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
    return o;
}

static void report_state(JNIEnv *env, jclass c, int state) {
    sb b = {0};
    char start[32];
    snprintf(start, sizeof start, "%lld", state == 1 ? z.startMicros : 0);
    sb_puts(&b, "{");
    js_int(&b, "upmAuthState", z.authenticated ? 0 : 1);
    js_int(&b, "upmServiceState", state);
    js_str(&b, "tpgServerIp", state == 1 ? z.server : "0.0.0.0");
    js_str(&b, "zdxStartTime", start);
    sb_puts(&b, "}");
    zdx_log("state %s", b.p);
    jobject o = instance(env, c);
    jcall_str(env, o, "updateZDXState", &b);
}

ZDX(jboolean, initZdx)(JNIEnv *env, jclass c, jstring dataDir, jint logMode, jint logSize, jobjectArray certs, jstring deviceId,
                       jstring userId, jstring ziaCloud, jstring upmCloud, jstring digest, jstring config, jboolean pathValid,
                       jstring timezone) {
    char *d = jcopy(env, dataDir), *id = jcopy(env, deviceId), *u = jcopy(env, userId), *cl = jcopy(env, upmCloud), *pw = jcopy(env, digest);
    snprintf(z.dir, sizeof z.dir, "%s", d);
    snprintf(z.deviceId, sizeof z.deviceId, "%s", id);
    snprintf(z.userId, sizeof z.userId, "%s", u);
    snprintf(z.cloud, sizeof z.cloud, "%s", cl);
    unsigned long long h = hash_num(cl, u, "tpg");
    snprintf(z.server, sizeof z.server, "203.0.113.%llu", 1 + h % 254);
    z.authenticated = pw[0] != 0;
    z.initialised = id[0] && u[0] && cl[0];
    zdx_log(z.initialised ? "initialised for cloud %s" : "init refused: device, user and cloud are required (cloud '%s')", cl);
    free(d);
    free(id);
    free(u);
    free(cl);
    free(pw);
    return z.initialised;
}

ZDX(void, startZdx)(JNIEnv *env, jclass c) {
    if (!z.initialised) { report_state(env, c, 0); return; }
    jobject o = instance(env, c);
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd >= 0 && o) {
        jclass oc = (*env)->GetObjectClass(env, o);
        jmethodID m = (*env)->GetMethodID(env, oc, "bindSocket", "(I)I");
        int r = m ? (*env)->CallIntMethod(env, o, m, fd) : -1;
        if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
        char s[16];
        snprintf(s, sizeof s, "%d", r);
        zdx_log("server socket protected: %s", s);
    }
    if (fd >= 0) close(fd);
    jcall(env, o, "updateDeviceStats", "()V");
    struct timeval tv;
    gettimeofday(&tv, NULL);
    z.startMicros = (long long) tv.tv_sec * 1000000 + tv.tv_usec;
    z.running = 1;
    report_state(env, c, 1);
}

ZDX(void, stopZdx)(JNIEnv *env, jclass c, jboolean graceful, jboolean clearDb) {
    char p[600];
    if (clearDb && path(p, sizeof p, "dx_stats.jsonl")) unlink(p);
    if (!z.running) return;
    z.running = 0;
    report_state(env, c, 0);
}

ZDX(void, updateConfig)(JNIEnv *env, jclass c, jstring config) {
    char *cfg = jcopy(env, config);
    zdx_log("configuration %s", cfg);
    free(cfg);
    if (z.running) report_state(env, c, 1);
}

ZDX(void, setDeviceStats)(JNIEnv *env, jclass c, jstring a1, jstring a2, jstring a3, jstring a4, jstring a5, jfloat a6) {
    jstring args[5] = {a1, a2, a3, a4, a5};
    sb b = {0};
    sb_puts(&b, "{");
    js_int(&b, "time", (long long) time(NULL));
    js_open(&b, "stats", '[');
    for (int i = 0; i < 5; i++) { char *s = jcopy(env, args[i]); js_str(&b, NULL, s); free(s); }
    js_close(&b, ']');
    sb_printf(&b, ",\"value\":%.2f}", a6);
    append_stats(b.p);
    free(b.p);
}

ZDX(void, setNetworkDetails)(JNIEnv *env, jclass c, jstring a1, jstring a2) {
    char *n = jcopy(env, a1), *w = jcopy(env, a2);
    sb b = {0};
    sb_puts(&b, "{");
    js_int(&b, "time", (long long) time(NULL));
    js_str(&b, "network", n);
    js_str(&b, "wifi", w);
    sb_puts(&b, "}");
    append_stats(b.p);
    free(b.p);
    free(n);
    free(w);
}

ZDX(jboolean, clearZdxData)(JNIEnv *env, jclass c) {
    char p[600];
    return !path(p, sizeof p, "dx_stats.jsonl") || unlink(p) == 0 || errno == ENOENT;
}

ZDX(void, clearLogs)(JNIEnv *env, jclass c) {
    char p[600];
    path(p, sizeof p, "dx.log");
    FILE *f = z.dir[0] ? fopen(p, "w") : NULL;
    if (f) fclose(f);
}
