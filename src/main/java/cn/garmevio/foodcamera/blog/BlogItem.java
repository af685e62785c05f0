/*
 * Shows one blog post, taken from the static blog field, inside the list-row layout. Name, linked
 * content and date are filled in directly. The post image is read from an SD-card cache named by
 * the MD5 of its URL, or downloaded into that cache on a worker thread. The user icon loads
 * asynchronously. When the post belongs to the stored pocoId, a delete button appears; deleting
 * asks for confirmation, sets IS_DELETE, runs the service on a worker thread and reports back
 * through the Handler.
 */
package cn.garmevio.foodcamera.blog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.blog.adapter.BlogListAdapter;
import cn.garmevio.foodcamera.blog.service.BlogDeleteService;
import cn.garmevio.foodcamera.blog.util.AsyncLoadImageService;
import cn.garmevio.foodcamera.blog.util.DateUtil;
import cn.garmevio.foodcamera.blog.util.QUtil;
import cn.garmevio.foodcamera.set.user.BlogData;

import java.io.File;
import java.io.IOException;

/**
 * 博文详细页面
 *
 */
public class BlogItem extends Activity implements View.OnClickListener {

    /**
     * Codes the delete thread sends to the handler, which routes them to onDeleteSuccess or
     * onDeleteError.
     */
    private final static int MSG_DELETE_SUCCESS = 1;
    private final static int MSG_DELETE_ERROR = 2;

    /**
     * 是否有删除操作，主要用于用户个人页面
     */
    public static boolean IS_DELETE = false;

    /**
     * 博文数据
     */
    public static BlogData blog = null;

    /**
     * Shown when deletion starts and dismissed by whichever delete callback runs.
     */
    private ProgressDialog pd;

    private ImageView userIcon;
    private TextView userName;
    private ImageView blogImage;

    /**
     * 动态图
     */
    private Button gifBtn;
    private TextView blogContent;
    private TextView blogDate;
    // 供应大家看的tab规格线
    private ImageView line;
    /**
     * 删除按钮
     */
    private ImageButton delete;

    /**
     * Created on the UI thread, so messages sent from the delete thread are handled on the UI
     * thread, where dialogs can be shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DELETE_SUCCESS:
                    onDeleteSuccess();
                    break;

                case MSG_DELETE_ERROR:
                    onDeleteError();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.blog_item);

        LayoutInflater inflater = getLayoutInflater();

        ScrollView layout = (ScrollView) findViewById(R.id.blog_item_layout);
        // Reuses the list-row layout so the detail page looks like a feed entry.
        View blogView = inflater.inflate(R.layout.bloglistitem, null);
        userIcon = (ImageView) blogView.findViewById(R.id.blog_list_userIcon);
        userName = (TextView) blogView.findViewById(R.id.blog_list_userName);
        blogImage = (ImageView) blogView.findViewById(R.id.blog_list_image);
        gifBtn = (Button) blogView.findViewById(R.id.blog_list_gif_on_button);
        blogContent = (TextView) blogView.findViewById(R.id.blog_list_content);
        blogDate = (TextView) blogView.findViewById(R.id.blog_list_date);
        line = (ImageView) blogView.findViewById(R.id.blog_list_line);
        delete = (ImageButton) blogView.findViewById(R.id.blog_list_delete);

        line.setVisibility(View.GONE);
        // Only the author sees the delete button; a missing stored id never matches.
        if (blog.getUserId().equals(
                QUtil.getPocoId(BlogItem.this))) {
            delete.setVisibility(View.VISIBLE);
        }

        layout.addView(blogView);

        userName.setText(blog.getUserName());
        // The content is given clickable link spans.
        blogContent.setText(BlogListAdapter.TextViewLinkSpan.addLinkClickListener(this,
                blogContent, blog.getContent()));
        // If the date cannot be formatted, the date view keeps its layout text.
        try {
            blogDate.setText(DateUtil.getDate(blog.getDate()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.back).setOnClickListener(this);

        delete.setOnClickListener(this);

        AsyncLoadImageService asyncLoadImageService = new AsyncLoadImageService(
                BlogItem.this, false, false);

        // An empty source URL means no post image, so the image view is left as inflated.
        if (!"".equals(blog.getSourceUrl())) {

            blogImage.setAdjustViewBounds(true);

            File dir = new File("/sdcard/foodCamera/blogItemImageCache");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // Naming the file by the URL's MD5 lets later visits to the same post reuse the
            // download.
            final File file = new File("/sdcard/foodCamera/blogItemImageCache/" + QUtil.MD5_encode(blog.getSourceUrl()));
            // Files of 10 bytes or fewer do not count as cached and are downloaded again.
            if (file.exists() && file.length() > 10) {
                Bitmap bm = BitmapFactory.decodeFile(file.getPath());
                blogImage.setImageBitmap(bm);
            } else {
                blogImage.setImageResource(R.drawable.loading_other);
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Downloads into the cache path, then decodes the bitmap from that
                            // file.
                            QUtil.Http_getFile(blog.getSourceUrl(),
                                    file.getPath());

                            final Bitmap bm = BitmapFactory.decodeFile(file.getPath());
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    blogImage.setImageBitmap(bm);
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // On a failed download, the loading placeholder is cleared and
                                    // a toast is shown.
                                    blogImage.setImageDrawable(null);
                                    Toast.makeText(BlogItem.this, "图片加载失败",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }.start();
            }
        }

        userIcon.setOnClickListener(this);

        // A null bitmap leaves the icon unchanged.
        asyncLoadImageService.loadBitmap(blog.getUserIcon(),
                new AsyncLoadImageService.ImageCallback() {

                    @Override
                    public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
                        if (imageBitmap != null) {
                            userIcon.setImageBitmap(imageBitmap);
                        }

                    }
                });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.back:
                finish();
                break;

            // Tapping the user icon closes the page, just like back.
            case R.id.blog_list_userIcon:
                finish();
                break;

            case R.id.blog_list_delete:
                onClickDelete();
                break;
        }
    }

    /**
     * 点击删除
     */
    private void onClickDelete() {

        // "取消" does nothing; only "确定" starts the deletion.
        new AlertDialog.Builder(this).setMessage("确定要删除这条微博？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set once the user confirms, before the outcome is known, so it stays
                        // true even if the delete fails.
                        IS_DELETE = true;
                        pd = ProgressDialog.show(BlogItem.this, "", "删除中...");
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    BlogDeleteService.delete(getApplicationContext(),
                                            blog.getId());

                                    handler.sendEmptyMessage(MSG_DELETE_SUCCESS);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(MSG_DELETE_ERROR);
                                }
                            }
                        }.start();
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * 删除成功
     */
    private void onDeleteSuccess() {
        // The page closes only after the user acknowledges the success dialog.
        pd.dismiss();
        new AlertDialog.Builder(this).setMessage("删除成功！").setNeutralButton(
                "我知道了", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    private void onDeleteError() {
        pd.dismiss();
        // On failure the page stays open, so the user can retry.
        new AlertDialog.Builder(this).setMessage("删除失败，请稍后再试！")
                .setNeutralButton("我知道了", null).show();
    }
}
