/*
 * Opens a camera as soon as it is constructed, picks the picture and preview sizes, and starts the
 * preview. The surface callbacks attach the preview display once a surface exists and release the
 * camera when the surface goes away. takePicture sends its JPEG to onPictureTaken. That method
 * copies CameraMain's rotation, puzzle and ratio statics, then crops, rotates and saves on a
 * worker thread. mTaking keeps a second shot or a focus call from overlapping a picture in
 * progress. The static fields are shared with CameraMain.
 */
package cn.garmevio.foodcamera.wblog_camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.garmevio.foodcamera.beauty.PLog;
import cn.garmevio.foodcamera.beauty.Utils;

import java.util.List;

/**
 * 相机预览：打开前置或后置相机，预览、对焦、变焦、闪光灯和拍照。
 * 结果通过构造时传入的Handler报告：
 * MESSAGE_LOGO 相机已打开并开始预览；MESSAGE_LOGO_BUFF 已拿到照片数据，开始保存；
 * MESSAGE_LOGO_CALL 照片已写入path；MESSAGE_LOGO_FINISH 打开相机或保存照片失败。
 * 拍照后预览停止，需要时由调用者重新startPreview。
 */
public class Csurface extends SurfaceView implements SurfaceHolder.Callback, Camera.PictureCallback {

	public static final int MESSAGE_LOGO = 0x101;
	public static final int MESSAGE_LOGO_FINISH = 0x102;
	public static final int MESSAGE_LOGO_CALL = 0x103;
	public static final int MESSAGE_LOGO_BUFF = 0x104;

	/** 最近一次拍照的图像，由releaseBitmap或CameraMain回收 */
	public static Bitmap mBitmap;
	/** 最近一次拍照保存的文件 */
	public static String path;
	/**
	 * Read by openCamera and copied in onPictureTaken, so it must be set before a Csurface is
	 * constructed.
	 */
	public static boolean isFrontCamera = false;
	/**
	 * Stays 0 when the camera does not support zoom.
	 */
	public static int zoomMax = 0;

	public Camera camera;
	public boolean flashFlag;

	private Context mContext;
	private Handler mHandler;
	private Camera.Size mPreviewSize;
	/**
	 * True from takePicture until the JPEG callback arrives.
	 */
	private boolean mTaking = false;

	public Csurface(Context context, Handler handler) {
		super(context);
		mContext = context;
		mHandler = handler;
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		openCamera();
	}

	private void openCamera() {
		try {
			// findCamera returns -1 when no camera faces that way; Camera.open() then opens the
			// first back-facing camera, or returns null if there is none.
			int id = findCamera(isFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
			camera = id >= 0 ? Camera.open(id) : Camera.open();
		} catch (RuntimeException e) {
			PLog.out("Csurface open:" + e);
			camera = null;
		}
		// Null here comes either from an exception or from Camera.open() finding no back-facing
		// camera.
		if (camera == null) {
			mHandler.sendEmptyMessage(MESSAGE_LOGO_FINISH);
			return;
		}
		Parameters params = camera.getParameters();
		// 照片取最大尺寸，预览取与照片宽高比最接近的尺寸，使遮罩裁剪与预览一致
		Camera.Size picture = largest(params.getSupportedPictureSizes());
		if (picture != null) {
			params.setPictureSize(picture.width, picture.height);
			Camera.Size preview = closestRatio(params.getSupportedPreviewSizes(), (float) picture.width / picture.height);
			if (preview != null) {
				params.setPreviewSize(preview.width, preview.height);
			}
		}
		params.setPictureFormat(ImageFormat.JPEG);
		camera.setParameters(params);
		// Parameters are read again so that mPreviewSize reflects what the camera actually
		// accepted.
		params = camera.getParameters();
		mPreviewSize = params.getPreviewSize();
		zoomMax = params.isZoomSupported() ? params.getMaxZoom() : 0;
		flashFlag = isSupportedFlash();
		// The constructor runs before the view has a surface; in that case surfaceCreated attaches
		// the display later.
		if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
			setPreviewDisplay(getHolder());
		}
		camera.startPreview();
		mHandler.sendEmptyMessage(MESSAGE_LOGO);
	}

	/**
	 * Returns the index of the first camera with the requested facing, or -1.
	 */
	private int findCamera(int facing) {
		int count = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < count; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Compares by pixel count, so 4000x3000 beats 3264x2448. A null or empty list gives null.
	 */
	private static Camera.Size largest(List<Camera.Size> sizes) {
		Camera.Size best = null;
		if (sizes != null) {
			for (Camera.Size s : sizes) {
				if (best == null || s.width * s.height > best.width * best.height) {
					best = s;
				}
			}
		}
		return best;
	}

	private static Camera.Size closestRatio(List<Camera.Size> sizes, float ratio) {
		Camera.Size best = null;
		float bestDiff = Float.MAX_VALUE;
		if (sizes != null) {
			for (Camera.Size s : sizes) {
				// For ratio 4/3, 1280x960 and 640x480 both differ by 0, so the tie rule keeps the
				// wider 1280x960, while 1280x720 (difference 0.44) loses. On the first size
				// bestDiff is Float.MAX_VALUE, so the first test passes before best is read.
				float diff = Math.abs((float) s.width / s.height - ratio);
				// 比例相同时取较大的
				if (diff < bestDiff - 0.01f || (Math.abs(diff - bestDiff) <= 0.01f && s.width > best.width)) {
					best = s;
					bestDiff = diff;
				}
			}
		}
		return best;
	}

	/**
	 * A failure is only logged, and the preview goes on without a display.
	 */
	private void setPreviewDisplay(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			PLog.out("Csurface preview:" + e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera != null) {
			setPreviewDisplay(holder);
			camera.startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// openCamera runs only from the constructor, so once the camera is released here it stays
		// closed for this view.
		releaseCamera();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// releaseCamera sets camera to null, so running it from both this path and
		// surfaceDestroyed is harmless.
		releaseCamera();
	}

	/**
	 * 预览按预览尺寸的宽高比显示，高度占满
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mPreviewSize != null) {
			// Integer math: with height 1080 and preview 1280x720, w = 1080*1280/720 = 1920, which
			// is then capped at the measured width.
			int h = getMeasuredHeight();
			int w = h * mPreviewSize.width / mPreviewSize.height;
			if (w > getMeasuredWidth()) {
				w = getMeasuredWidth();
			}
			setMeasuredDimension(w, h);
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public Camera.Size getPreviewSize() {
		return mPreviewSize;
	}

	public boolean isSupportedFlash() {
		if (camera == null) {
			return false;
		}
		List<String> modes = camera.getParameters().getSupportedFlashModes();
		// Flash counts as supported only when FLASH_MODE_ON is offered.
		return modes != null && modes.contains(Parameters.FLASH_MODE_ON);
	}

	public void setFlashMode(String mode) {
		if (camera != null) {
			Parameters params = camera.getParameters();
			List<String> modes = params.getSupportedFlashModes();
			// A mode the camera does not list is ignored silently.
			if (modes != null && modes.contains(mode)) {
				params.setFlashMode(mode);
				camera.setParameters(params);
			}
		}
	}

	public boolean isZoomSupported() {
		return camera != null && camera.getParameters().isZoomSupported();
	}

	/**
	 * zoom从0到zoomMax
	 */
	public void setZoom(int zoom) {
		if (camera != null) {
			Parameters params = camera.getParameters();
			if (params.isZoomSupported()) {
				// The value is clamped, so 50 with a maximum of 30 gives 30, and -5 gives 0.
				params.setZoom(Math.max(0, Math.min(zoom, params.getMaxZoom())));
				camera.setParameters(params);
			}
		}
	}

	public int getNumberOfCameras() {
		return Camera.getNumberOfCameras();
	}

	public void cameraAutoFocus() {
		// Focus is skipped while a picture is being taken.
		if (camera != null && !mTaking) {
			try {
				camera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
					}
				});
			} catch (RuntimeException e) {
				PLog.out("Csurface focus:" + e);
			}
		}
	}

	public void takePicture() {
		if (camera != null && !mTaking) {
			mTaking = true;
			// Only the JPEG callback is set; shutter and raw are null.
			camera.takePicture(null, null, this);
		}
	}

	@Override
	public void onPictureTaken(final byte[] data, Camera cam) {
		mTaking = false;
		mHandler.sendEmptyMessage(MESSAGE_LOGO_BUFF);
		// These are copied on the main thread so that later changes to CameraMain's statics do not
		// affect this save.
		final int rotateFlag = CameraMain.rotateFlag;
		final boolean crop = !CameraMain.puzzleFlag;
		final double r = CameraMain.r;
		final boolean front = isFrontCamera;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String file = savePicture(data, rotateFlag, crop, r, front);
				if (file == null) {
					mHandler.sendEmptyMessage(MESSAGE_LOGO_FINISH);
				} else {
					path = file;
					mHandler.sendEmptyMessage(MESSAGE_LOGO_CALL);
				}
			}
		}).start();
	}

	/**
	 * 裁剪到取景遮罩的比例（传统模式），按拍摄时的手机方向旋转，存为JPEG。
	 * 遮罩在横屏预览上：r为1或4/3时保留中间宽高比为r的区域，其他（9:16）保留宽高比为1/r的区域。
	 */
	private String savePicture(byte[] data, int rotateFlag, boolean crop, double r, boolean front) {
		// Null or undecodable data returns null, which sends MESSAGE_LOGO_FINISH.
		Bitmap bmp = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bmp == null) {
			return null;
		}
		if (crop) {
			// r is compared exactly with 1 and 4.0/3.0. For example r=16/9 gives rwh = 9/16 =
			// 0.5625, and r=1 gives 1.
			double rwh = (r == 1 || r == 4.0 / 3.0) ? r : 1 / r;
			Bitmap clip = Utils.clipBitmap(bmp, rwh, Bitmap.Config.ARGB_8888);
			bmp.recycle();
			bmp = clip;
		}
		// rotateFlag：1 横拿不转，2 和 3 为竖拿的两个方向；前置相机镜像，方向相反
		int degree = rotateFlag == 2 ? 90 : rotateFlag == 3 ? 270 : 0;
		// The front camera mirrors the image, so 90 becomes 270 and 270 becomes 90.
		if (front && degree != 0) {
			degree = 360 - degree;
		}
		if (degree != 0) {
			Matrix m = new Matrix();
			m.setRotate(degree);
			Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
			// createBitmap can return its input unchanged, and that bitmap must not be recycled.
			if (rotated != bmp) {
				bmp.recycle();
			}
			bmp = rotated;
		}
		mBitmap = bmp;
		String file;
		try {
			file = Utils.saveImage(bmp);
		} catch (Exception e) {
			PLog.out("Csurface save:" + e);
			file = null;
		}
		// Both null and an empty path count as a failed save.
		if (file == null || file.length() == 0) {
			return null;
		}
		Utils.fileScan(mContext, file);
		return file;
	}

	public void releaseBitmap() {
		// The isRecycled check prevents recycling the same bitmap twice.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		mBitmap = null;
	}
}
