/*
 * Stand-in for the native core library's identity side (not the real library): the natives of
 * com.landeto.tray.authinterface.OneIdAuthLibraryInterface, part of the stand-in libzccnative,
 * answering as the stand-in identity and registration cloud (cloud.c) would. The asynchronous
 * calls answer at once, on the calling thread, through the completion object's own method
 * (looked up by name on its class), with the JSON its handler parses; they return true when the
 * answer was delivered. Tokens are the cloud's signed tokens; one it did not issue, or an expired
 * one, is refused with fail_type INVALID_TOKEN. The sign-in page is outside: the redirect's code
 * names the user (an e-mail address), else the login hint given to getAuthenticationQueryParameter.
 */
#include "cloud.h"
#include <pthread.h>
#include <time.h>

#define ONEID(ret, name) JNIEXPORT ret JNICALL Java_com_landeto_tray_authinterface_OneIdAuthLibraryInterface_##name
#define STR "Ljava/lang/String;"

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char login_hint[256], auth_state[40], idp_host[160], listener_device[32];
static jobject token_listener;

static void ok_open(sb *b) { sb_puts(b, "{"); js_bool(b, "success", 1); }

/* The failure every identity handler reads (OneIdBaseResponseContract; "error" is the number the
 * keep-alive handler compares). */
static void fail(sb *b, int code, const char *desc, const char *failType) {
    char c[16];
    snprintf(c, sizeof c, "%d", code);
    sb_puts(b, "{");
    js_bool(b, "success", 0);
    js_str(b, "error_code", c);
    js_str(b, "error_desc", desc);
    js_str(b, "fail_type", failType);
    js_int(b, "error", code);
    sb_puts(b, "}");
    zlog(0, "OneIdLib", "refused (%d %s): %s", code, failType, desc);
}

/* Checks an access token; on failure writes the INVALID_TOKEN reply. */
static int access_ok(sb *b, const char *tok, char *sub, char *cloud) {
    char payload[1024];
    if (!tok_check(tok, NULL, payload, sizeof payload)) { fail(b, 401, "Unknown or expired token", "INVALID_TOKEN"); return 0; }
    jget(payload, "sub", sub, 160);
    jget(payload, "cloud", cloud, 160);
    return 1;
}

/* Tokens of a signed-in user: id token, access token and their lifetime. */
static void token_reply(sb *b, const char *sub, const char *cloud) {
    sb t = {0};
    ok_open(b);
    tok_make(&t, "id", sub, cloud, 3600);
    js_str(b, "id_token", t.p);
    t.n = 0;
    tok_make(&t, "access", sub, cloud, 3600);
    js_str(b, "access_token", t.p);
    js_int(b, "expires_in", 3600);
    sb_puts(b, "}");
    free(t.p);
}

static void pem_pair(JNIEnv *env, sb *priv, sb *pub, const char *what) {
    unsigned char r[32];
    char seed[65];
    random_bytes(r, sizeof r);
    hex(r, 32, seed);
    pem_block(priv, "EC PRIVATE KEY", what, seed);
    pem_block(pub, "PUBLIC KEY", what, seed);
}

ONEID(jstring, oneidauthinterface)(JNIEnv *env, jclass c, jobjectArray certs, jint fips, jstring version) {
    core_fips = fips;
    zlog(2, "OneIdLib", "identity core initialised: %d trusted certificates, fips %d",
         certs ? (*env)->GetArrayLength(env, certs) : 0, fips);
    return (*env)->NewStringUTF(env, "{\"success\":true}");
}

ONEID(jobjectArray, generateECP256KeyPair)(JNIEnv *env, jclass c) {
    sb priv = {0}, pub = {0};
    pem_pair(env, &priv, &pub, "P-256");
    jobjectArray a = (*env)->NewObjectArray(env, 2, (*env)->FindClass(env, "java/lang/String"), NULL);
    (*env)->SetObjectArrayElement(env, a, 0, jret(env, &priv));
    (*env)->SetObjectArrayElement(env, a, 1, jret(env, &pub));
    return a;
}

ONEID(jstring, getRedirectURI)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, "zsa://oneid/callback"); }

ONEID(jstring, getAuthenticationQueryParameter)(JNIEnv *env, jclass c, jboolean force, jstring hint) {
    char *h = jcopy(env, hint);
    unsigned char r[16];
    random_bytes(r, sizeof r);
    pthread_mutex_lock(&lock);
    hex(r, sizeof r, auth_state);
    snprintf(login_hint, sizeof login_hint, "%s", h);
    sb b = {0};
    sb_printf(&b, "response_type=code&client_id=landeto-mobile&redirect_uri=zsa%%3A%%2F%%2Foneid%%2Fcallback"
                  "&scope=openid%%20profile&state=%s", auth_state);
    pthread_mutex_unlock(&lock);
    if (force) sb_puts(&b, "&prompt=login");
    if (h[0]) {
        sb_puts(&b, "&login_hint=");
        for (const char *p = h; *p; p++)
            if (strchr("@.-_~", *p) || (*p >= '0' && *p <= '9') || ((*p | 32) >= 'a' && (*p | 32) <= 'z')) sb_put(&b, p, 1);
            else sb_printf(&b, "%%%02X", (unsigned char) *p);
    }
    free(h);
    return jret(env, &b);
}

ONEID(jboolean, isTokenExpired)(JNIEnv *env, jclass c, jstring token) {
    char *t = jcopy(env, token);
    int valid = tok_check(t, NULL, NULL, 0);
    free(t);
    return !valid;
}

ONEID(jstring, extractTokenForKey)(JNIEnv *env, jclass c, jstring token, jstring key) {
    char *t = jcopy(env, token), *k = jcopy(env, key), payload[1024], v[512] = "";
    if (tok_check(t, NULL, payload, sizeof payload)) jget(payload, k, v, sizeof v);
    free(t);
    free(k);
    return (*env)->NewStringUTF(env, v);
}

ONEID(jboolean, fetchOpenIdConfig)(JNIEnv *env, jclass c, jstring host, jobject cb) {
    char *h = jcopy(env, host);
    sb b = {0}, u = {0};
    if (!h[0]) fail(&b, 3005, "No identity host given", "INVALID_PARAMETER");
    else {
        pthread_mutex_lock(&lock);
        snprintf(idp_host, sizeof idp_host, "%s", h);
        pthread_mutex_unlock(&lock);
        ok_open(&b);
        /* The discovery document's own key names, and the names the handler reads. */
        const char *keys[][2] = {{"token_endpoint", "tokenEndpoint"}, {"authorization_endpoint", "authorizationEndpoint"},
                                 {"jwks_uri", NULL}};
        const char *paths[] = {"token", "authorize", "keys"};
        for (int i = 0; i < 3; i++) {
            u.n = 0;
            sb_printf(&u, "https://%s/oauth2/v1/%s", h, paths[i]);
            js_str(&b, keys[i][0], u.p);
            if (keys[i][1]) js_str(&b, keys[i][1], u.p);
        }
        sb_puts(&b, "}");
    }
    jcall_str(env, cb, "onFetchOpenIDConfigComplete", &b);
    free(u.p);
    free(h);
    return cb != NULL;
}

ONEID(jboolean, fetchOneIDUserAccessToken)(JNIEnv *env, jclass c, jstring tservice, jstring code, jstring state, jobject cb) {
    char *ts = jcopy(env, tservice), *cd = jcopy(env, code), *st = jcopy(env, state), user[256];
    sb b = {0};
    pthread_mutex_lock(&lock);
    int stateOk = !auth_state[0] || !strcmp(auth_state, st);
    snprintf(user, sizeof user, "%s", strchr(cd, '@') ? cd : login_hint);
    const char *cloud = idp_host[0] ? strchr(idp_host, '.') ? strchr(idp_host, '.') + 1 : idp_host : ts;
    char cl[160];
    snprintf(cl, sizeof cl, "%s", cloud);
    pthread_mutex_unlock(&lock);
    if (!cd[0] || !stateOk) fail(&b, 3005, "Authorization code or state not valid", "INVALID_PARAMETER");
    else if (!strchr(user, '@')) fail(&b, 3007, "No user for this authorization code", "INVALID_TOKEN");
    else token_reply(&b, user, cl);
    jcall_str(env, cb, "onUserAccessTokenComplete", &b);
    free(ts);
    free(cd);
    free(st);
    return cb != NULL;
}

ONEID(jboolean, fetchUserAccessTokenForZSLoginAsIdp)(JNIEnv *env, jclass c, jstring clientId, jstring redirect, jstring user,
                                                     jstring deviceUuid, jobject cb) {
    char *u = jcopy(env, user), *id = jcopy(env, clientId);
    sb b = {0};
    if (!strchr(u, '@')) fail(&b, 3007, "Unknown user", "INVALID_PARAMETER");
    else token_reply(&b, u, domain_of(u));
    jcall_str(env, cb, "onUserAccessTokenComplete", &b);
    free(u);
    free(id);
    return cb != NULL;
}

ONEID(jboolean, discoverOneIdMACloud)(JNIEnv *env, jclass c, jstring cloudName, jstring token, jobject cb) {
    char *cl = jcopy(env, cloudName), *t = jcopy(env, token), sub[160], tc[160], h[65];
    sb b = {0}, host = {0};
    if (access_ok(&b, t, sub, tc)) {
        const char *cloud = cl[0] ? cl : tc;
        ok_open(&b);
        js_open(&b, "maCloudContract", '[');
        js_open(&b, NULL, '{');
        js_str(&b, "name", cloud);
        sb_printf(&host, "mobile.%s", cloud);
        js_str(&b, "hostname", host.p);
        hash_hex(h, cloud, domain_of(sub), "service");
        h[16] = 0;
        js_str(&b, "serviceId", h);
        js_close(&b, '}');
        js_close(&b, ']');
        sb_puts(&b, "}");
    }
    jcall_str(env, cb, "onOneIdMADiscoveryComplete", &b);
    free(host.p);
    free(cl);
    free(t);
    return cb != NULL;
}

ONEID(jboolean, oneIdGetAUP)(JNIEnv *env, jclass c, jstring maHost, jstring user, jstring deviceType, jstring tservice, jobject cb) {
    char *m = jcopy(env, maHost), *u = jcopy(env, user), h[65], v[8192];
    const char *dom = domain_of(u);
    sb b = {0};
    if (!m[0] || !u[0]) fail(&b, 3005, "Mobile admin host and user are required", "INVALID_PARAMETER");
    else if (!setting(dom, NULL, h, sizeof h)) fail(&b, 3011, "Domain not registered", "INVALID_PARAMETER");
    else {
        const char *dot = strchr(m, '.'), *cloud = dot && strchr(dot + 1, '.') ? dot + 1 : m;
        ok_open(&b);
        js_bool(&b, "aupEnabled", (int) setting_int(dom, "aup_enabled"));
        js_str(&b, "ziaCloudName", cloud);
        js_int(&b, "aupType", setting_int(dom, "aup_type"));
        setting(dom, "aup_data", v, sizeof v);
        js_str(&b, "aupData", v);
        js_int(&b, "aup_days", setting_int(dom, "aup_days"));
        js_bool(&b, "enablePKCE", 1);
        js_int(&b, "postureVersion", 1 + (long long) (hash_num(cloud, dom, "posture") % 50));
        js_raw(&b, "devicePosture", "[]");
        js_int(&b, "companyId", (long long) (1 + hash_num(cloud, dom, "company") % 99999));
        sb_puts(&b, "}");
    }
    jcall_str(env, cb, "onOneIdGetAupComplete", &b);
    free(m);
    free(u);
    return cb != NULL;
}

/* Size of a java.util.List argument (-1 when it is not one). */
static int list_size(JNIEnv *env, jobject list) {
    jclass lc = (*env)->FindClass(env, "java/util/List");
    if (!list || !lc || !(*env)->IsInstanceOf(env, list, lc)) return -1;
    int n = (*env)->CallIntMethod(env, list, (*env)->GetMethodID(env, lc, "size", "()I"));
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); n = -1; }
    return n;
}

ONEID(jboolean, fetchServiceEntitlements)(JNIEnv *env, jclass c, jstring deviceId, jstring deviceType, jstring clientId,
                                          jobject features, jstring token, jobject cb) {
    char *t = jcopy(env, token), sub[160], cloud[160];
    sb b = {0}, reg = {0};
    if (access_ok(&b, t, sub, cloud)) {
        ok_open(&b);
        js_bool(&b, "ziaEnabled", (int) setting_int(domain_of(sub), "ziaEnabledForUser"));
        js_bool(&b, "zpaEnabled", (int) setting_int(domain_of(sub), "zpaEnabledForUser"));
        js_bool(&b, "zdxEnabled", (int) setting_int(domain_of(sub), "upmEnabledForUser"));
        tok_make(&reg, "registration", sub, cloud, 3600);
        js_str(&b, "registrationToken", reg.p);
        js_str(&b, "error_code", "0");
        sb_puts(&b, "}");
        zlog(3, "OneIdLib", "entitlements of %s (%d client features)", sub, list_size(env, features));
    }
    jcall_str(env, cb, "onOneIdServiceEntitlementsComplete", &b);
    free(reg.p);
    free(t);
    return cb != NULL;
}

ONEID(jboolean, registerDevice)(JNIEnv *env, jclass c, jstring host, jstring request, jstring userToken, jstring regToken, jobject cb) {
    char *j = jcopy(env, request), *t = jcopy(env, userToken), *rt = jcopy(env, regToken), sub[160], cloud[160], udid[96] = "", h[65];
    sb b = {0}, priv = {0}, pub = {0};
    if (access_ok(&b, t, sub, cloud)) {
        if (!tok_check(rt, "registration", NULL, 0)) fail(&b, 401, "Registration token unknown or expired", "INVALID_TOKEN");
        else {
            if (!jget(j, "udid", udid, sizeof udid) || !udid[0]) jget(j, "hardwareFingerprint", udid, sizeof udid);
            device *d = dev_register(cloud, sub, udid);
            pem_pair(env, &priv, &pub, d->id);
            ok_open(&b);
            js_str(&b, "devicePrivKey", priv.p);
            js_str(&b, "devicePubKey", pub.p);
            hash_hex(h, d->id, sub, "oneid");
            h[32] = 0;
            js_str(&b, "oneIdDeviceId", h);
            js_str(&b, "deviceId", d->id);
            js_int(&b, "companyId", (long long) (1 + hash_num(cloud, domain_of(sub), "company") % 99999));
            sb_puts(&b, "}");
            zlog(2, "OneIdLib", "registered device %s for %s", d->id, sub);
        }
    }
    jcall_str(env, cb, "onOneIdDeviceRegistrationCompletion", &b);
    free(priv.p);
    free(pub.p);
    free(j);
    free(t);
    free(rt);
    return cb != NULL;
}

/* The registered device named by id, else the one of the token's user. */
static device *device_of(const char *id, const char *sub) {
    device *d = dev_find(id);
    return d && d->active ? d : dev_by_user(sub);
}

/* Called with the device id second, or, at first registration, with the user's id token among the
 * arguments: then the device is the one of the token's subject. */
ONEID(jboolean, exchangeUserAccessToken)(JNIEnv *env, jclass c, jstring tservice, jstring deviceId, jstring privKey,
                                         jstring pubKey, jstring clientId, jobject cb) {
    jstring args[5] = {tservice, deviceId, privKey, pubKey, clientId};
    char *id = jcopy(env, deviceId), payload[1024], sub[160];
    device *d = dev_find(id);
    for (int i = 0; i < 5 && !(d && d->active); i++) {
        char *t = jcopy(env, args[i]);
        if (tok_check(t, "id", payload, sizeof payload) && jget(payload, "sub", sub, sizeof sub)) d = dev_by_user(sub);
        free(t);
    }
    sb b = {0};
    if (!d || !d->active || !d->user[0]) fail(&b, 3013, "Device not registered", "INVALID_PARAMETER");
    else token_reply(&b, d->user, d->cloud);
    jcall_str(env, cb, "onExchanceAccessTokenComplete", &b);
    free(id);
    return cb != NULL;
}

ONEID(jboolean, registerWithZIA)(JNIEnv *env, jclass c, jstring cloudName, jstring idToken, jstring user, jstring token, jobject cb) {
    char *t = jcopy(env, token), sub[160], cloud[160], h[65], s[32];
    sb b = {0}, n = {0};
    if (access_ok(&b, t, sub, cloud)) {
        device *d = dev_by_user(sub);
        if (!d) fail(&b, 3013, "Device not registered", "INVALID_PARAMETER");
        else {
            d->ziaReg = 1;
            ok_open(&b);
            snprintf(s, sizeof s, "%llu", hash_num(cloud, d->id, "smca") % 100000000);
            js_str(&b, "smcaId", s);
            js_int(&b, "userId", (long long) (hash_num(cloud, sub, "userid") % 100000000));
            sb_printf(&n, "%s-%s", d->id, domain_of(sub));
            js_str(&b, "proxyUsername", n.p);
            proxy_password(h, d->id, sub);
            js_str(&b, "proxyPassword", h);
            snprintf(s, sizeof s, "%llu", hash_num(cloud, domain_of(sub), "org") % 1000000);
            js_str(&b, "orgId", s);
            sb_puts(&b, "}");
        }
    }
    jcall_str(env, cb, "onOneIdDeviceRegistrationZIACompletion", &b);
    free(n.p);
    free(t);
    return cb != NULL;
}

ONEID(jboolean, registerWithZPA)(JNIEnv *env, jclass c, jstring deviceId, jstring request, jstring privKey, jstring token, jobject cb) {
    char *id = jcopy(env, deviceId), *j = jcopy(env, request), *t = jcopy(env, token), sub[160], cloud[160], csr[4096] = "";
    sb b = {0}, cert = {0}, host = {0};
    if (access_ok(&b, t, sub, cloud)) {
        device *d = device_of(id, sub);
        if (!d) fail(&b, 3013, "Device not registered", "INVALID_PARAMETER");
        else if (!jget(j, "csr", csr, sizeof csr) || !strstr(csr, "CN="))
            fail(&b, 3049, "Certificate request missing", "INVALID_PARAMETER");
        else {
            const char *cn = strstr(csr, "CN=") + 3;
            d->zpaReg = 1;
            sb_printf(&cert, "-----BEGIN STAND-IN CERTIFICATE-----\nCN=%.*s\nissuer=pa.%s\n", (int) strcspn(cn, "\n"), cn, cloud);
            pem_block(&cert, "SIGNATURE", csr, cloud);
            sb_puts(&cert, "-----END STAND-IN CERTIFICATE-----\n");
            ok_open(&b);
            js_str(&b, "signedCert", cert.p);
            sb_printf(&host, "pa.%s", cloud);
            js_str(&b, "zpaCloudName", host.p);
            host.n = 0;
            sb_printf(&host, "broker.pa.%s", cloud);
            js_str(&b, "zpaBrokerUrl", host.p);
            cert.n = 0;
            pem_block(&cert, "CA CERTIFICATE", cloud, "ca1");
            js_str(&b, "zpaRootCa", cert.p);
            cert.n = 0;
            pem_block(&cert, "CA CERTIFICATE", cloud, "ca2");
            js_str(&b, "zpaRootCaV2", cert.p);
            js_int(&b, "zpaPort", 443);
            sb_puts(&b, "}");
        }
    }
    jcall_str(env, cb, "onOneIdDeviceRegistrationZPACompletion", &b);
    free(cert.p);
    free(host.p);
    free(id);
    free(j);
    free(t);
    return cb != NULL;
}

ONEID(jboolean, fetchSAMLAsssertion)(JNIEnv *env, jclass c, jstring where, jstring user, jstring tservice, jobject cb) {
    char *w = jcopy(env, where), *u = jcopy(env, user);
    sb a = {0}, err = {0};
    if (!u[0]) fail(&err, 3007, "No user given", "INVALID_PARAMETER");
    else tok_make(&a, "samlassertion", u, w, 12 * 3600);
    jstring js = (*env)->NewStringUTF(env, a.p ? a.p : ""), je = (*env)->NewStringUTF(env, err.p ? err.p : "");
    jcall(env, cb, "onFetchSAMLAssertionComplete", "(" STR STR ")V", js, je);
    free(a.p);
    free(err.p);
    free(w);
    free(u);
    return cb != NULL;
}

ONEID(jboolean, fetchDevicePolicy)(JNIEnv *env, jclass c, jstring maHost, jstring token, jlong a3, jstring a4, jstring a5,
                                   jstring a6, jstring a7, jstring a8, jstring a9, jint a10, jint type, jlong a12,
                                   jobject list, jobject cb) {
    char *t = jcopy(env, token), sub[160], cloud[160];
    sb b = {0};
    if (!tok_check(t, NULL, NULL, 0)) err_reply(&b, 401, "Unknown or expired token");
    else if (access_ok(&b, t, sub, cloud)) {
        device *d = dev_by_user(sub);
        if (!d) err_reply(&b, 3013, "Device not registered");
        else {
            policy_reply(&b, d, NULL, 0);
            zlog(2, "OneIdLib", "policy fetch type %d for %s: policy %lld", type, sub, d->policy);
        }
    }
    jcall_str(env, cb, "onFetchDevicePolicyCompletion", &b);
    free(t);
    return cb != NULL;
}

ONEID(jboolean, triggerKeepAlive)(JNIEnv *env, jclass c, jstring token, jstring status, jstring sessionKey, jobject cb) {
    char *t = jcopy(env, token), *j = jcopy(env, status), sub[160], cloud[160], id[32] = "", pv[32] = "";
    sb b = {0};
    if (access_ok(&b, t, sub, cloud)) {
        jget(j, "deviceId", id, sizeof id);
        device *d = device_of(id, sub);
        if (!d) fail(&b, 3013, "Device not registered", "INVALID_PARAMETER");
        else {
            /* A forced keep-alive (versions sent as -1) is told of a newer policy. */
            if (jget(j, "policyVersion", pv, sizeof pv) && !strcmp(pv, "-1")) d->policy++;
            ok_open(&b);
            js_int(&b, "postureVersion", d->posture);
            js_int(&b, "policyVersion", d->policy);
            js_int(&b, "companyConfigVersion", d->company);
            js_int(&b, "entitlementVersion", d->entitlement);
            js_setting(&b, domain_of(d->user), "logFetchTs", "0", 1);
            js_bool(&b, "zidMigrationRollback", 0);
            otp_hashes(&b, d);
            js_int(&b, "error", 0);
            sb_puts(&b, "}");
        }
    }
    jcall_str(env, cb, "onKeepAliveCompletion", &b);
    free(t);
    free(j);
    return cb != NULL;
}

ONEID(jboolean, updateOtp)(JNIEnv *env, jclass c, jstring deviceId, jstring privKey, jobjectArray types, jstring token, jobject cb) {
    char *id = jcopy(env, deviceId), *t = jcopy(env, token), sub[160], cloud[160], h[65];
    sb b = {0};
    if (access_ok(&b, t, sub, cloud)) {
        ok_open(&b);
        js_open(&b, "otpMap", '{');
        int n = types ? (*env)->GetArrayLength(env, types) : 0;
        for (int i = 0; i < n; i++) {
            jstring js = (*env)->GetObjectArrayElement(env, types, i);
            char *ty = jcopy(env, js), stamp[24];
            snprintf(stamp, sizeof stamp, "%ld", (long) time(NULL));
            hash_hex(h, id, ty, stamp);
            js_str(&b, ty, h);
            free(ty);
            (*env)->DeleteLocalRef(env, js);
        }
        js_close(&b, '}');
        sb_puts(&b, "}");
    }
    jcall_str(env, cb, "onOneIdUpdateOtpComplete", &b);
    free(id);
    free(t);
    return cb != NULL;
}

/* 0 the whole device, 1 internet access, 2 private access. */
static jboolean unregister(JNIEnv *env, jstring deviceId, jstring token, jobject cb, int what) {
    static const char *names[] = {"onOneIdDeviceUnregistrationCompletion", "onOneIdDeviceUnregistrationZIACompletion",
                                  "onOneIdDeviceUnregistrationZPACompletion"};
    char *id = jcopy(env, deviceId), *t = jcopy(env, token), sub[160], cloud[160];
    sb b = {0};
    if (access_ok(&b, t, sub, cloud)) {
        device *d = device_of(id, sub);
        if (!d || (what == 1 && !d->ziaReg) || (what == 2 && !d->zpaReg)) fail(&b, 3013, "Device not registered", "INVALID_PARAMETER");
        else {
            if (what == 0) d->active = 0;
            else if (what == 1) d->ziaReg = 0;
            else d->zpaReg = 0;
            ok_open(&b);
            sb_puts(&b, "}");
            zlog(2, "OneIdLib", "unregistered device %s (%s)", d->id, what == 0 ? "all" : what == 1 ? "internet access" : "private access");
        }
    }
    jcall_str(env, cb, names[what], &b);
    free(id);
    free(t);
    return cb != NULL;
}

ONEID(jboolean, unregisterDevice)(JNIEnv *env, jclass c, jstring id, jstring key, jstring token, jobject cb) { return unregister(env, id, token, cb, 0); }
ONEID(jboolean, unregisterWithZIA)(JNIEnv *env, jclass c, jstring id, jstring key, jstring token, jobject cb) { return unregister(env, id, token, cb, 1); }
ONEID(jboolean, unregisterWithZPA)(JNIEnv *env, jclass c, jstring id, jstring key, jstring token, jobject cb) { return unregister(env, id, token, cb, 2); }

ONEID(void, registerAccessTokenUpdateListener)(JNIEnv *env, jclass c, jstring tservice, jstring deviceId, jstring privKey,
                                               jstring pubKey, jstring clientId, jobject listener) {
    char *id = jcopy(env, deviceId);
    pthread_mutex_lock(&lock);
    if (token_listener) (*env)->DeleteGlobalRef(env, token_listener);
    token_listener = listener ? (*env)->NewGlobalRef(env, listener) : NULL;
    snprintf(listener_device, sizeof listener_device, "%s", id);
    pthread_mutex_unlock(&lock);
    free(id);
}

/* Issues fresh tokens for the listened-to device: the listener gets them, then cb is told. */
ONEID(void, refreshDeviceAccessToken)(JNIEnv *env, jclass c, jobject cb) {
    pthread_mutex_lock(&lock);
    jobject listener = token_listener ? (*env)->NewLocalRef(env, token_listener) : NULL;
    device *d = dev_find(listener_device);
    pthread_mutex_unlock(&lock);
    sb b = {0};
    int ok = d && d->active && d->user[0];
    if (ok) token_reply(&b, d->user, d->cloud);
    else fail(&b, 3013, "Device not registered", "INVALID_PARAMETER");
    jcall_str(env, listener, "onDeviceAccessTokenUpdated", &b);
    if (ok) jcall(env, cb, "onDeviceAccessTokenRefreshed", "()V");
    if (listener) (*env)->DeleteLocalRef(env, listener);
}

ONEID(jboolean, updateZidMigratedDevice)(JNIEnv *env, jclass c, jstring domain, jstring deviceId, jstring pubKey, jstring alg,
                                         jstring token, jboolean force, jobject cb) {
    char *dm = jcopy(env, domain), *a = jcopy(env, alg), *t = jcopy(env, token), sub[160], cloud[160];
    char *id = jcopy(env, deviceId), *k = jcopy(env, pubKey);
    sb b = {0};
    if (access_ok(&b, t, sub, cloud)) {
        device *d = dev_find(id);
        if (!dm[0] || strcmp(a, "ES256") || !strstr(k, "PUBLIC KEY")) fail(&b, 3005, "Domain and ES256 public key are required", "INVALID_PARAMETER");
        else if (!d || !d->active || strcmp(d->user, sub)) fail(&b, 3013, "Device not registered to this user", "INVALID_PARAMETER");
        else {
            ok_open(&b);
            sb_puts(&b, "}");
            zlog(2, "OneIdLib", "device of %s moved to %s", sub, dm);
        }
    }
    jcall_str(env, cb, "onOneIdDeviceUpdateCompletion", &b);
    free(id);
    free(k);
    free(dm);
    free(a);
    free(t);
    return cb != NULL;
}
