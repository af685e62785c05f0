/*
 * processJNI: camera preview conversion for cn.garmevio.foodcamera.beauty.Utils.
 * yuv2rgb turns an NV21 frame (width x height, landscape) into ARGB pixels turned 90 degrees
 * clockwise, so the result is height pixels wide and width pixels tall (Utils.Yuv2Rgb).
 */
#include <jni.h>

/* BT.601 coefficients in 16.16 fixed point, indexed by the byte value. */
static int tabY[256], tabRV[256], tabGU[256], tabGV[256], tabBU[256];

JNIEXPORT void JNICALL Java_cn_garmevio_foodcamera_beauty_Utils_initTable(JNIEnv *env, jclass cls)
{
	for (int i = 0; i < 256; i++) {
		int y = i < 16 ? 0 : i - 16, c = i - 128;
		tabY[i] = 76309 * y;
		tabRV[i] = 104597 * c;
		tabGU[i] = 25674 * c;
		tabGV[i] = 53279 * c;
		tabBU[i] = 132201 * c;
	}
}

static int clamp(int v)
{
	v >>= 16;
	return v < 0 ? 0 : v > 255 ? 255 : v;
}

JNIEXPORT void JNICALL Java_cn_garmevio_foodcamera_beauty_Utils_yuv2rgb(JNIEnv *env, jclass cls, jint width, jint height, jint length, jbyteArray yuvData, jintArray pixels)
{
	unsigned char *yuv = (unsigned char *)(*env)->GetByteArrayElements(env, yuvData, NULL);
	jint *out = (*env)->GetIntArrayElements(env, pixels, NULL);
	int frame = width * height;
	for (int y = 0; y < height; y++)
		for (int x = 0; x < width; x++) {
			/* NV21: the Y plane, then V,U pairs for each 2x2 block */
			const unsigned char *vu = yuv + frame + (y >> 1) * width + (x & ~1);
			int l = tabY[yuv[y * width + x]];
			int r = clamp(l + tabRV[vu[0]]);
			int g = clamp(l - tabGU[vu[1]] - tabGV[vu[0]]);
			int b = clamp(l + tabBU[vu[1]]);
			int i = x * height + (height - 1 - y);
			if (i < length)
				out[i] = (jint)(0xff000000u | r << 16 | g << 8 | b);
		}
	(*env)->ReleaseIntArrayElements(env, pixels, out, 0);
	(*env)->ReleaseByteArrayElements(env, yuvData, (jbyte *)yuv, JNI_ABORT);
}
