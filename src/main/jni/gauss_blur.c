/*
 * gauss_blur: tilt-shift blur for my.CalneVex.CalneVexProcess.
 * All functions work in place on non-premultiplied ARGB_8888 pixels (row-major, stride w).
 * The preview blurs the whole picture (blur) and lays a mask over it (circleMask, linearMask);
 * the export (cricleBlur, linearBlur) computes the final picture with the same kernel and the
 * same geometry, so preview and export agree.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

/* Gaussian blur of radius n (kernel sigma), edges clamped; the result is opaque. */
static void gauss(jint *px, int w, int h, double sigma, int n)
{
	if (n <= 0 || w <= 0 || h <= 0)
		return;
	double *k = malloc(sizeof(double) * (2 * n + 1));
	double sum = 0;
	for (int i = -n; i <= n; i++)
		sum += k[i + n] = exp(-(double)i * i / (2 * sigma * sigma));
	for (int i = 0; i <= 2 * n; i++)
		k[i] /= sum;
	jint *tmp = malloc(sizeof(jint) * w * h);
	for (int pass = 0; pass < 2; pass++) {
		/* pass 0: rows of px into tmp; pass 1: columns of tmp back into px */
		jint *in = pass ? tmp : px, *out = pass ? px : tmp;
		int len = pass ? h : w, lines = pass ? w : h, step = pass ? w : 1, stride = pass ? 1 : w;
		for (int l = 0; l < lines; l++)
			for (int i = 0; i < len; i++) {
				double r = 0, g = 0, b = 0;
				for (int j = -n; j <= n; j++) {
					int p = i + j < 0 ? 0 : i + j >= len ? len - 1 : i + j;
					unsigned int c = in[l * stride + p * step];
					r += k[j + n] * ((c >> 16) & 255);
					g += k[j + n] * ((c >> 8) & 255);
					b += k[j + n] * (c & 255);
				}
				out[l * stride + i * step] = (jint)(0xff000000u | (unsigned)(r + 0.5) << 16 | (unsigned)(g + 0.5) << 8 | (unsigned)(b + 0.5));
			}
	}
	free(tmp);
	free(k);
}

/* Ramp 0 at d <= a, 1 at d >= a + span, linear between. */
static float ramp(float d, float a, float span)
{
	if (d <= a)
		return 0;
	if (d >= a + span)
		return 1;
	return (d - a) / span;
}

static float circleT(int x, int y, int inner, int outer, int cx, int cy)
{
	return ramp(sqrtf((float)(x - cx) * (x - cx) + (float)(y - cy) * (y - cy)), inner, outer - inner);
}

/* Distance from the band's centre line: the band is horizontal at angle 0. */
static float linearT(int x, int y, int band, int trans, float ang, int cx, int cy)
{
	return ramp(fabsf((x - cx) * sinf(ang) + (y - cy) * cosf(ang)), band / 2.0f, trans);
}

static void setAlpha(jint *px, int i, float t)
{
	px[i] = (jint)(((unsigned)px[i] & 0xffffff) | (unsigned)(t * 255 + 0.5f) << 24);
}

/*
 * Progressive blur: a pixel with t = 0 stays sharp, t = 1 gets radius blur, and between it is
 * mixed from the two nearest of subdiv blur levels (radius blur * k / subdiv).
 */
static void progressive(jint *px, int w, int h, const float *t, int subdiv, int blur)
{
	if (subdiv < 1)
		subdiv = 1;
	size_t size = sizeof(jint) * w * h;
	jint *orig = malloc(size), *prev = malloc(size), *cur = malloc(size);
	memcpy(orig, px, size);
	memcpy(prev, px, size);
	for (int k = 1; k <= subdiv; k++) {
		memcpy(cur, orig, size);
		gauss(cur, w, h, 5.0, blur * k / subdiv);
		for (int i = 0; i < w * h; i++) {
			float f = t[i] * subdiv - (k - 1);
			if (f <= 0 || f > 1)
				continue;
			unsigned a = prev[i], b = cur[i], out = 0xff000000u;
			for (int s = 0; s <= 16; s += 8)
				out |= (unsigned)(((a >> s) & 255) * (1 - f) + ((b >> s) & 255) * f + 0.5f) << s;
			px[i] = (jint)out;
		}
		jint *swap = prev;
		prev = cur;
		cur = swap;
	}
	free(orig);
	free(prev);
	free(cur);
}

JNIEXPORT jint JNICALL Java_my_CalneVex_CalneVexProcess_blur(JNIEnv *env, jclass cls, jintArray buffer, jint w, jint h, jdouble sigma, jint nradius)
{
	jint *px = (*env)->GetIntArrayElements(env, buffer, NULL);
	gauss(px, w, h, sigma, nradius);
	(*env)->ReleaseIntArrayElements(env, buffer, px, 0);
	return 0;
}

/* As CalneVexView calls it: a = inner radius (sharp), b = outer radius (fully blurred). Writes alpha only. */
JNIEXPORT jint JNICALL Java_my_CalneVex_CalneVexProcess_circleMask(JNIEnv *env, jclass cls, jintArray buffer, jint w, jint h, jint a, jint b, jint cenx, jint ceny)
{
	jint *px = (*env)->GetIntArrayElements(env, buffer, NULL);
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++)
			setAlpha(px, y * w + x, circleT(x, y, a, b, cenx, ceny));
	(*env)->ReleaseIntArrayElements(env, buffer, px, 0);
	return 0;
}

/* As CalneVexView calls it: a = band width (sharp), b = transition width. Writes alpha only. */
JNIEXPORT jint JNICALL Java_my_CalneVex_CalneVexProcess_linearMask(JNIEnv *env, jclass cls, jintArray buffer, jint w, jint h, jint a, jint b, jfloat fangle, jint cenx, jint ceny)
{
	jint *px = (*env)->GetIntArrayElements(env, buffer, NULL);
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++)
			setAlpha(px, y * w + x, linearT(x, y, a, b, fangle, cenx, ceny));
	(*env)->ReleaseIntArrayElements(env, buffer, px, 0);
	return 0;
}

JNIEXPORT jint JNICALL Java_my_CalneVex_CalneVexProcess_cricleBlur(JNIEnv *env, jclass cls, jintArray buffer, jint w, jint h, jint innerR, jint outerR, jint cenx, jint ceny, jint subdiv, jint blur)
{
	jint *px = (*env)->GetIntArrayElements(env, buffer, NULL);
	float *t = malloc(sizeof(float) * w * h);
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++)
			t[y * w + x] = circleT(x, y, innerR, outerR, cenx, ceny);
	progressive(px, w, h, t, subdiv, blur);
	free(t);
	(*env)->ReleaseIntArrayElements(env, buffer, px, 0);
	return 0;
}

/* Here outer = transition width and inner = band width, as CalneVexProcess.linearProcess passes them. */
JNIEXPORT jint JNICALL Java_my_CalneVex_CalneVexProcess_linearBlur(JNIEnv *env, jclass cls, jintArray buffer, jint w, jint h, jint outer, jint inner, jfloat fangle, jint cenx, jint ceny, jint subdiv, jint blur)
{
	jint *px = (*env)->GetIntArrayElements(env, buffer, NULL);
	float *t = malloc(sizeof(float) * w * h);
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++)
			t[y * w + x] = linearT(x, y, inner, outer, fangle, cenx, ceny);
	progressive(px, w, h, t, subdiv, blur);
	free(t);
	(*env)->ReleaseIntArrayElements(env, buffer, px, 0);
	return 0;
}
