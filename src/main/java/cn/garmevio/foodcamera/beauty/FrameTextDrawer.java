/*
 * Draws text into the text areas of a frame bitmap in place. drawText picks the area list whose
 * aspect ratio is nearest the bitmap's and scales the area coordinates from frame-picture pixels
 * to bitmap pixels. For each area it chooses the string by type and lays it out character by
 * character, or draws a cached default image for an empty content area. That cache is the only
 * state kept between calls and is guarded by its own lock.
 */
package cn.garmevio.foodcamera.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 在文字相框（贺卡）的文字区域里写字。
 * 文字区域取自Configure.getFrame(id).txs，按图片宽高比选1_1/4_3/3_4/16_9/9_16，没有时用mix。
 * 区域的位置、大小、字号以相框图片的像素为单位，按要写入的图片缩放；pos为bottom时y从底边算起。
 * content区域写用户的文字，文字为空时画区域的默认图片(defimg)；date区域写当天日期；
 * model区域写名字，名字为空时写手机型号。
 */
public class FrameTextDrawer
{
	/**
	 * This order is used as the index into info.txs and in the getRatioPic cases, so it must match
	 * FrameInfo's F_ constants.
	 */
	private static final double[] RATIOS = {1.0, 4.0 / 3.0, 3.0 / 4.0, 16.0 / 9.0, 9.0 / 16.0};

	/** 已解码的默认图片，按路径缓存 */
	private HashMap<String, Bitmap> mDefImgs = new HashMap<String, Bitmap>();

	/**
	 * 清除缓存的默认图片，新下载的相框图片会重新读取
	 */
	public void resetNetFlag()
	{
		synchronized(mDefImgs)
		{
			mDefImgs.clear();
		}
	}

	public void drawDefaultText(Context context, Bitmap frameBmp, int frameId)
	{
		drawText(context, frameBmp, "", "", frameId);
	}

	public void drawText(Context context, Bitmap frameBmp, String text, String name, int frameId)
	{
		FrameInfo info = Configure.getFrame(frameId);
		if(info == null || frameBmp == null)
		{
			return;
		}
		int bmpW = frameBmp.getWidth();
		int bmpH = frameBmp.getHeight();
		int ratio = nearestRatio((double)bmpW / bmpH);
		ArrayList<FrameInfo.TextArea> areas = info.txs[ratio];
		Object pic = getRatioPic(info, ratio);
		// With no areas for this ratio the mix list is used with no picture, so the scale stays 1
		// and mix coordinates are taken as bitmap pixels.
		if(areas == null)
		{
			areas = info.txs[FrameInfo.F_MIX];
			pic = null;
		}
		if(areas == null)
		{
			return;
		}
		// 相框图片的尺寸是文字区域坐标的基准
		float sx = 1f;
		float sy = 1f;
		int[] picSize = getPicSize(context, pic);
		if(picSize != null)
		{
			// Example: a 600x800 frame picture drawn into a 1200x1600 bitmap gives sx = sy = 2, so
			// an area at x 50 with w 100 spans 100 to 300.
			sx = (float)bmpW / picSize[0];
			sy = (float)bmpH / picSize[1];
		}
		Canvas canvas = new Canvas(frameBmp);
		for(FrameInfo.TextArea area : areas)
		{
			RectF rc = new RectF();
			rc.left = area.x * sx;
			rc.right = rc.left + area.w * sx;
			if(area.pos == FrameInfo.POS_BOTTOM)
			{
				// For bottom-anchored areas y is the gap to the bottom edge: y 20, h 40, sy 2,
				// bmpH 1600 gives bottom 1560 and top 1480.
				rc.bottom = bmpH - area.y * sy;
				rc.top = rc.bottom - area.h * sy;
			}
			else
			{
				rc.top = area.y * sy;
				rc.bottom = rc.top + area.h * sy;
			}
			int type = parseType(area.type);
			String str;
			if(type == FrameInfo.TEXT_TYPE_DATE)
			{
				str = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(new Date());
			}
			else if(type == FrameInfo.TEXT_TYPE_MODEL)
			{
				str = (name == null || name.length() == 0) ? Build.MODEL : name;
			}
			else
			{
				str = text;
			}
			// Only content areas draw a default image when empty; an empty model string draws
			// nothing.
			if(str == null || str.length() == 0)
			{
				if(type == FrameInfo.TEXT_TYPE_CONTENT)
				{
					drawDefImg(canvas, area.defimg, rc);
				}
			}
			else
			{
				drawString(canvas, str, area, rc, sx, sy);
			}
		}
	}

	private static int nearestRatio(double r)
	{
		int index = 0;
		double best = Double.MAX_VALUE;
		for(int i = 0; i < RATIOS.length; i++)
		{
			// A log-scale distance treats 4:3 and 3:4 alike; 1000x800 gives r 1.25, nearest to 4/3
			// at a distance of about 0.065, so index 1.
			double d = Math.abs(Math.log(r / RATIOS[i]));
			if(d < best)
			{
				best = d;
				index = i;
			}
		}
		return index;
	}

	private static Object getRatioPic(FrameInfo info, int ratio)
	{
		switch(ratio)
		{
		case FrameInfo.F_11:
			return info.res.f1_1;
		case FrameInfo.F_43:
			return info.res.f4_3;
		case FrameInfo.F_34:
			return info.res.f3_4;
		case FrameInfo.F_169:
			return info.res.f16_9;
		case FrameInfo.F_916:
			return info.res.f9_16;
		}
		return null;
	}

	/**
	 * 相框图片（文件路径或资源id）的宽高，读不到时返回null
	 */
	private static int[] getPicSize(Context context, Object pic)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Only the header is read, so no pixels are decoded; a null pic or one of another type
		// leaves the size at 0, which gives null.
		opts.inJustDecodeBounds = true;
		if(pic instanceof String)
		{
			BitmapFactory.decodeFile((String)pic, opts);
		}
		else if(pic instanceof Integer && context != null)
		{
			// Resources are measured at their own pixel size, as the area coordinates assume, not
			// at a density-scaled size.
			opts.inScaled = false;
			BitmapFactory.decodeResource(context.getResources(), (Integer)pic, opts);
		}
		if(opts.outWidth <= 0 || opts.outHeight <= 0)
		{
			return null;
		}
		return new int[]{opts.outWidth, opts.outHeight};
	}

	/**
	 * type可以是model/date/content，或FrameInfo.TEXT_TYPE_*的数字；其他当作content
	 */
	private static int parseType(String type)
	{
		if(type != null)
		{
			if(type.equalsIgnoreCase("model") || type.equals(String.valueOf(FrameInfo.TEXT_TYPE_MODEL)))
			{
				return FrameInfo.TEXT_TYPE_MODEL;
			}
			if(type.equalsIgnoreCase("date") || type.equals(String.valueOf(FrameInfo.TEXT_TYPE_DATE)))
			{
				return FrameInfo.TEXT_TYPE_DATE;
			}
		}
		return FrameInfo.TEXT_TYPE_CONTENT;
	}

	/**
	 * 从区域左上角逐字排列，超出宽度换行，超出高度的行不画；space为字间距
	 */
	private static void drawString(Canvas canvas, String str, FrameInfo.TextArea area, RectF rc, float sx, float sy)
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int color = area.color;
		// A color given without alpha is made opaque, so 0x336699 becomes 0xff336699.
		if((color & 0xff000000) == 0)
		{
			color |= 0xff000000;
		}
		paint.setColor(color);
		float size = area.size > 0 ? area.size * sy : rc.height() * 0.8f;
		paint.setTextSize(size);
		if(area.font != null && area.font.length() > 0)
		{
			paint.setTypeface(Typeface.create(area.font, Typeface.NORMAL));
		}
		float space = area.space * sx;
		Paint.FontMetrics fm = paint.getFontMetrics();
		float lineH = fm.descent - fm.ascent;

		canvas.save();
		canvas.clipRect(rc);
		float x = rc.left;
		// ascent is negative, so this baseline puts the top of the first line on the area's top
		// edge.
		float y = rc.top - fm.ascent;
		for(int i = 0; i < str.length(); i++)
		{
			String ch = str.substring(i, i + 1);
			if(ch.equals("\n"))
			{
				x = rc.left;
				y += lineH;
				continue;
			}
			float cw = paint.measureText(ch);
			// A line wraps only when it already holds a character, so a character wider than the
			// area is still drawn and clipped.
			if(x + cw > rc.right && x > rc.left)
			{
				x = rc.left;
				y += lineH;
			}
			// The first line whose descent passes the bottom edge by more than half a pixel ends
			// the drawing.
			if(y + fm.descent > rc.bottom + 0.5f)
			{
				break;
			}
			canvas.drawText(ch, x, y, paint);
			x += cw + space;
		}
		canvas.restore();
	}

	/**
	 * 默认图片按比例缩放到区域内，居中
	 */
	private void drawDefImg(Canvas canvas, Object defimg, RectF rc)
	{
		if(!(defimg instanceof String))
		{
			return;
		}
		Bitmap bmp;
		synchronized(mDefImgs)
		{
			bmp = mDefImgs.get(defimg);
			// A recycled cached bitmap is decoded again; a path that fails to decode is not cached
			// and nothing is drawn.
			if(bmp == null || bmp.isRecycled())
			{
				bmp = BitmapFactory.decodeFile((String)defimg);
				if(bmp == null)
				{
					return;
				}
				mDefImgs.put((String)defimg, bmp);
			}
		}
		// The image is fitted and centered: a 400x400 image in a 200x100 area scales by 0.25 to
		// 100x100.
		float scale = Math.min(rc.width() / bmp.getWidth(), rc.height() / bmp.getHeight());
		float w = bmp.getWidth() * scale;
		float h = bmp.getHeight() * scale;
		RectF dst = new RectF(rc.centerX() - w / 2, rc.centerY() - h / 2, rc.centerX() + w / 2, rc.centerY() + h / 2);
		canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), dst, new Paint(Paint.FILTER_BITMAP_FLAG));
	}
}
