/*
 * An Activity that does nothing beyond the default creation step.
 */
package cn.garmevio.foodcamera.beauty;

import android.app.Activity;
import android.os.Bundle;

public class NullActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
