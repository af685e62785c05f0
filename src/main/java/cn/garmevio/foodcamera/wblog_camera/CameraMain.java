/*
 * Runs a camera screen with two capture modes: a traditional mode that passes each shot to
 * PocoCBeautyMain, and a puzzle mode that collects up to eight shots and then passes them on as a
 * set. A Csurface view is created in onResume and added to one of two camera layouts, which
 * initView picks from the screen proportions. It is removed again in onPause, on close, on back,
 * or before another screen is opened. Csurface gets the shared handler, whose MESSAGE_LOGO branch
 * sizes the side panel and shows only the controls the camera supports, and whose
 * MESSAGE_LOGO_CALL branch consumes each finished picture. Public static fields such as
 * puzzleFlag, puzzleList, r and rotateFlag hold mode, ratio and orientation state that is not tied
 * to one instance.
 */
package cn.garmevio.foodcamera.wblog_camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.tongji_poco.Tongji;

import java.util.ArrayList;
import java.util.List;

import my.PickImages.PickFolderActivity;

public class CameraMain extends Activity implements View.OnClickListener {

	private LinearLayout mCsLyaout;
	private Button mTradButton;
	private Button mPuzzleButton;
	private Button mAutoButton;
	private Button mOpenButton;
	private Button mCloseButton;
	private Button mCloseCamera;
	private Button mSwitchButton;
	private Button mTakeButton;
	private Button mPuzzleBottomButton;
	private Camera mCamera;
	public float mDensity;
	/**
	 * Display size in pixels, read once in onCreate; height selects the zoom-strip calibration in
	 * getPx, and both feed the side-panel width computed in the handler.
	 */
	private int height;
	private int width;
	private Csurface csurface;
	private SensorManager sensorMgr;
	private Sensor sensor;
	private SensorEventListener sensorListener;
	/**
	 * Latest raw accelerometer values, written on every sensor event but read only when the
	 * shutter is pressed.
	 */
	private float sensor_x;
	private float sensor_y;
	private float sensor_z;
	/**
	 * Holds Display.getOrientation's index 0..3 only briefly; initView rewrites it to 0, 90, 180
	 * or 270 degrees, which get_rotate adds to the tilt angle.
	 */
	private int scream_oriention;
	private Button mScaleBig;
	private Button mScaleMedium;
	private Button mScaleSmall;
	/**
	 * Shutter gate: a capture is started only while true, and it is cleared as soon as one is
	 * requested, so repeated taps cannot start a second capture before the handler or onResume
	 * sets it again.
	 */
	private boolean takeFlag;
	/**
	 * Set in initView to 55 dp in pixels; the handler subtracts it from the screen width in the
	 * layoutFlag layout, where a bottom bar takes that space.
	 */
	private int bottomWidth;
	/**
	 * Width of the control panel beside the preview; set in initView from a 4:3 estimate and
	 * recomputed from the real preview size in the handler, clamped at 0.
	 */
	public static int topWidth;
	public static boolean puzzleFlag = false;// 拼图标志
	private LinearLayout mBaffLayout;
	private ImageView mLayOne;
	private RelativeLayout mCamLayout, mCamLayoutOther;
	private FrameLayout mSeekBarLayout, mSeekBarLayoutOther;
	private LinearLayout mCamscalLayout, mFlashLayout;
	private PopupWindow stylePopup = null;
	private ScaleView scaleView;
	private ImageView trad_imageView;
	private ImageView puzzle_imageView;
	private boolean tradFlag = true;// 传统标志
	private LinearLayout mPuzzleBottom;
	private FrameLayout topLayout;
	private FrameLayout addStyleLayout;
	private ListView mPuzzleListView;
	public static List<String> puzzleList;
	private FrameLayout mTopLayout;
	private PuzzleAdapter mPuzzleAdapt;
	/**
	 * Exactly one of the three scale flags is true, and it matches the one scale button left
	 * visible.
	 */
	public static boolean scaleSmall = true;
	public static boolean scaleMedium = false;
	public static boolean scaleBig = false;
	/**
	 * When true, the next tap on the matching mode button opens the style chooser; when false, the
	 * tap applies that mode and sets the flag back to true.
	 */
	private boolean puzzleClickFlag;
	private boolean tradClickFlag;
	/**
	 * Preview ratio passed to every new ScaleView; the scale buttons cycle it through 1.0, 4/3 and
	 * 0.5625 (9/16).
	 */
	public static double r = 1.0;
	/**
	 * True when the 4:3 preview plus the bottom bar fits the screen width, so mCamLayout is used;
	 * false selects mCamLayoutOther. Every add and remove of the surface, focus frame and scale
	 * view branches on it.
	 */
	private boolean layoutFlag = true;
	/**
	 * Only used on models that match the model-name check in the touch listeners: false while a
	 * focus timer runs, so further taps are ignored.
	 */
	private boolean focusFlag = true;
	/**
	 * Set by sensor_update to 1, 2 or 3 from the device tilt measured when the shutter is pressed.
	 */
	public static int rotateFlag = 1;
	public static boolean cameraFolderFlag = false;
	private MotionEvent focusEvent;
	public ImageView focus_frame;
	/**
	 * Vertical touch range of the zoom strip in pixels, filled by getPx before each DrawView is
	 * built.
	 */
	public static int drawHeightMax;
	public static int drawHeightMin;
	/**
	 * Posted one second after the focus shrink animation starts; the handler answers it by calling
	 * set_vf_st.
	 */
	private int MESSAGE_UPDATE = 1;
	private Animation centerScaleAnimation;
	private DisplayMetrics dm;

	/**
	 * Resets the static mode flags, because static fields keep the values left by an earlier
	 * instance. Then builds the layout and the puzzle list, and starts the accelerometer.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tradFlag = true;
		puzzleFlag = false;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Fullscreen is set on the parent activity's window, so this code expects to run embedded
		// inside a parent activity.
		this.getParent().getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.camera_main);
		initView();
		Display dis = getWindowManager().getDefaultDisplay();
		height = dis.getHeight();
		width = dis.getWidth();
		// A fresh list each time onCreate runs; the handler appends captured paths to it and the
		// bottom puzzle button hands it on.
		puzzleList = new ArrayList<String>();
		mPuzzleAdapt = new PuzzleAdapter(this, puzzleList);
		mPuzzleListView.setDivider(null);
		mPuzzleListView.setAdapter(mPuzzleAdapt);
		// Row 7 is the last row; onResume and the handler use the same row for lists shorter than
		// five entries.
		mPuzzleListView.setSelection(7);
		mPuzzleListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Rows count backwards from the bottom: row 7 is puzzleList index 0. With
						// 3 images, tapping row 7 gives 8-7=1, which is not greater than 3, so
						// index 0 is removed. Tapping row 4 gives 4>3, so the folder picker opens.
						if (8 - position > puzzleList.size()) {
							topLayout.setVisibility(View.INVISIBLE);
							mPuzzleBottom.setVisibility(View.INVISIBLE);
							if (layoutFlag) {
								// The surface is detached before the picker starts; onResume adds
								// a new Csurface when the user comes back.
								mCamLayout.removeView(csurface);
							} else {
								mCamLayoutOther.removeView(csurface);
							}
							cameraFolderFlag = true;
							Intent intent = new Intent(CameraMain.this,
									PickFolderActivity.class);
							startActivity(intent);
						} else {
							puzzleList.remove(7 - position);
							mPuzzleAdapt.notifyDataSetChanged();
							// A slot is free again, so the shutter is re-enabled even if eight
							// images had blocked it.
							takeFlag = true;
						}
					}
				});
		sensorMgr = (SensorManager) this.getSystemService(SENSOR_SERVICE);
		sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The listener only stores raw values; they are interpreted by get_rotate when the shutter
		// is pressed.
		sensorListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				sensor_x = event.values[0];
				sensor_y = event.values[1];
				sensor_z = event.values[2];
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		sensorMgr.registerListener(sensorListener, sensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	// 绑定view
	private void initView() {
		// Looks up every control and chooses between the two camera layouts from the screen
		// proportions. Sets the side-panel width, converts the display rotation to degrees, and
		// routes all listed buttons to onClick.
		mTradButton = (Button) this.findViewById(R.id.camera_tradition_btn);
		mPuzzleButton = (Button) this.findViewById(R.id.camera_puzzle_btn);
		mScaleSmall = (Button) this.findViewById(R.id.camscale_small_btn);
		mScaleMedium = (Button) this.findViewById(R.id.camscale_medium_btn);
		mScaleBig = (Button) this.findViewById(R.id.camscale_big_btn);
		mAutoButton = (Button) this.findViewById(R.id.auto_flash_btn);
		mOpenButton = (Button) this.findViewById(R.id.open_flash_btn);
		mCloseButton = (Button) this.findViewById(R.id.close_flash_btn);
		mCloseCamera = (Button) this.findViewById(R.id.camera_close_btn);
		mSwitchButton = (Button) this.findViewById(R.id.camera_switch_btn);
		mTakeButton = (Button) this.findViewById(R.id.camera_take_btn);
		mPuzzleBottomButton = (Button) this.findViewById(R.id.bottom_puzzle_btn);
		mSeekBarLayout = (FrameLayout) this.findViewById(R.id.seekbar_bottom);
		mSeekBarLayoutOther = (FrameLayout) this
				.findViewById(R.id.seekbar_bottom_other);
		mCamLayout = (RelativeLayout) this.findViewById(R.id.camera_layout);
		mCamLayoutOther = (RelativeLayout) this
				.findViewById(R.id.camera_layout_other);
		mFlashLayout = (LinearLayout) this
				.findViewById(R.id.camera_flash_layout);
		mCamscalLayout = (LinearLayout) this.findViewById(R.id.camscale_layout);
		mLayOne = (ImageView) this.findViewById(R.id.camera_seekbar_lay_one);
		trad_imageView = (ImageView) this.findViewById(R.id.style_popup_trad);
		puzzle_imageView = (ImageView) this
				.findViewById(R.id.style_popup_puzzle);
		mPuzzleBottom = (LinearLayout) this
				.findViewById(R.id.puzzle_bottom_layout);
		addStyleLayout = (FrameLayout) this
				.findViewById(R.id.add_camerastyle_layout);
		mPuzzleListView = (ListView) this.findViewById(R.id.puzzle_listview);
		mTopLayout = (FrameLayout) this.findViewById(R.id.control_button);
		mBaffLayout = (LinearLayout) this.findViewById(R.id.baff_layout);
		topLayout = (FrameLayout) this.findViewById(R.id.top_layout);

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Display disPlay = wm.getDefaultDisplay();
		int screenWidth = disPlay.getWidth();
		int screenHeight = disPlay.getHeight();
		bottomWidth = dip2px(this, 55);
		// Example at 800x480 and density 1.5: 800 - 480*4/3 = 160, and 55 dp is 83 px, so topWidth
		// is 77. At 960x640 and density 2: 960 - 853 - 110 = -3, which takes the branch below.
		topWidth = screenWidth - screenHeight * 4 / 3 - dip2px(this, 55);
		// A negative width means the 4:3 preview and the bottom bar cannot both fit, so the panel
		// collapses to 0 and the alternate layout is shown.
		if (topWidth < 0) {
			topWidth = 0;
			this.layoutFlag = false;
			mCamLayout.setVisibility(View.GONE);
			mCamLayoutOther.setVisibility(View.VISIBLE);
		} else {
			this.layoutFlag = true;
			mCamLayout.setVisibility(View.VISIBLE);
			mCamLayoutOther.setVisibility(View.GONE);
		}
		LayoutParams layoutParams = mTopLayout.getLayoutParams();
		layoutParams.width = topWidth;
		// A height of -1 is MATCH_PARENT: the panel spans the full height.
		layoutParams.height = -1;
		mTopLayout.setLayoutParams(layoutParams);
		dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		scream_oriention = this.getWindowManager().getDefaultDisplay()
				.getOrientation();
		// Maps the rotation index to degrees; get_rotate uses the result as an offset.
		switch (scream_oriention) {
		case 0:
			scream_oriention = 0;
			break;
		case 1:
			scream_oriention = 90;
			break;
		case 2:
			scream_oriention = 180;
			break;
		case 3:
			scream_oriention = 270;
			break;
		}
		mTradButton.setOnClickListener(this);
		mPuzzleButton.setOnClickListener(this);
		mScaleSmall.setOnClickListener(this);
		mScaleMedium.setOnClickListener(this);
		mScaleBig.setOnClickListener(this);
		mCloseCamera.setOnClickListener(this);
		mTakeButton.setOnClickListener(this);
		mSwitchButton.setOnClickListener(this);
		mAutoButton.setOnClickListener(this);
		mOpenButton.setOnClickListener(this);
		mCloseButton.setOnClickListener(this);
		mPuzzleBottomButton.setOnClickListener(this);
		trad_imageView.setOnClickListener(this);
		puzzle_imageView.setOnClickListener(this);
	}

	/**
	 * The static Csurface.mBitmap is shared across visits, so it is recycled here and in onStop
	 * before it can hold a bitmap from an earlier picture.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (Csurface.mBitmap != null && !Csurface.mBitmap.isRecycled()) {
			Csurface.mBitmap.recycle();
			Csurface.mBitmap = null;
		}
	}

	/**
	 * Builds a new Csurface each time the screen resumes, since onPause detached the old one.
	 * Restores default scale, flash and shutter state, and rebuilds the zoom strip for the current
	 * mode.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		csurface = new Csurface(this, handler);
		if (layoutFlag) {
			mCamLayout.addView(csurface, new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			// Added after the surface, so the focus frame draws above the preview.
			add_foucs_frame();
			mCamLayout.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					focusEvent = event;
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						// On models matching this name check, a tap is accepted only while
						// focusFlag is set. The tap also blocks the shutter, and both stay blocked
						// until a worker thread posts message 2 after 2.5 s (1.5 s in the other
						// layout) and the handler sets both flags again.
						if (getModel().equals("LT26i")
								|| getModel().contains("LT")) {
							if (focusFlag) {
								focus_frame.setVisibility(View.GONE);
								show_focus_frame(event, mCamLayout);
								csurface.cameraAutoFocus();
								focusFlag = false;
								takeFlag = false;
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											Thread.sleep(2500);
											handler.sendEmptyMessage(2);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}).start();
							}
						} else {
							// Other models refocus on every tap, with no timer and no change to
							// the shutter gate.
							focus_frame.setVisibility(View.GONE);
							show_focus_frame(event, mCamLayout);
							csurface.cameraAutoFocus();
						}
						break;
					}
					// Returning true consumes the gesture from ACTION_DOWN on, which is what lets
					// the ACTION_UP case above be delivered.
					return true;
				}
			});
		} else {
			mCamLayoutOther.addView(csurface, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			add_foucs_frame();
			mCamLayoutOther.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					focusEvent = event;
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						if (getModel().equals("LT26i")|| getModel().contains("LT")) {
							if (focusFlag) {
								focus_frame.setVisibility(View.GONE);
								show_focus_frame(event, mCamLayoutOther);
								csurface.cameraAutoFocus();
								focusFlag = false;
								takeFlag = false;
								new Thread(new Runnable() {
											@Override
											public void run() {
												try {
													Thread.sleep(1500);
													handler.sendEmptyMessage(2);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
											}
								}).start();
							}
						}else {
							focus_frame.setVisibility(View.GONE);
							show_focus_frame(event, mCamLayoutOther);
							csurface.cameraAutoFocus();
						}
						break;
					}
					return true;
				}
			});
		}
		rotateFlag = 1;
		if (sensorMgr != null) {
			sensorMgr.registerListener(sensorListener, sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		// Scrolls the list so the filled rows stay in view. For example, 6 images select row 2;
		// fewer than 5 keep row 7.
		if (puzzleList.size() > 0) {
			mPuzzleAdapt.notifyDataSetChanged();
			if (puzzleList.size() < 5) {
				mPuzzleListView.setSelection(7);
			} else if (puzzleList.size() == 5) {
				mPuzzleListView.setSelection(3);
			} else if (puzzleList.size() == 6) {
				mPuzzleListView.setSelection(2);
			} else if (puzzleList.size() == 7) {
				mPuzzleListView.setSelection(1);
			} else if (puzzleList.size() == 8) {
				mPuzzleListView.setSelection(0);
			}
		}
		tradClickFlag = true;
		puzzleClickFlag = true;
		// Scale state goes back to ratio 1.0 with only the small button visible. The next
		// MESSAGE_LOGO builds a ScaleView with this ratio.
		r = 1.0;
		scaleSmall = true;
		scaleMedium = false;
		scaleBig = false;
		mScaleSmall.setVisibility(View.VISIBLE);
		mScaleMedium.setVisibility(View.GONE);
		mScaleBig.setVisibility(View.GONE);
		takeFlag = true;
		// When csurface.flashFlag is set, flash restarts in auto mode, and the auto button is
		// shown to match.
		if (csurface.flashFlag) {
			csurface.setFlashMode(Parameters.FLASH_MODE_AUTO);
			mAutoButton.setVisibility(View.VISIBLE);
			mOpenButton.setVisibility(View.GONE);
			mCloseButton.setVisibility(View.GONE);
		}
		// The old strip is removed from the container for the mode it was in, before a new one is
		// built with fresh getPx limits.
		if (draw != null) {
			if (puzzleFlag) {
				mSeekBarLayoutOther.removeView(draw);
			} else {
				mSeekBarLayout.removeView(draw);
			}
		}
		getPx();
		draw = new DrawView(this);
		draw.setOnTouchListener(touchListener);
		topLayout.setVisibility(View.VISIBLE);
		// In puzzle mode the zoom strip goes into the alternate container, and the traditional
		// container is emptied.
		if (puzzleFlag) {
			mPuzzleBottom.setVisibility(View.VISIBLE);
			mSeekBarLayoutOther.addView(draw);
			mSeekBarLayout.removeAllViews();
		} else {
			mSeekBarLayout.addView(draw);
		}
	}

	/**
	 * Stops the accelerometer and detaches the surface and focus frame from whichever layout holds
	 * them; onResume adds new ones.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (sensorMgr != null) {
			sensorMgr.unregisterListener(sensorListener);
		}
		if (layoutFlag) {
			mCamLayout.removeView(csurface);
			mCamLayout.removeView(focus_frame);
		} else {
			mCamLayoutOther.removeView(csurface);
			mCamLayoutOther.removeView(focus_frame);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (Csurface.mBitmap != null && !Csurface.mBitmap.isRecycled()) {
			Csurface.mBitmap.recycle();
			Csurface.mBitmap = null;
		}
	}

	/**
	 * One dispatcher for all buttons: flash, camera switch, close, puzzle hand-off, scale ratio,
	 * shutter, and the two-step mode selection.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Flash buttons form a cycle, and the visible button shows the current mode: tapping auto
		// switches to on, on switches to off, and off switches back to auto. Nothing changes while
		// csurface has no camera.
		case R.id.auto_flash_btn:
			mCamera = csurface.camera;
			if (mCamera != null) {
				csurface.setFlashMode(Parameters.FLASH_MODE_ON);
				mAutoButton.setVisibility(View.GONE);
				mOpenButton.setVisibility(View.VISIBLE);
				mCloseButton.setVisibility(View.GONE);
			}
			break;
		case R.id.open_flash_btn:
			mCamera = csurface.camera;
			if (mCamera != null) {
				csurface.setFlashMode(Parameters.FLASH_MODE_OFF);
				mAutoButton.setVisibility(View.GONE);
				mOpenButton.setVisibility(View.GONE);
				mCloseButton.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.close_flash_btn:
			mCamera = csurface.camera;
			if (mCamera != null) {
				csurface.setFlashMode(Parameters.FLASH_MODE_AUTO);
				mAutoButton.setVisibility(View.VISIBLE);
				mOpenButton.setVisibility(View.GONE);
				mCloseButton.setVisibility(View.GONE);
			}
			break;
		// Removes the current surface and scale view, then builds a replacement for the other
		// camera.
		case R.id.camera_switch_btn:
			if (csurface != null) {
				if (layoutFlag) {
					mCamLayout.removeView(csurface);
					mCamLayout.removeView(scaleView);
				} else {
					mCamLayoutOther.removeView(csurface);
					mCamLayoutOther.removeView(scaleView);
				}
			}
			// The static flag is flipped before the new Csurface is constructed, so the
			// constructor already sees the new value.
			if (Csurface.isFrontCamera) {
				Csurface.isFrontCamera = false;
				csurface = new Csurface(this, handler);
				if (layoutFlag) {
					mCamLayout.addView(csurface,
							new LinearLayout.LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.FILL_PARENT));
				} else {
					mCamLayoutOther.addView(csurface,
							new LinearLayout.LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.FILL_PARENT));
				}
				// Overlay width is the screen width minus the side panel, minus the 55 dp bar in
				// the layoutFlag layout. For example, 800 - 77 - 83 = 640 px.
				LinearLayout.LayoutParams paramFront;
				scaleView = new ScaleView(this);
				scaleView.setScaleRatio(r);
				if (layoutFlag) {
					paramFront = new LinearLayout.LayoutParams(width
							- topWidth - dip2px(this, 55), -1);
					mCamLayout.addView(scaleView, paramFront);
				} else {
					paramFront = new LinearLayout.LayoutParams(width
							- topWidth, -1);
					mCamLayoutOther.addView(scaleView, paramFront);
				}

			} else {
				Csurface.isFrontCamera = true;
				csurface = new Csurface(this, handler);
				if (layoutFlag) {
					mCamLayout.addView(csurface,
							new LinearLayout.LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.FILL_PARENT));
				} else {
					mCamLayoutOther.addView(csurface,
							new LinearLayout.LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.FILL_PARENT));
				}
				LinearLayout.LayoutParams paramBack;
				scaleView = new ScaleView(this);
				scaleView.setScaleRatio(r);
				if (layoutFlag) {
					paramBack = new LinearLayout.LayoutParams(width - topWidth
							- dip2px(this, 55), -1);
					mCamLayout.addView(scaleView, paramBack);
				} else {
					paramBack = new LinearLayout.LayoutParams(width - topWidth,
							-1);
					mCamLayoutOther.addView(scaleView, paramBack);
				}
			}
			break;
		case R.id.camera_close_btn:
			// Controls are hidden and the surface detached before finish; the back key takes the
			// same steps.
			topLayout.setVisibility(View.INVISIBLE);
			if (puzzleFlag) {
				mPuzzleBottom.setVisibility(View.INVISIBLE);
			} else {
				mSeekBarLayout.setVisibility(View.INVISIBLE);
			}
			if (layoutFlag) {
				mCamLayout.removeView(csurface);
			} else {
				mCamLayoutOther.removeView(csurface);
			}
			CameraMain.this.finish();
			break;
		case R.id.bottom_puzzle_btn:
			// A puzzle needs at least two images; with fewer, a toast is shown and nothing else
			// changes.
			if (puzzleList.size() < 2) {
				Toast.makeText(this, "至少需要两张图片", Toast.LENGTH_SHORT).show();
				return;
			}
			topLayout.setVisibility(View.INVISIBLE);
			if (puzzleFlag) {
				mPuzzleBottom.setVisibility(View.INVISIBLE);
			} else {
				mSeekBarLayout.setVisibility(View.INVISIBLE);
			}
			if (layoutFlag) {
				mCamLayout.removeView(csurface);
			} else {
				mCamLayoutOther.removeView(csurface);
			}
			// Copies the paths in capture order, oldest first, into the array handed to the puzzle
			// screen.
			String[] imgs = new String[puzzleList.size()];
			for (int i = 0; i < puzzleList.size(); i++) {
				imgs[i] = puzzleList.get(i);
			}
			PocoCBeautyMain.main.onCameraToPuzzles(imgs);
			break;
		// Tapping a scale button moves to the next state: small goes to medium with ratio 4/3,
		// medium goes to big with 0.5625, and big goes back to small with 1.0. The old overlay is
		// replaced by one built with the new ratio.
		case R.id.camscale_small_btn:
			// Logs the event id with the current time in whole seconds.
			Tongji.writeStrToFile(this, "event_id=109013&event_time="
					+ (System.currentTimeMillis() / 1000));
			scaleSmall = false;
			scaleMedium = true;
			scaleBig = false;
			mScaleSmall.setVisibility(View.GONE);
			mScaleMedium.setVisibility(View.VISIBLE);
			mScaleBig.setVisibility(View.GONE);
			if (scaleView != null) {
				if (layoutFlag) {
					mCamLayout.removeView(scaleView);
				} else {
					mCamLayoutOther.removeView(scaleView);
				}
			}
			r = 1.3333333333333333d;
			scaleView = new ScaleView(this);
			scaleView.setScaleRatio(r);
			LinearLayout.LayoutParams params;
			if (layoutFlag) {
				// A height of -2 is WRAP_CONTENT here, unlike the -1 (MATCH_PARENT) used when
				// overlays are rebuilt elsewhere.
				params = new LinearLayout.LayoutParams(width - topWidth
						- dip2px(this, 55), -2);
				mCamLayout.addView(scaleView, params);
			} else {
				params = new LinearLayout.LayoutParams(width - topWidth, -2);
				mCamLayoutOther.addView(scaleView, params);
			}
			break;
		case R.id.camscale_medium_btn:
			Tongji.writeStrToFile(this, "event_id=109013&event_time="
					+ (System.currentTimeMillis() / 1000));
			scaleSmall = false;
			scaleMedium = false;
			scaleBig = true;
			mScaleSmall.setVisibility(View.GONE);
			mScaleMedium.setVisibility(View.GONE);
			mScaleBig.setVisibility(View.VISIBLE);
			if (scaleView != null) {
				if (layoutFlag) {
					mCamLayout.removeView(scaleView);
				} else {
					mCamLayoutOther.removeView(scaleView);
				}
			}
			r = 0.5625;
			scaleView = new ScaleView(this);
			scaleView.setScaleRatio(r);
			LinearLayout.LayoutParams params2;
			if (layoutFlag) {
				params2 = new LinearLayout.LayoutParams(width - topWidth
						- dip2px(this, 55), -2);
				mCamLayout.addView(scaleView, params2);
			} else {
				params2 = new LinearLayout.LayoutParams(width - topWidth, -2);
				mCamLayoutOther.addView(scaleView, params2);
			}
			break;
		case R.id.camscale_big_btn:
			Tongji.writeStrToFile(this, "event_id=109013&event_time="
					+ (System.currentTimeMillis() / 1000));
			scaleSmall = true;
			scaleMedium = false;
			scaleBig = false;
			mScaleSmall.setVisibility(View.VISIBLE);
			mScaleMedium.setVisibility(View.GONE);
			mScaleBig.setVisibility(View.GONE);
			if (scaleView != null) {
				if (layoutFlag) {
					mCamLayout.removeView(scaleView);
				} else {
					mCamLayoutOther.removeView(scaleView);
				}
			}
			r = 1.0;
			scaleView = new ScaleView(this);
			scaleView.setScaleRatio(r);
			LinearLayout.LayoutParams params3;
			if (layoutFlag) {
				params3 = new LinearLayout.LayoutParams(width - topWidth
						- dip2px(this, 55), -2);
				mCamLayout.addView(scaleView, params3);
			} else {
				params3 = new LinearLayout.LayoutParams(width - topWidth, -2);
				mCamLayoutOther.addView(scaleView, params3);
			}
			break;
		case R.id.camera_take_btn:
			// With eight images already in puzzle mode, the toast is shown and the gate is closed,
			// so the capture below is skipped.
			if ((puzzleFlag) && (puzzleList.size() == 8)) {
				Toast.makeText(this, "最多只需要八张图片", Toast.LENGTH_SHORT).show();
				takeFlag = false;
			}
			// Orientation is sampled at the moment of capture, so rotateFlag reflects how the
			// device is held for this shot.
			sensor_update(sensor_x, sensor_y, sensor_z);
			if (takeFlag) {
				if (puzzleFlag) {
					mSeekBarLayoutOther.setVisibility(View.INVISIBLE);
				} else {
					mSeekBarLayout.setVisibility(View.INVISIBLE);
				}
				csurface.takePicture();
				takeFlag = false;
			}
			break;
		// The first tap only shows the style chooser. The second tap closes it and applies
		// traditional mode: zoom strip and mLayOne in the main container, scale buttons visible.
		// The icons below then show which mode is active.
		case R.id.camera_tradition_btn:
			if (tradClickFlag) {
				addStyleLayout.setVisibility(View.VISIBLE);
				mSeekBarLayout.setVisibility(View.GONE);
				tradClickFlag = false;
			} else {
				addStyleLayout.setVisibility(View.GONE);
				if (csurface.isZoomSupported()) {
					mSeekBarLayout.setVisibility(View.VISIBLE);
				}
				mPuzzleBottom.setVisibility(View.GONE);
				mCamscalLayout.setVisibility(View.VISIBLE);
				if (draw != null) {
					mSeekBarLayoutOther.removeView(draw);
					mSeekBarLayout.removeView(draw);
					mSeekBarLayout.removeView(mLayOne);
				}
				getPx();
				draw = new DrawView(this);
				draw.setOnTouchListener(touchListener);
				mSeekBarLayout.addView(mLayOne);
				mSeekBarLayout.addView(draw);

				mTradButton.setVisibility(View.VISIBLE);
				mPuzzleButton.setVisibility(View.GONE);
				tradFlag = true;
				puzzleFlag = false;
				tradClickFlag = true;
			}
			if (tradFlag) {
				trad_imageView
						.setBackgroundResource(R.drawable.style_trad_over);
			} else {
				trad_imageView.setBackgroundResource(R.drawable.style_trad);
			}
			if (puzzleFlag) {
				puzzle_imageView
						.setBackgroundResource(R.drawable.style_puzzle_over);
			} else {
				puzzle_imageView.setBackgroundResource(R.drawable.style_puzzle);
			}
			break;
		// Same two-tap pattern for puzzle mode. The zoom strip goes into the alternate container
		// only if the camera supports zoom; otherwise that container is hidden.
		case R.id.camera_puzzle_btn:
			if (puzzleClickFlag) {
				addStyleLayout.setVisibility(View.VISIBLE);
				mSeekBarLayout.setVisibility(View.GONE);
				mPuzzleBottom.setVisibility(View.GONE);
				puzzleClickFlag = false;
			} else {
				addStyleLayout.setVisibility(View.GONE);
				mSeekBarLayout.setVisibility(View.GONE);
				mPuzzleBottom.setVisibility(View.VISIBLE);
				if (draw != null) {
					mSeekBarLayoutOther.removeView(draw);
					mSeekBarLayout.removeView(draw);
					mSeekBarLayout.removeView(mLayOne);
				}
				getPx();
				draw = new DrawView(this);
				draw.setOnTouchListener(touchListener);
				if (csurface.isZoomSupported()) {
					mSeekBarLayoutOther.setVisibility(View.VISIBLE);
					mSeekBarLayoutOther.addView(draw);
				} else {
					mSeekBarLayoutOther.setVisibility(View.GONE);
				}
				mCamscalLayout.setVisibility(View.INVISIBLE);
				mTradButton.setVisibility(View.GONE);
				mPuzzleButton.setVisibility(View.VISIBLE);
				tradFlag = false;
				puzzleFlag = true;
				puzzleClickFlag = true;
			}
			if (tradFlag) {
				trad_imageView
						.setBackgroundResource(R.drawable.style_trad_over);
			} else {
				trad_imageView.setBackgroundResource(R.drawable.style_trad);
			}
			if (puzzleFlag) {
				puzzle_imageView
						.setBackgroundResource(R.drawable.style_puzzle_over);
			} else {
				puzzle_imageView.setBackgroundResource(R.drawable.style_puzzle);
			}
			break;
		// Picking traditional in the chooser rebuilds the scale overlay with the current ratio and
		// applies the same state as the second tap on the traditional button.
		case R.id.style_popup_trad:
			Tongji.writeStrToFile(this, "event_id=109010&event_time="
					+ (System.currentTimeMillis() / 1000));
			if (scaleView != null) {
				if (layoutFlag) {
					mCamLayout.removeView(scaleView);
				} else {
					mCamLayoutOther.removeView(scaleView);
				}
			}
			scaleView = new ScaleView(this);
			scaleView.setScaleRatio(r);
			LinearLayout.LayoutParams param;
			if (layoutFlag) {
				param = new LinearLayout.LayoutParams(width - topWidth
						- dip2px(this, 55), -1);
				mCamLayout.addView(scaleView, param);
			} else {
				param = new LinearLayout.LayoutParams(width - topWidth, -1);
				mCamLayoutOther.addView(scaleView, param);
			}
			addStyleLayout.setVisibility(View.GONE);
			if (csurface.isZoomSupported()) {
				mSeekBarLayout.setVisibility(View.VISIBLE);
			}
			mPuzzleBottom.setVisibility(View.GONE);
			mCamscalLayout.setVisibility(View.VISIBLE);
			if (draw != null) {
				mSeekBarLayoutOther.removeView(draw);
				mSeekBarLayout.removeView(draw);
				mSeekBarLayout.removeView(mLayOne);
			}
			getPx();
			draw = new DrawView(this);
			draw.setOnTouchListener(touchListener);
			mSeekBarLayout.addView(mLayOne);
			mSeekBarLayout.addView(draw);

			mTradButton.setVisibility(View.VISIBLE);
			mPuzzleButton.setVisibility(View.GONE);
			tradFlag = true;
			puzzleFlag = false;
			tradClickFlag = true;
			break;
		// Puzzle mode has no scale overlay, so it is removed and the reference cleared. After
		// that, scaleView != null checks elsewhere skip it until something builds a new one.
		case R.id.style_popup_puzzle:
			Tongji.writeStrToFile(this, "event_id=109012&event_time="
					+ (System.currentTimeMillis() / 1000));
			if (scaleView != null) {
				if (layoutFlag) {
					mCamLayout.removeView(scaleView);
				} else {
					mCamLayoutOther.removeView(scaleView);
				}
				scaleView = null;
			}
			addStyleLayout.setVisibility(View.GONE);
			mSeekBarLayout.setVisibility(View.GONE);
			mPuzzleBottom.setVisibility(View.VISIBLE);
			if (draw != null) {
				mSeekBarLayoutOther.removeView(draw);
				mSeekBarLayout.removeView(draw);
				mSeekBarLayout.removeView(mLayOne);
			}
			getPx();
			draw = new DrawView(this);
			draw.setOnTouchListener(touchListener);
			if (csurface.isZoomSupported()) {
				mSeekBarLayoutOther.setVisibility(View.VISIBLE);
				mSeekBarLayoutOther.addView(draw);
			} else {
				mSeekBarLayoutOther.setVisibility(View.GONE);
			}
			mCamscalLayout.setVisibility(View.INVISIBLE);
			mTradButton.setVisibility(View.GONE);
			mPuzzleButton.setVisibility(View.VISIBLE);
			tradFlag = false;
			puzzleFlag = true;
			puzzleClickFlag = true;
			break;
		default:
			break;
		}
	}

	/**
	 * Created on the activity's main thread, so messages from the worker threads below are handled
	 * on that thread and may touch views.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The preview size replaces initView's 4:3 estimate. Example: width 800, height 480,
			// preview 640x480: 480*640/480 = 640, and 800 - 640 - 83 gives 77.
			if (msg.what == Csurface.MESSAGE_LOGO) {
				Camera.Size previewSize = csurface.getPreviewSize();

				if (layoutFlag) {
					topWidth = width
							- (height * previewSize.width / previewSize.height)
							- bottomWidth;
				} else {
					topWidth = width
							- (height * previewSize.width / previewSize.height);
				}
				if (topWidth < 0) {
					topWidth = 0;
				}
				LayoutParams layoutParams = mTopLayout.getLayoutParams();
				layoutParams.width = topWidth;
				layoutParams.height = -1;
				mTopLayout.setLayoutParams(layoutParams);
				// Any attached scale overlay is removed here. The new ScaleView is only attached
				// in traditional mode.
				if (scaleView != null) {
					if (layoutFlag) {
						mCamLayout.removeView(scaleView);
					} else {
						mCamLayoutOther.removeView(scaleView);
					}
				}
				scaleView = new ScaleView(CameraMain.this);
				scaleView.setScaleRatio(r);
				LinearLayout.LayoutParams params;
				// The overlay is attached only in traditional mode.
				if (!puzzleFlag) {
					if (layoutFlag) {
						params = new LinearLayout.LayoutParams(width
								- topWidth - bottomWidth, -1);
						mCamLayout.addView(scaleView, params);
					} else {
						params = new LinearLayout.LayoutParams(width
								- topWidth, -1);
						mCamLayoutOther.addView(scaleView, params);
					}
				}
				// Flash, zoom and switch controls are shown only when the camera supports them;
				// the switch button needs at least two cameras.
				if (!csurface.isSupportedFlash()) {
					mFlashLayout.setVisibility(View.GONE);
				} else {
					mFlashLayout.setVisibility(View.VISIBLE);
				}
				if (!csurface.isZoomSupported()) {
					mSeekBarLayout.setVisibility(View.GONE);
				} else {
					mSeekBarLayout.setVisibility(View.VISIBLE);
				}
				if (csurface.getNumberOfCameras() >= 2) {
					mSwitchButton.setVisibility(View.VISIBLE);
				} else {
					mSwitchButton.setVisibility(View.GONE);
				}
				mBaffLayout.setVisibility(View.GONE);
			} else if (msg.what == Csurface.MESSAGE_LOGO_FINISH) {
				CameraMain.this.finish();
				csurface.releaseBitmap();
			} else if (msg.what == Csurface.MESSAGE_LOGO_CALL) {
				// In puzzle mode a finished shot is appended while fewer than eight are stored.
				// Preview restarts for the next shot, and the zoom strip is rebuilt in the puzzle
				// container.
				if (puzzleFlag) {
					if (puzzleList.size() < 8) {
						puzzleList.add(Csurface.path);
						mPuzzleAdapt.notifyDataSetChanged();
						if (puzzleList.size() == 5) {
							mPuzzleListView.setSelection(3);
						} else if (puzzleList.size() == 6) {
							mPuzzleListView.setSelection(2);
						} else if (puzzleList.size() == 7) {
							mPuzzleListView.setSelection(1);
						} else if (puzzleList.size() == 8) {
							mPuzzleListView.setSelection(0);
						}
						csurface.camera.startPreview();
						mPuzzleBottom.setVisibility(View.VISIBLE);
						mCamscalLayout.setVisibility(View.INVISIBLE);
						if (draw != null) {
							mSeekBarLayoutOther.removeView(draw);
							mSeekBarLayoutOther.setVisibility(View.VISIBLE);
							mSeekBarLayout.removeView(draw);
							mSeekBarLayout.removeView(mLayOne);
							mSeekBarLayout.setVisibility(View.GONE);
						}
						getPx();
						draw = new DrawView(CameraMain.this);
						draw.setOnTouchListener(touchListener);
						mSeekBarLayoutOther.addView(draw);
						if (scaleView != null) {
							if (layoutFlag) {
								mCamLayout.removeView(scaleView);
							} else {
								mCamLayoutOther.removeView(scaleView);
							}
						}
						mSeekBarLayout.setVisibility(View.INVISIBLE);
						// The eighth image closes the shutter gate; earlier images reopen it.
						if (puzzleList.size() == 8) {
							takeFlag = false;
						} else {
							takeFlag = true;
						}
					} else {
						takeFlag = false;
					}
				} else {
					// In traditional mode the single picture path is handed straight to the beauty
					// screen.
					PocoCBeautyMain.main.optenBeautyFromOut(Csurface.path);
				}
				// The bitmap is released after either branch, once the path has been used.
				csurface.releaseBitmap();
			} else if (msg.what == MESSAGE_UPDATE) {
				// Answers the delayed post from centerScaleAnimation with a random value that
				// picks the frame image.
				CameraMain.this.set_vf_st(Math.random());
			} else if (msg.what == 2) {
				// Sent by the focus timers in the touch listeners; ends the blocking period they
				// started.
				focusFlag = true;
				takeFlag = true;
			} else if (msg.what == Csurface.MESSAGE_LOGO_BUFF) {
				// In traditional mode the controls are hidden and the surface detached; puzzle
				// mode keeps the preview running.
				if (!puzzleFlag) {
					topLayout.setVisibility(View.INVISIBLE);
					mSeekBarLayout.setVisibility(View.INVISIBLE);
					if (layoutFlag) {
						mCamLayout.removeView(csurface);
					} else {
						mCamLayoutOther.removeView(csurface);
					}
				}
			}
		}
	};

	/**
	 * The current zoom strip; it is rebuilt with new limits on every mode change, so it must be
	 * removed from both containers first.
	 */
	private DrawView draw;

	/**
	 * Maps finger height to zoom: the top of the strip is full zoom and the bottom is none.
	 * Example with zoomMax 30 and drawHeightMax 389: y=100 gives 30/389*289 ≈ 22.3, sent as 22;
	 * y=389 gives 0.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The drawn marker moves only inside the calibrated range, but zoom is computed from
			// the raw y of every event.
			if ((event.getY() > drawHeightMin) && (event.getY() <= drawHeightMax)) {
				draw.currentY = event.getY();
			}
			float zoom_f = ((float) Csurface.zoomMax / drawHeightMax)
					* (drawHeightMax - (event.getY()));
			if (csurface.isZoomSupported()) {
				csurface.setZoom((int) zoom_f);
			}
			draw.invalidate();
			return true;
		}
	};

	// -----star--setscream_oriention---
	private void sensor_update(float center_x, float center_y, float center_z) {
		// Ignores its arguments and reads the fields through get_rotate. 180 maps to rotateFlag 2,
		// 0 to 3, and 90 or 270 (including the fallback) to 1.
		int d = get_rotate();
		if (d == 180) {
			rotateFlag = 2;
		}
		if (d == 0) {
			rotateFlag = 3;
		}
		if (d == 90 || d == 270) {
			rotateFlag = 1;
		}
	}

	private int get_rotate() {
		// Tilt angle from the accelerometer, plus screen rotation and 90. Example: x=0, y=9.8
		// gives 90, then 90+0+90 = 180, which falls in the 150..210 window and returns 270. x=9.8,
		// y=0 gives 0, then 90, which returns 180.
		double angle = Math.atan2(sensor_y, sensor_x);
		int d = (int) (Math.toDegrees(angle) + 360) % 360;
		d = (d + scream_oriention + 90) % 360;
		// Each window spans 30 degrees either side of a quadrant. Angles in the gaps, such as 45,
		// keep the default of 90.
		int rotat = 90;
		if (d < 210 && d > 150) {
			rotat = 270;
		} else if ((d >= 0 && d < 30) || (d <= 360 && d > 330)) {
			rotat = 90;
		} else if (d > 240 && d < 300) {
			rotat = 0;
		} else if (d > 60 && d < 120) {
			rotat = 180;
		}
		return rotat;
	}

	// ---end-setscream_oriention---

	private void popupWindow(View v) {
		// Builds a style popup with its own copies of the two icons, highlights the active mode,
		// and shows it near the given view. Each icon applies its mode with the same steps as the
		// matching onClick cases and closes the popup first.
		View view = getLayoutInflater().inflate(
				R.layout.camera_style_select_popup, null);
		ImageView trad_imageView = (ImageView) view
				.findViewById(R.id.style_popup_trad);
		ImageView puzzle_imageView = (ImageView) view
				.findViewById(R.id.style_popup_puzzle);

		if (tradFlag) {
			trad_imageView.setBackgroundResource(R.drawable.style_trad_over);
		} else if (puzzleFlag) {
			puzzle_imageView
					.setBackgroundResource(R.drawable.style_puzzle_over);
		}
		trad_imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stylePopup.dismiss();

				if (csurface.isZoomSupported()) {
					mSeekBarLayout.setVisibility(View.VISIBLE);
				}
				mPuzzleBottom.setVisibility(View.GONE);
				mCamscalLayout.setVisibility(View.VISIBLE);
				if (draw != null) {
					mSeekBarLayoutOther.removeView(draw);
					mSeekBarLayout.removeView(draw);
					mSeekBarLayout.removeView(mLayOne);
				}
				getPx();
				draw = new DrawView(CameraMain.this);
				draw.setOnTouchListener(touchListener);
				mSeekBarLayout.addView(mLayOne);
				mSeekBarLayout.addView(draw);

				mTradButton.setVisibility(View.VISIBLE);
				mPuzzleButton.setVisibility(View.GONE);
				tradFlag = true;
				puzzleFlag = false;
				tradClickFlag = true;

			}
		});
		puzzle_imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				stylePopup.dismiss();

				mSeekBarLayout.setVisibility(View.GONE);
				mPuzzleBottom.setVisibility(View.VISIBLE);
				if (draw != null) {
					mSeekBarLayoutOther.removeView(draw);
					mSeekBarLayout.removeView(draw);
					mSeekBarLayout.removeView(mLayOne);
				}
				getPx();
				draw = new DrawView(CameraMain.this);
				draw.setOnTouchListener(touchListener);
				if (csurface.isZoomSupported()) {
					mSeekBarLayoutOther.setVisibility(View.VISIBLE);
					mSeekBarLayoutOther.addView(draw);
				} else {
					mSeekBarLayoutOther.setVisibility(View.GONE);
				}
				mCamscalLayout.setVisibility(View.INVISIBLE);
				mTradButton.setVisibility(View.GONE);
				mPuzzleButton.setVisibility(View.VISIBLE);
				tradFlag = false;
				puzzleFlag = true;
				puzzleClickFlag = true;
			}
		});
		stylePopup = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// Shown against the right edge, 45 px in, and shifted vertically by the view's top on
		// screen minus half the screen height.
		stylePopup.showAtLocation(v, Gravity.RIGHT, 45, location[1] - screenHeight / 2);
	}

	/**
	 * True only when the package manager reports the camera system feature.
	 */
	private boolean checkCameraHardware(Context context) {
		if (context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			return true;
		} else {
			return false;
		}
	}

	public static String getModel() {
		new Build();
		return Build.MODEL;
	}

	/**
	 * Rounds to the nearest pixel. Example: 55 dp at density 1.5 is 82.5 + 0.5 = 83.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Sets the zoom strip's touch range from the screen height, with per-model adjustments.
	 * Example at height 480 for models not listed: max = 480 - 96 + 5 = 389, min = 40 + 2 = 42. At
	 * 720: max = 720 - 152 + 35 = 603, min = 62.
	 */
	private void getPx() {
		if (!getModel().equals("T2")) {// T2是专用
			if (height == 240) {
				drawHeightMax = height - ((height / 5) + 6);
				drawHeightMin = (height / 12) + 2;
				
			} else if (height == 320) {
				drawHeightMax = height - ((height / 5) + 2);
				drawHeightMin = (height / 12) + 2;
				
			} else if (height == 480) {
				if (getModel().equals("Dell Streak")) {
					drawHeightMax = height - (height / 5) + 31;
					drawHeightMin = (height / 12) - 13;
					
				} else if (getModel().equals("GT-I9000")) {
					drawHeightMax = height - (height / 5) + 5;
					drawHeightMin = (height / 12) + 2;
				} else {
					drawHeightMax = height - (height / 5) + 5;
					drawHeightMin = (height / 12) + 2;
				}
			} else if (height == 600) {
				drawHeightMax = height - ((height / 5) + 6) + 35;
				drawHeightMin = (height / 12) - 7;
				
			} else if (height == 720) {
				drawHeightMax = height - ((height / 5) + 8) + 35;
				drawHeightMin = (height / 12) + 2;
				
			} else {
				if (getModel().equals("MEIZU MX")) {
					drawHeightMax = height - ((height / 5) + 8) + 20;
					drawHeightMin = (height / 12) + 2;
				} else if (getModel().equals("M030")) {
					drawHeightMax = height - ((height / 5) + 8) + 20;
					drawHeightMin = (height / 12) + 2;
					
				} else {
					drawHeightMax = height - ((height / 5) + 8);
					drawHeightMin = (height / 12) + 2;
					
				}
			}
		} else {
			// The model checked at the top gets fixed limits that do not depend on screen height.
			drawHeightMax = 534;
			drawHeightMin = 28;
		}
	}

	/**
	 * Back is handled here: only a first, non-repeated press closes the screen. Other keys go to
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			topLayout.setVisibility(View.INVISIBLE);
			if (puzzleFlag) {
				mPuzzleBottom.setVisibility(View.INVISIBLE);
			} else {
				mSeekBarLayout.setVisibility(View.INVISIBLE);
			}
			if (layoutFlag) {
				mCamLayout.removeView(csurface);
			} else {
				mCamLayoutOther.removeView(csurface);
			}
			CameraMain.this.finish();
		}

		// Every back press returns true, so repeated presses are consumed without closing the
		// screen a second time.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Adds a hidden, centered focus frame to whichever camera layout is active. onResume calls it
	 * after adding the surface, and onPause removes it.
	 */
	private void add_foucs_frame() {
		focus_frame = new ImageView(this);
		focus_frame.setImageResource(R.drawable.lcamera_focus_frame);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		if (layoutFlag) {
			mCamLayout.addView(focus_frame, lp);
		} else {
			mCamLayoutOther.addView(focus_frame, lp);
		}
		focus_frame.setVisibility(View.GONE);
	}

	private void show_focus_frame(MotionEvent event, RelativeLayout camLayout) {
		LayoutParams lp2 = camLayout.getLayoutParams();
		int dh = lp2.width;
		focus_frame.setImageResource(R.drawable.lcamera_focus_frame1);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		// Centers the frame on the touch point, offset by the layout's width from its layout
		// params. Example: tap x=300, frame 100 wide, layout width 0 gives a left margin of 250.
		params.leftMargin = (int) (event.getX() - focus_frame.getWidth() / 2 + dh);
		params.topMargin = (int) (event.getY() - focus_frame.getHeight() / 2);
		focus_frame.setLayoutParams(params);
		focus_frame.setVisibility(View.VISIBLE);
		centerScaleAnimation();
	}

	/**
	 * Shrinks the frame from full to half size over 300 ms and keeps it there. A worker thread
	 * then posts MESSAGE_UPDATE after one second, so set_vf_st swaps the image.
	 */
	private void centerScaleAnimation() {
		centerScaleAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		centerScaleAnimation.setDuration(300);
		centerScaleAnimation.setFillAfter(true);
		centerScaleAnimation
				.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}
				});
		focus_frame.setAnimation(centerScaleAnimation);
		centerScaleAnimation.startNow();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					handler.sendEmptyMessage(MESSAGE_UPDATE);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 拍摄对焦后图片的显示状态
	private void set_vf_st(double d) {
		// Hides the frame and picks its final image from d in [0,1): d*10 of 5 or more picks
		// frame2, so d=0.62 gives 6 and frame2, while d=0.31 gives 3 and frame3. The 0.5-to-0.5
		// animation holds half size for one second and is not kept afterwards.
		focus_frame.setVisibility(View.GONE);
		centerScaleAnimation = new ScaleAnimation(0.5f, 0.5f, 0.5f, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		centerScaleAnimation.setDuration(1000);
		centerScaleAnimation.setFillAfter(false);
		int d_show = (int) (d * 10);
		if (d_show >= 5) {
			focus_frame.setImageResource(R.drawable.lcamera_focus_frame2);
		} else {
			focus_frame.setImageResource(R.drawable.lcamera_focus_frame3);
		}
		focus_frame.setAnimation(centerScaleAnimation);
		centerScaleAnimation.startNow();
	}
	
}
