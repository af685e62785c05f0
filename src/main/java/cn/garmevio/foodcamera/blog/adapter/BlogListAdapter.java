/*
 * Fills blog list rows from Blog items: an avatar, a name shortened to 12 characters, the date, an
 * optional picture with a GIF button, and content text with clickable links. Rows are recycled
 * through a Holder. Each image loader returns a cached bitmap at once, or a placeholder is shown
 * and a callback later finds the target view by its tag on the parent ListView. A row's parsed
 * content and restaurant id are computed once and stored on its Blog. Clicks on the row, avatar
 * and GIF button all go through one onClick that dispatches by view id. TextViewLinkSpan turns
 * anchors and #topic# text into links with custom schemes and dispatches taps by scheme.
 */
package cn.garmevio.foodcamera.blog.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.blog.util.BlogTextParser;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.blog.BlogTopicListActivity;
import cn.garmevio.foodcamera.blog.bean.Blog;
import cn.garmevio.foodcamera.blog.stgif.GifActivity;
import cn.garmevio.foodcamera.blog.util.AsyncLoadImageService;
import cn.garmevio.foodcamera.blog.util.QLog;
import cn.garmevio.foodcamera.find_restaurant.resDetail.ResDetailActivity;
import cn.garmevio.foodcamera.set.user.UserInfoActivity;
import cn.garmevio.tongji_poco.Tongji;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BlogListAdapter extends BaseAdapter implements View.OnClickListener {

	private List<Blog> mDatas;
	private LayoutInflater mInflater;
	private Context mCtx;
	public AsyncLoadImageService asyncLoadImageService;
	public AsyncLoadImageService asyncLoadUserIconService;
	private ListView mListView;
	private boolean mClickable;

	public BlogListAdapter(Context ctx, List<Blog> blogDatas, ListView parentListView, boolean clickable) {
		mCtx = ctx;
		mDatas = blogDatas;
		mInflater = ((Activity) ctx).getLayoutInflater();
		this.mListView = parentListView;
		this.mClickable = clickable;

		// Two loaders with different flags: one for post pictures, one for user icons.
		asyncLoadImageService = new AsyncLoadImageService(ctx, false, true);
		asyncLoadUserIconService = new AsyncLoadImageService(ctx, true, false);	
	}

	public int getCount() {
		return mDatas.size();
	}

	public Object getItem(int position) {
		return mDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View v, ViewGroup parent) {
		Holder h;
		if (v == null) {
			v = mInflater.inflate(R.layout.bloglistitem, null);
			// A click on the whole row is handled only when the adapter was built clickable; the
			// avatar and GIF button get clicks either way.
			if(mClickable)
				v.setOnClickListener(this);
			h = new Holder();

			h.ivUserIcon = (ImageView) v.findViewById(R.id.blog_list_userIcon);
			h.ivUserIcon.setOnClickListener(this);
			h.tvUserName = (TextView) v.findViewById(R.id.blog_list_userName);
			h.ivPic = (ImageView) v.findViewById(R.id.blog_list_image);
			h.ivPic.setAdjustViewBounds(true);
			h.tvText = (TextView) v.findViewById(R.id.blog_list_content);
			h.tvDate = (TextView) v.findViewById(R.id.blog_list_date);
			h.btnGif = (Button) v.findViewById(R.id.blog_list_gif_on_button);
			h.btnGif.setOnClickListener(this);
			v.setTag(h);
		} else {
			h = (Holder) v.getTag();
		}
		final Blog item = mDatas.get(position);
		// Tagging the icon view with the Blog lets the callback below find it with
		// findViewWithTag. A recycled view now tagged with another Blog is not found, so a late
		// bitmap cannot land in the wrong row.
		h.ivUserIcon.setTag(item);
		if(!"".equals(item.getUserIcon())){	//设置用户头像
			Bitmap cacheUserIcon = asyncLoadUserIconService.loadBitmap(item.getUserIcon(), new AsyncLoadImageService.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageBitmap, String userIconUrl) {
					ImageView imageViewByTag = (ImageView) mListView.findViewWithTag(item);
					if(imageViewByTag != null && imageBitmap != null && !imageBitmap.isRecycled()) {
						imageViewByTag.setImageBitmap(imageBitmap);					
					}
				}
			});
			if(cacheUserIcon != null && !cacheUserIcon.isRecycled()){
				h.ivUserIcon.setImageBitmap(cacheUserIcon);
			}else {				
				h.ivUserIcon.setImageResource(R.drawable.poco);
			}					
		}else{
			h.ivUserIcon.setImageResource(R.drawable.poco);
		}

		// A name longer than 12 characters keeps its first 12 plus "...": "abcdefghijklmno"
		// becomes "abcdefghijkl...".
		h.tvUserName.setText(item.getUserName().length() <= 12 ? item.getUserName() : item.getUserName().substring(0, 12) + "...");
		h.tvDate.setText(item.getDate());
		if(!"".equals(item.getImageUrl())) {
			// The picture view is tagged with its URL for the same lookup by tag that the icon
			// uses.
			h.ivPic.setTag(item.getImageUrl());
			h.ivPic.setVisibility(View.VISIBLE);
			Bitmap cacheImage = asyncLoadImageService.loadBitmap(item.getImageUrl(), new AsyncLoadImageService.ImageCallback() {
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					ImageView imageViewByTag = (ImageView) mListView.findViewWithTag(item.getImageUrl());
					if(imageViewByTag != null && imageBitmap != null) {
						imageViewByTag.setImageBitmap(imageBitmap);					
					}
				}
			});			
			if(cacheImage != null && !cacheImage.isRecycled()) {
				h.ivPic.setImageBitmap(cacheImage);
			}else {	
				h.ivPic.setImageResource(R.drawable.loading_other);
			}
			//gif显示
			if(item.getGifUrl() != null && !item.getGifUrl().equals("")){
				h.btnGif.setVisibility(View.VISIBLE);
				h.btnGif.setTag(item.getGifUrl());
			}else{
				h.btnGif.setVisibility(View.GONE);
			}
		}else {
			h.ivPic.setVisibility(View.GONE);
			h.btnGif.setVisibility(View.GONE);
		}
		// Parsing runs only the first time a Blog is shown; later getView calls reuse the cached
		// Spannable.
		if(item.getContentParsed() == null) {
			item.setContentParsed(TextViewLinkSpan.addLinkClickListener(mCtx, h.tvText, item.getContent()));
		}
		h.tvText.setText(item.getContentParsed());
		h.tvText.setMovementMethod(LinkMovementMethod.getInstance());
		// A null resId means it has not been computed yet, and "" records that the content has no
		// restaurant link, so the parse runs at most once per Blog. When the adapter is not
		// clickable, resId stays null.
		if(mClickable && item.getResId() == null) {
			final int resId = TextViewLinkSpan.getResId(item.getContent());
			if(resId == 0) {
				item.setResId("");
			}
			else {
				item.setResId(String.valueOf(resId));
			}
		}
		// Stores the id under a key so that onClickLayout can read it. That click arrives through
		// the R.id.layout case only if the inflated row's root view has that id.
		v.setTag(R.id.layout, item.getResId());
		return v;
	}

	class Holder {
		TextView tvUserName;
		ImageView ivUserIcon;
		ImageView ivPic;
		TextView tvText;
		TextView tvDate;
		Button btnGif;
	}

	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.layout:
			onClickLayout((String) v.getTag(R.id.layout));
			break;
		case R.id.blog_list_userIcon:
			onClickUserIcon((Blog) v.getTag());
			break;
		case R.id.blog_list_gif_on_button:
			onClickGif((String) v.getTag());
			break;
		default:
			break;
		}

	}

	private void onClickLayout(String resId) {
		// Does nothing for a null or empty id, which covers both rows with no restaurant link and
		// adapters that are not clickable.
		if(resId != null && !resId.equals(""))
			mCtx.startActivity(new Intent(mCtx, ResDetailActivity.class).putExtra("rescode", resId));
	}
	
	private void onClickUserIcon(Blog item) {
		// A user id of "0" gets a dialog instead of a profile.
		if(item.getUserId().equals("0")){	//userid = 0 时提示无此用户信息
			AlertDialog.Builder dlg = new AlertDialog.Builder(mCtx);
			dlg.setMessage("暂无此用户信息");
			dlg.setNeutralButton("我知道了", null);
			dlg.show();
		}else{
			//进入的是别人的主页
			UserInfoActivity.ismyinfo = false;
			UserInfoActivity.UserID = item.getUserId();
			mCtx.startActivity(new Intent(mCtx, UserInfoActivity.class));
            // Event record holding a fixed event id and the current time in seconds.
            String s="event_id=" + 109093 + "&event_time=" + System.currentTimeMillis()/1000;
            Tongji.writeStrToFile(mCtx, s);
		}
	}


	private void onClickGif(String gifUrl){
		mCtx.startActivity(new Intent(mCtx,GifActivity.class).putExtra("gifPathTranslate",gifUrl));
	}

	/**
	 * Link span that colours its text and sends taps to BlogLinkClickCallback, which handles the
	 * res, topic, user and http schemes.
	 */
	public static class TextViewLinkSpan extends ClickableSpan {
		public static final String SCHEME_TOPIC = "topic";
		public static final String SCHEME_USER = "user";
		public static final String SCHEME_RES = "res";
		private Context ctx;
		private String url;

		public TextViewLinkSpan(Context ctx, String url) {
			this.ctx = ctx;
			this.url = url;
		}

		@Override 
		public void updateDrawState(TextPaint ds) { 
			// Uses a colour from resources with no underline, instead of the default link look.
			ds.setColor(ctx.getResources().getColor(R.color.blogContentUrl));
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			BlogLinkClickCallback.getInstance().onClick(ctx, url);
		}
		
		/**
		 * 获取美食id
		 */
		public static final int getResId(String text) {
			// The content is parsed, serialized and parsed again, the same way
			// addLinkClickListener does. The first a tag with type 63 supplies its para attribute
			// as the id; with no such tag the result is 0. A para that is not an integer makes
			// parseInt throw.
			int resId = 0; 		
			Document doc = BlogTextParser.parse(text);
			String html = doc.html();
			Elements as = BlogTextParser.parse(html).select("a[type=63]");
			if (as.size() > 0)
				resId = Integer.parseInt(as.first().attr("para"));
			return resId;
		}
		
		/**
		 * 解析原文中的一些 a 标签，并转换成 Spannable 对象，添加点击响应事件
		 */
		public static final SpannableStringBuilder addLinkClickListener(final Context ctx, TextView tv, String text) {
			//去掉 a 标签内容两端的 #：<a ...>#xx#</a> => <a ...>xx</a>
			StringBuffer buffer = new StringBuffer(text);
			// Turns "<a ...>#xx#</a>" into "<a ...>xx</a>". The ">#" replacement applies anywhere
			// in the text, and only when "#</a>" occurs somewhere.
			if(buffer.indexOf("#</a>") != -1) {
				buffer = new StringBuffer(buffer.toString().replace("#</a>", "</a>").replace(">#", ">"));
			}
			text = buffer.toString();
			Document doc = BlogTextParser.parse(text);
			String html = doc.html();
			Document parsedDoc = BlogTextParser.parse(html);
			Elements as = parsedDoc.select("a");
			for(Element e : as) {
				if(!e.attr("href").startsWith(SCHEME_USER + "://")) {//这里是排除掉 <a href="user://123123"... 这样的标签， 不需要转换处理它
					if("63".equals(e.attr("type")))
						e.attr("href", SCHEME_RES + "://" + e.attr("para"));
				}
			}	    
			
			StringBuffer topics = new StringBuffer(parsedDoc.html());
			/*
			 * 把 #话题# 包成 <a href="topic://话题">#话题#</a> 的链接
			 * */
			Pattern p = Pattern.compile("(#[^#]+?#)");
			Matcher m = p.matcher(topics.toString());			
			ArrayList<Index> indexs = new ArrayList<Index>();
			while(m.find()) {
				CharSequence s = m.group();		//获得title
				Index index = new Index();
				index.start = m.start();
				index.end = m.end();
				try {
					// The topic text without its # marks is URL-encoded so that it can sit in the
					// href. If the encoding fails, chars stays null.
					index.chars = URLEncoder.encode(s.subSequence(1, s.length() - 1).toString(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				indexs.add(index);
			}
			// Inserting from the last match backwards keeps the stored offsets of earlier matches
			// valid. Within a match, the end tag goes in first so that start is not moved: for "x
			// #a# y" (start 2, end 5), "</a>" goes at 5 and then the opening tag at 2.
			for(int i = indexs.size() - 1; i >= 0; i--) {
				Index index = indexs.get(i);
				topics.insert(index.end, "</a>");
				topics.insert(index.start, "<a href=\"topic://" + index.chars + "\">");
			}
			QLog.kv(ctx, "addLinkClickListener", "text", topics.toString());
			// Html.fromHtml turns each href into a URLSpan over the link text.
			CharSequence text1 = Html.fromHtml(topics.toString());
			int end = text1.length();

			tv.setMovementMethod(LinkMovementMethod.getInstance());
			SpannableStringBuilder newStyleText = new SpannableStringBuilder(text1);
			// The copy starts with no spans, so only the link spans added below remain, each one
			// matching the range of a URLSpan.
			newStyleText.clearSpans();
			if (text1 instanceof Spannable) {
				Spannable sp = (Spannable) text1;
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

				for (URLSpan url : urls) {
					TextViewLinkSpan myURLSpan = new TextViewLinkSpan(ctx, url.getURL());
					newStyleText.setSpan(myURLSpan, sp.getSpanStart(url), sp
							.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				return newStyleText;
			}
			return newStyleText;
		}
		private static class Index {
			public CharSequence chars;
			public int start;
			public int end;
		}
		/**
		 * Lazily created single instance shared by every span.
		 */
		private static class BlogLinkClickCallback {
			private static BlogLinkClickCallback instance;
			public static final BlogLinkClickCallback getInstance() {
				if(instance == null) {
					instance = new BlogLinkClickCallback();
				}
				return instance;
			}

			public void onClick(Context ctx, String url) {
				Uri uri = Uri.parse(url);
				String scheme = uri.getScheme();

				if(SCHEME_RES.equals(scheme)) {
					String resId = uri.getAuthority();
					if(resId != null && Integer.parseInt(resId) != 0) {
						ctx.startActivity(new Intent(ctx, ResDetailActivity.class).putExtra("rescode", resId));
					}
				}
				else if(SCHEME_TOPIC.equals(scheme)) {
					String keyword = uri.getAuthority();
					if(!"".equals(keyword)){
						ctx.startActivity(new Intent(ctx, BlogTopicListActivity.class).putExtra("key", keyword));
					}
				}
				else if(SCHEME_USER.equals(scheme)) {
					String userId = uri.getAuthority();
					if(!"".equals(userId)) {
						UserInfoActivity.ismyinfo = false;
						UserInfoActivity.UserID = userId;
						ctx.startActivity(new Intent(ctx, UserInfoActivity.class));
					}
				}
				else if("http".equals(scheme)) {
					ctx.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
			}
		}
	}
}
