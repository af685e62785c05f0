/*
 * Adds a whole-scene snapshot to the editing view.
 */
package tian.PhotoFactory;

import android.content.Context;
import android.graphics.Bitmap;

public class CoreViewEx extends CoreView
{
	public CoreViewEx(Context context, int frW, int frH, CoreView.ControlCallback ctrlInterface)
	{
		super(context, frW, frH, ctrlInterface);
		
	}
	
	public Bitmap GetShowAllBmp()
	{
		Bitmap outBmp = null;
		// Returns null without an image or before sizing; otherwise draws into a new view-sized
		// bitmap at factor 1.
		if(m_img != null)
		{
			if(m_viewW > 0 && m_viewH > 0)
			{
				outBmp = Bitmap.createBitmap(m_viewW, m_viewH, Bitmap.Config.ARGB_8888);
				DrawToBmp(outBmp, 1);
			}
		}
		return outBmp;
	}
}
