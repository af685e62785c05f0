/*
 * Draws a speech-bubble tooltip from nine background bitmaps (four corners, four stretched edges
 * and a top arrow), with a translucent dark body, word-wrapped text and an optional close icon.
 * onMeasure wraps the text against the chosen width to size the view, and onDraw repeats the same
 * wrapping to paint it; both rely on mCsz and mTop being set in initialize. The show and hide
 * methods fade the view in and out with 1000 ms alpha animations and share one Handler and hide
 * Runnable. show(int) schedules an automatic hide, while show() cancels it and shows the close
 * icon instead.
 */
package cn.garmevio.foodcamera.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.garmevio.foodcamera.R;

public class Tooltip extends View {

    /**
     * 小三角的位置，数值为0-1，代表View的0-100%。当该值不为0.5的时候，小三角靠近一边，这时候一定要注意setWidth的设置，确保小三角不能靠近文字内容
     */
    private float mPos = 0.5f;
    //View宽度
    private int mWidth = 0;
    //View高度
    private int mHeight = 0;
    //背景
    private Bitmap mBmpBKLeftTop, mBmpBKLeftBottom, mBmpBKLeftFill;
    private Bitmap mBmpBKRightTop, mBmpBKRightBottom, mBmpBKRightFill;
    private Bitmap mBmpBKTopFill, mBmpBKTopArrow, mBmpBKBottomFill;
    private Bitmap mBmpCloseBtn;
    //背景四个角的尺寸
    private int mCsz = 0;
    //背景顶部三角的高度
    private int mTop = 0;
    //内容
    private String mContent;
    //字体大小
    private int mTextSize = 21;
    //字体颜色
    private int mTextColor = 0xffffffff;
    //是否要显示关闭按钮
    private boolean mBoolShowClose;

    /**
     * Shared by both show overloads and hide(false), so each of them can cancel an earlier pending
     * auto-hide.
     */
    private Handler mHandler = new Handler();

    public Tooltip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public Tooltip(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public Tooltip(Context context) {
        super(context);
        initialize();
    }

    /**
     * Decodes every bitmap once and derives mCsz and mTop, which onMeasure needs before the first
     * layout pass. The view starts GONE until a show call.
     */
    private void initialize() {
        mBmpBKLeftTop = BitmapFactory.decodeResource(getResources(), R.drawable.tooltip_bk_lefttop);
        mBmpBKLeftBottom = BitmapFactory.decodeResource(getResources(), R.drawable.tooltip_bk_leftbottom);
        mBmpBKLeftFill = BitmapFactory.decodeResource(getResources(), R.drawable.tooltip_bk_leftfill);
        mBmpBKRightTop = BitmapFactory.decodeResource(getResources(), R.drawable.tooltip_bk_righttop);
        mBmpBKRightBottom = BitmapFactory.decodeResource(getResources(), R.drawable.tooltip_bk_rightbottom);
        mBmpBKRightFill = BitmapFactory.decodeResource(getResources(), R.drawable.tooltip_bk_rightfill);
        mBmpBKTopFill = BitmapFactory.decodeResource(getResources(), R.drawable.tooltip_bk_topfill);
        mBmpBKTopArrow = BitmapFactory.decodeResource(getResources(), R.drawable.tooltip_bk_toparrow);
        mBmpBKBottomFill = BitmapFactory.decodeResource(getResources(), R.drawable.tooltip_bk_bottomfill);
        mBmpCloseBtn = BitmapFactory.decodeResource(getResources(), R.drawable.beauty_share_favour_close);

        mCsz = mBmpBKLeftTop.getWidth();
        mTop = mBmpBKTopArrow.getHeight() - mCsz;

        mContent = "";

        setVisibility(View.GONE);
    }

    /**
     * 设置小三角的位置，0-1之间的浮点数，代表0-100%。
     * @param pos
     */
    public void setArrowPos(float pos) {
        // Stored unclamped: a value outside 0-1 places the arrow partly or fully beyond the view
        // edges.
        mPos = pos;
        invalidate();
    }

    public void setTextSize(int textSize) {
        // Text size, text and both size overrides change the measured height, so they request
        // layout; colour and arrow position only need a redraw.
        mTextSize = textSize;
        requestLayout();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        invalidate();
    }

    public void setText(String text) {
        mContent = text;
        requestLayout();
    }

    public void setWidth(int width) {
        mWidth = width;
        requestLayout();
    }

    public void setHeight(int height) {
        mHeight = height;
        requestLayout();
    }

    /**
     * 显示View
     *
     * @param delay delay毫秒后隐藏View
     */
    public void show(int delay) {
        // Auto-hide mode: no close icon. Cancelling first means only the newest delay counts, so
        // repeated calls restart the timer.
        mBoolShowClose = false;
        setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
        alphaAnim.setDuration(1000);
        // Fill before and after keep alpha at 0 before the fade and at 1 after it, so the view
        // does not flash at full or zero opacity.
        alphaAnim.setFillBefore(true);
        alphaAnim.setFillAfter(true);
        startAnimation(alphaAnim);

        mHandler.removeCallbacks(mHideRunnable);
        mHandler.postDelayed(mHideRunnable, delay);
    }

    public void show() {
        // Cancels any pending auto-hide so this sticky tooltip stays until hide is called.
        mHandler.removeCallbacks(mHideRunnable);
        mBoolShowClose = true;
        setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
        alphaAnim.setDuration(1000);
        alphaAnim.setFillBefore(true);
        alphaAnim.setFillAfter(true);
        startAnimation(alphaAnim);
    }

    private Runnable mHideRunnable = new Runnable() {

        @Override
        public void run() {
            hide(true);
        }
    };

    /**
     * With animation, the view only becomes GONE when the listener sees the fade end. Without it,
     * the timer and any running fade are dropped and the view is hidden at once.
     */
    public void hide(boolean boolAnim) {
        if (boolAnim) {
            AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0f);
            alphaAnim.setDuration(1000);
            alphaAnim.setFillBefore(true);
            alphaAnim.setFillAfter(true);
            alphaAnim.setAnimationListener(mAnimationListener);
            startAnimation(alphaAnim);
        } else {
            mHandler.removeCallbacks(mHideRunnable);
            clearAnimation();
            setVisibility(View.GONE);
        }
    }

    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Clearing the filled-after animation resets its alpha, so the next show starts from a
            // clean state.
            clearAnimation();
            setVisibility(View.GONE);
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        int cw = getWidth();
        int ch = getHeight();
        int bs = mBmpBKLeftTop.getWidth();//背景四个角尺寸的通用值
        // Same value as mTop: corners and edges start below the arrow band, and the arrow itself
        // is drawn from y 0.
        int top = mBmpBKTopArrow.getHeight() - bs;

        //四个角
        canvas.drawBitmap(mBmpBKLeftTop, 0, top, null);
        canvas.drawBitmap(mBmpBKLeftBottom, 0, ch - bs, null);
        canvas.drawBitmap(mBmpBKRightTop, cw - bs, top, null);
        canvas.drawBitmap(mBmpBKRightBottom, cw - bs, ch - bs, null);

        //箭头
        int arrowX1 = (int) (cw * mPos) - mBmpBKTopArrow.getWidth() / 2;
        int arrowX2 = arrowX1 + mBmpBKTopArrow.getWidth();
        canvas.drawBitmap(mBmpBKTopArrow, arrowX1, 0, null);
        // The top edge is drawn in two stretched pieces, from the left corner to arrowX1 and from
        // arrowX2 to the right corner, leaving a gap where the arrow sits.
        canvas.drawBitmap(mBmpBKTopFill, new Rect(0, 0, 1, bs), new Rect(bs, top, arrowX1, top + bs), null);
        canvas.drawBitmap(mBmpBKTopFill, new Rect(0, 0, 1, bs), new Rect(arrowX2, top, cw - bs, top + bs), null);
        canvas.drawBitmap(mBmpBKBottomFill, new Rect(0, 0, 1, bs), new Rect(bs, ch - bs, cw - bs, ch), null);
        canvas.drawBitmap(mBmpBKLeftFill, new Rect(0, 0, bs, 1), new Rect(0, top + bs, bs, ch - bs), null);
        canvas.drawBitmap(mBmpBKRightFill, new Rect(0, 0, bs, 1), new Rect(cw - bs, top + bs, cw, ch - bs), null);

        //填充背景色
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        // Alpha 0xD0 makes the body mostly opaque dark grey, inset by bs on every side so the
        // edges frame it.
        paint.setColor(0xD0242424);
        canvas.drawRect(bs, top + bs, cw - bs, ch - bs, paint);

        //内容
        paint.setTextSize(Utils.getRealPixel(mTextSize));
        paint.setColor(mTextColor);
        paint.setAntiAlias(true);
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        int fHeight = fmi.bottom - fmi.top;
        // Lines wrap at the body width inside the side edges. Each breakText call measures forward
        // from pos and returns how many chars fit.
        int tw = cw - bs * 2;
        int len = mContent.length();
        int pos = 0;
        // The first baseline sits three corner sizes below the arrow band, and each later line
        // moves down by the full font height (bottom minus top).
        int y = top + bs * 3;
        while (pos < len) {
            int num = paint.breakText(mContent, pos, len, true, tw, null);
            String strDraw = mContent.substring(pos, pos + num);
            canvas.drawText(strDraw, bs, y, paint);
            pos += num;
            y += fHeight;
        }

        if (mBoolShowClose) {
            //让位图放大后不毛边
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            int x = cw - mBmpCloseBtn.getWidth() - Utils.getRealPixel(10);
            y = top + Utils.getRealPixel(12);
            canvas.drawBitmap(mBmpCloseBtn, new Rect(0, 0, mBmpCloseBtn.getWidth(), mBmpCloseBtn.getHeight()),
                    new Rect(x, y, x + Utils.getRealPixel(20), y + Utils.getRealPixel(20)), paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An explicit setWidth value overrides the parent spec size, but the result is still
        // raised to the suggested minimum.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (mWidth != 0) {
            width = mWidth;
        }

        int sWidth = getSuggestedMinimumWidth();
        if (width < sWidth) {
            width = sWidth;
        }

        //计算实际需要的高度
        int sHeight = getSuggestedMinimumHeight();
        Paint paint = new Paint();
        paint.setTextSize(Utils.getRealPixel(mTextSize));
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        int fHeight = fmi.bottom - fmi.top;
        // Uses the same inset as onDraw, so both compute the same line breaks for a given width.
        int tw = width - mCsz * 2;
        int len = mContent.length();
        int pos = 0;
        int num = 0;
        // The base height of band plus five corner sizes covers the first line. The loop adds
        // fHeight only for lines after the first, so three wrapped lines add 2 * fHeight.
        int height = mTop + mCsz * 5;

        while (pos < len) {
            num = paint.breakText(mContent, pos, len, true, tw, null);
            pos += num;
            if (pos >= len) {
                break;
            }
            height += fHeight;
        }

        if (mHeight != 0) {
            // A fixed setHeight value replaces the computed text height, but not the suggested
            // minimum.
            height = mHeight;
        }
        if (height < sHeight) {
            height = sHeight;
        }

        setMeasuredDimension(width, height);
    }
}
