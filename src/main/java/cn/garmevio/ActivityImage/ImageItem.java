/*
 * Builds a framed preview bitmap of one image for a scaled-down mapping stage, and a larger framed
 * output bitmap for the real stage. Call SetFrame before SetImage, because SetImage reads the
 * border and frame type. SetImage then sizes the preview, and sets its center and the scale limits
 * that SetScale clamps to. The image source is either a file path, decoded with subsampling, or an
 * in-memory Bitmap. CreateImage renders both the preview and the output: it paints the frame, then
 * draws the scaled image inside the border. GetOutputMatrix turns the item's mapping-stage
 * position back into real-stage units.
 */
package cn.garmevio.ActivityImage;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader.TileMode;

public class ImageItem {
	// variable
	private int BORDER = 8;								// 默认边框厚度
	public Matrix m_matrix;
	public float m_degree;								// 旋转角度
	public float m_scale;								// 缩放系数
	/**
	 * Half of m_w and m_h, set by InitShowThumb; added to m_x and m_y to find the item's center in
	 * mapping-stage coordinates.
	 */
	public float m_centerX;
	public float m_centerY;
	/**
	 * Real-stage size, used to fit the image before it is scaled to the mapping stage.
	 */
	private int FACT_STAGE_W;
	private int FACT_STAGE_H;
	private int MAPPING_STAGE_W;
	private int MAPPING_STAGE_H;
	private float SCALE_M_F;
	/**
	 * Both are zero until SetImage computes them, so SetScale only gives useful results after
	 * SetImage.
	 */
	private float MAX_SCALE;
	private float MIN_SCALE;
	public int m_x;
	public int m_y;
	/**
	 * Mapping-stage size of the preview, border included.
	 */
	public int m_w;
	public int m_h;
	public Bitmap m_bmp;
	public ImageInfo m_info;
	public static final int FRAME_AUTO = 1;
	public static final int FRAME_BMP = 2;
	private int m_frameType = FRAME_AUTO;
	private MyImageFrame m_frame;
	
	// function
	public ImageItem(int fact_w, int fact_h, int map_w, int map_h)
	{
		FACT_STAGE_W = fact_w;
		FACT_STAGE_H = fact_h;
		MAPPING_STAGE_W = map_w;
		MAPPING_STAGE_H = map_h;
		// Factor from real-stage to mapping-stage pixels; for example a real height of 1200 and a
		// mapped height of 600 give 0.5.
		SCALE_M_F = (float)MAPPING_STAGE_H / (float)FACT_STAGE_H;
		m_degree = 0;
		m_scale = 1f;
	}
	
	/**
	 * A negative border is clamped to 0; the frame pieces are only read when frame_type is
	 * FRAME_BMP.
	 */
	public void SetFrame(int frame_type, int b, MyImageFrame frame)
	{
		m_frameType = frame_type;
		BORDER = b;
		m_frame = frame;
		if(BORDER < 0)
			BORDER = 0;
	}
	
	public void SetImage(ImageInfo info)
	{
		m_info = info;
		
		// Any other frame type leaves m_bmp as it was.
		switch(m_frameType)
		{
			case FRAME_AUTO:
			case FRAME_BMP:
			{
				m_bmp = InitShowThumb();
				break;
			}
			default:
			{
				break;
			}
		}
	}
	
	/**
	 * Keeps m_scale within the range InitShowThumb derived from the preview width.
	 */
	public void SetScale(float scale)
	{
		if(scale > MAX_SCALE)
		{
			m_scale = MAX_SCALE;
		}
		else if(scale < MIN_SCALE)
		{
			m_scale = MIN_SCALE;
		}
		else
		{
			m_scale = scale;
		}

	}
	
	/**
	 * Wraps one turn at a time, so 370 becomes 10 and -400 becomes -40.
	 */
	public void SetDegree(float degree)
	{
		m_degree = degree;
		if(m_degree > 360f)
		{
			m_degree = m_degree - 360f;
		}
		else if(m_degree < - 360f)
		{
			m_degree = m_degree + 360f;
		}
	}
	
	public Bitmap GetOutputBmp()
	{
		// Builds a new bitmap on every call by decoding or rescaling the source again.
		return MakeOutputImage();
	}
	
	public Matrix GetOutputMatrix(int stage_w, int stage_h)
	{
		// Converts the item center back to real-stage units; with SCALE_M_F 0.5, m_x 100 and
		// m_centerX 60, cx is 320.
		float cx = (m_x + m_centerX) / SCALE_M_F;
		float cy = (m_y + m_centerY) / SCALE_M_F;
		float x = cx - stage_w/2f;
		float y = cy - stage_h/2f;
		
		Matrix matrix = new Matrix();
		// The translation moves the stage center onto the item center; the rotation then turns
		// about that same point.
		matrix.postTranslate(x, y);
		matrix.postRotate(m_degree, cx, cy);
		return matrix;
	}
	
	/**
	 * b is the border width in output pixels and may be fractional; scale maps source pixels to
	 * the inner area.
	 */
	private Bitmap CreateImage(Bitmap srcImage, int out_w, int out_h, float b, float scale)
	{
		if(b < 0)
			b = 0;
		
		Bitmap image = Bitmap.createBitmap(out_w, out_h, Config.ARGB_8888);
		
		// 图像矩阵
		Matrix matrix = new Matrix();
		// Translating first and then scaling about (b, b) keeps the image's top-left corner fixed
		// at the inner corner of the border.
		matrix.postTranslate(b, b);
		matrix.postScale(scale, scale, b, b);
		
		// 边框
		if(b > 0)
		{
			// Frame drawing works in whole pixels, so a fractional border is rounded up to cover
			// it.
			if(m_frameType ==  FRAME_BMP)
				DrawBmpFrame(image, (int)Math.ceil(b), MakeFrameBmp(m_frame, (int)Math.ceil(b)));
			else
				DrawAutoFrame(image, (int)Math.ceil(b));
		}
		
		// 绘制图像
		Canvas canvas = new Canvas(image);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		Paint pt = new Paint();
		pt.setColor(0xFFFFFFFF);
		pt.setAntiAlias(true);
		pt.setFilterBitmap(true);
		// SRC mode replaces the pixels below it, so the rectangle wipes the frame's interior to
		// white, and the bitmap then replaces that white, alpha included.
		pt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		
		canvas.drawRect((int)b, (int)b, out_w - ((int)b), out_h - ((int)b), pt);
		canvas.drawBitmap(srcImage, matrix, pt);
		return image;
	}
	
	private Bitmap InitShowThumb()
	{
		int orgW;
		int orgH;
		BitmapFactory.Options opts = null;
		// A String is a file path; any other object is used as a Bitmap.
		if(m_info.m_obj.getClass().equals(String.class))
		{
			opts = new BitmapFactory.Options();
			// A bounds-only decode fills in the size without loading any pixels; opts is reused
			// for the real decode further down.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile((String)m_info.m_obj, opts);
			orgW = opts.outWidth;
			orgH = opts.outHeight;
			// Only file sources take their rotation from info; a Bitmap source is treated as
			// upright.
			m_degree = m_info.m_rotate;
		}
		else
		{
			orgW = ((Bitmap)m_info.m_obj).getWidth();
			orgH = ((Bitmap)m_info.m_obj).getHeight();
			m_degree = 0;
		}
		
		// 最大显示尺寸,旋转90度时交换宽高
		int maxW = (int)((FACT_STAGE_W - (BORDER << 1)) * 0.65);
		int maxH = (int)((FACT_STAGE_H - (BORDER << 1)) * 0.65);
		// Swaps the limits without a temporary when the angle is not a multiple of 180, so a
		// quarter-turned image is fitted along its rotated axes.
		if(m_degree % 180 != 0)
		{
			maxW += maxH;
			maxH = maxW - maxH;
			maxW -= maxH;
		}
		
		// 处理边界
		int excW;
		int excH;
		// Fits width first and falls back to height; a 2000x1000 image against 639x509 becomes 639
		// by ceil(319.5) = 320.
		if(orgW > maxW || orgH > maxH)
		{
			float width_height = (float)orgW/(float)orgH;
			excW = maxW;
			excH = (int)Math.ceil(excW/width_height);
			if(excH > maxH)
			{
				excH = maxH;
				excW = (int)Math.ceil(excH*width_height);
			}
		}
		else
		{
			excW = orgW;
			excH = orgH;
		}
		
		// Adds both borders and converts to mapping pixels: (639 + 16) * 0.5 rounds up to 328.
		m_w = (int)Math.ceil((excW + (BORDER << 1))*SCALE_M_F);
		m_h = (int)Math.ceil((excH + (BORDER << 1))*SCALE_M_F);
		m_centerX = m_w/2f;
		m_centerY = m_h/2f;
		
		// The item can grow to 1.5 times the mapping-stage width, and can shrink to about 50
		// mapping pixels wide, never needing more than scale 1 to get there.
		MAX_SCALE = (float)MAPPING_STAGE_W*1.5f/(float)m_w;
		MIN_SCALE = 50f/(float)m_w;
		if(MIN_SCALE > 1f)
			MIN_SCALE = 1f;
		
		Bitmap srcImage;
		float scale;
		
		if(m_info.m_obj.getClass().equals(String.class))
		{
			// In the example, excW becomes 320, so the border passed on is (328 - 320) / 2 = 4,
			// which is BORDER in mapping pixels.
			excW = (int)Math.ceil(excW * SCALE_M_F);
			excH = (int)Math.ceil(excH * SCALE_M_F);
			// An integer ratio of source width to target width, for example 2000 / 320 = 6; the
			// decoder then returns a smaller bitmap.
			opts.inSampleSize = opts.outWidth/excW;
			opts.inJustDecodeBounds = false;
			opts.inPreferredConfig = Config.ARGB_8888;
			srcImage = BitmapFactory.decodeFile((String)m_info.m_obj, opts);
			// After the full decode, outWidth holds the decoded width, so scale maps the
			// subsampled bitmap onto excW.
			scale = (float)excW/(float)opts.outWidth;
		}
		else
		{
			srcImage = (Bitmap)m_info.m_obj;
			excW = (int)Math.ceil(excW * SCALE_M_F);
			excH = (int)Math.ceil(excH * SCALE_M_F);
			scale = (float)excW/(float)((Bitmap)m_info.m_obj).getWidth();
		}
		
		// 生成图像
		return CreateImage(srcImage, m_w, m_h, (m_w - excW)/2f, scale);
	}
	
	private Bitmap MakeOutputImage()
	{
		// Converts the scaled preview width back to real pixels; m_w 328, m_scale 1 and SCALE_M_F
		// 0.5 give 656.
		int out_w = (int)((m_w * m_scale) / SCALE_M_F);
		int b;
		// At scales of 1 or more the border stays full width; below 1 it shrinks in step, so scale
		// 0.5 turns 8 into 4.
		if(m_scale >= 1f)
			b = BORDER;
		else
			b = (int)(BORDER * m_scale);
		
		// Width left for the image inside both borders, 640 in the example.
		int all_w = out_w - (b << 1);
		
		// 获取下层图像
		Bitmap srcImage;
		float scale;
		if(m_info.m_obj.getClass().equals(String.class))
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile((String)m_info.m_obj, opts);
			// The file is decoded again at output resolution, independently of the preview bitmap.
			opts.inSampleSize = opts.outWidth/all_w;
			opts.inJustDecodeBounds = false;
			opts.inPreferredConfig = Config.ARGB_8888;
			srcImage = BitmapFactory.decodeFile((String)m_info.m_obj, opts);
			scale = (float)all_w/(float)srcImage.getWidth();
		}
		else
		{
			srcImage = (Bitmap)m_info.m_obj;
			scale = (float)all_w/(float)((Bitmap)m_info.m_obj).getWidth();
		}
		// The height follows from the source aspect ratio plus both borders, so the frame matches
		// the image.
		int out_h = (int)Math.ceil(srcImage.getHeight()*scale + (b << 1));
		
		return CreateImage(srcImage, out_w, out_h, b, scale);
	}
	
	private MyImageFrame MakeFrameBmp(MyImageFrame orgFrame, int boder)
	{
		// Builds a copy of the frame resized so that each corner is boder by boder, scaled by the
		// ratio of boder to the top-right corner width.
		MyImageFrame tempFrame = new MyImageFrame();
		float scale;
		int w;
		int h;
		Matrix matrix;
		Paint pt;
		Canvas canvas;
		
		// 按右上角图块宽度计算缩放
		scale = (float)boder/(float)orgFrame.m_rt.getWidth();
		pt = new Paint();
		pt.setAntiAlias(true);
		pt.setFilterBitmap(true);

		// b
		w = orgFrame.m_b.getWidth();
		h = boder;
		matrix = new Matrix();
		if(w > 1)
		{
			w = (int)Math.ceil((float)w*scale);
			matrix.postScale(scale, scale);
		}
		else
		{
			matrix.postScale(1f, scale);
		}
		tempFrame.m_b = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		canvas = new Canvas(tempFrame.m_b);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawBitmap(orgFrame.m_b, matrix, pt);
		
		// l
		w = boder;
		// Vertical edges follow the same rule, applied to height.
		h = orgFrame.m_l.getHeight();
		matrix = new Matrix();
		if(h > 1)
		{
			h = (int)Math.ceil((float)h*scale);
			matrix.postScale(scale, scale);
		}
		else
		{
			matrix.postScale(scale, 1f);
		}
		tempFrame.m_l = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		canvas = new Canvas(tempFrame.m_l);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawBitmap(orgFrame.m_l, matrix, pt);
		
		// lb
		w = boder;
		h = boder;
		matrix = new Matrix();
		matrix.postScale(scale, scale);
		tempFrame.m_lb = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		canvas = new Canvas(tempFrame.m_lb);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawBitmap(orgFrame.m_lb, matrix, pt);
		
		// lt
		w = boder;
		h = boder;
		matrix = new Matrix();
		matrix.postScale(scale, scale);
		tempFrame.m_lt = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		canvas = new Canvas(tempFrame.m_lt);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawBitmap(orgFrame.m_lt, matrix, pt);
		
		// r
		w = boder;
		h = orgFrame.m_r.getHeight();
		matrix = new Matrix();
		if(h > 1)
		{
			h = (int)Math.ceil((float)h*scale);
			matrix.postScale(scale, scale);
		}
		else
		{
			matrix.postScale(scale, 1f);
		}
		tempFrame.m_r = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		canvas = new Canvas(tempFrame.m_r);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawBitmap(orgFrame.m_r, matrix, pt);
		
		// rb
		w = boder;
		h = boder;
		matrix = new Matrix();
		matrix.postScale(scale, scale);
		tempFrame.m_rb = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		canvas = new Canvas(tempFrame.m_rb);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawBitmap(orgFrame.m_rb, matrix, pt);
		
		// rt
		w = boder;
		h = boder;
		matrix = new Matrix();
		matrix.postScale(scale, scale);
		tempFrame.m_rt = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		canvas = new Canvas(tempFrame.m_rt);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawBitmap(orgFrame.m_rt, matrix, pt);
		
		// t
		w = orgFrame.m_t.getWidth();
		h = boder;
		matrix = new Matrix();
		if(w > 1)
		{
			w = (int)Math.ceil((float)w*scale);
			matrix.postScale(scale, scale);
		}
		else
		{
			matrix.postScale(1f, scale);
		}
		tempFrame.m_t = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		canvas = new Canvas(tempFrame.m_t);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawBitmap(orgFrame.m_t, matrix, pt);
		
		return tempFrame;
	}
	
	/**
	 * Fills the whole bitmap grey, then white inset by one pixel, which leaves a one-pixel grey
	 * outline; CreateImage later overwrites the interior.
	 */
	private void DrawAutoFrame(Bitmap image, int b)
	{
		int width = image.getWidth();
		int height = image.getHeight();
		Canvas canvas = new Canvas(image);
		Paint pt = new Paint();
		pt.setStyle(Style.FILL); 
		pt.setColor(0xFF909090);
		canvas.drawRect(0, 0, width, height, pt);
		pt.setColor(0xFFFFFFFF);
		canvas.drawRect(1, 1, width - 1, height - 1, pt);
	}
	
	/**
	 * Walks the canvas origin clockwise around the border with cumulative translations, so each
	 * shader starts at its own piece's corner.
	 */
	private void DrawBmpFrame(Bitmap image, int b, MyImageFrame frame)
	{
		int width = image.getWidth();
		int height = image.getHeight();
		Canvas canvas = new Canvas(image);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		Paint pt = new Paint();
		pt.setStyle(Style.FILL);
		pt.setAntiAlias(true);
		pt.setFilterBitmap(true);
		BitmapShader tempShader;
		
		// lt
		tempShader = new BitmapShader(frame.m_lt, TileMode.CLAMP, TileMode.CLAMP);
		pt.setShader(tempShader);
		canvas.drawRect(0, 0, b, b, pt);
		
		// t
		tempShader = new BitmapShader(frame.m_t, TileMode.REPEAT, TileMode.CLAMP);
		pt.setShader(tempShader);
		canvas.translate(b, 0);
		canvas.drawRect(0, 0, width - b - b, b, pt);
		
		// rt
		tempShader = new BitmapShader(frame.m_rt, TileMode.CLAMP, TileMode.CLAMP);
		pt.setShader(tempShader);
		// The origin is now at (width - b, 0), the top-right corner.
		canvas.translate(width - b - b, 0);
		canvas.drawRect(0, 0, b, b, pt);
		
		// r
		tempShader = new BitmapShader(frame.m_r, TileMode.CLAMP, TileMode.REPEAT);
		pt.setShader(tempShader);
		canvas.translate(0, b);
		canvas.drawRect(0, 0, b, height - b - b, pt);
		
		// rb
		tempShader = new BitmapShader(frame.m_rb, TileMode.CLAMP, TileMode.CLAMP);
		pt.setShader(tempShader);
		// The origin is now at (width - b, height - b), the bottom-right corner.
		canvas.translate(0, height - b - b);
		canvas.drawRect(0, 0, b, b, pt);
		
		// b
		tempShader = new BitmapShader(frame.m_b, TileMode.REPEAT, TileMode.CLAMP);
		pt.setShader(tempShader);
		// This steps back to (b, height - b), so the bottom strip runs between the two lower
		// corners.
		canvas.translate(-width + b + b, 0);
		canvas.drawRect(0, 0, width - b - b, b, pt);
		
		// lb
		tempShader = new BitmapShader(frame.m_lb, TileMode.CLAMP, TileMode.CLAMP);
		pt.setShader(tempShader);
		canvas.translate(-b, 0);
		canvas.drawRect(0, 0, b, b, pt);
		
		// l
		tempShader = new BitmapShader(frame.m_l, TileMode.CLAMP, TileMode.REPEAT);
		pt.setShader(tempShader);
		// The last step goes from (0, height - b) up to (0, b) for the left strip.
		canvas.translate(0, -height + b + b);
		canvas.drawRect(0, 0, b, height - b - b, pt);
	}
}
