/*
 * Shows a paged list of events for the code passed in the launching intent, fetching ten items per
 * request and growing the list as the user scrolls. onCreate binds an adapter to the still empty
 * oldEventsData before asking for page 1, so later replies only append and refresh. getLoadData
 * handles both the first load and load-more. It switches between the progress bar and the retry
 * view and ends each attempt with loadComplete. onScrollLoad and the retry click are its other
 * callers. Tapping a loaded row opens EventsDetailActivity for that event.
 */
package com.GardeLia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.GardeLia.Adapter.OldEventsAdapter;
import com.GardeLia.R;
import com.GardeLia.entitys.MeiHuaEventsEntity;
import com.GardeLia.handler.NetWorkTask;
import com.GardeLia.utils.JsonUtils;
import com.GardeLia.utils.Utils;
import com.GardeLia.views.TitleRightTextView;
import com.GardeLia.views.UpLoadMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistoryEventsListActivity extends BaseActivity implements AdapterView.OnItemClickListener, UpLoadMoreView.ILoadMoreListener {
    private final String TAG = "OldEventsListActivity";
    private RelativeLayout title;
    private UpLoadMoreView oldeventsList;
    private OldEventsAdapter adapter;
    /**
     * False for the first load; once a scroll load starts it stays true, so every later request
     * hides defalut_view up front.
     */
    private boolean isLoadMore;
    /**
     * Last page whose items arrived; it starts at 1 even though the first request is still
     * pending.
     */
    private int page = 1;
    /**
     * One list shared with the adapter; pages are appended to it and it is never cleared here.
     */
    private List<MeiHuaEventsEntity> oldEventsData =  new ArrayList<MeiHuaEventsEntity>();
    private ProgressBar load_pb;
    private TextView show_reload;
    private LinearLayout defalut_view;
    private String code;
    public static final String FLAG="flag";
    public static final String CODE="code";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historyeventslist);
        // Assumes the intent carries extras; a missing FLAG reads as 0 and selects the open-day
        // title.
        Bundle bundle = getIntent().getExtras();
        code = bundle.getString(CODE);
        int mark = bundle.getInt(FLAG);
        initViews();
        initEvent(mark);
        // Creates the adapter and registers the load-more and item listeners before any data
        // exists, so every reply takes the refresh path in setAdapter.
        setAdapter(oldEventsData);
        getLoadData(page,code);
    }
    /**
     * 初始化布局
     */
    private void  initViews(){
        title = (RelativeLayout) findViewById(R.id.title);
        oldeventsList = (UpLoadMoreView) findViewById(R.id.oldeventsList);
        load_pb = (ProgressBar) findViewById(R.id.load_pb);
        show_reload = (TextView) findViewById(R.id.show_reload);
        defalut_view = (LinearLayout) findViewById(R.id.defalut_view);
    }

    /**
     *初始化控件并添加事件
     */
    private void initEvent(int mark){
        TitleRightTextView titleRight = new TitleRightTextView(title);
        String showTitle;
        // Any mark other than 0 selects the coffee-shop title.
        if (mark == 0){
            showTitle = getString(R.string.meihua_openDay_text);
        }else{
            showTitle = getString(R.string.meihua_friend_coffeeShop);
        }
        titleRight.setTitle(R.drawable.back,showTitle,null);
        titleRight.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        },null);
    }

    /**
     * Requests one page and appends its items to oldEventsData, so pages accumulate instead of
     * replacing earlier ones; the page becomes the current one only when its items arrive.
     */
    public void getLoadData(final int page,String code){
        if (isLoadMore){
            defalut_view.setVisibility(View.GONE);
        }
        if (Utils.detect(this)){
            HashMap<String,String> map = new HashMap<String, String>();
            map.put("page",page+"");
            // Page size is fixed at 10; page is sent as a decimal string, so page 2 becomes "2".
            map.put("limit","10");
            map.put("code", code);
            NetWorkTask loadTask = new NetWorkTask(new NetWorkTask.DefaultView() {
                @Override
                public void onPreExecute() {
                    show_reload.setVisibility(View.GONE);
                    load_pb.setVisibility(View.VISIBLE);
                }
            }, 0, "http://api.sample-host.example/e/list", map, this);
            loadTask.execute(new NetWorkTask.ResultHandler() {
                @Override
                public void handleResult(String json) {
                    if (json!=null && !"".equals(json)){
                        JsonUtils jsonUtils = new JsonUtils();
                        List<MeiHuaEventsEntity> resultData = jsonUtils.jsonToEventBanner(json);
                        // A null or empty result is handled like a failed request: the retry view
                        // shows and page stays where it was.
                        if (resultData!=null && resultData.size()>0){
                            oldEventsData.addAll(resultData);
                            HistoryEventsListActivity.this.page = page;
                            setAdapter(oldEventsData);
                            defalut_view.setVisibility(View.GONE);
                        }else{
                            show_reload.setVisibility(View.VISIBLE);
                            load_pb.setVisibility(View.GONE);
                            // Each failure re-binds the retry click; retrying reuses the current
                            // page number, which only moves on when a page arrives, so a failed
                            // page is requested again rather than skipped.
                            loadingOnClick();
                        }
                    }else{
                        show_reload.setVisibility(View.VISIBLE);
                        load_pb.setVisibility(View.GONE);
                        loadingOnClick();
                    }
                    // Called for every result, success or not, so the list leaves its loading
                    // state and can call onScrollLoad again.
                    oldeventsList.loadComplete();
                }
            });
        }else{
            // The offline path mirrors the failure branch, so the user can tap to retry once a
            // connection is back.
            Utils.getUIHandler(this).sendEmptyMessage(1);
            show_reload.setVisibility(View.VISIBLE);
            load_pb.setVisibility(View.GONE);
            loadingOnClick();
            oldeventsList.loadComplete();
        }
    }

    /**
     * 当因网络不好加载不出数据，需要点击重新加载
     */
    private void loadingOnClick() {
        defalut_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getLoadData(page,code);
            }
        });
    }


    /**
     * Later calls pass the same oldEventsData instance, so onDataChange receives the whole
     * accumulated list and not only the new page.
     */
    private void setAdapter(List<MeiHuaEventsEntity> oldEventsList) {
        if (adapter == null) {
            adapter = new OldEventsAdapter(this, oldEventsList, R.layout.activity_historyevents_item);
            oldeventsList.setAdapter(adapter);
            oldeventsList.setOnloadMoreListener(this);
            oldeventsList.setOnItemClickListener(this);
        } else {
            adapter.onDataChange(oldEventsList);
        }
    }

    @Override
    public void onScrollLoad() {
        // Marks later requests as load-more and fetches the next page; a failed fetch leaves the
        // page as it was, so the next scroll asks for the same page again.
        isLoadMore = true;
        getLoadData(page + 1,code);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        //由于加载更多功能是在listview加入了一个加载更多按钮，所以当加载更多出现时，就不能再进入详情页面
        if (position<oldEventsData.size()){
            MeiHuaEventsEntity meiHuaEvents = oldEventsData.get(position);
            Intent eventsDetail = new Intent(HistoryEventsListActivity.this,EventsDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("eventid",meiHuaEvents.getId());
            // The detail screen opens with sign-up status false for events from this list.
            bundle.putBoolean("signUpStatus",false);
            eventsDetail.putExtras(bundle);
            startActivity(eventsDetail);
        }
    }
}
