/*
 * Loads the home-page banner feed and picks one entry to show. getAdXml fetches the XML on a
 * worker thread: from the server when the network is up, otherwise from the cached copy. parseXml
 * turns it into an ActTopInfo, and the result comes back through handler on the thread that built
 * this object. A successful load starts downloading each entry's thumb and pic1 through
 * imageLoader. Once every image has reported, playInRadom filters the entries with canPlay and
 * passes a random one to the listener.
 */
package cn.garmevio.business;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import cn.garmevio.foodcamera.beauty.Utils;
import cn.garmevio.utils.NetWorkHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;

/**
 * 首页Banner对象
 */
public class FrontPageBanner {
	
	public static final String TAG = "FrontPageBanner";
	/**
	 * Relative to the external storage root, with no leading slash; BrandActivity stores its image
	 * cache in the same directory.
	 */
	public static final String PATH_BUSINESS = "FoodCamera/frontPageAd";
	public static final String URL_ACT = "https://www1.banner-service.example/topic/interface/foodcamera_topic_list_android.php";
	
	public static final int MSG_GET_ADXML_OK = 1000, MSG_GET_ADXML_FAIL = 1001;
	public static final int MSG_DOWNLOAD_IMG_OK = 1004, MSG_DOWNLOAD_IMG_FAIL = 1005;
	
	//Member
	private boolean isAdXmlReady, isAdImgReady, isDownloadingAdXml, isDownloadingAdImg;
	private String bannerTjUrl;
	private Context context;
	/**
	 * Replaced by the feed's entry list on each successful load; playInRadom rebuilds
	 * readyBannerArray from it.
	 */
	private ArrayList<ActInfo> bannerArray;
	private ArrayList<ActInfo> readyBannerArray;
	private FrontPageBannerListener listener;
	/**
	 * Both counts reset before each image batch; every image message bumps imageLoadedCount, and
	 * failures also bump imageFailedCount.
	 */
	private int imageLoadedCount;
	private int imageFailedCount;
	private ActTopInfo actTop;
	
	public FrontPageImageLoader imageLoader;
	
	public static interface FrontPageBannerListener{
		
		/**
		 * Banner完全准备好后通知
		 */
		public void frontPageBannerDidReady(FrontPageBanner f, ActInfo ad);
	}
	
	public void setListener(FrontPageBannerListener listener){
		this.listener = listener;
	}
	
	/**
	 * Leaves context and imageLoader unset; getAdXml and the image steps use both, and only the
	 * Context constructor provides them.
	 */
	public FrontPageBanner(){
		bannerArray = new ArrayList<ActInfo>();
		readyBannerArray = new ArrayList<ActInfo>();
	}
	
	public FrontPageBanner(Context context){
		this.context = context;
		bannerArray = new ArrayList<ActInfo>();
		readyBannerArray = new ArrayList<ActInfo>();
		// handler is a field initializer, so it already exists when the constructor body hands it
		// to the loader.
		imageLoader = new FrontPageImageLoader(context, handler);
	}
	
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
				case MSG_GET_ADXML_OK:
					if(bannerArray.size() > 0){
						isAdXmlReady = true;
						
						downloadAdImg();
					}
					
					// The keep-alive ping runs after every successful load on its own thread,
					// independent of the image downloads.
					if(actTop != null && actTop.aliveTjUrl != null && actTop.aliveTjUrl.length() > 0)
						new Thread(new TongjiThread(actTop.aliveTjUrl)).start();
					
					break;
					
				case MSG_GET_ADXML_FAIL:
					break;	
					
				case MSG_DOWNLOAD_IMG_OK:
					Log.i(TAG, "MSG_LOADIMG_OK:" + (String)msg.obj);
					imageLoadedCount++;
					// Completion is counted, not matched to URLs. With two entries that both have
					// thumb and pic1, the loader gets four URLs, and the fourth message of either
					// kind triggers playInRadom.
					if(imageLoader.urls.size() == imageLoadedCount){
						// A failed image keeps isAdImgReady false, so the next onResume fetches again.
						isAdImgReady = imageFailedCount == 0;
						playInRadom();
					}
					break;
				
				case MSG_DOWNLOAD_IMG_FAIL:
					Log.i(TAG, "MSG_LOADIMG_FAIL:" + (String)msg.obj);
					imageLoadedCount++;
					imageFailedCount++;
					if(imageLoader.urls.size() == imageLoadedCount){
						isAdImgReady = imageFailedCount == 0;
						playInRadom();
					}
					break;
			}
		}
		
	};
	
	public void getAdXml(){
		// Guards against overlapping fetches; the worker clears the flag once the feed has loaded
		// or failed.
		if(!isDownloadingAdXml){
			isDownloadingAdXml = true;
			new Thread(new Runnable(){

				@Override
				public void run() {
					// Offline, the last cached XML is parsed instead, so banners can still show
					// without a connection.
					if(NetWorkHelper.isNetworkAvailable(context)){
						String appVer = Utils.getAppVersion(context);
						actTop = downloadActInfo(appVer);
					}else{
						actTop = getActInfoFromCache();
						Log.i(TAG, "getActInfoFrmoCache");
					}
					isDownloadingAdXml = false;
		
					// A null result and an empty entry list both report MSG_GET_ADXML_FAIL, which
					// the handler ignores, leaving the previous bannerArray in place.
					if(actTop != null && actTop.actInfos.size() > 0){
						bannerArray = actTop.actInfos;
						handler.sendEmptyMessage(MSG_GET_ADXML_OK);
					}else{
						handler.sendEmptyMessage(MSG_GET_ADXML_FAIL);
					}
					
				}
				
			}).start();;	
			
		}
	}
	
	/**
	 * Builds the URL batch: each entry with non-empty thumb and pic1 adds both, thumb first, and
	 * an entry missing either adds nothing. The counters reset just before the batch starts; with
	 * no URLs nothing starts, and playInRadom is not reached.
	 */
	private void downloadAdImg() {
		if(bannerArray.size() == 0)
			return;
		
		ArrayList<String> imgUrlArr = new ArrayList<String>();
		
		for(int i = 0; i < bannerArray.size(); i++){
			
			ActInfo info = bannerArray.get(i);
			String thumgUrl = info.thumb;
			String pic1Url = info.pic1;
			if(thumgUrl.length() > 0 && pic1Url.length() > 0){
				imgUrlArr.add(thumgUrl);
				imgUrlArr.add(pic1Url);
			}
		}
		
		if(imgUrlArr.size() > 0){
			imageLoadedCount = 0;
			imageFailedCount = 0;
			imageLoader.downloadImages(imgUrlArr);
		}
	}
	
	/**
	 * Both flags must be set: the feed parsed with entries, and the last image batch finished
	 * without a single failure.
	 */
	public boolean isReady(){
		return isAdXmlReady && isAdImgReady;
	}
	
	/**
	 * Runs even when some images failed, since canPlay asks imageLoader.isCacheInDisk for each URL
	 * rather than using the batch counts.
	 */
	public void playInRadom(){
		Log.i(TAG, "playInRadom");
		readyBannerArray.clear();
		for(int i = 0; i < bannerArray.size(); i++){
			ActInfo info = bannerArray.get(i);
			if(canPlay(info))
				readyBannerArray.add(info);
		}
		
		if(readyBannerArray.size() == 0)
			return ;
		
		Log.i(TAG, "playInRadom2");
		
		// Example: Math.random() of 0.437 gives 43, and with three ready entries 43 % 3 picks
		// index 1.
		int index = (int)(Math.random() * 100) % readyBannerArray.size();
		
		ActInfo info = readyBannerArray.get(index);
		
		if(listener != null)
			listener.frontPageBannerDidReady(this, info);
	}
	
	/**
	 * Playable means join_button is 3 or 4, isCacheInDisk is true for both images, and the end
	 * time has not yet passed.
	 */
	private boolean canPlay(ActInfo info){
		
		if(info.guideBtnFlag != 3 && info.guideBtnFlag != 4)
			return false;
		
		if(info.thumb.length() == 0 || info.pic1.length() == 0 || !imageLoader.isCacheInDisk(info.thumb) || !imageLoader.isCacheInDisk(info.pic1))
			return false;
		
		// The end time goes through the Date(String) parser; text it cannot parse throws, the
		// exception is caught, and the entry stays playable.
		if(info.endTime != null && info.endTime.length() > 0){
			try{
				Date d = new Date(info.endTime);  
				long endTime = d.getTime();
				
				Date cur = new Date();
				long curTime = cur.getTime();
				
				if(curTime > endTime)
					return false;
				
			}catch (Exception e) {}
		}
		
		return true;
		
	}
	
	/***********************************start 解析接口数据相关******************************************************/
	/**
	 * 下载接口的函数，并解析xml，下载成功后会缓存xml
	 */
	private ActTopInfo downloadActInfo(String appVer){
		HttpURLConnection httpURLConnection = null;
		InputStream in = null;
		try{
			// The app version goes into the v query parameter, so the request is URL_ACT followed
			// by ?v= and the version text.
			String accessUrl = URL_ACT + "?v=" + appVer;
			URL url = new URL(accessUrl);  
			httpURLConnection = (HttpURLConnection) url.openConnection();  
			httpURLConnection.setRequestMethod("GET");//使用GET方法

			httpURLConnection.setConnectTimeout(60000);  
			httpURLConnection.setReadTimeout(30000);  
			httpURLConnection.setDoInput(true);

			httpURLConnection.connect();
			int code = httpURLConnection.getResponseCode();
			// Any status other than 200 throws; the catch below logs it and the method returns
			// null.
			if(code != HttpURLConnection.HTTP_OK){  
				httpURLConnection.disconnect();  
				throw new Exception("\u00a1\u00a8\u03a9\u201d\u2211\u02db\u0152\u00d2\u2206\u02dc\u00a0\u00df\u221e\u2039");  
			}  

			in = httpURLConnection.getInputStream();  
			// The body is buffered whole so the same bytes can be parsed and then written to the
			// cache unchanged.
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buf = new byte[10240];
			int len = 0;
			while((len = in.read(buf)) != -1){
				if(len > 0)
					outStream.write(buf, 0, len);
			}
			
			byte[] data = outStream.toByteArray();
			outStream.close();
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			
			Log.i(TAG, "downloadActInfo parseXml");
			
			ActTopInfo actInfo = parseXml(bais);
			
			bais.close();
			in.close();
			httpURLConnection.disconnect();
			
			// Only a feed with at least one entry replaces the cache, so an empty reply, or one
			// that fails to parse, keeps the last good copy for offline use.
			if(actInfo != null && actInfo.actInfos != null && actInfo.actInfos.size() > 0)
				cacheXml(data);
			
			Log.i(TAG, "downloadActInfo finish");
			
			return actInfo;
			
		}catch (Exception e){
			if(e.getMessage() != null)
				Log.i(TAG, e.getMessage());
			else
				Log.i(TAG, "downloadActInfo unknow error");
		}finally{
			try{
				if(in != null)
					in.close();
			}catch (Exception ex) {}
			if(httpURLConnection != null)
				httpURLConnection.disconnect();
		}
		
		Log.i(TAG, "downloadActInfo error");
		
		return null;
	}
	
	/**
	 * 从缓存中获得xml进行解析
	 */
	private ActTopInfo getActInfoFromCache(){
		// Returns null when no cache file exists or it fails to parse.
		String strFile = cacheXmlPath();
		
		File file = new File(strFile);
		
		if(!file.exists()){
			return null;
		}
		ActTopInfo actInfo;
		try {
			FileInputStream fis = new FileInputStream(strFile);
			try{
				actInfo = parseXml(fis);
			}finally{
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return actInfo;
		
	}
	
	/**
	 * 解析接口xml文件
	 */
	private ActTopInfo parseXml(InputStream inputStream) throws Exception{
		// startTag remembers the latest section opened among top_info, ad_common and opus, and
		// each opus start appends a fresh ActInfo that later child tags fill. Tags are matched by
		// name alone, so nesting depth is not checked.
		ActTopInfo actTopInfo = new ActTopInfo();
		
		XmlPullParser parser = Xml.newPullParser();  
		parser.setInput(inputStream, "UTF-8");
		int eventType = parser.getEventType();
		String startTag = "";
		String startTag2 = "";
		ActInfo actInfo = null;
		
		while (eventType != XmlPullParser.END_DOCUMENT){
			switch(eventType){
			
				
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if(tagName.equals("top_info")){
						startTag = tagName;
					}else if(tagName.equals("ad_common")){
						startTag = tagName;
					}else if(tagName.equals("opus")){
						startTag = tagName;
						actInfo = new ActInfo();
						actTopInfo.actInfos.add(actInfo);
					}else if(startTag.equals("ad_common")){
						if(tagName.equals("ad_common_url")){
							actTopInfo.aliveTjUrl = parser.nextText();
						}
					}else if(startTag.equals("opus") && actInfo != null){
						if(tagName.equals("title")){
							actInfo.name = parser.nextText();
						}else if(tagName.equals("android_ad_enter")){
							actInfo.tjUrlEnter = parser.nextText();
						}else if(tagName.equals("android_ad_join")){
							actInfo.tjUrlJoin = parser.nextText();
						}else if(tagName.equals("android_ad_join_confirm")){
							actInfo.tjUrlJoinConfirm = parser.nextText();
						}else if(tagName.equals("android_ad_take_photo")){
							actInfo.tjUrlTakePhoto = parser.nextText();
						}else if(tagName.equals("android_ad_select_album")){
							actInfo.tjUrlSelectPhoto = parser.nextText();
						}else if(tagName.equals("android_ad_share_submit")){
							actInfo.tjUrlSaveAndShare = parser.nextText();
						}else if(tagName.equals("android_ad_send")){
							actInfo.tjUrlShareSend = parser.nextText();
						}else if(tagName.equals("android_icon")){
							actInfo.thumb = parser.nextText();
						}else if(tagName.equals("share_android")){
							actInfo.shareIcon = parser.nextText();
						}else if(tagName.equals("share_android_wait")){
							actInfo.shareWaitIcon = parser.nextText();
						}else if(tagName.equals("share_android_fail")){
							actInfo.shareFailIcon = parser.nextText();
						}else if(tagName.equals("share_android_suc")){
							actInfo.shareSucIcon = parser.nextText();
						}else if(tagName.equals("channel_value")){
							actInfo.channel = parser.nextText();
						}else if(tagName.equals("post_url")){
							actInfo.postUrl = parser.nextText();
						}else if(tagName.equals("end_time")){
							actInfo.endTime = parser.nextText();
						}else if(tagName.equals("join_button")){
							try{
								actInfo.guideBtnFlag = Integer.parseInt(parser.nextText());
							}catch (Exception e) {}
						}else if (tagName.equals("is_just_show_secondpage")){
							// Only the exact text 1 sets the flag; any other value leaves it
							// false.
							String strJust = parser.nextText();
							actInfo.justShowSecondPage = strJust.equals("1");
						}else if (tagName.equals("probability")){
							// Unlike join_button, a non-numeric probability is not caught here, so
							// parseXml throws and its caller gets null.
							String strVal = parser.nextText();
							if(strVal != null && strVal.length() > 0)
								actInfo.probability = Integer.parseInt(strVal);
						}else if (tagName.equals("is_topic_share")){
							String strVal = parser.nextText();
							if (strVal != null && strVal.length() > 0)
								actInfo.showShareIcon = strVal.equals("1");
						}else if(tagName.equals("is_bind_account")){
							String strVal = parser.nextText();
							if (strVal != null && strVal.length() > 0)
								actInfo.mustSendOneBlog = strVal.equals("1");
						}else if(tagName.equals("goto")){
							// goto carries its value in the default attribute, not in text; an
							// empty attribute keeps gotoPage null.
							String strPage = parser.getAttributeValue(null, "default");
							if(strPage != null && strPage.length() > 0){
								actInfo.gotoPage = strPage;
							}
						}else if(tagName.equals("sign_up")){
							// startTag2 is never reset. Once any sign_up has opened, a tag
							// matching none of the names above is tried against the pic and
							// describle names for the current entry.
							startTag2 = tagName;
						}else if(startTag2.equals("sign_up")){
							if(tagName.equals("pic1")){
								actInfo.pic1 = parser.nextText();
							}else if(tagName.equals("pic2")){
								actInfo.pic2 = parser.nextText();
							}else if(tagName.equals("describle1")){
								actInfo.shareDefaultText = parser.nextText();
							}else if(tagName.equals("describle2")){
								actInfo.infosHelpTitle = parser.nextText();
							}else if(tagName.equals("describle3")){
								actInfo.infosHelpContent = parser.nextText();
							}else if(tagName.equals("pic_link")){
								actInfo.picLink = parser.nextText();
							}else if(tagName.equals("detail")){
								actInfo.describle = parser.nextText();
							}
						}
					}
					break;
			}
			
			eventType = parser.next();
		}
		
		return actTopInfo;
	}
	
	/**
	 * 缓存XML，后续没网络就用缓存xml
	 */
	private boolean cacheXml(byte[] data){
		// Returns false for empty data or any write error; otherwise cache.xml is overwritten in
		// full.
		if(data == null || data.length == 0)
			return false;
		
		String strFile = cacheXmlPath();
		
		Log.i(TAG, "cacheXmlPath:" + strFile);
		
		try {
			FileOutputStream fos = new FileOutputStream(strFile);
			try{
				fos.write(data);
				fos.flush();
			}finally{
				fos.close();
			}
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
	
	private String cacheXmlPath(){
		String strFile;
		// Mounted external storage gives root/FoodCamera/frontPageAd/cache.xml, creating the
		// directory if needed. Otherwise the app's cache directory is used, which needs the
		// Context constructor.
		if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
			/*sd卡的根目录,通过Environment方法获得*/
			String root_path = Environment.getExternalStorageDirectory().getAbsolutePath();
			/*sd卡缓存目录的相对路径,注意不要有/开头*/
			String cache_path = PATH_BUSINESS;

			strFile = root_path + "/" + cache_path;

			File file = new File(strFile);

			if(!file.exists()){
				file.mkdirs();
			}

			strFile = strFile + "/" + "cache.xml";
		}else{
			strFile = context.getCacheDir().getAbsolutePath() + "/cache.xml";
		}
		
		return strFile;
	}
	/**************************************end 解析接口数据相关*****************************************************/
	
	/**************************************start 统计相关********************************************************/
	public static final class TongjiThread implements Runnable{
		private String url;
		public TongjiThread(String url){
			this.url = url;
		}
		
		@Override
		public void run() {
			// Fire-and-forget GET: the response body is never read, and errors are only printed.
			HttpURLConnection httpURLConnection = null;
			try{
				URL mUrl = new URL(url);
				httpURLConnection = (HttpURLConnection) mUrl.openConnection();  
				httpURLConnection.setRequestMethod("GET");//使用GET方法
				httpURLConnection.setConnectTimeout(60000);  
				httpURLConnection.setReadTimeout(30000);  
				httpURLConnection.setDoInput(true);
				httpURLConnection.connect();
				int code = httpURLConnection.getResponseCode();
				if(code == 200){  
					InputStream in = httpURLConnection.getInputStream();
					in.close();
					httpURLConnection.disconnect();  
				}else{
					httpURLConnection.disconnect();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(httpURLConnection != null)
					httpURLConnection.disconnect();
			}
		}
	
	}
	/**************************************end 统计相关********************************************************/
}
