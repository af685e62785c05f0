/*
 * Shows a small, translucent, titleless window with four taste buttons, and returns the chosen
 * taste as the activity result. Each button maps to a fixed string, which is sent back under
 * EXTRA_TASTE with result code 0 before the window closes.
 */
package cn.garmevio.foodcamera.blog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.garmevio.foodcamera.R;

public class TasteList extends Activity{
	
	public static final String EXTRA_TASTE = "taste";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(R.layout.blog_taste);
		
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		
		Window w = this.getWindow();
		w.setBackgroundDrawableResource(R.drawable.translucent);
		WindowManager.LayoutParams lp = w.getAttributes();
		w.setGravity(Gravity.TOP | Gravity.LEFT);
		// With TOP|LEFT gravity, x is an offset from the left edge: on a 480-pixel-wide display x
		// is 470, so the window starts 10 pixels from the right edge, 350 pixels down.
		lp.x = width - 10;
		lp.y = 350;
		w.setAttributes(lp);
		
		this.findViewById(R.id.taste_good).setOnClickListener(onClick);
		this.findViewById(R.id.taste_normal).setOnClickListener(onClick);
		this.findViewById(R.id.taste_bad).setOnClickListener(onClick);
		this.findViewById(R.id.taste_worse).setOnClickListener(onClick);
		
	}
	
	private View.OnClickListener onClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			String taste = null;
			
			switch(v.getId()){
			case R.id.taste_good:
				taste = "味道很好";
				break;
			case R.id.taste_normal:
				taste = "味道一般";
				break;
			case R.id.taste_bad:
				taste = "令人失望";
				break;
			case R.id.taste_worse:
				taste = "实在难吃";
				break;
			}
			
			// If the id matches no button, no result is set, but the window still closes.
			if(taste != null){
				TasteList.this.setResult(0, new Intent().putExtra(EXTRA_TASTE, taste));
			}
			TasteList.this.finish();
			
		}

	};
	
}
