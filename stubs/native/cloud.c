/*
 * Stand-in for the cloud behind the native core library (sign-in, registration, policy and
 * keep-alive servers): not the real servers and no network. Part of the stand-in libzccnative.
 * Tokens are HS256-signed JWTs with this stand-in's own key, so a token this cloud did not issue
 * (or an expired one) is refused. Device ids carry a check number, so an id this cloud did not
 * issue is unknown; registered devices live in a small table with their policy versions.
 * Entitlements: internet and private access for every user, digital experience for users whose
 * domain hashes odd.
 */
#include "cloud.h"
#include <pthread.h>
#include <time.h>

static const char *signing_key = "stand-in cloud signing key";
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static device devices[64];
static int ndevices;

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
    d->zdx = (int) (hash_num(dom, "", "zdx") & 1);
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
    d->active = d->zia = d->zpa = d->ziaOn = d->zpaOn = 1;
    d->zdxOn = d->zdx;
    d->registered = (long long) time(NULL);
    pthread_mutex_unlock(&lock);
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
            if (ma_id(&devices[i]) == v) { pthread_mutex_unlock(&lock); return &devices[i]; }
        pthread_mutex_unlock(&lock);
        return NULL;
    }
    if (n != 13 || strspn(id, "0123456789") != 13) return NULL;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < ndevices; i++)
        if (!strcmp(devices[i].id, id)) { pthread_mutex_unlock(&lock); return &devices[i]; }
    pthread_mutex_unlock(&lock);
    char base[11];
    memcpy(base, id, 10);
    base[10] = 0;
    if ((unsigned) atoi(id + 10) != check_of(strtoull(base, NULL, 10))) return NULL;
    /* An id this cloud issued before the library was loaded again: adopt it. */
    pthread_mutex_lock(&lock);
    device *d = slot_for(id);
    set_versions(d);
    d->active = d->zia = d->zpa = d->ziaReg = d->zpaReg = d->ziaOn = d->zpaOn = 1;
    pthread_mutex_unlock(&lock);
    return d;
}

device *dev_by_user(const char *user) {
    device *found = NULL;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < ndevices; i++)
        if (devices[i].active && !strcmp(devices[i].user, user)) found = &devices[i];
    pthread_mutex_unlock(&lock);
    return found;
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
    const char *dom = domain_of(d->user), *cloud = d->cloud;
    unsigned long long cid = 1 + hash_num(cloud, dom, "company") % 99999;
    char h[65], host[160], s[32];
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
    js_raw(b, "devicePosture", "[]");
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
    js_str(b, "install_certs", "0");
    js_str(b, "bypass_android_apps", "");
    js_int(b, "bypass_mms_apps", 0);
    js_raw(b, "bypassCustomApps", "[]");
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
    for (size_t i = 0; i < sizeof otps / sizeof *otps; i++) js_str(b, otps[i], "");
    js_close(b, '}');
    js_int(b, "reactivateWebSecurityMinutes", 0);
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
    js_str(b, "customSslCert", "");
    js_str(b, "msHostname", "");
    snprintf(host, sizeof host, "support@%s", dom[0] ? dom : cloud);
    js_str(b, "supportAdminEmail", host);
    js_str(b, "zappLogsFileExtension", ".zip");
    js_str(b, "zappLogsPublicKey", "");
    js_str(b, "keepAliveIntSeconds", "3600");
    js_str(b, "keepAliveInterval", "60");
    js_int(b, "supportEnabled", 1);
    js_int(b, "supportTicketEnabled", 1);
    js_raw(b, "userPrivacy", "{\"collectUserInfo\":\"1\",\"enablePacketCapture\":\"1\",\"disableCrashlytics\":\"1\","
                             "\"collectMachineHostname\":\"1\",\"collectZdxLocation\":\"0\",\"exportLogsForNonAdmin\":\"1\"}");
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
