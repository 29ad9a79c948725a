/*
 * Stand-in for the native library mycmp that system.MyLib loads. The real library's transforms
 * are unknown: here encode1/encode2 give the text's UTF-8 bytes, decode1/decode2 give the bytes
 * back, encode6/decode6 return their argument unchanged and test() a fixed word.
 */
#include <jni.h>
#include <string.h>

static jbyteArray text_bytes(JNIEnv *env, jstring text) {
    if (text == NULL) return NULL;
    /* Java's modified UTF-8 equals UTF-8 for text without NUL or supplementary characters; take
       the real UTF-8 through String.getBytes to be exact. */
    jclass cls = (*env)->GetObjectClass(env, text);
    jmethodID getBytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    jstring charset = (*env)->NewStringUTF(env, "UTF-8");
    return (jbyteArray)(*env)->CallObjectMethod(env, text, getBytes, charset);
}

static jbyteArray copy_bytes(JNIEnv *env, jbyteArray data) {
    if (data == NULL) return NULL;
    jsize n = (*env)->GetArrayLength(env, data);
    jbyteArray out = (*env)->NewByteArray(env, n);
    jbyte *buf = (*env)->GetByteArrayElements(env, data, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, n, buf);
    (*env)->ReleaseByteArrayElements(env, data, buf, JNI_ABORT);
    return out;
}

JNIEXPORT jstring JNICALL Java_com_melvivan_oldjpop2_system_MyLib_test(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "mycmp");
}

JNIEXPORT jbyteArray JNICALL Java_com_melvivan_oldjpop2_system_MyLib_encode1(JNIEnv *env, jclass cls, jstring text) {
    return text_bytes(env, text);
}

JNIEXPORT jbyteArray JNICALL Java_com_melvivan_oldjpop2_system_MyLib_encode2(JNIEnv *env, jclass cls, jstring text) {
    return text_bytes(env, text);
}

JNIEXPORT jstring JNICALL Java_com_melvivan_oldjpop2_system_MyLib_encode6(JNIEnv *env, jclass cls, jstring text) {
    return text;
}

JNIEXPORT jbyteArray JNICALL Java_com_melvivan_oldjpop2_system_MyLib_decode1(JNIEnv *env, jclass cls, jbyteArray data) {
    return copy_bytes(env, data);
}

JNIEXPORT jbyteArray JNICALL Java_com_melvivan_oldjpop2_system_MyLib_decode2(JNIEnv *env, jclass cls, jbyteArray data) {
    return copy_bytes(env, data);
}

JNIEXPORT jstring JNICALL Java_com_melvivan_oldjpop2_system_MyLib_decode6(JNIEnv *env, jclass cls, jstring text) {
    return text;
}
