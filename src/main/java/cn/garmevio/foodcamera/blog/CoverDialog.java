/*
 * Creates a dialog with a translucent, title-less theme whose only content is an empty
 * FrameLayout, so it lays a transparent layer over the window that owns it.
 */
package cn.garmevio.foodcamera.blog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;

public class CoverDialog extends Dialog{

	private Context ctx;
	
	public CoverDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		ctx = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		FrameLayout fl = new FrameLayout(ctx);
		this.setContentView(fl);
	}
	
	
}
