/*
 * Stand-in for Soldatec's native DRM library libpandrm.so (the vendor's CAS/DRM core, which can't be had).
 * Only the JNI functions of com.soldatec.android.drm.SoldatecDrmImpl that the app's DRM channel path calls:
 * init, the login credentials and activation code, the state queries, the responsible server and the top-level
 * stream playlist. The CAS server here is the stand-in eiTV server (system property eitv.server.url, path
 * "soldatec"); its streams are not scrambled, so the playlist URL is handed back as it is. It checks nothing:
 * the Java side keeps its own checks.
 */
#include <jni.h>
#include <string.h>

static int initialized = 0;
static int credentials_set = 0;

JNIEXPORT jint JNICALL Java_com_soldatec_android_drm_SoldatecDrmImpl_nativeInit(JNIEnv *env, jobject self,
        jstring device_id, jstring vendor, jstring branding, jstring app_version, jstring min_os_version,
        jstring package_name, jstring discovery_mode, jstring discovery_hint) {
    initialized = 1;
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_soldatec_android_drm_SoldatecDrmImpl_nativeIsInitialized(JNIEnv *env, jobject self) {
    return initialized ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_soldatec_android_drm_SoldatecDrmImpl_nativeIsPersonalized(JNIEnv *env, jobject self) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_soldatec_android_drm_SoldatecDrmImpl_nativeSetLoginCredentials(JNIEnv *env, jobject self,
        jstring username, jstring password) {
    if (!initialized) return JNI_FALSE;
    credentials_set = 1;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_soldatec_android_drm_SoldatecDrmImpl_nativeSetActivationCode(JNIEnv *env, jobject self,
        jstring code) {
    return initialized ? JNI_TRUE : JNI_FALSE;
}

/* "<eitv.server.url without its last '/'>/soldatec" once initialised, "" before */
JNIEXPORT jstring JNICALL Java_com_soldatec_android_drm_SoldatecDrmImpl_nativeGetResponsibleServer(JNIEnv *env, jclass cls) {
    char server[512] = "";
    if (initialized) {
        jclass system = (*env)->FindClass(env, "java/lang/System");
        jmethodID get_property = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
        jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get_property, (*env)->NewStringUTF(env, "eitv.server.url"));
        if (value != NULL) {
            const char *url = (*env)->GetStringUTFChars(env, value, NULL);
            size_t length = strlen(url);
            if (length > 0 && url[length - 1] == '/') length--;
            if (length > sizeof server - 10) length = sizeof server - 10;
            memcpy(server, url, length);
            strcpy(server + length, "/soldatec");
            (*env)->ReleaseStringUTFChars(env, value, url);
        }
    }
    return (*env)->NewStringUTF(env, server);
}

/* the stream's playlist URL as the player must open it: the stand-in's streams are in the clear */
JNIEXPORT jstring JNICALL Java_com_soldatec_android_drm_SoldatecDrmImpl_nativeGetTopLevelStreamM3U8URL(JNIEnv *env, jclass cls,
        jstring stream_url) {
    if (!initialized || !credentials_set) return (*env)->NewStringUTF(env, "");
    return stream_url;
}
