/*
 * Stand-in for the cloud behind the native core (sign-in, registration, policy and keep-alive
 * servers), shared by the parts of libzccnative: not the real servers. Declarations only; see
 * cloud.c and zlogger.c.
 */
#ifndef STANDIN_CLOUD_H
#define STANDIN_CLOUD_H

#include "common.h"

/* Log levels as app.tunnel.LogLevel: 0 error .. 4 verbose. */
void zlog(int level, const char *tag, const char *fmt, ...);
void zlog_clear(void);
void zlog_set_mode(int mode);
extern int core_fips;

/* Signed tokens (HS256 JWT form): kind, subject (user), cloud, lifetime in seconds. */
void tok_make(sb *out, const char *kind, const char *sub, const char *cloud, long ttl);
/* 1 when the signature holds, it is not expired and its kind matches (NULL = any); the payload
 * JSON goes to payload. */
int tok_check(const char *tok, const char *kind, char *payload, size_t n);

typedef struct {
    char id[32], user[128], cloud[128], udid[96], settings[65];
    long long policy, posture, company, entitlement, registered;
    int active, zia, zpa, zdx;    /* registered; entitlements (from the company's settings) */
    int ziaReg, zpaReg;           /* registered with each service */
    int ziaOn, zpaOn, zdxOn;      /* service states the device reported */
} device;

/* The companies file (stubs/companies.ini; the system property standin.companies names it): the
 * value of key in the section of domain dom, into out; 1 when found. With key NULL: 1 when the
 * file holds the company, and out (65 bytes) gets a hash of its settings. Read at each call. */
int setting(const char *dom, const char *key, char *out, size_t n);
long long setting_int(const char *dom, const char *key);
/* Writes key with the company's value of it (dflt when it has none): as a JSON string, or raw. */
void js_setting(sb *b, const char *dom, const char *key, const char *dflt, int raw);

/* Registers (or re-registers) the device of user on cloud with this udid. */
device *dev_register(const char *cloud, const char *user, const char *udid);
/* The device of this id: from the table, or re-adopted when the id is one this cloud issued.
 * NULL when the id is unknown. A deregistered device comes back with active == 0. */
device *dev_find(const char *id);
/* The device's short id on the mobile admin (an int), which dev_find also takes. */
long long ma_id(const device *d);
/* The internet-access proxy password the cloud issues to device id for user. */
void proxy_password(char out[65], const char *id, const char *user);
device *dev_by_user(const char *user);
/* Domain part of a login name ("" when there is none). */
const char *domain_of(const char *user);

/* The error envelope the auth managers read: success "false", numeric error, message. */
void err_reply(sb *b, int code, const char *msg);
/* Full client policy object for the device; signedCert may be NULL. */
void policy_reply(sb *b, device *d, const char *signedCert, int withSmca);
/* "deviceOtpSha256Array": hashes of the device's current one-time passwords (8). */
void otp_hashes(sb *b, device *d);
/* PEM-framed stand-in blocks (no real key or certificate). */
void pem_block(sb *b, const char *label, const char *seed1, const char *seed2);

#endif
