/*
 * Shows the image named by the "imagepath" intent extra inside a ClipView crop frame, and lets the
 * user pick a crop ratio, rotate the image and save the cropped result as a JPEG. onCreate reads
 * the path and wires the buttons. onStart builds a fresh ClipView on every start, reapplies the
 * current ratio, and shows a move prompt that a background thread removes through the handler
 * after two seconds. The scale buttons open a popup whose choices set the ratio, and the beautify
 * button writes the cropped bitmap to external storage or the cache directory. onStop recycles
 * that bitmap and clears the ClipView, and static fields expose the handler, context and screen
 * density to other classes.
 */
package cn.garmevio.foodcamera.wblog_camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.wblog_camera.ClipView.OnCreateBitmapListener;

import dalvik.system.VMRuntime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class CameraScaleActivity extends Activity implements OnClickListener {

    /**
     * Passed to the Dalvik VMRuntime in onCreate as the target fraction of the heap kept in use.
     */
    private static final float TARGET_HEAP_UTILIZATION = 0.75F;
    private ImageView mImageView;
    private ImageView mImageTop;
    private ImageView mImageBottom;
    private Button mSelectAgainButton;
    private Button mScale_smallbtn;
    private Button mScale_medibtn;
    private Button mScale_bigbtn;
    private Button mBeautyButton;
    private ClipView mClipView;
    private String imagePath;
    private FrameLayout mFlayout;
    private FrameLayout mFlayoutOther;
    private LinearLayout mRoateLayout;
    /**
     * Screen density, set in onCreate; until then it is 0, so getRealPixel returns 0.
     */
    public static float mDensity;
    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private int mWidth;
    private int mHeight;
    public Bitmap clipBitmap;
    /**
     * Static copy of the instance handler, so other classes can post messages that finish this
     * activity.
     */
    public static Handler mHandler;
    public static boolean flag = false;
    public static Context mScaleContext;
    private int id = 0;
    private float scaleWidth = 1;
    private float scaleHeight = 1;
    private double scaleX = 1;
    private double scaleY = 1;
    private ArrayList<SoftReference<Bitmap>> mBitmapRefs = new ArrayList<SoftReference<Bitmap>>();
    /**
     * Current crop ratio: 1, 4/3 or 16/9. onStart reapplies it to each new ClipView, so a choice
     * survives a stop and restart.
     */
    private double  r     =    1;
    private int cut_btn_st =0;
    private PopupWindow scalePopup = null;
    /**
     * The three size flags mark the selected ratio so the popup can highlight it; the click flags
     * below decide whether a tap on a scale button may open the popup.
     */
    private boolean smallFlag ;
    private boolean mediumFlag ;
    private boolean bigFlag;
    private boolean smallClickFlag;
    private boolean mediumClickFlag;
    private boolean bigClickFlag;
    private String mImagePath;
    private int switchFlag ;
    private ImageView mPromptView;
    /**
     * Message code the handler matches to remove the move prompt.
     */
    private int MESS_REMOVE_VIEW = 11;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
        mScaleContext = this;
        mDensity = getResources().getDisplayMetrics().density;
        // The handler field initializer has already run by now, so a non-null handler is
        // published.
        mHandler = handler;
        // Title and fullscreen flags must be set before setContentView, or requestWindowFeature
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = getIntent();
        // May be null if the extra is missing; ClipView.setImage receives it unchanged in onStart.
        imagePath = intent.getStringExtra("imagepath");
        setContentView(R.layout.camera_scale_select);
        // Must follow setContentView, because findViewById searches the inflated layout.
        initView();


    }

    private void initView(){
        mSelectAgainButton = (Button)findViewById(R.id.select_again_button);
        mScale_smallbtn = (Button)findViewById(R.id.select_button_small);
        mScale_medibtn =  (Button)findViewById(R.id.select_button_medium);
        mScale_bigbtn = (Button)findViewById(R.id.select_button_big);
        mBeautyButton = (Button)findViewById(R.id.beautify_button);
        mLeftBtn = (ImageView)findViewById(R.id.roate_left);
        mRightBtn = (ImageView)findViewById(R.id.roate_right);
        mFlayout = (FrameLayout)findViewById(R.id.image_camera_layout);
        mFlayoutOther = (FrameLayout)findViewById(R.id.image_layout);
        mRoateLayout = (LinearLayout)findViewById(R.id.roate_layout);


        mSelectAgainButton.setOnClickListener(this);
        mScale_smallbtn.setOnClickListener(this);
        mScale_medibtn.setOnClickListener(this);
        mScale_bigbtn.setOnClickListener(this);
        mBeautyButton.setOnClickListener(this);
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_again_button:
                if(flag)
                {
                    finish();
                }
                finish();
                break;
            case R.id.beautify_button:
                select_btn_fun();
                break;
            case R.id.roate_left:
                RotateLeft();
                break;
            case R.id.roate_right:
                RotateRight();
                break;
            case R.id.select_button_small:
                // The popup checks small, then medium, then big, so if several size flags are true
                // the smallest size is the one highlighted.
                smallFlag = true;
                // A scale button opens the popup only while its click flag is set. Opening clears
                // it; the popup closing, with or without a choice, or onResume sets it again.
                if(smallClickFlag){
                    popupWindow(mScale_smallbtn);
                    smallClickFlag = false;
                }
                break;
            case R.id.select_button_medium:
                mediumFlag = true;
                if(mediumClickFlag){
                    popupWindow(mScale_medibtn);
                    mediumClickFlag = false;
                }

                break;
            case R.id.select_button_big:
                bigFlag = true;
                if(bigClickFlag){
                    popupWindow(mScale_bigbtn);
                    bigClickFlag = false;
                }

                break;
            default:
                break;
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 80 in memory, copies those bytes to the file in
     * 1024-byte chunks, and returns the file's path.
     */
    public static String toPath(Bitmap bitmap,File file) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);

        InputStream inStream = new ByteArrayInputStream(baos.toByteArray());

        FileOutputStream outStream = new FileOutputStream(file,true);
        byte[] buffer = new byte[1024];
        int len;

        // read returns -1 at the end of the stream, which ends the loop.
        while((len=inStream.read(buffer))>0){

            outStream.write(buffer, 0, len);


        }
        inStream.close();
        outStream.close();
        String myPath = file.toString();
        System.out.println("==my path=="+myPath);
        return myPath;
    }


    /**
     * Scales a pixel count designed for density 1.5 to this screen, truncating: 80 at density 2.0
     * gives 80*2.0/1.5 = 106.67, stored as 106; at density 1.5 it stays 80.
     */
    public static int getRealPixel(int pxSrc) {

        return (int)(pxSrc*mDensity/1.5);
    }

    /**
     * Only valid after onStart has created mClipView.
     */
    public void setClipRatio(double r){
        mClipView.setClipRatio(r);
    }

    /**
     * Asks the ClipView for the cropped bitmap and, in the callback, saves it to external storage
     * or the cache directory; a null bitmap is ignored.
     */
    public void select_btn_fun(){
        mClipView.createBitmap(new OnCreateBitmapListener() {

            @Override
            public void onCreateBitmap(Bitmap bitmap) {
                if (bitmap != null) {
                    clipBitmap = bitmap;

                    File file;
                    System.out.println("==clip bitmap=="+clipBitmap);
                    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                        String sdcard = Environment.getExternalStorageDirectory().getPath();
                        StatFs statFs = new StatFs(sdcard);
                        long blockSize = statFs.getBlockSize();
                        long blocks = statFs.getAvailableBlocks();
                        // Integer division gives whole megabytes: 500 free blocks of 4096 bytes is
                        // 2,048,000 bytes, which is 1 MB. Anything under 1 MB yields 0 and falls
                        // back to the cache directory.
                        long availabSpare = (blocks * blockSize)/(1024*1024);
                        System.out.println("==availe spare=="+availabSpare);
                        if(availabSpare <= 0){
                            file = getCacheDir();
                        }else{
                            file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
                        }

                    }else{
                        file = getCacheDir();
                    }
                    // mkdir creates only the last path element, so DCIM must already exist for
                    // Camera to be created.
                    if(!file.exists()){
                        System.out.println("==cache mkdir==");
                        file.mkdir();
                    }
                    // Named after the current time in whole seconds since the epoch.
                    File cacheFile = new File(file, (System.currentTimeMillis() / 1000) + ".jpg");
                    if (clipBitmap != null && !clipBitmap.isRecycled()) {
                        try {
                            System.out.println("==cache file=="+cacheFile);
                            String path = toPath(clipBitmap, cacheFile);
                            System.out.println("==to path=="+path);
                            System.out.println("==clip width=="+clipBitmap.getWidth());
                            System.out.println("==clip height=="+clipBitmap.getHeight());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }
            }
        });
    }

    public void RotateLeft(){

        mClipView.rotateLeft();


    }
    public void RotateRight(){

        mClipView.rotateRight();


    }

    /**
     * Builds and shows a popup with the three ratio choices, anchored relative to the tapped scale
     * button v.
     */
    private void popupWindow(View v)
    {
        final View view = getLayoutInflater().inflate(R.layout.camera_select_scale_popup, null);
        ImageView small_imageView = (ImageView)view.findViewById(R.id.scale_small);

        ImageView medium_imageView = (ImageView)view.findViewById(R.id.scale_medium);
        ImageView big_imageView = (ImageView)view.findViewById(R.id.scale_big);

        LinearLayout scale_layout = (LinearLayout)view.findViewById(R.id.scale_layout);
        // An alpha of 200 out of 255 makes the popup background partly transparent.
        scale_layout.getBackground().setAlpha(200);

        if(smallFlag){
            small_imageView.setBackgroundResource(R.drawable.photo_scale_small_over);
        }else if(mediumFlag){
            medium_imageView.setBackgroundResource(R.drawable.photo_scale_medium_over);
        }else if(bigFlag){
            big_imageView.setBackgroundResource(R.drawable.photo_scale_big_over);
        }
        small_imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each choice closes the popup, leaves only the chosen size's button visible,
                // pushes the new ratio to the ClipView and records it as the selected size.
                scalePopup.dismiss();
                mScale_smallbtn.setVisibility(View.VISIBLE);
                mScale_medibtn.setVisibility(View.GONE);
                mScale_bigbtn.setVisibility(View.GONE);
                cut_btn_st = 0;
                r=1;
                setClipRatio(r);
                smallFlag = true;
                mediumFlag = false;
                bigFlag = false;
                smallClickFlag =true;
            }
        });
        medium_imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                scalePopup.dismiss();
                mScale_smallbtn.setVisibility(View.GONE);
                mScale_medibtn.setVisibility(View.VISIBLE);
                mScale_bigbtn.setVisibility(View.GONE);
                cut_btn_st = 0;
                // Double literals are needed here; the integer expression 4/3 would give 1.
                r = 4.0/3.0;
                setClipRatio(r);
                smallFlag = false;
                mediumFlag = true;
                bigFlag = false;
                mediumClickFlag =true;
            }
        });
        big_imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                scalePopup.dismiss();
                mScale_smallbtn.setVisibility(View.GONE);
                mScale_medibtn.setVisibility(View.GONE);
                mScale_bigbtn.setVisibility(View.VISIBLE);
                cut_btn_st = 0;
                r = 16.0/9.0;
                setClipRatio(r);
                smallFlag = false;
                mediumFlag = false;
                bigFlag = true;
                bigClickFlag=true;
            }
        });
        scalePopup = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        // Each way the popup closes resets all three click flags, so whichever scale button is
        // visible can open it again.
        scalePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                smallClickFlag = true;
                mediumClickFlag = true;
                bigClickFlag = true;
            }
        });
        //getting screen width
        final WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int []location  = new int[2];
        v.getLocationOnScreen(location);
        System.out.println("== screen width =="+screenWidth);
        // The x offset depends on the button's screen position: a button at x=400 on a
        // 720-pixel-wide screen gives 400-360+30 = 70. The popup sits 65 pixels up from the
        // bottom.
        scalePopup.showAtLocation(v, Gravity.BOTTOM, location[0]-screenWidth/2+30, 65);

    }

    /**
     * Created as a field initializer on the main thread, so its messages run there. It finishes
     * the activity on Csurface.MESSAGE_LOGO_FINISH and removes the move prompt on
     * MESS_REMOVE_VIEW.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Csurface.MESSAGE_LOGO_FINISH) {
                System.out.println("==scale finish==");
                finish();
            }else if (msg.what == MESS_REMOVE_VIEW) {
                mFlayoutOther.removeView(mPromptView);
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Recycling frees the bitmap's pixel memory; nulling the field makes later checks skip it.
        if (clipBitmap != null&&!clipBitmap.isRecycled()) {
            clipBitmap.recycle();
            clipBitmap = null;
        }
        // mClipView is non-null here, because onStart ran before this stop.
        mClipView.clear();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStop cleared the old ClipView, so each start removes it and builds a new one that
        // reloads the image from imagePath.
        if(mClipView != null){
            mFlayout.removeView(mClipView);
        }
        mPromptView = new ImageView(this);
        {
            mPromptView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mPromptView.setImageResource(R.drawable.move_prompt_bg);
            mPromptView.setScaleType(ImageView.ScaleType.CENTER);
        }
        mClipView = new ClipView(this);
        System.out.println("==image path=="+imagePath);
        mClipView.setImage(imagePath);
        Display dis = getWindowManager().getDefaultDisplay();
        // Using the longer screen side gives the same crop area height in either orientation.
        int longSide = 0;
        if(dis.getHeight()>dis.getWidth())
        {
            longSide = dis.getHeight();
        }
        else
        {
            longSide = dis.getWidth();
        }
        // -1 is MATCH_PARENT for the width. The height leaves a scaled 80 pixels for the controls:
        // a long side of 1280 at density 2.0 gives 1280-106 = 1174.
        android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(-1, longSide-CameraScaleActivity.getRealPixel(80));
        mFlayout.addView(mClipView, params);
        mFlayoutOther.addView(mPromptView, params);
        // Applies the ratio held in r, which is still 1 if no choice has been made yet.
        setClipRatio(r);
        // hide the move prompt after two seconds
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(2*1000);
                    // Sent from the worker thread but handled on the main thread, where removing a
                    // view is permitted.
                    handler.sendEmptyMessage(MESS_REMOVE_VIEW);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets any visible scale button open the popup again after the activity returns to the
        // foreground.
        smallClickFlag =true;
        mediumClickFlag =true;
        bigClickFlag=true;
    }

}
