/*
 * Places one bitmap inside a frame of given size and keeps its position, scale and rotation.
 * SetImage must run first: it centres the bitmap, sets m_w/m_h and the centre point, and fixes the
 * scale limits that SetScale clamps to. GetShowMatrix builds the on-screen transform.
 * GetOutputMatrix and MakeOutputImage together place a re-rendered, already-scaled bitmap for
 * output, which ControlCallback supplies.
 */
package tian.PhotoFactory;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import java.util.HashMap;

public class CoreItem extends BaseItem
{
	private float MAX_SCALE;
	private float MIN_SCALE;
	
	public float m_centerX;
	public float m_centerY;
	public int m_w;
	public int m_h;
	public Matrix m_matrix;
	public HashMap<String, Object> m_info;
	public ControlCallback m_ctrlInterface;
	
	public CoreItem(ControlCallback ctrlInterface)
	{
		m_ctrlInterface = ctrlInterface;
	}
	
	/**
	 * Clamps to the limits from SetImage; before it runs both limits are 0, so any positive scale
	 * becomes 0.
	 */
	public void SetScale(float scale)
	{
		if(scale > MAX_SCALE)
		{
			m_scale = MAX_SCALE;
		}
		else if(scale < MIN_SCALE)
		{
			m_scale = MIN_SCALE;
		}		
		else
		{
			m_scale = scale;
		}
	}
	
	
	/**
	 * Folds by one turn only, so 400 becomes 40 and -400 becomes -40.
	 */
	public void SetDegree(float degree)
	{
		m_degree = degree;
		if(m_degree > 360)
		{
			m_degree -= 360; 
		}
		else if(m_degree < -360)
		{
			m_degree += 360;
		}
		Log.i("stone","SetDegree(float degree---)----"+degree+"-------"+m_degree);	
	}
	
	
	/**
	 * No m_scale here: the bitmap is expected already scaled, so it is only centred on the item's
	 * centre times scale and then rotated; e.g. m_x 10, m_centerX 50, scale 2 gives px 120, and
	 * bmpW 200 gives x 20.
	 */
	public Matrix GetOutputMatrix(float offsetX, float offsetY, int bmpW, int bmpH, float scale)
	{
		//转换到绝对坐标
		float px = (m_x + m_centerX + offsetX) * scale;
		float py = (m_y + m_centerY + offsetY) * scale;
			
		float x = px - bmpW / 2f;
		float y = py - bmpH / 2f;
		
		Matrix matrix = new Matrix();
		matrix.postTranslate(x, y);
		matrix.postRotate(m_degree, px, py);
		
		return matrix;
	}
	
	/**
	 * Scale and rotation both pivot on the item's centre, so the item grows and turns in place.
	 */
	public Matrix GetShowMatrix(float offsetX, float offsetY)
	{
		float x = m_x + offsetX;
		float y = m_y + offsetY;	
		
		Matrix matrix = new Matrix();
		matrix.postTranslate(x, y);
		matrix.postScale(m_scale, m_scale, x + m_centerX, y + m_centerY);
		matrix.postRotate(m_degree, x + m_centerX, y + m_centerY);

		return matrix;
	}
	
	public void SetImage(HashMap<String, Object> info, Bitmap bmp, int frW, int frH)
	{
		m_info = info;
		m_bmp = bmp;		
		m_w = m_bmp.getWidth();
		m_h = m_bmp.getHeight();
		m_x = (frW - m_w) / 2;
		m_y = (frH - m_h) / 2;
		m_centerX = m_w / 2f;
		m_centerY = m_h / 2f;
		
		// Largest width is 1.5 frame widths and smallest is 50 px; frW 600, m_w 300 gives 3 and
		// about 0.167.
		MAX_SCALE = frW * 1.5f / m_w;
		MIN_SCALE = 50f / m_w; // 最小尺寸50像素
	}
	
	public Bitmap MakeOutputImage(float scale)
	{
		// Width is rounded up and height keeps the aspect ratio, truncated: m_w 200, m_h 100,
		// m_scale 1.5, scale 2 gives 600 by 300.
		int outW = (int)Math.ceil(m_w * m_scale * scale);
		int outH = (int)(((float)m_h / (float)m_w) * outW);
			
		return m_ctrlInterface.MakeOutputImage(m_info, outW, outH);
	}
	
	public interface ControlCallback
	{
		public Bitmap MakeOutputImage(HashMap<String, Object> info, int outW, int outH);
	}
}
