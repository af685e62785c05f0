/*
 * Static helpers for a camera app that decode, crop, scale, rotate, name and save bitmaps. init
 * stores the screen size and density in static fields, and the getRealPixel* helpers and
 * computeSampleSize read those fields, so init must run first. Photos are saved as JPEG under
 * names from makePhotoName. Temporary images go out as raw 32-bit BMP files through saveBitmap,
 * and decodeAlphaBitmap reads them back with alpha. Other helpers map composite and align codes to
 * and from strings, and Yuv2Rgb calls the native methods from processJNI, which the static
 * initializer loads.
 */
package cn.garmevio.foodcamera.beauty;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;

import cn.garmevio.image.PocoCompositeOperator;
import cn.garmevio.utils.JniUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Utils {
	public static float sDensity;	// 屏幕的密度
	public static float sDensityDpi;	// 屏幕的每英寸像素点的数目
	/**
	 * Shorter screen side in pixels, set by init; read by getRealPixel2, getRealPixel_w and
	 * computeSampleSize, and 0 until init runs.
	 */
	public static int sScreenW;
	/**
	 * Longer screen side in pixels, set by init; getRealPixel_h scales by it against an 800-pixel
	 * design height.
	 */
	public static int sScreenH;
	/**
	 * Counter that saveTempImage advances to build temp<N>.tmp names; shared by all callers.
	 */
	public static int sCount;
	
	/**
	 * Reverse table for parseComposite(int), built on its first call.
	 */
	private static HashMap<Integer, String> sMapCompositeToString;
	/**
	 * Frame size from the last Yuv2Rgb call; initTable is rerun only when the width or height
	 * differs from these.
	 */
	private static int sWidth = 0;
	private static int sHeight = 0;
	
	/**
	 * Lowercase digits indexed by nibble value, used by md5ToHexString.
	 */
	private static final char[] HEX_DIGITS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	static {
		// Runs on first use of the class; initTable and yuv2rgb below are bound to this library,
		// so a failed load surfaces as an error on that first access.
		System.loadLibrary("processJNI");
	}

	/**
	 * Swaps the sides as needed so width is always the shorter one whatever the current
	 * orientation: a landscape 1280x720 display gives sScreenW 720 and sScreenH 1280.
	 */
	public static void init(Activity activiy) {
		Display dis = activiy.getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		dis.getMetrics(dm);

		// 求出屏幕的宽和高
		int h = dis.getHeight();
		int w = dis.getWidth();

		// 调整为按照竖屏处理
		sScreenW = w < h ? w : h;
		sScreenH = w >= h ? w : h;
		sDensity = dm.density;
		sDensityDpi = dm.densityDpi;
	}

	public static int getScreenW() {
		return sScreenW;
	}

	public static int getScreenH() {
		return sScreenH;
	}

	/**
	 * Max heap in whole MiB, truncated; for example 268435456 bytes gives 256.
	 */
	public static int getMaxMemory() {
		return (int)(Runtime.getRuntime().maxMemory()/1024.0F/1024.0F);
	}
	
	/**
	 * Appends the ConfigIni.getMiniVer suffix to versionName when that suffix is non-null; returns
	 * null if there is no package manager or the package lookup fails.
	 */
	public static String getAppVersion(Context context) {
		PackageManager pm = context.getPackageManager();
		if (pm != null) {
			try {
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
				if (pi != null) {
					String versionName = pi.versionName;
					final String miniver = ConfigIni.getMiniVer(); 
					if (miniver != null) {
						versionName += miniver;
					}
					return versionName;
				}
			}
			catch (PackageManager.NameNotFoundException e) {
			}
		}
		return null;
	}

	/**
	 * Index of the first match, or -1 when the value is absent or the array is empty.
	 */
	public static int arraySearch(int[] in, int search) {
		int ret = -1;
		for (int i = 0; i < in.length; ++i) {
			if (in[i] == search) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	/**
	 * Null when the platform reports no external storage directory.
	 */
	public static String getSdcardPath() {
		File sdcard = Environment.getExternalStorageDirectory();
		if (sdcard == null)
			return null;
		return sdcard.getAbsolutePath();
	}

	/**
	 * Reads EXIF only for names ending in .jpg, .JPG or .dat; the rotate-90/180/270 orientation
	 * tags map to those degrees, and any other tag, a missing or empty tag, a parse error or a
	 * read failure gives 0.
	 */
	public static int getJpgRotation(String img) {
		int rotate = 0;
		if (img != null && (img.endsWith(".jpg") || img.endsWith(".JPG") || img.endsWith(".dat"))) {
			// android获取jpg图像exif信息
			ExifInterface exif;
			try {
				exif = new ExifInterface(img);
				String r = exif.getAttribute(ExifInterface.TAG_ORIENTATION);// 获取图片的旋转角度
				if (r != null) {
					if (r.length() > 0) {
						int ori = Integer.parseInt(r);
						switch (ori) {
						case ExifInterface.ORIENTATION_ROTATE_90:
							rotate = 90;
							break;
						case ExifInterface.ORIENTATION_ROTATE_180:
							rotate = 180;
							break;
						case ExifInterface.ORIENTATION_ROTATE_270:
							rotate = 270;
							break;
						}
					}
				}
			}
			catch (Exception e) {
			}
		}
		return rotate;
	}

	/**
	 * 时间偏移算法,将日期串转换为偏移日期串(不在同一天的不做偏移) *
	 * 
	 * @param strTime
	 *            日期字符串 *
	 * @param strFormat
	 *            日期格式化字符串
	 * @return 偏移日期串 *
	 */
	public static String timeOffset(String strTime, String strFormat) {
		// Parsing uses the caller's format; on a parse failure the input string comes back
		// unchanged.
		SimpleDateFormat df = new SimpleDateFormat(strFormat, Locale.CHINA);
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		Date dateNow = calendar.getTime();
		Date dateOld;

		try {
			dateOld = df.parse(strTime);
		}
		catch (ParseException e) {
			e.printStackTrace();
			return strTime;
		}

		// Only times on today's calendar date are rewritten; any other day returns the input as
		// is.
		if (dateNow.getDate() != dateOld.getDate() || dateNow.getMonth() != dateOld.getMonth() || dateNow.getYear() != dateOld.getYear()) {
			return strTime;
		}

		// Minutes elapsed since the parsed time: now 15:20 and then 13:05 gives 135, which becomes
		// "2小时前". A difference of 0 is shown as 1 minute, and a negative one (a future time)
		// leaves strTime unchanged.
		int minuOffset = dateNow.getHours() * 60 + dateNow.getMinutes();
		minuOffset -= dateOld.getHours() * 60 + dateOld.getMinutes();
		if (minuOffset >= 60) {
			strTime = String.format("%d小时前", minuOffset / 60);
		}
		if (minuOffset >= 0 && minuOffset < 60) {
			if (minuOffset == 0) {
				minuOffset = 1;
			}
			strTime = String.format("%d分钟前", minuOffset);
		}

		return strTime;
	}

	/**
	 * 文件扫描方法 *
	 * 
	 * @param context
	 *            上下文 *
	 * @param file
	 *            文件名
	 */
	public static void fileScan(Context context, String file) {
		// Broadcasts a media scan only when the path starts with the external storage path and the
		// context is non-null; file itself must be non-null because startsWith is called on it.
		PLog.out("fileScan:" + file);
		Uri data = Uri.parse("file://" + file);
		File external = Environment.getExternalStorageDirectory();
		if (external != null) {
			String externalDir = external.getPath();
			PLog.out("fileScan:" + externalDir);
			if (externalDir != null) {
				if (file.startsWith(externalDir)) {
					PLog.out("fileScan:" + file);
					if (context != null) {
						context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
					}
				}
			}
		}
	}

	// 按比例裁剪
	public static Bitmap clipBitmap(Bitmap bitmap, double rwh, Bitmap.Config config) {
		// Centre crop to width/height ratio rwh: 4000x3000 with rwh 1.0 has r1 1.333, so h 3000, w
		// 3000, x 500, y 0.
		int bmpW = bitmap.getWidth();
		int bmpH = bitmap.getHeight();
		int w;
		int h;
		float r1 = (float)bmpW / (float)bmpH;
		// A source narrower than the target keeps its full width and trims height; otherwise it
		// keeps full height and trims width.
		if (r1 < rwh) {
			// 左右切除
			w = bmpW;
			h = (int)((double)w / rwh);
		}
		else {
			// 上下切除
			h = bmpH;
			w = (int)((double)h * rwh);
		}
		int x = (bmpW - w) / 2;
		int y = (bmpH - h) / 2;

		return clipBitmap(bitmap, x, y, w, h, config);
	}

	// 裁剪
	public static Bitmap clipBitmap(Bitmap bitmap, int x, int y, int w, int h, Bitmap.Config config) {
		// Drawing the source at (-x, -y) puts the requested region at the origin of the new w×h
		// bitmap; parts that fall outside the source stay as the new bitmap's initial pixels.
		Bitmap bmp = Bitmap.createBitmap(w, h, config);

		Canvas canvas = new Canvas(bmp);
		canvas.drawBitmap(bitmap, -x, -y, null);

		return bmp;
	}

	// 缩放
	public static Bitmap scaleBitmap(Bitmap bmp, int size) {
		// A bitmap whose config is unknown (null) is scaled into ARGB_8888.
		Bitmap.Config config = bmp.getConfig();
		if (config == null) {
			config = Bitmap.Config.ARGB_8888;
		}
		return scaleBitmap(bmp, size, config);
	}

	// 缩放
	public static Bitmap scaleBitmap(Bitmap bmp, int size, Bitmap.Config config) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		// Scales only when a side reaches size, making the longer side equal size and keeping the
		// aspect: 4000x3000 with size 1000 gives 1000x750. A smaller bitmap is returned as the
		// same object.
		if (w >= size || h >= size) {
			int dw;
			int dh;
			float rwh = (float)w / (float)h;
			if (rwh < 1) {
				dh = size;
				dw = (int)((float)size * rwh);
			}
			else {
				dw = size;
				dh = (int)((float)size / rwh);
			}
			bmp = scaleBitmap(bmp, dw, dh, config);
		}
		return bmp;
	}

	// 缩放
	public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h, Bitmap.Config config) {
		Bitmap bmp = Bitmap.createBitmap(w, h, config);
		Canvas canvas = new Canvas(bmp);

		// Forces anti-aliasing and bitmap filtering so the stretch in drawBitmap resamples
		// smoothly.
		DrawFilter filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.setDrawFilter(filter);
		canvas.drawBitmap(bitmap, null, new Rect(0, 0, w, h), null);

		return bmp;
	}

	public static int getRealPixel(int pxSrc) {
		// Scales against a baseline density of 1.5: density 1.5 returns the input, and density 3.0
		// turns 100 into 200.
		return (int)(pxSrc * sDensity / (480 / 320.0));
	}

	/**
	 * 由于UI是按照480 * 800适配，获取真实分辨率像素要乘以比率sScreenW / 480
	 */
	public static int getRealPixel2(int pxSrc) {
		// Multiplies before dividing so integer math keeps precision: sScreenW 1080 turns 100 into
		// 225.
		return sScreenW * pxSrc / 480;
	}
	
	/**
	 * 由于UI是按照480 * 800适配，获取宽度真实分辨率像素要乘以比率sScreenW / 480
	 */
	public static int getRealPixel_w(int pxSrc) {
		// Same formula as getRealPixel2.
		return sScreenW * pxSrc / 480;
	}
	
	/**
	 * 由于UI是按照480 * 800适配，获取高度真实分辨率像素要乘以比率sScreenH / 800
	 */
	public static int getRealPixel_h(int pxSrc) {
		// With sScreenH 1920, 100 becomes 240.
		return sScreenH * pxSrc / 800;
	}

	public static int computeSampleSize(int w, int h) {
		System.out.println("屏幕宽度,设置图片的大小－－－－－－－－－－"+sScreenW);
		// Integer ratio of the image width to the screen width less 100: w 4000 with sScreenW 1080
		// gives 4. It depends on init having set sScreenW.
		return w / (sScreenW - 100);
	}

	public static String makePhotoName() {
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
		String strDate = df.format(date);
		// Random 0–99 left-padded to four digits: 7 becomes "0007" and 42 becomes "0042".
		String strRand = String.format("%d", (int)(Math.random() * 100.0));
		if (strRand.length() < 4) {
			strRand = "0000".substring(strRand.length()) + strRand;
		}
		String str;
		// Without PocoCBeautyMain.main the name is timestamp, padding and .jpg; with it, an "MA"
		// prefix and a fixed zero suffix are added.
		if (PocoCBeautyMain.main == null) {
			str = strDate + strRand + ".jpg";
		}
		else {
			str = "MA" + strDate + strRand + "-00-000000.jpg";
		}
		return str;
	}
	
	/**
	 * Builds "MA" plus timestamp plus random digits, then a type code from camera mode, aspect
	 * layout and effect indices, with a .gif extension; without PocoCBeautyMain.main it falls back
	 * to a plain .jpg name.
	 */
	public static String makeGifName(int w, int h) {
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA);
		String strDate = df.format(date);
		String strRand = String.format("%d",(int) (Math.random() * 100.0));
		if (strRand.length() < 4) {
			strRand = "0000".substring(strRand.length()) + strRand;
		}
		String str;
		if (PocoCBeautyMain.main == null) {
			str = strDate + strRand + ".jpg";
		}
		else {
			int mode = PocoCBeautyMain.main.getCameraMode();
			
			// 按宽高比判断布局
			int layout = 0;
			{
				float WHmin;
				float WHmax;
				float r = (float)w / (float)h;
				// Layout codes by ratio, each within an open ±0.05 band: about 1:1 gives 3, 4:3
				// gives 1, 16:9 gives 4, 3:4 gives 2, 9:16 gives 5, and anything else 0. For
				// example 1920x1080 has r 1.778, which gives 4.
				if (r > 0.95 && r < 1.05) {
					layout = 3;
				}
				else
				{
					WHmin = 4f/3f - 0.05f;
					WHmax = 4f/3f + 0.05f;
					if (r > WHmin && r < WHmax) {
						layout = 1;
					}
					else {
						WHmin = 16f/9f - 0.05f;
						WHmax = 16f/9f + 0.05f;
						if (r > WHmin && r < WHmax) {
							layout = 4;
						}
						else
						{
							WHmin = 3f/4f - 0.05f;
							WHmax = 3f/4f + 0.05f;
							if (r > WHmin && r < WHmax) {
								layout = 2;
							}
							else {
								WHmin = 9f/16f - 0.05f;
								WHmax = 9f/16f + 0.05f;
								if (r > WHmin && r < WHmax) {
									layout = 5;
								}
							}
						}
					}
				}
			}

			EffectInfo info = PocoCBeautyMain.main.getEffectInfo();
			String color, decorate, frame;
			color = decorate = frame = "00";
			if (info != null) {
				if (info.effect != -1) {
					// Each index becomes its low byte in two lowercase hex digits: effect 10 gives
					// "0a". A value of -1 leaves "00".
					color = Integer.toString(0xff & info.effect, 16);
					if (color.length() < 2) {
						color = "0" + color;
					}
				}
				if (info.decorate != -1) {
					decorate = Integer.toString(0xff & info.decorate, 16);
					if (decorate.length() < 2) {
						decorate = "0" + decorate;
					}
				}
				if (info.frame != -1) {
					frame = Integer.toString(0xff & info.frame, 16);
					if (frame.length() < 2) {
						frame = "0" + frame;
					}
				}
			}
			// Mode and layout digits, a dash and six hex characters: mode 1, layout 4, effect 10
			// and nothing else gives "14-0a0000".
			String type = Integer.toString(mode) + Integer.toString(layout);
			type += "-" + color;
			type += decorate;
			type += frame;
			str = "MA" + strDate + strRand + "-" + type + ".gif";
		}
		return str;
	}

	/**
	 * Same naming scheme as makeGifName but ends in .jpg, and a layout mode of 6 on
	 * PocoCBeautyMain.main overrides the ratio-derived layout.
	 */
	public static String makePhotoName(int w, int h) {
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA);
		String strDate = df.format(date);
		String strRand = String.format("%d",(int) (Math.random() * 100.0));
		if (strRand.length() < 4) {
			strRand = "0000".substring(strRand.length()) + strRand;
		}
		String str;
		if (PocoCBeautyMain.main == null) {
			str = strDate + strRand + ".jpg";
		}
		else {
			int mode = PocoCBeautyMain.main.getCameraMode();

			// 按宽高比判断布局
			int layout = 0;
			{
				float WHmin;
				float WHmax;
				float r = (float)w / (float)h;
				if (r > 0.95 && r < 1.05) {
					layout = 3;
				}
				else
				{
					WHmin = 4f/3f - 0.05f;
					WHmax = 4f/3f + 0.05f;
					if (r > WHmin && r < WHmax) {
						layout = 1;
					}
					else {
						WHmin = 16f/9f - 0.05f;
						WHmax = 16f/9f + 0.05f;
						if (r > WHmin && r < WHmax) {
							layout = 4;
						}
						else
						{
							WHmin = 3f/4f - 0.05f;
							WHmax = 3f/4f + 0.05f;
							if (r > WHmin && r < WHmax) {
								layout = 2;
							}
							else {
								WHmin = 9f/16f - 0.05f;
								WHmax = 9f/16f + 0.05f;
								if (r > WHmin && r < WHmax) {
									layout = 5;
								}
							}
						}
					}
				}
			}
			// This override is applied after the ratio test, so it wins over any aspect match.
			if(PocoCBeautyMain.main.getLayoutMode() == 6)
			{
				layout = 6;
			}

			EffectInfo info = PocoCBeautyMain.main.getEffectInfo();
			String color, decorate, frame;
			color = decorate = frame = "00";
			if (info != null) {
				if (info.effect != -1) {
					color = Integer.toString(0xff & info.effect, 16);
					if (color.length() < 2) {
						color = "0" + color;
					}
				}
				if (info.decorate != -1) {
					decorate = Integer.toString(0xff & info.decorate, 16);
					if (decorate.length() < 2) {
						decorate = "0" + decorate;
					}
				}
				if (info.frame != -1) {
					frame = Integer.toString(0xff & info.frame, 16);
					if (frame.length() < 2) {
						frame = "0" + frame;
					}
				}
			}
			String type = Integer.toString(mode) + Integer.toString(layout);
			type += "-" + color;
			type += decorate;
			type += frame;
			str = "MA" + strDate + strRand + "-" + type + ".jpg";
		}
		return str;
	}

	/**
	 * Compresses to JPEG at quality 85 in memory before touching storage. Returns "" for a null
	 * bitmap, unmounted storage or a failed mkdirs; write errors propagate. The directory is the
	 * external dir followed by "/DCIM/Camera"; /sdcard gives /sdcard/DCIM/Camera.
	 */
	public static String saveImage(Bitmap bmp) throws Exception {

		String strFile;

		if (bmp == null)
			strFile = "";
		else {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 85, output);
			byte[] bytes = output.toByteArray();
			output.close();
			// 检查SDCard状态
			String state = Environment.getExternalStorageState();
			if (!Environment.MEDIA_MOUNTED.equals(state))
				strFile = "";
			else {
				// 保存图像
				if (bytes == null)
					strFile = "";
				else {
					// 获取本地目录
					File sdcard = Environment.getExternalStorageDirectory();
					if (sdcard == null)
						strFile = "";
					else {
						String strDir = sdcard.getPath() + "/DCIM/Camera"; // 拼接本地目录字符串
						File picdir = new File(strDir);
						// A missing directory is created first; the file name comes from
						// makePhotoName with this bitmap's size.
						if (!picdir.exists()) // 创建多级目录
						{
							if (!picdir.mkdirs())
								strFile = "";
							else {
								strFile = strDir + "/" + Utils.makePhotoName(bmp.getWidth(), bmp.getHeight());
								FileOutputStream fileOutput = new FileOutputStream(strFile);
								try {
									// The finally block closes the stream even when the write
									// throws, and the exception still reaches the caller.
									fileOutput.write(bytes);
								}
								finally {
									fileOutput.close();
								}

								PLog.out("save");
							}
						}
						else {
							strFile = strDir + "/" + Utils.makePhotoName(bmp.getWidth(), bmp.getHeight());
							FileOutputStream fileOutput = new FileOutputStream(strFile);
							try {
								fileOutput.write(bytes);
							}
							finally {
								fileOutput.close();
							}

							PLog.out("save");
						}
					}
				}
			}
		}

		return strFile;
	}

	/**
	 * Same JPEG save as the one-argument overload but into strDir, with no storage-state check and
	 * no logging; returns "" for a null bitmap or a failed mkdirs, and strDir must be non-null.
	 */
	public static String saveImage(Bitmap bmp, String strDir) throws Exception {
		String strFile;
		if (bmp == null)
			strFile = "";
		else {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 85, output);
			byte[] bytes = output.toByteArray();
			output.close();
			// 保存图像
			if (bytes == null)
				strFile = "";
			else {
				File picdir = new File(strDir);
				if (!picdir.exists()) {
					if (!picdir.mkdirs())
						strFile = "";
					else {
						strFile = strDir + "/" + Utils.makePhotoName(bmp.getWidth(), bmp.getHeight());
						FileOutputStream fileOutput = new FileOutputStream(strFile);
						try {
							fileOutput.write(bytes);
						}
						finally {
							fileOutput.close();
						}
					}
				}
				else {
					strFile = strDir + "/" + Utils.makePhotoName(bmp.getWidth(), bmp.getHeight());
					FileOutputStream fileOutput = new FileOutputStream(strFile);
					try {
						fileOutput.write(bytes);
					}
					finally {
						fileOutput.close();
					}
				}
			}
		}

		return strFile;
	}

	/**
	 * Writes the bitmap as a raw BMP through saveBitmap to temp<N>.tmp, on external storage when
	 * it is mounted and in the app files directory otherwise. Returns the path, or null on any
	 * failure, and shows msgBox when the exception message reports no space left.
	 */
	public static String saveTempImage(Bitmap bmp, Context context) {
		String path;
		if (bmp == null) {
			path = null;
		}
		else {
			// Advances the counter. For non-negative values, % Integer.MIN_VALUE leaves the value
			// as is, so after Integer.MAX_VALUE the overflow to MIN_VALUE wraps it to 0.
			sCount = (sCount + 1) % Integer.MIN_VALUE;
			String filename = "temp" + sCount + ".tmp";
			String state = Environment.getExternalStorageState();
			if (!Environment.MEDIA_MOUNTED.equals(state)) {
				// SD卡无法使用，保存在内部存储器中

				if (context == null) {
					path = null;
				}
				else {
					File file = context.getApplicationContext().getFilesDir();
					String abspath = file.getAbsolutePath();
					path = abspath + "/" + filename;
					try {
						Utils.saveBitmap(bmp, path);
					}
					catch (Exception e) {
						if ("No space left on device".equals(e.getMessage())) {
							Utils.msgBox(context, "设备存储空间不足");
						}
						path = null;
					}
				}
			}
			else {
				File sdcard = Environment.getExternalStorageDirectory();
				// The temp subdirectory Constant.PATH_TEMP is appended to the external storage
				// root.
				String dir = sdcard.getAbsolutePath() + Constant.PATH_TEMP;

				File picdir = new File(dir);
				if (!picdir.exists()) {
					if (!picdir.mkdirs())
						path = null;
					else {
						path = dir + "/" + filename;
						try {
							Utils.saveBitmap(bmp, path);
						}
						catch (Exception e) {
							if ("No space left on device".equals(e.getMessage())) {
								Utils.msgBox(context, "SD卡存储空间不足");
							}
							path = null;
						}
					}
				}
				else {
					path = dir + "/" + filename;
					try {
						Utils.saveBitmap(bmp, path);
					}
					catch (Exception e) {
						if ("No space left on device".equals(e.getMessage())) {
							Utils.msgBox(context, "SD卡存储空间不足");
						}
						path = null;
					}
				}
			}
		}

		return path;
	}

	/**
	 * Writes a 32-bit uncompressed BMP: a 14-byte file header and a 40-byte info header (offset
	 * 54), then the pixel bytes. Returns false only for a null bitmap; I/O errors propagate.
	 */
	public static boolean saveBitmap(Bitmap bmp, String strFile) throws Exception {
		boolean bRet = false;
		if (bmp != null) {
			boolean isCopy = false;
			// Non-ARGB_8888 input is copied to ARGB_8888 so every pixel is 4 bytes; only that
			// private copy is recycled, and the caller's bitmap is left alone.
			if (bmp.getConfig() != Bitmap.Config.ARGB_8888) {
				isCopy = true;
				bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
			}
			int w = bmp.getWidth();
			int h = bmp.getHeight();
			// Four bytes per pixel: 100x50 gives 20000 bytes and a file size of 20054.
			int sizeBuffer = w * h * 4;
			ByteBuffer buffer = ByteBuffer.allocate(sizeBuffer);
			bmp.copyPixelsToBuffer(buffer);
			if (isCopy) {
				bmp.recycle();
			}
			byte[] data = buffer.array();
			buffer.clear();
			// The native call rewrites the buffer in place before anything is written, so the file
			// holds the converted bytes.
			JniUtils.conversePixels(data, w, h);

			int sizeOffBit = 54;
			int sizeFile = data.length + sizeOffBit;

			FileOutputStream fos = new FileOutputStream(strFile);
			try {

			fos.write((byte)'B');
			fos.write((byte)'M');
			// Multi-byte header fields are written little-endian, low byte first.
			fos.write((byte)((sizeFile >> 0) & 0xff));
			fos.write((byte)((sizeFile >> 8) & 0xff));
			fos.write((byte)((sizeFile >> 16) & 0xff));
			fos.write((byte)((sizeFile >> 24) & 0xff));
			// 保留位
			fos.write((byte)0);
			fos.write((byte)0);
			fos.write((byte)0);
			fos.write((byte)0);
			// 偏移量
			fos.write((byte)sizeOffBit);
			fos.write((byte)0);
			fos.write((byte)0);
			fos.write((byte)0);

			// 信息头大小
			fos.write((byte)40);
			fos.write((byte)0);
			fos.write((byte)0);
			fos.write((byte)0);

			// 宽度
			fos.write((byte)((w >> 0) & 0xff));
			fos.write((byte)((w >> 8) & 0xff));
			fos.write((byte)((w >> 16) & 0xff));
			fos.write((byte)((w >> 24) & 0xff));

			// 高度
			fos.write((byte)((h >> 0) & 0xff));
			fos.write((byte)((h >> 8) & 0xff));
			fos.write((byte)((h >> 16) & 0xff));
			fos.write((byte)((h >> 24) & 0xff));

			// 色彩面板
			fos.write((byte)1);
			fos.write((byte)0);

			// 色彩位数
			fos.write((byte)32);
			fos.write((byte)0);

			// 压缩算法，0为不压缩
			fos.write((byte)0);
			fos.write((byte)0);
			fos.write((byte)0);
			fos.write((byte)0);

			// 长度
			fos.write((byte)((data.length >> 0) & 0xff));
			fos.write((byte)((data.length >> 8) & 0xff));
			fos.write((byte)((data.length >> 16) & 0xff));
			fos.write((byte)((data.length >> 24) & 0xff));

			// 分辨率及颜色数，均为0
			fos.write((byte)0);
			fos.write((byte)0);
			fos.write((byte)0);
			fos.write((byte)0);
			fos.write((byte)0);
			fos.write((byte)0);
			fos.write((byte)0);
			fos.write((byte)0);
			fos.write((byte)0);
			fos.write((byte)0);
			fos.write((byte)0);
			fos.write((byte)0);
			fos.write((byte)0);
			fos.write((byte)0);
			fos.write((byte)0);
			fos.write((byte)0);

			fos.write(data);
			}
			finally {
				fos.close();
			}
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Reads the 32-bit uncompressed BMP layout written by saveBitmap directly, so alpha survives,
	 * keeping every sampleSize-th pixel of every sampleSize-th row. Any other file, or any
	 * exception, falls back to BitmapFactory.
	 */
	public static Bitmap decodeAlphaBitmap(String file, int sampleSize) {
		if (sampleSize <= 0) {
			sampleSize = 1;
		}

		Bitmap bmp = null;
		FileInputStream fis = null;
		try {
			byte[] buffer = new byte[10240];
			fis = new FileInputStream(file);
			int tag = fis.read();
			if ('B' == tag && 'M' == (tag = fis.read())) {
				// 指针跳转到第0xA字节
				fis.read(buffer, 0, 8);
				// 读取偏移量
				int offset = (fis.read() << 0) | (fis.read() << 8) | (fis.read() << 16) | (fis.read() << 24);
				// 获取信息头大小
				tag = fis.read(buffer, 0, 4);
				// 读取宽度
				int w = (fis.read() << 0) | (fis.read() << 8) | (fis.read() << 16) | (fis.read() << 24);
				// 读取高度
				int h = (fis.read() << 0) | (fis.read() << 8) | (fis.read() << 16) | (fis.read() << 24);
				// 读取面板
				tag = fis.read();
				tag = fis.read();
				// 读取位数
				int bit = (fis.read() << 0) | (fis.read() << 8);
				// 读取压缩格式
				int compression = (fis.read() << 0) | (fis.read() << 8) | (fis.read() << 16) | (fis.read() << 24);
				// 资源长度
				int lenImage = (fis.read() << 0) | (fis.read() << 8) | (fis.read() << 16) | (fis.read() << 24);
				// Only the 32-bit, uncompressed case is read by hand; anything else closes the
				// file and uses the fallback.
				if (32 == bit && 0 == compression)
				{
					// 跳到数据区
					fis.read(buffer, 0, offset - 38);

					// One full source row in bytes, computed before w is divided.
					int bufferSize = w * 4;
					int count = 0, read = 0;
					// Integer division: 1001x601 with sampleSize 2 gives 500x300 and len 600000.
					w /= sampleSize;
					h /= sampleSize;
					int len = w * h * 4;
					byte[] data = new byte[len];
					if (sampleSize > 1) {
						int p = 0;

						buffer = new byte[bufferSize];
						// Byte stride between kept pixels within a source row.
						int skipByte = 4 * sampleSize;
						for (int y = 0; y < h; ++y) {
							count = 0;
							// Loops until the whole row is buffered, because one read may return
							// fewer bytes.
							while (-1 != (read = fis.read(buffer, count, bufferSize - count))) {
								count += read;
								if (count >= bufferSize) {
									break;
								}
							}

							if (count == bufferSize) {
								for (int x = 0; x < w; ++x) {
									int q = x * skipByte;
									// Each kept pixel is copied with its first and third bytes
									// swapped (order 2, 1, 0, 3).
									data[p++] = buffer[q + 2];
									data[p++] = buffer[q + 1];
									data[p++] = buffer[q + 0];
									data[p++] = buffer[q + 3];
								}
							}

							if (p >= len) {
								break;
							}
							else {
								// After each kept row, the next sampleSize−1 source rows are
								// skipped.
								fis.skip((sampleSize - 1) * bufferSize);
							}
						}
					}
					else {
						// With no sampling, the whole pixel block is read straight into data.
						while (-1 != (read = fis.read(data, count, len - count))) {
							count += read;
							if (count >= len) {
								break;
							}
						}
					}
					fis.close();

					JniUtils.conversePixels(data, w, h);
					if (sampleSize > 1) {
						// The sampled path builds the bitmap from an int array drawn through a
						// filtered canvas; the unsampled path copies the bytes in directly.
						int[] pixels = JniUtils.byteArrayToIntArray(data);
						data = null;

						bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

						Canvas canvas = new Canvas(bmp);
						DrawFilter filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
						canvas.setDrawFilter(filter);
						canvas.drawBitmap(pixels, 0, w, 0, 0, w, h, true, null);
					}
					else {
						ByteBuffer bb = ByteBuffer.wrap(data);
						data = null;

						bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
						bmp.copyPixelsFromBuffer(bb);
						bb.clear();
					}
				}
				else {
					fis.close();
				}
			}
			else {
				fis.close();
			}
		}
		catch (Exception e) {

		}
		finally {
			if (fis != null) {
				try {
					fis.close();
				}
				catch (IOException e) {
				}
			}
		}

		// Fallback for non-matching files or read errors; BitmapFactory handles inSampleSize
		// itself.
		if (bmp == null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = sampleSize;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bmp = BitmapFactory.decodeFile(file, opts);
		}

		return bmp;
	}

	/**
	 * Copies src into dir under the same file name, overwriting any existing file, and returns the
	 * new path. Returns null when either argument is null or src does not exist; I/O errors
	 * propagate.
	 */
	public static String copyFile(String src, String dir) throws Exception {

		String dst = null;

		if (src != null && dir != null) {
			File fsrc = new File(src);
			if (fsrc.exists()) {
				// Adds a trailing slash when missing: "photos" becomes "photos/". For an empty dir
				// both sides are -1, so dst is just the file name.
				if (dir.lastIndexOf('/') != (dir.length() - 1)) {
					dir += "/";
				}
				dst = dir + fsrc.getName();
				// 复制文件
				FileInputStream fis = new FileInputStream(fsrc);
				try {
					FileOutputStream fos = new FileOutputStream(dst);
					try {
						byte[] buf = new byte[10240];
						int size;

						while (true) {
							size = fis.read(buf, 0, buf.length);
							if (size == -1)
								break;
							fos.write(buf, 0, size);
						}
					}
					finally {
						fos.close();
					}
				}
				finally {
					fis.close();
				}
			}
		}

		return dst;
	}

	// 读取文件并添加旋转信息
	public static Bitmap decodeFile(String file, BitmapFactory.Options opts) {
		Bitmap bmp = BitmapFactory.decodeFile(file, opts);

		if (file.endsWith(".jpg") || file.endsWith(".JPG") || file.endsWith(".jpeg") || file.endsWith(".JPEG") || file.endsWith(".dat")) {
			int rotation = Utils.getJpgRotation(file);
			if (rotation != 0) {
				Matrix m = new Matrix();
				m.setRotate(rotation);

				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, false);
			}
		}

		return bmp;
	}

	/**
	 * Picks inSampleSize so that, after a later crop to ratio r, the kept region's longer side is
	 * near size; only the header is read first.
	 */
	public static Bitmap decodeFileWithRatio(String file, double r, int size) {
		// The ratio is normalized to short/long, so 16/9 and 9/16 act the same.
		if (r > 1.0) {
			r = 1.0 / r;
		}

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeFile(file, opt);

		// 缩放
		int ref;
		if (opt.outWidth > opt.outHeight)
			ref = opt.outWidth;
		else
			ref = opt.outHeight;

		double srcr = (double)opt.outWidth / (double)opt.outHeight;

		if (srcr > 1.0) {
			srcr = 1.0 / srcr;
		}

		// When the target is squarer than the source, the crop will keep the source's short side,
		// so that side is measured instead: 4000x2250 with r 1.0 gives ref 2250.
		if (r > srcr) {
			if (opt.outWidth > opt.outHeight)
				ref = opt.outHeight;
			else
				ref = opt.outWidth;
		}

		// Integer division: ref 2250 with size 1000 gives inSampleSize 2, and a ref at or below
		// size leaves the default.
		if (ref > size) {
			opt.inSampleSize = ref / size;
		}

		opt.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file, opt);
	}

	/**
	 * Layout 5 maps to ratio 9/16, layout 4 to 3/4, and every other value to 1.0, before
	 * delegating to decodeFileWithRatio.
	 */
	public static Bitmap decodeFileWithLayout(String file, int layout, int size) {
		double r;
		switch (layout) {
		case 5:
			r = 9.0 / 16.0;
			break;
		case 4:
			r = 3.0 / 4.0;
			break;
		default:
			r = 1.0;
			break;
		}

		return Utils.decodeFileWithRatio(file, r, size);
	}

	// 按比例裁剪
	public static Bitmap clipBitmap(Bitmap bitmap, double rwh) {
		int bmpW = bitmap.getWidth();
		int bmpH = bitmap.getHeight();
		int w;
		int h;
		float r1 = (float)bmpW / (float)bmpH;
		if (r1 < rwh) {
			// 左右切除
			w = bmpW;
			h = (int)((double)w / rwh);
		}
		else {
			// 上下切除
			h = bmpH;
			w = (int)((double)h * rwh);
		}
		int x = (bmpW - w) / 2;
		int y = (bmpH - h) / 2;

		Bitmap bmp = Bitmap.createBitmap(bitmap, x, y, w, h, null, false);
		bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

		return bmp;
	}

	// 裁剪缩放旋转
	public static Bitmap createBitmap(Bitmap bitmap, double rwh, int size, int rotate) {
		int bmpW = bitmap.getWidth();
		int bmpH = bitmap.getHeight();
		int w;
		int h;
		float r1 = (float)bmpW / (float)bmpH;
		if (r1 < rwh) {
			// 左右切除
			w = bmpW;
			h = (int)((double)w / rwh);
		}
		else {
			// 上下切除
			h = bmpH;
			w = (int)((double)h * rwh);
		}
		int x = (bmpW - w) / 2;
		int y = (bmpH - h) / 2;
		float scale = (float)size / (float)(w > h ? w : h);
		if (scale > 1.0f) scale = 1.0f;
		
		Matrix mtx = new Matrix();
		mtx.postScale(scale, scale);
		// Rotation pivots on the crop centre after scaling; createBitmap then places the
		// transformed region in a new bitmap.
		mtx.postRotate(rotate, w / 2, h / 2);

		Bitmap bmp = Bitmap.createBitmap(bitmap, x, y, w, h, mtx, true);
		bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

		return bmp;
	}

	public static void msgBox(final Context context, final String content) {
		// Only a thread with id 1 builds the dialog directly; any other thread posts the same
		// construction to the main looper, since dialogs must be created on the UI thread. The
		// single button has a null listener, so it only dismisses.
		if (Thread.currentThread().getId() == 1) {
			AlertDialog dlg = new AlertDialog.Builder(context).create();
			dlg.setTitle("提示");
			dlg.setMessage(content);
			dlg.setButton(DialogInterface.BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener)null);
			dlg.show();
		}
		else {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					AlertDialog dlg = new AlertDialog.Builder(context).create();
					dlg.setTitle("提示");
					dlg.setMessage(content);
					dlg.setButton(DialogInterface.BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener)null);
					dlg.show();
				}
			});
		}
	}

	/**
	 * Logs the device model, then returns it.
	 */
	public static String get_machine_mode() {
		PLog.out(Build.MODEL);
		return Build.MODEL;
	}

	/**
	 * Uses PocoCBeautyMain.main as the context; returns false when it is null, when there is no
	 * active network, or when the active network is not Wi-Fi.
	 */
	public static boolean isWifi() {
		Context context = PocoCBeautyMain.main;
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
		}
		return false;
	}

	/*
	 * get bytes from input stream
	 */
	public static byte[] getBytesFromInputStream(InputStream input) throws IOException {
		if (input != null) {
			final int BUF_SIZE = 10240;
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUF_SIZE];
			int len = 0;
			int l;
			while (true) {
				l = input.read(buffer, 0, BUF_SIZE);
				if (l == -1) break;
				byteStream.write(buffer, 0, l);
				len += l;
			}
			byte[] bs = byteStream.toByteArray();
			byteStream.close();
			return bs;
		}
		return null;
	}

	/**
	 * Draws today's medium-format date onto the bitmap itself, so the bitmap must be mutable.
	 * Black or white text is chosen by how bright the bottom-right corner is.
	 */
	public static void attachDate(Bitmap bmp) {
		String time = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date());
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setTextSize(14);
		p.setFakeBoldText(true);

		// The sample box is at most 90x14 at the bottom-right: a 1000x800 bitmap gives x 907, y
		// 773 and 1260 pixels. The text baseline sits at y, just above that box.
		final int W = 93;
		final int H = 27;
		int x = bmp.getWidth() - W;
		int y = bmp.getHeight() - H;
		x = x < 0 ? 0 : x;
		y = y < 0 ? 0 : y;
		int w = bmp.getWidth() - x;
		int h = bmp.getHeight() - y;
		w = w > (W - 3) ? (W - 3) : w;
		h = h > (H - 13) ? (H - 13) : h;
		int len = w * h;
		int[] pixels = new int[len];
		bmp.getPixels(pixels, 0, w, x, y, w, h);

		int r = 0, g = 0, b = 0;
		for (int i = 0; i < len; ++i) {
			int pixel = pixels[i];
			r += (pixel & 0x00FF0000) >> 16;
			g += (pixel & 0x0000FF00) >> 8;
			b += (pixel & 0x000000FF);
		}
		// Channel means summed over 765: a uniform grey of 128 gives 0.502, which selects black
		// text.
		float gray = ((r / len) + (g / len) + (b / len)) / (255.f + 255.f + 255.f);

		p.setColor((gray > 0.5) ? Color.BLACK : Color.WHITE);
		Canvas c = new Canvas(bmp);
		c.drawText(time, x, y, p);
	}

	/**
	 * Reruns the native table setup only when the frame size changes, then converts. The bitmap is
	 * created height pixels wide and width pixels tall.
	 */
	public static Bitmap Yuv2Rgb(byte[] yuvData, int width, int height) {
		final int pixelSize = width * height;
		int[] pixels = new int[pixelSize];

		if (sWidth != width || sHeight != height) {
			initTable();
			sWidth = width;
			sHeight = height;
		}
		yuv2rgb(width, height, pixels.length, yuvData, pixels);
		return Bitmap.createBitmap(pixels, height, width, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Two lowercase hex digits per byte, high nibble first; masking avoids sign extension, so byte
	 * 0xAF (-81) gives "af".
	 */
	public static String md5ToHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[b[i] & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * Case-sensitive name lookup; null or an unknown name gives NoCompositeOp.
	 */
	public static int parseComposite(String composite) {
		if (composite != null) {
			if (composite.equals("diejia")) {
				return PocoCompositeOperator.OverlayCompositeOp;
			}
			if (composite.equals("lvse")) {
				return PocoCompositeOperator.ScreenCompositeOp;
			}
			if (composite.equals("ysjd")) {
				return PocoCompositeOperator.ColorDodgeCompositeOp;
			}
			if (composite.equals("ysjs")) {
				return PocoCompositeOperator.ColorBurnCompositeOp;
			}
			if (composite.equals("normal")) {
				return PocoCompositeOperator.NoCompositeOp;
			}
			if (composite.equals("bianan")) {
				return PocoCompositeOperator.DarkenCompositeOp;
			}
			if (composite.equals("qiangguang")) {
				return PocoCompositeOperator.HardLightCompositeOp;
			}
			if (composite.equals("bianliang")) {
				return PocoCompositeOperator.LightenCompositeOp;
			}
			if (composite.equals("zpdd")) {
				return PocoCompositeOperator.MultiplyCompositeOp;
			}
			if (composite.equals("rouguang")) {
				return PocoCompositeOperator.SoftLightCompositeOp;
			}
			if (composite.equals("xxjd")) {
				return PocoCompositeOperator.LinearDodgeCompositeOp;
			}
			if (composite.equals("chazhi")) {
				return PocoCompositeOperator.DifferenceCompositeOp;
			}
			if (composite.equals("paichu")) {
				return PocoCompositeOperator.ExclusionCompositeOp;
			}
			if (composite.equals("xxguang")) {
				return PocoCompositeOperator.LinearLightCompositeOp;
			}
			if (composite.equals("liangguang")) {
				return PocoCompositeOperator.VividLightCompositeOp;
			}
		}
		return PocoCompositeOperator.NoCompositeOp;
	}

	/**
	 * Inverse of the string overload for its 15 names, built lazily on first call; an unknown code
	 * gives "normal".
	 */
	public static String parseComposite(int composite) {
		if (sMapCompositeToString == null) {
			sMapCompositeToString = new HashMap<Integer, String>();

			sMapCompositeToString.put(PocoCompositeOperator.OverlayCompositeOp, "diejia");
			sMapCompositeToString.put(PocoCompositeOperator.ScreenCompositeOp, "lvse");
			sMapCompositeToString.put(PocoCompositeOperator.ColorDodgeCompositeOp, "ysjd");
			sMapCompositeToString.put(PocoCompositeOperator.ColorBurnCompositeOp, "ysjs");
			sMapCompositeToString.put(PocoCompositeOperator.NoCompositeOp, "normal");
			sMapCompositeToString.put(PocoCompositeOperator.DarkenCompositeOp, "bianan");
			sMapCompositeToString.put(PocoCompositeOperator.HardLightCompositeOp, "qiangguang");
			sMapCompositeToString.put(PocoCompositeOperator.LightenCompositeOp, "bianliang");
			sMapCompositeToString.put(PocoCompositeOperator.MultiplyCompositeOp, "zpdd");
			sMapCompositeToString.put(PocoCompositeOperator.SoftLightCompositeOp, "rouguang");
			sMapCompositeToString.put(PocoCompositeOperator.LinearDodgeCompositeOp, "xxjd");
			sMapCompositeToString.put(PocoCompositeOperator.DifferenceCompositeOp, "chazhi");
			sMapCompositeToString.put(PocoCompositeOperator.ExclusionCompositeOp, "paichu");
			sMapCompositeToString.put(PocoCompositeOperator.LinearLightCompositeOp, "xxguang");
			sMapCompositeToString.put(PocoCompositeOperator.VividLightCompositeOp, "liangguang");
		}

		String strComposite = sMapCompositeToString.get(composite);
		if (strComposite == null) {
			strComposite = "normal";
		}

		return strComposite;
	}

	// 对齐方式：1~11为各裁剪/对齐方式，12为拉伸
	public static int parseAlign(String align) {
		// Null or unrecognized names default to 12 (stretch); note that cut_right is 2 and cut_top
		// is 3.
		int i = 12;
		if (align != null) {
			if (align.equals("stretch")) {
				i = 12;
			}
			else if (align.equals("cut_left")) {
				i = 1;
			}
			else if (align.equals("cut_top")) {
				i = 3;
			}
			else if (align.equals("cut_right")) {
				i = 2;
			}
			else if (align.equals("cut_bottom")) {
				i = 4;
			}
			else if (align.equals("cut_leftright")) {
				i = 5;
			}
			else if (align.equals("cut_topbottom")) {
				i = 6;
			}
			else if (align.equals("left")) {
				i = 7;
			}
			else if (align.equals("top")) {
				i = 8;
			}
			else if (align.equals("right")) {
				i = 9;
			}
			else if (align.equals("bottom")) {
				i = 10;
			}
			else if (align.equals("middle")) {
				i = 11;
			}
		}
		return i;
	}

	/**
	 * Inverse of parseAlign(String), so each named value round-trips; any code outside 1–12 gives
	 * "stretch".
	 */
	public static String parseAlign(int align) {
		String s;
		switch(align)
		{
		case 12:
			s = "stretch";
			break;
		case 1:
			s = "cut_left";
			break;
		case 3:
			s = "cut_top";
			break;
		case 2:
			s = "cut_right";
			break;
		case 4:
			s = "cut_bottom";
			break;
		case 5:
			s = "cut_leftright";
			break;
		case 6:
			s = "cut_topbottom";
			break;
		case 7:
			s = "left";
			break;
		case 8:
			s = "top";
			break;
		case 9:
			s = "right";
			break;
		case 10:
			s = "bottom";
			break;
		case 11:
			s = "middle";
			break;
		default:
			s = "stretch";
			break;
		}
		return s;
	}

	
	/**
	 * Ignores its argument and returns -1.
	 */
	public static int parseEffect(String effect)
	{
		return -1;
	}
	/**
	 * Ignores its argument and returns an empty string.
	 */
	public static String parseEffect(int effect)
	{
		return "";
	}
	
	/**
	 * Implemented in processJNI; Yuv2Rgb calls it whenever the frame size changes.
	 */
	public static native void initTable();

	/**
	 * Implemented in processJNI; it receives pixels with length entries for the converted output.
	 */
	public static native void yuv2rgb(int width, int height, int length, byte[] yuvData, int[] pixels);
}
