/*
 * Renders and edits a layered photo composition: a background (tiled bitmap or solid color), a
 * main image, an optional frame and a list of pendant overlays. The layers are drawn into an
 * offscreen buffer sized to the frame or image, and onDraw centers that buffer inside the fixed
 * frame-view area. Each CoreItem caches its drawing matrix in m_matrix; code that changes
 * position, scale, rotation or margins sets it to null so the next draw rebuilds it. In pendant
 * mode, touches select, drag, pinch-zoom and rotate pendants, and a separate rotation-handle item
 * is moved onto a corner of the selected pendant after each gesture. GetOutputBmp redraws the same
 * layers at a chosen scale from bitmaps returned by each item and by ControlCallback.
 */
package tian.PhotoFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.foodcamera.R;
import cn.garmevio.utils.TianUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CoreView extends View {
    /**
     * Last single-finger position; during a drag it is updated only when a move passes the jitter
     * threshold, so small motions add up until they count.
     */
    protected float m_downX;
    protected float m_downY;
    /**
     * Finger distance, item scale, finger-line angle and item degree captured when a pinch or
     * rotation drag starts; RotationAndZoom measures every later move against these.
     */
    protected float m_delta;
    protected float m_oldScale;
    protected float m_beta;
    protected float m_oldDegree;
    /**
     * True while a finger is down; DrawToBmp hides the rotation handle during that time.
     */
    protected boolean m_isTouch;
    /**
     * Positions of both pointers when the second finger goes down.
     */
    protected float m_downX1;
    protected float m_downY1;
    protected float m_downX2;
    protected float m_downY2;
    protected ControlCallback m_ctrlInterface;
    protected CoreItem m_target;
    /**
     * Holds one of the MODE_ constants once SetOperateMode runs; before that it is 0, which
     * matches no mode, so touches select nothing.
     */
    protected int m_operateMode;
    /**
     * Index of the selected pendant in m_pendantList, or -1 when none is selected.
     */
    protected int m_pendantCurSel;
    protected ArrayList<CoreItem> m_pendantList;
    /**
     * Handle image drawn at a corner of the selected pendant; touching it starts a
     * rotate-and-scale drag.
     */
    protected CoreItem m_rotationItem;
    /**
     * Size of the whole view area; item coordinates and touch clamping use this space.
     */
    protected int m_frW;
    protected int m_frH;
    protected HashMap<String, Object> m_bkInfo;
    protected Bitmap m_bkBmp;
    protected Bitmap m_drawBuffer;
    /**
     * Size of the visible composition (the frame or image size), starting at 1x1; m_drawBuffer has
     * this size.
     */
    public int m_viewW;
    public int m_viewH;
    public CoreItem m_img;
    public CoreItem m_frame;
    
    // true while the rotation handle of the selected pendant is being dragged
    protected boolean m_isRotationDrag;
    
    public static final int MODE_IMAGE = 1;
    public static final int MODE_FRAME = 2;
    public static final int MODE_PENDANT = 3;
    
    /**
     * Stores the frame-view size, builds the rotation handle from a drawable, and creates the
     * callback that every CoreItem created or attached by this view receives.
     */
    public CoreView(Context context, int frameViewWidth, int frameViewHeight, ControlCallback ctrlInterface)
    {
        super(context);
        m_frW = frameViewWidth;
        m_frH = frameViewHeight;
        m_viewW = 1;
        m_viewH = 1;
        m_ctrlInterface = ctrlInterface;
        m_target = null;
        m_pendantCurSel = -1;
        m_pendantList = new ArrayList<CoreItem>();
        m_bkInfo = new HashMap<String, Object>();
        
        // The handle item gets a null callback because only its shown bitmap is drawn; it never
        // produces output.
        m_rotationItem = new CoreItem(null);
        m_rotationItem.SetImage(null, BitmapFactory.decodeResource(getResources(), R.drawable.photofactory_pendant_rotation), m_frW, m_frH);
        
        // Forwards item requests for output-size bitmaps to the view's own callback.
        m_itemInterface = new CoreItem.ControlCallback(){
            @Override
            public Bitmap MakeOutputImage(HashMap<String,Object> imgInfo, int outWidth, int outHeight) {
                return m_ctrlInterface.MakeOutputImage(imgInfo, outWidth, outHeight);
            }
        };
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Nothing is drawn until a frame or image has created the buffer, and again after
        // BeforeSaveClear or removing both.
        if(m_drawBuffer != null)
        {
            DrawToBmp(m_drawBuffer, m_operateMode);
            // Centers the buffer in the frame-view area. For example, with m_frW 720 and m_viewW
            // 600 it is drawn at x = 60; DrawToBmp passes the opposite margin (-60) to
            // GetShowMatrix.
            canvas.drawBitmap(m_drawBuffer, (m_frW - m_viewW) / 2.0f, (m_frH - m_viewH) / 2.0f, null);
        }
    }

    /**
     * Paints the background, image, frame, pendants and, in pendant mode, the selection outline
     * and rotation handle into the buffer, in that back-to-front order.
     */
    protected void DrawToBmp(Bitmap bmp, int operateMode)
    {
        // Margins are negative when the view is smaller than the frame area; they are handed to
        // GetShowMatrix only when an item's cached matrix is null.
        float marginLeft = (m_viewW - m_frW) / 2.0f;
        float marginTop = (m_viewH - m_frH) / 2.0f;
        
        Canvas canvas = new Canvas(bmp);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |Paint.FILTER_BITMAP_FLAG));

        // A background bitmap is tiled across the whole buffer; without one, a solid color from
        // "bk_color" or opaque white is used.
        if(m_bkBmp != null)
        {
            Paint pt = new Paint();
            BitmapShader shader = new BitmapShader(m_bkBmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            pt.setShader(shader);
            canvas.drawRect(0, 0, m_drawBuffer.getWidth(), m_drawBuffer.getHeight(), pt);
        }
        else
        {
            Paint pt = new Paint();
            if(m_bkInfo.get("bk_color") != null)
            {
                pt.setColor((Integer)m_bkInfo.get("bk_color"));
            }
            else
            {
                pt.setColor(0xffffffff);
            }
            // SRC mode writes the color as-is, replacing the previous frame's pixels instead of
            // blending over them.
            pt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            canvas.drawRect(0, 0, m_drawBuffer.getWidth(), m_drawBuffer.getHeight(), pt);
        }

        if(m_img != null)
        {
            if(m_img.m_matrix == null)
            {
                m_img.m_matrix = m_img.GetShowMatrix(marginLeft, marginTop);
            }
            canvas.drawBitmap(m_img.m_bmp, m_img.m_matrix, null);
        }
        
        if(m_frame != null)
        {
            if(m_frame.m_matrix == null)
            {
                m_frame.m_matrix = m_frame.GetShowMatrix(marginLeft, marginTop);
            }
            canvas.drawBitmap(m_frame.m_bmp, m_frame.m_matrix, null);
        }
        
        if(m_pendantList != null)
        {
            Paint pendantPaint = new Paint();
            // MainControl.alpha is a percentage; for example, 50 gives (int)(0.5 * 255) = 127 for
            // every pendant.
            pendantPaint.setAlpha((int)(MainControl.alpha / 100f * 255));
            int len = m_pendantList.size();
            CoreItem item = null;
            for(int i = 0; i < len; i ++)
            {
                item = m_pendantList.get(i);
                if(item.m_matrix == null)
                {
                    item.m_matrix = item.GetShowMatrix(marginLeft, marginTop);
                }
                canvas.drawBitmap(item.m_bmp, item.m_matrix, pendantPaint);
            }
            
            // The outline is drawn around the last pendant in the list. Selecting a pendant moves
            // it to the end, and AddPendant appends the new one, so the last pendant is normally
            // the selected one.
            if(operateMode == MODE_PENDANT && m_pendantCurSel != -1)
            {
                if(item != null)
                {
                    // Corners of the pendant in its own pixel space (top-left, top-right,
                    // bottom-right, bottom-left), mapped through its show matrix so the outline
                    // follows rotation and scale.
                    float[] src = new float[] {
                            0, 0,
                            item.m_w, 0,
                            item.m_w, item.m_h,
                            0, item.m_h
                    };
                    float[] dst = new float[8];
                    item.m_matrix.mapPoints(dst, src);
                    Paint pt = new Paint();
                    pt.setColor(0xa0ffffff);
                    pt.setStrokeCap(Paint.Cap.SQUARE);
                    pt.setStrokeJoin(Paint.Join.MITER);
                    pt.setStrokeWidth(2);
                    canvas.drawLine(dst[0], dst[1], dst[2], dst[3], pt);
                    canvas.drawLine(dst[2], dst[3], dst[4], dst[5], pt);
                    canvas.drawLine(dst[4], dst[5], dst[6], dst[7], pt);
                    canvas.drawLine(dst[6], dst[7], dst[0], dst[1], pt);
                    // The handle is hidden while a finger is down; on release, MoveRotationBtn
                    // places it on a new corner before the redraw.
                    if(!m_isTouch)
                    {
                        if(m_rotationItem.m_matrix == null)
                        {
                            m_rotationItem.m_matrix = m_rotationItem.GetShowMatrix(marginLeft, marginTop);
                        }
                        canvas.drawBitmap(m_rotationItem.m_bmp, m_rotationItem.m_matrix, null);
                    }
                }
            }
        }
    }
    
    /**
     * Dispatches on pointer count: one finger drags a pendant or its rotation handle, two fingers
     * pinch and rotate, and events with more pointers are ignored. It always returns true so the
     * view keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch(event.getPointerCount())
        {
        case 1:
            switch(event.getAction())
            {
            case MotionEvent.ACTION_DOWN:
                m_downX = event.getX();
                m_downY = event.getY();
                m_isTouch = true;
                
                switch(m_operateMode)
                {
                // When a pendant is already selected, the rotation handle is tested first, so a
                // touch on the handle wins over a pendant lying under it.
                case MODE_PENDANT:
                    if(m_pendantCurSel >= 0)
                    {
                        // SelectTarget reorders the list it is given, so the handle is wrapped in
                        // a throwaway list.
                        ArrayList<CoreItem> arr = new ArrayList<CoreItem>();
                        arr.add(m_rotationItem);
                        int index = SelectTarget(arr, m_downX, m_downY);
                        if(index >= 0)
                        {
                            m_target = m_pendantList.get(m_pendantCurSel);
                            m_isRotationDrag = true;
                            // The baseline runs from the pendant's center to the finger, so
                            // dragging the handle rotates around the center and scales by the
                            // change in distance from it.
                            InitRotationAndZoomData(
                                    m_target.m_x + m_target.m_centerX,
                                    m_target.m_y + m_target.m_centerY,
                                    event.getX(), event.getY());
                            // Leaves the mode switch with the handle drag active; the pendant hit
                            // test below is skipped.
                            break;
                        }
                    }
                    
                    // Tests pendants from topmost down; a hit moves that pendant to the end of the
                    // list and selects it.
                    int index = SelectTarget(m_pendantList, m_downX, m_downY);
                    if(index >= 0)
                    {
                        m_target = m_pendantList.get(index);
                        m_pendantCurSel = index;
                        m_ctrlInterface.SelectPendant(true);
                        m_isRotationDrag = false;
                        break;
                    }
                    else if(m_pendantCurSel >= 0)
                    {
                        m_pendantCurSel = -1;
                        m_ctrlInterface.SelectPendant(false);
                        invalidate();
                    }
                    m_isRotationDrag = false;
                    m_target = null;
                    break;
                default:
                    m_target = null;
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves have an effect only when the down event picked a target, which happens
                // only in pendant mode.
                if(m_target != null)
                {
                    float x = event.getX();
                    float y = event.getY();
                    if(m_isRotationDrag)
                    {
                        RotationAndZoom(
                                m_target.m_x + m_target.m_centerX,
                                m_target.m_y + m_target.m_centerY,
                                event.getX(), event.getY());
                    }
                    else
                    {
                        // The finger position is clamped to the frame-view area before the delta
                        // is taken, so a drag cannot push a pendant by motion outside that area.
                        if(x < 0)x = 0;
                        if(x > m_frW)x = m_frW;
                        if(y < 0)y = 0;
                        if(y > m_frH)y = m_frH;
                        int dx = (int)(x - m_downX);
                        int dy = (int)(y - m_downY);
                        // Moves of 2 px or less on both axes are ignored. For example, after a
                        // down at x = 100, a move to 101.5 gives dx = 1 and is skipped; a move to
                        // 103.2 gives dx = 3, moves the pendant 3 px and sets m_downX to 103.2.
                        if(Math.abs(dx) > 2 || Math.abs(dy) > 2)
                        {
                            m_target.m_x += dx;
                            m_target.m_y += dy;
                            m_target.m_matrix = null;
                            m_downX = x;
                            m_downY = y;
                            invalidate();
                        }
                    }
                }
                break;
            // On release, pendant mode repositions the handle and redraws it; image mode reports
            // that the image is no longer touched.
            case MotionEvent.ACTION_UP:
                if(m_operateMode == MODE_PENDANT)
                {
                    MoveRotationBtn();
                    invalidate();
                }
                else if(m_operateMode == MODE_IMAGE)
                {
                    m_ctrlInterface.TouchImage(false);
                }
                m_target = null;
                m_isTouch = false;
                m_isRotationDrag = false;
                break;
            // Any other single-pointer action, such as a cancel, is handled like a release.
            default:
                m_target = null;
                if(m_operateMode == MODE_IMAGE)
                {
                    m_ctrlInterface.TouchImage(false);
                }
                else if(m_operateMode == MODE_PENDANT)
                {
                    MoveRotationBtn();
                    invalidate();
                }
                m_isTouch = false;
                m_isRotationDrag = false;
                break;
            }
            break;
        case 2:
            // getAction() is compared without masking, so the value still carries the pointer
            // index; the extra literal label is handled the same as the named constant.
            switch (event.getAction()) { 
            case MotionEvent.ACTION_POINTER_DOWN: 
            case 0x0105:
                m_downX1 = event.getX(0);
                m_downY1 = event.getY(0);
                m_downX2 = event.getX(1);
                m_downY2 = event.getY(1);
                m_isTouch = true;
                switch(m_operateMode)
                {
                case MODE_PENDANT:
                    // With two fingers, the pendant under their midpoint is selected. For example,
                    // fingers at (100, 200) and (300, 400) test the point (200, 300).
                    int index = SelectTarget(m_pendantList,
                            (m_downX1 + m_downX2) / 2,
                            (m_downY1 + m_downY2) / 2);
                    if(index >= 0)
                    {
                        m_target = m_pendantList.get(index);
                        m_pendantCurSel = index;
                        m_ctrlInterface.SelectPendant(true);
                        break;
                    }
                    else if(m_pendantCurSel >= 0)
                    {
                        m_pendantCurSel = -1;
                        m_ctrlInterface.SelectPendant(false);
                        invalidate();
                    }
                    m_target = null;
                    break;
                default:
                    m_target = null;
                    break;
                }
                // Records the pinch baseline only when a pendant was hit, because
                // InitRotationAndZoomData reads m_target.
                if(m_target != null)
                {
                    InitRotationAndZoomData(m_downX1, m_downY1, m_downX2, m_downY2);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case 0x0106:
                // Clearing the target means the remaining finger moves nothing until a fresh
                // ACTION_DOWN starts a new gesture.
                m_target = null;
                if(m_operateMode == MODE_PENDANT)
                {
                    MoveRotationBtn();
                }
                m_isTouch = false;
            break; 
            case MotionEvent.ACTION_MOVE: 
                if(m_target != null)
                {
                    RotationAndZoom(
                            event.getX(0),
                            event.getY(0),
                            event.getX(1),
                            event.getY(1));
                }
            break;
            }
            break;
        }

        return true;
    }
    /**
     * Hit-tests the items from last (drawn on top) to first, using each item's matrix built with
     * zero margins, since touch points are in view coordinates. On a hit, it moves that item to
     * the end of the given list and returns the new index, size - 1; it returns -1 when nothing is
     * hit or the list is empty.
     */
    protected int SelectTarget(ArrayList<CoreItem> arr, float x, float y)
    {
        int ret = -1;
        int sum = arr.size();
        int i;
        for(i = sum - 1; i >= 0; i --)
        {
            CoreItem item = arr.get(i);
            Matrix matrix = item.GetShowMatrix(0, 0);
            float[] values = new float[9];
            matrix.getValues(values);
            if(TianUtils.IsSelectTarget(values, item.m_w, item.m_h, x, y))
            {
                arr.remove(i);
                arr.add(item);
                ret = sum - 1;
                invalidate();
                break;
            }
        }
        return ret;
    }
    
    protected float Spacing(float x, float y) {
        return FloatMath.sqrt(x * x + y * y);
    }
    
    /**
     * Stores the starting finger distance and the angle of the line from point 2 to point 1. For
     * example, (0,0) and (10,10) give atan(-10/-10) = 45 degrees, plus 180 because x1 < x2, so
     * 225. Vertical lines are forced to -90 or 90.
     */
    protected void InitRotationAndZoomData(float x1, float y1, float x2, float y2)
    {
        m_delta = Spacing(x1 - x2, y1 - y2);
        m_oldScale = m_target.m_scale;

        if (y1 - y2 != 0) {
            m_beta = (float) Math.toDegrees(Math.atan((double) (y1 - y2)
                    / (x1 - x2)));
            if (x1 < x2) {
                m_beta = m_beta + 180;
            }
        } else if (x1 < x2) {
            m_beta = 180;
        } else {
            m_beta = 0;
        }

        if (x1 - x2 == 0)
            if (y1 < y2)
                m_beta = -90;
            else
                m_beta = 90;
        m_oldDegree = m_target.m_degree;
    }
    
    /**
     * Scale is the current finger distance over the starting distance, times the scale at the
     * start. For example, 100 px growing to 150 px turns a start scale of 1.2 into 1.8. Distances
     * of 10 px or less leave the scale unchanged. The rotation is the start degree plus the change
     * in line angle, with the angle worked out exactly as in InitRotationAndZoomData.
     */
    protected void RotationAndZoom(float x1, float y1, float x2, float y2)
    {
        float tempDelta = Spacing(x1 - x2, y1 - y2);
        if (tempDelta > 10) {
            float scale = tempDelta / m_delta;
            m_target.SetScale(m_oldScale * scale);
        }
        float tempDegree;
        if (y1 - y2 != 0) {
            tempDegree = (float) Math.toDegrees(Math.atan((double) (y1 - y2)
                    / (x1 - x2)));
            if (x1 < x2) {
                tempDegree = tempDegree + 180;
            }
        } else if (x1 < x2) {
            tempDegree = 180;
        } else {
            tempDegree = 0;
        }

        if (x1 - x2 == 0)
            if (y1 < y2)
                tempDegree = -90;
            else
                tempDegree = 90;
        m_target.SetDegree(m_oldDegree + tempDegree - m_beta);
        m_target.m_matrix = null;
        invalidate();
    }
    
    /**
     * Resets the target's scale to 1 and sets an absolute rotation of turn * 90 degrees (turn 3
     * gives 270). When no gesture is active, the selected pendant is used; when neither exists,
     * nothing happens.
     */
    public void RotationbyButton(int turn)
    {
        float scale = 1;
        CoreItem target = m_target;
        if(target == null && m_pendantCurSel >= 0)
        {
            target = m_pendantList.get(m_pendantCurSel);
        }
        if(target == null)
        {
            return;
        }
        target.SetScale(scale);
        target.SetDegree(turn * 90f);
        target.m_matrix = null;
        MoveRotationBtn();
        invalidate();
    }
    
    /**
     * Places the rotation handle on a corner of the selected pendant. The pendant's rectangle is
     * grown outward by the handle's center offsets and mapped through its matrix. The bottom-right
     * corner is used when it lies inside the visible buffer, inset by those offsets; otherwise the
     * corner closest to the frame-view center is used. Ties prefer bottom-right, then top-right,
     * bottom-left and top-left.
     */
    protected void MoveRotationBtn()
    {
        if(m_pendantCurSel >= 0)
        {
            CoreItem item = m_pendantList.get(m_pendantCurSel);
            Matrix matrix = item.GetShowMatrix(0, 0);
            PointF p0 = new PointF(m_frW / 2.0f, m_frH / 2.0f);
            float[] src = new float[] {
                    -m_rotationItem.m_centerX, -m_rotationItem.m_centerY,
                    item.m_w + m_rotationItem.m_centerX, -m_rotationItem.m_centerY,
                    item.m_w + m_rotationItem.m_centerX, item.m_h + m_rotationItem.m_centerY,
                    -m_rotationItem.m_centerX, item.m_h + m_rotationItem.m_centerY
            };
            float[] dst = new float[8];
            matrix.mapPoints(dst, src);
            
            // Visible bounds in frame-view coordinates. For example, m_frW 720, m_viewW 600 and a
            // handle centerX of 20 give left = 80 and right = 640.
            float left = (m_frW - m_viewW) / 2.0f + m_rotationItem.m_centerX;
            float right= m_frW - left;
            float top = (m_frH - m_viewH) / 2.0f + m_rotationItem.m_centerY;
            float bottom= m_frH - top;
            
            if(dst[4] > left && dst[4] < right && dst[5] > top && dst[5] < bottom)
            {
                // Subtracts the handle's center offset so the handle's center, not its top-left,
                // lands on the corner.
                m_rotationItem.m_x = (int)(dst[4] - m_rotationItem.m_centerX);
                m_rotationItem.m_y = (int)(dst[5] - m_rotationItem.m_centerY);
            }
            else
            {
                float d0 = Spacing(p0.x - dst[0], p0.y - dst[1]);
                float d1 = Spacing(p0.x - dst[2], p0.y - dst[3]);
                float d2 = Spacing(p0.x - dst[4], p0.y - dst[5]);
                float d3 = Spacing(p0.x - dst[6], p0.y - dst[7]);
                
                float min = Math.min(Math.min(Math.min(d0, d1), d2), d3);
                
                if(min == d2)
                {
                    m_rotationItem.m_x = (int)(dst[4] - m_rotationItem.m_centerX);
                    m_rotationItem.m_y = (int)(dst[5] - m_rotationItem.m_centerY);
                }
                else if(min == d1)
                {
                    m_rotationItem.m_x = (int)(dst[2] - m_rotationItem.m_centerX);
                    m_rotationItem.m_y = (int)(dst[3] - m_rotationItem.m_centerY);
                }
                else if(min == d3)
                {
                    m_rotationItem.m_x = (int)(dst[6] - m_rotationItem.m_centerX);
                    m_rotationItem.m_y = (int)(dst[7] - m_rotationItem.m_centerY);
                }
                else
                {
                    m_rotationItem.m_x = (int)(dst[0] - m_rotationItem.m_centerX);
                    m_rotationItem.m_y = (int)(dst[1] - m_rotationItem.m_centerY);
                }
            }
            
            // Forces DrawToBmp to rebuild the handle matrix from the new position.
            m_rotationItem.m_matrix = null;
        }
    }
    
    /**
     * Swaps only the bitmap of the existing image item and keeps its position and matrix; it does
     * nothing when there is no image yet.
     */
    public void SetImage(Bitmap bmp)
    {
        if(m_img != null)
        {
            m_img.m_bmp = bmp;
        }
    }
    
    /**
     * Builds a new image item sized against the frame-view area; the view size and buffer are left
     * unchanged.
     */
    public void SetImage(HashMap<String, Object> imgInfo, Bitmap bmp)
    {
        m_img = new CoreItem(m_itemInterface);
        m_img.SetImage(imgInfo, bmp, m_frW, m_frH);
    }
    
    public void SetImage(CoreItem item)
    {
        m_img = item;
        m_img.m_ctrlInterface = m_itemInterface;
    }
    
    /**
     * Adopts the caller's list itself, not a copy, and attaches this view's callback to each
     * pendant.
     */
    public void SetPendantList(ArrayList<CoreItem> list)
    {
        m_pendantList = list;
        int sum = m_pendantList.size();
        for(int i = 0; i < sum; i ++)
        {
            m_pendantList.get(i).m_ctrlInterface = m_itemInterface;
        }
    }
    
    /**
     * Adds and selects a new pendant, then places the rotation handle on it. It returns false for
     * null info or when the count limit is reached.
     */
    public boolean AddPendant(HashMap<String, Object> imgInfo)
    {
        if(imgInfo != null)
        {
            // pendant count limit depends on the available heap (in MB)
            int maxCount = 0;
            long totalMemory = Runtime.getRuntime().maxMemory() / (1024l * 1024l);
            // Limits by maximum heap: 64 MB or more allows 40 pendants, 32 MB or more 20, 24 MB or
            // more 14, otherwise 9. For example, a 48 MB heap allows 20.
            if (totalMemory >= 64) {
                maxCount = 40;
            } else if (totalMemory >= 32) {
                maxCount = 20;
            }
            else if(totalMemory >= 24) {
                maxCount = 14;
            }
            else {
                maxCount = 9;
            }
            
            if(m_pendantList.size() < maxCount)
            {
                CoreItem item = new CoreItem(m_itemInterface);
                item.SetImage(imgInfo, m_ctrlInterface.MakeShowPendantImage(imgInfo, m_frW, m_frH), m_frW, m_frH);
                
                m_pendantList.add(item);
                m_pendantCurSel = m_pendantList.size() - 1;
                m_ctrlInterface.SelectPendant(true);
                MoveRotationBtn();
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Removes the selected pendant only when the index is valid, then clears the selection.
     */
    public void DelPendant()
    {
        if(m_pendantList != null && m_pendantCurSel >= 0 && m_pendantCurSel < m_pendantList.size())
        {
            m_pendantList.remove(m_pendantCurSel);
            m_pendantCurSel = -1;
            m_ctrlInterface.SelectPendant(false);
        }

    }
    
    public void DelAllPendant()
    {
        if(m_pendantList != null && m_pendantList.size() > 0)
        {
            m_pendantList.clear();
            m_pendantCurSel = -1;
            m_ctrlInterface.SelectPendant(false);
        }
    }
    
    /**
     * Makes the given item the frame and resizes the view to it. Every cached matrix is cleared
     * because the margins depend on the view size, and the draw buffer is reallocated at the new
     * size.
     */
    public void SetFrame(CoreItem item)
    {
        m_frame = item;
        m_frame.m_ctrlInterface = m_itemInterface;
        m_frame.m_matrix = null;
        m_viewW = m_frame.m_w;
        m_viewH = m_frame.m_h;
        
        if(m_img != null)
        {
            m_img.m_matrix = null;
        }
        
        if(m_pendantList != null)
        {
            int sum = m_pendantList.size();
            for(int i = 0; i < sum; i ++)
            {
                m_pendantList.get(i).m_matrix = null;
            }
        }
        
        if(m_drawBuffer != null)
        {
            m_drawBuffer.recycle();
        }
        
        m_drawBuffer = Bitmap.createBitmap(m_viewW, m_viewH, Bitmap.Config.ARGB_8888);
    }
    
    public void SetFrame(Bitmap bmp)
    {
        if(m_frame != null)
        {
            m_frame.m_bmp = bmp;
        }
    }
    
    /**
     * Null info removes the frame. The view then falls back to the image size, with the image
     * recentered at scale 1 and rotation 0, or to 1x1 with no buffer when there is no image.
     * Otherwise a new frame item sets the view size from its bitmap.
     */
    public void SetFrame(HashMap<String, Object> frameInfo, Bitmap bmp)
    {
        if(frameInfo == null)
        {
            m_frame = null;
            
            if(m_img != null)
            {
                m_img.m_scale = 1;
                m_img.m_degree = 0;
                m_img.m_x = (m_frW - m_img.m_w) / 2;
                m_img.m_y = (m_frH - m_img.m_h) / 2;
                m_img.m_matrix = null;
                
                m_viewW = m_img.m_w;
                m_viewH = m_img.m_h;
                
                if(m_drawBuffer != null)
                {
                    m_drawBuffer.recycle();
                }
                m_drawBuffer = Bitmap.createBitmap(m_viewW, m_viewH, Bitmap.Config.ARGB_8888);
            }
            else
            {
                m_viewW = 1;
                m_viewH = 1;
                if(m_drawBuffer != null)
                {
                    m_drawBuffer.recycle();
                }
                m_drawBuffer = null;
            }
        }
        else
        {
            m_frame = new CoreItem(m_itemInterface);
            m_frame.SetImage(frameInfo, bmp, m_frW, m_frH);
            
            m_viewW = bmp.getWidth();
            m_viewH = bmp.getHeight();
            
            if(m_drawBuffer != null)
            {
                m_drawBuffer.recycle();
            }
            m_drawBuffer = Bitmap.createBitmap(m_viewW, m_viewH, Bitmap.Config.ARGB_8888);
        }
        
        // The image and pendant matrices are cleared in both branches, because the margins change
        // whenever m_viewW or m_viewH does.
        if(m_img != null)
        {
            m_img.m_matrix = null;
        }
        
        if(m_pendantList != null)
        {
            int sum = m_pendantList.size();
            for(int i = 0; i < sum; i ++)
            {
                m_pendantList.get(i).m_matrix = null;
            }
        }
    }
    
    /**
     * Keeps the info map for GetOutputBmp. A tiling bitmap at the current view size is requested
     * only when "res" or "path" is present; otherwise drawing falls back to "bk_color" or white.
     * Null info resets to white.
     */
    public void SetBk(HashMap<String, Object> bkInfo)
    {
        if(bkInfo != null)
        {
            m_bkInfo = bkInfo;
            
            if(bkInfo.get("res") != null || bkInfo.get("path") != null)
            {
                m_bkBmp = m_ctrlInterface.MakeBkImage(bkInfo, m_viewW, m_viewH);
            }
            else
            {
                m_bkBmp = null;
            }
        }
        else
        {
            m_bkInfo = new HashMap<String, Object>();
            m_bkBmp = null;
        }
    }
    
    /**
     * Replaces the whole background info with just the color, so a later output render does not
     * tile any earlier bitmap.
     */
    public void SetBkColor(int color)
    {
        m_bkInfo = new HashMap<String, Object>();
        m_bkBmp = null;
        m_bkInfo.put("bk_color", color);
    }
    
    /**
     * Renders the composition at m_viewW * scale by m_viewH * scale; for example, 600x800 at scale
     * 2 gives 1200x1600. Layers are drawn in the same order as the preview, each item giving its
     * own output bitmap, which is recycled after drawing.
     */
    public Bitmap GetOutputBmp(float scale, ImageProcessor bmpProc)
    {
        int outW = (int)(m_viewW * scale);
        int outH = (int)(m_viewH * scale);
        Bitmap outBmp = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBmp);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |Paint.FILTER_BITMAP_FLAG));
        float marginLeft = (m_viewW - m_frW) / 2f;
        float marginTop = (m_viewH - m_frH) / 2f;
        Paint pt;

        // The preview background bitmap is recycled and a new one is made at output size. m_bkBmp
        // stays null afterwards, so later DrawToBmp calls take the color branch until SetBk runs
        // again.
        if(m_bkBmp != null)
        {
            m_bkBmp.recycle();
            m_bkBmp = null;
            Bitmap bkBmp = m_ctrlInterface.MakeBkImage(m_bkInfo, outW, outH);
            pt = new Paint();
            pt.setAntiAlias(true);
            pt.setFilterBitmap(true);
            BitmapShader shader = new BitmapShader(bkBmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            pt.setShader(shader);
            canvas.drawRect(0, 0, outW, outH, pt);
            bkBmp.recycle();
        }
        else
        {
            pt = new Paint();
            if(m_bkInfo.get("bk_color") != null)
            {
                pt.setColor((Integer)m_bkInfo.get("bk_color"));
            }
            else
            {
                pt.setColor(0xffffffff);
            }
            pt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            canvas.drawRect(0, 0, outW, outH, pt);
        }
        
        pt = new Paint();
        pt.setAntiAlias(true);
        pt.setFilterBitmap(true);
        
        if(m_img != null)
        {
            // The image bitmap passes through bmpProc before drawing, so bmpProc must be non-null
            // whenever an image is set.
            Bitmap imgBmp = m_img.MakeOutputImage(scale);
            if(imgBmp == null)throw new RuntimeException("MyLog--Image does not exist!");
            imgBmp = bmpProc.Conversion(imgBmp);
            canvas.drawBitmap(imgBmp, m_img.GetOutputMatrix(marginLeft, marginTop, imgBmp.getWidth(), imgBmp.getHeight(), scale), pt);
            imgBmp.recycle();
        }
        
        if(m_frame != null)
        {
            Bitmap frameBmp = m_frame.MakeOutputImage(scale);
            if(frameBmp == null)throw new RuntimeException("MyLog--Image does not exist!");
            // The frame's output bitmap is drawn at the canvas origin with no transform.
            canvas.drawBitmap(frameBmp, new Matrix(), pt);
            frameBmp.recycle();
        }
        
        if(m_pendantList != null)
        {
            // Reuses the shared paint, now with the pendant alpha; the image and frame were drawn
            // before the alpha was set.
            pt.setAlpha((int)(MainControl.alpha / 100f * 255));
            int sum = m_pendantList.size();
            for(int i = 0; i < sum; i ++)
            {
                CoreItem item = m_pendantList.get(i);
                Bitmap pendantBmp = item.MakeOutputImage(scale);
                canvas.drawBitmap(pendantBmp,
                        item.GetOutputMatrix(marginLeft, marginTop, pendantBmp.getWidth(), pendantBmp.getHeight(), scale),
                        pt);
                pendantBmp.recycle();
            }
        }
        
        return outBmp;
    }
    
    /**
     * Changing mode always drops the pendant selection and notifies the callback.
     */
    public void SetOperateMode(int mode)
    {
        m_operateMode = mode;
        m_pendantCurSel = -1;
        m_ctrlInterface.SelectPendant(false);
    }
    
    /**
     * Frees the preview buffer and the frame and image bitmaps before saving. Pendant bitmaps are
     * only dereferenced, not recycled. Afterwards onDraw draws nothing until a buffer is created
     * again.
     */
    public void BeforeSaveClear()
    {
        if(m_drawBuffer != null)
        {
            m_drawBuffer.recycle();
            m_drawBuffer = null;
        }
        
        if(m_pendantList != null)
        {
            int sum = m_pendantList.size();
            for(int i = 0; i < sum; i ++)
            {
                m_pendantList.get(i).m_bmp = null;
            }
        }
        
        if(m_frame != null)
        {
            if(m_frame.m_bmp != null)
            {
                m_frame.m_bmp.recycle();
                m_frame.m_bmp = null;
            }
        }
        
        if(m_img != null)
        {
            if(m_img.m_bmp != null)
            {
                m_img.m_bmp.recycle();
                m_img.m_bmp = null;
            }
        }
        
        System.gc();
    }

    /**
     * Bridge passed to every CoreItem this view creates or adopts, sending their output-image
     * requests to m_ctrlInterface.
     */
    protected CoreItem.ControlCallback m_itemInterface;
    
    /**
     * Host hooks: touch and selection notices, plus creation of the shown, pendant, background and
     * output bitmaps at a requested size.
     */
    public static interface ControlCallback
    {
        public void TouchImage(boolean touch);
        public void SelectPendant(boolean isSelect);
        public Bitmap MakeShowImage(HashMap<String, Object> imgInfo, int outWidth, int outHeight);
        public Bitmap MakeShowPendantImage(HashMap<String, Object> imgInfo, int outWidth, int outHeight);
        public Bitmap MakeBkImage(HashMap<String, Object> imgInfo, int outWidth, int outHeight);
        public Bitmap MakeOutputImage(HashMap<String, Object> imgInfo, int outWidth, int outHeight);
    }
    
    /**
     * Transforms the image's output bitmap in GetOutputBmp; the returned bitmap is drawn and then
     * recycled.
     */
    public static interface ImageProcessor
    {
        public Bitmap Conversion(Bitmap bmp);
    }
    
    /**
     * Replaces the image item; only when there is no frame does the view size follow the new
     * image, with the buffer reallocated and pendant matrices cleared.
     */
    public void SetRotationImage(HashMap<String, Object> imgInfo, Bitmap bmp)
    {
        m_img = new CoreItem(m_itemInterface);
        m_img.SetImage(imgInfo, bmp, m_frW, m_frH);
        
        if(m_frame == null)
        {
            m_viewW = m_img.m_w;
            m_viewH = m_img.m_h;
            
            if(m_drawBuffer != null)
            {
                m_drawBuffer.recycle();
            }
            
            m_drawBuffer = Bitmap.createBitmap(m_viewW, m_viewH, Bitmap.Config.ARGB_8888);
            
            if(m_pendantList != null)
            {
                int sum = m_pendantList.size();
                for(int i = 0; i < sum; i ++)
                {
                    m_pendantList.get(i).m_matrix = null;
                }
            }
        }
    }
    
}
