/*
 * Shows a paged list of Topic entries filtered by area and dish category, fetching on a background
 * HandlerThread and applying results on the main thread through handler. runnable fetches a first
 * page from offset 0 and sends message 1, which rebuilds the adapter; runnable2 fetches the next
 * 10 rows and sends message 2, which appends them. The fields list, list2, s, citycode and dishid
 * are shared by both threads, while loading and ismore gate scroll-triggered loads. A first load
 * is posted from onCreate, on a dish spinner change, and when onResume finds a new area.
 */
package cn.garmevio.foodcamera.find_restaurant.find_food;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.bean.Dish;
import cn.garmevio.foodcamera.find_restaurant.bean.Topic;
import cn.garmevio.foodcamera.find_restaurant.daohang.Cons;
import cn.garmevio.foodcamera.find_restaurant.daohang.SearchImpl;
import cn.garmevio.foodcamera.find_restaurant.daohang.SearchResultMoreAreaDlog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Find_atc_Activity extends Activity {
    private ListView listView;
    private List<Topic> list;
    /**
     * Holds the most recent further page until message 2 appends it to list.
     */
    private List<Topic> list2;
    private Find_atc_Adapt adapt;
    private TextView listFooterTextView;
    private ProgressBar listFooterProgressbar;
    LinearLayout p3lay;
    private LinearLayout progressLayout;
    private LinearLayout pl;
    private LinearLayout viewMore;
    private ProgressDialog dialog;
    private Spinner spinner0;
    private ArrayList<Dish> listDish;
    private SearchImpl searchImpl;
    private AdapterView.OnItemSelectedListener spinnerItemSelectedListener0; // 品类
    private boolean isClickFooter;// 点击加载的标志

    private TextView more_area;
    /**
     * Row offset of the last fetched page, kept as a decimal string and passed to getTopics
     * together with the page size l.
     */
    private String s = "0";
    private String l = "10";
    /**
     * Area code sent with every fetch; it starts as the saved GPS city code and is replaced by an
     * area chosen in the picker.
     */
    private String citycode = null;
    /**
     * City code read once from preferences; used for the dish list and handed to the area picker.
     */
    private String cd;
    private String cityname;

    private Handler tHandler;
    /**
     * True while the footer view is attached, meaning another page may exist.
     */
    private boolean ismore = false;
    private boolean fb = true;

    private String dishid = "nodish";// 默认菜系id
    /**
     * True from the moment a further page is queued until message 2 or the failure handler clears
     * it, so scrolling again does not queue a second fetch.
     */
    boolean loading = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.find_act);
        Button back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        p3lay = (LinearLayout) findViewById(R.id.p3lay);
        progressLayout = (LinearLayout) findViewById(R.id.progressbar);
        pl = (LinearLayout) findViewById(R.id.pl);
        more_area = (TextView) findViewById(R.id.result_more_area);
        more_area.setText("全部地区");
        listView = (ListView) findViewById(R.id.listview);
        spinner0 = (Spinner) findViewById(R.id.fb_city_spinner);
        listView.setVisibility(View.GONE);
        listView.setDivider(null);
        listView.setDividerHeight(0);

        isClickFooter = false;
        viewMore = (LinearLayout) (LayoutInflater.from(Find_atc_Activity.this)).inflate(R.layout.list_footer, null);
        listFooterProgressbar = (ProgressBar) viewMore.findViewById(R.id.list_footer_progress);
        listFooterTextView = (TextView) viewMore.findViewById(R.id.list_footer_text);

        // Fetches run on this thread's looper, so the runnables execute one at a time in posting
        // order; onDestroy quits it.
        HandlerThread ht = new HandlerThread("OnHereRecoreActivity");
        ht.start();
        tHandler = new Handler(ht.getLooper());
        tHandler.post(runnable); // 自动触发生成
        SharedPreferences sharedPreferences = getSharedPreferences("gpscitycode", Context.MODE_PRIVATE);
        cd = sharedPreferences.getString("citycode", "000000");
        citycode = cd;
        cityname = sharedPreferences.getString("cityname", "000000");


        searchImpl = new SearchImpl(this);
        try {
            // The dish list is fetched here on the main thread; on any failure the spinner gets no
            // entries and the connection error notice is sent.
            listDish = searchImpl.getDishsForNear(cd, "dish", this);
            // Slot 0 holds a header label, so dish j sits at index j+1; the spinner listener
            // undoes this offset.
            String[] temp1 = new String[listDish.size() + 1];
            temp1[0] = "菜系";
            for (int j = 0; j < listDish.size(); j++) {
                temp1[j + 1] = listDish.get(j).getName();
            }

            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, R.layout.spinner, temp1);// 设置了spinner的风格样式
            adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner0.setAdapter(adapter2);

        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(Cons.CONN_ERROR);
        }
        // 全部地区
        more_area.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Find_atc_Activity.this, SearchResultMoreAreaDlog.class);
                Bundle bundle = new Bundle();
                bundle.putString("citycode", cd);
                bundle.putString("cityname", cityname);
                intent.putExtras(bundle);
                Find_atc_Activity.this.startActivity(intent);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                        // 滚动到底部
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            if (loading == false && ismore) {
                                if (ismore) {
                                    isClickFooter = true;// 点击加载
                                    tHandler.post(runnable2);
                                    listFooterProgressbar.setVisibility(View.VISIBLE);
                                    listFooterTextView.setText("正在载入...");

                                }
                                loading = true;
                            }
                        }

                        break;

                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                int count = listView.getCount();
                // The last position is the footer only while ismore is true, and a click on it
                // does nothing; other positions index straight into list, as no header view is
                // added.
                if (position == count - 1 && ismore) {

                } else {

                    Intent intent = new Intent();
                    intent.setClass(Find_atc_Activity.this, Find_atc_Detail_Activity.class);
                    intent.putExtra("Topic_BEAN", (Serializable) list.get(position));
                    Find_atc_Activity.this.startActivity(intent);

                }
            }
        });


        spinnerItemSelectedListener0 = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the header label and selects no category; position n maps to
                // listDish entry n-1, e.g. position 3 picks the third dish.
                if (listDish != null) {
                    s = "0";
                    if (position > 0) {
                        dishid = listDish.get(position - 1).getId() + "";
                    } else {
                        dishid = "nodish";
                    }

                }
                System.out.println();


                // Reloads the first page for the new category; the list stays hidden until message
                // 1 shows it again.
                tHandler.post(runnable); // 自动触发生成
                listView.setVisibility(View.GONE);
                if (dialog != null) {
                    dialog.dismiss();

                }

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        spinner0.setOnItemSelectedListener(spinnerItemSelectedListener0);// 菜系监听
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The area picker reports its choice through static fields; clearing isfresh makes that
        // choice apply only once.
        if (SearchResultMoreAreaDlog.isfresh == true) {
            citycode = SearchResultMoreAreaDlog.area_id;
            more_area.setText(SearchResultMoreAreaDlog.area_name);
            SearchResultMoreAreaDlog.isfresh = false;
            s = "0";
            tHandler.post(runnable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the worker thread; runnables posted to tHandler afterwards are not run.
        tHandler.getLooper().quit();
    }

    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1: //第一次加载
                    // A non-empty first page replaces the adapter entirely and drops any footer
                    // left from the previous listing.
                    if (list.size() > 0) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        adapt = new Find_atc_Adapt(Find_atc_Activity.this, list, listView);
                        if (ismore) {
                            listView.removeFooterView(viewMore);
                            ismore = false;
                        }
                        // A first page is never a footer load, so a full one gets its footer back.
                        isClickFooter = false;
                        // With 10 results the footer is attached; with 7 it is not, and no further
                        // page can then be triggered by scrolling.
                        if (!isClickFooter && list.size() >= 10) {
                            listView.addFooterView(viewMore);
                            ismore = true;
                        }
                        listView.setAdapter(adapt);
                        spinner0.setClickable(true);
                        fb = false;
                        listView.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.GONE);
                        pl.setVisibility(View.GONE);
                        p3lay.setVisibility(View.VISIBLE);

                    } else {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        LinearLayout no_open = (LinearLayout)findViewById(R.id.no_open);
                        progressLayout.setVisibility(View.GONE);
                        // With no results, p3lay is swapped for the no_open view only when
                        // cityname is not one of the eight listed names; for those cities only the
                        // progress view is hidden.
                        if(!(cityname.equals("广州")||cityname.equals("北京")||cityname.equals("上海")
                             ||cityname.equals("成都")||cityname.equals("东莞")||cityname.equals("苏州")
                             ||cityname.equals("南昌")||cityname.equals("济南"))){
                            p3lay.setVisibility(View.GONE);
                            no_open.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 2://获取更多数据
                    // A page shorter than 10 means the end was reached, so the footer is removed
                    // and ismore cleared to stop further loads; a full page keeps the footer and
                    // restores its label.
                    if (list2.size() < 10) { // 当只有最后几条数据的时候
                        if (ismore) {
                            listView.removeFooterView(viewMore);
                        }
                        ismore = false;

                        list.addAll(list2);
                        listFooterProgressbar.setVisibility(View.GONE);

                    } else {
                        list.addAll(list2);
                        ismore = true;
                        listFooterProgressbar.setVisibility(View.GONE);
                        listFooterTextView.setText("更多");

                    }
                    // Clearing loading lets the next scroll to the bottom queue another page.
                    loading = false;

                    // The adapter holds this same list object, so appending to list and notifying
                    // is enough to show the new rows.
                    adapt.notifyDataSetChanged();
                    break;
                case Cons.CONN_ERROR:
                    Toast.makeText(Find_atc_Activity.this, "获取数据失败,请检查网络状态", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }


        }
    };


    /**
     * Loads the first page for the current area and category; list is assigned here on the worker
     * and read by handler only after message 1 arrives.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            try {

                ITopic topImpl = new TopicImpl();
                // A first page always starts at 0. Reset here, on the worker thread, so a further
                // page still in flight cannot move the offset after the reset.
                s = "0";
                System.out.println("菜式id" + dishid);
                // On an exception the progress indicator is hidden and a notice is shown.
                list = topImpl.getTopics(Find_atc_Activity.this, s, l, citycode, dishid);
                handler.sendEmptyMessage(1);


            } catch (Exception e) {
                e.printStackTrace();
                // Views may only be changed on the main thread, so the failure handling is posted
                // to handler.
                handler.post(new Runnable() {
                    public void run() {
                        progressLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        Toast.makeText(Find_atc_Activity.this, "加载失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

    Runnable runnable2 = new Runnable() {
        public void run() {
            try {
                ITopic topImpl = new TopicImpl();
                // The offset advances once the fetch returns, so each call asks for the next 10 rows.
                String next = (Integer.parseInt(s) + 10) + "";
                list2 = topImpl.getTopics(Find_atc_Activity.this, next, l, citycode, dishid);
                // Since s changes only after a successful fetch, a failure leaves it as it was and
                // the next scroll asks for the same rows; e.g. s "10" requests "20" and then
                // becomes "20".
                s = next;
                if (list2 != null) {
                    handler.sendEmptyMessage(2);

                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    public void run() {
                        // Clearing loading on failure lets the user trigger the same page again by
                        // scrolling.
                        loading = false;
                        listFooterProgressbar.setVisibility(View.GONE);
                        listFooterTextView.setText("更多");
                    }
                });
            }
        }
    };

}
