/*
 * Stand-in for the native core library's sign-in side (not the real library): the natives of
 * com.landeto.tray.authinterface.AuthLibraryInterface, part of the stand-in libzccnative. Each
 * reply is computed by the stand-in cloud (cloud.c) from the call's own inputs, in the JSON shape
 * the auth managers parse; refused requests get {"success":"false","error":"<code>",...}.
 * A password sign-in needs an account of the user's company in the companies file (cloud.c).
 * Flow: getUserType gives a SAML URL whose RelayState is a signed token (the SAML page itself is
 * outside); zsa://token?token=<it> or ?zpatoken=<it> is what the redirect handlers get back.
 * encryptFile and createEncryptedZipArchive write plain copies (a tar archive for the bundle):
 * nothing is encrypted. Keys, CSRs and certificates are PEM-framed stand-in text.
 */
#include "cloud.h"
#include <strings.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

int core_fips;
static char app_version[64];
static int proxy_port;

#define AUTH(ret, name) JNIEXPORT ret JNICALL Java_com_landeto_tray_authinterface_AuthLibraryInterface_##name

/* Value of a query parameter, %-decoded. */
static int qparam(const char *url, const char *name, char *out, size_t n) {
    size_t l = strlen(name), o = 0;
    for (const char *p = strpbrk(url, "?&"); p; p = strpbrk(p + 1, "?&")) {
        if (strncmp(p + 1, name, l) || p[1 + l] != '=') continue;
        for (p += l + 2; *p && *p != '&' && *p != '#' && o + 1 < n; p++) {
            unsigned v;
            if (*p == '%' && sscanf(p + 1, "%2x", &v) == 1) { out[o++] = (char) v; p += 2; }
            else out[o++] = *p == '+' ? ' ' : *p;
        }
        out[o] = 0;
        return o > 0;
    }
    return 0;
}

/* Host of a URL or host name ("https://a.b/c" gives "a.b"). */
static void host_of(const char *url, char *out, size_t n) {
    const char *p = strstr(url, "://");
    p = p ? p + 3 : url;
    size_t l = strcspn(p, "/:?#");
    snprintf(out, n, "%.*s", (int) (l < n ? l : n - 1), p);
}

static jstring reply_err(JNIEnv *env, int code, const char *msg) {
    sb b = {0};
    err_reply(&b, code, msg);
    return jret(env, &b);
}

/* Reads the registration contract: the login name, the device's udid and its cookie. */
static int contract_user(const char *json, char *user, char *udid) {
    jget(json, "login_name", user, 128);
    if (!jget(json, "udid", udid, 96) || !udid[0]) jget(json, "hardwareFingerprint", udid, 96);
    return user[0] && strchr(user, '@');
}

AUTH(jstring, authinterface)(JNIEnv *env, jclass c, jobjectArray certs, jint fips, jstring version) {
    char *v = jcopy(env, version);
    int n = certs ? (*env)->GetArrayLength(env, certs) : 0;
    core_fips = fips;
    snprintf(app_version, sizeof app_version, "%s", v);
    zlog(2, "AuthLib", "core initialised: %d trusted certificates, fips %d, app %s", n, fips, v);
    free(v);
    sb b = {0};
    sb_puts(&b, "{");
    js_str(&b, "success", "true");
    js_int(&b, "trustedCerts", n);
    sb_puts(&b, "}");
    return jret(env, &b);
}

AUTH(jstring, getNativeCoreFeature1)(JNIEnv *env, jclass c) {
    sb b = {0};
    sb_printf(&b, "fips=%d", core_fips);
    return jret(env, &b);
}

AUTH(jstring, getNativeCoreFeature2)(JNIEnv *env, jclass c) {
    sb b = {0};
    sb_printf(&b, "appVersion=%s;proxyPort=%d", app_version, proxy_port);
    return jret(env, &b);
}

AUTH(jstring, checkHealth)(JNIEnv *env, jclass c) {
    sb b = {0};
    sb_puts(&b, "{");
    js_str(&b, "success", "true");
    js_bool(&b, "fips", core_fips);
    js_str(&b, "appVersion", app_version);
    js_int(&b, "proxyPort", proxy_port);
    sb_puts(&b, "}");
    return jret(env, &b);
}

AUTH(jint, isFipsEnabled)(JNIEnv *env, jclass c) { return core_fips; }
AUTH(void, setLogMode)(JNIEnv *env, jclass c, jint mode) { zlog_set_mode(mode); zlog(2, "AuthLib", "log mode %d", mode); }
AUTH(void, clearLogs)(JNIEnv *env, jclass c) { zlog_clear(); }
AUTH(void, setProxyPort)(JNIEnv *env, jclass c, jint port) { proxy_port = port; zlog(3, "AuthLib", "proxy port %d", port); }

AUTH(jstring, getSHA2Hash)(JNIEnv *env, jclass c, jstring value, jstring salt) {
    char *v = jcopy(env, value), *s = jcopy(env, salt), h[65];
    sb t = {0};
    sb_puts(&t, v);
    sb_puts(&t, s);
    unsigned char d[32];
    sha256(t.p ? t.p : "", t.n, d);
    hex(d, 32, h);
    free(t.p);
    free(v);
    free(s);
    return (*env)->NewStringUTF(env, h);
}

AUTH(jstring, generateCodeChallangeForPKCE)(JNIEnv *env, jclass c) {
    unsigned char r[32], d[32];
    sb verifier = {0}, b = {0};
    random_bytes(r, sizeof r);
    b64url_enc(&verifier, r, sizeof r);
    sha256(verifier.p, verifier.n, d);
    b64url_enc(&b, d, 32);
    sb_puts(&b, "|");
    sb_puts(&b, verifier.p);
    free(verifier.p);
    return jret(env, &b);
}

AUTH(jstring, generateCsr)(JNIEnv *env, jclass c, jstring cn) {
    char *n = jcopy(env, cn), seed[65];
    unsigned char r[32];
    random_bytes(r, sizeof r);
    hex(r, 32, seed);
    sb b = {0};
    pem_block(&b, "PRIVATE KEY", n, seed);
    sb_printf(&b, "|-----BEGIN STAND-IN CERTIFICATE REQUEST-----\nCN=%s\n", n);
    pem_block(&b, "PUBLIC KEY", n, seed);
    sb_puts(&b, "-----END STAND-IN CERTIFICATE REQUEST-----\n");
    free(n);
    return jret(env, &b);
}

AUTH(jstring, getCloudMapping)(JNIEnv *env, jclass c, jstring baseUrl, jstring login, jstring deviceType) {
    char *u = jcopy(env, baseUrl), *l = jcopy(env, login), host[160];
    jstring r;
    host_of(u, host, sizeof host);
    if (!host[0]) r = reply_err(env, 3005, "No cloud address given");
    else if (!strchr(l, '@')) r = reply_err(env, 3007, "User name must be an e-mail address");
    else {
        const char *dot = strchr(host, '.');
        const char *cloud = dot && strchr(dot + 1, '.') ? dot + 1 : host;
        sb b = {0};
        sb_puts(&b, "{");
        js_str(&b, "success", "true");
        js_open(&b, "cloud_data", '[');
        js_open(&b, NULL, '{');
        js_str(&b, "cloud_name", cloud);
        js_str(&b, "ma_hostname", host);
        js_close(&b, '}');
        js_close(&b, ']');
        sb_puts(&b, "}");
        r = jret(env, &b);
    }
    free(u);
    free(l);
    return r;
}

AUTH(jstring, doLogin)(JNIEnv *env, jclass c, jstring login, jstring password, jstring cloud, jstring deviceId,
                       jstring os, jstring appVersion, jstring deviceType) {
    char *l = jcopy(env, login), *p = jcopy(env, password), *cl = jcopy(env, cloud), key[160], pw[256];
    jstring r;
    snprintf(key, sizeof key, "user %.*s", (int) strcspn(l, "@"), l);
    if (!l[0] || !cl[0]) r = reply_err(env, 3005, "User name and cloud are required");
    else if (!strchr(l, '@')) r = reply_err(env, 3007, "Unknown user");
    else if (!p[0] || !setting(domain_of(l), key, pw, sizeof pw) || strcmp(p, pw)) r = reply_err(env, 3032, "Unknown user or wrong password");
    else {
        sb b = {0}, cookie = {0};
        tok_make(&cookie, "cookie", l, cl, 3600);
        sb_puts(&b, "{");
        js_str(&b, "success", "true");
        js_str(&b, "response", cookie.p);
        js_str(&b, "errorCode", "0");
        js_str(&b, "errorMessage", "");
        sb_puts(&b, "}");
        free(cookie.p);
        zlog(2, "AuthLib", "signed in %s on %s", l, cl);
        r = jret(env, &b);
    }
    free(l);
    free(p);
    free(cl);
    return r;
}

AUTH(jstring, getUserType)(JNIEnv *env, jclass c, jstring cloud, jstring user, jstring domain, jstring a4, jstring a5,
                           jstring a6, jstring a7, jstring a8, jstring a9, jstring a10, jstring a11, jstring a12) {
    char *cl = jcopy(env, cloud), *u = jcopy(env, user), *d = jcopy(env, domain), login[256];
    const char *dom = d[0] ? d : domain_of(u);
    jstring r;
    snprintf(login, sizeof login, strchr(u, '@') || !dom[0] ? "%s" : "%s@%s", u, dom);
    if (!cl[0]) r = reply_err(env, 3005, "No cloud given");
    else if (!u[0]) r = reply_err(env, 3007, "No user name given");
    else if (!dom[0]) r = reply_err(env, 3011, "Domain not registered");
    else {
        sb b = {0}, relay = {0}, url = {0};
        tok_make(&relay, "relay", login, cl, 900);
        sb_printf(&url, "https://idp.%s/saml?RelayState=%s", dom, relay.p);
        sb_puts(&b, "{");
        js_str(&b, "success", "true");
        js_str(&b, "error", "");
        js_str(&b, "errorMessage", "");
        js_open(&b, "response", '{');
        /* "sso." domains sign in at their SAML IdP, "mdm." domains with Mobile Admin as IdP. */
        js_str(&b, "saml", strncmp(dom, "sso.", 4) && strncmp(dom, "mdm.", 4) ? "0" : "1");
        js_str(&b, "samlRequest", url.p);
        js_str(&b, "mobileSSO", strncmp(dom, "mdm.", 4) ? "0" : "1");
        url.n = 0;
        sb_printf(&url, "https://login.%s/?user=%s&RelayState=%s", cl, login, relay.p);
        js_str(&b, "loginUrl", url.p);
        js_close(&b, '}');
        sb_puts(&b, "}");
        free(relay.p);
        free(url.p);
        r = jret(env, &b);
    }
    free(cl);
    free(u);
    free(d);
    return r;
}

/* A session cookie for the subject of a signed token. */
static jstring cookie_reply(JNIEnv *env, const char *payload) {
    char sub[256], cloud[160];
    jget(payload, "sub", sub, sizeof sub);
    jget(payload, "cloud", cloud, sizeof cloud);
    sb b = {0}, cookie = {0};
    tok_make(&cookie, "cookie", sub, cloud, 3600);
    sb_puts(&b, "{");
    js_str(&b, "success", "true");
    js_str(&b, "response", cookie.p);
    js_str(&b, "error", "0");
    js_str(&b, "errorMessage", "");
    sb_puts(&b, "}");
    free(cookie.p);
    return jret(env, &b);
}

AUTH(jstring, getCookieFromRedirectUrl)(JNIEnv *env, jclass c, jstring redirectUrl, jstring passphrase) {
    char *u = jcopy(env, redirectUrl), tok[2048], payload[1024];
    jstring r = qparam(u, "token", tok, sizeof tok) && tok_check(tok, NULL, payload, sizeof payload)
                ? cookie_reply(env, payload) : reply_err(env, 3008, "Unknown or expired sign-in token");
    free(u);
    return r;
}

AUTH(jstring, processMobileAdminSAMLIDPRequest)(JNIEnv *env, jclass c, jstring samlRequest, jstring cloud) {
    char *s = jcopy(env, samlRequest), *cl = jcopy(env, cloud), user[256] = "", h[65];
    jstring r;
    if (!s[0] || !cl[0]) r = reply_err(env, 3005, "SAML request and cloud are required");
    else {
        sb p = {0};
        if (!jget(s, "loginName", user, sizeof user) || !user[0]) {
            hash_hex(h, s, cl, "mdm");
            snprintf(user, sizeof user, "mdm-%.12s", h);
        }
        sb_puts(&p, "{");
        js_str(&p, "sub", user);
        js_str(&p, "cloud", cl);
        sb_puts(&p, "}");
        r = cookie_reply(env, p.p);
        free(p.p);
    }
    free(s);
    free(cl);
    return r;
}

AUTH(jstring, processZpaRedirectUrl)(JNIEnv *env, jclass c, jstring redirectUrl, jstring verifier, jstring existingUser) {
    char *u = jcopy(env, redirectUrl), tok[2048], payload[1024], sub[256], cloud[160], org[32];
    jstring r;
    if (!qparam(u, "zpatoken", tok, sizeof tok) || !tok_check(tok, NULL, payload, sizeof payload)) {
        sb b = {0};
        sb_puts(&b, "{");
        js_str(&b, "success", "false");
        js_str(&b, "error", "40000");
        js_str(&b, "zpa_error", "40000");
        js_str(&b, "errorMessage", "Unknown or expired private access token");
        sb_puts(&b, "}");
        r = jret(env, &b);
    } else {
        jget(payload, "sub", sub, sizeof sub);
        jget(payload, "cloud", cloud, sizeof cloud);
        snprintf(org, sizeof org, "%llu", hash_num(cloud, domain_of(sub), "org") % 1000000);
        sb b = {0}, t = {0};
        sb_puts(&b, "{");
        js_str(&b, "success", "true");
        js_str(&b, "error", "");
        js_str(&b, "nameid", sub);
        js_str(&b, "orgId", org);
        tok_make(&t, "samlassertion", sub, cloud, 12 * 3600);
        js_str(&b, "samlassertion", t.p);
        t.n = 0;
        tok_make(&t, "zpacookie", sub, cloud, 12 * 3600);
        js_str(&b, "cookie", t.p);
        t.n = 0;
        sb_printf(&t, "pa.%s", cloud);
        js_str(&b, "server", t.p);
        js_open(&b, "attributes", '{');
        t.n = 0;
        sb_printf(&t, "%.*s", (int) strcspn(sub, "@"), sub);
        js_str(&b, "FirstName", t.p);
        js_str(&b, "LastName", "");
        js_str(&b, "Email", sub);
        js_close(&b, '}');
        sb_puts(&b, "}");
        free(t.p);
        r = jret(env, &b);
    }
    free(u);
    return r;
}

static jstring register_with(JNIEnv *env, jstring cloud, jstring contract, int zpa) {
    char *cl = jcopy(env, cloud), *j = jcopy(env, contract), user[128] = "", udid[96] = "", tok[2048], payload[1024];
    char csr[4096] = "", cn[160] = "", sub[160] = "", regToken[256] = "";
    jstring r;
    /* Internet access needs the cookie of a sign-in (or an enrolment token); the cookie's user must match. */
    int hasCookie = !zpa && jget(j, "smcaRegistrationCookie", tok, sizeof tok) && tok[0];
    int cookieOk = hasCookie && tok_check(tok, "cookie", payload, sizeof payload) && jget(payload, "sub", sub, sizeof sub);
    jget(j, "deviceRegistrationToken", regToken, sizeof regToken);
    if (!cl[0]) r = reply_err(env, 3005, "No cloud given");
    else if (!contract_user(j, user, udid)) r = reply_err(env, 3007, "Unknown user");
    else if (!zpa && (hasCookie ? !cookieOk : !regToken[0]))
        r = reply_err(env, 3008, "Not signed in: registration cookie unknown or expired");
    else if (cookieOk && strchr(sub, '@') && strcasecmp(sub, user))
        r = reply_err(env, 42000, "Signed-in user and registering user differ");
    else if (zpa && (!jget(j, "cookie", tok, sizeof tok) || !tok_check(tok, "zpacookie", payload, sizeof payload)))
        r = reply_err(env, 40000, "Private access sign-in unknown or expired");
    else if (zpa && (!jget(j, "csr", csr, sizeof csr) || !strstr(csr, "CN=")))
        r = reply_err(env, 3049, "Certificate request missing");
    else {
        device *d = dev_register(cl, user, udid);
        if (zpa) d->zpaReg = 1; else d->ziaReg = 1;
        sb b = {0}, cert = {0};
        if (zpa) {
            snprintf(cn, sizeof cn, "%.*s", (int) strcspn(strstr(csr, "CN=") + 3, "\n"), strstr(csr, "CN=") + 3);
            sb_printf(&cert, "-----BEGIN STAND-IN CERTIFICATE-----\nCN=%s\nissuer=pa.%s\n", cn, cl);
            pem_block(&cert, "SIGNATURE", csr, cl);
            sb_puts(&cert, "-----END STAND-IN CERTIFICATE-----\n");
        }
        policy_reply(&b, d, zpa ? cert.p : NULL, !zpa);
        zlog(2, "AuthLib", "registered %s device %s for %s", zpa ? "private access" : "internet access", d->id, user);
        free(cert.p);
        r = jret(env, &b);
    }
    free(cl);
    free(j);
    return r;
}

AUTH(jstring, registerWithZIA)(JNIEnv *env, jclass c, jstring cloud, jstring maHost, jstring contract, jint companyId) {
    return register_with(env, cloud, contract, 0);
}

AUTH(jstring, registerWithZPA)(JNIEnv *env, jclass c, jstring cloud, jstring maHost, jstring contract, jint companyId) {
    return register_with(env, cloud, contract, 1);
}

/* 0 internet access, 1 private access, 2 the whole device. */
static jstring deregister(JNIEnv *env, jstring deviceId, int what) {
    char *id = jcopy(env, deviceId);
    device *d = dev_find(id);
    jstring r;
    if (!d || !d->active) r = reply_err(env, 3013, "Device not registered");
    else if (what == 0 && !d->ziaReg) r = reply_err(env, 3054, "Device not registered for internet access");
    else if (what == 1 && !d->zpaReg) r = reply_err(env, 3050, "Device not registered for private access");
    else {
        if (what == 0) d->ziaReg = 0;
        else if (what == 1) d->zpaReg = 0;
        else d->active = 0;
        zlog(2, "AuthLib", "deregistered device %s (%s)", id, what == 0 ? "internet access" : what == 1 ? "private access" : "all");
        sb b = {0};
        sb_puts(&b, "{\"success\":\"true\",\"error\":\"0\",\"errorMessage\":\"\"}");
        r = jret(env, &b);
    }
    free(id);
    return r;
}

AUTH(jstring, deregisterWithZIA)(JNIEnv *env, jclass c, jstring contract, jstring deviceId, jstring a3, jstring a4, jint a5) {
    return deregister(env, deviceId, 0);
}
AUTH(jstring, deregisterWithZPA)(JNIEnv *env, jclass c, jstring contract, jstring deviceId, jstring a3, jstring a4, jint a5) {
    return deregister(env, deviceId, 1);
}
AUTH(jstring, deviceDeregister)(JNIEnv *env, jclass c, jstring contract, jstring deviceId, jstring a3, jstring a4, jint a5) {
    return deregister(env, deviceId, 2);
}

/* The device of deviceId, with user and cloud filled in from the request when the cloud lost
 * them; NULL (and an error reply in r) when the request is refused. */
static device *known_device(JNIEnv *env, const char *id, const char *cloud, const char *user, jstring *r) {
    device *d = dev_find(id);
    if (!cloud[0]) { *r = reply_err(env, 3005, "No cloud given"); return NULL; }
    if (!d || !d->active) { *r = reply_err(env, 3013, "Device not registered"); return NULL; }
    if (!d->cloud[0]) snprintf(d->cloud, sizeof d->cloud, "%s", cloud);
    if (!d->user[0] && user) snprintf(d->user, sizeof d->user, "%s", user);
    return d;
}

AUTH(jstring, downloadPolicy)(JNIEnv *env, jclass c, jstring cloudUrl, jstring deviceId, jstring deviceType, jstring udid,
                              jstring hwfp, jstring ziaCloud, jstring maHost, jstring mobileHost, jstring gatewayHost,
                              jstring loginName, jstring orgId, jint companyId, jint downloadType, jlong requestTime,
                              jboolean force, jobjectArray postures) {
    char *id = jcopy(env, deviceId), *cl = jcopy(env, ziaCloud), *u = jcopy(env, loginName);
    jstring r = NULL;
    device *d = known_device(env, id, cl, u, &r);
    if (d) {
        sb b = {0};
        policy_reply(&b, d, NULL, 1);
        zlog(2, "AuthLib", "policy download type %d for device %s: policy %lld, %d posture results", downloadType, id,
             d->policy, postures ? (*env)->GetArrayLength(env, postures) : 0);
        r = jret(env, &b);
    }
    free(id);
    free(cl);
    free(u);
    return r;
}

/* The identity tenant of a company that signs in through OneID ("oneid." domains), in out; "" and 0
 * for other companies. */
static int oneid_tenant(char *out, size_t n, const char *cloud, const char *dom) {
    char h[65];
    out[0] = 0;
    if (strncmp(dom, "oneid.", 6)) return 0;
    hash_hex(h, cloud, dom, "tenant");
    snprintf(out, n, "%.8s.%s", h, cloud);
    return 1;
}

AUTH(jstring, sendKeepAlive)(JNIEnv *env, jclass c, jstring deviceId, jstring cloud, jstring maHost, jstring status,
                             jint companyId, jboolean force, jint apiVersion, jboolean initial) {
    char *id = jcopy(env, deviceId), *cl = jcopy(env, cloud), *j = jcopy(env, status), user[128] = "", pv[32] = "";
    jget(j, "loginName", user, sizeof user);
    jstring r = NULL;
    device *d = known_device(env, id, cl, user, &r);
    if (d) {
        const char *dom = domain_of(d->user);
        /* A forced keep-alive (the user asked to update) is told of a newer policy. */
        if (force || (jget(j, "policyVersion", pv, sizeof pv) && !strcmp(pv, "-1"))) d->policy++;
        sb b = {0};
        sb_puts(&b, "{");
        js_str(&b, "success", "true");
        js_int(&b, "policyVersion", d->policy);
        js_int(&b, "postureVersion", d->posture);
        js_int(&b, "companyConfigVersion", d->company);
        js_setting(&b, dom, "aup_type", "0", 1);
        js_setting(&b, dom, "aup_days", "0", 1);
        js_str(&b, "proxy_enabled", d->ziaOn ? "true" : "false");
        js_str(&b, "zpn_enabled", d->zpaOn ? "true" : "false");
        js_str(&b, "error", "0");
        /* An administrator's request for the device's logs stands until the company's settings drop it. */
        js_setting(&b, dom, "logFetchTs", "0", 1);
        otp_hashes(&b, d);
        /* A company that signs in through its identity tenant moves its older devices there: the
         * same device, under the tenant's domain and service. */
        char h[65], t[200];
        if (oneid_tenant(t, sizeof t, d->cloud, dom)) {
            js_open(&b, "iamMigrationInfo", '{');
            hash_hex(h, d->user, dom, "iamuser");
            h[16] = 0;
            js_str(&b, "iamUserId", h);
            js_str(&b, "iamDeviceId", d->id);
            js_str(&b, "zccToken", "");
            hash_hex(h, d->cloud, dom, "service");
            h[16] = 0;
            js_str(&b, "iamTserviceId", h);
            js_str(&b, "iamDomain", t);
            js_bool(&b, "iamRollback", 0);
            js_int(&b, "maDeviceId", ma_id(d));
            js_close(&b, '}');
        }
        sb_puts(&b, "}");
        zlog(3, "AuthLib", "keep-alive of device %s (api v%d%s): policy %lld", id, apiVersion, initial ? ", initial" : "", d->policy);
        r = jret(env, &b);
    }
    free(id);
    free(cl);
    free(j);
    return r;
}

AUTH(jstring, updateServices)(JNIEnv *env, jclass c, jstring cloud, jstring maHost, jstring settings, jstring deviceId, jint type) {
    char *cl = jcopy(env, cloud), *j = jcopy(env, settings), *id = jcopy(env, deviceId);
    jstring r = NULL;
    device *d = known_device(env, id, cl, NULL, &r);
    if (d && jget_ll(j, "zdxEnabled", 0) && !d->zdx) r = reply_err(env, 3068, "Digital experience is not enabled for this user");
    else if (d) {
        /* "...Enabled" is the user's entitlement, "...Health" whether that service runs. */
        d->ziaOn = jget_ll(j, "ziaEnabled", 1) && jget_ll(j, "ziaHealth", d->ziaOn);
        d->zpaOn = jget_ll(j, "zpaEnabled", 1) && jget_ll(j, "zpaHealth", d->zpaOn);
        d->zdxOn = jget_ll(j, "zdxEnabled", 1) && jget_ll(j, "zdxHealth", d->zdxOn);
        zlog(2, "AuthLib", "services of device %s (request %d): internet %d private %d experience %d", id, type, d->ziaOn, d->zpaOn, d->zdxOn);
        sb b = {0};
        sb_puts(&b, "{\"success\":\"true\",\"error\":\"0\",\"errorMessage\":\"\"}");
        r = jret(env, &b);
    }
    free(cl);
    free(j);
    free(id);
    return r;
}

static void app_identity(sb *b, long long id) {
    js_open(b, NULL, '{');
    js_bool(b, "active", 1);
    sb t = {0};
    sb_printf(&t, "[{\"ipaddr\":\"198.18.%lld.%lld/32\",\"port\":\"443\",\"proto\":\"tcp\"}]", (id >> 8) & 255, id & 255);
    js_raw(b, "appData", t.p);
    t.n = 0;
    sb_printf(&t, "[{\"ipaddr\":\"2001:db8::%llx/128\",\"port\":\"443\",\"proto\":\"tcp\"}]", id & 0xffff);
    js_raw(b, "appDataV6", t.p);
    t.n = 0;
    sb_printf(&t, "app-%lld", id);
    js_str(b, "appName", t.p);
    js_str(b, "createdBy", "admin");
    js_str(b, "editedBy", "admin");
    js_int(b, "editedTimestamp", 0);
    js_int(b, "id", id);
    js_close(b, '}');
    free(t.p);
}

AUTH(jstring, downloadBypassAppIdentities)(JNIEnv *env, jclass c, jstring cloud, jstring maHost, jint companyId,
                                           jstring deviceId, jlongArray ids1, jlongArray ids2) {
    char *cl = jcopy(env, cloud), *id = jcopy(env, deviceId);
    jstring r = NULL;
    if (known_device(env, id, cl, NULL, &r)) {
        sb b = {0};
        sb_puts(&b, "{");
        js_str(&b, "success", "true");
        js_open(&b, "customAppIdentities", '[');
        jlongArray arrays[2] = {ids1, ids2};
        for (int a = 0; a < 2; a++) {
            int n = arrays[a] ? (*env)->GetArrayLength(env, arrays[a]) : 0;
            jlong *v = n ? (*env)->GetLongArrayElements(env, arrays[a], NULL) : NULL;
            for (int i = 0; i < n; i++) if (v[i] > 0) app_identity(&b, v[i]);
            if (v) (*env)->ReleaseLongArrayElements(env, arrays[a], v, JNI_ABORT);
        }
        js_close(&b, ']');
        js_str(&b, "error", "0");
        js_str(&b, "errorMessage", "");
        sb_puts(&b, "}");
        r = jret(env, &b);
    }
    free(cl);
    free(id);
    return r;
}

AUTH(jstring, refreshZidMigrateToken)(JNIEnv *env, jclass c, jstring a1, jstring a2, jstring a3, jint companyId) {
    jstring args[3] = {a1, a2, a3};
    sb b = {0};
    for (int i = 0; i < 3 && !b.n; i++) {
        char *s = jcopy(env, args[i]);
        device *d = dev_find(s);
        if (d && d->active) tok_make(&b, "access", d->user, d->cloud, 3600);
        free(s);
    }
    if (!b.n) zlog(0, "AuthLib", "migration token refused: no registered device given");
    return jret(env, &b);
}

AUTH(jstring, reportAnIssue)(JNIEnv *env, jclass c, jstring ticket, jstring subject, jstring message, jstring logPath,
                             jstring appVersion, jstring osVersion) {
    char *t = jcopy(env, ticket), *p = jcopy(env, logPath), email[160] = "", h[65];
    struct stat st;
    int ok = t[0] && (!p[0] || stat(p, &st) == 0);
    jget(t, "user_email", email, sizeof email);
    sb b = {0};
    sb_puts(&b, "{");
    js_bool(&b, "success", ok);
    js_str(&b, "error", ok ? "0" : "3005");
    if (ok) {
        sb u = {0};
        hash_hex(h, t, p, "ticket");
        sb_printf(&u, "https://support.%s/tickets/%.12s", domain_of(email)[0] ? domain_of(email) : "invalid", h);
        js_str(&b, "logUrl", u.p);
        free(u.p);
    }
    js_bool(&b, "errorMessage", !ok);
    sb_puts(&b, "}");
    zlog(ok ? 2 : 0, "AuthLib", "issue report %s (log %s)", ok ? "accepted" : "refused", p[0] ? p : "none");
    free(t);
    free(p);
    return jret(env, &b);
}

/* Reply with the AUP and settings of the company of the user found among the arguments (refused
 * when the companies file does not hold it), on the cloud found there. */
AUTH(jstring, sendAup)(JNIEnv *env, jclass c, jstring a1, jstring a2, jstring a3, jstring a4, jstring a5) {
    jstring args[5] = {a1, a2, a3, a4, a5};
    char user[160] = "", cloud[160] = "", h[65];
    for (int i = 0; i < 5; i++) {
        char *s = jcopy(env, args[i]);
        if (!user[0] && strchr(s, '@')) snprintf(user, sizeof user, "%s", s);
        else if (!cloud[0] && strchr(s, '.') && !strchr(s, '@')) host_of(s, cloud, sizeof cloud);
        free(s);
    }
    const char *dom = domain_of(user);
    if (!cloud[0]) return reply_err(env, 3005, "No cloud given");
    if (!setting(dom, NULL, h, sizeof h)) return reply_err(env, 3011, "Domain not registered");
    sb b = {0}, t = {0};
    sb_puts(&b, "{");
    js_str(&b, "success", "true");
    js_str(&b, "error", "0");
    js_setting(&b, dom, "aup_enabled", "0", 0);
    js_setting(&b, dom, "aup_type", "0", 1);
    js_setting(&b, dom, "aup_days", "0", 1);
    js_setting(&b, dom, "aup_data", "", 0);
    js_str(&b, "pac_url", "");
    js_str(&b, "proxy_enabled", setting_int(dom, "ziaEnabledForUser") ? "true" : "false");
    js_str(&b, "zpn_enabled", setting_int(dom, "zpaEnabledForUser") ? "true" : "false");
    js_str(&b, "upm_enabled", setting_int(dom, "upmEnabledForUser") ? "true" : "false");
    js_int(&b, "companyId", (long long) (1 + hash_num(cloud, dom, "company") % 99999));
    sb_printf(&t, "pa.%s", cloud);
    js_str(&b, "zpn_server", t.p);
    js_str(&b, "zpn_cloud", t.p);
    js_str(&b, "zpnServerV2", t.p);
    js_str(&b, "zpn_port", "443");
    t.n = 0;
    sb_printf(&t, "https://auth.pa.%s/login", cloud);
    js_str(&b, "zpnAuthRedirect", t.p);
    js_str(&b, "zia_cloud_name", cloud);
    js_str(&b, "authVersion", "2");
    hash_hex(h, cloud, dom, "cookieblob");
    h[32] = 0;
    js_str(&b, "cookieBlob", h);
    js_int(&b, "defaultAuthType", 1);
    js_open(&b, "userPrivacy", '{');
    js_str(&b, "collectUserInfo", "1");
    js_setting(&b, dom, "enablePacketCapture", "0", 0);
    js_str(&b, "collectMachineHostname", "1");
    js_close(&b, '}');
    js_bool(&b, "enablePkce", 1);
    js_bool(&b, "autofillIDPUsername", 1);
    js_int(&b, "postureVersion", 1 + (long long) (hash_num(cloud, dom, "posture") % 50));
    js_raw(&b, "devicePosture", "[]");
    char tenant[200];
    oneid_tenant(tenant, sizeof tenant, cloud, dom);
    js_str(&b, "oneidDomain", tenant);
    sb_puts(&b, "}");
    free(t.p);
    return jret(env, &b);
}

AUTH(jstring, uploadAndroidApplications)(JNIEnv *env, jclass c, jstring a1, jstring a2, jstring a3, jstring a4, jstring apps) {
    char *s = jcopy(env, apps);
    int ok = s[0] == '[' || s[0] == '{';
    zlog(ok ? 3 : 0, "AuthLib", "application list %s (%zu bytes)", ok ? "received" : "refused", strlen(s));
    free(s);
    if (!ok) return reply_err(env, 3005, "No application list given");
    sb b = {0};
    sb_puts(&b, "{\"success\":\"true\",\"error\":\"0\",\"errorMessage\":\"\"}");
    return jret(env, &b);
}

/* ---- files: plain copies, nothing encrypted ---- */
static int copy_into(FILE *out, const char *path, long long *size) {
    FILE *in = fopen(path, "rb");
    if (!in) return 0;
    char buf[8192];
    size_t n;
    *size = 0;
    while ((n = fread(buf, 1, sizeof buf, in)) > 0) { fwrite(buf, 1, n, out); *size += (long long) n; }
    fclose(in);
    return 1;
}

AUTH(jboolean, encryptFile)(JNIEnv *env, jclass c, jstring path, jstring extension, jstring key) {
    char *p = jcopy(env, path), *e = jcopy(env, extension), out[1200];
    long long size = 0;
    snprintf(out, sizeof out, "%s%s", p, e);
    FILE *f = fopen(out, "wb");
    int ok = f && copy_into(f, p, &size);
    if (f) fclose(f);
    if (!ok) unlink(out);
    zlog(ok ? 3 : 0, "AuthLib", "copy of %s to %s %s (stand-in: not encrypted)", p, out, ok ? "written" : "failed");
    free(p);
    free(e);
    return ok;
}

/* One ustar header block for a file of this name and size. */
static void tar_header(FILE *out, const char *name, long long size) {
    unsigned char h[512] = {0};
    unsigned sum = 0;
    const char *base = strrchr(name, '/') ? strrchr(name, '/') + 1 : name;
    snprintf((char *) h, 100, "%s", base);
    snprintf((char *) h + 100, 8, "0000644");
    snprintf((char *) h + 108, 8, "0000000");
    snprintf((char *) h + 116, 8, "0000000");
    snprintf((char *) h + 124, 12, "%011llo", size);
    snprintf((char *) h + 136, 12, "%011llo", (long long) time(NULL));
    memset(h + 148, ' ', 8);
    h[156] = '0';
    memcpy(h + 257, "ustar\0" "00", 8);
    for (int i = 0; i < 512; i++) sum += h[i];
    snprintf((char *) h + 148, 8, "%06o", sum);
    fwrite(h, 1, 512, out);
}

AUTH(jboolean, createEncryptedZipArchive)(JNIEnv *env, jclass c, jstring zipPath, jobjectArray files, jboolean forZdx,
                                          jstring certPem, jstring serverKey) {
    char *z = jcopy(env, zipPath), out[1200];
    snprintf(out, sizeof out, "%s.enc2", z);
    FILE *f = fopen(out, "wb");
    int n = files ? (*env)->GetArrayLength(env, files) : 0, added = 0;
    static const char zero[512];
    for (int i = 0; f && i < n; i++) {
        jstring js = (*env)->GetObjectArrayElement(env, files, i);
        char *p = js ? jcopy(env, js) : NULL;
        struct stat st;
        if (p && p[0] && stat(p, &st) == 0 && S_ISREG(st.st_mode)) {
            long long size = 0;
            long at = ftell(f);
            tar_header(f, p, st.st_size);
            if (copy_into(f, p, &size) && size == st.st_size) {
                fwrite(zero, 1, (size_t) ((512 - size % 512) % 512), f);
                added++;
            } else fseek(f, at, SEEK_SET);
        }
        free(p);
        if (js) (*env)->DeleteLocalRef(env, js);
    }
    if (f) { fwrite(zero, 1, 512, f); fwrite(zero, 1, 512, f); fclose(f); }
    zlog(f ? 2 : 0, "AuthLib", "log bundle %s: %d of %d files (stand-in: tar, not encrypted)", out, added, n);
    free(z);
    return f != NULL;
}
