/*
 * Shows one user's profile header above a paged list of that user's blog posts, grouped by day.
 * onCreate decides which user to show, either the static UserID or the id stored in preferences
 * when ismyinfo is set. It then builds the list with a header and footer and starts GetBloglist on
 * a background thread. Worker threads (GetBloglist, the profile fetch, GetAd) report back only by
 * sending codes to handler, which updates views and the shared lists on the handler's thread.
 * Scrolling to the bottom while idle, or onResume after BlogItem.IS_DELETE is set, starts the next
 * fetch; the loading flag keeps these fetches from overlapping.
 */
package cn.garmevio.foodcamera.set.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.blog.BlogItem;
import cn.garmevio.foodcamera.find_restaurant.ad.AdvertData;
import cn.garmevio.foodcamera.find_restaurant.ad.AdvertService;
import cn.garmevio.foodcamera.find_restaurant.daohang.Cons;
import cn.garmevio.foodcamera.find_restaurant.net.UrlConnectionUtil;
import cn.garmevio.foodcamera.find_restaurant.resDetail.img.AsyncLoadImageService;
import cn.garmevio.foodcamera.set.user.foodblog.FoodblogActivity;
import cn.garmevio.foodcamera.set.user.other.FollowActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends Activity {

    private TextView title;
    /**
     * Read in onCreate and in handler case 1000; when true, onCreate overwrites UserID with the
     * "POCOID" preference value, so the logged-in user's own profile is shown.
     */
    public static boolean ismyinfo = false;
    /**
     * Public static profile fields, overwritten from userMessage in handler case 1000 and read
     * back by the header views and the intents built here; the counts are stored as strings made
     * by appending "".
     */
    public static String UserLocation = "";
    public static String UserID = "";
    public static String UserIcon = "";
    public static String UserName = "";
    public static String UserLoginName = "";
    public static String UserSex = "";
    public static String UserCity = "";
    public static String UserFollowing = "";
    public static String UserFollowed = "";
    public static String Userfoodblog = "";
    public static String UserTotalState = "";
    private String UserIconUri;
    private AsyncLoadImageService asyncImgLoader;
    private TextView listFooterTextView;
    private ProgressBar listFooterProgressbar;
    /**
     * Set true just before each GetBloglist thread starts and reset to false by handler cases 0
     * and 2000 or by the failure post, so the scroll listener cannot start a second fetch while
     * one is running.
     */
    public boolean loading = false;
    private ListView lView;
    private LinearLayout hearderViewLayout;
    private SharedPreferences spuser;
    private LinearLayout viewMore;
    LinearLayout alllay;
    private AsyncLoadImageService asyncLoadImageService;
    /**
     * bloglist holds the flat parsed page, indexPPs holds that same page grouped by day, and
     * showindexpps is the adapter's backing list of every group shown so far.
     */
    List<BlogData> bloglist;
    List<BlogTimeBean> indexPPs;
    List<BlogTimeBean> showindexpps;
    UserInfoListAdapter listAdapter;
    private Button back;
    private LinearLayout lay01, lay02, lay03;
    /**
     * Start index sent as s= in the list request; it advances by 12 per page to match l=12, so
     * offsets run 0, 12, 24 and so on.
     */
    private int pageOffset = 0;
    /**
     * Stays false until the first page is appended; after that, case 0 checks whether a new page
     * continues the last day group already shown.
     */
    private boolean isnotfristadd = false;
    private LinearLayout progressLayout;
    RelativeLayout userlogin;
    RelativeLayout userinfo;
    ArrayList<AdvertData> addatas;
    RelativeLayout adlay;
    ImageView adshow;
    Button adbtn;
    private String userid;
    private UserMessage userMessage;
    private UserMessageService userMessageService;
    private Button updateuserinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userinfo);
        title = (TextView) findViewById(R.id.userinfotitle);
        alllay = (LinearLayout) findViewById(R.id.alllay);
        progressLayout = (LinearLayout) findViewById(R.id.progressbar);
        asyncImgLoader = new AsyncLoadImageService(this);
        adlay = (RelativeLayout) findViewById(R.id.adlay);
        adshow = (ImageView) findViewById(R.id.adshow);
        adbtn = (Button) findViewById(R.id.adbtn);
        adbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                adlay.setVisibility(View.GONE);
            }
        });
        updateuserinfo = (Button) findViewById(R.id.updateuserinfo);
        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lView = (ListView) findViewById(R.id.listview);
        lView.setDivider(null);
        lView.setDividerHeight(0);
        asyncLoadImageService = new AsyncLoadImageService(this);
        // Both the "use my own id" choice and the own-profile test below read "POCOID" from this
        // preferences file, with "0000" as the default when no id is stored.
        spuser = getSharedPreferences("POCOer", Context.MODE_PRIVATE);
        hearderViewLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.userinfo_header, null);
        viewMore = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
        viewMore.setBackgroundResource(R.drawable.moreviewbg);
        listFooterProgressbar = (ProgressBar) viewMore.findViewById(R.id.list_footer_progress);
        listFooterTextView = (TextView) viewMore.findViewById(R.id.list_footer_text);
        listFooterTextView.setText("正在载入...");
        if (ismyinfo) {
            UserID = spuser.getString("POCOID", "0000");
        }
        // userid is this screen's own copy of the static UserID, taken once here; paging requests,
        // intents and the header all use it, so later writes to UserID do not change which user is
        // listed.
        userid = new String(UserID);
        //判断是否为本人资料
        if (userid.equals(spuser.getString("POCOID", "0000"))) {
            title.setText("个人资料");
            updateuserinfo.setVisibility(View.VISIBLE);
        } else {
            title.setText("用户资料");
            updateuserinfo.setVisibility(View.GONE);
        }
        // The edit screen receives the current static profile values; USER_SIGN is always sent
        // empty.
        updateuserinfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserInfoActivity.this, ChangeUserMessageActivity.class);
                intent.putExtra("POCO_ID", userid);
                intent.putExtra("USER_NAME", UserName);
                intent.putExtra("USER_SEX", UserSex);
                intent.putExtra("USER_LOCATION", UserLocation);
                intent.putExtra("USER_LOGIN_NAME", UserLoginName);
                intent.putExtra("USER_ICON", UserIcon);
                intent.putExtra("USER_SIGN", "");
                startActivity(intent);
            }
        });

        // The header holds the profile views that case 1000 fills in, and the footer shows the
        // loading, error or "load more" state.
        lView.addHeaderView(hearderViewLayout);
        lView.addFooterView(viewMore);
        showindexpps = new ArrayList<BlogTimeBean>();
        indexPPs = new ArrayList<BlogTimeBean>();
        listAdapter = new UserInfoListAdapter(showindexpps, this,
                asyncLoadImageService, lView);
        lView.setAdapter(listAdapter);
        // loading is raised before the thread starts, so a scroll that ends before the first page
        // arrives cannot request page two.
        loading = true;
        new Thread(new GetBloglist()).start();
        lView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 滑到底部
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        // The count includes the header and footer, so the last position is the
                        // footer row. Example: header, three day groups and footer give a count of
                        // 5, and a fetch starts only when position 4 is visible and no fetch is
                        // running.
                        if (view.getLastVisiblePosition() == view.getCount() - 1 && !loading) {
                            listFooterProgressbar.setVisibility(View.VISIBLE);
                            listFooterTextView.setText("正在加载...");
                            // GetBloglist appends its groups to indexPPs, and case 0 appends all
                            // of indexPPs to showindexpps, so groups left from the previous page
                            // would be shown twice.
                            indexPPs.clear();
                            pageOffset = pageOffset + 12;
                            new Thread(new GetBloglist()).start();
                            loading = true;
                        }
                        break;
                    case OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Fetches the profile off the main thread and sends 1000 only when a result with a user name
     * came back, otherwise 404; each call replaces userMessageService.
     */
    private void getUserMessage(final String pocoId) {
        userMessageService = new UserMessageService();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    userMessage = userMessageService.getUserMessage(pocoId, null);
                } catch (Exception e) {
                    // After an exception the result is cleared, so the null check below sends
                    // 404.
                    userMessage = null;
                }
                if (userMessage != null && userMessage.getUserName() != null) {
                    handler.sendEmptyMessage(1000);
                } else {
                    handler.sendEmptyMessage(404);
                }
            }
        }).start();
    }

    //处理UI显示
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes: 1000 profile loaded, 404 a fetch failed, 0 a grouped page is ready in
            // indexPPs, 2000 no further pages, 10 advert data ready, 400 hide the advert.
            switch (msg.what) {
                case 1000:
                    lView.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    // In the other case the button keeps the visibility onCreate set from the id
                    // comparison.
                    if (ismyinfo) {
                        updateuserinfo.setVisibility(View.VISIBLE);
                    }

                    // These static copies are what the click listeners below and the edit intent
                    // read when they are clicked.
                    UserLoginName = userMessage.getUserLoginName();
                    UserIcon = userMessage.getUserIcon();
                    UserName = userMessage.getUserName();
                    UserSex = userMessage.getUserSex();
                    UserCity = userMessage.getUserCity();
                    UserFollowing = userMessage.getUserFollowing() + "";
                    UserFollowed = userMessage.getUserFollowed() + "";
                    Userfoodblog = userMessage.getTotalfoodblog() + "";
                    UserTotalState = userMessage.getUserTotalState() + "";
                    UserLocation = userMessage.getUserLocation();
                    final TextView username = (TextView) hearderViewLayout.findViewById(R.id.username);
                    final TextView pocoid = (TextView) hearderViewLayout.findViewById(R.id.pocoid);
                    final ImageView userIcon = (ImageView) hearderViewLayout.findViewById(R.id.usericon);
                    TextView usersex = (TextView) hearderViewLayout.findViewById(R.id.usersex);
                    TextView userncity = (TextView) hearderViewLayout.findViewById(R.id.usercity);
                    TextView userfellowing = (TextView) hearderViewLayout.findViewById(R.id.userfellowing);
                    TextView userfellowed = (TextView) hearderViewLayout.findViewById(R.id.userfellowed);
                    TextView userfoodblog = (TextView) hearderViewLayout.findViewById(R.id.userfoodblog);
                    TextView userblog = (TextView) hearderViewLayout.findViewById(R.id.userblog);
                    lay01 = (LinearLayout) hearderViewLayout.findViewById(R.id.lay01);
                    lay02 = (LinearLayout) hearderViewLayout.findViewById(R.id.lay02);
                    lay03 = (LinearLayout) hearderViewLayout.findViewById(R.id.lay03);
                    // Listeners are attached again on every successful profile load, which happens
                    // on each resume. lay01 and lay02 open the same screen and differ only in
                    // FOLLOW_COUNT, "0" or "1".
                    lay01.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(UserInfoActivity.this, FollowActivity.class);
                            intent.putExtra("USER_ID", userid);
                            intent.putExtra("POCO_ID", UserLoginName);
                            intent.putExtra("FOLLOW_COUNT", "0");
                            startActivity(intent);
                        }
                    });
                    lay02.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(UserInfoActivity.this, FollowActivity.class);
                            intent.putExtra("USER_ID", userid);
                            intent.putExtra("POCO_ID", UserLoginName);
                            intent.putExtra("FOLLOW_COUNT", "1");
                            startActivity(intent);
                        }
                    });
                    lay03.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(UserInfoActivity.this, FoodblogActivity.class);
                            // Values reach FoodblogActivity through its static fields, written
                            // just before it starts, rather than through intent extras.
                            FoodblogActivity.bnum = Userfoodblog;
                            FoodblogActivity.uid = userid;
                            startActivity(intent);
                        }
                    });
                    username.setText(UserName);
                    pocoid.setText(userid);
                    // A value of "男" selects the usersex_xy drawable; any other value, including
                    // an empty string, selects usersex_xx.
                    if (UserSex.equals("男")) {
                        usersex.setBackgroundResource(R.drawable.usersex_xy);
                    } else {
                        usersex.setBackgroundResource(R.drawable.usersex_xx);
                    }
                    userncity.setText(UserCity);
                    userfellowing.setText(UserFollowing);
                    userfellowed.setText(UserFollowed);
                    userfoodblog.setText(Userfoodblog);
                    userblog.setText("微博（" + UserTotalState + "）");
                    // getUri runs on its own thread and the decoded file is set from the UI
                    // thread; any exception is swallowed, so the icon view keeps whatever image it
                    // had.
                    if (UserIcon != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    UserIconUri = asyncLoadImageService.getUri(UserIcon);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            userIcon.setImageBitmap(BitmapFactory.decodeFile(UserIconUri));
                                        }
                                    });
                                } catch (Exception e) {
                                }
                            }
                        }).start();
                    }

                    break;
                case 404:
                    listFooterProgressbar.setVisibility(View.GONE);
                    listFooterTextView.setText("获取数据失败，请检查网络");
                    break;
                case 0:
                    // Example: the shown list ends with day A holding a1 and a2, and the new page
                    // starts with day A holding a3. a1 and a2 are inserted before a3, the old day
                    // A group is removed and the new groups are appended, leaving one day A group
                    // a1, a2, a3.
                    if (isnotfristadd) {
                        // 与上一页最后一天相同时合并到同一日期分组
                        if (!showindexpps.get(showindexpps.size() - 1).getDate()
                                .equals(indexPPs.get(0).getDate())) {
                            showindexpps.addAll(indexPPs);
                        } else {
                            // The merge depends on the worker having filled indexPPs before
                            // sending 0; case 0 is only sent when indexPPs is non-empty, so get(0)
                            // has an element.
                            indexPPs.get(0)
                                    .getBlogs()
                                    .addAll(0,
                                            showindexpps.get(showindexpps.size() - 1)
                                                    .getBlogs());
                            showindexpps.remove(showindexpps.size() - 1);
                            showindexpps.addAll(indexPPs);
                        }
                    } else {
                        showindexpps.addAll(indexPPs);
                        isnotfristadd = true;
                    }
                    // After any append the footer goes back to "load more" and loading is cleared,
                    // which allows the next scroll fetch.
                    listAdapter.notifyDataSetChanged();
                    listFooterProgressbar.setVisibility(View.GONE);
                    listFooterTextView.setText("加载更多");
                    loading = false;
                    break;
                // Sent after case 0 for a short final page, or alone for an empty page. Removing
                // the footer takes away the "load more" row for good, until the activity is
                // created again.
                case 2000:
                    listFooterProgressbar.setVisibility(View.GONE);
                    listFooterTextView.setText("加载更多");
                    loading = false;
                    lView.removeFooterView(viewMore);
                    break;
                // Only the first advert is used. The tag lets the async callback find adshow again
                // through findViewWithTag, and the banner becomes visible only when that callback
                // delivers a bitmap.
                case 10:
                    if (addatas != null) {
                        final AdvertData d = addatas.get(0);
                        if (d.getFileUrl() != null && !d.getFileUrl().equals("")) {
                            adshow.setTag(d.getFileUrl());
                            Bitmap draw = asyncImgLoader.loadBitmap(
                                    d.getFileUrl(),
                                    new AsyncLoadImageService.ImageCallback() {
                                        @Override
                                        public void imageLoaded(Bitmap bitmap,
                                                                String imageUrl) {
                                            ImageView imageViewByTag = (ImageView) adlay
                                                    .findViewWithTag(d.getFileUrl());
                                            if (imageViewByTag != null) {
                                                imageViewByTag.setImageBitmap(bitmap);
                                                adlay.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }, false, false, Cons.showWidth);
                            // A null return means the bitmap was not available yet, so the
                            // placeholder is shown until the callback replaces it.
                            if (draw == null) {
                                adshow.setImageResource(R.drawable.adtest);
                            } else {
                                adshow.setImageBitmap(draw);
                            }
                            adshow.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Uri uri = Uri.parse(d.getClickUrl());
                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(it);
                                }
                            });
                        } else {
                            adlay.setVisibility(View.GONE);
                        }
                        // Hides the banner 10000 ms later through case 400, whatever the click or
                        // load state is then.
                        handler.sendEmptyMessageDelayed(400, 10000);
                    }
                    break;
                case 400:
                    adlay.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Fetches advert data with a fixed argument into addatas and sends 10; on an exception nothing
     * is sent, so the banner stays as it was.
     */
    class GetAd implements Runnable {
        @Override
        public void run() {
            AdvertService s = new AdvertService(UserInfoActivity.this);
            try {
                addatas = s.getAdvertDatas("2278");
                handler.sendEmptyMessage(10);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Requests one page of 12 posts for userid starting at pageOffset, parses the XML as UTF-8 and
     * groups the posts into BlogTimeBean day groups appended to indexPPs, then signals the
     * handler.
     */
    class GetBloglist implements Runnable {
        @Override
        public void run() {
            String url = "http://img-m.foodapi.example/userfiles/mtmpfile/MobileAPI/TinyBlog/blog_list.php?uid=" + userid
                    + "&s=" + pageOffset + "&l=12&link=1";
            System.out.println(">>>>>>>>>>>" + url);
            try {
                InputStream in = UrlConnectionUtil.getRequest(url);
                bloglist = BlogListDataService.parseXml(UserInfoActivity.this,
                        in, "UTF-8");
                String date = "";
                BlogTimeBean bt = null;
                List<BlogData> blogs = null;
                // 按日期（前10位）分组
                for (int i = 0; i < bloglist.size(); i++) {
                    if (bloglist.get(i).getDate().substring(0, 10).equals(date)) {
                        System.out.println(">时间>>" + bloglist.get(i).getDate());
                        if (blogs != null) {
                            blogs.add(bloglist.get(i));
                        }
                    } else {
                        // A group is flushed to indexPPs only when a new prefix starts; the first
                        // post finds blogs and bt both null, so nothing is flushed for it.
                        if (blogs != null && bt != null) {
                            bt.setBlogs(blogs);
                            indexPPs.add(bt);
                        }
                        date = bloglist.get(i).getDate().substring(0, 10);
                        System.out.println(date);
                        bt = new BlogTimeBean();
                        bt.setDate(date);
                        blogs = new ArrayList<BlogData>();
                        blogs.add(bloglist.get(i));
                    }
                    // The final post flushes the open group; without this the last day of the page
                    // would never be added, since flushing otherwise only happens when the next
                    // prefix begins.
                    if (i == bloglist.size() - 1) {
                        if (blogs != null && bt != null) {
                            bt.setBlogs(blogs);
                            indexPPs.add(bt);
                            blogs = null;
                            bt = null;
                        }
                    }
                }
                System.out.println(indexPPs.size());
                // Example: 8 posts send 0 and then 2000, so the page is shown and the footer
                // removed; 12 posts send only 0; an empty page sends only 2000.
                if (indexPPs.size() > 0) {
                    handler.sendEmptyMessage(0);
                    if (bloglist.size() < 11) {
                        handler.sendEmptyMessage(2000);
                    }
                } else {
                    handler.sendEmptyMessage(2000);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listFooterProgressbar.setVisibility(View.GONE);
                        listFooterTextView.setText("获取数据失败，请检查网络");
                        // Undo the step the scroll took, so the next scroll asks for the
                        // same page again (a failed first page leaves -12, so the next asks s=0).
                        pageOffset = pageOffset - 12;
                        loading = false;
                    }
                });
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check reads the static UserID, but the profile is fetched for this screen's userid
        // copy, and it is fetched again on every resume.
        if (!UserInfoActivity.UserID.equals("0000"))
            getUserMessage(userid);
        // When BlogItem.IS_DELETE is set, the list is reloaded from the first page; the flag is
        // cleared only when the reload actually starts.
        if (BlogItem.IS_DELETE) {
            // While a page is still loading, the reset waits for a later resume.
            if (indexPPs == null || loading)
                return;
            BlogItem.IS_DELETE = false;
            indexPPs.clear();
            showindexpps.clear();
            listAdapter.notifyDataSetChanged();
            listFooterProgressbar.setVisibility(View.VISIBLE);
            listFooterTextView.setText("正在更新...");
            // Resetting the offset, clearing both lists and clearing isnotfristadd makes the next
            // case 0 treat the result as a fresh first page, with no merge against old groups.
            pageOffset = 0;
            new Thread(new GetBloglist()).start();
            loading = true;
            isnotfristadd = false;
        }
    }
}
