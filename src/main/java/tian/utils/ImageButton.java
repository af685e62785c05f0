/*
 * An ImageView that acts as a button by swapping between two bitmaps. A touch down shows the
 * pressed image, and a lift or cancel shows the normal one again. SetButtonImage must run first,
 * since it loads both images and stores the normal image's size.
 */
package tian.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ImageButton extends ImageView 
{
	private Bitmap m_normal ,m_press;
	/**
	 * Pixel size of the normal bitmap, captured once in SetButtonImage.
	 */
	private int m_orgW ,m_orgH;
	
	public ImageButton(Context c)
	{
		super(c);
	}
	public void SetButtonImage(Object imgNormal, Object imgPress)
	{
		m_normal = CreateBmp(imgNormal);
		m_press = CreateBmp(imgPress);
		// The normal image must resolve to a bitmap, or getWidth fails here.
		m_orgW  =m_normal.getWidth();
		m_orgH  = m_normal.getHeight();
	    this.setImageBitmap(m_normal);
	}
	public int GetOrgWidth(){return m_orgW;}
	public int GetOrgHeight(){return m_orgH;}
	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		switch(e.getAction())
		{
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		    this.setImageBitmap(m_normal);
		    break;
		case MotionEvent.ACTION_DOWN:
			 this.setImageBitmap(m_press);
			break;
		}
		// Passing the event on keeps ImageView's own click handling.
		return super.onTouchEvent(e);
	}
	// Accepts a Bitmap, a file path or a drawable resource id
	private Bitmap CreateBmp(Object o)
	{
		if(o.getClass().equals(Bitmap.class))
		{
			return (Bitmap)o;
		}
		else if(o.getClass().equals(String.class))
		{
			return BitmapFactory.decodeFile((String)o);
		}
		else if(o.getClass().equals(Integer.class))
		{
			return BitmapFactory.decodeResource(this.getResources(), (Integer)o);
		}
		else
			return null;
	}
}
