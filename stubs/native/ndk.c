/* Plain stand-in for the earlier native map library (library "ndk", ndk.Jni): checks the map it is handed, draws nothing. */
#include <jni.h>
#include "gunzip.h"

/* Gunzips the .dat and walks its header: u8 name, two ints, u8 longitude, u8 latitude, sizeX, sizeY, chunk count. */
static int readMap(const unsigned char *gz, int len)
{
    int n, o = 0;
    unsigned char *d = gunzip(gz, len, &n);
    if (d == NULL)
        return -1;
    if (o < n)
        o += 1 + d[o] + 8;
    if (o < n)
        o += 1 + d[o];
    if (o < n)
        o += 1 + d[o] + 12;
    free(d);
    return o <= n ? 0 : -1;
}

/* The map is MapData.value (its size field may be wrong, so the array length is used). 0 when it reads, else -1. */
JNIEXPORT jint JNICALL Java_com_ralvovio_driverbook_ndk_Jni_initMap(JNIEnv *env, jobject obj, jobject maprb, jobject parmeter,
        jint scrw, jint scrh, jint ifetchNum, jint istitchway, jintArray izoom)
{
    jbyteArray value;
    jbyte *bytes;
    int r;
    if (maprb == NULL)
        return -1;
    value = (*env)->GetObjectField(env, maprb, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, maprb), "value", "[B"));
    if (value == NULL)
        return -1;
    bytes = (*env)->GetByteArrayElements(env, value, NULL);
    r = readMap((unsigned char *) bytes, (*env)->GetArrayLength(env, value));
    (*env)->ReleaseByteArrayElements(env, value, bytes, JNI_ABORT);
    return r;
}
