/*
 * Stand-in for the tunnel side of the native core library and the tunnel device behind it (not
 * the real tunnel; no packet is forwarded): the natives of
 * com.landeto.zsvpn.tuninterface.TunnelLibraryInterface, part of the stand-in libzccnative.
 * It keeps the tunnel's state as the configuration and the commands set it and reports it in the
 * shape TunnelStatusObject parses. Calls back the Java side as the tunnel code expects: receiveTunnelEvent (start complete,
 * start the VPN service, internet access up, search domains ready, packet capture on/off, no default interface, NAT64
 * prefix changed),
 * getLatestFd for the tun descriptor and protectTunnelFd for each server socket it opens.
 * Addresses are derived from the device id (tun 100.64.x.y) and the user's domain. The internet
 * access server refuses proxy credentials (smca_response) that the cloud did not issue.
 */
#include "cloud.h"
#include <pthread.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define TUN(ret, name) JNIEXPORT ret JNICALL Java_com_landeto_zsvpn_tuninterface_TunnelLibraryInterface_##name
#define VERSION "3.7.0-standin"

/* Event numbers of the tunnel's notifications. */
enum { EV_PROXY_SERVICE_UP = 2, EV_START_VPN_SERVICE = 12, EV_START_COMPLETE = 13, EV_ZPN_SEARCH_DOMAIN_COMPLETE = 15,
       EV_NO_DEFAULT_INTERFACE = 20, EV_START_PACKET_CAPTURE = 36, EV_STOP_PACKET_CAPTURE = 37, EV_PREFIX_CHANGED = 40 };

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct {
    int started, core, proxy, zpn, authRefused, vpnNotRequired, ipv6Only, networkState, fips, ziaEnrolled, proxyPort, capture;
    long long startTime, zpaStartTime;
    char tunIp[32], tunIp6[64], dns[32], login[160], ziaCloud[160], zpnCloud[160], saml[4096], dataPath[512];
} t = {.networkState = -1};

static void event(JNIEnv *env, jclass c, int ev, const char *text) {
    sb b = {0};
    sb_puts(&b, "{");
    js_int(&b, "event", ev);
    js_str(&b, "message", text);
    sb_puts(&b, "}");
    zlog(3, "Tunnel", "event %d: %s", ev, text);
    jstring s = (*env)->NewStringUTF(env, b.p);
    jmethodID m = (*env)->GetStaticMethodID(env, c, "receiveTunnelEvent", "(Ljava/lang/String;)V");
    if (m) (*env)->CallStaticVoidMethod(env, c, m, s);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
    (*env)->DeleteLocalRef(env, s);
    free(b.p);
}

static int static_int(JNIEnv *env, jclass c, const char *name, const char *sig, int arg) {
    jmethodID m = (*env)->GetStaticMethodID(env, c, name, sig);
    int r = m ? (sig[1] == ')' ? (*env)->CallStaticIntMethod(env, c, m) : (*env)->CallStaticIntMethod(env, c, m, arg)) : -1;
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); r = -1; }
    return r;
}

/* Opens a socket to a server, as the tunnel does, and has the app keep it out of the VPN. */
static void server_socket(JNIEnv *env, jclass c, const char *server) {
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0) return;
    int r = static_int(env, c, "protectTunnelFd", "(I)I", fd);
    zlog(3, "Tunnel", "socket %d for %s protected: %d", fd, server, r);
    close(fd);
}

static int flag(const char *json, const char *key) {
    char v[8];
    return jget(json, key, v, sizeof v) && !strcmp(v, "true");
}

/* The internet access server's check of the proxy credentials in the configuration: the password
 * must be the one the cloud issued to that device ("<device id>-<domain>") for this user. */
static int proxy_auth_refused(const char *cfg) {
    char user[160], pw[64], id[14], h[65];
    if (!jget(cfg, "proxy_username", user, sizeof user) || !user[0]) return 0;
    jget(cfg, "proxy_password", pw, sizeof pw);
    snprintf(id, sizeof id, "%s", user);
    device *d = dev_find(id);
    if (!d || !d->active) return 1;
    proxy_password(h, d->id, d->user[0] ? d->user : t.login);
    return strcmp(pw, h) != 0;
}

/* Takes what the tunnel needs from its configuration JSON, with the services it wants on: those
 * the user is entitled to and has not turned off. */
static void read_config(const char *cfg) {
    char v[32];
    int zpn = flag(cfg, "zpaEnabledForUser") && !flag(cfg, "zpnTurnedOff");
    if (zpn && !t.zpn) t.zpaStartTime = (long long) time(NULL);
    t.zpn = zpn;
    t.proxy = flag(cfg, "ziaEnabledForUser") && !flag(cfg, "proxyTurnedOff");
    jget(cfg, "loginName", t.login, sizeof t.login);
    jget(cfg, "zia_cloud_name", t.ziaCloud, sizeof t.ziaCloud);
    jget(cfg, "zpn_cloud", t.zpnCloud, sizeof t.zpnCloud);
    jget(cfg, "samlassertion", t.saml, sizeof t.saml);
    t.proxyPort = (int) jget_ll(cfg, "proxy_port", 0);
    t.fips = (int) jget_ll(cfg, "enableFips", 0);
    t.ziaEnrolled = !jget(cfg, "isZIAEnrolled", v, sizeof v) || !strcmp(v, "true");
    t.authRefused = proxy_auth_refused(cfg);
}

static void read_network(const char *json) {
    char v[64] = "";
    jget(json, "isIpv6OnlyNetwork", v, sizeof v);
    t.ipv6Only = !strcmp(v, "true");
    v[0] = 0;
    jget(json, "mActiveInterface", v, sizeof v);
    t.networkState = v[0] ? 2 : -1;
}

TUN(jstring, tuninterface)(JNIEnv *env, jclass c, jobject context) {
    zlog(2, "Tunnel", "tunnel library %s", VERSION);
    return (*env)->NewStringUTF(env, VERSION);
}

TUN(void, startTunnel)(JNIEnv *env, jclass c, jstring config, jstring iface, jstring deviceId, jstring dataPath,
                       jstring option, jobjectArray certs) {
    char *cfg = jcopy(env, config), *nw = jcopy(env, iface), *id = jcopy(env, deviceId), *dp = jcopy(env, dataPath), *op = jcopy(env, option);
    unsigned long long h = hash_num(id, "tun", "");
    pthread_mutex_lock(&lock);
    read_config(cfg);
    read_network(nw);
    snprintf(t.dataPath, sizeof t.dataPath, "%s", dp);
    snprintf(t.tunIp, sizeof t.tunIp, "100.64.%llu.%llu", (h >> 8) % 256, 1 + h % 254);
    snprintf(t.tunIp6, sizeof t.tunIp6, "fd00:6c61:%llx::%llx", (h >> 16) & 0xffff, 1 + (h & 0xfffe));
    snprintf(t.dns, sizeof t.dns, "100.64.%llu.254", (h >> 8) % 256);
    t.started = 1;
    t.startTime = (long long) time(NULL);
    pthread_mutex_unlock(&lock);
    zlog(2, "Tunnel", "started (option %s, %d trusted certificates): tun %s, user %s", op,
         certs ? (*env)->GetArrayLength(env, certs) : 0, t.tunIp, t.login);
    event(env, c, EV_START_COMPLETE, "Tunnel start complete");
    if (t.networkState < 0) event(env, c, EV_NO_DEFAULT_INTERFACE, "No default interface");
    event(env, c, EV_START_VPN_SERVICE, "Start VPN service");
    free(cfg);
    free(nw);
    free(id);
    free(dp);
    free(op);
}

TUN(void, stopTunnel)(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    t.started = t.core = t.proxy = t.zpn = 0;
    pthread_mutex_unlock(&lock);
    zlog(2, "Tunnel", "stopped");
}

/* Internet access state as app.tunnel.TunnelState: 0 off, 1 on, 2 connecting, 3 no forwarding, 61 server
 * authentication error, 65 internet registration required. */
static int proxy_state(void) {
    return !t.started || !t.proxy ? 0 : !t.ziaEnrolled ? 65 : t.authRefused ? 61 : !t.core ? 2 : t.vpnNotRequired ? 3 : 1;
}

/* Connects internet access to its server and tells the app when it is up. */
static void proxy_up(JNIEnv *env, jclass c) {
    server_socket(env, c, t.ziaCloud);
    if (proxy_state() == 1) event(env, c, EV_PROXY_SERVICE_UP, "Internet access up");
}

static void start_core(JNIEnv *env, jclass c) {
    int fd = static_int(env, c, "getLatestFd", "()I", 0);
    t.core = t.started && fd > 0;
    zlog(t.core ? 2 : 0, "Tunnel", "packet core %s (tun fd %d)", t.core ? "running" : "not started", fd);
    if (t.core && t.proxy) proxy_up(env, c);
    if (t.core && t.zpn) server_socket(env, c, t.zpnCloud);
}

TUN(void, startTunCore)(JNIEnv *env, jclass c) { start_core(env, c); }
TUN(void, restartTunCore)(JNIEnv *env, jclass c) { t.core = 0; start_core(env, c); }
TUN(void, stopTunCore)(JNIEnv *env, jclass c) { t.core = 0; zlog(2, "Tunnel", "packet core stopped"); }
TUN(void, setVpnNotRequired)(JNIEnv *env, jclass c) { t.vpnNotRequired = 1; zlog(2, "Tunnel", "VPN not required"); }

TUN(void, startProxy)(JNIEnv *env, jclass c) {
    t.proxy = 1;
    if (t.started) proxy_up(env, c);
}
TUN(void, stopProxy)(JNIEnv *env, jclass c) { t.proxy = 0; zlog(2, "Tunnel", "internet access stopped"); }

TUN(void, startZpn)(JNIEnv *env, jclass c) {
    t.zpn = 1;
    t.zpaStartTime = (long long) time(NULL);
    if (!t.started) return;
    server_socket(env, c, t.zpnCloud);
    if (domain_of(t.login)[0]) event(env, c, EV_ZPN_SEARCH_DOMAIN_COMPLETE, "Search domains ready");
}
TUN(void, stopZpn)(JNIEnv *env, jclass c) { t.zpn = 0; zlog(2, "Tunnel", "private access stopped"); }

TUN(void, updateZPASamlAssertion)(JNIEnv *env, jclass c, jstring assertion) {
    char *a = jcopy(env, assertion);
    pthread_mutex_lock(&lock);
    snprintf(t.saml, sizeof t.saml, "%s", a);
    pthread_mutex_unlock(&lock);
    free(a);
}

TUN(void, updateConfig)(JNIEnv *env, jclass c, jstring config) {
    char *cfg = jcopy(env, config);
    pthread_mutex_lock(&lock);
    read_config(cfg);
    pthread_mutex_unlock(&lock);
    zlog(2, "Tunnel", "configuration updated for %s", t.login);
    free(cfg);
}

TUN(void, networkConnectivityChanged)(JNIEnv *env, jclass c, jstring json) {
    char *j = jcopy(env, json);
    pthread_mutex_lock(&lock);
    int wasIpv6Only = t.ipv6Only;
    read_network(j);
    int none = t.networkState < 0;
    pthread_mutex_unlock(&lock);
    zlog(2, "Tunnel", "network changed: %s", j[0] ? j : "(none)");
    if (t.started && none) event(env, c, EV_NO_DEFAULT_INTERFACE, "No default interface");
    /* The NAT64 prefix (discoverAndGetNATRoutes) comes and goes with an IPv6-only network. */
    if (t.started && t.ipv6Only != wasIpv6Only) event(env, c, EV_PREFIX_CHANGED, "NAT64 prefix changed");
    free(j);
}

TUN(void, packetCapture)(JNIEnv *env, jclass c, jboolean on, jstring dataPath) {
    if (t.capture == on) return;
    t.capture = on;
    event(env, c, on ? EV_START_PACKET_CAPTURE : EV_STOP_PACKET_CAPTURE, on ? "Packet capture started" : "Packet capture stopped");
}

TUN(void, setLogMode)(JNIEnv *env, jclass c, jint mode) { zlog_set_mode(mode); }
TUN(void, clearLogs)(JNIEnv *env, jclass c) { zlog_clear(); }
TUN(jint, isFipsEnabled)(JNIEnv *env, jclass c) { return t.fips || core_fips; }

TUN(jstring, getTunnelState)(JNIEnv *env, jclass c) {
    sb b = {0};
    char s[32];
    pthread_mutex_lock(&lock);
    int proxy = proxy_state();
    int zpn = !t.started || !t.zpn ? 0 : !t.saml[0] || !t.core ? 2 : 1;
    sb_puts(&b, "{");
    js_int(&b, "networkState", t.started ? t.networkState : -1);
    js_int(&b, "udpTxBytes", 0);
    js_int(&b, "udpRxBytes", 0);
    js_str(&b, "proxyTxBytes", "0");
    js_str(&b, "proxyRxBytes", "0");
    js_int(&b, "currentTotalBytes", 0);
    js_int(&b, "currentDiffBytes", 0);
    js_str(&b, "tunnelVersion", VERSION);
    js_str(&b, "smeIp", proxy == 1 ? t.ziaCloud : "");
    js_int(&b, "smePort", proxy == 1 ? 443 : 0);
    js_str(&b, "brokerIp", zpn == 1 ? t.zpnCloud : "");
    js_str(&b, "zpaProtocol", zpn == 1 ? "TLS" : "");
    js_int(&b, "othersTxBytes", 0);
    js_int(&b, "othersRxBytes", 0);
    js_str(&b, "zpnTxBytes", "0");
    js_str(&b, "zpnRxBytes", "0");
    js_int(&b, "proxyPort", proxy == 1 ? t.proxyPort : 0);
    js_str(&b, "zpnDomains", zpn ? domain_of(t.login) : "");
    snprintf(s, sizeof s, "%d", zpn);
    js_str(&b, "zpnState", s);
    js_int(&b, "zpnAuthState", !t.zpn ? -1 : t.saml[0] ? 0 : 1);
    snprintf(s, sizeof s, "%lld", t.started ? t.startTime : 0);
    js_str(&b, "serviceStartTime", s);
    snprintf(s, sizeof s, "%lld", zpn ? t.zpaStartTime : 0);
    js_str(&b, "zpaStartTime", s);
    js_str(&b, "clientIp", t.started ? t.tunIp : "");
    js_bool(&b, "isCycleChanged", 0);
    snprintf(s, sizeof s, "%d", proxy);
    js_str(&b, "proxyState", s);
    js_bool(&b, "isDbUpdateRequired", 0);
    sb_puts(&b, "}");
    pthread_mutex_unlock(&lock);
    return jret(env, &b);
}

TUN(jstring, getTunnelInfo)(JNIEnv *env, jclass c) {
    if (!t.started) return NULL;
    sb b = {0};
    sb_puts(&b, "{");
    js_str(&b, "tunIp", t.tunIp);
    js_str(&b, "tunIPv6", t.tunIp6);
    js_str(&b, "dns1Ip", t.dns);
    js_str(&b, "dns2Ip", "");
    js_str(&b, "dns3Ip", "");
    sb_puts(&b, "}");
    return jret(env, &b);
}

/* Everything through the tunnel except the given VPN gateways ("a.b.c.d[/n]" or IPv6, comma
 * separated). */
TUN(jstring, getTunnelRoutes)(JNIEnv *env, jclass c, jstring gateways) {
    char *g = jcopy(env, gateways);
    sb b = {0};
    sb_puts(&b, "{\"desiredRoutes\":[{\"address\":\"0.0.0.0\",\"mask\":0,\"isExclude\":0},{\"address\":\"::\",\"mask\":0,\"isExclude\":0}");
    for (char *save = NULL, *tok = strtok_r(g, ", ", &save); tok; tok = strtok_r(NULL, ", ", &save)) {
        char *slash = strchr(tok, '/');
        int mask = slash ? atoi(slash + 1) : strchr(tok, ':') ? 128 : 32;
        if (slash) *slash = 0;
        sb_puts(&b, ",{");
        js_str(&b, "address", tok);
        js_int(&b, "mask", mask);
        js_int(&b, "isExclude", 1);
        sb_puts(&b, "}");
    }
    sb_puts(&b, "]}");
    free(g);
    return jret(env, &b);
}

/* The well-known NAT64 prefix on an IPv6-only network, else none. */
TUN(jstring, discoverAndGetNATRoutes)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, t.ipv6Only ? "64:ff9b::/96" : ""); }
TUN(jstring, getNAT64Routes)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, t.ipv6Only ? "64:ff9b::/96" : ""); }

TUN(jstring, getZpnSearchDomainsStr)(JNIEnv *env, jclass c) {
    const char *d = domain_of(t.login);
    return t.zpn && d[0] ? (*env)->NewStringUTF(env, d) : NULL;
}
