/*
 * Stacks an editing view under two full-size image views and switches between two modes. In frame
 * mode touches reach the editing view, and most public methods forward to it. In MODE_IMAGE the
 * editing view is hidden, a flattened snapshot is shown in m_img1, and this layout consumes
 * touches itself to read quick horizontal swipes, reported through ChangeEffect. RefreshUI or
 * StartImageAnimation then slides the new picture in, swapping the two image views so m_img1
 * always holds the one on screen. All image making is passed up through ControlCallback.
 */
package tian.PhotoFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.util.ArrayList;
import java.util.HashMap;

public class CoreLayout extends FrameLayout
{
	private Context m_context;
	private ControlCallback m_ctrlInterface;
	
	public static final int ORI_NONE = 0;
	public static final int ORI_LEFT = -1;
	public static final int ORI_RIGHT = 1;
	
	
	/**
	 * The image on screen in MODE_IMAGE; swapped with m_img2 after each slide.
	 */
	private ImageView m_img1;
	private ImageView m_img2;	
	private TranslateAnimation m_slideOut;
	private TranslateAnimation m_slideIn;
	private CoreViewEx m_view;
	private int m_frW;
	private int m_frH;
	
	
	/**
	 * Decides whether touches go to the children or are read here as swipes.
	 */
	private int m_operateMode;
	/**
	 * Set by a swipe and read once by StartImageAnimation, which then resets it to ORI_NONE.
	 */
	private int m_orientation;
	/**
	 * Where and when the last ACTION_DOWN happened, compared on ACTION_UP to detect a swipe.
	 */
	private float m_downX;
	private long m_downTime;
	
	public CoreLayout(Context context, int frW, int frH, ControlCallback ctrlInterface)
	{
		super(context);
		m_context = context;
		m_frW = frW;
		m_frH = frH;
		m_ctrlInterface = ctrlInterface;
		m_operateMode = CoreView.MODE_FRAME;
		m_orientation = ORI_NONE;
		
		// TouchImage is ignored; every other callback is passed straight up to this layout's own
		// callback.
		m_view = new CoreViewEx(m_context, m_frW, m_frH, new CoreView.ControlCallback() {
			
			@Override
			public void TouchImage(boolean isTouch)
			{
			}
			
			@Override
			public void SelectPendant(boolean isSel)
			{
				m_ctrlInterface.SelectPendant(isSel);
			}
			
			@Override
			public Bitmap MakeOutputImage(HashMap<String, Object> info, int outW,
					int outH)
			{
				return m_ctrlInterface.MakeOutputImage(info, outW, outH);
			}
			
			@Override
			public Bitmap MakeShowPendantImage(HashMap<String, Object> info, int frW,
					int frH)
			{
				return m_ctrlInterface.MakeShowPendantImage(info, frW, frH);
			}

			@Override
			public Bitmap MakeShowImage(HashMap<String, Object> info, int frW,
					int frH)
			{
				return m_ctrlInterface.MakeShowImage(info, frW, frH);
			}

			@Override
			public Bitmap MakeBkImage(HashMap<String, Object> info, int outW,
					int outH)
			{
				return m_ctrlInterface.MakeBkImage(info, outW, outH);
			}

		});
		// The editing view keeps the exact frame size, centred, while both image views fill the
		// layout.
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(m_frW, m_frH);
		fl.gravity = Gravity.CENTER;
		m_view.setLayoutParams(fl);
		this.addView(m_view);
		
		m_img1 = new ImageView(m_context);
		m_img1.setScaleType(ScaleType.CENTER_INSIDE);
		FrameLayout.LayoutParams fl1 = new FrameLayout.LayoutParams(-1, -1);
		m_img1.setLayoutParams(fl1);
		this.addView(m_img1);
		
		m_img2 = new ImageView(m_context);
		m_img2.setScaleType(ScaleType.CENTER_INSIDE);
		m_img2.setLayoutParams(fl1);
		// Hidden until a slide needs it as the incoming view.
		m_img2.setVisibility(View.GONE);
		this.addView(m_img2);
	}
	
	 @Override
	 public boolean dispatchTouchEvent(MotionEvent ev)
	 {
		 boolean result = true;
		 // In MODE_IMAGE children never see touches and true is always returned.
		 if(m_operateMode == CoreView.MODE_IMAGE)
		 {
			 switch (ev.getAction())
			 {
			 	case MotionEvent.ACTION_DOWN:
			 	{
			 		m_downX = ev.getX();
			 		m_downTime = System.currentTimeMillis();
			 	}
			 	break;
			 	case MotionEvent.ACTION_UP:
			 	{
			 		// Only a release within 600 ms counts; the finger must move more than 80 px
			 		// times m_resScale, so with m_resScale 1.5 the threshold is 120 px.
			 		if((System.currentTimeMillis() - m_downTime) < 600)
			 		{
			 			if(ev.getX() - m_downX > 80 * ShareData.m_resScale)
			 			{
			 				// A rightward swipe maps to ORI_LEFT.
			 				m_orientation = ORI_LEFT;
			 				m_ctrlInterface.ChangeEffect(m_orientation);
			 			}
			 			else if(ev.getX() - m_downX < -80 * ShareData.m_resScale)
			 			{
			 				m_orientation = ORI_RIGHT;
			 				m_ctrlInterface.ChangeEffect(m_orientation);
			 			}
			 		}
			 	}
			 	break;
			 	default:
			 		break;
			 }
		 }
		 else
		 {
			 result = super.dispatchTouchEvent(ev);
		 }
		 return result;
	 }
	
	 public void SetRotationImage(HashMap<String, Object> info, Bitmap bmp)
	 {
		 m_view.SetRotationImage(info, bmp);
	 }
	 
	 public int GetViewW()
	 {
		 return m_view.m_viewW;
	 }
	 
	 public int GetViewH()
	 {
		 return m_view.m_viewH;
	 }
	 
	 /**
	  * This and the other getters return the view's own objects, so changes made by the caller
	  * affect the view.
	  */
	 public CoreItem GetImage()
	 {
		 return m_view.m_img;
	 }
	 
	 public void SetImage(Bitmap bmp)
	 {
		 m_view.SetImage(bmp);
	 }
	 
	 public void SetImage(HashMap<String, Object> info, Bitmap bmp)
	 {
		 m_view.SetImage(info, bmp);
	 }
	 
	 public void SetImage(CoreItem item)
	 {
		 m_view.SetImage(item);
	 }
	 
	 public void SetPendantList(ArrayList<CoreItem> arr)
	 {
		 m_view.SetPendantList(arr);
	 }
	 
	 public boolean AddPendant(HashMap<String, Object> info)
	 {
		 return m_view.AddPendant(info);
	 }
	 
	 public void DelPendant()
	 {
		 m_view.DelPendant();
	 }
	 public void DelAllPendant()
	 {
		 m_view.DelAllPendant();
	 }
	 public void SetFrame(CoreItem item)
	 {
		 m_view.SetFrame(item);
	 }
	 public void SetFrame(Bitmap frBmp)
	 {
		 m_view.SetFrame(frBmp);
	 }
	 
	 public void SetFrame(HashMap<String, Object> info, Bitmap frBmp)
	 {
		 m_view.SetFrame(info, frBmp);
	 }
	 
	 public CoreItem GetFrame()
	 {
		 return m_view.m_frame;
	 }
	 
	 public void SetBk(HashMap<String, Object> info)
	 {
		 m_view.SetBk(info);
	 }
	 
	 public void SetBkColor(int color)
	 {
		 m_view.SetBkColor(color);
	 }
	 
	 public Bitmap GetOutputBmp(float scale, CoreView.ImageProcessor proc)
	 {
		 return m_view.GetOutputBmp(scale, proc);
	 }
	 
	 public ArrayList<CoreItem> getPendantList()
	 {
		 return m_view.m_pendantList;
	 }
	 
	 /**
	  * Drops both image views' bitmaps after the view has done its own clearing.
	  */
	 public void BeforeSaveClear()
	 {
		 m_view.BeforeSaveClear();
		 m_img1.setImageBitmap(null);
		 m_img2.setImageBitmap(null);
	 }
	 
	 public void SetOperateMode(int mode)
	 {
		 m_operateMode = mode;
		 m_view.SetOperateMode(mode);
		 // Entering image mode shows a fresh snapshot; leaving it clears the pending direction and
		 // both image views.
		 if(m_operateMode == CoreView.MODE_IMAGE)
		 {
			 m_view.setVisibility(View.GONE);
			 m_img1.setImageBitmap(m_view.GetShowAllBmp());
		 }
		 else
		 {
			 m_orientation = ORI_NONE;
			 m_img1.setImageBitmap(null);
			 m_img2.setImageBitmap(null);
			 m_view.setVisibility(View.VISIBLE);
		 }
	 }
	 
	 public void SetOrientation(int ori)
	 {
		 m_orientation = ori;
	 }
	 
	 public int GetOperateMode()
	 {
		 return m_operateMode;
	 }
	 
	 /**
	  * In image mode the snapshot is rebuilt and animated, otherwise the editing view just
	  * redraws.
	  */
	 public void RefreshUI()
	 {
		 if(m_operateMode == CoreView.MODE_IMAGE)
		 {
			 StartImageAnimation(m_view.GetShowAllBmp());
		 }
		 else
		 {
			 m_view.invalidate();
		 }
	 }
	 
	 public void SetShowImage(Bitmap bmp)
	 {
		 m_img1.setImageBitmap(bmp);
	 }
	 
	 /**
	  * For ORI_LEFT (-1) the old image leaves toward +1 parent width and the new one enters from
	  * -1, so both move right; ORI_RIGHT mirrors this.
	  */
	 public void StartImageAnimation(Bitmap bmp)
	 {
		 switch(m_orientation)
		 {
			case ORI_LEFT:
			case ORI_RIGHT:
			{
				m_slideOut = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -m_orientation,
                        Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
                m_slideOut.setDuration(300);
                
				m_slideIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, m_orientation, Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
                m_slideIn.setDuration(300);
                m_slideIn.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Runs after the swap, so m_img2 here is the view that slid out; its
						// bitmap is released.
						m_img2.setImageBitmap(null);
					}
				});
                
                m_img2.setImageBitmap(bmp);
                m_img2.setVisibility(View.VISIBLE);
                m_img1.setVisibility(View.GONE);
                m_img1.startAnimation(m_slideOut);
                m_img2.startAnimation(m_slideIn);
                // After the swap m_img1 again refers to the visible view, which SetShowImage and
                // SetOperateMode rely on.
                ImageView temp = m_img1;
                m_img1 = m_img2;
                m_img2 = temp;
                // Reset so the next refresh without a new swipe replaces the image in place.
                m_orientation = ORI_NONE;
			}
			break;
			case ORI_NONE:
			{
				m_img1.setImageBitmap(bmp);
			}
			break;
		 }
	 }
	 
	 public void RotationbyButton(int direction)
	 {
		 m_view.RotationbyButton(direction);
	 }
	 
	public interface ControlCallback
	{
		public void SelectPendant(boolean isSel);
		public Bitmap MakeOutputImage(HashMap<String, Object> info, int outW, int outH);
		public Bitmap MakeShowPendantImage(HashMap<String, Object> info, int frW, int frH);
		public Bitmap MakeShowImage(HashMap<String, Object> info, int frW, int frH);
		public Bitmap MakeBkImage(HashMap<String, Object> info, int outW, int outH);
		public void ChangeEffect(int direction);
	}
}
