/*
 * utilitys: pixel helpers for cn.garmevio.utils.JniUtils (temporary BMP images in beauty.Utils).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

/*
 * Flips the picture upside down. Both callers pass (data, width, height): rows of width * 4
 * bytes, height rows.
 */
JNIEXPORT void JNICALL Java_cn_garmevio_utils_JniUtils_conversePixels(JNIEnv *env, jclass cls, jbyteArray pixels, jint w, jint h)
{
	jbyte *data = (*env)->GetByteArrayElements(env, pixels, NULL);
	int row = w * 4;
	jbyte *tmp = malloc(row);
	for (int y = 0; y < h / 2; y++) {
		memcpy(tmp, data + y * row, row);
		memcpy(data + y * row, data + (h - 1 - y) * row, row);
		memcpy(data + (h - 1 - y) * row, tmp, row);
	}
	free(tmp);
	(*env)->ReleaseByteArrayElements(env, pixels, data, 0);
}

/* Inverts the colour of rowCount * rowPixelCount ARGB pixels; alpha is kept. */
JNIEXPORT void JNICALL Java_cn_garmevio_utils_JniUtils_reversePixels(JNIEnv *env, jclass cls, jintArray pixels, jint rowCount, jint rowPixelCount)
{
	jint *px = (*env)->GetIntArrayElements(env, pixels, NULL);
	for (int i = 0; i < rowCount * rowPixelCount; i++)
		px[i] ^= 0x00ffffff;
	(*env)->ReleaseIntArrayElements(env, pixels, px, 0);
}

/* Every 4 bytes, low byte first, become one int: bytes B,G,R,A give an ARGB pixel. */
JNIEXPORT jintArray JNICALL Java_cn_garmevio_utils_JniUtils_byteArrayToIntArray(JNIEnv *env, jclass cls, jbyteArray data)
{
	jsize n = (*env)->GetArrayLength(env, data) / 4;
	jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
	jintArray result = (*env)->NewIntArray(env, n);
	jint *px = (*env)->GetIntArrayElements(env, result, NULL);
	for (jsize i = 0; i < n; i++) {
		unsigned char *p = (unsigned char *)b + i * 4;
		px[i] = (jint)(p[0] | p[1] << 8 | p[2] << 16 | (unsigned)p[3] << 24);
	}
	(*env)->ReleaseIntArrayElements(env, result, px, 0);
	(*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
	return result;
}
