/* Stand-in for the app's native library "sampleappaar": the configuration getters of
 * MainApplication and MainActivity.getJniString. No key: the licence key and password are empty. */
#include <jni.h>

#define GETTER(name, value) \
    JNIEXPORT jstring JNICALL Java_com_fenvenex_m2iEuropenew_MainApplication_##name(JNIEnv *env, jobject self) { \
        return (*env)->NewStringUTF(env, value); }

GETTER(appPackageName, "com.fenvenex.m2iEuropenew")
GETTER(appName, "Security")
GETTER(password, "")
GETTER(channelLicenseKey, "")
GETTER(clientId, "1")
GETTER(channelId, "1")
GETTER(appPackageNameUat, "com.fenvenex.m2iEuropenew")
GETTER(appNameUat, "Security UAT")
GETTER(passwordUat, "")
GETTER(channelLicenseKeyUat, "")
GETTER(clientIdUat, "2")
GETTER(channelIdUat, "2")

/* Logs through android.util.Log that the native side is reachable from the activity. */
JNIEXPORT void JNICALL Java_com_fenvenex_m2iEuropenew_MainActivity_getJniString(JNIEnv *env, jobject self) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "sampleappaar"),
                                (*env)->NewStringUTF(env, "native library loaded"));
}
