/*
 * Drives the camera screen from the home page in two ways. One test switches cameras, zooms by
 * dragging the zoom ball, sets the flash and the 4:3 mask, shoots, and checks the picture that
 * beautify receives. The other enters puzzle mode, takes two shots, fills a third slot from the
 * album through the folder and picture screens, and sends the three pictures to the collage page.
 * Helpers find the preview surface, the masks and the folder list by walking the view tree.
 */
package cn.garmevio.foodcamera.wblog_camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static tian.PhotoFactory.Beautify.assertColor;

import android.app.Activity;
import android.app.ActivityGroup;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.Regular;
import cn.garmevio.foodcamera.beauty.PageStack;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.foodcamera.beauty.RotationImg;

import host.Hub;
import host.Photos;
import host.ShadowPhoneCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import my.PickImages.FolderItemInfo;
import my.Puzzles.PuzzlesActivity;

import tian.PhotoFactory.MainControl;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraMainTest {
	/**
	 * The front camera (index 1 after the switch) is checked through the colour it feeds, and the
	 * 4:3 mask through the size of the saved photo.
	 */
	@Test
	public void shotWithTheFrontCameraZoomedAndTheFourThirdsMaskOpensBeautifyWithIt() {
		ActivityGroup hub = Regular.start();
		Hub.click(Hub.page(hub), R.id.take_picture);
		Activity camera = Hub.page(hub);
		assertTrue(camera instanceof CameraMain);

		Hub.click(camera, R.id.camera_switch_btn); // shown: the phone has two cameras
		// Drags the ball to a quarter of the bar's height, which must give a zoom level above
		// zero.
		zoom(camera, 0.25f);
		assertTrue(surface(camera).camera.getParameters().getZoom() > 0);
		// Exactly one ScaleView framing mask is over the preview before a ratio is chosen.
		assertEquals(1, masks(camera));
		// One tap on the flash button moves the camera from its starting mode to FLASH_MODE_ON.
		Hub.click(camera, R.id.auto_flash_btn);
		assertEquals(Camera.Parameters.FLASH_MODE_ON, surface(camera).camera.getParameters().getFlashMode());
		Hub.click(camera, R.id.camscale_small_btn);
		Hub.click(camera, R.id.camera_take_btn);
		// A shot opens the beautify page inside the hub, so the test polls until MainControl is
		// the current page.
		assertTrue(Hub.until(() -> Hub.page(hub) instanceof MainControl));

		Bitmap photo = BitmapFactory.decodeFile(Csurface.path);
		// Holds only for a 4:3 landscape photo: for 640x480, 4*480 = 3*640 = 1920.
		assertEquals(4 * photo.getHeight(), 3 * photo.getWidth());
		// The centre shows the dish that the shadow camera at index 1 renders, and the corner
		// shows the table, so the photo came from the front camera and was not shifted.
		assertColor(ShadowPhoneCamera.dish(1), photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
		assertColor(ShadowPhoneCamera.TABLE, photo.getPixel(2, 2));
		// The first entry on beautify's page stack is the array of images it was opened with; its
		// first picture must be the file the camera wrote.
		RotationImg[] opened = (RotationImg[]) PageStack.getStackInfo(PocoCBeautyMain.PAGE_BEAUTIFY)[0];
		assertEquals(Csurface.path, opened[0].pic);
	}

	@Test
	public void puzzleModeTakesShotsAndAnAlbumPictureIntoTheCollage() throws Exception {
		// Creates a 400x300 picture in a folder that the album will list; its path is compared
		// with the collage's last picture at the end.
		String album = Photos.put("/sdcard/Pictures/lunch.jpg", 400, 300, 0xFF3366CC);
		ActivityGroup hub = Regular.start();
		Hub.click(Hub.page(hub), R.id.take_picture);
		Activity camera = Hub.page(hub);
		Hub.click(camera, R.id.camera_tradition_btn);
		Hub.click(camera, R.id.style_popup_puzzle);
		assertEquals(View.VISIBLE, camera.findViewById(R.id.puzzle_bottom_layout).getVisibility());
		for (int n = 1; n <= 2; n++) {
			// Copied into a fresh local so the lambda captures an effectively final value.
			int shots = n;
			Hub.click(camera, R.id.camera_take_btn);
			assertTrue(Hub.until(() -> CameraMain.puzzleList.size() == shots));
		}

		ListView slots = (ListView) camera.findViewById(R.id.puzzle_listview);
		slots.performItemClick(slots.getChildAt(0), slots.getFirstVisiblePosition(), 0); // an empty slot
		Activity folders = Hub.next();
		// The folder list is found by walking the decor view, and it exists only after the screen
		// has laid out, so it is polled.
		assertTrue(Hub.until(() -> list(folders.getWindow().getDecorView()) != null));
		ListView list = list(folders.getWindow().getDecorView());
		int row = 0;
		// Searches the adapter for the row of the folder created above; the rows are read by
		// position, whether or not they are visible.
		while (!"/sdcard/Pictures".equals(((FolderItemInfo) list.getItemAtPosition(row)).getFloderPath())) {
			row++;
		}
		list.setSelection(row); // the user scrolls to the folder
		Hub.idle(100);
		// getChildAt counts only visible rows, so the adapter position is made relative to the
		// first visible one: row 5 with first visible 3 is child 2.
		Hub.tap(list.getChildAt(row - list.getFirstVisiblePosition()));
		Activity pictures = Hub.next();
		assertTrue(pictures instanceof PhotoActivity);
		ViewGroup grid = (ViewGroup) ((ViewGroup) pictures.findViewById(R.id.mi_photo_list)).getChildAt(0);
		// A grid cell is ready for a tap only once its click listener is attached, so the check
		// waits for that as well as for the cell.
		assertTrue(Hub.until(() -> grid.getChildCount() > 0 && grid.getChildAt(0).hasOnClickListeners()));
		Hub.tap(grid.getChildAt(0));
		Hub.click(pictures, R.id.insert_button);
		// Inserting the picture closes the folder screen too and returns straight to the camera.
		assertTrue(folders.isFinishing() && Hub.onTop(camera));
		assertTrue(camera.findViewById(R.id.puzzle_bottom_layout).isShown()); // the slots, back with the camera
		assertTrue(camera.findViewById(R.id.camera_take_btn).isShown());

		Hub.click(camera, R.id.bottom_puzzle_btn);
		assertTrue(Hub.page(hub) instanceof PuzzlesActivity);
		RotationImg[] collage = (RotationImg[]) PageStack.getStackInfo(PocoCBeautyMain.PAGE_PUZZLES)[0];
		// Two shots and one album picture give three images; the album picture was added last, so
		// it is the third, and the two shots are distinct files.
		assertEquals(3, collage.length);
		assertEquals(album, collage[2].pic);
		assertNotEquals(collage[0].pic, collage[1].pic);
	}

	/** The album's list of folders. */
	private static ListView list(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView found = list(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The user drags the zoom bar's ball from its bottom (no zoom) up to the given height of the bar. */
	private static void zoom(Activity camera, float to) {
		ViewGroup bar = (ViewGroup) camera.findViewById(R.id.seekbar_bottom);
		assertTrue(bar.isShown());
		View ball = null;
		for (int i = 0; i < bar.getChildCount(); i++) {
			// Keeps the last DrawView among the bar's children as the ball.
			ball = bar.getChildAt(i) instanceof DrawView ? bar.getChildAt(i) : ball;
		}
		float x = ball.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		// The press starts at drawHeightMax, the ball's no-zoom end, and the move ends at the
		// fraction to of the ball's height. All three events share one down time so that they form
		// one gesture.
		ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, CameraMain.drawHeightMax, 0));
		ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, ball.getHeight() * to, 0));
		ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, ball.getHeight() * to, 0));
		// Lets posted work from the touch run before the caller reads the camera parameters.
		Hub.idle(0);
	}

	/** The framing masks over the preview. */
	private static int masks(Activity camera) {
		// Counts ScaleView children in both preview layouts, since either one can hold a mask.
		int n = 0;
		for (int id : new int[] {R.id.camera_layout, R.id.camera_layout_other}) {
			ViewGroup layout = (ViewGroup) camera.findViewById(id);
			for (int i = 0; i < layout.getChildCount(); i++) {
				n += layout.getChildAt(i) instanceof ScaleView ? 1 : 0;
			}
		}
		return n;
	}

	/**
	 * Returns the first Csurface found in either preview layout; it throws AssertionError when
	 * neither has one, so the caller fails clearly.
	 */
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
