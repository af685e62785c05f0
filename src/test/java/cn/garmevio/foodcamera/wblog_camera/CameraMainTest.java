package cn.garmevio.foodcamera.wblog_camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tian.PhotoFactory.Beautify.assertColor;

import android.app.Activity;
import android.app.ActivityGroup;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.PageStack;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.foodcamera.beauty.RotationImg;

import host.Hub;
import host.ShadowPhoneCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import tian.PhotoFactory.MainControl;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraMainTest {
	@Test
	public void shotWithTheFrontCameraAndTheFourThirdsMaskOpensBeautifyWithIt() {
		phoneWithTwoCameras();
		ActivityGroup hub = Hub.start();
		Hub.idle(1000);
		Hub.click(Hub.page(hub), R.id.take_picture);
		Activity camera = Hub.page(hub);
		assertTrue(camera instanceof CameraMain);

		assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_switch_btn).getVisibility());
		Hub.click(camera, R.id.camera_switch_btn);
		assertEquals(1, masks(camera));
		Hub.click(camera, R.id.auto_flash_btn);
		assertEquals(Camera.Parameters.FLASH_MODE_ON, surface(camera).camera.getParameters().getFlashMode());
		Hub.click(camera, R.id.camscale_small_btn);
		Hub.click(camera, R.id.camera_take_btn);
		assertTrue(Hub.until(() -> Hub.page(hub) instanceof MainControl));

		Bitmap photo = BitmapFactory.decodeFile(Csurface.path);
		assertEquals(4 * photo.getHeight(), 3 * photo.getWidth());
		assertColor(ShadowPhoneCamera.dish(1), photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
		assertColor(ShadowPhoneCamera.TABLE, photo.getPixel(2, 2));
		RotationImg[] opened = (RotationImg[]) PageStack.getStackInfo(PocoCBeautyMain.PAGE_BEAUTIFY)[0];
		assertEquals(Csurface.path, opened[0].pic);
	}

	private static void phoneWithTwoCameras() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(1, front);
	}

	/** The framing masks over the preview. */
	private static int masks(Activity camera) {
		int n = 0;
		for (int id : new int[] {R.id.camera_layout, R.id.camera_layout_other}) {
			ViewGroup layout = (ViewGroup) camera.findViewById(id);
			for (int i = 0; i < layout.getChildCount(); i++) {
				n += layout.getChildAt(i) instanceof ScaleView ? 1 : 0;
			}
		}
		return n;
	}

	private static Csurface surface(Activity camera) {
		for (int id : new int[] {R.id.camera_layout, R.id.camera_layout_other}) {
			ViewGroup layout = (ViewGroup) camera.findViewById(id);
			for (int i = 0; i < layout.getChildCount(); i++) {
				View child = layout.getChildAt(i);
				if (child instanceof Csurface) {
					return (Csurface) child;
				}
			}
		}
		throw new AssertionError("no preview");
	}
}
