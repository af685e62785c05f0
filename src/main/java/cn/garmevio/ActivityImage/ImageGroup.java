/*
 * Hosts a set of picture items on a custom view that the user drags with one finger and scales and
 * rotates with two, over a background that can be a bitmap, a resource or a color. Heavy work runs
 * on a HandlerThread through MainHandler: message 300 builds items from ImageInfo entries, 900
 * decodes the next queued background, and 400 renders every item at the final size. Each result
 * comes back to UIHandler on the view's thread, which installs it and fires the Callback. Items
 * are kept in m_imageList in drawing order, so the last entry is on top and is the one hit-testing
 * checks first. Once GetImage starts a save, m_isSave blocks further loads, layout and background
 * changes.
 */
package cn.garmevio.ActivityImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.utils.TianUtils;

import java.util.ArrayList;

import my.Puzzles.ResInfo;

import tian.utils.MakeBmp;
import tian.utils.ProcessQueue;

public class ImageGroup extends View
{
    /**
     * Receives results on the thread that built the view: the saved full-size bitmap, the end of
     * an image load, and the end of the last queued background change.
     */
    public interface Callback
    {
        public void SaveImageComplete(Bitmap bmp);

        public void LoadImagesComplete();

        public void LoadBkComplete();
    }

    /**
     * Runs on m_coreThread's looper, so decoding and full-size rendering stay off the view's
     * thread; results are posted to m_UIHandler rather than applied here.
     */
    private class MainHandler extends Handler
    {
        public MainHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                // Builds one item per ImageInfo with both final and show sizes and the current
                // frame settings, so SetItemFrame must come before SetImages to affect that load.
                // The list goes to the UI thread as message 100, which replaces m_imageList.
                case 300:
                {
                    m_infos = (ImageInfo[])msg.obj;
                    ArrayList<ImageItem> tempList = new ArrayList<ImageItem>();
                    ImageItem item;
                    int len = m_infos.length;
                    for(int i = 0; i < len; i ++)
                    {
                        item = new ImageItem(FINAL_WIDTH, FINAL_HEIGHT, SHOW_WIDTH, SHOW_HEIGHT);
                        item.SetFrame(m_frameType, FINAL_BORDER, m_frame);
                        item.SetImage(m_infos[i]);
                        tempList.add(item);
                    }
                    // InitLayout gets the new list and the show size before the list leaves this
                    // thread, so the items are laid out before the view sees them.
                    ImagesLayout imgs = new ImagesLayout();
                    imgs.InitLayout(SHOW_WIDTH, SHOW_HEIGHT, tempList);
                    Message sendMsg = m_UIHandler.obtainMessage();
                    sendMsg.what = 100;
                    sendMsg.obj = tempList;
                    m_UIHandler.sendMessage(sendMsg);
                    break;
                }
                // Renders the saved list into a FINAL_WIDTH by FINAL_HEIGHT bitmap: background
                // first, then every item in list order, so stacking matches the screen.
                case 400:
                {
                    ArrayList<ImageItem> tempList = (ArrayList<ImageItem>)msg.obj;
                    int len = tempList.size();
                    for(int i = 0; i < len; i ++)
                    {
                        // Drops each item's on-screen bitmap before the full-size output is
                        // allocated, so those previews can be collected; these items are not drawn
                        // on screen again because GetImage already swapped in a new list.
                        tempList.get(i).m_bmp = null;
                    }
                    Bitmap outBmp = Bitmap.createBitmap(FINAL_WIDTH, FINAL_HEIGHT, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(outBmp);
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
                    Paint pt = new Paint();
                    pt.setAntiAlias(true);
                    pt.setFilterBitmap(true);
                    // Background types follow the casts below: 2 is a file path, 1 a resource id,
                    // 3 a color int; any other type, or no background, gives plain white.
                    if(m_bkInfo != null)
                    {
                        if(m_bkInfo.m_type == 2)
                        {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile((String)m_bkInfo.m_uri, opts);
                            int w = opts.outWidth;
                            int h = opts.outHeight;
                            // Only the bounds are decoded first, to pick a sample size from the
                            // shorter image side against the shorter output side. For a 3000x2000
                            // file and an 800x600 output, 2000 >= 1200, so inSampleSize becomes
                            // 2000 / 600 = 3; below twice the output side it stays 1.
                            int bigOne = w < h? w : h;
                            int minSide = FINAL_WIDTH < FINAL_HEIGHT? FINAL_WIDTH : FINAL_HEIGHT;
                            opts.inSampleSize = 1;
                            if(bigOne >= minSide << 1)
                            {
                                opts.inSampleSize = bigOne / minSide;
                            }
                            opts.inJustDecodeBounds = false;
                            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            Bitmap bk = BitmapFactory.decodeFile((String)m_bkInfo.m_uri, opts);
                            bk = MakeBmp.CreateBitmap(bk, FINAL_WIDTH, FINAL_HEIGHT, (float)FINAL_WIDTH / FINAL_HEIGHT, m_bkInfo.m_rotate, Bitmap.Config.ARGB_8888);
                            // Scaling by FINAL_WIDTH over the returned width makes the background
                            // span the output width whatever size CreateBitmap returned.
                            float scale = (float)FINAL_WIDTH / bk.getWidth();
                            Matrix matrix = new Matrix();
                            matrix.postScale(scale, scale);
                            canvas.drawBitmap(bk, matrix, pt);
                        }
                        else if(m_bkInfo.m_type == 1)
                        {
                            // Resource backgrounds skip the bounds pass and are decoded at full
                            // size before the same fitting and width scaling.
                            Bitmap bk = MakeBmp.CreateBitmap(BitmapFactory.decodeResource(getResources(), (Integer)m_bkInfo.m_uri), FINAL_WIDTH, FINAL_HEIGHT, (float)FINAL_WIDTH / FINAL_HEIGHT, m_bkInfo.m_rotate, Bitmap.Config.ARGB_8888);
                            float scale = (float)FINAL_WIDTH / bk.getWidth();
                            Matrix matrix = new Matrix();
                            matrix.postScale(scale, scale);
                            canvas.drawBitmap(bk, matrix, pt);
                        }
                        else if(m_bkInfo.m_type == 3)
                        {
                            pt.setColor((Integer)m_bkInfo.m_uri);
                            canvas.drawRect(new Rect(0, 0, FINAL_WIDTH, FINAL_HEIGHT), pt);
                        }
                        else
                        {
                            pt.setColor(Color.WHITE);
                            canvas.drawRect(new Rect(0, 0, FINAL_WIDTH, FINAL_HEIGHT), pt);
                        }
                    }
                    else
                    {
                        pt.setColor(Color.WHITE);
                        canvas.drawRect(new Rect(0, 0, FINAL_WIDTH, FINAL_HEIGHT), pt);
                    }
                    // Asks the VM to collect the dropped preview bitmaps before each item's output
                    // bitmap is produced below.
                    System.gc();
                    ImageItem item;
                    len = tempList.size();
                    for(int i = 0; i < len; i ++)
                    {
                        item = tempList.get(i);
                        Bitmap tempBmp = item.GetOutputBmp();
                        // Each item supplies its own output bitmap and a matrix built from that
                        // bitmap's size, which places it on the full-size canvas.
                        canvas.drawBitmap(tempBmp, item.GetOutputMatrix(tempBmp.getWidth(), tempBmp.getHeight()), pt);
                    }
                    Message sendMsg = m_UIHandler.obtainMessage();
                    sendMsg.what = 102;
                    sendMsg.obj = outBmp;
                    m_UIHandler.sendMessage(sendMsg);
                    break;
                }
                // Takes only one queued request per 900 message; SetBk posts one message per
                // queued item, so every request is handled once.
                case 900:
                {
                    MyItem temp = (MyItem)m_queue.GetItem();
                    if(temp != null)
                    {
                        switch(temp.m_type)
                        {
                            case MyItem.SET_BK:
                            {
                                // Stored here on the worker so a later save (message 400) redraws
                                // the same background at final size.
                                m_bkInfo = (ResInfo)temp.m_obj;
                                Object bkObj = null;
                                if(m_bkInfo.m_type == 2)
                                {
                                    BitmapFactory.Options opts = new BitmapFactory.Options();
                                    opts.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile((String)m_bkInfo.m_uri, opts);
                                    int w = opts.outWidth;
                                    int h = opts.outHeight;
                                    int bigOne = w < h? w : h;
                                    // Same sampling rule as the save path, but against the shorter
                                    // show side, since this bitmap only backs the view.
                                    int size = SHOW_WIDTH < SHOW_HEIGHT? SHOW_WIDTH : SHOW_HEIGHT;
                                    opts.inSampleSize = 1;
                                    if(bigOne >= size << 1)
                                    {
                                        opts.inSampleSize = bigOne / size;
                                    }
                                    opts.inJustDecodeBounds = false;
                                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    Bitmap bk = BitmapFactory.decodeFile((String)m_bkInfo.m_uri, opts);
                                    bk = MakeBmp.CreateBitmap(bk, SHOW_WIDTH, SHOW_HEIGHT, (float)SHOW_WIDTH / SHOW_HEIGHT, m_bkInfo.m_rotate, Bitmap.Config.ARGB_8888);
                                    BitmapDrawable bmpDrawable = new BitmapDrawable(bk);
                                    bmpDrawable.setAntiAlias(true);
                                    bkObj = bmpDrawable;
                                }
                                else if(m_bkInfo.m_type == 1)
                                {
                                    Bitmap bk = MakeBmp.CreateBitmap(BitmapFactory.decodeResource(getResources(), (Integer)m_bkInfo.m_uri), SHOW_WIDTH, SHOW_HEIGHT, (float)SHOW_WIDTH / SHOW_HEIGHT, m_bkInfo.m_rotate, Bitmap.Config.ARGB_8888);
                                    BitmapDrawable bmpDrawable = new BitmapDrawable(bk);
                                    bmpDrawable.setAntiAlias(true);
                                    bkObj = bmpDrawable;
                                }
                                else if(m_bkInfo.m_type == 3)
                                {
                                    // A color background is passed on as its Integer; for any
                                    // other type bkObj stays null and the UI keeps its current
                                    // background.
                                    bkObj = m_bkInfo.m_uri;
                                }
                                Message sendMsg = m_UIHandler.obtainMessage();
                                // Only the request that empties the queue reports 101, so
                                // LoadBkComplete fires once after a burst of SetBk calls; earlier
                                // ones send 99, which still installs their background.
                                if(m_queue.GetSize() == 0)
                                {
                                    sendMsg.what = 101;
                                }
                                else
                                {
                                    sendMsg.what = 99;
                                }
                                sendMsg.obj = bkObj;
                                m_UIHandler.sendMessage(sendMsg);
                                break;
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Created without a looper argument, so it binds to the thread that constructs the view, where
     * backgrounds, invalidation and callbacks are handled.
     */
    private class UIHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case 99:
                case 101:
                {
                    if(msg.obj != null)
                    {
                        // Exact class check: a BitmapDrawable is installed as the drawable, and
                        // any other object is taken to be the Integer color from a type 3
                        // background.
                        if(msg.obj.getClass().equals(BitmapDrawable.class))
                        {
                            setBackgroundDrawable((BitmapDrawable)msg.obj);
                        }
                        else
                        {
                            setBackgroundColor((Integer)msg.obj);
                        }
                    }
                    if(msg.what == 101)
                    {
                        m_cb.LoadBkComplete();
                    }
                    break;
                }
                case 100:
                {
                    // Replaces the shown list with the newly built items and redraws before
                    // reporting completion.
                    m_imageList = (ArrayList<ImageItem>)msg.obj;
                    invalidate();
                    m_cb.LoadImagesComplete();
                    break;
                }
                case 102:
                {
                    // The bitmap is handed over as is; by now the view's list is empty and
                    // m_isSave stays true.
                    m_cb.SaveImageComplete((Bitmap)msg.obj);
                    break;
                }
            }
        }
    }

    /**
     * Last array received by message 300, kept on the worker thread.
     */
    private ImageInfo[] m_infos;
    /**
     * Current background, written and read only on the worker thread.
     */
    private ResInfo m_bkInfo;
    /**
     * Frame settings copied into every item built by message 300.
     */
    private int m_frameType = ImageItem.FRAME_AUTO;

    private MyImageFrame m_frame;

    /**
     * Border width passed with the frame to each new item.
     */
    private int FINAL_BORDER;

    /**
     * Size of the saved output bitmap; SHOW_WIDTH and SHOW_HEIGHT are the on-screen area used for
     * previews, layout and drag clamping.
     */
    private int FINAL_WIDTH;
    private int FINAL_HEIGHT;
    private int SHOW_WIDTH;
    private int SHOW_HEIGHT;

    private HandlerThread m_coreThread;
    private MainHandler m_mainHandler;
    private UIHandler m_UIHandler;
    /**
     * Pending background requests, filled by SetBk and drained one at a time by message 900.
     */
    private ProcessQueue m_queue;

    /**
     * Set once by GetImage and never cleared, it turns later loads, layout and background changes
     * into no-ops.
     */
    private boolean m_isSave;

    /**
     * Hit-tests from the top item (the list end) downward using each item's matrix values and
     * size; the first hit is moved to the end so it draws on top, and m_targetIndex points at it.
     * Each miss sets m_targetIndex to -1, so it is -1 after a full miss; an empty list leaves it
     * unchanged.
     */
    private void SelectTarget(float x, float y)
    {
        int len = m_imageList.size();
        for(int i = len - 1; i >= 0; i --)
        {
            ImageItem item = m_imageList.get(i);
            if(item.m_matrix == null)
            {
                // Translate first, then scale and rotate about the item's center at its new
                // position, so m_scale and m_degree never shift that center.
                Matrix matrix = new Matrix();
                matrix.postTranslate(item.m_x, item.m_y);
                matrix.postScale(item.m_scale, item.m_scale, item.m_x + item.m_centerX, item.m_y + item.m_centerY);
                matrix.postRotate(item.m_degree, item.m_x + item.m_centerX, item.m_y + item.m_centerY);
                item.m_matrix = matrix;
            }
            float[] values = new float[9];
            item.m_matrix.getValues(values);
            if(TianUtils.IsSelectTarget(values, item.m_w, item.m_h, x, y))
            {
                m_imageList.remove(i);
                m_imageList.add(item);
                m_targetIndex = len - 1;
                invalidate();
                break;
            }
            else
            {
                m_targetIndex = -1;
            }
        }
    }

    /**
     * Last finger position, the origin for each one-finger drag step.
     */
    private float m_downX;
    private float m_downY;
    /**
     * First and second pointer positions when the pinch started.
     */
    private float m_downX1;
    private float m_downY1;
    private float m_downX2;
    private float m_downY2;
    private ArrayList<ImageItem> m_imageList;
    private int m_targetIndex;
    /**
     * Finger spacing at pinch start; each move divides the current spacing by it.
     */
    private float m_delta;
    /**
     * Item scale at pinch start.
     */
    private float m_oldScale;
    /**
     * Angle in degrees of the line from pointer 1 to pointer 0 at pinch start.
     */
    private float m_beta;
    /**
     * Item degree at pinch start; the rotation applied is this plus the change in finger angle.
     */
    private float m_oldDegree;
    private Callback m_cb;

    /**
     * Starts the worker thread at once and creates MainHandler on its looper; ClearAll is the only
     * call that stops it. Final sizes are for the saved bitmap, show sizes for the view.
     */
    public ImageGroup(Context context, int finalW, int finalH, int showW, int showH, Callback cb)
    {
        super(context);
        FINAL_WIDTH = finalW;
        FINAL_HEIGHT = finalH;
        SHOW_WIDTH = showW;
        SHOW_HEIGHT = showH;
        m_coreThread = new HandlerThread("ImageGroup");
        m_coreThread.start();
        m_mainHandler = new MainHandler(m_coreThread.getLooper());
        m_UIHandler = new UIHandler();
        m_queue = new ProcessQueue();
        m_isSave = false;
        m_imageList = new ArrayList<ImageItem>();
        m_targetIndex = -1;
        m_cb = cb;
    }

    /**
     * Ignored for null or once saving has begun; otherwise the items are built on the worker and
     * arrive through message 100.
     */
    public void SetImages(ImageInfo[] infos)
    {
        if(infos != null && !m_isSave)
        {
            Message msg = m_mainHandler.obtainMessage();
            msg.what = 300;
            msg.obj = infos;
            m_mainHandler.sendMessage(msg);
        }
    }

    /**
     * Requests are queued rather than carried in the message so message 900 can tell from the
     * queue size whether more are pending.
     */
    public void SetBk(ResInfo info)
    {
        if(info != null && !m_isSave)
        {
            MyItem temp = new MyItem();
            temp.m_type = MyItem.SET_BK;
            temp.m_obj = info;
            m_queue.AddItem(temp);
            Message msg = m_mainHandler.obtainMessage();
            msg.what = 900;
            m_mainHandler.sendMessage(msg);
        }
    }

    /**
     * Starts the one-time save: hands the current list to the worker as message 400 and installs
     * an empty list, so onDraw and touch handling stop using items the worker is rendering. The
     * result arrives through SaveImageComplete.
     */
    public void GetImage()
    {
        if(!m_isSave)
        {
            m_isSave = true;
            setOnTouchListener(new OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    return false;
                }
            });
            Message msg = m_mainHandler.obtainMessage();
            msg.what = 400;
            msg.obj = m_imageList;
            m_mainHandler.sendMessage(msg);
            m_imageList = new ArrayList<ImageItem>();
        }
    }

    /**
     * Re-runs ImagesLayout on the current list on the view's thread and redraws; does nothing
     * after a save has started.
     */
    public void SetLayout()
    {
        if(!m_isSave)
        {
            ImagesLayout imgs = new ImagesLayout();
            imgs.InitLayout(SHOW_WIDTH, SHOW_HEIGHT, m_imageList);
            invalidate();
        }
    }

    /**
     * Only read when message 300 builds items, so it affects images set afterwards, not items
     * already shown.
     */
    public void SetItemFrame(int frameType, int finalB, MyImageFrame frame)
    {
        m_frameType = frameType;
        m_frame = frame;
        FINAL_BORDER = finalB;
    }

    /**
     * Quits the worker looper, which drops messages not yet handled, and empties the shown list;
     * messages sent afterwards are not handled.
     */
    public void ClearAll()
    {
        m_coreThread.quit();
        m_imageList.clear();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Filtering and anti-aliasing are set on the canvas because items are drawn with a null
        // paint.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
        super.onDraw(canvas);
        int len = m_imageList.size();
        ImageItem item;
        // List order is stacking order; the last item is drawn on top, which is why SelectTarget
        // checks from the end.
        for(int i = 0; i < len; i ++)
        {
            item = m_imageList.get(i);
            if(item.m_matrix == null)
            {
                Matrix matrix = new Matrix();
                matrix.postTranslate(item.m_x, item.m_y);
                matrix.postScale(item.m_scale, item.m_scale, item.m_x + item.m_centerX, item.m_y + item.m_centerY);
                matrix.postRotate(item.m_degree, item.m_x + item.m_centerX, item.m_y + item.m_centerY);
                item.m_matrix = matrix;
            }
            canvas.drawBitmap(item.m_bmp, item.m_matrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // One finger drags the selected item, two fingers pinch it to scale and rotate. Always
        // returns true so the view keeps receiving the gesture.
        switch(event.getPointerCount())
        {
            case 1:
            {
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        System.out.println("ACTION_DOWN");
                        m_downX = event.getX();
                        m_downY = event.getY();
                        SelectTarget(m_downX, m_downY);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        System.out.println("ACTION_UP");
                        // Lifting the last finger ends the drag.
                        m_targetIndex = -1;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                    {
                        if(m_targetIndex >= 0)
                        {
                            float x = event.getX();
                            float y = event.getY();
                            // Clamps the finger to the show area so an item is never dragged by a
                            // point outside the view.
                            if(x < 0) x = 0;
                            if(x > SHOW_WIDTH) x = SHOW_WIDTH;
                            if(y < 0) y = 0;
                            if(y > SHOW_HEIGHT) y = SHOW_HEIGHT;
                            int dx = (int)(x - m_downX);
                            int dy = (int)(y - m_downY);
                            ImageItem item = m_imageList.get(m_targetIndex);
                            // Moves of 2 pixels or less are skipped and m_downX/Y stay put, so
                            // slow drags still add up: from (100,100), a move to (102,101) is
                            // ignored and a later move to (104,101) shifts the item by 4, 1.
                            if(Math.abs(dx) > 2 || Math.abs(dy) > 2)
                            {
                                item.m_x += dx;
                                item.m_y += dy;
                                Matrix matrix = new Matrix();
                                matrix.postTranslate(item.m_x, item.m_y);
                                matrix.postScale(item.m_scale, item.m_scale, item.m_x + item.m_centerX, item.m_y + item.m_centerY);
                                matrix.postRotate(item.m_degree, item.m_x + item.m_centerX, item.m_y + item.m_centerY);
                                item.m_matrix = matrix;
                                m_downX = x;
                                m_downY = y;
                                invalidate();
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 2:
            {
                switch(event.getAction())
                {
                    // A second finger restarts selection at the midpoint of both pointers and
                    // records the pinch baseline: spacing, scale, finger angle and degree.
                    case MotionEvent.ACTION_POINTER_2_DOWN:
                    case MotionEvent.ACTION_POINTER_1_DOWN:
                    {
                        System.out.println("ACTION_POINTER_1_DOWN");
                        System.out.println("ACTION_POINTER_2_DOWN");
                        m_targetIndex = -1;
                        m_downX1 = event.getX(0);
                        m_downY1 = event.getY(0);
                        m_downX2 = event.getX(1);
                        m_downY2 = event.getY(1);
                        SelectTarget((m_downX1 + m_downX2) / 2.0f, (m_downY1 + m_downY2) / 2.0f);
                        if(m_targetIndex >= 0)
                        {
                            m_delta = Spacing(m_downX1 - m_downX2, m_downY1 - m_downY2);
                            m_oldScale = m_imageList.get(m_targetIndex).m_scale;
                            if(m_downY1 - m_downY2 != 0)
                            {
                                // atan gives -90 to 90 degrees, so 180 is added when pointer 0 is
                                // left of pointer 1 to keep the full direction; pointers (0,0) and
                                // (10,10) give atan(1) = 45, plus 180 = 225.
                                m_beta = (float)Math.toDegrees(Math.atan((double)(m_downY1 - m_downY2) / (m_downX1 - m_downX2)));
                                if(m_downX1 < m_downX2)
                                {
                                    m_beta += 180.0f;
                                }
                            }
                            else
                            {
                                if(m_downX1 >= m_downX2)
                                {
                                    m_beta = 0.0f;
                                }
                                else
                                {
                                    m_beta = 180.0f;
                                }
                            }
                            // A vertical pair divides by zero above, so the angle is set to 90 or
                            // -90 by which pointer has the larger y.
                            if(m_downX1 - m_downX2 == 0)
                            {
                                if(m_downY1 >= m_downY2)
                                {
                                    m_beta = 90.0f;
                                }
                                else
                                {
                                    m_beta = -90.0f;
                                }
                            }

                            m_oldDegree = m_imageList.get(m_targetIndex).m_degree;
                        }
                        break;
                    }
                    // Lifting either finger ends the pinch; the remaining finger does not drag
                    // until a new ACTION_DOWN selects again.
                    case MotionEvent.ACTION_POINTER_1_UP:
                    {
                        System.out.println("ACTION_POINTER_1_UP");
                        m_targetIndex = -1;
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_2_UP:
                    {
                        System.out.println("ACTION_POINTER_2_UP");
                        m_targetIndex = -1;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                    {
                        if(m_targetIndex >= 0)
                        {
                            ImageItem item = m_imageList.get(m_targetIndex);
                            float temp = Spacing(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                            float delta = 1.0f;
                            // Spacing of 10 or less keeps the starting scale; otherwise a baseline
                            // of 100 that grows to 150 gives delta 1.5, and an old scale of 2
                            // becomes 3.
                            if(temp > 10)
                            {
                                delta = temp / m_delta;
                            }
                            float scale = delta * m_oldScale;
                            item.SetScale(scale);
                            float tempAngle;
                            if(event.getY(0) - event.getY(1) != 0)
                            {
                                tempAngle = (float)Math.toDegrees(Math.atan((double)(event.getY(0) - event.getY(1)) / (event.getX(0) - event.getX(1))));
                                if(event.getX(0) < event.getX(1))
                                {
                                    tempAngle += 180.0f;
                                }
                            }
                            else
                            {
                                if(event.getX(0) >= event.getX(1))
                                {
                                    tempAngle = 0.0f;
                                }
                                else
                                {
                                    tempAngle = 180.0f;
                                }
                            }
                            if(event.getX(0) - event.getX(1) == 0)
                            {
                                if(event.getY(0) >= event.getY(1))
                                {
                                    tempAngle = 90.0f;
                                }
                                else
                                {
                                    tempAngle = -90.0f;
                                }
                            }
                            // From 30 degrees with a baseline angle of 45, fingers now at 90 give
                            // 30 + 90 - 45 = 75.
                            float dgree = m_oldDegree + tempAngle - m_beta;
                            item.SetDegree(dgree);
                            // The matrix is rebuilt from the new scale and degree in the same
                            // translate, scale, rotate order used for drawing and hit-testing.
                            Matrix matrix = new Matrix();
                            matrix.postTranslate(item.m_x, item.m_y);
                            matrix.postScale(item.m_scale, item.m_scale, item.m_x + item.m_centerX, item.m_y + item.m_centerY);
                            matrix.postRotate(item.m_degree, item.m_x + item.m_centerX, item.m_y + item.m_centerY);
                            item.m_matrix = matrix;
                            invalidate();
                        }
                        break;
                    }
                }
                break;
            }
        }
        return true;
    }

    /**
     * Length of the vector (x, y), used for finger spacing.
     */
    private float Spacing(float x, float y)
    {
        return FloatMath.sqrt(x * x + y * y);
    }
}
