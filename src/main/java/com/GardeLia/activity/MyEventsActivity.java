/*
 * Lists the events tied to the logged-in user's id, with pull-to-refresh, scroll-to-load-more and
 * tap-to-open details. getEventsData is the one loading path. Its callback appends parsed events
 * to eventsData and updates page only when a page actually returned data. A placeholder layout
 * with a progress bar covers the list until the first successful load. Failed or empty results
 * switch the placeholder to a reload prompt that restarts at page 1, and tapping an item opens
 * EventsDetailActivity with that event's id.
 */
package com.GardeLia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.GardeLia.Adapter.EventsAdapter;
import com.GardeLia.R;
import com.GardeLia.entitys.MyEventEntity;
import com.GardeLia.handler.NetWorkTask;
import com.GardeLia.handler.NetWorkTask.DefaultView;
import com.GardeLia.handler.NetWorkTask.ResultHandler;
import com.GardeLia.utils.JsonUtils;
import com.GardeLia.utils.SharedPreUtils;
import com.GardeLia.utils.Utils;
import com.GardeLia.views.PullRefreshUpLoadView;
import com.GardeLia.views.PullRefreshUpLoadView.ISearchloadListener;
import com.GardeLia.views.TitleRightTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class MyEventsActivity extends BaseActivity implements ISearchloadListener,OnItemClickListener{

    private PullRefreshUpLoadView eventsList;
    private EventsAdapter mAdapter;
    /**
     * Last page that returned data; scroll loads request page + 1, and only a non-empty result
     * moves this forward.
     */
    private int page = 1;
    private SharedPreUtils preUtils;
    private List<MyEventEntity> eventsData =new ArrayList<MyEventEntity>();
    private boolean isrefresh;
    private boolean isLoadMore;
    private ProgressBar load_pb;
    private TextView show_reload;
    /**
     * Placeholder covering the list; it is hidden after the first non-empty result, and reLoadData
     * makes it clickable to retry.
     */
    private LinearLayout loadingPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myevents);
        preUtils = SharedPreUtils.getInstance(this);
        initViews();
        getEventsData(page);
        // The adapter and listeners are attached to the empty list up front, and each later
        // response refreshes it.
        setAdapter(eventsData);
    }

    /**
     * initViews（初始化视图）
     */
    private void initViews() {
        loadingPage = (LinearLayout) findViewById(R.id.defalut_view);
        show_reload = (TextView) findViewById(R.id.show_reload);
        load_pb = (ProgressBar) findViewById(R.id.load_pb);
        RelativeLayout title = (RelativeLayout) findViewById(R.id.title);
        eventsList = (PullRefreshUpLoadView) findViewById(R.id.eventsList);
        TitleRightTextView titleRightTextView = new TitleRightTextView(title);
        titleRightTextView.setTitle(R.drawable.back, getString(R.string.my_activity_text), null);
        titleRightTextView.setListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyEventsActivity.this.finish();
            }
        }, null);

    }

    /**
     * 获取活动
     *
     */
    private void getEventsData(final int page) {

        // page is final so the callback can record it as the current page after a successful load.
        if (Utils.detect(this)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("page", page + "");
            map.put("uid", preUtils.getString("id"));
            NetWorkTask eventsAsynTask;
            // When either isrefresh or isLoadMore is set, the request runs without switching the
            // placeholder to its progress state.
            if (isrefresh || isLoadMore) {

                eventsAsynTask = new NetWorkTask(null, 0,
                        "http://api.example/u/e", map, this);
            } else {
                eventsAsynTask = new NetWorkTask(new DefaultView() {
                    @Override
                    public void onPreExecute() {
                        show_reload.setVisibility(View.GONE);
                        load_pb.setVisibility(View.VISIBLE);
                    }
                }, 0, "http://api.example/u/e",
                        map, this);
            }

            eventsAsynTask.execute(new ResultHandler() {

                @Override
                public void handleResult(String s) {
                    if (s != null && !s.equals("")) {
                        List<MyEventEntity> resultData = null;
                        try {
                            resultData = JsonUtils.JsonToEvents(s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A parse error and an empty page are handled alike: the reload prompt is
                        // shown and nothing is appended.
                        if(resultData == null || resultData.size()==0){
                            //没有数据
                           reLoadData();
                        }else{
                            eventsData.addAll(resultData);
                            // page is committed only here, so a failed load-more leaves it
                            // unchanged and the next scroll retries the same number.
                            MyEventsActivity.this.page = page;
                            setAdapter(eventsData);
                            loadingPage.setVisibility(View.GONE);
                        }
                    }else{
                       reLoadData();
                    }
                    // Both list indicators stop for every response, whether it succeeded or not.
                    eventsList.loadComplete();
                    eventsList.refreshComplete();

                }

            });
        }else{
            Utils.showToast(this, "请连接网络");
            eventsList.loadComplete();
            eventsList.refreshComplete();
            reLoadData();
        }

    }

    /**
     * reLoadData (加载数据失败 可以继续下一次获取)
     */
    private void reLoadData(){
        // Shows the retry text instead of the spinner and makes the placeholder restart from page
        // 1; retrying does not clear eventsData.
        show_reload.setVisibility(View.VISIBLE);
        load_pb.setVisibility(View.GONE);
        loadingPage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getEventsData(1);
            }
        });
    }


    /**
     * 设置适配器
     */
    private void setAdapter(List<MyEventEntity> eventsData) {

        if (mAdapter == null) {
            mAdapter = new EventsAdapter(this, eventsData);
            eventsList.setAdapter(mAdapter);
            eventsList.setSearchOnloadListener(this);
            eventsList.setOnItemClickListener(this);
        } else {
            mAdapter.onDataChange(eventsData);
        }

    }

    @Override
    public void onScrollLoad() {
        isLoadMore =true;
        // Asks for the next page without changing page itself; with page 2 loaded, this requests
        // 3.
        getEventsData(page + 1);

    }


    @Override
    public void onRefresh() {
        isrefresh = true;
        // The list is cleared before the request is sent, so it stays empty if the refresh fails.
        eventsData.clear();
        page = 1;
        getEventsData(page);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions are offset by one from eventsData: position 1 maps to element 0, and a
        // position equal to the size maps to the last element.
        if (position <= eventsData.size()) {

            MyEventEntity meiHuaEvents = eventsData.get(position-1);
            Intent eventsDetail = new Intent(MyEventsActivity.this,
                    EventsDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("eventid", meiHuaEvents.getEventId());
            // signUpStatus is passed as true for every entry opened from this list.
            bundle.putBoolean("signUpStatus", true);
            eventsDetail.putExtras(bundle);
            startActivity(eventsDetail);

        }

    }
}
