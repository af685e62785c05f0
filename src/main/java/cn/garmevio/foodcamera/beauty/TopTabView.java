/*
 * Builds a top bar on a FrameLayout with a full-width background image, a back button at the left,
 * a centred title and a beautify button at the right. switchToPage hides every button and then
 * shows only those the given page uses. One shared click listener tells buttons apart by reference
 * and forwards each click to the app's main screen object, either through its static main field or
 * through the Context the bar was built with.
 */
package cn.garmevio.foodcamera.beauty;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;

public class TopTabView extends FrameLayout {
    /**
     * Kept so onClick can cast it to the main screen class; this requires the bar to be created
     * with that class as its Context.
     */
    private Context m_parent;

    private ImageView m_backBtn; // 返回按钮
    private ImageView m_beautifyBtn; // 美化按钮
    private ImageView m_backBeautifyBtn; // 返回美化页
    private ImageView m_ok; // 确定
    private ImageView m_backShareBtn; // 返回分享页

    public TopTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        InitData(context);

    }

    public TopTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        InitData(context);
    }

    public TopTabView(Context context) {
        super(context);
        InitData(context);
    }

    /**
     * Children are added in drawing order: the background image first, so the back button, title
     * and beautify button stack above it.
     */
    protected void InitData(Context context) {
        m_parent = context;

        ImageView temp;
        FrameLayout.LayoutParams fl;

        temp = new ImageView(context);
        temp.setScaleType(ImageView.ScaleType.FIT_XY);
        fl = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        temp.setLayoutParams(fl);
        this.addView(temp);


        m_backBtn = new ImageView(context);
        m_backBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        m_backBtn.setImageResource(R.drawable.topbackxml);
        fl = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fl.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
        // Both side buttons sit 20 scaled pixels in from their edge and are vertically centred.
        fl.leftMargin = Utils.getRealPixel(20);
        m_backBtn.setLayoutParams(fl);
        m_backBtn.setOnClickListener(m_myClickListener);
        this.addView(m_backBtn);


        TextView m_titleText = new TextView(context);
        m_titleText.setTextColor(Color.rgb(0x8b, 0x10, 0x01));
        // The one-argument setTextSize takes scaled pixels, so the title follows the user's font
        // scale.
        m_titleText.setTextSize(22);
        m_titleText.setText("拼   图");
        fl = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fl.gravity = Gravity.CENTER;
        m_titleText.setLayoutParams(fl);
        this.addView(m_titleText);


        m_beautifyBtn = new ImageView(context);
        m_beautifyBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        m_beautifyBtn.setImageResource(R.drawable.beauty_topbar_tobeauty_btn);
        fl = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fl.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
        fl.rightMargin = Utils.getRealPixel(20);
        m_beautifyBtn.setLayoutParams(fl);
        m_beautifyBtn.setOnClickListener(m_myClickListener);
        this.addView(m_beautifyBtn);

    }

    /**
     * Hiding everything first means a page never keeps a button from the previous page. A page
     * value with no matching case leaves every button hidden.
     */
    public void switchToPage(int page, int lastPage)
    {
        // 全都为隐藏
        m_backBtn.setVisibility(View.GONE);
        m_beautifyBtn.setVisibility(View.GONE);
        // 这三个按钮未在InitData中创建
        if (m_backBeautifyBtn != null) {
            m_backBeautifyBtn.setVisibility(View.GONE);
        }
        if (m_ok != null) {
            m_ok.setVisibility(View.GONE);
        }
        if (m_backShareBtn != null) {
            m_backShareBtn.setVisibility(View.GONE);
        }
        switch(page)
        {
            case PocoCBeautyMain.PAGE_PUZZLES: // 拼图
                m_backBtn.setVisibility(View.VISIBLE);
                m_beautifyBtn.setVisibility(View.VISIBLE);
                break;
            case PocoCBeautyMain.PAGE_BEAUTIFY:
                // The confirm button appears on the beautify page only when the main screen
                // reports that it was started from the camera.
                if(PocoCBeautyMain.main.getStartBy() == PocoCBeautyMain.STARTBY_CAMERA) {
                    if (m_ok != null) {
                        m_ok.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case PocoCBeautyMain.PAGE_CALNEVEX:
                if (m_ok != null) {
                    m_ok.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    protected OnClickListener m_myClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Identity checks against the fields: a field that is still null never matches the
            // clicked view, so that branch is skipped.
            if(v == m_backBtn) // 返回
            {
                PocoCBeautyMain.main.onBackPressed();
            }
            else if(v == m_beautifyBtn) // 美化
            {
                ((PocoCBeautyMain) m_parent).onFinishBtn();
            }
            else if(v == m_backBeautifyBtn) // 返回美化
            {
                PocoCBeautyMain.main.backToLastPage();
            }
            else if(v == m_ok) // 确认
            {
                PocoCBeautyMain.main.onFinishBtn();
            }
        }

    };

}
