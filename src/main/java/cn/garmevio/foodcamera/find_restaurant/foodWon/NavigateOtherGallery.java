package cn.garmevio.foodcamera.find_restaurant.foodWon;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import cn.garmevio.foodcamera.R;

/**
 * Gallery that paints a strip along its bottom edge with one point per adapter item, using a
 * separate graphic for the selected item. Each fling becomes one key step instead of a
 * velocity-based scroll.
 */
public class NavigateOtherGallery extends Gallery {
	
    // The height of the NavigateGallery view. 
    private static final int NAVIGATE_HEIGHT = 25;  
    
    // The width of the NavigateGallery point view.
    private static final int POINT_WIDTH = 7;
    
	public NavigateOtherGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Attributes are read first, then the sizes are converted to pixels. Adding 0.5 before
		// truncating rounds to the nearest pixel, so at density 1.5 the height 25 becomes 38, the
		// point 7 becomes 11 and the cell 15 becomes 23.
		loadAttribute(context, attrs);
		mDisplayMetrics = context.getResources().getDisplayMetrics(); // 拿到当前应用程序的一套分辨率
		mNavigateHeight = (int) (mNavigateHeight * mDisplayMetrics.density + 0.5f); // 乘以密度
		mPointWidth = (int) (mPointWidth * mDisplayMetrics.density + 0.5f);
		mPointCellWidth = (int) (mPointCellWidth * mDisplayMetrics.density + 0.5f);
	}
	
	public NavigateOtherGallery(Context context) {
		this(context, null);
	}

	public NavigateOtherGallery(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Reads the background, default point and selected point at indexes 0, 1 and 2 of the
	 * NavigateGallery styleable, so that order must not change. A drawable that is not set leaves
	 * its field null, and onDraw skips that part. A Paint is made only for a ColorDrawable, which
	 * is why onDraw uses a paint only inside the same instanceof check.
	 */
	private void loadAttribute(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavigateGallery);
        // get the navigate attribute.
        Drawable bg = a.getDrawable(0);
        Drawable pointDef = a.getDrawable(1);
        Drawable pointSel = a.getDrawable(2);
        if (bg != null) {
            mNavigateBackground = bg;
            if (mNavigateBackground instanceof ColorDrawable) {
                int color = a.getColor(0, 
                        Color.TRANSPARENT);
                mNavigatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mNavigatePaint.setColor(color);
                mNavigatePaint.setStyle(Style.FILL);
            }
        }
        // get the navigate point default graphic.
        if (pointDef != null) {
            mNavigatePointDefault = pointDef;
            if (mNavigatePointDefault instanceof ColorDrawable) {
                int color = a.getColor(1, 
                        Color.TRANSPARENT);
                mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mPointPaint.setColor(color);
                mPointPaint.setStyle(Style.FILL);
            }
        }
        // get the navigate point selected graphic.
        if (pointSel != null) {
            mNavigatePointSelected = pointSel;
            if (mNavigatePointSelected instanceof ColorDrawable) {
                int color = a.getColor(2, 
                        Color.TRANSPARENT);
                mPointSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mPointSelectedPaint.setColor(color);
                mPointSelectedPaint.setStyle(Style.FILL);
            }
        }
        // Every value is read before this call; the array must not be touched afterwards.
        a.recycle();  // return TypeArray.
    }
    
    @Override
    protected void onDraw(Canvas canvas) { 
        super.onDraw(canvas);
        // get the ImageGallery's width, 根据当前的gallery 画出自己的gallery
        int width = getWidth();
        // get the ImageGaller's height.
        int height = getHeight();
        // get the items size.
        int count = getCount();
        // get the current selected item position(start from zero).
        int selected = getSelectedItemPosition();
        
        // The row spans one cell per item gap plus the last point. With width 480, 5 items, cell 23
        // and point 11, pointsWidth is 103 and the first point starts at (480 - 103) / 2 = 188. The
        // vertical offset centres the point in the strip: height 300, strip 38, point 11 gives
        // 300 - 38 + 13 = 275.
        int pointsWidth = (count - 1) * mPointCellWidth + mPointWidth;
        // paddingX will represent the 1st point's X offset from the edge of left.
        int paddingX = (width - pointsWidth) / 2; // 计算出端点 带画图的开始点x 坐标
        
        // paddingY will represent the point's Y offset from the edge of top.
        int paddingY = height - mNavigateHeight 
                + (mNavigateHeight - mPointWidth) / 2;
        // draw the bottom navigate background.
        if (mNavigateBackground != null) {
            // The background is painted before the points so the points sit on top of it.
            if (mNavigateBackground instanceof ColorDrawable) {
                canvas.drawRect(0, height - mNavigateHeight, width, height, 
                        mNavigatePaint);
            } else {
                mNavigateBackground.setBounds(0, height - mNavigateHeight, width, height);
                mNavigateBackground.draw(canvas);
            }
            
        }
        // draw the points depend on the current selected item and the items count.
        for (int i = 0; i < count; i++) {
            // With no selection the position is -1, so every point uses the default graphic. If no
            // selected graphic is set, the selected item falls back to the default one.
            if (i == selected && mNavigatePointSelected != null) {
                if (mNavigatePointSelected instanceof ColorDrawable) {
                    canvas.drawRect(paddingX, paddingY, paddingX + mPointWidth, 
                            paddingY + mPointWidth, mPointSelectedPaint);
                } else {
                    mNavigatePointSelected.setBounds(paddingX, paddingY, paddingX + mPointWidth,
                            paddingY + mPointWidth);
                    mNavigatePointSelected.draw(canvas);
                }
            } else if (mNavigatePointDefault != null) {
                if (mNavigatePointDefault instanceof ColorDrawable) {
                    canvas.drawRect(paddingX, paddingY, paddingX + mPointWidth, 
                            paddingY + mPointWidth, mPointPaint);
                } else {
                    mNavigatePointDefault.setBounds(paddingX, paddingY, paddingX + mPointWidth,
                            paddingY + mPointWidth);
                    mNavigatePointDefault.draw(canvas);
                }
            }
            // The step is taken even when nothing was drawn for this item, so every point keeps
            // its own slot.
            paddingX += mPointCellWidth;
        }
    }
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
    	
    	event1 = e1;
    	event2 = e2;
        // Key code of the direction to move to (right by default).
        int keycode = KeyEvent.KEYCODE_DPAD_RIGHT;
        // Equal X positions do not count as scrolling left, so they move to the next item.
        if (isScrollingLeft(event1, event2)) {
            // Dragging from left to right moves to the previous item.
            keycode = KeyEvent.KEYCODE_DPAD_LEFT;
        } 
        // The move is handed to onKeyDown instead of Gallery's own fling, so its distance does not
        // depend on velocity. Returning true marks the fling as handled.
        onKeyDown(keycode, null);
        return true;
    }
    
    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        // True when the finger ended to the right of where it started.
        return (e2.getX() > e1.getX());
    }
    
    /** the information of display metrics of current screen. */
    private DisplayMetrics mDisplayMetrics;
    
    /** The background of the whole navigate. */
    private Drawable mNavigateBackground;
    
    /** The default point image of the whole navigate.(which is not be selected)*/
    private Drawable mNavigatePointDefault;
    
    /** The selected point image of the whole navigate. */ 
    private Drawable mNavigatePointSelected;
    
    /** The background color of the whole navigate. */
    private Paint mNavigatePaint;
    
    /** The default point image of the whole navigate. */
    private Paint mPointPaint;
    
    /** The selected point image of the whole navigate. */
    private Paint mPointSelectedPaint;
    
    /** The height of the NavigateGallery view. */  
    private int mNavigateHeight = NAVIGATE_HEIGHT;  
    
    /** The width of the NavigateGallery point view. */
    private int mPointWidth = POINT_WIDTH;
    
    /** The width of the cell of the point. */
    private int mPointCellWidth = 15;
   
    /** the touch event 1, which is ACTION_DOWN. */
    private MotionEvent event1;
    
    /** the touch event 2, which is ACTION_UP. */
    private MotionEvent event2;
	
}
