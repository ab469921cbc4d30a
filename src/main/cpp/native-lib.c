/*
 * native-lib: the app's JNI library (loaded by encryption/Encryption.java). It hands the AES key
 * to Encryption from the environment variable SELMEREN_KEY, which our server (stubs/server) reads
 * too; no key is written in the code. AES uses the key as IV as well, so it must be 16, 24 or 32
 * bytes long. Unset, the key is empty and encryption fails visibly.
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            -o libnative-lib.so src/main/cpp/native-lib.c
 */
#include <jni.h>
#include <stdlib.h>

/* The key from SELMEREN_KEY, or "" when it is not set. */
static jstring key_from_environment(JNIEnv *env) {
    const char *key = getenv("SELMEREN_KEY");
    return (*env)->NewStringUTF(env, key != NULL ? key : "");
}

JNIEXPORT jstring JNICALL
Java_com_app_selmeren_encryption_Encryption_getSecreteKeyLive(JNIEnv *env, jclass clazz) {
    (void) clazz;
    return key_from_environment(env);
}

/* The app has one key: the test build reads the same setting. */
JNIEXPORT jstring JNICALL
Java_com_app_selmeren_encryption_Encryption_getSecreteKeyTest(JNIEnv *env, jclass clazz) {
    (void) clazz;
    return key_from_environment(env);
}
