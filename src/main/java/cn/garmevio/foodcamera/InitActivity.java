/*
 * Acts as a splash screen. onCreate resets the SD flag, records the screen width in Cons and marks
 * the device as a phone when that width is 500 or less. After a delay of 1500 ms, message 1 checks
 * SD availability, opens PocoCBeautyMain and finishes this activity.
 */
package cn.garmevio.foodcamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.foodcamera.find_restaurant.daohang.Cons;
import cn.garmevio.foodcamera.init.Screen;
import cn.garmevio.utils.SDUtils;

public class InitActivity extends Activity{
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 1:
					SDUtils.isSDAvailable = SDUtils.isAvailable(InitActivity.this);
				
					Intent i = new Intent(InitActivity.this, PocoCBeautyMain.class);
					startActivity(i);

					finish();
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDUtils.isSDAvailable = false;
		setContentView(R.layout.main);
		Cons.qixu="qixu_no";
		Screen s = new Screen(this);
		Cons.showWidth=s.getWidth();
		if(s.getWidth()>500){
			Cons.isphone=false;
		}else {
			Cons.isphone=true;
		}
		// The delayed message 1 is the only path into the switch case above that launches the next
		// screen.
		handler.sendEmptyMessageDelayed(1, 1500);
	}

	@Override
	protected void onDestroy() {
		// Dropping the pending message keeps a splash that is closed early from launching the main
		// screen after it has been destroyed.
		handler.removeMessages(1);
		super.onDestroy();
	}
}
