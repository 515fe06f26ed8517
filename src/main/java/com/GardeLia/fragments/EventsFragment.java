/*
 * Builds the events screen: an auto-scrolling banner pager with one dot per page, a list of
 * upcoming events, and tiles that open history lists or a preview screen. The inflated view is
 * kept in convertView, so views are bound and the network fetch started only on the first
 * onCreateView. Each creation first shows events read from the local database; the server reply
 * then goes through a static Handler to reloadData, which saves each event and rebuilds banners,
 * list and dots. The pager, list, dots and layout params are static, so the static fetch and
 * handler act on whatever initView last bound.
 */
package com.GardeLia.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.GardeLia.Adapter.EventsBannerAdapter;
import com.GardeLia.R;
import com.GardeLia.activity.BigPreviewActivity;
import com.GardeLia.activity.HistoryEventsListActivity;
import com.GardeLia.entitys.MeiHuaEventsEntity;
import com.GardeLia.handler.NetWorkTask;
import com.GardeLia.utils.DatabaseHandler;
import com.GardeLia.utils.DensityUtil;
import com.GardeLia.utils.JsonUtils;
import com.GardeLia.utils.Utils;
import com.GardeLia.views.AutoScrollViewPager;
import com.GardeLia.views.ObservableScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventsFragment extends Fragment implements ObservableScrollView.ScrollViewListener,View.OnClickListener{

    public static final String EVENTSID = "eventid";
    private LinearLayout openDay,coffeeShop,bigPreview,subOpenDay,subCoffeeShop,subBigPreview;
    /**
     * Display density, used to scale the 150 dp scroll threshold in onScrollChanged.
     */
    private float density;
    private ObservableScrollView myScrollView;
    private View convertView;
    private TextView titleTextView;

    private final String MDAY = "mday";
    private final String COFFEE = "coffee";

    /**
     * Message code for the server's banner JSON; it is static because the static handler switches
     * on it.
     */
    private static final int EVENTS_HEADER = 0;
    private final int EVENTS_LIST= 1;

    /**
     * Static so the static getEventsData, handler and reloadData can reach them; each onCreateView
     * rebinds mContext, and initView rebinds the views.
     */
    private static AutoScrollViewPager viewPager;
    private static Context mContext;


    private LinearLayout subTitleLayout,mTopSubTitleLayout;
    private static LinearLayout eventsList;


    /**
     * Set to true on every onCreateView and never reset within this class.
     */
    public static boolean isCreateEvent;
    private static LinearLayout eventsGroup;
    private static ImageView[] imageViews;
    private static ArrayList<View> views;

    /**
     * Dot sizes: params is 10 dp, params1 is 8 dp for the selected dot and params2 is 6 dp for the
     * others.
     */
    private static LinearLayout.LayoutParams params;
    private static LinearLayout.LayoutParams params1;
    private static LinearLayout.LayoutParams params2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        isCreateEvent = true;
        mContext = getActivity();
        density = mContext.getResources().getDisplayMetrics().density;

        // Inflating, binding and the first fetch happen once per fragment instance; later calls
        // reuse the same view.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.fragment_events, container, false);

            initView();

            initEvents();
            getEventsData();
        }
        //从数据库中取数据
        DatabaseHandler db = new DatabaseHandler(mContext);
        // Stored events are shown right away; when the network reply arrives, the handler replaces
        // them.
        List<MeiHuaEventsEntity> eventsList = db.getAllOldEvents();
        reloadData(eventsList);

        // A reused view may still be attached to the previous container, and Android refuses to
        // add a child that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) convertView.getParent();
        if (parent != null) {
            parent.removeView(convertView);
        }
        return convertView;
    }

    private void initEvents() {
        myScrollView.setRiScrollListener(this);

        viewPager.setInterval(5000);
        viewPager.startAutoScroll();
        viewPager.setOnPageChangeListener(new PageChangeListener());

        // 图标注册监听
        openDay.setOnClickListener(this);
        bigPreview.setOnClickListener(this);
        coffeeShop.setOnClickListener(this);
        subOpenDay.setOnClickListener(this);
        subBigPreview.setOnClickListener(this);
        subCoffeeShop.setOnClickListener(this);
    }

    private void initView() {

        params = new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext,10), DensityUtil.dip2px(mContext,10));
        params1 = new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext,8), DensityUtil.dip2px(mContext,8));
        params2 = new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext,6), DensityUtil.dip2px(mContext,6));

        titleTextView = (TextView)convertView.findViewById(R.id.events_layout_title);
        myScrollView = (ObservableScrollView)convertView.findViewById(R.id.scrollView);
        viewPager = (AutoScrollViewPager)convertView.findViewById(R.id.viewpager_ad);
        openDay =  (LinearLayout) convertView.findViewById(R.id.open_day);
        bigPreview =  (LinearLayout) convertView.findViewById(R.id.bigPreview);
        coffeeShop =  (LinearLayout) convertView.findViewById(R.id.coffeeShop);
        subOpenDay =  (LinearLayout) convertView.findViewById(R.id.subOpen_day);
        subBigPreview =  (LinearLayout) convertView.findViewById(R.id.subBigPreview);
        subCoffeeShop =  (LinearLayout) convertView.findViewById(R.id.subCoffeeShop);

        eventsList =  (LinearLayout) convertView.findViewById(R.id.soon_eventsList);
        subTitleLayout = (LinearLayout)convertView.findViewById(R.id.sub_title);
        mTopSubTitleLayout = (LinearLayout)convertView.findViewById(R.id.top_sub_title);
        eventsGroup = (LinearLayout) convertView.findViewById(R.id.eventsGroup);

    }

    /**
     * Static so it can be called without an instance, but it reads the static mContext, so an
     * onCreateView must have run first. An empty parameter map is sent, and a non-empty reply is
     * handed to the handler in a Bundle under json; an empty reply is dropped.
     */
    public static void getEventsData() {
        if (Utils.detect(mContext)) {
            HashMap<String,String> map = new HashMap<String, String>();

            NetWorkTask banTask = new NetWorkTask(null, 0, "http://api.app.example/e/", map,mContext);

            banTask.execute(new NetWorkTask.ResultHandler() {
                @Override
                public void handleResult(String result) {
                    if(result != null && !"".equals(result)){
                        Message msg = Message.obtain() ;
                        Bundle bundle = new Bundle() ;
                        bundle.putString("json", result) ;
                        msg.setData(bundle);
                        msg.what= EVENTS_HEADER;
                        handler.sendMessage(msg);
                    }
                }
            });
        }else{
            Utils.getUIHandler(mContext).sendEmptyMessage(1);
        }
    }

    static  Handler handler = new Handler() {
        // Parses the banner JSON with JsonUtils and passes the list to reloadData; any other
        // message code is ignored.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case EVENTS_HEADER:
                    String headerJson = bundle.getString("json");
                    JsonUtils ju = new JsonUtils();
                    List<MeiHuaEventsEntity> bannerList = ju.jsonToEventBanner(headerJson);
                    reloadData(bannerList);
                    break;
                default:
                    break;
            }
        }
    } ;

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
                                int oldx, int oldy) {
        // Two values are used: y from the callback decides the sticky sub-title, and the view's
        // own scrollY decides the title colors. For example, at density 2.0 the sub-title appears
        // once y reaches 300 px.
        int scrollY = scrollView.getScrollY();
        if(y >= 150*density){
            mTopSubTitleLayout.setVisibility(View.VISIBLE);
        }else{
            mTopSubTitleLayout.setVisibility(View.INVISIBLE);
        }
        // Scrolling down with any offset gives a white title bar with black text; scrolling up
        // restores transparent with white text only within the top 200 px, so between those cases
        // the last colors stay.
        if (y > oldy){
            //向下滚动时标题栏改为白底黑字
            if (scrollY > 0) {
                titleTextView.setBackgroundColor(Color.WHITE);
                titleTextView.setTextColor(Color.BLACK);
            }
        }else{
            if(scrollY <= 200){
                titleTextView.setBackgroundColor(Color.TRANSPARENT);
                titleTextView.setTextColor(Color.WHITE);
            }
        }
    }


    //图标的点击事件
    @Override
    public void onClick(View v) {
        // Each top tile and its sub-title copy do the same thing: open day and coffee shop open
        // the history list with flag 0 and mday or flag 1 and coffee, and big preview opens
        // BigPreviewActivity.
        switch (v.getId()) {
            case R.id.subOpen_day:
                startUpOldEventsActivity(0, MDAY);
                break;
            case R.id.subBigPreview:
                Intent subBigPreview = new Intent(mContext, BigPreviewActivity.class);
                mContext.startActivity(subBigPreview);
                break;
            case R.id.subCoffeeShop:
                startUpOldEventsActivity(1, COFFEE);
                break;
            case R.id.open_day:
                startUpOldEventsActivity(0, MDAY);
                break;
            case R.id.bigPreview:
                Intent bigPreview = new Intent(mContext, BigPreviewActivity.class);
                mContext.startActivity(bigPreview);
                break;
            case R.id.coffeeShop:
                startUpOldEventsActivity(1, COFFEE);
                break;
        }
    }

    /**
     * Passes flag and code as extras under those key names for HistoryEventsListActivity.
     */
    private void startUpOldEventsActivity(int flag, String code) {
        Intent intent = new Intent(mContext, HistoryEventsListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("flag", flag);
        bundle.putString("code", code);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private static void reloadData(List<MeiHuaEventsEntity> bannerList){
        // A null or empty list changes nothing, so the banners and list already shown stay as they
        // are.
        if(bannerList != null && bannerList.size() > 0){
            // A new views list and a cleared event list on each call keep the banner pages and
            // list rows in step with bannerList, one entry each.
            views = new ArrayList<View>();
            if(eventsList != null){
                eventsList.removeAllViews();
            }
            for(int i = 0;i<bannerList.size();i++){
                MeiHuaEventsEntity event = bannerList.get(i);
                // Every event shown is written to the database, including those that were just
                // read from it in onCreateView.
                DatabaseHandler db = new DatabaseHandler(mContext);
                db.saveEvents(event);

                RelativeLayout img=(RelativeLayout) LayoutInflater.from(mContext)
                        .inflate(R.layout.item, null);
                ImageView iv = (ImageView)img.findViewById(R.id.img_ab);

                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showStubImage(R.drawable.default_img)
                        .showImageForEmptyUri(R.drawable.one)
                        .cacheOnDisc(true)
                        .cacheInMemory(true)
                        .showImageOnFail(R.drawable.one)
                        .build();
                // The image URL is the fixed upload prefix plus the event's banner value; the stub
                // image shows while loading, and the fallback drawable shows for an empty URI or a
                // failure.
                ImageLoader.getInstance().displayImage(
                        "http://image.app.example:808/upload/"+event.getBanner(), iv,options);
                views.add(img);
                eventsList.addView(Utils.eventsListCreateView(event,mContext));
            }
            // A new adapter replaces the old one on each reload, and the pager returns to page 0.
            EventsBannerAdapter bannerAdapter = new EventsBannerAdapter(views,mContext,bannerList);
            viewPager.setAdapter(bannerAdapter);
            viewPager.setCurrentItem(0,true);
            /********************* 生成点***********************************/
            if(views != null || views.size() > 0){
                // One dot per banner page; the group is emptied first so that repeated reloads do
                // not stack dots.
                imageViews = new ImageView[views.size()];
                eventsGroup.removeAllViews();
                for (int i = 0; i < views.size(); i++) {
                    ImageView imageView = new ImageView(mContext);

                    imageView.setBackgroundResource(R.drawable.dot);
                    imageViews[i] = imageView;
                    // Margins of 5 dp are set on all three shared params objects. Each dot is
                    // added with params and then switched to params2, so every dot starts disabled
                    // at 6 dp.
                    params.leftMargin = DensityUtil.dip2px(mContext, 5);
                    params.rightMargin = DensityUtil.dip2px(mContext, 5);

                    params1.leftMargin = DensityUtil.dip2px(mContext, 5);
                    params1.rightMargin = DensityUtil.dip2px(mContext, 5);

                    params2.leftMargin = DensityUtil.dip2px(mContext, 5);
                    params2.rightMargin = DensityUtil.dip2px(mContext, 5);
                    eventsGroup.addView(imageView,params);
                    imageView.setEnabled(false);
                    imageView.setLayoutParams(params2);
                }
                // The first dot is enabled at 8 dp to match the pager being set to page 0.
                imageViews[0].setEnabled(true);
                imageViews[0].setLayoutParams(params1);
            }
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int state) {

        }

        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        public void onPageSelected(int position) {
            // The position is wrapped by the page count; for example, 3 pages and position 4 give
            // dot 1. That dot becomes enabled at 8 dp, and all others become disabled at 6 dp.
            int index = position % views.size();

            if(imageViews != null && imageViews.length > 0){
                for (int i = 0; i < imageViews.length; i++) {
                    if (index != i) {
                        imageViews[i].setEnabled(false);
                        imageViews[i].setLayoutParams(params2);
                    } else {
                        imageViews[index].setEnabled(true);
                        imageViews[index].setLayoutParams(params1);
                    }
                }
            }
        }
    }

}
