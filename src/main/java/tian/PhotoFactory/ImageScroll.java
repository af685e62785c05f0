/*
 * Shows one bitmap in a vertically scrolling view. The image fills the width and takes its
 * content's height, so tall images scroll.
 */
package tian.PhotoFactory;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

public class ImageScroll extends ScrollView {
	private Activity m_mainControl;
	private Object m_mainData;
	private ImageView m_img;
	
	public ImageScroll(Activity mainControl, Object mainData){
		super(mainControl);
		m_mainControl = mainControl;
		m_mainData = mainData;			
		m_img = new ImageView(m_mainControl);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		m_img.setLayoutParams(fl);
		m_img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		this.addView(m_img);			
	}
	
	public void SetImage(Bitmap bmp){
		m_img.setImageBitmap(bmp);
	}
	
	/**
	 * Drops the shown bitmap and the held activity and data references. SetImage can still be
	 * called afterwards because the image view is kept.
	 */
	public void BeforeSaveClear()
	{
		m_img.setImageBitmap(null);
		m_mainControl = null;				
		m_mainData = null;
	}
}
