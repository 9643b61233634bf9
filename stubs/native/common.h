/*
 * Shared helpers for the C stand-ins of the native libraries (not the real libraries): a growing
 * string buffer with JSON building, a plain lookup of a key in compact JSON, SHA-256 / HMAC-SHA256,
 * hex and base64url, and small JNI helpers. Everything is static inline so each library compiles
 * on its own.
 */
#ifndef STANDIN_COMMON_H
#define STANDIN_COMMON_H

#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* ---- string buffer and JSON building ---- */
typedef struct { char *p; size_t n, cap; } sb;

static inline void sb_put(sb *b, const char *s, size_t n) {
    if (b->n + n + 1 > b->cap) {
        b->cap = (b->n + n + 1) * 2 + 64;
        b->p = realloc(b->p, b->cap);
    }
    memcpy(b->p + b->n, s, n);
    b->n += n;
    b->p[b->n] = 0;
}
static inline void sb_puts(sb *b, const char *s) { sb_put(b, s ? s : "", strlen(s ? s : "")); }
static inline void sb_printf(sb *b, const char *fmt, ...) {
    char tmp[512];
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(tmp, sizeof tmp, fmt, ap);
    va_end(ap);
    if (n >= (int) sizeof tmp) {
        char *big = malloc(n + 1);
        va_start(ap, fmt);
        vsnprintf(big, n + 1, fmt, ap);
        va_end(ap);
        sb_put(b, big, n);
        free(big);
    } else if (n > 0) sb_put(b, tmp, n);
}
/* A JSON string literal with escapes. */
static inline void sb_quote(sb *b, const char *s) {
    sb_put(b, "\"", 1);
    for (; s && *s; s++) {
        unsigned char c = (unsigned char) *s;
        if (c == '"' || c == '\\') { sb_put(b, "\\", 1); sb_put(b, (char *) &c, 1); }
        else if (c == '\n') sb_puts(b, "\\n");
        else if (c == '\r') sb_puts(b, "\\r");
        else if (c == '\t') sb_puts(b, "\\t");
        else if (c < 0x20) sb_printf(b, "\\u%04x", c);
        else sb_put(b, (char *) &c, 1);
    }
    sb_put(b, "\"", 1);
}
/* Writes the comma (unless right after an opening bracket) and the key. */
static inline void js_key(sb *b, const char *k) {
    if (b->n && b->p[b->n - 1] != '{' && b->p[b->n - 1] != '[') sb_put(b, ",", 1);
    if (k) { sb_quote(b, k); sb_put(b, ":", 1); }
}
static inline void js_str(sb *b, const char *k, const char *v) { js_key(b, k); sb_quote(b, v ? v : ""); }
static inline void js_int(sb *b, const char *k, long long v) { js_key(b, k); sb_printf(b, "%lld", v); }
static inline void js_bool(sb *b, const char *k, int v) { js_key(b, k); sb_puts(b, v ? "true" : "false"); }
static inline void js_raw(sb *b, const char *k, const char *raw) { js_key(b, k); sb_puts(b, raw); }
static inline void js_open(sb *b, const char *k, char bracket) { js_key(b, k); sb_put(b, &bracket, 1); }
static inline void js_close(sb *b, char bracket) { sb_put(b, &bracket, 1); }

/* ---- plain JSON lookup (compact JSON as Gson writes it; first occurrence of the key) ---- */
static inline int jget(const char *json, const char *key, char *out, size_t outsz) {
    char pat[128];
    snprintf(pat, sizeof pat, "\"%s\"", key);
    if (outsz) out[0] = 0;
    for (const char *p = json ? strstr(json, pat) : NULL; p; p = strstr(p + 1, pat)) {
        const char *q = p + strlen(pat);
        while (*q == ' ') q++;
        if (*q != ':') continue;
        q++;
        while (*q == ' ') q++;
        size_t o = 0;
        if (*q == '"') {
            for (q++; *q && *q != '"'; q++) {
                char c = *q;
                if (c == '\\' && q[1]) {
                    q++;
                    c = *q == 'n' ? '\n' : *q == 't' ? '\t' : *q == 'r' ? '\r' : *q;
                    unsigned u;
                    if (*q == 'u' && sscanf(q + 1, "%4x", &u) == 1) { c = u < 0x80 ? (char) u : '?'; q += 4; }
                }
                if (o + 1 < outsz) out[o++] = c;
            }
        } else {
            for (; *q && *q != ',' && *q != '}' && *q != ']'; q++)
                if (o + 1 < outsz) out[o++] = *q;
        }
        if (outsz) out[o] = 0;
        return 1;
    }
    return 0;
}
static inline long long jget_ll(const char *json, const char *key, long long dflt) {
    char v[64];
    return jget(json, key, v, sizeof v) && v[0] ? atoll(v) : dflt;
}

/* ---- SHA-256, HMAC-SHA256, hex, base64url ---- */
static const uint32_t sha_k[64] = {
    0x428a2f98, 0x71374491, 0xb5c0fbcf, 0xe9b5dba5, 0x3956c25b, 0x59f111f1, 0x923f82a4, 0xab1c5ed5,
    0xd807aa98, 0x12835b01, 0x243185be, 0x550c7dc3, 0x72be5d74, 0x80deb1fe, 0x9bdc06a7, 0xc19bf174,
    0xe49b69c1, 0xefbe4786, 0x0fc19dc6, 0x240ca1cc, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da,
    0x983e5152, 0xa831c66d, 0xb00327c8, 0xbf597fc7, 0xc6e00bf3, 0xd5a79147, 0x06ca6351, 0x14292967,
    0x27b70a85, 0x2e1b2138, 0x4d2c6dfc, 0x53380d13, 0x650a7354, 0x766a0abb, 0x81c2c92e, 0x92722c85,
    0xa2bfe8a1, 0xa81a664b, 0xc24b8b70, 0xc76c51a3, 0xd192e819, 0xd6990624, 0xf40e3585, 0x106aa070,
    0x19a4c116, 0x1e376c08, 0x2748774c, 0x34b0bcb5, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3,
    0x748f82ee, 0x78a5636f, 0x84c87814, 0x8cc70208, 0x90befffa, 0xa4506ceb, 0xbef9a3f7, 0xc67178f2};
#define ROR(x, n) (((x) >> (n)) | ((x) << (32 - (n))))
static inline void sha_block(uint32_t h[8], const unsigned char *p) {
    uint32_t w[64], a[8];
    for (int i = 0; i < 16; i++) w[i] = (uint32_t) p[4 * i] << 24 | p[4 * i + 1] << 16 | p[4 * i + 2] << 8 | p[4 * i + 3];
    for (int i = 16; i < 64; i++)
        w[i] = w[i - 16] + (ROR(w[i - 15], 7) ^ ROR(w[i - 15], 18) ^ (w[i - 15] >> 3)) + w[i - 7] +
               (ROR(w[i - 2], 17) ^ ROR(w[i - 2], 19) ^ (w[i - 2] >> 10));
    memcpy(a, h, sizeof a);
    for (int i = 0; i < 64; i++) {
        uint32_t t1 = a[7] + (ROR(a[4], 6) ^ ROR(a[4], 11) ^ ROR(a[4], 25)) + ((a[4] & a[5]) ^ (~a[4] & a[6])) + sha_k[i] + w[i];
        uint32_t t2 = (ROR(a[0], 2) ^ ROR(a[0], 13) ^ ROR(a[0], 22)) + ((a[0] & a[1]) ^ (a[0] & a[2]) ^ (a[1] & a[2]));
        memmove(a + 1, a, 7 * sizeof(uint32_t));
        a[4] += t1;
        a[0] = t1 + t2;
    }
    for (int i = 0; i < 8; i++) h[i] += a[i];
}
static inline void sha256(const void *data, size_t n, unsigned char out[32]) {
    uint32_t h[8] = {0x6a09e667, 0xbb67ae85, 0x3c6ef372, 0xa54ff53a, 0x510e527f, 0x9b05688c, 0x1f83d9ab, 0x5be0cd19};
    const unsigned char *p = data;
    unsigned char tail[128] = {0};
    size_t full = n / 64 * 64, rest = n - full;
    for (size_t i = 0; i < full; i += 64) sha_block(h, p + i);
    memcpy(tail, p + full, rest);
    tail[rest] = 0x80;
    size_t tl = rest < 56 ? 64 : 128;
    uint64_t bits = (uint64_t) n * 8;
    for (int i = 0; i < 8; i++) tail[tl - 1 - i] = (unsigned char) (bits >> (8 * i));
    for (size_t i = 0; i < tl; i += 64) sha_block(h, tail + i);
    for (int i = 0; i < 8; i++) for (int j = 0; j < 4; j++) out[4 * i + j] = (unsigned char) (h[i] >> (24 - 8 * j));
}
static inline void hmac_sha256(const char *key, const void *data, size_t n, unsigned char out[32]) {
    unsigned char k[64] = {0}, ipad[64 + 32], inner[32];
    size_t kl = strlen(key);
    if (kl > 64) sha256(key, kl, k); else memcpy(k, key, kl);
    unsigned char *buf = malloc(64 + n);
    for (int i = 0; i < 64; i++) buf[i] = k[i] ^ 0x36;
    memcpy(buf + 64, data, n);
    sha256(buf, 64 + n, inner);
    free(buf);
    for (int i = 0; i < 64; i++) ipad[i] = k[i] ^ 0x5c;
    memcpy(ipad + 64, inner, 32);
    sha256(ipad, sizeof ipad, out);
}
static inline void hex(const unsigned char *d, size_t n, char *out) {
    for (size_t i = 0; i < n; i++) sprintf(out + 2 * i, "%02x", d[i]);
    out[2 * n] = 0;
}
/* Hex SHA-256 of the joined parts (separated by '|'), into out[65]. */
static inline void hash_hex(char out[65], const char *a, const char *b, const char *c) {
    sb t = {0};
    sb_puts(&t, a); sb_puts(&t, "|"); sb_puts(&t, b); sb_puts(&t, "|"); sb_puts(&t, c);
    unsigned char d[32];
    sha256(t.p, t.n, d);
    hex(d, 32, out);
    free(t.p);
}
/* First 8 bytes of the SHA-256 of the parts, as a number. */
static inline unsigned long long hash_num(const char *a, const char *b, const char *c) {
    char h[65];
    hash_hex(h, a, b, c);
    return strtoull((h[16] = 0, h), NULL, 16);
}
static const char b64u[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
static inline void b64url_enc(sb *b, const unsigned char *d, size_t n) {
    for (size_t i = 0; i < n; i += 3) {
        uint32_t v = d[i] << 16 | (i + 1 < n ? d[i + 1] << 8 : 0) | (i + 2 < n ? d[i + 2] : 0);
        char o[4] = {b64u[v >> 18 & 63], b64u[v >> 12 & 63], b64u[v >> 6 & 63], b64u[v & 63]};
        sb_put(b, o, i + 2 < n ? 4 : i + 1 < n ? 3 : 2);
    }
}
static inline size_t b64url_dec(const char *s, size_t n, unsigned char *out) {
    uint32_t v = 0;
    size_t o = 0;
    int bits = 0;
    for (size_t i = 0; i < n; i++) {
        const char *c = s[i] == '+' ? b64u + 62 : s[i] == '/' ? b64u + 63 : strchr(b64u, s[i]);
        if (!c || !s[i]) break;
        v = v << 6 | (uint32_t) (c - b64u);
        bits += 6;
        if (bits >= 8) { bits -= 8; out[o++] = (unsigned char) (v >> bits); }
    }
    return o;
}
static inline void random_bytes(unsigned char *d, size_t n) {
    FILE *f = fopen("/dev/urandom", "rb");
    if (!f || fread(d, 1, n, f) != n)
        for (size_t i = 0; i < n; i++) d[i] = (unsigned char) rand();
    if (f) fclose(f);
}

/* ---- JNI helpers ---- */
/* Copies a Java string (null gives ""); free with free(). */
static inline char *jcopy(JNIEnv *env, jstring s) {
    if (!s) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c ? c : "");
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}
/* Returns the buffer as a Java string and frees it. */
static inline jstring jret(JNIEnv *env, sb *b) {
    jstring r = (*env)->NewStringUTF(env, b->p ? b->p : "");
    free(b->p);
    b->p = NULL;
    return r;
}
/* Calls a void method of obj by name and signature, looked up on the object's own class. */
static inline void jcall(JNIEnv *env, jobject obj, const char *name, const char *sig, ...) {
    if (!obj) return;
    jclass c = (*env)->GetObjectClass(env, obj);
    jmethodID m = (*env)->GetMethodID(env, c, name, sig);
    if (!m) { (*env)->ExceptionClear(env); fprintf(stderr, "stand-in: no callback %s%s\n", name, sig); return; }
    va_list ap;
    va_start(ap, sig);
    (*env)->CallVoidMethodV(env, obj, m, ap);
    va_end(ap);
    /* As on a library thread: a callback's exception is reported, not handed to the caller. */
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
    (*env)->DeleteLocalRef(env, c);
}
/* Calls a one-String void callback with the buffer's text, then frees the buffer. */
static inline void jcall_str(JNIEnv *env, jobject obj, const char *name, sb *b) {
    jstring s = (*env)->NewStringUTF(env, b->p ? b->p : "");
    jcall(env, obj, name, "(Ljava/lang/String;)V", s);
    (*env)->DeleteLocalRef(env, s);
    free(b->p);
    b->p = NULL;
}

#endif
