/*
 * Runs the photo beautify screen. It builds the colour-effect, frame and smoke-pendant pick lists
 * and hosts the preview view, which is an ImageScroll in MODE_JOIN and a CoreLayout otherwise.
 * Every image job goes to MainHandler on a background HandlerThread, either as a direct message
 * (MSG_INPUT_PATH, MSG_INPUT_JOIN, MSG_ROTATE_UPDATE) or as a MyItem queued on m_queue and
 * followed by MSG_CYC_QUEUE. UIHandler, which is handed to MainHandler when it is built, handles
 * the replies: it applies thumbnails, frames and pendants to the view and turns input back on.
 * m_isEnabled gates nearly every user action and is cleared while a load, save, rotate or calnevex
 * hand-off is running. Selections and image state carry over between sessions through static
 * fields in MainData, SettingInfo and CalneVexInfo.
 */
package tian.PhotoFactory;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.garmevio.blog.util.BeautyData;
import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.Configure;
import cn.garmevio.foodcamera.beauty.EffectInfo;
import cn.garmevio.foodcamera.beauty.FrameInfo;
import cn.garmevio.foodcamera.beauty.PageStack;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.foodcamera.beauty.RotationImg;
import cn.garmevio.foodcamera.beauty.TongJiInfo;
import cn.garmevio.foodcamera.beauty.Utils;
import cn.garmevio.foodcamera.blog.util.QLog;
import cn.garmevio.tongji_poco.Tongji;

import java.util.ArrayList;
import java.util.HashMap;

import my.AdvancedSetting.AdvancedSetting;
import my.AdvancedSetting.SettingInfo;
import my.FrameUpdate.FrameChooseDialog;
import my.FrameUpdate.FrameChooseDialog.OnOkListener;
import my.FrameUpdate.FrameInfoEx;
import my.FrameUpdate.FrameUpdate;
import my.CalneVex.CalneVexInfo;
import my.CalneVex.CalneVexProcess;
import my.Puzzles.PuzzleMode;
import my.Puzzles.PuzzlesActivity;

import tian.PhotoFactory.ItemListEx.Item;
import tian.utils.ImageButton;
import tian.utils.MakeBmp;

/**
 * Extends AdvancedSetting and reuses its brightness, toning and sharpen panel. onMyBeforeInside
 * fills the inherited mMainData, mThumbW, mThumbH and mView fields before that panel is shown, and
 * onClickAdvancedConfirm and onClickAdvancedCancel call the superclass versions before restoring
 * this screen's own layout.
 */
public class MainControl extends AdvancedSetting implements OnClickListener {
    /**
     * Static, so it stays true only until the first handleInitUi in the process. That call applies
     * a default selection and then clears it, and later loads in the same process skip that step
     * even if the activity is created again.
     */
    public static boolean firstRun = true;

    /**
     * Pendant opacity from 0 to 100, starting at 100 to match the seek bar. It is static and
     * public, and only the seek bar listener writes it, and only for a user drag while a pendant
     * with a non-zero uri is selected.
     */
    public static int alpha = 100;
    /**
     * Set to true when the pendant panel is opened, together with clearing
     * ItemListEx.itemPendantFlag. Both writes happen before the enabled check, so they take effect
     * even when the panel does not open.
     */
    public static boolean mainPendantFlag = false;
    private View mAdvancedSetting;
    private View mBeautyBottomLayout;

    /**
     * Static so it survives the trip to the calnevex page and back. onClickCalnevex sets it,
     * onCreate reads it to skip the startup toast, and onResume clears it after scheduling the
     * scroll restore.
     */
    private static boolean mIsFromCalnevex = false;

    /** 当前的索引 */
    private static final int CURRENT_INDEX_MAIN = 0;
    /**
     * currentIndex holds one of these three values and tells onClickBack what to undo. EFFECT
     * means a colour, frame or pendant pick list is open, and ADVANCE means the advanced setting
     * panel opened by onMyBeforeInside is showing.
     */
    private static final int CURRENT_INDEX_EFFECT = 1;
    private static final int CURRENT_INDEX_ADVANCE = 2;

    private FrameLayout layoutTitle;
    private LinearLayout layoutSeekbar;
    private View layoutOperation;
    private ToggleButton scrollBtn;
    private HorizontalScrollView layoutBottom;
    /** 滑动条的滚动位置 */
    private static int layoutBottomScrollX = 0;
    private View layoutEffect;
    private FrameLayout layoutMain;
    private Toast toastColorEffect;
    /** 当前的索引 */
    private int currentIndex;
    /**
     * Preview view, rebuilt on every MySetImages. It is an ImageScroll in MODE_JOIN and a
     * CoreLayout in all other modes, so every cast to CoreLayout in this class depends on the mode
     * not being MODE_JOIN.
     */
    private View m_view;
    private LoadingDialog m_loading;
    /**
     * False while no image is loaded and while a load, save, rotate or calnevex hand-off is
     * running. SetSelItem, the panel buttons, the seek bar and the swipe callback all return early
     * while it is false.
     */
    private boolean m_isEnabled;
    /**
     * Size of the "thumb" bitmap from the most recent init or rotate reply. SetSelItem sends these
     * as "w" and "h" with each preview request.
     */
    private int m_thumbW;
    private int m_thumbH;
    /**
     * Inner size of m_viewFr, which is its measured size minus padding. It is worked out after
     * layout inside MySetImages and sent with every load, rotate and preview request.
     */
    private int m_frW;
    private int m_frH;
    private MainData m_mainData;
    private UIHandler m_UIHandler;
    private HandlerThread m_imageThread;
    private MainHandler m_mainHandler;
    /**
     * Chooses which list SetSelItem acts on: 0 is colour, 1 is frame and 2 is pendant. defPage
     * seeds it, MODE_JOIN forces it to 1, and cancel or confirm outside MODE_JOIN reset it to 0.
     */
    private int m_classSel;
    private HorizontalScrollView m_colorScrollView;
    private HorizontalScrollView m_frameScrollView;
    private HorizontalScrollView m_pendantScrollView;
    private FrameLayout m_frameHelpDlg;
    private ImageButton m_helpCloseBtn;
    /**
     * Horizontal offset that ScrollToCenter subtracts so the selected item lands near the middle
     * of the screen. It is computed once in InitData.
     */
    private int m_scrollOffset;
    private FrameLayout m_viewFr;
    private ItemListEx m_colorList;
    private ItemListEx m_frameList;
    private ItemListEx m_pendantList;
    private SeekBar m_alphaCtrl;
    private Toast m_pendantMaxTip;

    private int rotationTime = 0;
    private FrameChooseDialog m_frameManageDlg;
    /**
     * Selections recorded when a pick list panel opens, so that onClickBack can restore them.
     * last_m_classSel records the class that was active before the pendant panel opened.
     */
    private int lastColor;
    private int lastFrame;
    private int lastPendant;
    private int last_m_classSel;

    /**
     * Shared by all three ItemListEx lists. A click forwards only the item index to SetSelItem,
     * which applies it to the list that m_classSel names, so clicks only take effect on the list
     * of the class currently open.
     */
    ItemListEx.ControlCallback m_listCallback = new ItemListEx.ControlCallback() {
        @Override
        public void OnItemDown(Item v, ImageView bk) {
        }

        @Override
        public void OnItemUp(Item v, ImageView bk) {
        }

        @Override
        public void OnItemClick(Item v) {
            // The index is taken from the clicked item, but SetSelItem picks the target list by
            // m_classSel and not by which list raised the event.
            SetSelItem(v.m_index);
        }

        // Opens at most one frame manager dialog at a time. A new one is created only when none
        // exists or the last one is no longer showing. getParent() is the activity that embeds
        // this one, and the dialog uses it as its context.
        @Override
        public void OpenDownloadDlg() {
            if (m_frameManageDlg == null || !m_frameManageDlg.isShowing()) {
                m_frameManageDlg = new FrameChooseDialog(getParent(), R.style.dialog);
                m_frameManageDlg.setOkListener(new OnOkListener() {
                    @Override
                    public void onOk() {
                        // After OK the frame list is pruned and the download queue is read again,
                        // so new downloads show up as pending items. Cancel only prunes. Both
                        // clear the field so the next request builds a fresh dialog.
                        UpdateFrameAndCard();
                        GetFrameDownloadList();
                        m_frameManageDlg = null;
                    }
                });
                m_frameManageDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        UpdateFrameAndCard();
                        m_frameManageDlg = null;
                    }
                });
                int[] filters;
                // Class 13 uses filter {4}, MODE_JOIN uses {0}, and anything else uses {1, 0}.
                if (m_classSel == 13) {
                    filters = new int[] {
                        4
                    };
                } else if (m_mainData.m_mode == PuzzleMode.MODE_JOIN) {
                    filters = new int[] {
                        0
                    };
                } else {
                    filters = new int[] {
                        1, 0
                    };
                }
                m_frameManageDlg.checkUpdate(filters);
            }
        }

        @Override
        public void DownloadItem(Item v) {
            // The item is marked as waiting in both its data and its view before the download
            // starts, so it shows as pending until onDownloadBegin switches on the animation.
            v.m_info.SetState(ResItemInfo.STATE_WAIT);
            v.UpdateUIState(ResItemInfo.STATE_WAIT);
            // 开始下载
            FrameUpdate.downloadFrame(v.m_info.GetUri());
        }
    };

    /**
     * Registered with FrameUpdate in initEffectFrame and removed in onDestroy. It passes each
     * download stage to the current m_frameList, which can be null before the first image load.
     */
    private FrameUpdate.OnDownFrameListener m_frameDownloadListener = new FrameUpdate.OnDownFrameListener() {
        public void onDownloadBegin(FrameInfoEx frame) {
            // 开启下载动画
            if (m_frameList != null) {
                m_frameList.DownloadStart(frame.frameInfo.id);
            }
        }

        public void onDownloadProgress(int tatalSize, int downloadSize, int totalFile, int index) {
        }

        public void onDownloadedOne(FrameInfoEx frame) {
            // 更新边框列表
            if (m_frameList != null) {
                m_frameList.DownloadComplete(frame);
            }
        }

        // Once the whole queue finishes, the list of download items is cleared and the download
        // button comes back. GetFrameDownloadList hides that button while the queue is not empty.
        public void onDownloadComplete(FrameInfo[] frames) {
            // 清空download数组
            if (m_frameList != null) {
                m_frameList.ClearDownloadArray();
                m_frameList.ShowDownloadBtn(true);
            }
        }
    };

    /**
     * Passes a picked index to SetSelItem and ignores the colour, decorate and frame entries it is
     * given.
     */
    LikeList.ControlCallback m_likeCallback = new LikeList.ControlCallback() {
        @Override
        public void SelItem(int index, ResItemInfo color, ResItemInfo decorate, ResItemInfo frame) {
            QLog.log(this, "m_likeCallback : ControlCallback SelItem");
            SetSelItem(index);
        }
    };
    /**
     * Handed to each new CoreLayout. CoreLayout calls back here for swipes and whenever it needs a
     * display, output or background bitmap built from an info map.
     */
    private CoreLayout.ControlCallback m_ctrlInterface = new CoreLayout.ControlCallback() {
        @Override
        public void SelectPendant(boolean isSel) {

        }

        @Override
        public void ChangeEffect(int orientation) {
            // While input is disabled the swipe is cancelled by resetting the view orientation to
            // ORI_NONE, so the gesture leaves no state behind.
            if (!m_isEnabled) {
                ((CoreLayout)m_view).SetOrientation(CoreLayout.ORI_NONE);
                return;
            }

            // Swipes change only the colour effect and do nothing in the frame or pendant class.
            // Example: with 13 effects and selection 12, a positive swipe gives 13, which fails
            // the range test, so the list does not wrap.
            if (m_classSel == 0) {
                int tempSel = m_colorList.m_currentSel;

                if (orientation > 0) {
                    tempSel++;
                } else if (orientation < 0) {
                    tempSel--;
                }

                if (tempSel >= 0 && tempSel < m_mainData.m_effect.size()) {
                    String effect = m_mainData.m_effect.get(tempSel).GetName();
                    toastColorEffect.setText(effect);
                    toastColorEffect.show();
                    QLog.log("美化/左右切换效果" + effect);
                    TongJiInfo.writeToFile("美化/左右切换效果");
                    SetSelItem(tempSel);
                    ScrollToCenter(m_classSel);
                }
            }
        }

        // Builds a full-size output bitmap, checking keys in this order: "res", "path",
        // "r_path[]", "top". When none of these is present it throws. For "res" and "path", a
        // "type" of 13 also draws the shared MainData text onto the result, using "uri" as the
        // argument.
        @Override
        public Bitmap MakeOutputImage(HashMap<String, Object> info, int outW, int outH) {
            Bitmap bmp = null;
            int rotation = 0;

            if (info.get("rotation") != null) {
                rotation = (Integer)info.get("rotation");
            }

            if (info.get("res") != null) {
                int resId = (Integer)info.get("res");
                Bitmap src = BitmapFactory.decodeResource(getResources(), resId);
                bmp = MakeBmp.CreateFixBitmap(src, outW, outH, 2, rotation, Bitmap.Config.ARGB_8888);

                if (info.get("type") != null) {
                    if ((Integer)info.get("type") == 13) {
                        MainData.m_textDrawer.drawText(MainControl.this, bmp, MainData.m_text, MainData.m_name, (Integer)info.get("uri"));
                    }
                }
            } else if (info.get("path") != null) {
                String filepath = (String)info.get("path");
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, this call reads only the image size into opts and
                // decodes no pixels.
                BitmapFactory.decodeFile(filepath, opts);
                int w = opts.outWidth;
                int h = opts.outHeight;

                // For a quarter or three-quarter turn the width and height are swapped without a
                // temporary. Example: w=4000, h=3000 gives w=7000, then h=4000, then w=3000.
                if (rotation % 180 != 0) {
                    w += h;
                    h = w - h;
                    w = w - h;
                }

                // The sample factor is the smaller of the two whole-number ratios, so the tighter
                // side does not drop below the output. Example: a 4000x3000 source for a 1000x1000
                // output gives ratios 4 and 3, so the factor is 3. A source smaller than the
                // output gives 0, which is raised to 1.
                int ratioX = w / outW;
                int ratioY = h / outH;
                opts.inSampleSize = ratioX < ratioY ? ratioX : ratioY;

                if (opts.inSampleSize < 1) {
                    opts.inSampleSize = 1;
                }

                Bitmap src = Utils.decodeAlphaBitmap(filepath, opts.inSampleSize);
                bmp = MakeBmp.CreateFixBitmap(src, outW, outH, 2, rotation, Bitmap.Config.ARGB_8888);

                if (info.get("type") != null) {
                    if ((Integer)info.get("type") == 13) {
                        MainData.m_textDrawer.drawText(MainControl.this, bmp, MainData.m_text, MainData.m_name, (Integer)info.get("uri"));
                    }
                }
            } else if (info.get("r_path[]") != null) {
                RotationImg[] picArr = (RotationImg[])info.get("r_path[]");

                // Layout mode 3 and mode 2 each pick their own builder, and every other value
                // falls through to the vertical one. All three share the worker handler's
                // m_imageProcess4G.
                if (m_mainData.m_layoutMode == 3) {
                    bmp = ImageLayout.makePicture4G(picArr, outW, outH, 0, m_mainHandler.m_imageProcess4G);
                } else if (m_mainData.m_layoutMode == 2) {
                    bmp = ImageLayout.makePictureH(picArr, outW, outH, 0, m_mainHandler.m_imageProcess4G);
                } else {
                    bmp = ImageLayout.makePictureV(picArr, outW, outH, 0, m_mainHandler.m_imageProcess4G);
                }
            } else if (info.get("top") != null) {
                // Frame parts given as "top", "middle" and "bottom" are drawn onto a blank ARGB
                // canvas of the output size.
                Bitmap src = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
                bmp = ImageProcessor.DrawImageFrame(MainControl.this, info.get("top"), info.get("middle"), info.get("bottom"), src);
            } else {
                throw new RuntimeException("MyLog--Image is unknown type!");
            }

            return bmp;
        }

        // Sizes a pendant from its natural size times screen width divided by 640, times 0.8, then
        // clamps each side to the frame on its own. Example: on a 720-wide screen a 200x100 image
        // becomes 180x90. Clamping one side alone changes the aspect ratio.
        @Override
        public Bitmap MakeShowPendantImage(HashMap<String, Object> info, int frW, int frH) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;

            if (info.get("res") != null) {
                BitmapFactory.decodeResource(getResources(), (Integer)info.get("res"), opts);
            } else if (info.get("path") != null) {
                String filepath = (String)info.get("path");
                BitmapFactory.decodeFile(filepath, opts);
            }

            int w = (int) ( (float)opts.outWidth * ShareData.m_screenWidth / 640 * 0.8f);
            int h = (int) ( (float)opts.outHeight * ShareData.m_screenWidth / 640 * 0.8f);
            w = w < frW ? w : frW;
            h = h < frH ? h : frH;
            return m_mainHandler.MakeShowImage(info, w, h);
        }

        // Passes straight through to MainHandler.MakeShowImage, which runs on whatever thread
        // CoreLayout calls from.
        @Override
        public Bitmap MakeShowImage(HashMap<String, Object> info, int frW, int frH) {
            return m_mainHandler.MakeShowImage(info, frW, frH);
        }

        // Decodes the background at full size and scales it with ZoomBmp, which receives only
        // outW. Like MakeOutputImage, it throws when neither "res" nor "path" is present.
        @Override
        public Bitmap MakeBkImage(HashMap<String, Object> info, int outW, int outH) {
            Bitmap bmp = null;

            if (info.get("res") != null) {
                int resId = (Integer)info.get("res");
                Bitmap src = BitmapFactory.decodeResource(getResources(), resId);
                bmp = ImageProcessor.ZoomBmp(src, outW);
            } else if (info.get("path") != null) {
                String filepath = (String)info.get("path");
                Bitmap src = BitmapFactory.decodeFile(filepath);
                bmp = ImageProcessor.ZoomBmp(src, outW);
            } else {
                throw new RuntimeException("MyLog--Image is unknown type!");
            }

            return bmp;
        }
    };

    @Override
    protected void onExtraInit() {

    }

    /**
     * Builds only the fixed parts of the screen. The preview view and the three pick lists are
     * created later by MySetImages, so nothing here may touch m_view, m_colorList, m_frameList or
     * m_pendantList.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beauty_index);

        mAdvancedSetting = findViewById(R.id.advancedSetting);
        mBeautyBottomLayout = findViewById(R.id.beauty_bottomLayout);

        // Runs first so that the worker thread, the handlers and the item sizes exist before any
        // click handler or image load can use them.
        InitData();
        LayoutInflater li = getLayoutInflater();

        // 美化预览顶部布局
        layoutTitle = (FrameLayout)findViewById(R.id.beauty_title);
        View viewHeader = li.inflate(R.layout.beauty_header, layoutTitle);
        viewHeader.findViewById(R.id.beauty_header_back).setOnClickListener(this);
        viewHeader.findViewById(R.id.beauty_header_rotate).setOnClickListener(this);
        viewHeader.findViewById(R.id.beauty_header_save).setOnClickListener(this);
        viewHeader.findViewById(R.id.beauty_header_confirm).setOnClickListener(this);

        // The effect panel is inflated without a parent and then attached to beauty_scroll. InitUI
        // hides it until a pick list panel opens.
        layoutEffect = getLayoutInflater().inflate(R.layout.beauty_effect, null);

        m_colorScrollView = (HorizontalScrollView)layoutEffect.findViewById(R.id.beauty_effect_color);
        m_frameScrollView = (HorizontalScrollView)layoutEffect.findViewById(R.id.beauty_effect_frame);
        m_pendantScrollView = (HorizontalScrollView)layoutEffect.findViewById(R.id.beauty_effect_pendant);
        ((FrameLayout)findViewById(R.id.beauty_scroll)).addView(layoutEffect);

        layoutSeekbar = (LinearLayout)li.inflate(R.layout.beauty_frame, null);
        ((FrameLayout)findViewById(R.id.beauty_seekbar)).addView(layoutSeekbar);
        // Starts invisible, which keeps its space in the layout. SetSelItem and switchEffectType
        // show it once a real pendant is selected.
        layoutSeekbar.setVisibility(View.INVISIBLE);
        layoutSeekbar.findViewById(R.id.beauty_frame_delete).setOnClickListener(this);

        m_alphaCtrl = (SeekBar)layoutSeekbar.findViewById(R.id.beauty_frame_seekbar);
        // A maximum of 100 matches the 0 to 100 range of the static alpha and its starting value.
        m_alphaCtrl.setMax(100);
        m_alphaCtrl.setProgress(100);
        m_alphaCtrl.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Only user drags count. Programmatic progress changes, a disabled screen, no
            // selection, and the empty pendant (uri 0) all return early, so alpha stays unchanged
            // unless a real pendant is being adjusted.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!m_isEnabled) {
                    return;
                }

                if (fromUser) {
                    ResItemInfo pendant = null;

                    if (m_pendantList.m_currentSel >= 0) {
                        pendant = m_mainData.m_pendant.get(m_pendantList.m_currentSel);
                    }

                    if (pendant != null) {
                        int res = pendant.GetUri();

                        if (res == 0) {
                            return;
                        }
                    } else {
                        return;
                    }

                    alpha = progress;
                    // Requests a redraw of the preview so the new value of the static alpha can be
                    // picked up.
                    m_view.invalidate();
                }
            }
        });

        findViewById(R.id.beauty_cancel).setOnClickListener(this);

        layoutOperation = findViewById(R.id.beauty_operation);
        layoutBottom = (HorizontalScrollView)findViewById(R.id.beauty_bottom);
        // One Toast instance is reused for the startup message and for every swipe, so each new
        // call replaces the text instead of queuing a separate toast.
        toastColorEffect = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        toastColorEffect.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);

        // The startup toast is skipped when returning from the calnevex page.
        if (!mIsFromCalnevex) {
            toastColorEffect.setText("智能特效");
            toastColorEffect.show();
        }

        layoutMain = (FrameLayout)findViewById(R.id.beauty_main);

        InitUI();

        scrollBtn = (ToggleButton)findViewById(R.id.beauty_scroll_btn);
        scrollBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the toggle hides the whole pick list area with GONE, and unchecking
                // shows it again. The button itself stays hidden until a colour, frame or pendant
                // panel opens.
                if (isChecked) {
                    findViewById(R.id.beauty_scroll).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.beauty_scroll).setVisibility(View.VISIBLE);
                }
            }
        });

        scrollBtn.setVisibility(View.GONE);

        // In MODE_JOIN only the frame button is wired.
        if (PuzzlesActivity.m_selMode == PuzzleMode.MODE_JOIN) {
            findViewById(R.id.beauty_index_frame).setOnClickListener(this);
        } else {
            findViewById(R.id.beauty_index_color).setOnClickListener(this);
            findViewById(R.id.beauty_index_pendant).setOnClickListener(this);
            findViewById(R.id.beauty_index_calnevex).setOnClickListener(this);
            findViewById(R.id.beauty_index_frame).setOnClickListener(this);
            findViewById(R.id.beauty_index_brightness).setOnClickListener(this);
            findViewById(R.id.beauty_index_toning).setOnClickListener(this);
            findViewById(R.id.beauty_index_sharpen).setOnClickListener(this);
        }

        // Reads the static PuzzlesActivity.m_selMode, not m_mainData.m_mode, because no image has
        // been loaded yet. In MODE_JOIN the unwired buttons get a black background at alpha 25 out
        // of 255.
        if (PuzzlesActivity.m_selMode == PuzzleMode.MODE_JOIN) {
            findViewById(R.id.beauty_color_layout).setBackgroundColor(0xFF000000);
            findViewById(R.id.beauty_pendant_layout).setBackgroundColor(0xFF000000);
            findViewById(R.id.beauty_calnevex_layout).setBackgroundColor(0xFF000000);
            findViewById(R.id.beauty_brightness_layout).setBackgroundColor(0xFF000000);
            findViewById(R.id.beauty_toning_layout).setBackgroundColor(0xFF000000);
            findViewById(R.id.beauty_sharpen_layout).setBackgroundColor(0xFF000000);
            findViewById(R.id.beauty_color_layout).getBackground().setAlpha(25);
            findViewById(R.id.beauty_pendant_layout).getBackground().setAlpha(25);
            findViewById(R.id.beauty_calnevex_layout).getBackground().setAlpha(25);
            findViewById(R.id.beauty_brightness_layout).getBackground().setAlpha(25);
            findViewById(R.id.beauty_toning_layout).getBackground().setAlpha(25);
            findViewById(R.id.beauty_sharpen_layout).getBackground().setAlpha(25);
        }

        layoutOperation.setVisibility(View.GONE);
        onInitBottom();
        // The bottom button widths must be set before the help overlay is added on top.
        showHelp();
    }

    /**
     * Creates the worker HandlerThread and the MainHandler on its looper, together with a
     * UIHandler on the calling thread. It also fixes the item sizes used by all three lists and
     * the scroll centring.
     */
    private void InitData() {
        m_mainData = new MainData();
        ShareData.InitData(this);
        m_UIHandler = new UIHandler();
        m_imageThread = new HandlerThread("my_handler_thread");
        m_imageThread.start();
        m_mainHandler = new MainHandler(m_imageThread.getLooper(), this, m_UIHandler);
        m_mainData.m_itemW = (int)(58 * ShareData.m_scale);
        m_mainData.m_itemImgW = (int)(52 * ShareData.m_scale);
        // Makes the padding around an item's image even so the image can be centred. Example: at
        // scale 1.5, 87 - 78 = 9 is odd, so m_itemW becomes 88.
        m_mainData.m_itemW += (m_mainData.m_itemW - m_mainData.m_itemImgW) % 2;

        m_mainData.m_gapW = (int)(5 * ShareData.m_scale);
        // Half of the screen width minus one item and 40 scaled units, less one gap. Example: a
        // 720-wide screen at scale 1.5 gives (720 - 88 - 60) >> 1 = 286, then 286 - 7 = 279.
        m_scrollOffset = ((ShareData.m_screenWidth - m_mainData.m_itemW - (int)(40 * ShareData.m_scale)) >> 1) - m_mainData.m_gapW;
        m_mainData.DEF_IMG_SIZE = Configure.getConfigInfo().nPhotoSize;

        // 默认显示颜色特效
        m_classSel = 0;
        m_isEnabled = false;
        MainData.m_textDrawer.resetNetFlag();
    }

    // 预览区域布局
    private void InitUI() {
        // Nests a weighted RelativeLayout inside a vertical LinearLayout so that m_viewFr fills
        // the space left in beauty_main. m_viewFr later holds the preview view at index 0 and the
        // frame help overlay above it.
        LinearLayout vlayout = new LinearLayout(this);
        vlayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        vlayout.setLayoutParams(fl);
        layoutMain.addView(vlayout);

        RelativeLayout imgLayout = new RelativeLayout(this);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        ll.weight = 1;
        imgLayout.setLayoutParams(ll);
        vlayout.addView(imgLayout);

        m_viewFr = new FrameLayout(this);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        m_viewFr.setLayoutParams(rl);
        imgLayout.addView(m_viewFr);
        layoutEffect.setVisibility(View.GONE);
    }

    /**
     * Gives every bottom button a width of two ninths of the display, so four and a half buttons
     * fit and the row shows that it scrolls. Example: width 720 gives 720 / 9 * 2 = 160, with the
     * division done first.
     */
    private void onInitBottom() {
        int width = getWindowManager().getDefaultDisplay().getWidth();
        QLog.log(width + "");
        LinearLayout layout = (LinearLayout)layoutBottom.getChildAt(0);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(width / 9 * 2, LayoutParams.WRAP_CONTENT);
        int count = layout.getChildCount();

        for (int i = 0; i < count; i++) {
            View child = layout.getChildAt(i);
            child.setLayoutParams(llp);
        }
    }

    @Override
    protected void onPause() {
        QLog.log(this, "onPause");
        super.onPause();
        // Saved on every pause, but restored only when coming back from the calnevex page.
        layoutBottomScrollX = layoutBottom.getScrollX();
    }

    @Override
    protected void onResume() {
        QLog.log(this, "onResume");
        super.onResume();

        // The tiled background is rebuilt on every resume and set on R.id.layout, with repeat
        // tiling on both axes.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.repeatbg);
        BitmapDrawable bmpDraw = new BitmapDrawable(bm);
        bmpDraw.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        bmpDraw.setDither(true);
        findViewById(R.id.layout).setBackgroundDrawable(bmpDraw);

        // 从微距进入
        if (mIsFromCalnevex) {
            // The flag is static, so it survives until the screen resumes after the calnevex
            // page, and it is cleared on that first resume.
            mIsFromCalnevex = false;
            // Waits 200 ms on a plain thread, then restores the saved scroll position on the UI
            // thread, because view calls must run there.
            new Thread() {
                public void run() {
                    SystemClock.sleep(200);
                    MainControl.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            layoutBottom.scrollTo(layoutBottomScrollX, 0);
                        }
                    });

                }
            }.start();
        }
    }

    /**
     * Releases the lists and quits the worker looper, which drops any jobs still queued. It also
     * unregisters the download listener, since FrameUpdate is reached through static calls and
     * would otherwise keep calling this activity. The loading dialog is dismissed.
     */
    @Override
    protected void onDestroy() {
        QLog.log(this,"onDestroy");
        if(m_colorList != null)
        {
            m_colorList.ClearAll();
        }
        if(m_frameList != null)
        {
            m_frameList.ClearAll();
        }
        if(m_pendantList != null)
        {
            m_pendantList.ClearAll();
        }

        m_imageThread.quit();
        FrameUpdate.removeDownListener(m_frameDownloadListener);
        SetWaitUI(false, "");

        if (m_viewFr != null) {
            m_viewFr.removeAllViews();
        }

        //清理垃圾
        System.gc();
        super.onDestroy();
    }

    /**
     * Resets settings, calnevex and main data before loading. OnBackSetImages skips all of this
     * and keeps the current state.
     */
    public void setImages(RotationImg[] infos, int mode, int layout, int defPage) {
        QLog.log(this,"setImages");
        // defPage becomes the class that SetSelItem targets. MySetImages still forces it to 1 for
        // MODE_JOIN.
        m_classSel = defPage;
        QLog.kv(this,"setImages","m_classSel",m_classSel);
        SettingInfo.ResetAll();
        CalneVexProcess.reset();
        m_mainData.ResetData();
        SettingInfo.ResetAll();
        CalneVexProcess.reset();

        MySetImages(infos, mode, layout);
    }

    /**
     * Validates the input, resolves the mode, disables input, shows the wait dialog and rebuilds
     * all three pick lists, then waits for layout before creating the preview view and sending the
     * load job. A mode of 5 means the mode selected in PuzzlesActivity is used.
     */
    private void MySetImages(RotationImg[] infos, int mode, int layout) {
        QLog.log(this,"MySetImages(3)");
        if (infos == null || infos.length <= 0 || infos[0].pic == null) {
            throw new RuntimeException("MyLog--Input path is null!");
        }

        if (mode == 5) {
            m_mainData.m_mode = PuzzlesActivity.m_selMode;
        } else {
            m_mainData.m_mode = mode;
        }

        m_mainData.m_layoutMode = layout;
        // 操作失效
        m_isEnabled = false;
        // 显示等待
        SetWaitUI(true, "载入图片中");
        // The lists must exist before the posted runnable runs, because InitSelectData and the
        // sendMap code read their selections.
        initEffectColor(m_mainData.m_mode);
        initEffectFrame(m_mainData.m_mode);
        initEffectPendant(m_mainData.m_mode);

        // Posted so that it runs after m_viewFr has been laid out, because its width and height
        // are still 0 before layout.
        m_viewFr.post(new Runnable() {
            @Override
            public void run() {
                m_frW = m_viewFr.getWidth() - m_viewFr.getPaddingLeft() - m_viewFr.getPaddingRight();
                m_frH = m_viewFr.getHeight() - m_viewFr.getPaddingTop() - m_viewFr.getPaddingBottom();

                // A layoutMain width equal to the screen height means the layout is turned, so the
                // screen difference is moved from one side to the other. Example: on a 720x1280
                // screen, m_frW drops by 560 and m_frH grows by 560.
                if (layoutMain.getWidth() == ShareData.m_screenHeight) {
                    m_frW += ShareData.m_screenWidth - ShareData.m_screenHeight;
                    m_frH += ShareData.m_screenHeight - ShareData.m_screenWidth;
                }

                if (m_frW <= 0 || m_frH <= 0) {
                    throw new RuntimeException("MyLog--W or H is 0!");
                }

                // Removes the previous preview so m_viewFr only ever holds one, always at index 0.
                if (m_view != null && m_viewFr.indexOfChild(m_view) >= 0) {
                    m_viewFr.removeView(m_view);
                }

                if (m_mainData.m_mode == PuzzleMode.MODE_JOIN) {
                    // 设置默认视图层选中边框
                    m_classSel = 1;
                    m_view = new ImageScroll(MainControl.this, m_mainData);
                    FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
                    m_view.setLayoutParams(fl);
                    m_viewFr.addView(m_view, 0);
                } else {
                    m_view = new CoreLayout(MainControl.this, m_frW, m_frH, m_ctrlInterface);
                    FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
                    m_view.setLayoutParams(fl);
                    m_viewFr.addView(m_view, 0);

                    ( (CoreLayout)m_view).SetOperateMode(CoreView.MODE_IMAGE);
                }

                QLog.kv(this,null,"m_mode",m_mainData.m_mode);
                switch (m_mainData.m_mode) {
                    case 1:
                    case 4:
                    case PuzzleMode.MODE_WAG:
                    case PuzzleMode.MODE_FREEDOM:
                        // Restores the static colour, pendant and frame uris into the new lists
                        // before their selections are copied into the request.
                        InitSelectData();
                        HashMap<String, Object> sendMap = new HashMap<String, Object>();
                        sendMap.put("org_path", infos[0].pic);
                        QLog.kv(this,"MySetImages","rotate",BeautyData.getInstance().getRotate());
                        // The rotation stored in BeautyData is used only once: it is copied into
                        // mRotateForCalnevex and then cleared. onClickCalnevex writes it back
                        // before leaving.
                        if(BeautyData.getInstance().getRotate() != 0){
                        	System.out.println("----------------");
                        	mRotateForCalnevex = BeautyData.getInstance().getRotate();
                        	System.out.println("---infos[0].rotation----" + rotationTime);
                        	BeautyData.getInstance().setRotate(0);
                        }

                        // The rotation comes from the input array and not from mRotateForCalnevex,
                        // which holds only the rotation to be handed to the calnevex page.
                        sendMap.put("rotation", infos[0].rotation);
                        sendMap.put("fr_w", m_frW);
                        sendMap.put("fr_h", m_frH);
                        sendMap.put("alpha", m_alphaCtrl.getProgress());

                        // Each selection is sent only when it lies inside its list. The entries
                        // are clones, so the worker never shares a ResItemInfo with the UI lists.
                        if (m_colorList.m_currentSel >= 0 && m_colorList.m_currentSel < m_mainData.m_effect.size()) {
                            sendMap.put("color", m_mainData.m_effect.get(m_colorList.m_currentSel).clone());
                        }

                        if (m_pendantList.m_currentSel >= 0 && m_pendantList.m_currentSel < m_mainData.m_pendant.size()) {
                            sendMap.put("pendant", m_mainData.m_pendant.get(m_pendantList.m_currentSel).clone());
                        }

                        if (m_frameList.m_currentSel >= 0 && m_frameList.m_currentSel < m_mainData.m_frame.size()) {
                            sendMap.put("frame", m_mainData.m_frame.get(m_frameList.m_currentSel).clone());
                        }

                        // MODE_JOIN sends MSG_INPUT_JOIN with only a frame; the other accepted
                        // modes send MSG_INPUT_PATH with colour, pendant and frame. Any other mode
                        // throws.
                        Message msg = m_mainHandler.obtainMessage();
                        // The worker posts MSG_INIT_UI back, and handleInitUi then finishes
                        // setting up the view.
                        msg.what = MainHandler.MSG_INPUT_PATH;

                        msg.obj = sendMap;
                        m_mainHandler.sendMessage(msg);
                        break;
                    case PuzzleMode.MODE_JOIN:
                        InitSelectData();
                        sendMap = new HashMap<String, Object>();
                        sendMap.put("org_path", infos[0].pic);
                        sendMap.put("fr_w", m_frW);
                        sendMap.put("fr_h", m_frH);

                        if (m_frameList.m_currentSel >= 0 && m_frameList.m_currentSel < m_mainData.m_frame.size()) {
                            sendMap.put("frame", m_mainData.m_frame.get(m_frameList.m_currentSel).clone());
                        }

                        msg = m_mainHandler.obtainMessage();
                        msg.what = MainHandler.MSG_INPUT_JOIN;
                        msg.obj = sendMap;
                        m_mainHandler.sendMessage(msg);
                        break;
                    default:
                        throw new RuntimeException("MyLog--MODE ERROR!!!");
                }
            }
        }
        );
    }

    // 初始化选中数据
    private void InitSelectData() {
        // A stored uri that is not found gives -1 and leaves the list on the default selection it
        // was built with.
        QLog.log(this,"InitSelectData");
        // 颜色
        int index = MainData.GetResIndex(m_mainData.m_effect, MainData.m_colorUri);

        if (index >= 0) {
            m_colorList.SetSelect(index);
        }

        // 坠饰
        index = MainData.GetResIndex(m_mainData.m_pendant, MainData.m_pendantUri);

        if (index >= 0) {
            m_pendantList.SetSelect(index);
        }

        // 边框
        index = MainData.GetResIndex(m_mainData.m_frame, MainData.m_frameUri);

        if (index >= 0) {
            m_frameList.SetSelect(index);
        }
    }

    /**
     * While the dialog is already up, a second start only changes its text, so nested wait states
     * share one dialog. A stop always dismisses it and clears the field, and a null text is shown
     * as empty.
     */
    private void SetWaitUI(boolean isStart, String str) {
        QLog.log(this,"SetWaitUI");
        if (isStart) {
            if (str == null) {
                str = "";
            }

            if (m_loading != null) {
                m_loading.setLoadingText(str);
            } else {
                m_loading = new LoadingDialog(this);
                m_loading.setLoadingText(str);
                m_loading.play();
                m_loading.show();
            }
        } else {
            if (m_loading != null) {
                m_loading.stop();
                m_loading.dismiss();
                m_loading = null;
            }
        }
    }

    /**
     * Rotate and confirm check m_isEnabled here. Save relies on the check inside OnSaveOnly, and
     * the panel buttons check it inside their own handlers.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.beauty_frame_delete:
                onClickDeleteSmog();
                break;
            case R.id.beauty_header_back:
            case R.id.beauty_cancel:
                onClickBack();
                break;
            case R.id.beauty_header_rotate:
                if (!m_isEnabled) {
                    break;
                }

                if (m_view != null) {
                    rotateByBtn();
                }

                break;
            case R.id.beauty_header_confirm:
                if (!m_isEnabled) {
                    break;
                }

                PocoCBeautyMain.main.onFinishBtn();
                break;
            case R.id.beauty_header_save:
                OnSaveOnly();
                break;
            case R.id.beauty_index_color:
                onClickColor();
                break;
            case R.id.beauty_index_pendant:
                onClickPendant();
                break;
            case R.id.beauty_index_calnevex:
                onClickCalnevex();
                break;
            case R.id.beauty_index_frame:
                onClickFrame();
                break;
            case R.id.beauty_index_brightness:
                onClickBrightness();
                break;
            case R.id.beauty_index_toning:
                onClickToning();
                break;
            case R.id.beauty_index_sharpen:
                onClickSharpen();
                break;
        }
    }

    /**
     * Walks back one level. From the main state it leaves the page, from a pick list it restores
     * the stored selection and closes the panel, and from the advanced panel it cancels that
     * panel.
     */
    private void onClickBack() {
        switch (currentIndex) {
            case CURRENT_INDEX_MAIN:
                PocoCBeautyMain.main.onHomeBtn();
                break;
            case CURRENT_INDEX_EFFECT:
                currentIndex = CURRENT_INDEX_MAIN;

                // The stored selection must be restored before onClickCancel, because SetSelItem
                // acts on m_classSel and onClickCancel resets it to 0 outside MODE_JOIN.
                switch (m_classSel) {
                    case 0:
                        SetSelItem(lastColor);
                        break;
                    case 1:
                        SetSelItem(lastFrame);
                        break;
                    case 2:
                        QLog.kv(this,"onClickBack","lastPendant",lastPendant);
                        SetSelItem(lastPendant);
                        break;
                    default:
                        break;
                }

                onClickCancel();
                break;
            case CURRENT_INDEX_ADVANCE:
                currentIndex = CURRENT_INDEX_MAIN;
                onClickAdvancedCancel();
                break;
        }
    }

    /**
     * 取消
     */
    private void onClickCancel() {
        // Outside MODE_JOIN m_view is a CoreLayout, which is what makes the cast below valid.
        layoutTitle.setVisibility(View.VISIBLE);
        // Shows the title and the category row again and hides the panel, the scroll toggle and
        // the seek bar. This is the exit path for Back.
        layoutOperation.setVisibility(View.GONE);
        layoutBottom.setVisibility(View.VISIBLE);
        layoutEffect.setVisibility(View.GONE);
        scrollBtn.setVisibility(View.GONE);

        if (layoutSeekbar.getVisibility() == View.VISIBLE) {
            layoutSeekbar.setVisibility(View.GONE);
        }

        if (m_mainData.m_mode != PuzzleMode.MODE_JOIN) {
            m_classSel = 0;

            if ( ( (CoreLayout)m_view).GetOperateMode() != CoreView.MODE_IMAGE) {
                ( (CoreLayout)m_view).SetOperateMode(CoreView.MODE_IMAGE);
            }
        }
    }


    /**
     * 完成
     */
    private void onClickConfirm() {
        // Same as onClickCancel except that the seek bar is left alone and the selection made in
        // the panel is kept.
        currentIndex = CURRENT_INDEX_MAIN;
        layoutTitle.setVisibility(View.VISIBLE);
        layoutOperation.setVisibility(View.GONE);
        layoutBottom.setVisibility(View.VISIBLE);
        layoutEffect.setVisibility(View.GONE);
        scrollBtn.setVisibility(View.GONE);

        if (m_mainData.m_mode != PuzzleMode.MODE_JOIN) {
            m_classSel = 0;

            if ( ( (CoreLayout)m_view).GetOperateMode() != CoreView.MODE_IMAGE) {
                ( (CoreLayout)m_view).SetOperateMode(CoreView.MODE_IMAGE);
            }
        }
    }

    private void onClickDeleteSmog() {
        // Selects index 0 of the list named by m_classSel. In the pendant list that is the empty
        // entry with uri 0, which also hides the seek bar.
        SetSelItem(0);
    }

    private void onClickIndex() {
        // Puts the screen into the pick list state: title and bottom row hidden, operation bar and
        // effect panel shown.
        currentIndex = CURRENT_INDEX_EFFECT;
        layoutTitle.setVisibility(View.GONE);
        layoutOperation.setVisibility(View.VISIBLE);
        layoutBottom.setVisibility(View.GONE);
        layoutEffect.setVisibility(View.VISIBLE);
    }

    /**
     * 颜色特效
     */
    private void onClickColor() {
        // Opens the colour list and records its selection so that Back can restore it. The confirm
        // button's listener is replaced each time a panel opens.
        if (!m_isEnabled) {
            return;
        }

        onClickIndex();

        scrollBtn.setVisibility(View.VISIBLE);

        switchEffectType(0);
        m_classSel = 0;

        if ( ( (CoreLayout)m_view).GetOperateMode() != CoreView.MODE_IMAGE) {
            ( (CoreLayout)m_view).SetOperateMode(CoreView.MODE_IMAGE);
        }

        lastColor = m_colorList.m_currentSel;

        findViewById(R.id.beauty_confirm).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickConfirm();
            }
        });
    }

    /**
     * Opens the pendant list. The confirm listener installed here copies the pendant list from the
     * preview into the static MainData.m_pendantDataArr, so that later loads can restore the
     * pendants.
     */
    private void onClickPendant() {
        MainControl.mainPendantFlag = true;
        ItemListEx.itemPendantFlag = false;

        if (!m_isEnabled) {
            return;
        }

        onClickIndex();
        scrollBtn.setVisibility(View.VISIBLE);

        // Remembers whether the frame panel was active, so that confirm can return to it instead
        // of always going back to colour.
        last_m_classSel = m_classSel;
        switchEffectType(2);
        m_classSel = 2;

        if ( ( (CoreLayout)m_view).GetOperateMode() != CoreView.MODE_PENDANT) {
            ( (CoreLayout)m_view).SetOperateMode(CoreView.MODE_PENDANT);
        }

        lastPendant = m_pendantList.m_currentSel;

        findViewById(R.id.beauty_confirm).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (last_m_classSel == 1) {
                    switchEffectType(1);
                    m_classSel = 1;

                    if (m_mainData.m_mode != PuzzleMode.MODE_JOIN && ( (CoreLayout)m_view).GetOperateMode() != CoreView.MODE_FRAME) {
                        ( (CoreLayout)m_view).SetOperateMode(CoreView.MODE_FRAME);
                    }
                } else {
                    switchEffectType(0);
                    m_classSel = 0;
                }

                MainData.m_pendantDataArr = ( (CoreLayout)m_view).getPendantList();
                onClickConfirm();
            }
        });
    }

    /**
     * Saves the current selections and view state into static fields, detaches the preview and
     * queues an MSG_GOTO_BLUR job. The calnevex page is opened only when UIHandler later receives
     * MSG_BLUR.
     */
    private void onClickCalnevex() {
        System.out.println("-----------点击进入微距");
        if (!m_isEnabled) {
            return;
        }

        m_isEnabled = false;
        // 显示等待
        SetWaitUI(true, "正在保存");
        // Drops the thumbnail array and takes the view out of the window before leaving. No
        // SetSelItem can run in the meantime, because m_isEnabled is already false.
        m_mainData.m_thumbs = null;
        m_viewFr.removeView(m_view);
        m_view.setVisibility(View.GONE);

        // Each uri is stored only when its list has a selection, so a list with no selection keeps
        // the value from earlier.
        if (m_colorList.m_currentSel >= 0) {
            MainData.m_colorUri = m_mainData.m_effect.get(m_colorList.m_currentSel).GetUri();
        }

        if (m_pendantList.m_currentSel >= 0) {
            MainData.m_pendantUri = m_mainData.m_pendant.get(m_pendantList.m_currentSel).GetUri();
        }

        if (m_frameList.m_currentSel >= 0) {
            MainData.m_frameType = m_mainData.m_frame.get(m_frameList.m_currentSel).GetType();
            MainData.m_frameUri = m_mainData.m_frame.get(m_frameList.m_currentSel).GetUri();
        }

        // Image and pendant data are kept in static fields for the next session. Matrix, bitmap
        // and callback are dropped, so these fields hold no bitmaps and no reference to this
        // activity. handleInitUi and MSG_ROTATE_UPDATE_UI apply the image again later.
        MainData.m_imgData = ( (CoreLayout)m_view).GetImage();

        if (MainData.m_imgData != null) {
            MainData.m_imgData.m_matrix = null;
            MainData.m_imgData.m_bmp = null;
            MainData.m_imgData.m_ctrlInterface = null;
        }

        MainData.m_pendantDataArr = ( (CoreLayout)m_view).getPendantList();

        if (MainData.m_pendantDataArr != null) {
            int len = MainData.m_pendantDataArr.size();

            for (int i = 0; i < len; i++ ) {
                CoreItem tempItem = MainData.m_pendantDataArr.get(i);
                tempItem.m_matrix = null;
                tempItem.m_bmp = null;
                tempItem.m_ctrlInterface = null;
            }
        }

        // 设置绘图数据
        CalneVexInfo.m_effect = m_mainData.m_effect;
        CalneVexInfo.m_pendant = m_mainData.m_pendant;
        CalneVexInfo.m_frame = m_mainData.m_frame;
        CalneVexInfo.m_frW = m_frW;
        CalneVexInfo.m_frH = m_frH;

        BeautyData.getInstance().setRotate(mRotateForCalnevex);

        // Set before the job is queued, so that by the time this activity resumes the flag is
        // already there to skip the toast and restore the scroll.
        mIsFromCalnevex = true;
        // Uses the same pattern as SetSelItem and OnSave: a MyItem is added to m_queue, then
        // MSG_CYC_QUEUE is sent.
        MyItem temp = new MyItem();
        temp.put("type", MyItem.MSG_GOTO_BLUR);
        m_mainHandler.m_queue.AddItem(temp);
        Message sendMsg = m_mainHandler.obtainMessage();
        sendMsg.what = MainHandler.MSG_CYC_QUEUE;
        m_mainHandler.sendMessage(sendMsg);
        TongJiInfo.writeToFile("美化/微距");
    }

    /**
     * Opens the frame list. Outside MODE_JOIN it also switches the preview into frame mode, and it
     * records the selection for Back.
     */
    private void onClickFrame() {
        if (!m_isEnabled) {
            return;
        }

        onClickIndex();
        scrollBtn.setVisibility(View.VISIBLE);

        switchEffectType(1);
        m_classSel = 1;

        if (m_mainData.m_mode != PuzzleMode.MODE_JOIN && ( (CoreLayout)m_view).GetOperateMode() != CoreView.MODE_FRAME) {
            ( (CoreLayout)m_view).SetOperateMode(CoreView.MODE_FRAME);
        }

        lastFrame = m_frameList.m_currentSel;

        findViewById(R.id.beauty_confirm).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickConfirm();
            }
        });
    }


    /**
     * Prepares the advanced panel. It copies the selected uris into MainData, hands the lists and
     * frame size to SettingInfo, swaps the bottom layout for the panel and gives the superclass
     * the thumbnails, their size and the preview view.
     */
    private void onMyBeforeInside() {
        currentIndex = CURRENT_INDEX_ADVANCE;

        if (m_colorList.m_currentSel >= 0) {
            MainData.m_colorUri = m_mainData.m_effect.get(m_colorList.m_currentSel).GetUri();
        }

        if (m_pendantList.m_currentSel >= 0) {
            MainData.m_pendantUri = m_mainData.m_pendant.get(m_pendantList.m_currentSel).GetUri();
        }

        if (m_frameList.m_currentSel >= 0) {
            MainData.m_frameType = m_mainData.m_frame.get(m_frameList.m_currentSel).GetType();
            MainData.m_frameUri = m_mainData.m_frame.get(m_frameList.m_currentSel).GetUri();
        }

        SettingInfo.m_effect = m_mainData.m_effect;
        SettingInfo.m_pendant = m_mainData.m_pendant;
        SettingInfo.m_frame = m_mainData.m_frame;
        SettingInfo.m_frW = m_frW;
        SettingInfo.m_frH = m_frH;

        layoutTitle.setVisibility(View.GONE);
        mAdvancedSetting.setVisibility(View.VISIBLE);
        mBeautyBottomLayout.setVisibility(View.GONE);

        // Runs before the thumbnail and view fields below are filled.
        initAdvancedSetting();

        // m_thumbs must be non-null here; handleInitUi sets it, while OnSave and onClickCalnevex
        // null it.
        mMainData.m_orgThumbs = new Bitmap[m_mainData.m_thumbs.length];

        for (int i = 0; i < m_mainData.m_thumbs.length; i++ ) {
            mMainData.m_orgThumbs[0] = m_mainData.m_thumbs[i];
        }

        mThumbW = m_thumbW;
        mThumbH = m_thumbH;
        // This cast needs the mode to be something other than MODE_JOIN, where m_view is an
        // ImageScroll.
        mView = (CoreLayout) m_view;
    }

    @Override
    public void onClickAdvancedConfirm() {
        // Only confirm resets currentIndex itself. The cancel path depends on onClickBack having
        // reset it already.
        super.onClickAdvancedConfirm();
        currentIndex = CURRENT_INDEX_MAIN;
        mAdvancedSetting.setVisibility(View.GONE);
        mBeautyBottomLayout.setVisibility(View.VISIBLE);
        layoutTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClickAdvancedCancel() {
        super.onClickAdvancedCancel();
        mAdvancedSetting.setVisibility(View.GONE);
        mBeautyBottomLayout.setVisibility(View.VISIBLE);
        layoutTitle.setVisibility(View.VISIBLE);
    }

    /**
     * 亮度
     */
    private void onClickBrightness() {
        // Sets the static page index first, then prepares the panel, then writes an event line
        // with a timestamp in whole seconds. Toning and sharpen below follow the same order.
        AdvancedSetting.INSIDE_INDEX = AdvancedSetting.INSIDE_INDEX_BRIGHTNESS_AND_CONTRAST;
        onMyBeforeInside();
        Tongji.writeStrToFile(this, "event_id=109048&event_time=" + System.currentTimeMillis() / 1000);
    }

    /**
     * 色调
     */
    private void onClickToning() {
        AdvancedSetting.INSIDE_INDEX = AdvancedSetting.INSIDE_INDEX_WHITEBALACE_AND_SATURATION;
        onMyBeforeInside();
        Tongji.writeStrToFile(this, "event_id=109049&event_time=" + System.currentTimeMillis() / 1000);
    }

    /**
     * 锐化
     */
    private void onClickSharpen() {
        AdvancedSetting.INSIDE_INDEX = AdvancedSetting.INSIDE_INDEX_SHARPEN;
        onMyBeforeInside();
        Tongji.writeStrToFile(this, "event_id=109050&event_time=" + System.currentTimeMillis() / 1000);
    }

    /**
     * Finishes a save on the UI thread. A full save records the chosen uris and the image state in
     * MainData and hands the bitmap on through onProcessComplete. A save-only pass hands the
     * bitmap to onProcessCompleteforSave with an EffectInfo that has not been filled in. Both then
     * close the wait dialog and turn input back on.
     */
    private void handleSave(HashMap<String, Object> item) {
        QLog.log(this,"handleSave");
        String saveOnly = (String)item.get("saveOnly");

        EffectInfo saveInfo = new EffectInfo();
        Bitmap bm = null;

        // Only the tag set by OnSaveOnly picks the save-only branch. Saves from OnSave and the
        // MODE_JOIN save-only item carry no tag and take the full path.
        if (!"saveOnlyTrue".equals(saveOnly)) {
            m_mainData.m_orgInfos = null;

            if (m_colorList.m_currentSel >= 0) {
                saveInfo.effect = m_mainData.m_effect.get(m_colorList.m_currentSel).GetUri();
                MainData.m_colorUri = saveInfo.effect;
            }

            if (m_pendantList.m_currentSel >= 0) {
                saveInfo.pendant = m_mainData.m_pendant.get(m_pendantList.m_currentSel).GetUri();
                MainData.m_pendantUri = saveInfo.pendant;
            }

            if (m_frameList.m_currentSel >= 0) {
                saveInfo.frame = m_mainData.m_frame.get(m_frameList.m_currentSel).GetUri();
                MainData.m_frameUri = saveInfo.frame;
            }

            // Outside MODE_JOIN the image state is kept without its matrix, bitmap or callback, in
            // the same way onClickCalnevex keeps it.
            if (m_mainData.m_mode != PuzzleMode.MODE_JOIN) {
                MainData.m_imgData = ( (CoreLayout)m_view).GetImage();

                if (MainData.m_imgData != null) {
                    MainData.m_imgData.m_matrix = null;
                    MainData.m_imgData.m_bmp = null;
                    MainData.m_imgData.m_ctrlInterface = null;
                }
            } else {
                // In MODE_JOIN only the frame applies, so the colour, decoration and pendant
                // state is cleared.
                MainData.m_colorUri = 0;
                MainData.m_decorateUri = 0;
                MainData.m_imgData = null;
                MainData.m_pendantUri = 0;
            }

            // Any uri that is still 0 is sent as -1 in EffectInfo. Example: no frame selected
            // leaves frame at 0, so -1 is passed on.
            if (saveInfo.frame == 0) {
                saveInfo.frame = -1;
            }

            if (saveInfo.decorate == 0) {
                saveInfo.decorate = -1;
            }

            if (saveInfo.effect == 0) {
                saveInfo.effect = -1;
            }

            if (saveInfo.pendant == 0) {
                saveInfo.pendant = -1;
            }
            PocoCBeautyMain.main.onProcessComplete((Bitmap)item.get("bmp"), (String)item.get("saveNoFrame"), saveInfo);
        } else {
            bm = (Bitmap)item.get("bmp");
            QLog.log(this, "saveOnly width=" + bm.getWidth() + " height=" + bm.getHeight());

            PocoCBeautyMain.main.onProcessCompleteforSave(bm, (String)item.get("saveNoFrame"), saveInfo);
        }

        SetWaitUI(false, "");
        m_isEnabled = true;
    }

    /**
     * Applies the MSG_INIT_UI reply. MODE_JOIN only stores the path and the thumbnail and shows
     * the image. Other modes restore any saved image and pendant state, apply the frame and its
     * background, then enable input and refresh.
     */
    private void handleInitUi(HashMap<String, Object> item) {
        QLog.log(this, "handleInitUi");
        m_thumbW = ( (Bitmap)item.get("thumb")).getWidth();
        m_thumbH = ( (Bitmap)item.get("thumb")).getHeight();
        QLog.kv(this,"handleInitUi","m_thumbW",m_thumbW);
        QLog.kv(this,"handleInitUi","m_thumbH",m_thumbH);

        if (m_mainData.m_mode == PuzzleMode.MODE_JOIN) {
            m_mainData.m_orgInfos = ( (String)item.get("org_path"));
            // A single full-size thumbnail is kept. SetSelItem sends it with every preview
            // request, and onMyBeforeInside passes it to the advanced panel.
            m_mainData.m_thumbs = new Bitmap[1];
            m_mainData.m_thumbs[0] = (Bitmap)item.get("org_thumb");
            ( (ImageScroll)m_view).SetImage( (Bitmap)item.get("thumb"));
        } else {

            m_mainData.m_thumbs = new Bitmap[1];
            m_mainData.m_thumbs[0] = (Bitmap)item.get("org_thumb");
            // Image state saved by a save or a calnevex visit is applied once and then cleared.
            // Otherwise a fresh map is built from the decoded path.
            if (MainData.m_imgData != null) {
                MainData.m_imgData.m_info.put("path", item.get("org_path"));
                MainData.m_imgData.m_info.put("rotation", item.get("rotation"));
                ( (CoreLayout)m_view).SetImage(MainData.m_imgData);
                MainData.m_imgData = null;
            } else {
                HashMap<String, Object> tempMap = new HashMap<String, Object>();
                tempMap.put("path", item.get("org_path"));
                tempMap.put("rotation", item.get("rotation"));
                // 不传色彩调节类型了
                tempMap.put("type", 0);
                ( (CoreLayout)m_view).SetImage(tempMap, (Bitmap)item.get("thumb"));
            }

            if (MainData.m_pendantDataArr != null) {
                ( (CoreLayout)m_view).SetPendantList(MainData.m_pendantDataArr);
            }

            if (item.get("frame") != null) {
                // Assigning a ResItemInfo to a HashMap<String, Object> only compiles because
                // ResItemInfo is a subtype of it, which is why its keys can be read directly.
                HashMap<String, Object> tempMap = (ResItemInfo)item.get("frame");

                // Picks the background in this order: a "bk_img" image, loaded as a resource when
                // the frame is local and as a file path otherwise, then a "bk_color", and finally
                // -1. As an ARGB int, -1 is 0xFFFFFFFF, which is opaque white.
                if (tempMap.get("bk_img") != null) {
                    HashMap<String, Object> bk = new HashMap<String, Object>();

                    if ( ( (ResItemInfo)tempMap).GetOrigin() == ResItemInfo.ORIGIN_LOCAL) {
                        bk.put("res", tempMap.get("bk_img"));
                    } else {
                        bk.put("path", tempMap.get("bk_img"));
                    }

                    ( (CoreLayout)m_view).SetBk(bk);
                } else if (tempMap.get("bk_color") != null) {
                    ( (CoreLayout)m_view).SetBkColor( (Integer)tempMap.get("bk_color"));
                } else {
                    // 设置默认颜色
                    ( (CoreLayout)m_view).SetBkColor(-1);
                }

                ( (CoreLayout)m_view).SetFrame( (HashMap<String, Object>)tempMap.get("CoreItemInfo"), (Bitmap)tempMap.get("bmp"));
            } else {
                // With no frame in the reply the list goes back to entry 0 and the preview frame
                // is cleared.
                m_frameList.SetSelect(0);
                ( (CoreLayout)m_view).SetFrame(null, null);
            }
        }

        // The seek bar stays only when the pendant class is active and a real pendant, at index 1
        // or above, is selected.
        if (m_classSel != 2 || m_pendantList.m_currentSel <= 0) {
            layoutSeekbar.setVisibility(View.INVISIBLE);
        }

        // Must come before SetSelItem, which returns at once while input is disabled.
        m_isEnabled = true;
        UpdateUI();

        // Outside MODE_JOIN this picks index 1 of the list named by m_classSel. With the default
        // class 0 that is the second colour entry, whose name is the one the startup toast shows.
        // MODE_JOIN picks frame 0.
        if (firstRun) {
            if (m_mainData.m_mode == PuzzleMode.MODE_JOIN) {
                SetSelItem(0);
            } else {
                SetSelItem(1);
            }

            firstRun = false;
            Log.i("stone", "111111111111111111111111");
        }

        Log.i("stone", "22222222222222222222222");
    }

    /**
     * Closes the wait dialog and asks the CoreLayout to refresh, but only when it is visible, so a
     * view already detached by a save or a calnevex visit is left alone.
     */
    private void UpdateUI() {
        QLog.log(this,"UpdateUI");
        SetWaitUI(false, "");

        if (m_mainData.m_mode != PuzzleMode.MODE_JOIN && m_view.getVisibility() == View.VISIBLE) {
            ( (CoreLayout)m_view).RefreshUI();
        }
    }

    private void initEffectColor(int mode) {
        QLog.log(this,"initEffectColor 颜色特效");
        // 初始化颜色特效
        ArrayList<ResItemInfo> re = new ArrayList<ResItemInfo>();
        // Index 0 has uri 0 and stands for the unedited photo. Its uri of 0 becomes -1 in
        // handleSave.
        re.add(new ResItemInfo("原图", R.drawable.photofactory_sp_org, 0));
        re.add(new ResItemInfo("智能特效", R.drawable.photofactory_sp_effect_f14, 8235));
        re.add(new ResItemInfo("美食鲜艳", R.drawable.photofactory_sp_effect_foodcolor, 8213));
        re.add(new ResItemInfo("颜色变白", R.drawable.photofactory_sp_effect_f13, 8234));
        re.add(new ResItemInfo("火辣特效", R.drawable.photofactory_sp_effect_f11, 8232));
        re.add(new ResItemInfo("美食变亮", R.drawable.photofactory_sp_effect_f12, 8233));
        re.add(new ResItemInfo("胶片特效", R.drawable.photofactory_sp_effect_xproiifilter, 8193));
        re.add(new ResItemInfo("渲染溢光", R.drawable.photofactory_sp_effect_colorfeverred2, 8204));
        re.add(new ResItemInfo("魔幻紫色", R.drawable.photofactory_sp_effect_magickpurple, 8217));
        re.add(new ResItemInfo("日系风", R.drawable.photofactory_sp_effect_studio, 8196));
        re.add(new ResItemInfo("假日黄", R.drawable.photofactory_sp_effect_holiday, 8221));
        re.add(new ResItemInfo("LOMO", R.drawable.photofactory_sp_effect_lomofi, 8194));
        re.add(new ResItemInfo("HDR轻", R.drawable.photofactory_sp_effect_portrait_hdr, 8223));
        m_mainData.m_effect = re;

        HashMap<String, Object> inMap = new HashMap<String, Object>();
        inMap.put("item_size", m_mainData.m_itemW);
        inMap.put("img_size", m_mainData.m_itemImgW);
        inMap.put("gap", m_mainData.m_gapW);
        inMap.put("is_show_title", true);

        // A new list is built on every load and starts at index 0. InitSelectData can move it
        // later to the stored colour uri.
        m_colorList = new ItemListEx(this, inMap, m_listCallback);
        m_colorList.Init(m_mainData.m_effect);
        m_colorList.SetSelect(0);
        m_colorScrollView.removeAllViews();

        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fl.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        m_colorList.setLayoutParams(fl);
        m_colorScrollView.addView(m_colorList);
    }

    /**
     * Rebuilds the frame list from GetVariableFrameList plus the configured frames allowed by the
     * mode filter. It keeps the previous selection by uri, shows any downloads in progress,
     * registers the download listener and updates the count shown on the download button.
     */
    private void initEffectFrame(int mode) {
        QLog.log(this,"initEffectFrame 边框特效");
        // 初始化边框特效
        m_mainData.m_frame = m_mainData.GetVariableFrameList();
        int[] filter;

        if (mode == PuzzleMode.MODE_JOIN) {
            filter = new int[1];
            filter[0] = 0;
        } else {
            filter = new int[2];
            filter[0] = 0;
            filter[1] = 1;
        }

        ItemListEx tempUI = null;
        FrameInfo[] infoArr = Configure.getFrames(filter);

        ResItemInfo tempInfo;
        int len = infoArr.length;
        FrameInfo temp;

        for (int i = 0; i < len; i++ ) {
            temp = infoArr[i];

            // A res type of 1 means the thumbnail is a file path string. Any other type means it
            // is a resource id.
            if (temp.res.type == 1) {
                tempInfo = new ResItemInfo(temp.name, (String)temp.res.thumb, temp.id);
            } else {
                tempInfo = new ResItemInfo(temp.name, (Integer)temp.res.thumb, temp.id);
            }

            // 无效的边框
            if (!temp.isAvailable()) {
                // A frame that is not available is still added, but in the ready state, so it
                // appears as an item that can be downloaded.
                tempInfo.SetState(ResItemInfo.STATE_READY);
            }

            // Styles 0 and 2 take background, top, middle and bottom parts. Other styles take
            // aspect-ratio variants, and in MODE_JOIN they are added without any resources set.
            if (temp.res.style == 0 || temp.res.style == 2) {
                tempInfo.SetRes(temp.bkcolor, temp.res.f_bk, temp.res.f_top, temp.res.f_middle, temp.res.f_bottom);
            } else {
                // 变长边框
                if (mode != PuzzleMode.MODE_JOIN) {
                    tempInfo.SetRes(temp.bkcolor, temp.res.f1_1, temp.res.f4_3, temp.res.f16_9,
                        temp.res.f3_4, temp.res.f9_16, ResItemInfo.TYPE_IMAGE);
                }
            }

            if (tempInfo != null) {
                m_mainData.m_frame.add(tempInfo);
            }
        }

        HashMap<String, Object> tempMap = new HashMap<String, Object>();
        tempMap.put("item_size", m_mainData.m_itemW);
        tempMap.put("img_size", m_mainData.m_itemImgW);
        tempMap.put("gap", m_mainData.m_gapW);
        tempMap.put("is_show_title", true);
        tempUI = new ItemListEx(this, tempMap, m_listCallback);
        tempUI.Init(m_mainData.m_frame);
        // 先显示下载按钮
        tempUI.AddDownloadBtn();

        int frameUri = 0;

        // The old list is read before m_frameList is replaced, so its selected uri can be found
        // again in the rebuilt list. Example: uri 7 at old index 3 and new index 5 gives
        // SetSelect(5).
        if (m_frameList != null && m_frameList.m_currentSel >= 0) {
            frameUri = m_frameList.m_itemArr.get(m_frameList.m_currentSel).m_info.GetUri();
        }

        m_frameList = tempUI;

        m_frameScrollView.removeAllViews();
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fl.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        tempUI.setLayoutParams(fl);
        m_frameScrollView.addView(tempUI);

        int frameSel = MainData.GetResIndex(m_mainData.m_frame, frameUri);

        // A uri that is missing from the new list, or that was never set, gives 0 or -1, and
        // either value selects entry 0.
        if (frameSel == 0 || frameSel < 0) {
            m_frameList.SetSelect(0);
        } else {
            if (frameSel > 0) {
                m_frameList.SetSelect(frameSel);
            } else {
                m_frameList.SetSelect(-1);
            }
        }

        // 获取下载列表加载下载框
        GetFrameDownloadList();
        // 添加下载监听
        FrameUpdate.addDownListener(m_frameDownloadListener);

        // 更新下载按钮上的可用边框数
        if (m_frameList != null) {
            int[] filters;

            if (m_mainData.m_mode == PuzzleMode.MODE_JOIN) {
                filters = new int[1];
                filters[0] = 0;
            } else {
                filters = new int[2];
                filters[0] = 0;
                filters[1] = 1;
            }

            // Shows how many frames under the same mode filter are available, as the text on the
            // download button.
            m_frameList.m_downloadBtn.m_num.setText((new Integer(Configure.getAvaliableFrameCount(filters))).toString());
        }
    }

    /**
     * Reflects the download queue in the frame list. A non-empty queue hides the download button.
     * Items already in the list are set to waiting, and the others are added with their status
     * mapped: 1 to waiting, 2 to loading, 3 to complete and anything else to failed.
     */
    private void GetFrameDownloadList() {
        QLog.log(this,"GetFrameDownloadList");
        if (m_frameList != null) {
            FrameInfoEx[] tempDownloadInfos = FrameUpdate.getDownloadQueue();

            if (tempDownloadInfos != null && tempDownloadInfos.length > 0) {
                // 隐藏下载按钮
                m_frameList.ShowDownloadBtn(false);

                int len = tempDownloadInfos.length;
                ResItemInfo tempInfo;
                int netState;

                for (int i = 0; i < len; i++ ) {
                    if (m_frameList.IsExtendItem(tempDownloadInfos[i].frameInfo.id)) {
                        Item item = m_frameList.GetExtendItem(tempDownloadInfos[i].frameInfo.id);
                        item.m_info.SetState(ResItemInfo.STATE_WAIT);
                        item.UpdateUIState(ResItemInfo.STATE_WAIT);
                    } else {
                        if (tempDownloadInfos[i].status == 1) {
                            netState = ResItemInfo.STATE_WAIT;
                        } else if (tempDownloadInfos[i].status == 2) {
                            netState = ResItemInfo.STATE_LOADING;
                        } else if (tempDownloadInfos[i].status == 3) {
                            netState = ResItemInfo.STATE_COMPLETE;
                        } else {
                            netState = ResItemInfo.STATE_FAIL;
                        }

                        tempInfo = new ResItemInfo(tempDownloadInfos[i].frameInfo.name, (String)tempDownloadInfos[i].frameInfo.res.thumb,
                            tempDownloadInfos[i].frameInfo.id);
                        tempInfo.SetState(netState);
                        m_frameList.AddDownloadItem(tempInfo);
                    }
                }
            }
        }
    }

    private void initEffectPendant(int mode) {
        QLog.log(this,"initEffectPendant 烟雾特效");
        // 初始化坠饰特效
        ArrayList<ResItemInfo> re = new ArrayList<ResItemInfo>();
        ResItemInfo tempInfo;
        // Index 0 is the empty pendant with uri 0. The seek bar, SetSelItem and MSG_UPDATE_UI all
        // treat uri 0 as having no pendant. Every other entry carries its full image under "res".
        tempInfo = new ResItemInfo("", R.drawable.photofactory_sp_null, 0);
        re.add(tempInfo);
        tempInfo = new ResItemInfo("", R.drawable.photofactory_smoke_thumb501, PendantType.PENDANT_SMOKE01);
        tempInfo.put("res", R.drawable.photofactory_s501);
        re.add(tempInfo);
        tempInfo = new ResItemInfo("", R.drawable.photofactory_smoke_thumb502, PendantType.PENDANT_SMOKE02);
        tempInfo.put("res", R.drawable.photofactory_s502);
        re.add(tempInfo);
        tempInfo = new ResItemInfo("", R.drawable.photofactory_smoke_thumb503, PendantType.PENDANT_SMOKE03);
        tempInfo.put("res", R.drawable.photofactory_s503);
        re.add(tempInfo);
        tempInfo = new ResItemInfo("", R.drawable.photofactory_smoke_thumb504, PendantType.PENDANT_SMOKE04);
        tempInfo.put("res", R.drawable.photofactory_s504);
        re.add(tempInfo);
        tempInfo = new ResItemInfo("", R.drawable.photofactory_smoke_thumb505, PendantType.PENDANT_SMOKE05);
        tempInfo.put("res", R.drawable.photofactory_s505);
        re.add(tempInfo);
        tempInfo = new ResItemInfo("", R.drawable.photofactory_smoke_thumb506, PendantType.PENDANT_SMOKE06);
        tempInfo.put("res", R.drawable.photofactory_s506);
        re.add(tempInfo);

        m_mainData.m_pendant = re;

        HashMap<String, Object> tempMap = new HashMap<String, Object>();
        tempMap.put("item_size", m_mainData.m_itemW);
        tempMap.put("img_size", m_mainData.m_itemImgW);
        tempMap.put("gap", m_mainData.m_gapW);
        tempMap.put("is_show_title", true);

        m_pendantList = new ItemListEx(this, tempMap, m_listCallback);
        m_pendantList.Init(m_mainData.m_pendant);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Unlike the colour and frame lists, this list gets a top margin and no gravity.
        fl.topMargin = (int)(4 * ShareData.m_scale);
        m_pendantList.setLayoutParams(fl);
        m_pendantScrollView.removeAllViews();
        m_pendantScrollView.addView(m_pendantList);
    }

    /**
     * Adds the frame help overlay once and removes it after 3000 ms through a Handler on the
     * calling thread. The identity check skips the timed removal when the overlay has already been
     * removed or replaced. Only the timed removal calls notShowBeautifyHelpAgain, so closing it
     * early through switchEffectType does not record it as seen.
     */
    private void ShowFrameHelpTip(boolean isAdd) {
        QLog.log(this,"ShowFrameHelpTip");
        if (isAdd) {
            if (m_frameHelpDlg == null && m_helpCloseBtn == null) {
                m_frameHelpDlg = new FrameLayout(this);
                m_frameHelpDlg.setBackgroundResource(R.drawable.photofactory_frame_help_bk);
                FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                fl.gravity = Gravity.CENTER;
                m_frameHelpDlg.setLayoutParams(fl);
                m_viewFr.addView(m_frameHelpDlg);
                final FrameLayout dlg = m_frameHelpDlg;

                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                        if (m_frameHelpDlg != dlg) {
                            return;
                        }

                        m_viewFr.removeView(m_frameHelpDlg);
                        m_frameHelpDlg = null;
                        m_helpCloseBtn = null;
                        Configure.notShowBeautifyHelpAgain();
                    }
                };

                handler.sendMessageDelayed(new Message(), 3000);
            }
        } else {
            if (m_frameHelpDlg != null) {
                m_viewFr.removeView(m_frameHelpDlg);
                m_frameHelpDlg = null;
                m_helpCloseBtn = null;
            }
        }
    }




    /**
     * Refreshes the download count and removes from the list any frame whose uri no longer appears
     * in the configured set. If the selected frame was removed, index 0 is selected again through
     * SetSelItem.
     */
    private void UpdateFrameAndCard() {
        QLog.log(this,"UpdateFrameAndCard");
        // 重新刷新一次边框
        boolean bIsReSel = false;

        if (m_frameList != null) {
            int[] filter;

            if (m_mainData.m_mode == PuzzleMode.MODE_JOIN) {
                filter = new int[1];
                filter[0] = 0;
            } else {
                filter = new int[2];
                filter[0] = 0;
                filter[1] = 1;
            }

            m_frameList.m_downloadBtn.m_num.setText((new Integer(Configure.getAvaliableFrameCount(filter))).toString());
            FrameInfo[] infoArr = Configure.getFrames(filter);

            // 移除已不存在的边框
            int i;
            int len = infoArr.length;
            int oldLen = m_mainData.m_frame.size();
            // A positive result means the list holds more entries than the variable frames plus
            // the configured frames. Example: 2 variable frames and 12 entries against 9
            // configured gives 1, so the removal scan runs.
            int count = oldLen - len - m_mainData.GetVariableFrameList().size();

            if (count > 0) {
                ArrayList<Integer> uris = new ArrayList<Integer>();
                int uri;

                for (i = 0; i < oldLen; i++ ) {
                    uri = m_mainData.m_frame.get(i).GetUri();

                    if (uri != 0 && !IsInFrameInfoArr(infoArr, uri)) {
                        uris.add(uri);
                    }
                }

                count = uris.size();
                int index;

                for (i = 0; i < count; i++ ) {
                    index = MainData.GetResIndex(m_mainData.m_frame, uris.get(i));

                    if (index >= 0) {
                        if (index == m_frameList.m_currentSel) {
                            bIsReSel = true;
                        }
                        // The list view and the data list are trimmed at the same index so that
                        // the two stay aligned.
                        m_frameList.DeleteItem(index);
                        m_mainData.m_frame.remove(index);
                    }
                }
            }

        }

        if (bIsReSel) {
            SetSelItem(0);
        }
    }

    /**
     * Linear search of the configured frames by id, true on the first match.
     */
    private boolean IsInFrameInfoArr(FrameInfo[] infoArr, int uri) {
        QLog.log(this,"IsInFrameInfoArr");
        boolean bIsIn = false;
        int len = infoArr.length;

        for (int i = 0; i < len; i++ ) {
            if (infoArr[i].id == uri) {
                bIsIn = true;
                break;
            }
        }

        return bIsIn;
    }

    /**
     * Selects index in the list named by m_classSel. It queues a preview job built from the
     * full-size thumbnail, the frame size, the thumbnail size, the mode and the current opacity.
     * The job carries a cloned entry only for the list whose selection actually changed, so
     * picking the item already selected sends a job with no effect keys.
     */
    public void SetSelItem(int index) {
        QLog.kv(this,"SetSelItem","index",index);
        if (!m_isEnabled) {
            return;
        }

        ResItemInfo color = null;
        ResItemInfo frame = null;
        ResItemInfo pendant = null;

        switch (m_classSel) {
            case 0: // 设置颜色
                if (m_colorList.m_currentSel != index) {
                    // The index must lie inside the class's list, because get throws on any other
                    // value. Out-of-range indexes only come from callers that do not check, such
                    // as onClickBack with a stored -1.
                    color = m_mainData.m_effect.get(index);
                    m_colorList.SetSelect(index);
                    TongJiInfo.writeToFile("美化/颜色/" + color.GetName());
                }

                break;
            case 1: // 设置边框
                if (m_frameList.m_currentSel != index) {

                    frame = m_mainData.m_frame.get(index);
                    m_frameList.SetSelect(index);
                    TongJiInfo.writeToFile("美化/边框/" + frame.GetName());
                }

                break;
            case 2: // 设置烟雾
                if (m_pendantList.m_currentSel != index) {

                    pendant = m_mainData.m_pendant.get(index);

                    m_pendantList.SetSelect(index);

                    if (index == 0) {
                        layoutSeekbar.setVisibility(View.GONE);
                    } else {
                        layoutSeekbar.setVisibility(View.VISIBLE);
                    }

                    switch (m_pendantList.m_currentSel) {
                        case 1:
                            TongJiInfo.writeToFile("美化/烟雾/烟雾1");
                            break;
                        case 2:
                            TongJiInfo.writeToFile("美化/烟雾/烟雾2");
                            break;
                        case 3:
                            TongJiInfo.writeToFile("美化/烟雾/烟雾3");
                            break;
                        case 4:
                            TongJiInfo.writeToFile("美化/烟雾/烟雾4");
                            break;
                        case 5:
                            TongJiInfo.writeToFile("美化/烟雾/烟雾5");
                            break;
                        case 6:
                            TongJiInfo.writeToFile("美化/烟雾/烟雾6");
                            break;
                    }
                }

                break;
            default:
                break;
        } // switch

        MyItem temp = new MyItem();
        // Reads the thumbnail that save and calnevex set to null. Those paths also clear
        // m_isEnabled, so the early return above keeps this line from running while the thumbnail
        // is null.
        temp.put("bmp", m_mainData.m_thumbs[0]);

        if (color != null) {
            temp.put("color", color.clone());
        }

        if (frame != null) {
            temp.put("frame", frame.clone());
        }

        if (pendant != null) {
            temp.put("pendant", pendant.clone());
        }

        temp.put("type", MyItem.MSG_IMAGE_SHOW);
        temp.put("fr_w", m_frW);
        temp.put("fr_h", m_frH);
        temp.put("w", m_thumbW);
        temp.put("h", m_thumbH);
        temp.put("mode", m_mainData.m_mode);
        temp.put("alpha", m_alphaCtrl.getProgress());
        m_mainHandler.m_queue.AddItem(temp);

        Message sendMsg = m_mainHandler.obtainMessage();
        sendMsg.what = MainHandler.MSG_CYC_QUEUE;
        m_mainHandler.sendMessage(sendMsg);
    }

    /**
     * Shows one of the three scroll views and keeps the other two INVISIBLE, so they still take up
     * layout space. It also sets the help tip and the seek bar for that class and centres the list
     * on its selection.
     */
    private void switchEffectType(int index) {
        QLog.kv(this,"switchEffectType","index",index);
        switch (index) {
            case 0:
                m_colorScrollView.setVisibility(View.VISIBLE);
                m_frameScrollView.setVisibility(View.INVISIBLE);
                m_pendantScrollView.setVisibility(View.INVISIBLE);
                ShowFrameHelpTip(false);
                layoutSeekbar.setVisibility(View.GONE);

                break;
            case 1:
                m_colorScrollView.setVisibility(View.INVISIBLE);
                m_frameScrollView.setVisibility(View.VISIBLE);
                m_pendantScrollView.setVisibility(View.INVISIBLE);

                if (m_mainData.m_mode != PuzzleMode.MODE_JOIN) {
                    ShowFrameHelpTip(Configure.needShowBeautifyHelp());
                }

                layoutSeekbar.setVisibility(View.INVISIBLE);
                break;
            case 2:
                m_colorScrollView.setVisibility(View.INVISIBLE);
                m_frameScrollView.setVisibility(View.INVISIBLE);
                m_pendantScrollView.setVisibility(View.VISIBLE);
                ShowFrameHelpTip(false);

                if (m_pendantList.m_currentSel == 0) {
                    layoutSeekbar.setVisibility(View.GONE);
                } else {
                    layoutSeekbar.setVisibility(View.VISIBLE);
                }

                break;
        }

        ScrollToCenter(index);
    }

    /**
     * Scrolls to the selection index times the item stride, which is the item width plus two gaps,
     * minus m_scrollOffset. Example: stride 88 + 14 = 102, colour selection 4 and offset 279 give
     * 408 - 279 = 129. A negative result, as for the first few items, leaves the list at its
     * start.
     */
    private void ScrollToCenter(int calssSel) {
        QLog.log(this,"ScrollToCenter");
        switch (calssSel) {
            case 0:
                if (m_colorList.m_currentSel >= 0) {
                    QLog.kv(this,"ScrollToCenter","m_colorList.m_currentSel",m_colorList.m_currentSel);
                    m_colorScrollView.smoothScrollTo( (m_mainData.m_itemW + m_mainData.m_gapW * 2) * m_colorList.m_currentSel - m_scrollOffset, 0);
                }

                break;
            case 1:
                if (m_frameList.m_currentSel >= 0) {
                    QLog.kv(this,"ScrollToCenter","m_frameList.m_currentSel",m_frameList.m_currentSel);
                    // The frame list is offset by one more item than the other two. Example:
                    // selection 4 gives 102 * 5 - 279 = 231.
                    m_frameScrollView.smoothScrollTo( (m_mainData.m_itemW + m_mainData.m_gapW * 2) * (m_frameList.m_currentSel + 1) - m_scrollOffset, 0);
                }

                break;
            case 2:
                if (m_pendantList.m_currentSel >= 0) {
                    QLog.kv(this,"ScrollToCenter","m_pendantList.m_currentSel",m_pendantList.m_currentSel);
                    m_pendantScrollView.smoothScrollTo( (m_mainData.m_itemW + m_mainData.m_gapW * 2) * m_pendantList.m_currentSel - m_scrollOffset, 0);
                }

                break;
        }
    }

    /**
     * Drops the thumbnails and detaches the view before queueing the save. Outside MODE_JOIN all
     * three selections must be 0 or more, because get(-1) throws.
     */
    public void OnSave() {
        // Only the frame selection is needed in MODE_JOIN. In other modes the detached CoreLayout
        // travels with the job so the worker can draw the output at DEF_IMG_SIZE on both sides.
        QLog.log(this,"OnSave");
        if (!m_isEnabled || m_view == null) {
            return;
        }

        m_isEnabled = false;
        // 显示等待
        SetWaitUI(true, "正在保存");
        // 释放缩略图内存
        m_mainData.m_thumbs = null;
        m_viewFr.removeView(m_view);
        m_view.setVisibility(View.GONE);

        if (m_mainData.m_mode == PuzzleMode.MODE_JOIN) {
            ( (ImageScroll)m_view).BeforeSaveClear();
            MyItem temp = new MyItem();
            temp.put("mode", m_mainData.m_mode);
            temp.put("type", MyItem.MSG_IMAGE_SAVE);
            temp.put("org_path", m_mainData.m_orgInfos);

            if (m_frameList.m_currentSel >= 0) {
                temp.put("frame", m_mainData.m_frame.get(m_frameList.m_currentSel).clone());
            }

            m_mainHandler.m_queue.AddItem(temp);

            Message sendMsg = m_mainHandler.obtainMessage();
            sendMsg.what = MainHandler.MSG_CYC_QUEUE;
            m_mainHandler.sendMessage(sendMsg);
        } else {
            ( (CoreLayout)m_view).BeforeSaveClear();

            MyItem temp = new MyItem();
            temp.put("mode", m_mainData.m_mode);
            temp.put("type", MyItem.MSG_IMAGE_SAVE);
            temp.put("CoreLayout", m_view);
            temp.put("out_w", m_mainData.DEF_IMG_SIZE);
            temp.put("out_h", m_mainData.DEF_IMG_SIZE);
            temp.put("color", m_mainData.m_effect.get(m_colorList.m_currentSel).clone());
            temp.put("pendant", m_mainData.m_pendant.get(m_pendantList.m_currentSel).clone());
            temp.put("frame", m_mainData.m_frame.get(m_frameList.m_currentSel).clone());

            m_mainHandler.m_queue.AddItem(temp);

            Message sendMsg = m_mainHandler.obtainMessage();
            sendMsg.what = MainHandler.MSG_CYC_QUEUE;
            m_mainHandler.sendMessage(sendMsg);
        }
    }

    /**
     * Unlike OnSave, it keeps the thumbnails and the view attached, so the preview stays usable
     * once handleSave turns input back on.
     */
    public void OnSaveOnly() {
        QLog.log(this,"OnSaveOnly");

        if (!m_isEnabled || m_view == null) {
            return;
        }

        m_isEnabled = false;

        // 显示等待
        SetWaitUI(true, "正在保存");

        if (m_mainData.m_mode == PuzzleMode.MODE_JOIN) {
            MyItem temp = new MyItem();
            temp.put("mode", m_mainData.m_mode);
            temp.put("type", MyItem.MSG_IMAGE_SAVE);
            temp.put("org_path", m_mainData.m_orgInfos);

            if (m_frameList.m_currentSel >= 0) {
                temp.put("frame", m_mainData.m_frame.get(m_frameList.m_currentSel).clone());
            }

            m_mainHandler.m_queue.AddItem(temp);

            Message sendMsg = m_mainHandler.obtainMessage();
            sendMsg.what = MainHandler.MSG_CYC_QUEUE;
            m_mainHandler.sendMessage(sendMsg);
        } else {
            MyItem temp = new MyItem();
            // This tag sends handleSave down the save-only branch; the MODE_JOIN item here
            // carries no tag.
            temp.put("saveOnly", "saveOnlyTrue");
            temp.put("mode", m_mainData.m_mode);
            temp.put("type", MyItem.MSG_IMAGE_SAVE);
            temp.put("CoreLayout", m_view);
            temp.put("out_w", m_mainData.DEF_IMG_SIZE);
            temp.put("out_h", m_mainData.DEF_IMG_SIZE);
            temp.put("color", m_mainData.m_effect.get(m_colorList.m_currentSel).clone());
            temp.put("pendant", m_mainData.m_pendant.get(m_pendantList.m_currentSel).clone());
            temp.put("frame", m_mainData.m_frame.get(m_frameList.m_currentSel).clone());

            m_mainHandler.m_queue.AddItem(temp);

            Message sendMsg = m_mainHandler.obtainMessage();
            sendMsg.what = MainHandler.MSG_CYC_QUEUE;
            m_mainHandler.sendMessage(sendMsg);
        }
        SetWaitUI(false, "");
    }
	
	 /**
	  * Grows by 90 each time rotate is pressed. MySetImages fills it from BeautyData, and
	  * onClickCalnevex writes it back to BeautyData before leaving.
	  */
	 private int mRotateForCalnevex;
    /**
     * Rotates only outside MODE_JOIN and only with an image loaded. It disables input, writes the
     * new rotation into the page stack and starts a reload with MySetImagesForRotate, whose reply
     * turns input back on.
     */
    public void rotateByBtn() {
        QLog.log(this,"rotateByBtn");
        if (!m_isEnabled || m_mainData.m_mode == PuzzleMode.MODE_JOIN || m_view == null || ((CoreLayout)m_view).GetImage() == null) {
            return;
        }

        m_isEnabled = false;

        // rotationTime only ever grows, so the rotation sent is 90 times the number of presses and
        // is not reduced modulo 360. Example: the fifth press sends 450. mRotateForCalnevex also
        // grows by 90 per press and is kept separately for the calnevex page.
        int rotation = (++rotationTime) ;
		mRotateForCalnevex = mRotateForCalnevex + 90;
       QLog.kv(this,"rotateByBtn","rotationTime",rotationTime);
        QLog.kv(this,"rotateByBtn","mRotateForCalnevex",mRotateForCalnevex);
        rotation = 90 * rotation ;
        // Page stack entry 1 gets the press-count rotation at positions 0 and 4 of its info array,
        // and entry 11 gets mRotateForCalnevex. When entry 11 is empty, it is filled with the same
        // array as entry 1.
        Object[] info = PageStack.getStackInfo(1);
        ((RotationImg[]) info[0])[0].rotation = rotation	;
        ((RotationImg[]) info[4])[0].rotation = rotation	;
        PageStack.setStackInfo(1 , info);

        Object[] info0 = PageStack.getStackInfo(11);
        if(info0 !=null){
        	((RotationImg[])info0[0])[0].rotation = mRotateForCalnevex ;
        	((RotationImg[])info0[4])[0].rotation = mRotateForCalnevex ;
        } else {
        	info0 = info;
		}
        PageStack.setStackInfo(11 , info0);
       QLog.kv(this,"rotateByBtn","(RotationImg[]) info[0]",((RotationImg[]) info[0])[0].rotation);

        ((RotationImg[]) info[0])[0].rotation = rotation;
        MySetImagesForRotate((RotationImg[]) info[0]);
    }
	

    	 /**
    	  * Unlike setImages, it resets none of the settings, the calnevex state or the main data,
    	  * so the current selections and static image state carry over into the new load.
    	  */
    	 public void OnBackSetImages(RotationImg[] infos, int mode, int layout, int defPage) {
        QLog.log(this,"OnBackSetImages");
        m_classSel = defPage;
        MySetImages(infos, mode, layout);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getRepeatCount() == 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (m_isEnabled) {
                        onClickBack();
                    }

                    break;
            }
        }

        // Back is consumed: it acts only on its first press and only while enabled. Every other
        // key goes to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Clears SettingInfo with ClearData instead of ResetAll and keeps m_classSel and the main data
     * as they are, then runs the usual load.
     */
    public void setImages2(RotationImg[] infos, int mode, int layout) {
        QLog.log(this,"setImages2");
        QLog.kv(this,"setImages2","rotate",infos[0].rotation);
        SettingInfo.ClearData();
        System.out.println("-----虚化返回--------");
        MySetImages(infos, mode, layout);
        QLog.log(this,"infos[0].pic:"+infos[0].pic);
    }

    /**
     * Reloads the image with a new rotation and keeps the existing lists and their selections, so
     * it sends MSG_ROTATE_UPDATE instead of rebuilding everything as MySetImages does. m_isEnabled
     * has already been cleared by rotateByBtn.
     */
    private void MySetImagesForRotate(RotationImg[] infos) {
        QLog.log("MySetImagesForRotate");
        if (infos == null || infos.length <= 0 || infos[0].pic == null) {
            throw new RuntimeException("foodcamera--Input path is null!");
        }

        // Drops the reference to the old thumbnail, because the reply provides a new one.
        if (m_mainData.m_thumbs != null) {
            m_mainData.m_thumbs[0] = null;
        }

        SetWaitUI(true, "旋转处理图片中");
        HashMap<String, Object> sendMap = new HashMap<String, Object>();
        sendMap.put("org_path", infos[0].pic);
        sendMap.put("rotation", infos[0].rotation);
        sendMap.put("fr_w", m_frW);
        sendMap.put("fr_h", m_frH);
        sendMap.put("alpha", m_alphaCtrl.getProgress());

        if (m_colorList.m_currentSel >= 0 && m_colorList.m_currentSel < m_mainData.m_effect.size()) {
            sendMap.put("color", m_mainData.m_effect.get(m_colorList.m_currentSel).clone());
        }

        if (m_pendantList.m_currentSel >= 0 && m_pendantList.m_currentSel < m_mainData.m_pendant.size()) {
            sendMap.put("pendant", m_mainData.m_pendant.get(m_pendantList.m_currentSel).clone());
        }

        if (m_frameList.m_currentSel >= 0 && m_frameList.m_currentSel < m_mainData.m_frame.size()) {
            sendMap.put("frame", m_mainData.m_frame.get(m_frameList.m_currentSel).clone());
        }

        Message msg = m_mainHandler.obtainMessage();
        msg.what = MainHandler.MSG_ROTATE_UPDATE;
        msg.obj = sendMap;
        m_mainHandler.sendMessage(msg);
    }

    /**
     * Adds a tap-to-close help overlay above the preview, at child index 1, until it has been
     * closed once. The "beauty_index" flag in the "show_help" preferences records the close and is
     * written with a blocking commit.
     */
    private void showHelp(){
        SharedPreferences sp =getSharedPreferences("show_help",MODE_PRIVATE);
        if(!sp.getBoolean("beauty_index", false)){
            final FrameLayout layout = (FrameLayout) findViewById(R.id.beauty_main);
            final View v = getLayoutInflater().inflate(R.layout.beauty_index_help, null);
            layout.addView(v, 1);
            v.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    layout.removeView(v);
                    sp.edit().putBoolean("beauty_index", true).commit();
                }
            });
        }
    }

    /** UI的操作线程 */
    private class UIHandler extends Handler{
        /**
         * MSG_INIT_UI is the first load, MSG_ROTATE_UPDATE_UI reloads the image, MSG_UPDATE_UI
         * applies a render result, MSG_SAVE finishes a save, and MSG_BLUR opens the calnevex page.
         */
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread that created it, which is the UI thread in InitData, so every
            // view call below is made on the UI thread.
            HashMap<String, Object> item = (HashMap<String, Object>)msg.obj;

            switch (msg.what) {
                case MainHandler.MSG_INIT_UI:
                    handleInitUi(item);
                    break;
                case MainHandler.MSG_ROTATE_UPDATE_UI:
                    // Repeats the non-MODE_JOIN part of handleInitUi with two differences: a fresh
                    // image map gets m_classSel as its "type" instead of 0, and the default
                    // background is Color.WHITE, the same value as -1 there.
                    m_thumbW = ( (Bitmap)item.get("thumb")).getWidth();
                    m_thumbH = ( (Bitmap)item.get("thumb")).getHeight();
                    m_mainData.m_thumbs = new Bitmap[1];
                    m_mainData.m_thumbs[0] = (Bitmap)item.get("org_thumb");

                    if (MainData.m_imgData != null) {
                        MainData.m_imgData.m_info.put("path", item.get("org_path"));
                        MainData.m_imgData.m_info.put("rotation", item.get("rotation"));
                        ( (CoreLayout)m_view).SetImage(MainData.m_imgData);
                        MainData.m_imgData = null;
                    } else {
                        HashMap<String, Object> tempMap = new HashMap<String, Object>();
                        tempMap.put("path", item.get("org_path"));
                        tempMap.put("rotation", item.get("rotation"));
                        tempMap.put("type", m_classSel);
                        ( (CoreLayout)m_view).SetImage(tempMap, (Bitmap)item.get("thumb"));
                    }

                    if (MainData.m_pendantDataArr != null) {
                        ( (CoreLayout)m_view).SetPendantList(MainData.m_pendantDataArr);
                    }

                    if (item.get("frame") != null) {
                        HashMap<String, Object> tempMap = (ResItemInfo)item.get("frame");

                        if (tempMap.get("bk_img") != null) {
                            HashMap<String, Object> bk = new HashMap<String, Object>();

                            if ( ( (ResItemInfo)tempMap).GetOrigin() == ResItemInfo.ORIGIN_LOCAL) {
                                bk.put("res", tempMap.get("bk_img"));
                            } else {
                                bk.put("path", tempMap.get("bk_img"));
                            }

                            ( (CoreLayout)m_view).SetBk(bk);
                        } else if (tempMap.get("bk_color") != null) {
                            ( (CoreLayout)m_view).SetBkColor( (Integer)tempMap.get("bk_color"));
                        } else {
                            // 设置默认颜色
                            ( (CoreLayout)m_view).SetBkColor(Color.WHITE);
                        }

                        ( (CoreLayout)m_view).SetFrame( (HashMap<String, Object>)tempMap.get("CoreItemInfo"), (Bitmap)tempMap.get("bmp"));
                    } else {
                        m_frameList.SetSelect(0);
                        ( (CoreLayout)m_view).SetFrame(null, null);
                    }

                    // Input is turned back on here and not in rotateByBtn, so a second rotate
                    // press cannot start before this reload finishes.
                    m_isEnabled = true;
                    UpdateUI();
                    Log.i("stone", "44444444444444444444444");
                    break;
                case MainHandler.MSG_UPDATE_UI:
                    // Replies that arrive while input is disabled, for example after a save has
                    // started, are dropped without touching the view.
                    if (m_isEnabled) {
                        if (m_mainData.m_mode == PuzzleMode.MODE_JOIN) {
                            ( (ImageScroll)m_view).SetImage( (Bitmap)item.get("bmp"));
                            Log.i("stone", "--444-m_mainData.m_mode == PuzzleMode.MODE_JOIN");
                        } else {
                            // The base image is replaced only when the job changed the colour or
                            // decorate setting. A job that changed only the frame or the pendant
                            // keeps the current bitmap.
                            if (item.get("color") != null || item.get("decorate") != null) {
                                ( (CoreLayout)m_view).SetImage( (Bitmap)item.get("bmp"));
                            }

                            // Every pendant is removed first. A new one, with type 3, is added
                            // only for a non-zero uri, so picking index 0 just clears the
                            // pendants. A resource entry is passed as "res" and any other entry as
                            // "path".
                            if (item.get("pendant") != null) {
                                HashMap<String, Object> tempMap = (ResItemInfo)item.get("pendant");
                                ( (CoreLayout)m_view).DelAllPendant();

                                if ( (Integer)tempMap.get("uri") != 0) {
                                    HashMap<String, Object> infoMap = new HashMap<String, Object>();
                                    infoMap.put("uri", tempMap.get("uri"));
                                    infoMap.put("type", 3);

                                    if (tempMap.get("res") != null) {
                                        infoMap.put("res", tempMap.get("res"));
                                    } else {
                                        infoMap.put("path", tempMap.get("path"));
                                    }

                                    // AddPendant returns false when it cannot add another pendant.
                                    // The tip is shown only if m_pendantMaxTip has been set.
                                    if (!( (CoreLayout)m_view).AddPendant(infoMap)) {
                                        // 坠饰添加失败时的提示
                                        if (m_pendantMaxTip != null) {
                                            m_pendantMaxTip.show();
                                        }
                                    }
                                }
                            }

                            if (item.get("frame") != null) {
                                HashMap<String, Object> tempMap = (ResItemInfo)item.get("frame");

                                if (tempMap.get("bk_img") != null) {
                                    HashMap<String, Object> bk = new HashMap<String, Object>();

                                    if ( ( (ResItemInfo)tempMap).GetOrigin() == ResItemInfo.ORIGIN_LOCAL) {
                                        bk.put("res", tempMap.get("bk_img"));
                                    } else {
                                        bk.put("path", tempMap.get("bk_img"));
                                    }

                                    ( (CoreLayout)m_view).SetBk(bk);
                                } else if (tempMap.get("bk_color") != null) {
                                    ( (CoreLayout)m_view).SetBkColor( (Integer)tempMap.get("bk_color"));
                                } else {
                                    // 设置默认颜色
                                    ( (CoreLayout)m_view).SetBkColor(Color.WHITE);
                                }

                                ( (CoreLayout)m_view).SetFrame( (HashMap<String, Object>)tempMap.get("CoreItemInfo"), (Bitmap)tempMap.get("bmp"));
                            }
                        }

                        UpdateUI();
                    }

                    Log.i("stone", "33333333333333333333");
                    break;
                case MainHandler.MSG_SAVE:
                    handleSave(item);
                    break;
                case MainHandler.MSG_BLUR:
                    System.out.println("进入微距－－－－－－》xw");
                    // This is the second half of onClickCalnevex: the worker has processed
                    // MSG_GOTO_BLUR, and the calnevex page is opened with all five arguments set
                    // to zero.
                    PocoCBeautyMain.main.onAdvancedAdjustOpenCalneVex(0, 0, 0, 0, 0);

                    break;
            }
        }
    }	
}
