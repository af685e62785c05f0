/*
 * Activity that only inflates the blog reply layout and adds no behaviour of its own.
 */
package cn.garmevio.foodcamera.blog;

import android.app.Activity;
import android.os.Bundle;

import cn.garmevio.foodcamera.R;

public class BlogReplyList extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_reply);
	}
	
	
}
