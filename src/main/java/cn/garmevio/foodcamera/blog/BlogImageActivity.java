/*
 * Full-screen preview of the bitmap a caller stored in the static field before starting this
 * activity; the image sits in a TouchImageView under the layout's other views, and the back button
 * closes the page.
 */
package cn.garmevio.foodcamera.blog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.blog.util.TouchImageView;

/**
 * 图片预览界面
 */
@Deprecated
public class BlogImageActivity extends Activity {

    /**
     * Static, so it is shared across instances and outlives the activity until replaced.
     */
    public static Bitmap bitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.blog_image_view);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);

        View v = new TouchImageView(this, bitmap);

        Button b = (Button) findViewById(R.id.back);

        v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

        // Index 0 puts the image beneath the back button, which is drawn on top.
        layout.addView(v, 0);

        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
