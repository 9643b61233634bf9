/*
 * Stand-in for the cloud behind the native core library (sign-in, registration, policy and
 * keep-alive servers): not the real servers and no network. Part of the stand-in libzccnative.
 * Tokens are HS256-signed JWTs with this stand-in's own key, so a token this cloud did not issue
 * (or an expired one) is refused. Device ids carry a check number, so an id this cloud did not
 * issue is unknown; registered devices live in a small table with their policy versions.
 * Each company's accounts, entitlements and settings come from the companies file, read at each
 * call; a change to a company's settings raises its devices' versions.
 */
#include "cloud.h"
#include <pthread.h>
#include <strings.h>
#include <time.h>

static const char *signing_key = "stand-in cloud signing key";
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static device devices[64];
static int ndevices;

static JavaVM *jvm;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    jvm = vm;
    return JNI_VERSION_1_6;
}

/* The companies file's path: the system property standin.companies ("" when unset). */
static void companies_path(char *out, size_t n) {
    JNIEnv *env;
    out[0] = 0;
    if (!jvm || (*jvm)->GetEnv(jvm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) return;
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "standin.companies");
    jstring v = (*env)->CallStaticObjectMethod(env, sys, get, key);
    if (v) {
        char *p = jcopy(env, v);
        snprintf(out, n, "%s", p);
        free(p);
        (*env)->DeleteLocalRef(env, v);
    }
    (*env)->DeleteLocalRef(env, key);
    (*env)->DeleteLocalRef(env, sys);
}

/* Lines are "[domain]" (a company), "key = value" and "# comment"; the first value of a key counts. */
int setting(const char *dom, const char *key, char *out, size_t n) {
    char path[1024], line[8192];
    int has = 0, got = 0;
    sb all = {0};
    companies_path(path, sizeof path);
    FILE *f = path[0] ? fopen(path, "r") : NULL;
    if (!f) zlog(0, "StandInCloud", "companies file \"%s\" not readable", path);
    if (n) out[0] = 0;
    while (f && !got && fgets(line, sizeof line, f)) {
        char *s = line + strspn(line, " \t"), *eq = strchr(s, '='), *e;
        s[strcspn(s, "\r\n")] = 0;
        if (*s == '[') {
            if (has) break;
            s[strcspn(s, "]")] = 0;
            has = dom[0] && !strcasecmp(s + 1, dom);
            continue;
        }
        if (!has || *s == '#' || !eq) continue;
        if (!key) {
            sb_puts(&all, s);
            sb_puts(&all, "\n");
            continue;
        }
        for (e = eq; e > s && (e[-1] == ' ' || e[-1] == '\t'); e--) {}
        *e = 0;
        if (strcmp(s, key)) continue;
        eq += 1 + strspn(eq + 1, " \t");
        for (e = eq + strlen(eq); e > eq && (e[-1] == ' ' || e[-1] == '\t'); e--) {}
        snprintf(out, n, "%.*s", (int) (e - eq), eq);
        got = 1;
    }
    if (f) fclose(f);
    if (!key && has) hash_hex(out, dom, all.p, "settings");
    free(all.p);
    return key ? got : has;
}

long long setting_int(const char *dom, const char *key) {
    char v[32];
    return setting(dom, key, v, sizeof v) ? atoll(v) : 0;
}

void js_setting(sb *b, const char *dom, const char *key, const char *dflt, int raw) {
    char v[8192];
    if (!setting(dom, key, v, sizeof v) || (raw && !v[0])) snprintf(v, sizeof v, "%s", dflt);
    if (raw) js_raw(b, key, v);
    else js_str(b, key, v);
}

const char *domain_of(const char *user) {
    const char *at = user ? strchr(user, '@') : NULL;
    return at ? at + 1 : "";
}

void tok_make(sb *out, const char *kind, const char *sub, const char *cloud, long ttl) {
    sb head = {0}, pay = {0};
    long now = (long) time(NULL);
    sb_puts(&pay, "{");
    js_str(&pay, "sub", sub);
    js_str(&pay, "kind", kind);
    js_str(&pay, "cloud", cloud);
    js_int(&pay, "iat", now);
    js_int(&pay, "exp", now + ttl);
    sb_puts(&pay, "}");
    const char *h = "{\"alg\":\"HS256\",\"typ\":\"JWT\"}";
    b64url_enc(&head, (const unsigned char *) h, strlen(h));
    sb_puts(&head, ".");
    b64url_enc(&head, (unsigned char *) pay.p, pay.n);
    unsigned char mac[32];
    hmac_sha256(signing_key, head.p, head.n, mac);
    sb_puts(&head, ".");
    b64url_enc(&head, mac, 32);
    sb_puts(out, head.p);
    free(head.p);
    free(pay.p);
}

int tok_check(const char *tok, const char *kind, char *payload, size_t n) {
    const char *d1 = tok ? strchr(tok, '.') : NULL, *d2 = d1 ? strchr(d1 + 1, '.') : NULL;
    if (payload && n) payload[0] = 0;
    if (!d2 || strlen(d2 + 1) > 64) return 0;
    unsigned char mac[32], got[48];
    char k[32], buf[2048];
    hmac_sha256(signing_key, tok, (size_t) (d2 - tok), mac);
    if (b64url_dec(d2 + 1, strlen(d2 + 1), got) != 32 || memcmp(mac, got, 32)) return 0;
    if ((size_t) (d2 - d1 - 1) * 3 / 4 >= sizeof buf) return 0;
    buf[b64url_dec(d1 + 1, (size_t) (d2 - d1 - 1), (unsigned char *) buf)] = 0;
    if (jget_ll(buf, "exp", 0) < (long long) time(NULL)) return 0;
    if (kind && (!jget(buf, "kind", k, sizeof k) || strcmp(k, kind))) return 0;
    if (payload) snprintf(payload, n, "%s", buf);
    return 1;
}

/* Device ids: ten digits from the inputs, then three check digits from the signing key. */
static unsigned check_of(unsigned long long base) {
    char s[32];
    unsigned char mac[32];
    snprintf(s, sizeof s, "%llu", base);
    hmac_sha256(signing_key, s, strlen(s), mac);
    return (unsigned) ((mac[0] << 8 | mac[1]) % 1000);
}

static device *slot_for(const char *id) {
    for (int i = 0; i < ndevices; i++)
        if (!strcmp(devices[i].id, id)) return &devices[i];
    device *d = &devices[ndevices < 64 ? ndevices++ : 63];
    memset(d, 0, sizeof *d);
    snprintf(d->id, sizeof d->id, "%s", id);
    return d;
}

static void set_versions(device *d) {
    const char *dom = domain_of(d->user);
    d->policy = 1 + (long long) (hash_num(d->cloud, dom, "policy") % 50);
    d->posture = 1 + (long long) (hash_num(d->cloud, dom, "posture") % 50);
    d->company = 1 + (long long) (hash_num(d->cloud, dom, "company") % 50);
    d->entitlement = 1;
    d->settings[0] = 0;
}

/* The entitlements of the device's company as its settings give them now; when they have
 * changed since the device last heard, its versions rise. */
static device *with_settings(device *d) {
    char h[65];
    const char *dom = d ? domain_of(d->user) : "";
    if (!d || !setting(dom, NULL, h, sizeof h)) return d;
    if (d->settings[0] && strcmp(d->settings, h)) {
        d->policy++;
        d->posture++;
        d->company++;
        d->entitlement++;
    }
    snprintf(d->settings, sizeof d->settings, "%s", h);
    d->zia = (int) setting_int(dom, "ziaEnabledForUser");
    d->zpa = (int) setting_int(dom, "zpaEnabledForUser");
    d->zdx = (int) setting_int(dom, "upmEnabledForUser");
    return d;
}

device *dev_register(const char *cloud, const char *user, const char *udid) {
    unsigned long long base = 1000000000ULL + hash_num(cloud, user, udid) % 9000000000ULL;
    char id[32];
    snprintf(id, sizeof id, "%llu%03u", base, check_of(base));
    pthread_mutex_lock(&lock);
    device *d = slot_for(id);
    snprintf(d->user, sizeof d->user, "%s", user);
    snprintf(d->cloud, sizeof d->cloud, "%s", cloud);
    snprintf(d->udid, sizeof d->udid, "%s", udid);
    if (!d->active) set_versions(d);
    d->active = 1;
    d->registered = (long long) time(NULL);
    pthread_mutex_unlock(&lock);
    with_settings(d);
    d->ziaOn = d->zia;
    d->zpaOn = d->zpa;
    d->zdxOn = d->zdx;
    return d;
}

long long ma_id(const device *d) { return (long long) (strtoull(d->id, NULL, 10) / 1000 % 2000000000); }

void proxy_password(char out[65], const char *id, const char *user) {
    hash_hex(out, id, user, "proxy-password");
    out[24] = 0;
}

device *dev_find(const char *id) {
    size_t n = id ? strlen(id) : 0;
    if (n && n <= 10 && strspn(id, "0123456789") == n) {
        /* The short id the mobile admin knows the device by (ma_id), as a migrated device sends it. */
        long long v = strtoll(id, NULL, 10);
        pthread_mutex_lock(&lock);
        for (int i = 0; i < ndevices; i++)
            if (ma_id(&devices[i]) == v) { pthread_mutex_unlock(&lock); return with_settings(&devices[i]); }
        pthread_mutex_unlock(&lock);
        return NULL;
    }
    if (n != 13 || strspn(id, "0123456789") != 13) return NULL;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < ndevices; i++)
        if (!strcmp(devices[i].id, id)) { pthread_mutex_unlock(&lock); return with_settings(&devices[i]); }
    pthread_mutex_unlock(&lock);
    char base[11];
    memcpy(base, id, 10);
    base[10] = 0;
    if ((unsigned) atoi(id + 10) != check_of(strtoull(base, NULL, 10))) return NULL;
    /* An id this cloud issued before the library was loaded again: adopt it. */
    pthread_mutex_lock(&lock);
    device *d = slot_for(id);
    set_versions(d);
    d->active = d->ziaReg = d->zpaReg = d->ziaOn = d->zpaOn = 1;
    pthread_mutex_unlock(&lock);
    return with_settings(d);
}

device *dev_by_user(const char *user) {
    device *found = NULL;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < ndevices; i++)
        if (devices[i].active && !strcmp(devices[i].user, user)) found = &devices[i];
    pthread_mutex_unlock(&lock);
    return with_settings(found);
}

/* Hashes of the device's current one-time passwords, in the order the app reads them. */
void otp_hashes(sb *b, device *d) {
    js_open(b, "deviceOtpSha256Array", '[');
    for (int i = 0; i < 8; i++) {
        char idx[8], otp[16], h[65];
        unsigned char dg[32];
        snprintf(idx, sizeof idx, "%d", i);
        snprintf(otp, sizeof otp, "%08llu", hash_num(d->id, idx, "otp") % 100000000);
        sha256(otp, strlen(otp), dg);
        hex(dg, 32, h);
        js_str(b, NULL, h);
    }
    js_close(b, ']');
}

void err_reply(sb *b, int code, const char *msg) {
    char c[16];
    snprintf(c, sizeof c, "%d", code);
    sb_puts(b, "{");
    js_str(b, "success", "false");
    js_str(b, "error", c);
    js_str(b, "errorCode", c);
    js_str(b, "errorMessage", msg);
    sb_puts(b, "}");
    zlog(0, "StandInCloud", "refused (%d): %s", code, msg);
}

void pem_block(sb *b, const char *label, const char *seed1, const char *seed2) {
    char h[65];
    hash_hex(h, label, seed1, seed2);
    sb_printf(b, "-----BEGIN STAND-IN %s-----\n%s\n-----END STAND-IN %s-----\n", label, h, label);
}

void policy_reply(sb *b, device *d, const char *signedCert, int withSmca) {
    const char *dom = domain_of(with_settings(d)->user), *cloud = d->cloud;
    unsigned long long cid = 1 + hash_num(cloud, dom, "company") % 99999;
    char h[65], host[160], s[32], v[256];
    sb t = {0};
    sb_puts(b, "{");
    js_str(b, "success", "true");
    js_str(b, "error", "0");

    js_open(b, "deviceInfo", '{');
    js_str(b, "device_id", d->id);
    snprintf(s, sizeof s, "%lld", d->registered);
    js_str(b, "registration_timestamp", s);
    js_str(b, "loginName", d->user);
    if (withSmca) {
        js_open(b, "smca_response", '{');
        snprintf(s, sizeof s, "%llu", hash_num(cloud, d->user, "userid") % 100000000);
        js_str(b, "user_id", s);
        snprintf(host, sizeof host, "%s-%s", d->id, dom);
        js_str(b, "proxy_username", host);
        proxy_password(h, d->id, d->user);
        js_str(b, "proxy_password", h);
        js_str(b, "group_ids", "");
        snprintf(s, sizeof s, "%llu", hash_num(cloud, d->id, "smca") % 100000000);
        js_str(b, "smca_id", s);
        js_close(b, '}');
    }
    js_str(b, "prezidmigration_device_id", "");
    js_close(b, '}');

    js_open(b, "postureInfo", '{');
    js_setting(b, dom, "devicePosture", "[]", 1);
    js_close(b, '}');

    js_open(b, "policyInfo", '{');
    snprintf(host, sizeof host, "%s policy", dom[0] ? dom : cloud);
    js_str(b, "policy_name", host);
    snprintf(s, sizeof s, "%lld", d->policy);
    js_str(b, "config_version", s);
    js_str(b, "custom_text", "");
    js_str(b, "pac_url", "");
    js_int(b, "logMode", 3);
    js_int(b, "logLevel", 3);
    js_int(b, "log_file_size", 100);
    js_str(b, "logInterval", "0");
    js_open(b, "onNetPolicy", '{');
    js_raw(b, "actions", "[]");
    js_str(b, "dnsSearchDomains", dom);
    js_str(b, "dnsServers", "");
    js_raw(b, "forwardingProfileActions", "[{\"actionType\":1,\"networkType\":0,\"primaryTransport\":1}]");
    js_raw(b, "forwardingProfileZPNAction", "{\"actionTypeNonTrusted\":1,\"actionTypeTrusted\":1,\"actionTypeVPN\":1}");
    js_raw(b, "forwardingProfileZpaActions", "[{\"actionType\":1,\"networkType\":0,\"primaryTransport\":1}]");
    js_str(b, "hostname", "");
    snprintf(host, sizeof host, "%s forwarding", dom[0] ? dom : cloud);
    js_str(b, "name", host);
    js_raw(b, "trustedNetworks", "[]");
    js_str(b, "trustedSubnets", "");
    js_str(b, "trustedGateways", "");
    js_str(b, "trustedDhcpServers", "");
    js_str(b, "trustedEgressIps", "");
    js_close(b, '}');
    js_setting(b, dom, "install_certs", "0", 0);
    js_setting(b, dom, "bypass_android_apps", "", 0);
    js_int(b, "bypass_mms_apps", 0);
    js_setting(b, dom, "bypassCustomApps", "[]", 1);
    js_open(b, "profilePass", '{');
    hash_hex(h, d->id, "salt", "");
    h[16] = 0;
    js_str(b, "salt", h);
    const char *otps[] = {"uninstallOtpHash", "exitOtpHash", "revertOtpHash", "logoutOtpHash", "disableZiaOtpHash",
                          "disableZpaOtpHash", "disableZdxOtpHash", "disableZdpOtpHash", "disableDeceptionOtpHash",
                          "antiTamperingOtpHash", "disablePasswordHash", "exitPasswordHash", "logoutPasswordHash",
                          "uninstallPasswordHash", "zccRevertPasswordHash", "zpaDisablePasswordHash",
                          "zadDisablePasswordHash", "zdpDisablePasswordHash", "zdxDisablePasswordHash",
                          "servicePasswordHash", "servicePasswordSalt"};
    /* A password the company set ("disablePassword" for "disablePasswordHash") is sent as the
     * SHA-256 of it and the salt. */
    for (size_t i = 0; i < sizeof otps / sizeof *otps; i++) {
        size_t l = strlen(otps[i]);
        char key[64], salted[300], hx[65] = "";
        unsigned char dg[32];
        snprintf(key, sizeof key, "%.*s", (int) l - 4, otps[i]);
        if (l > 12 && !strcmp(otps[i] + l - 12, "PasswordHash") && setting(dom, key, v, sizeof v) && v[0]) {
            snprintf(salted, sizeof salted, "%s%s", v, h);
            sha256(salted, strlen(salted), dg);
            hex(dg, 32, hx);
        }
        js_str(b, otps[i], hx);
    }
    js_close(b, '}');
    js_setting(b, dom, "reactivateWebSecurityMinutes", "0", 1);
    js_setting(b, dom, "sendDisableServiceReason", "0", 1);
    js_str(b, "reauth_period", "12");
    js_str(b, "suppression_minutes", "0");
    js_open(b, "ziaPosture", '{');
    js_str(b, "low", ""); js_str(b, "med", ""); js_str(b, "high", "");
    js_close(b, '}');
    js_str(b, "vpnGateways", "");
    js_str(b, "pacDataPath", "");
    js_int(b, "policyId", (long long) (hash_num(cloud, dom, "policyid") % 100000));
    js_int(b, "policyTimestamp", (long long) time(NULL) * 1000);
    js_raw(b, "zdxConfig", "{\"endToEndDiagnostics\":{\"offTrusted\":1,\"trusted\":1,\"splitVpnTrusted\":1,\"vpnTrusted\":1},\"localMetrics\":1}");
    js_raw(b, "disasterRecovery", "{\"enableZiaDR\":false,\"enableZpaDR\":false}");
    js_close(b, '}');

    js_open(b, "companyInfo", '{');
    js_int(b, "companyId", (long long) cid);
    js_int(b, "companyOrgId", (long long) (hash_num(cloud, dom, "org") % 1000000));
    js_str(b, "zia_cloud_name", cloud);
    js_bool(b, "ziaEnabledForUser", d->zia);
    js_bool(b, "zpaEnabledForUser", d->zpa);
    js_bool(b, "upmEnabledForUser", d->zdx);
    js_str(b, "proxy_enabled", d->ziaOn ? "true" : "false");
    js_str(b, "zpn_enabled", d->zpaOn ? "true" : "false");
    js_str(b, "upm_enabled", d->zdxOn ? "true" : "false");
    snprintf(host, sizeof host, "dx.%s", cloud);
    js_str(b, "upmCloudName", d->zdx ? host : "");
    snprintf(host, sizeof host, "pa.%s", cloud);
    js_str(b, "zpn_server", host);
    js_str(b, "zpnServerV2", host);
    js_str(b, "zpn_cloud", host);
    snprintf(host, sizeof host, "broker.pa.%s", cloud);
    js_str(b, "zpn_broker", host);
    js_str(b, "zpn_port", "443");
    snprintf(s, sizeof s, "%llu", 9000 + cid % 1000);
    js_str(b, "proxy_port", s);
    pem_block(&t, "CA CERTIFICATE", cloud, "ca1");
    js_str(b, "zpn_ca_cert", t.p);
    t.n = 0;
    pem_block(&t, "CA CERTIFICATE", cloud, "ca2");
    js_str(b, "zpn_ca_cert2", t.p);
    js_str(b, "zpn_signedCert", signedCert ? signedCert : "");
    js_int(b, "zpaReauthNotificationTime", 15);
    js_int(b, "enableClientNotification", 1);
    js_bool(b, "enableNotificationForZPAReauth", 1);
    js_str(b, "captiveDetectionUrl", "");
    js_setting(b, dom, "customSslCert", "", 0);
    js_str(b, "msHostname", "");
    snprintf(host, sizeof host, "support@%s", dom[0] ? dom : cloud);
    js_str(b, "supportAdminEmail", host);
    js_str(b, "zappLogsFileExtension", ".zip");
    js_str(b, "zappLogsPublicKey", "");
    js_str(b, "keepAliveIntSeconds", "3600");
    js_str(b, "keepAliveInterval", "60");
    js_int(b, "supportEnabled", 1);
    js_int(b, "supportTicketEnabled", 1);
    js_open(b, "userPrivacy", '{');
    js_str(b, "collectUserInfo", "1");
    js_setting(b, dom, "enablePacketCapture", "0", 0);
    js_str(b, "disableCrashlytics", "1");
    js_str(b, "collectMachineHostname", "1");
    js_str(b, "collectZdxLocation", "0");
    js_str(b, "exportLogsForNonAdmin", "1");
    js_close(b, '}');
    js_open(b, "aupInfo", '{');
    js_setting(b, dom, "aup_enabled", "0", 0);
    js_setting(b, dom, "aup_type", "0", 1);
    js_setting(b, dom, "aup_days", "0", 1);
    js_setting(b, dom, "aup_data", "", 0);
    js_close(b, '}');
    js_bool(b, "usePostureBasedEntitlement", 0);
    js_bool(b, "enablePostureBasedProfile", 0);
    js_bool(b, "autofillIDPUsername", 1);
    js_raw(b, "landetoDomains", "{}");
    js_close(b, '}');

    js_int(b, "postureVersion", d->posture);
    js_int(b, "companyConfigVersion", d->company);
    js_int(b, "policyVersion", d->policy);
    js_int(b, "entitlementVersion", d->entitlement);
    js_int(b, "dbStatus", 0);
    js_open(b, "entitlementInfo", '{');
    js_bool(b, "upmEnabledForUser", d->zdx);
    js_bool(b, "zadEnabledForUser", 0);
    js_bool(b, "ziaEnabledForUser", d->zia);
    js_bool(b, "zpaEnabledForUser", d->zpa);
    js_close(b, '}');
    js_int(b, "orgId", (long long) (hash_num(cloud, dom, "org") % 1000000));
    js_int(b, "policyId", (long long) (hash_num(cloud, dom, "policyid") % 100000));
    js_int(b, "policyTimestamp", (long long) time(NULL) * 1000);
    sb_puts(b, "}");
    free(t.p);
}
