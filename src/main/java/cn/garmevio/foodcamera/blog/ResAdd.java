/*
 * Lets the user submit a new restaurant with a name, an address and a business area picked on
 * another screen. The static area_name and area_id of SearchResultMoreAreaDlog carry the chosen
 * area back: this activity clears them before opening that screen and consumes them in onResume.
 * Tapping ok validates the fields and calls ResAddService.add on a worker thread. That thread
 * reports only through handler, so the result, confirmation or error dialog is handled on the main
 * thread.
 */
package cn.garmevio.foodcamera.blog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.blog.bean.Res4Blog;
import cn.garmevio.foodcamera.blog.service.ResAddService;
import cn.garmevio.foodcamera.blog.util.QUtil;

public class ResAdd extends Activity {
	
	/**
	 * A caller passes this under EXTRA_FROM to get the new restaurant back as a result instead of
	 * a confirmation dialog.
	 */
	public static final int FROM_SEND_BLOG = 1;

	public static final String EXTRA_FROM = "from";
	public static final String EXTRA_NAME = "name";
	public static final String EXTRA_RES = "res";
	
	private static final int MSG_SUCCESS = 1;
	private static final int MSG_ERROR = 2;
	
	private Context ctx;
	private EditText nameEt;
	private TextView areaTv;
	private EditText addressEt;
	/**
	 * Stays null or empty until an area arrives through onResume, and onCommit refuses to submit
	 * while it is.
	 */
	private String areaId;
	
	/**
	 * Kept in fields because the worker thread reads them after onCommit fills them, and
	 * onCommitSuccess reuses them for the result.
	 */
	private String name;
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.ctx = this;
		
		setContentView(R.layout.blog_res_add);
		nameEt = (EditText) findViewById(R.id.res_add_name);
		areaTv = (TextView) findViewById(R.id.res_add_area);
		addressEt = (EditText) findViewById(R.id.res_add_address);
		String exName = getIntent().getStringExtra(EXTRA_NAME);
		if(exName != null){
			nameEt.setText(exName);
		}

		findViewById(R.id.back).setOnClickListener(onClick);
		findViewById(R.id.ok).setOnClickListener(onClick);
		areaTv.setOnClickListener(onClick);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on first start and on every return from the area screen; whatever that screen left
		// is taken once and reset, so if it set nothing, the label is blank and areaId is empty.
		areaTv.setText(cn.garmevio.foodcamera.find_restaurant.daohang.SearchResultMoreAreaDlog.area_name);
		areaId = cn.garmevio.foodcamera.find_restaurant.daohang.SearchResultMoreAreaDlog.area_id;
		cn.garmevio.foodcamera.find_restaurant.daohang.SearchResultMoreAreaDlog.area_name = "";
		cn.garmevio.foodcamera.find_restaurant.daohang.SearchResultMoreAreaDlog.area_id = "";
		cn.garmevio.foodcamera.find_restaurant.daohang.SearchResultMoreAreaDlog.isfresh = false;
	}
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch(v.getId()){
			case R.id.back:
				finish();
				break;
			case R.id.ok:
				onCommit();
				break;
			case R.id.res_add_area:
				// Cleared before launching, so onResume sees only what the area screen sets during
				// this visit.
				cn.garmevio.foodcamera.find_restaurant.daohang.SearchResultMoreAreaDlog.area_name = "";
				cn.garmevio.foodcamera.find_restaurant.daohang.SearchResultMoreAreaDlog.area_id = "";
				cn.garmevio.foodcamera.find_restaurant.daohang.SearchResultMoreAreaDlog.isfresh = false;
				Intent intent=new Intent(ctx,cn.garmevio.foodcamera.find_restaurant.daohang.SearchResultMoreAreaDlog.class);
				Bundle b=new Bundle();
				
				// The area list is scoped by the city code QUtil returns for this context; the
				// city name is left empty.
				b.putString("citycode", QUtil.getCityCode(ctx));
				b.putString("cityname", "");
				
				intent.putExtras(b);
				startActivity(intent);
				break;
			}
			
		}
	};
	
	private void onCommit(){
		
		name = nameEt.getText().toString();
		address = addressEt.getText().toString();
			
		// Only an exact empty name is rejected, so a name of spaces passes; the address may be
		// empty.
		if("".equals(name)){
			new AlertDialog.Builder(this)
			.setMessage("请输入餐厅名！")
			.setNeutralButton("我知道了", null)
			.show();
		}else{
			if(areaId == null || areaId.equals("")){
				new AlertDialog.Builder(this)
				.setMessage("请选择商区！")
				.setNeutralButton("我知道了", null)
				.show();
			}else{
				postCommit();
			}
		}
		
	}
	
	private void postCommit(){
		
		// The network call stays off the main thread; its outcome returns only as a handler
		// message, so dialogs and finish() run on the main thread.
		new Thread(){
		
			@Override
			public void run() {
				try{
					ResAddService.add(name, areaId, address);
					handler.sendEmptyMessage(MSG_SUCCESS);
				}catch(Exception e){
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_ERROR);
				}
			}
		
		}.start();
		
	}
	
	private void onCommitSuccess(){
		
		// Defaults to 0 when no EXTRA_FROM was given, which takes the dialog branch.
		int from = getIntent().getIntExtra(EXTRA_FROM, 0);
		
		switch(from){
		case FROM_SEND_BLOG:
			
			// Only the title and address are known here, so latitude and longitude go back as
			// empty strings.
			Res4Blog res = new Res4Blog();
			res.setTitle(name);
			res.setAddress(address);
			res.setLatitude("");
			res.setLongitude("");
			setResult(0, new Intent().putExtra(EXTRA_RES, res));
			finish();
			
			break;
		default:
			new AlertDialog.Builder(this)
			.setMessage("您添加的餐厅已提交审核！")
			.setNeutralButton("我知道了", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
				
			})
			.show();
			break;
		}
		
	}
	
	private void onCommitError(){
		new AlertDialog.Builder(this)
		.setMessage("提交出错，请稍后再试！")
		.setNeutralButton("我知道了", null)
		.show();
	}
	
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {

			switch(msg.what){
			case MSG_SUCCESS:
				onCommitSuccess();
				break;
			case MSG_ERROR:
				onCommitError();
				break;
			}
			
		}
		
	};
	
}
