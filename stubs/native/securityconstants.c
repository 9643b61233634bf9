/*
 * Stand-in for the native security-constants library (libsecurityconstants), not the real one:
 * the natives of com.landeto.common.utilities.SecurityConstantsInterface. It answers standard Java
 * algorithm names that StringEncryption's Cipher (with an IvParameterSpec), SecretKeyFactory and
 * Mac accept, a plain key text of its own, and plain cloud-name patterns of its own (lower-case
 * names, as the cloud-name dialog validates them). It decodes and hides nothing.
 */
#include <jni.h>

#define SC(name, value) \
    JNIEXPORT jstring JNICALL Java_com_landeto_common_utilities_SecurityConstantsInterface_##name(JNIEnv *env, jclass c) { \
        return (*env)->NewStringUTF(env, value); }

SC(getAlgorithmForHashing, "HmacSHA256")
SC(getKeyForHashing, "stand-in hashing key")
SC(getPBKDF2AlgorithmForHashing, "PBKDF2WithHmacSHA256")
SC(getPBKDF2DerivationAlgorithm, "PBKDF2WithHmacSHA256")
SC(getCipherAlgorithm, "AES/CBC/PKCS5Padding")
SC(getEncryptionKey, "stand-in encryption key")
SC(getEmailRegex, "[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")
/* The product's own clouds: "landeto" with an optional suffix, e.g. landetotwo or landeto2. */
SC(getZRegex, "landeto[a-z0-9]*")
/* A cloud given by its domain name, e.g. example.net. */
SC(getCloudRegex, "[a-z0-9]+(-[a-z0-9]+)*(\\.[a-z0-9]+(-[a-z0-9]+)*)*\\.[a-z]{2,}")
/* Moderated and government clouds: a name ending in mod or gov with an optional number. */
SC(getModRegex, "[a-z][a-z0-9]*(mod|gov)[0-9]*")
