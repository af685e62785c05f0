/*
 * Shows a list of apps fetched from a remote endpoint and opens an app's download address in a
 * browser when its row is tapped. onCreate picks a cache directory, shows the progress bar, wires
 * the views and starts a GetImageData worker thread. The worker empties the cache directory,
 * fetches the list through NewImageService into applyDatas, and posts one of three message codes
 * to handler. handler runs on the main thread, hides the progress bar, and either binds the list
 * to a ProductApplyAdapter or shows a toast. The click listener indexes listDatas, which handler
 * sets only on success.
 */
package cn.garmevio.foodcamera.product_apply;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.foodWon.NewImageService;
import cn.garmevio.utils.SDUtils;

import java.io.File;
import java.util.List;

public class ProductApplyActivity extends Activity {
	// 定义变量
	private String path = "http://img.vendor.example/mtmpfile/MobileAPI/Recommend/app_list.php";

	/**
	 * Set from applyDatas only on the main thread in handler; it is the same list given to the
	 * adapter, so list positions match click positions.
	 */
	private List<ProductApplyData> listDatas;
	/**
	 * Written by the worker thread and read by handler after the success message arrives.
	 */
	private List<ProductApplyData> applyDatas;

	private ProductApplyAdapter applyAdapter;
	private Button mBackButton;
	private ListView mApplyListView;
	private LinearLayout progressLayout;
	private NewImageService imageService;

	// 缓存文件路径
	private File cacheDir;

	/**
	 * Message codes the worker sends to handler; every case hides the progress bar.
	 */
	private static final int MESSAGE_SUCCESS = 1; // 获取数据成功
	private static final int MESSAGE_ERROR = 2; // 获取数据失败
	private static final int MESSAGE_NULL = 3; // 获取数据为空

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_apply_layout);

		// 获取路径
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && SDUtils.isSDAvailable) {
			// 检测sd是否可用
			cacheDir = new File(Environment.getExternalStorageDirectory(), "foodCamera/applyInfo");
		} else {
			cacheDir = new File(this.getCacheDir(), "foodCamera/applyInfo");
		}

		progressLayout = (LinearLayout) findViewById(R.id.progressbar);
		// Stays visible until handler receives one of the three result messages.
		progressLayout.setVisibility(View.VISIBLE);

		mBackButton = (Button) findViewById(R.id.apply_back_btn);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mApplyListView = (ListView) findViewById(R.id.apply_listview);
		mApplyListView.setDivider(null);
		mApplyListView.setDividerHeight(0);

		imageService = new NewImageService();

		// Must start after imageService is assigned, because run() calls it; the arguments become
		// type, version, classId and os for the request.
		new GetImageData(this, "foodcamera_android", "1.0", 1, "android").start();

		// 重写列表item的监听事件
		mApplyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes listDatas, the list the adapter was built from, so the tapped
				// row and the opened address match.
				connectUrl(listDatas.get(position).getDownloaturl());
			}
		});

	}

	/**
	 * 用浏览器打开指定的url
	 */
	private void connectUrl(String urlString) {
		// Sends an implicit ACTION_VIEW intent; the system picks an app that handles the URI's
		// scheme.
		Intent intent = new Intent();
		Uri url = Uri.parse(urlString);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(url);
		this.startActivity(intent);
	}

	/**
	 * 开启线程获取应用列表数据
	 */
	private class GetImageData extends Thread {
		private int classId;
		private String type;
		private String version;
		private String os;
		private Context context;

		private GetImageData(Context context, String type, String version, int classId, String os) {
			this.context = context;
			this.type = type;
			this.version = version;
			this.classId = classId;
			this.os = os;
		}

		@Override
		public void run() {

			// 获取数据前，先删除所有的缓存文件
			if (cacheDir.exists()) { // 判断文件夹是否存在
				// 删除文件夹下面的所有文件
				File[] files = cacheDir.listFiles();
				// Removes only direct children; File.delete removes files and empty directories,
				// so a non-empty subdirectory stays.
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
			}

			try {
				// The network fetch runs here, off the main thread; the result goes into the outer
				// field that handler reads.
				applyDatas = imageService.getApplyDatas(context, path, type, version, classId, os);
				// 判断返回的数据是否为空
				if (applyDatas != null && !applyDatas.isEmpty()) {
					handler.sendEmptyMessage(MESSAGE_SUCCESS);
				} else {
					// 当数据为空时
					if (applyDatas.isEmpty()) {
						handler.sendEmptyMessage(MESSAGE_NULL);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception from the fetch leads to the error toast instead of a list.
				handler.sendEmptyMessage(MESSAGE_ERROR);
			}

		}
	}

	/**
	 * 
	 * 主线程通过接收到的消息，来执行不同的操作。如：如果获取数据成功，则更新UI。
	 */
	Handler handler = new Handler() {
		// handler is created during activity construction on the main thread, so this method runs
		// there and may touch views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SUCCESS:
				progressLayout.setVisibility(View.GONE);
				listDatas = applyDatas;
				applyAdapter = new ProductApplyAdapter(ProductApplyActivity.this, listDatas, mApplyListView);
				mApplyListView.setAdapter(applyAdapter);
				break;
			case MESSAGE_ERROR:
				progressLayout.setVisibility(View.GONE);
				Toast.makeText(ProductApplyActivity.this, "获取数据失败,请检查网络状态", Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_NULL:
				progressLayout.setVisibility(View.GONE);
				Toast.makeText(ProductApplyActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
}
