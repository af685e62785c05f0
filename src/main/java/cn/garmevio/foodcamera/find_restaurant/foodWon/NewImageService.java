/*
 * Fetches XML feeds for several screens and turns each one into a list of data objects. Each get
 * method joins its arguments into a query URL, opens a stream through a DownloadUtils built with a
 * fixed key string for that feed, and passes the stream to its matching parse method with UTF-8.
 * Every parse method follows the same pattern. A pull-parser loop creates the list at document
 * start, opens a record on a container start tag, fills it from child tags through nextText, and
 * appends it on the container end tag. Document-level values such as result and total are
 * remembered and stamped into every record created after them.
 */
package cn.garmevio.foodcamera.find_restaurant.foodWon;

import android.content.Context;
import android.util.Xml;

import cn.garmevio.foodcamera.find_restaurant.discover_list.DiscoverData;
import cn.garmevio.foodcamera.find_restaurant.discover_list.FreshContentData;
import cn.garmevio.foodcamera.find_restaurant.net.DownloadUtils;
import cn.garmevio.foodcamera.find_restaurant.net.UrlMatchUtil;
import cn.garmevio.foodcamera.find_restaurant.resDetail.photo.FoodInfoData;
import cn.garmevio.foodcamera.product_apply.ProductApplyData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Builds request URLs from the arguments, downloads XML through DownloadUtils and turns it into
 * lists with an XmlPullParser. Each parser creates its list on START_DOCUMENT, so the result is an
 * empty list, not null, when no matching element is found. The stream is closed when parsing ends,
 * also when it fails.
 */
public class NewImageService {
	
	/**
	 * 美图界面:下载
	 * @param  context
	 * @param api
	 * @param type
	 * @param start
	 * @param length
	 * @param isNew
	 */
	public List<NewImageData> getNewestImageDatas(Context context, String api, String type, Integer start
			, Integer length ,boolean isNew) throws Exception {
		
		String keyForNet = "";
		// type is appended straight after api with no separator added, so api or type must carry
		// any '?' or '&' the query needs. A null start or length becomes the text "null" through
		// string concatenation. Example: api "x?c=", type "2", start 0, length 10 gives
		// "x?c=2&s=0&l=10".
		String urlForMatch = api + type + "&s=" + start + "&l=" + length;
		
		// Only this get method passes its URL through UrlMatchUtil.matchUrl before downloading;
		// the other get methods give DownloadUtils the URL exactly as they built it.
		String urlString = UrlMatchUtil.matchUrl(urlForMatch);
		
		// The DownloadUtils key is "newest" when isNew is true and "nearby" otherwise. Each of the
		// other get methods uses a single fixed key.
		if(isNew) {
			keyForNet = "newest";
		} else {
			keyForNet = "nearby";
		}
		
		DownloadUtils downUtils = new DownloadUtils(context,keyForNet);
		// The stream is not closed here; parseXML receives it together with the fixed UTF-8
		// charset and closes it.
		InputStream in = downUtils.getXMLInputStream(urlString);
		
		return parseXML(in, "UTF-8");
	}
	
	/**
	 * 美图界面:下载
	 * @param  context
	 * @param api
	 * @param id
	 */
	public List<BlogInfoData> getBlogDatas(Context context, String api, String id, String blogid)
			throws Exception {
		
		String keyForNet = "";
		// Example: id "5" and blogid "9" give api + "?aid=5&bid=9". This URL is passed on without
		// UrlMatchUtil.
		String urlForMatch = api + "?aid=" + id  + "&bid=" + blogid;
		
		keyForNet = "blogInfo";
		
		DownloadUtils downUtils = new DownloadUtils(context,keyForNet);
		InputStream in = downUtils.getXMLInputStream(urlForMatch);
		return parseBlogXML(in, "UTF-8");
	}
	
	/**
	 * 美图界面:下载
	 * @param context
	 * @param api
	 * @param resid
	 * @param start
	 * @param length
	 */
	public List<FoodInfoData> getFoodDatas(Context context, String api, String resid, Integer start,
			Integer length) throws Exception {
		
		String keyForNet = "";
		// Example: resid "12", start 0, length 20 give api + "?resid=12&s=0&l=20". A null Integer
		// would appear as "null" in the query.
		String urlForMatch = api + "?resid=" + resid  + "&s=" + start + "&l=" + length;
		
		keyForNet = "foodInfo";
		
		DownloadUtils downUtils = new DownloadUtils(context,keyForNet);
		InputStream in = downUtils.getXMLInputStream(urlForMatch);
		return parseFoodXML(in, "UTF-8");
	}

	/**
	 * 广告界面:下载
	 * @param context
	 * @param api
	 * @param ctype
	 * @param version
	 * @param classNum
	 * @param os - android
	 */
	public List<ProductApplyData> getApplyDatas(Context context, String api, String ctype, String version
			, Integer classNum, String os) throws Exception {
		// Example: ctype "a", version "1.0", classNum 3 and os "android" give api +
		// "?ctype=a&version=1.0&class=3&os=android".
		String urlForMatch = api + "?ctype=" + ctype  + "&version=" + version 
				+ "&class=" + classNum + "&os=" + os;
		
		String kForNet = "applyInfo";
		
		DownloadUtils downUtils = new DownloadUtils(context,kForNet);
		InputStream in = downUtils.getXMLInputStream(urlForMatch);
		return parseApplyXML(in, "UTF-8");
	}

	/**
	 * 发现界面::下载
	 * @param context
	 * @param api
	 * @param start
	 * @param length
	 * @param cd
	 * @param dish
	 */
	public List<DiscoverData> getDiscoverDatas(Context context, String api,
			Integer start, Integer length, String cd, String dish) throws Exception {
		
		// The parameters appear in the order s, l, cd, dish. Example: start 0, length 10, cd "c",
		// dish "d" give api + "?s=0&l=10&cd=c&dish=d".
		String urlForMatch = api + "?s=" + start + "&l=" + length  + "&cd=" + cd + "&dish=" + dish;
		
		String kForNet = "discoverlist";
		
		DownloadUtils downUtils = new DownloadUtils(context,kForNet);
		InputStream in = downUtils.getXMLInputStream(urlForMatch);
		return parseDiscoverXML(in, "UTF-8");
	}
	
	/**
	 * 新鲜事界面:下载
	 * @param context
	 * @param api
	 * @param start
	 * @param length
	 * @param tid
	 */
	public List<FreshContentData> getFreshContentDatas(Context context, String api, Integer start, Integer length, String tid) throws Exception {
		// The query carries s, l and tid. The key "freshcontent" selects how DownloadUtils handles
		// this feed.
		String urlForMatch = api + "?s=" + start + "&l=" + length  + "&tid=" + tid;
		String kForNet = "freshcontent";
		DownloadUtils downUtils = new DownloadUtils(context,kForNet);
		InputStream in = downUtils.getXMLInputStream(urlForMatch);
		return parseFreshContentXML(in, "UTF-8");
	}
	
	/**
	 * 美图界面:解析
	 */
	public List<NewImageData> parseXML(InputStream in, String charset) throws Exception {
		// resaInfo is the item being filled, and resaInfoData is the restaurant nested inside it.
		// A non-null resaInfoData means the parser is between the restaurant start tag and its end
		// tag.
		List<NewImageData> resaList = null;
		NewImageData resaInfo = null;
		RestaurantInfo resaInfoData = null;
		try {
		String result = null;
		String total = null;
		
		// 1.获取xml解析器
		XmlPullParser parser = Xml.newPullParser();
		// 2.初始化xml解析器
		parser.setInput(in, charset);
		// 3.获取当前事件
		int eventType = parser.getEventType();
		// 4.依次遍历事件
		while(eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				// nextText leaves the parser on the matching end tag, so getName in the later
				// checks of this case still returns the same name. The loop's next() then moves
				// past that end tag, so leaf end tags never reach the END_TAG case; only container
				// tags are handled there.
				case XmlPullParser.START_TAG:
					// result and total are read wherever they occur and copied into each item
					// created after them, so they reach an item only if they come before it.
					// Example: result 1 and total 20 followed by two items gives both items result
					// 1 and total 20.
					if("result".equals(parser.getName())) {
						result = parser.nextText();
					}
					if("total".equals(parser.getName())) {
						total = parser.nextText();
					}
					if("item".equals(parser.getName())) {
						resaInfo = new NewImageData();
						resaInfo.setTotal(total);
						resaInfo.setResult(result);
					}
					// The resaInfoData == null guard keeps an id or title inside a restaurant from
					// overwriting the item's own id or title. While a restaurant is open, those
					// names go to the restaurant block below.
					if(resaInfo != null && resaInfoData == null) {
						if("user-id".equals(parser.getName())) {
							resaInfo.setUserId(parser.nextText());
						}
						
						if("id".equals(parser.getName())) {
							resaInfo.setId(parser.nextText());
						}
						
						if("title".equals(parser.getName())) {
							resaInfo.setTitle(parser.nextText());
						}
						
						if("image".equals(parser.getName())) {
							resaInfo.setImage(parser.nextText());
						}
						
						if("source-url".equals(parser.getName())) {
							resaInfo.setSourceUrl(parser.nextText());
						}
						
						if("restaurant".equals(parser.getName())) {
							// The restaurant is created in this same START_TAG pass. The block
							// below matches no "restaurant" name, so nothing is read into it until
							// its child tags arrive.
							resaInfoData = new RestaurantInfo();
						}
					}
					
					// Only tags between the restaurant start and end tags reach this block, and
					// each matching name fills one restaurant field.
					if(resaInfoData != null) {
						if("id".equals(parser.getName())) {
							resaInfoData.setId(parser.nextText());
						}
						
						if("title".equals(parser.getName())) {
							resaInfoData.setTitle(parser.nextText());
						}
						
						if("card".equals(parser.getName())) {
							resaInfoData.setCard(parser.nextText());
						}
						
						if("card-info".equals(parser.getName())) {
							resaInfoData.setCardInfo(parser.nextText());
						}
						
						if("address".equals(parser.getName())) {
							resaInfoData.setAddress(parser.nextText());
						}
						
						if("vouch".equals(parser.getName())) {
							resaInfoData.setVouch(parser.nextText());
						}
						
						if("average".equals(parser.getName())) {
							resaInfoData.setAverage(parser.nextText());
						}
						
						if("location".equals(parser.getName())) {
							resaInfoData.setLocation(parser.nextText());
						}
						
						if("area".equals(parser.getName())) {
							resaInfoData.setArea(parser.nextText());
						}
						
						if("star".equals(parser.getName())) {
							resaInfoData.setStar(parser.nextText());
						}
						
						if("dish".equals(parser.getName())) {
							resaInfoData.setDish(parser.nextText());
						}
						
						if("maindish".equals(parser.getName())) {
							resaInfoData.setMaindish(parser.nextText());
						}
						
						if("tel".equals(parser.getName())) {
							resaInfoData.setTel(parser.nextText());
						}
						
						if("intro".equals(parser.getName())) {
							resaInfoData.setIntro(parser.nextText());
						}
						
						if("discount".equals(parser.getName())) {
							resaInfoData.setDiscount(parser.nextText());
						}
						
						if("recomment".equals(parser.getName())) {
							resaInfoData.setRecomment(parser.nextText());
						}
						
						if("comment".equals(parser.getName())) {
							resaInfoData.setComment(parser.nextText());
						}
						
						if("blog-cnt".equals(parser.getName())) {
							resaInfoData.setBlogCnt(parser.nextText());
						}
						
						if("distance".equals(parser.getName())) {
							resaInfoData.setDistance(parser.nextText());
						}
						
						if("pepsi".equals(parser.getName())) {
							resaInfoData.setPepsi(parser.nextText());
						}
						
						if("service".equals(parser.getName())) {
							resaInfoData.setService(parser.nextText());
						}
						
						if("produce".equals(parser.getName())) {
							resaInfoData.setProduce(parser.nextText());
						}
					}
					break;
				// START_DOCUMENT is the parser's first event and comes before any START_TAG, so
				// resaList exists before the END_TAG case adds to it.
				case XmlPullParser.START_DOCUMENT:
					resaList = new ArrayList<NewImageData>();
					break;
				case XmlPullParser.END_TAG:
					// The restaurant is attached to the enclosing item. Clearing resaInfoData
					// turns the item-level fields back on for any tags that follow the restaurant
					// inside the same item.
					if("restaurant".equals(parser.getName())) {
						resaInfo.setResaInfo(resaInfoData);
						resaInfoData = null;
					}
					// An item is added only when its end tag is seen. Resetting resaInfo keeps
					// tags between items from writing into a record that is already in the list.
					if("item".equals(parser.getName())) {
						resaList.add(resaInfo);
						resaInfo = null;
					}
					break;
				default:
					break;
			}
			eventType = parser.next(); //获取下一个事件
		}
		} finally {
			in.close(); //关闭输入流
		}
		
		return resaList;
	}
	
	/**
	 * 美食电影: 解析
	 */
	private List<FoodInfoData> parseFoodXML(InputStream in, String charset) throws Exception {
		
		List<FoodInfoData> resaList = null;
		FoodInfoData resaInfo = null;
		try {
		String result = null;
		String total = null;
		
		// 1.获取xml解析器
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, charset);
		int eventType = parser.getEventType();
		// 遍历
		while(eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_TAG:
					if("result".equals(parser.getName())) {
						result = parser.nextText();
					}
					if("total".equals(parser.getName())) {
						total = parser.nextText();
					}
					// Each blog start tag begins a new record stamped with the result and total
					// read so far. Tags before the first blog fall outside the block below because
					// resaInfo is still null.
					if("blog".equals(parser.getName())) {
						resaInfo = new FoodInfoData();
						
						resaInfo.setResult(result);
						resaInfo.setTotal(total);
					}
					// Every field tag inside a blog sets one value on the current record; names
					// that match nothing are skipped.
					if(resaInfo != null) {
						if("userid".equals(parser.getName())) {
							resaInfo.setUserId(parser.nextText());
						}
						
						if("name".equals(parser.getName())) {
							resaInfo.setName(parser.nextText());
						}
						
						if("level".equals(parser.getName())) {
							resaInfo.setLevel(parser.nextText());
						}
						
						if("blogid".equals(parser.getName())) {
							resaInfo.setBlogId(parser.nextText());
						}
						
						if("title".equals(parser.getName())) {
							resaInfo.setTitle(parser.nextText());
						}
						
						if("image".equals(parser.getName())) {
							resaInfo.setImageUrl(parser.nextText());
						}
					}
					break;
				case XmlPullParser.START_DOCUMENT:
					resaList = new ArrayList<FoodInfoData>();
					break;
				case XmlPullParser.END_TAG:
					// The record is added on the blog end tag and resaInfo is reset, so later name
					// or title tags are not written into it.
					if("blog".equals(parser.getName())) {
						resaList.add(resaInfo);
						resaInfo = null;
					}
					break;
				default:
					break;
			}
			eventType = parser.next(); //获取下一个事件
		}
		} finally {
			in.close(); //关闭输入流
		}
		
		return resaList;
	}
	
	/**
	 * 美图界面:解析
	 */
	private List<BlogInfoData> parseBlogXML(InputStream in, String charset) throws Exception {
		
		// blogList holds the posts. imageDataList collects the images of the post being read and
		// is replaced at each blog start, so two posts never share one list.
		List<BlogInfoData> blogList = null;
		List<BlogImageData> imageDataList = null;
		
		BlogInfoData blogInfoData = null;
		BlogImageData imageData = null;
		try {
		String result = null;
		
		// 1.获取xml解析器
		XmlPullParser parser = Xml.newPullParser();
		// 2.初始化xml解析器
		parser.setInput(in, charset);
		// 3.获取当前事件
		int eventType = parser.getEventType();
		// 4.依次遍历事件
		while(eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			
				case XmlPullParser.START_TAG:
					if("result".equals(parser.getName())) {
						result = parser.nextText();
					}
					
					if("blog".equals(parser.getName())) {
						blogInfoData = new BlogInfoData();
						blogInfoData.setResult(result);
						imageDataList = new ArrayList<BlogImageData>();
					}
					
					// The imageData == null guard sends a title inside an item to the image rather
					// than to the blog; the blog's own title is read only outside items. An item
					// can open only while a blog is open.
					if(blogInfoData != null && imageData == null) {
						if("id".equals(parser.getName())) {
							blogInfoData.setId(parser.nextText());
						}
						if("title".equals(parser.getName())) {
							blogInfoData.setTitle(parser.nextText());
						}
						if("content".equals(parser.getName())) {
							blogInfoData.setContent(parser.nextText());
						}
						if("user-id".equals(parser.getName())) {
							blogInfoData.setUserId(parser.nextText());
						}
						if("user-name".equals(parser.getName())) {
							blogInfoData.setUserName(parser.nextText());
						}
						
						if("item".equals(parser.getName())) {
							imageData = new BlogImageData();
						}
					}
					
					// Only title and image-url are read for an image; other tags inside an item
					// are ignored.
					if(imageData != null) {
						if("title".equals(parser.getName())) {
							imageData.setTitle(parser.nextText());
						}
						if("image-url".equals(parser.getName())) {
							imageData.setImageUrl(parser.nextText());
						}
					}
					break;
					
				case XmlPullParser.START_DOCUMENT:
					blogList = new ArrayList<BlogInfoData>();
					imageDataList = new ArrayList<BlogImageData>();
					break;
					
				case XmlPullParser.END_TAG:
					// On the item end tag the finished image is added to the current post's list,
					// and imageData is cleared so the blog-level fields are read again.
					if("item".equals(parser.getName())) {
						imageDataList.add(imageData);
						imageData = null;
					}
					if("blog".equals(parser.getName())) {
						// The image list is handed to the post at its end tag. Because the next
						// blog start makes a new list, later images do not join this one.
						blogInfoData.setImageDatas(imageDataList);
						blogList.add(blogInfoData);
						blogInfoData = null;
					}
					break;
					
				default:
					break;
			}
			eventType = parser.next(); //获取下一个事件
		}
		} finally {
			in.close(); //关闭输入流
		}
		
		return blogList;
	}

	/**
	 * 广告:解析
	 */
	private List<ProductApplyData> parseApplyXML(InputStream in, String charset) throws Exception {
		
		List<ProductApplyData> applyList = null;
		ProductApplyData applyData = null;
		try {
		
		// 1.获取xml解析器
		XmlPullParser parser = Xml.newPullParser();
		// 2.初始化xml解析器
		parser.setInput(in, charset);
		// 3.获取当前事件
		int eventType = parser.getEventType();
		// 4.依次遍历事件
		while(eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			
				case XmlPullParser.START_TAG:
					// Apply records carry no result or total. Each item start tag opens a record,
					// and the block below fills it from its child tags.
					if("item".equals(parser.getName())) {
						applyData = new ProductApplyData();
					}
					
					if(applyData != null) {
						if("name".equals(parser.getName())) {
							applyData.setName(parser.nextText());
						}
						if("thumb".equals(parser.getName())) {
							applyData.setThumb(parser.nextText());
						}
						if("downloadurl".equals(parser.getName())) {
							applyData.setDownloaturl(parser.nextText());
						}
						if("info".equals(parser.getName())) {
							applyData.setInfo(parser.nextText());
						}
					}
					break;
					
				case XmlPullParser.START_DOCUMENT:
					applyList = new ArrayList<ProductApplyData>();
					break;
					
				case XmlPullParser.END_TAG:
					// The record joins the list on the item end tag. Clearing applyData stops tags
					// between items from changing it.
					if("item".equals(parser.getName())) {
						applyList.add(applyData);
						applyData = null;
					}
					break;
					
				default:
					break;
			}
			eventType = parser.next(); //获取下一个事件
		}
		} finally {
			in.close(); //关闭输入流
		}
		
		return applyList;
	}

	
	/**
	 * 发现界面:解析
	 */
	public List<DiscoverData> parseDiscoverXML(InputStream in, String charset) throws Exception {
		List<DiscoverData> discoverList = null;
		DiscoverData discoverData  = null;
		try {
		String result = null;
		String total = null;
		
		// 1.获取xml解析器
		XmlPullParser parser = Xml.newPullParser();
		// 2.初始化xml解析器
		parser.setInput(in, charset);
		// 3.获取当前事件
		int eventType = parser.getEventType();
		// 4.依次遍历事件
		while(eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_TAG:
					if("result".equals(parser.getName())) {
						result = parser.nextText();
					}
					if("total".equals(parser.getName())) {
						total = parser.nextText();
					}
					// Each topic start tag opens a record and copies in the result and total read
					// before it.
					if("topic".equals(parser.getName())) {
						discoverData = new DiscoverData();
						discoverData.setTotal(total);
						discoverData.setResult(result);
					}
					if(discoverData != null) {
						if("id".equals(parser.getName())) {
							discoverData.setId(parser.nextText());
						}
						
						if("title".equals(parser.getName())) {
							discoverData.setTitle(parser.nextText());
						}
						
						if("top-image".equals(parser.getName())) {
							discoverData.setTopImage(parser.nextText());
						}
						
						if("discription".equals(parser.getName())) {
							discoverData.setDiscription(parser.nextText());
						}
						
						if("return-url".equals(parser.getName())) {
							discoverData.setReturnURL(parser.nextText());
						}
					}
					break;
				case XmlPullParser.START_DOCUMENT:
					discoverList = new ArrayList<DiscoverData>();
					break;
				case XmlPullParser.END_TAG:
					// The topic is added on its end tag, and discoverData is reset so tags outside
					// any topic are dropped.
					if("topic".equals(parser.getName())) {
						discoverList.add(discoverData);
						discoverData = null;
					}
					break;
				default:
					break;
			}
			eventType = parser.next(); //获取下一个事件
		}
		} finally {
			in.close(); //关闭输入流
		}
		
		return discoverList;
	}
	
	/**
	 * 新鲜事界面:解析
	 */
	public List<FreshContentData> parseFreshContentXML(InputStream in, String charset) throws Exception {
		List<FreshContentData> freshContentList = null;
		FreshContentData freshContentData  = null;
		try {
		String result = null;
		// Unlike the other parsers, topicid and title are also document-level values copied into
		// each item when it is created. Example: topicid 7 and title A followed by two items gives
		// both items topicid 7 and title A.
		String topicid = null;
		String title = null;
		String total = null;
		
		// 1.获取xml解析器
		XmlPullParser parser = Xml.newPullParser();
		// 2.初始化xml解析器
		parser.setInput(in, charset);
		// 3.获取当前事件
		int eventType = parser.getEventType();
		// 4.依次遍历事件
		while(eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_TAG:
					if("result".equals(parser.getName())) {
						result = parser.nextText();
					}
					if("topicid".equals(parser.getName())) {
						topicid = parser.nextText();
					}
					// A title inside an item also lands in this variable rather than on that item,
					// which reads only content and image. The new value reaches only items created
					// after it.
					if("title".equals(parser.getName())) {
						title = parser.nextText();
					}
					if("total".equals(parser.getName())) {
						total = parser.nextText();
					}
					// Each item start tag takes a snapshot of all four document-level values at
					// that moment.
					if("item".equals(parser.getName())) {
						freshContentData = new FreshContentData();
						freshContentData.setResult(result);
						freshContentData.setTopicid(topicid);
						freshContentData.setTitle(title);
						freshContentData.setTotal(total);
					}
					if(freshContentData != null) {
						if("content".equals(parser.getName())) {
							freshContentData.setContent(parser.nextText());
						}
						if("image".equals(parser.getName())) {
							freshContentData.setImage(parser.nextText());
						}
					}
					break;
				case XmlPullParser.START_DOCUMENT:
					freshContentList = new ArrayList<FreshContentData>();
					break;
				case XmlPullParser.END_TAG:
					// Each finished item joins the list on its end tag, and freshContentData is
					// cleared before the next one.
					if("item".equals(parser.getName())) {
						freshContentList.add(freshContentData);
						freshContentData = null;
					}
					break;
				default:
					break;
			}
			eventType = parser.next(); //获取下一个事件
		}
		} finally {
			in.close(); //关闭输入流
		}
		return freshContentList;
	}
}
