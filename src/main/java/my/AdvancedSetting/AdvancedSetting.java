/*
 * Base activity for an image adjustment screen. The static INSIDE_INDEX picks one of three pages:
 * brightness and contrast, white balance and saturation, or a four-step sharpen slider. A subclass
 * calls initAdvancedSetting once its layout is set; that call copies the committed SettingInfo
 * values into MainData, starts a HandlerThread for MainHandler, wires the views and only then
 * enables events. Slider moves turn progress into temporary values in mMainData and queue MyItem
 * requests on MainHandler's queue, each followed by MSG_CYC_QUEUE. AdvancedUIHandler, which is
 * handed to MainHandler, applies update messages to the CoreLayout mView. Confirm copies the
 * temporary values into SettingInfo and CalneVexInfo, and cancel queues a redraw built from the
 * committed SettingInfo values.
 */
package my.AdvancedSetting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.Configure;
import cn.garmevio.foodcamera.beauty.RotationImg;
import cn.garmevio.foodcamera.beauty.TongJiInfo;
import cn.garmevio.foodcamera.blog.util.QLog;

import java.util.HashMap;

import my.CalneVex.CalneVexInfo;

import tian.PhotoFactory.CoreLayout;
import tian.PhotoFactory.LoadingDialog;
import tian.PhotoFactory.ResItemInfo;
import tian.PhotoFactory.ShareData;

public class AdvancedSetting extends Activity {

    /**
     * Chooses which page onInit builds and which change method onProgressChanged calls. It is
     * static, so it is shared by every instance and has to be set before initAdvancedSetting runs.
     * With a value other than 1, 2 or 3, no page is built and slider moves change no value, but
     * items are still queued.
     */
    public static int INSIDE_INDEX;
    public static final int INSIDE_INDEX_BRIGHTNESS_AND_CONTRAST = 1;
    public static final int INSIDE_INDEX_WHITEBALACE_AND_SATURATION = 2;
    public static final int INSIDE_INDEX_SHARPEN = 3;
    /**
     * Values stored in currentIndex to show which radio tab is active. A is the first value of
     * each pair (brightness or white balance) and B is the second (contrast or saturation).
     */
    public static final int CURRENT_INDEX_A = 0;
    public static final int CURRENT_INDEX_B = 1;
    private final int RES_BRIGHTNESS = 0; // 亮度
    private final int RES_SATURATION = 1; // 饱和度
    private final int RES_SHARPEN = 2; // 锐化
    private final int RES_BLUR = 4; // 模糊
    private final int RES_WHITEBLANCE = 3; // 白平衡
    private Toast mNameToast;
    private int m_classSel; // 当前选择的资源类别。
    /**
     * False from onInitData until the end of initAdvancedSetting. It gates both slider listeners
     * and MSG_UPDATE_UI handling, so nothing is queued or drawn while the views are still being
     * set up.
     */
    private boolean mIsEnabled;
    private SeekBar m_brightnessBar, m_contrastBar, m_saturationBar, m_sharpenBar, m_whiteBalanceBar;
    /**
     * Indexes into SettingInfo.m_effect, m_frame and m_pendant, found with GetResIndex in
     * onInitData. They pick which color, frame and pendant are cloned into every MSG_IMAGE_SHOW3
     * request.
     */
    private int m_tempColorIndex;
    private int m_tempFrameIndex;
    private int m_tempPendantIndex;
    private RadioButton radioA, radioB;
    private View radioGroup;
    private LinearLayout layoutSeekbar, layoutSeekbarSharpen;
    private SeekBar seekbar, seekbarSharpen;
    private View sharpenIndexImg1, sharpenIndexImg2, sharpenIndexImg3, sharpenIndexImg4, sharpenIndexImgCur;
    private int m_tempSharpenProgress;
    private TextView seekbarTv;
    /**
     * Set by the radio click handlers before the slider is reloaded, so later progress changes go
     * to the method for the selected tab.
     */
    private int currentIndex = CURRENT_INDEX_A;
    public CoreLayout mView;
    /**
     * Sent as "w" and "h" in every request this class queues.
     */
    public int mThumbW;
    public int mThumbH;
    private ViewGroup[] m_ctrls;
    private MyToolTip m_valueTip;
    private ImageView mHelp;
    private Button m_resetBtn1, m_resetBtn2, m_resetBtn3;
    protected void onExtraInit() {}
    private FrameLayout m_orgFr, m_seekBarFr;
    private FrameLayout mViewFr;
    /**
     * Holds the working values the sliders edit. SettingInfo keeps the committed ones until
     * onClickAdvancedConfirm copies these over.
     */
    public MainData mMainData;
    private MainHandler mMainHandler;
    private AdvancedUIHandler mUIHandler;
    /**
     * Worker thread whose looper runs MainHandler. onDestroy quits it.
     */
    private HandlerThread mMmageThread;
    private ProgressBar mWait;
    private LoadingDialog mLoading;
    private Toast m_noSupportToast;
    // 处理更新UI的消息
    private class AdvancedUIHandler extends Handler {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // The cast is unchecked. The MSG_SHOW_WAIT branch never reads the map.
            HashMap<String, Object> item = (HashMap<String, Object>)msg.obj;
            HashMap<String, Object> temp_item = null;
            switch(msg.what) {
                case MainHandler.MSG_UPDATE_UI: {
                    QLog.log("MainHandler.MSG_UPDATE_UI ");
                    if(mIsEnabled == true) {
                        // When a color or decorate entry is present, the bitmap replaces the base
                        // image through SetImage. Otherwise a non-null bitmap only goes to
                        // SetShowImage. If bmp is also null, control falls through to the pendant
                        // and frame steps.
                        if(item.get("color") != null || item.get("decorate") != null) {
                            mView.SetImage((Bitmap)item.get("bmp"));
                        }
                        else {
                            if(item.get("bmp") != null) {
                                mView.SetShowImage((Bitmap)item.get("bmp"));
                                // This break leaves the switch. Pendant, frame and
                                // UpdateAdvancedUI are skipped for a bitmap-only result, so a wait
                                // indicator shown by MSG_SHOW_WAIT stays visible.
                                break;
                            }
                        }

                        if(item.get("pendant") != null) {
                            HashMap<String, Object> infoMap = null;
                            // Assigning a ResItemInfo to a HashMap variable compiles only because
                            // ResItemInfo is a HashMap subtype. Unboxing the "uri" entry throws
                            // NullPointerException if that key is missing.
                            temp_item = (ResItemInfo) item.get("pendant");
                            // A uri of 0 removes every pendant from mView. Any other uri builds a
                            // descriptor of type 2 that carries "res" when the item has one and
                            // "path" otherwise.
                            if((Integer)temp_item.get("uri") == 0) {
                                mView.DelAllPendant();
                            }
                            else {
                                infoMap = new HashMap<String, Object>();
                                infoMap.put("uri", temp_item.get("uri"));
                                infoMap.put("type", 2);
                                if(temp_item.get("res") != null) {
                                    infoMap.put("res", temp_item.get("res"));
                                } else {
                                    infoMap.put("path", temp_item.get("path"));
                                }
                            }
                        }

                        if(item.get("frame") != null) {
                            temp_item = (ResItemInfo) item.get("frame");
                            // Background priority is bk_img first, then bk_color, then plain
                            // white. A bk_img from a local origin is passed as a resource and any
                            // other as a file path. The background is set before SetFrame draws
                            // the frame.
                            if(temp_item.get("bk_img") != null) {
                                HashMap<String, Object> bk = new HashMap<String, Object>();
                                if (((ResItemInfo)temp_item).GetOrigin() == ResItemInfo.ORIGIN_LOCAL) {
                                    bk.put("res", temp_item.get("bk_img"));
                                }
                                else {
                                    bk.put("path", temp_item.get("bk_img"));
                                }
                                mView.SetBk(bk);
                            }
                            else if(temp_item.get("bk_color") != null) {
                                mView.SetBkColor((Integer) temp_item.get("bk_color"));
                            }
                            else {
                                mView.SetBkColor(Color.WHITE);
                            }

                            mView.SetFrame((HashMap<String, Object>)temp_item.get("CoreItemInfo"), (Bitmap)temp_item.get("bmp"));
                        }

                        // Hides the wait indicator shown by MSG_SHOW_WAIT and redraws.
                        UpdateAdvancedUI();
                    }
                }
                break;
                // Unlike MSG_UPDATE_UI, this branch does not check mIsEnabled, so the wait
                // indicator can appear before initialisation ends.
                case MainHandler.MSG_SHOW_WAIT: {
                    if(mWait != null) {
                        mWait.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
        }
    }

    /**
     * initAdvancedSetting is not called here. The views it looks up have to be in the content view
     * already when it runs.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Quitting ends the looper without running the messages still pending on it, so queued
        // render requests are dropped when the activity goes away.
        if(mMmageThread != null) {
            mMmageThread.quit();
        }
        super.onDestroy();
    }

    /**
     * The order matters. onInitData must come first because onInit reads mMainData to place the
     * slider. The listeners are attached before onInit, and mIsEnabled becomes true last, so the
     * setProgress calls made during setup queue no work.
     */
    protected void initAdvancedSetting(){
        this.onInitData();
        radioGroup = findViewById(R.id.beauty_inside_radiogroup);
        radioA = (RadioButton) findViewById(R.id.beauty_inside_a);
        radioB = (RadioButton) findViewById(R.id.beauty_inside_b);
        layoutSeekbar = (LinearLayout) findViewById(R.id.beauty_inside_seekbar_layout);
        seekbar = (SeekBar) findViewById(R.id.beauty_inside_seekbar);
        seekbarTv = (TextView) findViewById(R.id.beauty_inside_seekbar_text);
        layoutSeekbarSharpen = (LinearLayout) findViewById(R.id.beauty_inside_seekbar_layout_sharpen);
        seekbarSharpen = (SeekBar) findViewById(R.id.beauty_inside_seekbar_sharpen);
        findViewById(R.id.advanced_cancel).setOnClickListener(onClick);
        findViewById(R.id.advanced_confirm).setOnClickListener(onClick);
        seekbar.setOnSeekBarChangeListener(m_seekBarListener);
        seekbarSharpen.setOnSeekBarChangeListener(m_seekBarListener);
        onInit();
        mIsEnabled = true;
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // 初始化
    // ////////////////////////////////////////////////////////////////////////////////////////////



    private void onInit() {
        // Each case hides the controls its page does not use and loads the slider from the
        // temporary value for the first tab. The default case leaves the layout as inflated.
        switch (INSIDE_INDEX) {
            case INSIDE_INDEX_BRIGHTNESS_AND_CONTRAST: {
                // 初始化滑块和radioGroup
                onInitBrightnessAndContrast();
                // 初始化亮度按钮
                onInitBrightness();
            }
            break;
            case INSIDE_INDEX_WHITEBALACE_AND_SATURATION: {
                onInitWhitebalaceAndSaturation();
                onInitWhitebalace();
            }
            break;
            case INSIDE_INDEX_SHARPEN: {
                onInitSharpen();
            }
            break;

            default:
                break;
        }
    }

    /**
     * 初始化亮度和对比度
     */
    private void onInitBrightnessAndContrast() {
        // 隐藏sharpen滑块
        layoutSeekbarSharpen.setVisibility(View.GONE);
        // 初始化radioA
        radioA.setText("\u4eae\u5ea6");
        radioA.setChecked(true);
        // 初始化radioB
        radioB.setText("\u5bf9\u6bd4\u5ea6");
        // 滑块进度
        seekbar.setMax(40);
        // A tab click records the tab first and then reloads the shared slider from that tab's
        // stored value. The reload moves the slider programmatically, so no image request is
        // queued until the user drags.
        radioA.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRadioA();
                onInitBrightness();
            }
        });
        radioB.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRadioB();
                onInitContrast();
            }
        });
    }

    /**
     * 初始化亮度滑块
     */
    private void onInitBrightness() {
        // 用当前亮度初始化滑块位置
        seekbar.setProgress((int) ((mMainData.m_tempBrightness + 100.0F) / 5.0F));
        // Reading the progress back rewrites m_tempBrightness as a multiple of 5. For example, -30
        // maps to progress 14 and back to -30, while -33 gives 67 / 5 = 13.4, truncated to 13, and
        // is stored as -35.
        onBrightnessChange(seekbar.getProgress());
        TongJiInfo.writeToFile("\u9ad8\u7ea7/\u660e\u6697");
    }

    /**
     * 改变亮度
     */
    private void onBrightnessChange(int progress) {
        // Progress 26 stores 30 and shows "+30%". The plus sign is added only above zero, so zero
        // shows "0%" and negative values carry their own minus sign.
        mMainData.m_tempBrightness = (progress - 20) * 5;
        if (mMainData.m_tempBrightness > 0) {
            seekbarTv.setText("+" + (int)mMainData.m_tempBrightness + "%");
        } else {
            seekbarTv.setText((int)mMainData.m_tempBrightness + "%");
        }
    }

    /**
     * 初始化对比度
     */
    private void onInitContrast() {
        seekbar.setProgress((int)((mMainData.m_tempContrast + 100.0F) / 5.0F));
        // Same round trip as brightness: the stored contrast is snapped to the slider's 5 percent
        // grid.
        onContrastChange(seekbar.getProgress());
        TongJiInfo.writeToFile("\u9ad8\u7ea7/\u5bf9\u6bd4");
    }

    /**
     * 改变对比度
     */
    private void onContrastChange(int progress) {
        // Progress 10 stores -50 and shows "-50%". Progress 20 stores 0.
        mMainData.m_tempContrast = (progress - 20) * 5;
        if (mMainData.m_tempContrast > 0) {
            seekbarTv.setText("+" + (int)mMainData.m_tempContrast + "%");
        } else {
            seekbarTv.setText((int)mMainData.m_tempContrast + "%");
        }
    }

    /**
     * 初始化白平衡和饱和度
     */
    private void onInitWhitebalaceAndSaturation() {
        // 隐藏sharpen滑块
        layoutSeekbarSharpen.setVisibility(View.GONE);
        // 初始化radioA
        radioA.setText("\u767d\u5e73\u8861");
        radioA.setChecked(true);
        // 初始化radioB
        radioB.setText("\u9971\u548c\u5ea6");
        // 滑块进度
        seekbar.setMax(40);
        radioA.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRadioA();
                onInitWhitebalace();
            }
        });
        radioB.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRadioB();
                onInitSaturation();

            }
        });
    }

    /**
     * 初始化白平衡滑块
     */
    private void onInitWhitebalace() {
        // White balance is kept on a scale from -1 to 1, mapped to progress 0 to 40. A value of
        // 0.52 gives 30.4, which truncates to 30 and is read back as 0.5.
        seekbar.setProgress((int) (mMainData.m_tempWhiteBalance * 20 + 20));
        onWhitebalaceChange(seekbar.getProgress());
        TongJiInfo.writeToFile("\u9ad8\u7ea7/\u767d\u5e73\u8861");
    }

    /**
     * 改变白平衡
     */
    private void onWhitebalaceChange(int progress) {
        // The label is computed from progress, not from the stored fraction. Progress 30 stores
        // 0.5 and shows "+50%", and progress 0 stores -1 and shows "-100%".
        mMainData.m_tempWhiteBalance =  (progress-20) / 20f;
        if (mMainData.m_tempWhiteBalance > 0) {
            seekbarTv.setText("+" + (progress - 20) * 5 + "%");
        } else {
            seekbarTv.setText((progress - 20) * 5 + "%");
        }
    }

    /**
     * 初始化饱和度
     */
    private void onInitSaturation() {
        // Saturation uses the same -100 to +100 mapping as brightness. For example, -20 maps to
        // progress 16.
        seekbar.setProgress((int) ((mMainData.m_tempSaturation + 100.0F) / 5.0F));
        onSaturationChange(seekbar.getProgress());
        TongJiInfo.writeToFile("\u9ad8\u7ea7/\u9971\u548c");
    }

    /**
     * 改变饱和度
     */
    private void onSaturationChange(int progress) {
        // Progress 24 stores 20 and shows "+20%".
        mMainData.m_tempSaturation = (progress - 20) * 5;
        if (mMainData.m_tempSaturation > 0) {
            seekbarTv.setText("+" + (int)mMainData.m_tempSaturation + "%");
        } else {
            seekbarTv.setText((int)mMainData.m_tempSaturation + "%");
        }
    }

    /**
     * 初始化锐化sharpen
     */
    private void onInitSharpen() {
        // The four marker views stand for the four sharpen levels. sharpenIndexImgCur starts at
        // the first one, so the default branch below still has a view to work with.
        sharpenIndexImg1 = findViewById(R.id.beauty_sharpen_index_1);
        sharpenIndexImg2 = findViewById(R.id.beauty_sharpen_index_2);
        sharpenIndexImg3 = findViewById(R.id.beauty_sharpen_index_3);
        sharpenIndexImg4 = findViewById(R.id.beauty_sharpen_index_4);
        sharpenIndexImgCur = sharpenIndexImg1;
        // 隐藏brightness滑块
        layoutSeekbar.setVisibility(View.GONE);
        // 隐藏radiogroup
        radioGroup.setVisibility(View.INVISIBLE);
        // 设置seekbarSharpen的进度
        seekbarSharpen.setMax(100);
        // Only the exact stored levels 0, 15, 50 and 100 set the bar directly. Any other value
        // keeps the bar's current progress, and onSharpenChange then snaps it to the nearest band.
        switch ((int)mMainData.m_tempSharpen) {
            case 0: {
                seekbarSharpen.setProgress(0);
                sharpenIndexImgCur = sharpenIndexImg1;
            }
            break;
            case 15: {
                seekbarSharpen.setProgress(33);
                sharpenIndexImgCur = sharpenIndexImg2;
            }
            break;
            case 50: {
                seekbarSharpen.setProgress(66);
                sharpenIndexImgCur = sharpenIndexImg3;
            }
            break;
            case 100: {
                seekbarSharpen.setProgress(100);
                sharpenIndexImgCur = sharpenIndexImg4;
            }
            break;

            default:
                break;
        }
        // Snapping during setup runs while mIsEnabled is false, so it changes m_tempSharpen and
        // the markers but queues nothing.
        onSharpenChange(seekbarSharpen.getProgress());
        sharpenIndexImgCur.setVisibility(View.INVISIBLE);
        TongJiInfo.writeToFile("\u9ad8\u7ea7/\u9510\u5ea6");
    }
    /**
     * 改变锐化
     */
    private void onSharpenChange(int progress) {
        System.out.println(progress);
        // The previously selected marker is shown again, and at the end the marker for the new
        // level is hidden, so the hidden marker always shows the current level.
        sharpenIndexImgCur.setVisibility(View.VISIBLE);
        // Progress is snapped to 0, 33, 66 or 100 with sharpen levels 0, 15, 50 and 100. For
        // example, 40 snaps to 33 with sharpen 15, and 90 snaps to 100. The setProgress calls here
        // reach the listener with fromUser false, so they are not handled again as user moves.
        if(progress < 16) {
            sharpenIndexImgCur = sharpenIndexImg1;
            seekbarSharpen.setProgress(0);
            mMainData.m_tempSharpen = 0;
        }
        else if(progress < 49) {
            sharpenIndexImgCur = sharpenIndexImg2;
            seekbarSharpen.setProgress(33);
            mMainData.m_tempSharpen = 15;
        }
        else if(progress < 82) {
            sharpenIndexImgCur = sharpenIndexImg3;
            seekbarSharpen.setProgress(66);
            mMainData.m_tempSharpen = 50;
        }
        else {
            sharpenIndexImgCur = sharpenIndexImg4;
            seekbarSharpen.setProgress(100);
            mMainData.m_tempSharpen = 100;
        }
        sharpenIndexImgCur.setVisibility(View.INVISIBLE);
    }

    /* 初始化数据 */
    private void onInitData() {
        // A fresh MainData each time means edits made in an earlier session are dropped. The
        // temporary values are then seeded from SettingInfo, so cancelling leaves the committed
        // settings as they were.
        mMainData = new MainData();
        ShareData.InitData(this);
        mUIHandler = new AdvancedUIHandler();
        // The thread must be started before getLooper, because HandlerThread.getLooper returns
        // null for a thread that has not started. Once started, it waits until the looper exists.
        mMmageThread = new HandlerThread("my_handler_thread");
        mMmageThread.start();
        mMainHandler = new MainHandler(mMmageThread.getLooper(), this, mUIHandler);

        // The default image size comes from the app's Configure settings.
        mMainData.DEF_IMG_SIZE = Configure.getConfigInfo().nPhotoSize;
        m_classSel = 0;
        mIsEnabled = false;

        mMainData.m_tempBrightness = SettingInfo.m_brightness;
        mMainData.m_tempContrast = SettingInfo.m_contrast;
        mMainData.m_tempSaturation = SettingInfo.m_saturation;
        mMainData.m_tempWhiteBalance = SettingInfo.m_whiteBalance;
        mMainData.m_tempSharpen = SettingInfo.m_sharpen;
        // Each index locates an entry in the matching SettingInfo list through GetResIndex, with
        // that list as the first argument and the matching MainData URI as the second.
        m_tempColorIndex  = tian.PhotoFactory.MainData.GetResIndex(SettingInfo.m_effect, tian.PhotoFactory.MainData.m_colorUri);
        m_tempFrameIndex = tian.PhotoFactory.MainData.GetResIndex(SettingInfo.m_frame, tian.PhotoFactory.MainData.m_frameUri);
        m_tempPendantIndex = tian.PhotoFactory.MainData.GetResIndex(SettingInfo.m_pendant, tian.PhotoFactory.MainData.m_pendantUri);
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // UI点击事件
    // ////////////////////////////////////////////////////////////////////////////////////////////

    // RadioButton - A
    private void onClickRadioA() {
        currentIndex = CURRENT_INDEX_A;
    }

    // RadioButton - B
    private void onClickRadioB() {
        currentIndex = CURRENT_INDEX_B;
    }
    /**
     * Builds an MSG_IMAGE_SHOW3 request from the committed SettingInfo values instead of the
     * temporary ones, so the preview is rendered with the settings that were in force. mMainData
     * keeps the edited values, and no mIsEnabled check is made.
     */
    protected void onClickAdvancedCancel()
    {
        MyItem temp = new MyItem();
        temp.put("type", MyItem.MSG_IMAGE_SHOW3);
        temp.put("mode", mMainData.m_mode);
        temp.put("layout_mode", mMainData.m_layoutMode);
        temp.put("w", mThumbW);
        temp.put("h", mThumbH);
        temp.put("fr_w", SettingInfo.m_frW);
        temp.put("fr_h", SettingInfo.m_frH);
        temp.put("bmp", mMainData.m_orgThumbs[0]);
        temp.put("brightness",SettingInfo.m_brightness);
        temp.put("whiteBalance", SettingInfo.m_whiteBalance);
        temp.put("saturation", SettingInfo.m_saturation);
        temp.put("contrast", SettingInfo.m_contrast);
        temp.put("sharpen", SettingInfo.m_sharpen);
        temp.put("color", SettingInfo.m_effect.get(m_tempColorIndex).clone());
        temp.put("pendant", SettingInfo.m_pendant.get(m_tempPendantIndex).clone());
        temp.put("frame", SettingInfo.m_frame.get(m_tempFrameIndex).clone());
        mMainHandler.m_queue.AddItem(temp);
        Message sendMsg = mMainHandler.obtainMessage();
        sendMsg.what = MainHandler.MSG_CYC_QUEUE;
        mMainHandler.sendMessage(sendMsg);

        QLog.log("onClickAdvancedCancel");
    }
    /**
     * Handles both buttons. After either action it makes the slider layouts and the radio group
     * visible again, undoing whatever the page setup hid. This restore step runs for every view
     * id.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.advanced_cancel: {
                    onClickAdvancedCancel();
                }
                break;
                case R.id.advanced_confirm: {
                    onClickAdvancedConfirm();
                }
                break;
                default:
                    break;
            }
            if(!layoutSeekbar.isShown()) layoutSeekbar.setVisibility(View.VISIBLE);
            if(!layoutSeekbarSharpen.isShown()) layoutSeekbarSharpen.setVisibility(View.VISIBLE);
            if(!radioGroup.isShown()) radioGroup.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Only the five adjustment values are committed. No redraw is queued, and the color, frame and
     * pendant indexes are not written back.
     */
    protected void onClickAdvancedConfirm(){
        QLog.log("onClickAdvancedConfirm");
        // Confirm copies the temp values into both SettingInfo and CalneVexInfo, so both hold
        // the same settings afterwards.
        SettingInfo.m_brightness = mMainData.m_tempBrightness;
        SettingInfo.m_contrast = mMainData.m_tempContrast;
        SettingInfo.m_saturation = mMainData.m_tempSaturation;
        SettingInfo.m_sharpen = mMainData.m_tempSharpen;
        SettingInfo.m_whiteBalance = mMainData.m_tempWhiteBalance;
        CalneVexInfo.m_brightness = mMainData.m_tempBrightness;
        CalneVexInfo.m_contrast = mMainData.m_tempContrast;
        CalneVexInfo.m_saturation = mMainData.m_tempSaturation;
        CalneVexInfo.m_sharpen = mMainData.m_tempSharpen;
        CalneVexInfo.m_whiteBalance = mMainData.m_tempWhiteBalance;
    }

    /**
     * 滑块的拖动监听
     */
    private SeekBar.OnSeekBarChangeListener m_seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if(mIsEnabled == true) {
                // MSG_IMAGE_SHOW3 is sent when the drag ends. Unlike MSG_IMAGE_SHOW1, it also
                // carries frame size and clones of the current color, pendant and frame, so the
                // full composite is rebuilt.
                MyItem temp = new MyItem();
                temp.put("type", MyItem.MSG_IMAGE_SHOW3);
                temp.put("mode", mMainData.m_mode);
                temp.put("layout_mode", mMainData.m_layoutMode);
                temp.put("w", mThumbW);
                temp.put("h", mThumbH);
                temp.put("fr_w", SettingInfo.m_frW);
                temp.put("fr_h", SettingInfo.m_frH);
                temp.put("bmp", mMainData.m_orgThumbs[0]);
                temp.put("brightness",mMainData.m_tempBrightness);
                temp.put("whiteBalance", mMainData.m_tempWhiteBalance);
                temp.put("saturation", mMainData.m_tempSaturation);
                temp.put("contrast", mMainData.m_tempContrast);
                temp.put("sharpen", mMainData.m_tempSharpen);
                temp.put("color", SettingInfo.m_effect.get( m_tempColorIndex).clone());
                temp.put("pendant", SettingInfo.m_pendant.get(m_tempPendantIndex).clone());
                temp.put("frame", SettingInfo.m_frame.get( m_tempFrameIndex).clone());
                mMainHandler.m_queue.AddItem(temp);
                Message sendMsg = mMainHandler.obtainMessage();
                sendMsg.what = MainHandler.MSG_CYC_QUEUE;
                mMainHandler.sendMessage(sendMsg);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // The fromUser check keeps the setProgress calls from setup, tab switching and sharpen
            // snapping from queuing work. Each real user move updates the matching temporary value
            // first, so the request built below carries the new value.
            if (mIsEnabled && fromUser == true) {
                // Routing uses both the page and the active tab, because brightness, contrast,
                // white balance and saturation share one SeekBar.
                if (INSIDE_INDEX == INSIDE_INDEX_BRIGHTNESS_AND_CONTRAST && currentIndex == CURRENT_INDEX_A) {
                    // 亮度
                    onBrightnessChange(progress);
                } else if (INSIDE_INDEX == INSIDE_INDEX_BRIGHTNESS_AND_CONTRAST && currentIndex == CURRENT_INDEX_B) {
                    // 对比度
                    onContrastChange(progress);
                } else if (INSIDE_INDEX == INSIDE_INDEX_WHITEBALACE_AND_SATURATION && currentIndex == CURRENT_INDEX_A) {
                    // 白平衡
                    onWhitebalaceChange(progress);
                } else if (INSIDE_INDEX == INSIDE_INDEX_WHITEBALACE_AND_SATURATION && currentIndex == CURRENT_INDEX_B) {
                    // 饱和度
                    onSaturationChange(progress);
                } else if (INSIDE_INDEX == INSIDE_INDEX_SHARPEN) {
                    // 锐化
                    onSharpenChange(progress);
                }

                // MSG_IMAGE_SHOW1 goes out on every user move. It carries only the adjustment
                // values and the first thumbnail, not frame size or color/pendant/frame.
                MyItem temp = new MyItem();
                temp.put("type", MyItem.MSG_IMAGE_SHOW1);
                temp.put("mode", mMainData.m_mode);
                temp.put("layout_mode", mMainData.m_layoutMode);
                temp.put("w", mThumbW);
                temp.put("h", mThumbH);
                temp.put("bmp", mMainData.m_orgThumbs[0]);
                temp.put("brightness",mMainData.m_tempBrightness);
                temp.put("whiteBalance", mMainData.m_tempWhiteBalance);
                temp.put("saturation", mMainData.m_tempSaturation);
                temp.put("contrast", mMainData.m_tempContrast);
                temp.put("sharpen", mMainData.m_tempSharpen);
                // The item is queued first, and MSG_CYC_QUEUE then tells the worker to process the
                // queue.
                mMainHandler.m_queue.AddItem(temp);
                Message sendMsg = mMainHandler.obtainMessage();
                sendMsg.what = MainHandler.MSG_CYC_QUEUE;
                mMainHandler.sendMessage(sendMsg);
            }
        }
    };

    /**
     * Called after an MSG_UPDATE_UI message has been applied to mView. It hides the wait
     * indicator, if one is set, and makes the layout redraw.
     */
    private void UpdateAdvancedUI() {
        if(mWait != null) {
            mWait.setVisibility(View.GONE);
        }
        mView.RefreshUI();
    }

    private void MyAdvancedSetImages(RotationImg[] infos, int mode, int layout)
    {
    }
    /**
     * Passes the arguments unchanged to MyAdvancedSetImages. Neither method sets a field of this
     * class.
     */
    public void SetAdvancedImage(RotationImg[] infos, int mode, int layout)
    {
        MyAdvancedSetImages(infos, mode, layout);
    }

    /**
     * Writes only the temporary values. SettingInfo stays unchanged until confirm, and the sliders
     * are not moved here.
     */
    public void OnAdvancedBackSetImages(RotationImg[] infos, int mode, int layout, float brightness, float contrast, float saturation, float whiteBalance, float sharpen)
    {
        mMainData.m_tempBrightness = brightness;
        mMainData.m_tempContrast = contrast;
        mMainData.m_tempSaturation = saturation;
        mMainData.m_tempWhiteBalance = whiteBalance;
        // The cast drops any fraction, so 15.7 is stored as 15. Only the exact levels 0, 15, 50
        // and 100 are recognised by onInitSharpen.
        mMainData.m_tempSharpen = (int)sharpen;
        MyAdvancedSetImages(infos, mode, layout);
    }


}
