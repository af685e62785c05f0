package cn.garmevio.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Colour effects and adjustments. Every method leaves its input untouched (callers pass the
 * same source again with other values) and returns a new mutable ARGB_8888 bitmap of the same
 * size. Each adjustment is the identity at 0.
 */
public class filter
{
	/** Brightness -100..100: positive moves each channel toward white, negative toward black, at most half way. */
	public static Bitmap changeBrightness(Bitmap src, float value)
	{
		int[] lut = new int[256];
		for(int i = 0; i < 256; i++)
			lut[i] = clamp(value >= 0 ? i + (255 - i) * value / 200 : i * (1 + value / 200));
		int[] px = pixels(src);
		curves(px, lut, lut, lut);
		return create(src, px);
	}

	/** Contrast -100..100: -100 flattens to grey, 100 doubles the distance from mid grey. */
	public static Bitmap changeContrast(Bitmap src, float value)
	{
		int[] px = pixels(src);
		int[] lut = lut(contrast(value), 0, 1);
		curves(px, lut, lut, lut);
		return create(src, px);
	}

	/** Saturation -100..100 (-100 is grey, 100 doubles the colour), then contrast as changeContrast. */
	public static Bitmap changeSaturationAndContrast(Bitmap src, float saturation, float contrast)
	{
		int[] px = pixels(src);
		saturate(px, 1 + saturation / 100);
		int[] lut = lut(contrast(contrast), 0, 1);
		curves(px, lut, lut, lut);
		return create(src, px);
	}

	/** White balance -1..1: positive is warmer (more red, less blue), negative cooler. */
	public static Bitmap whiteBalance_p(Bitmap src, float value)
	{
		int[] px = pixels(src);
		int[] warm = lut(1, 40 * value, 1);
		curves(px, warm, lut(1, 10 * value, 1), lut(1, -40 * value, 1));
		return create(src, px);
	}

	/** Unsharp mask; amount 0..100 (100 adds twice the detail). */
	public static Bitmap sharpen(Bitmap src, int amount)
	{
		int[] px = pixels(src);
		unsharp(px, src.getWidth(), src.getHeight(), 1, amount / 50f);
		return create(src, px);
	}

	/** 火辣: warm, red, punchy. */
	public static Bitmap hotRed(Bitmap src)
	{
		int[] px = pixels(src);
		saturate(px, 1.3f);
		curves(px, lut(1.2f, 15, 1), lut(1.15f, 0, 1), lut(1.1f, -20, 1));
		return create(src, px);
	}

	/** 美食变亮: lifts the mid tones. */
	public static Bitmap foodLighten(Bitmap src)
	{
		int[] px = pixels(src);
		int[] lut = lut(1, 0, 0.7f);
		curves(px, lut, lut, lut);
		saturate(px, 1.1f);
		return create(src, px);
	}

	/** 颜色变白: paler colours and brighter, neutral highlights. */
	public static Bitmap foodWhite(Bitmap src)
	{
		int[] px = pixels(src);
		saturate(px, 0.8f);
		int[] lut = lut(0.9f, 25, 0.9f);
		curves(px, lut, lut, lut);
		return create(src, px);
	}

	/** 智能特效: automatic levels on the luminance, then a little more colour. */
	public static Bitmap cate(Bitmap src)
	{
		int[] px = pixels(src);
		int[] hist = new int[256];
		for(int c : px)
			hist[luma(c)]++;
		int lo = 0, hi = 255, cut = px.length / 100, n = 0;
		while(lo < 255 && (n += hist[lo]) <= cut)
			lo++;
		n = 0;
		while(hi > 0 && (n += hist[hi]) <= cut)
			hi--;
		if(hi > lo)
		{
			int[] lut = new int[256];
			for(int i = 0; i < 256; i++)
				lut[i] = clamp((i - lo) * 255f / (hi - lo));
			curves(px, lut, lut, lut);
		}
		saturate(px, 1.25f);
		return create(src, px);
	}

	/** 渲染溢光: the texture, scaled to the picture, screened on as a light leak. */
	public static Bitmap colorFeverRed2(Bitmap src, Bitmap texture)
	{
		int[] px = pixels(src);
		blend(px, pixels(Bitmap.createScaledBitmap(texture, src.getWidth(), src.getHeight(), true)), PocoCompositeOperator.ScreenCompositeOp);
		return create(src, px);
	}

	/** 胶片: cross-processed film, hard red and green, flat lifted blue, dark corners. */
	public static Bitmap xProIIFilter(Bitmap src)
	{
		int[] px = pixels(src);
		curves(px, lut(1.35f, 5, 1), lut(1.2f, 5, 1), lut(0.7f, -15, 1));
		vignette(px, src.getWidth(), src.getHeight(), 0.4f);
		return create(src, px);
	}

	/** 日系风: soft, light, slightly cool and less saturated. */
	public static Bitmap studio(Bitmap src)
	{
		int[] px = pixels(src);
		saturate(px, 0.85f);
		curves(px, lut(0.85f, 15, 0.85f), lut(0.85f, 20, 0.85f), lut(0.85f, 30, 0.85f));
		return create(src, px);
	}

	/** 美食鲜艳: vivid colour. */
	public static Bitmap foodColor(Bitmap src)
	{
		int[] px = pixels(src);
		saturate(px, 1.5f);
		int[] lut = lut(1.1f, 0, 1);
		curves(px, lut, lut, lut);
		return create(src, px);
	}

	/** LOMO: strong contrast and colour with a heavy vignette. */
	public static Bitmap LomoFi(Bitmap src)
	{
		int[] px = pixels(src);
		int[] lut = lut(1.4f, 0, 1);
		curves(px, lut, lut, lut);
		saturate(px, 1.2f);
		vignette(px, src.getWidth(), src.getHeight(), 0.8f);
		return create(src, px);
	}

	/** 假日黄: warm yellow vintage with lifted blacks. */
	public static Bitmap toaster(Bitmap src)
	{
		int[] px = pixels(src);
		curves(px, lut(0.9f, 30, 0.9f), lut(0.9f, 18, 1), lut(0.8f, -15, 1));
		vignette(px, src.getWidth(), src.getHeight(), 0.3f);
		return create(src, px);
	}

	/** 魔幻紫色: purple tint. */
	public static Bitmap magickPurple(Bitmap src)
	{
		int[] px = pixels(src);
		curves(px, lut(0.9f, 20, 1), lut(0.8f, -20, 1), lut(0.9f, 40, 1));
		return create(src, px);
	}

	/** HDR轻: mild local contrast (large-radius unsharp mask) with a little more colour. */
	public static Bitmap portraitHDR(Bitmap src)
	{
		int w = src.getWidth(), h = src.getHeight();
		int[] px = pixels(src);
		unsharp(px, w, h, Math.max(2, Math.max(w, h) / 40), 0.6f);
		saturate(px, 1.1f);
		return create(src, px);
	}

	/**
	 * Blends the ornament onto dst with a PocoCompositeOperator mode, weighted by the ornament's
	 * alpha. align (Utils.parseAlign): 1..6 cover dst and crop (cut_left keeps the right side,
	 * cut_right the left, cut_top the bottom, cut_bottom the top, 5 and 6 centre); 7..11 fit
	 * inside dst against the left, top, right, bottom edge or the middle; 12 stretches.
	 */
	public static Bitmap ornamentComposition(Bitmap dst, Bitmap ornament, int compositeOp, int align)
	{
		int w = dst.getWidth(), h = dst.getHeight();
		float ow = ornament.getWidth(), oh = ornament.getHeight();
		float sx = w / ow, sy = h / oh;
		if(align != 12)
			sx = sy = align <= 6 ? Math.max(sx, sy) : Math.min(sx, sy);
		float dw = ow * sx, dh = oh * sy;
		float x = (w - dw) / 2, y = (h - dh) / 2;
		if(align == 2 || align == 7)
			x = 0;
		else if(align == 1 || align == 9)
			x = w - dw;
		if(align == 4 || align == 8)
			y = 0;
		else if(align == 3 || align == 10)
			y = h - dh;
		Bitmap layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		new Canvas(layer).drawBitmap(ornament, null, new RectF(x, y, x + dw, y + dh), new Paint(Paint.FILTER_BITMAP_FLAG));
		int[] px = pixels(dst);
		blend(px, pixels(layer), compositeOp);
		return create(dst, px);
	}

	private static int[] pixels(Bitmap bmp)
	{
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] px = new int[w * h];
		bmp.getPixels(px, 0, w, 0, 0, w, h);
		return px;
	}

	private static Bitmap create(Bitmap src, int[] px)
	{
		int w = src.getWidth(), h = src.getHeight();
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(px, 0, w, 0, 0, w, h);
		return out;
	}

	private static int clamp(float v)
	{
		return v <= 0 ? 0 : v >= 255 ? 255 : Math.round(v);
	}

	private static int luma(int c)
	{
		return (((c >> 16) & 255) * 77 + ((c >> 8) & 255) * 150 + (c & 255) * 29) >> 8;
	}

	/** Slider -100..100 to a contrast factor: 0 at -100, 1 at 0, 2 at 100. */
	private static float contrast(float value)
	{
		return 1 + value / 100;
	}

	/** Tone curve: gamma, then contrast about mid grey, then an offset. */
	private static int[] lut(float contrast, float add, float gamma)
	{
		int[] lut = new int[256];
		for(int i = 0; i < 256; i++)
			lut[i] = clamp(128 + ((float)Math.pow(i / 255.0, gamma) * 255 - 128) * contrast + add);
		return lut;
	}

	private static void curves(int[] px, int[] r, int[] g, int[] b)
	{
		for(int i = 0; i < px.length; i++)
		{
			int c = px[i];
			px[i] = (c & 0xff000000) | r[(c >> 16) & 255] << 16 | g[(c >> 8) & 255] << 8 | b[c & 255];
		}
	}

	/** Scales each channel's distance from the pixel's grey by f. */
	private static void saturate(int[] px, float f)
	{
		for(int i = 0; i < px.length; i++)
		{
			int c = px[i], y = luma(c);
			px[i] = (c & 0xff000000) | clamp(y + (((c >> 16) & 255) - y) * f) << 16
					| clamp(y + (((c >> 8) & 255) - y) * f) << 8 | clamp(y + ((c & 255) - y) * f);
		}
	}

	/** Darkens toward the corners, by strength at the corners themselves. */
	private static void vignette(int[] px, int w, int h, float strength)
	{
		float cx = w / 2f, cy = h / 2f, max = cx * cx + cy * cy;
		for(int y = 0; y < h; y++)
			for(int x = 0; x < w; x++)
			{
				float k = 1 - strength * ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / max;
				int c = px[y * w + x];
				px[y * w + x] = (c & 0xff000000) | clamp(((c >> 16) & 255) * k) << 16
						| clamp(((c >> 8) & 255) * k) << 8 | clamp((c & 255) * k);
			}
	}

	/** px += amount * (px - box blur of radius r). */
	private static void unsharp(int[] px, int w, int h, int r, float amount)
	{
		int[] tmp = new int[px.length], blur = new int[px.length];
		boxPass(px, tmp, w, h, r, 1, w);
		boxPass(tmp, blur, h, w, r, w, 1);
		for(int i = 0; i < px.length; i++)
		{
			int c = px[i], b = blur[i], out = c & 0xff000000;
			for(int s = 16; s >= 0; s -= 8)
			{
				int v = (c >> s) & 255;
				out |= clamp(v + (v - ((b >> s) & 255)) * amount) << s;
			}
			px[i] = out;
		}
	}

	/** Box blur along n lines of len points (points step apart, lines stride apart), edges clamped. */
	private static void boxPass(int[] in, int[] out, int len, int n, int r, int step, int stride)
	{
		int d = 2 * r + 1;
		for(int l = 0; l < n; l++)
			for(int i = 0; i < len; i++)
			{
				int sr = 0, sg = 0, sb = 0;
				for(int k = i - r; k <= i + r; k++)
				{
					int c = in[l * stride + Math.min(len - 1, Math.max(0, k)) * step];
					sr += (c >> 16) & 255;
					sg += (c >> 8) & 255;
					sb += c & 255;
				}
				out[l * stride + i * step] = (in[l * stride + i * step] & 0xff000000) | sr / d << 16 | sg / d << 8 | sb / d;
			}
	}

	/** Blends src onto dst by op, weighted by src alpha; dst keeps its alpha. */
	private static void blend(int[] dst, int[] src, int op)
	{
		for(int i = 0; i < dst.length; i++)
		{
			int d = dst[i], s = src[i], a = s >>> 24, out = d & 0xff000000;
			for(int sh = 16; sh >= 0; sh -= 8)
			{
				int dc = (d >> sh) & 255;
				out |= (dc + (mix(dc, (s >> sh) & 255, op) - dc) * a / 255) << sh;
			}
			dst[i] = out;
		}
	}

	private static int mix(int d, int s, int op)
	{
		switch(op)
		{
		case PocoCompositeOperator.OverlayCompositeOp:
			return d < 128 ? 2 * d * s / 255 : 255 - 2 * (255 - d) * (255 - s) / 255;
		case PocoCompositeOperator.ScreenCompositeOp:
			return 255 - (255 - d) * (255 - s) / 255;
		case PocoCompositeOperator.ColorDodgeCompositeOp:
			return s == 255 ? 255 : Math.min(255, d * 255 / (255 - s));
		case PocoCompositeOperator.ColorBurnCompositeOp:
			return s == 0 ? 0 : Math.max(0, 255 - (255 - d) * 255 / s);
		case PocoCompositeOperator.DarkenCompositeOp:
			return Math.min(d, s);
		case PocoCompositeOperator.HardLightCompositeOp:
			return mix(s, d, PocoCompositeOperator.OverlayCompositeOp);
		case PocoCompositeOperator.LightenCompositeOp:
			return Math.max(d, s);
		case PocoCompositeOperator.MultiplyCompositeOp:
			return d * s / 255;
		case PocoCompositeOperator.SoftLightCompositeOp:
			return clamp((255 - 2 * s) * d * d / 65025f + 2 * s * d / 255f);
		case PocoCompositeOperator.LinearDodgeCompositeOp:
			return Math.min(255, d + s);
		case PocoCompositeOperator.DifferenceCompositeOp:
			return Math.abs(d - s);
		case PocoCompositeOperator.ExclusionCompositeOp:
			return d + s - 2 * d * s / 255;
		case PocoCompositeOperator.LinearLightCompositeOp:
			return clamp(d + 2 * s - 255);
		case PocoCompositeOperator.VividLightCompositeOp:
			return s < 128 ? mix(d, 2 * s, PocoCompositeOperator.ColorBurnCompositeOp)
					: mix(d, 2 * (s - 128), PocoCompositeOperator.ColorDodgeCompositeOp);
		default:
			return s;
		}
	}
}
