/*
 * Shows the user's favorite articles in a sliding list, fetched ten per page from a favor endpoint
 * using the user id stored in preferences. getFavorNews appends each non-empty page to favorData
 * and passes that same list to setAdapter, which builds the FavorAdapter once and afterwards only
 * pushes the list to it. Pull-to-refresh and a successful removal reset page to 1 and clear
 * favorData before fetching, while scrolling to the end raises page and fetches the next one. The
 * page and isRefresh fields are shared by these paths, and each fetch ends by telling the list
 * that both refresh and load-more are complete.
 */
package com.GardeLia.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.GardeLia.Adapter.FavorAdapter;
import com.GardeLia.R;
import com.GardeLia.activity.NewsDetailActivity;
import com.GardeLia.entitys.NewsEntity;
import com.GardeLia.handler.NetWorkTask;
import com.GardeLia.interfaces.DeleteInterface;
import com.GardeLia.utils.JsonUtils;
import com.GardeLia.utils.SharedPreUtils;
import com.GardeLia.utils.Utils;
import com.GardeLia.views.LinearSlidingLayout;
import com.GardeLia.views.SlidingListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleCollectFragment extends Fragment implements SlidingListView.onScrollListener, DeleteInterface,
        AdapterView.OnItemClickListener {

    private FavorAdapter fAdapter;
    private SlidingListView listfavorites;
    private Context mContext;
    /**
     * Next page to request; starts at 1, is raised by one on each load-more and is reset to 1 on
     * refresh or after a removal.
     */
    private int page = 1;
    /**
     * True after a pull-to-refresh or a removal; while it is set, even page-1 fetches skip the
     * loading-page spinner. Only load-more clears it.
     */
    private boolean isRefresh;
    /**
     * Backing list for the adapter; pages are appended in fetch order, and it is cleared before a
     * refresh and after a successful removal.
     */
    private List<NewsEntity> favorData;
    private TextView show_reload;
    private LinearLayout loadingPage;
    private ProgressBar load_pb;
    private SharedPreUtils preUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContext = getActivity();
        favorData = new ArrayList<NewsEntity>();
        View view = inflater.inflate(R.layout.fragment_favor, container, false);
        preUtils = SharedPreUtils.getInstance(mContext);
        initViews(view);
        getFavorNews(1);
        return view;
    }

    private void initViews(View view) {
        loadingPage = (LinearLayout)view.findViewById(R.id.defalut_view);
        show_reload = (TextView)view.findViewById(R.id.show_reload);
        load_pb = (ProgressBar)view.findViewById(R.id.load_pb);
        listfavorites = (SlidingListView)view.findViewById(R.id.listfavorites);
        listfavorites.setOnItemClickListener(this);
    }

    /**
     * The adapter and scroll listener are created on first use only; later calls hand the updated
     * list to the existing adapter, so the scroll callbacks are registered once.
     */
    private void setAdapter(List<NewsEntity> data) {

        if (fAdapter == null) {
            fAdapter = new FavorAdapter(mContext, data, this, false);
            listfavorites.setAdapter(fAdapter);
            listfavorites.setOnScrollListener(this);
        } else {
            fAdapter.onFavorDataChange(data);
        }
    }

    /**
     * 获取用户收藏文章
     * @param taskPage 页码
     */
    private void getFavorNews(int taskPage) {
        // Without a connection nothing is requested: the else branch posts message 1 to the shared
        // UI handler, still pushes favorData to the list and shows the reload view.
        if (Utils.detect(mContext)) {
            HashMap<String,String> map = new HashMap<String, String>();
            map.put("uid", preUtils.getString("id"));
            map.put("page", taskPage + "");
            map.put("type", "1");
            map.put("limit", "10");

            NetWorkTask favorTask;

            // Only a first, non-refresh load drives the loading page, whose pre-execute hides the
            // reload text and shows the spinner. For example, the call from onCreateView has
            // isRefresh false and taskPage 1, so the spinner shows; load-more for page 2 passes no
            // view.
            if (!isRefresh && taskPage <= 1) {
                favorTask = new NetWorkTask(new NetWorkTask.DefaultView() {
                    @Override
                    public void onPreExecute() {
                        show_reload.setVisibility(View.GONE);
                        load_pb.setVisibility(View.VISIBLE);
                    }
                }, 0, "http://api.app.example/u/favor", map,mContext);

            } else {
                favorTask = new NetWorkTask(null, 0, "http://api.app.example/u/favor", map, mContext);
            }
            favorTask.execute(new NetWorkTask.ResultHandler() {
                @Override
                public void handleResult(String result) {
                    // A null or empty reply and a page with no items both end in the reload view;
                    // a JSON parse failure leaves favorList null and takes the same path.
                    if(result != null && !"".equals(result)){
                        List<NewsEntity> favorList = null;
                        try{
                            favorList = JsonUtils.JsonToFavorNews(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (favorList != null && favorList.size() != 0) {
                            // Appends rather than replaces, so pages accumulate; callers that want
                            // a fresh list clear favorData first.
                            favorData.addAll(favorList);
                            setAdapter(favorData);
                            loadingPage.setVisibility(View.GONE);
                        } else {
                            // a refresh or a delete emptied favorData first, so the list is told
                            setAdapter(favorData);
                            reLoadData();
                        }

                    } else {
                        setAdapter(favorData);
                        reLoadData();
                    }
                    // Both completion calls run on every outcome, so neither the refresh header
                    // nor the load-more footer stays busy.
                    listfavorites.refreshComplete();
                    listfavorites.loadComplete();
                }
            });
        } else {
            Utils.getUIHandler(mContext).sendEmptyMessage(1);
            // a refresh emptied favorData before this check, so the list is told
            setAdapter(favorData);
            listfavorites.refreshComplete();
            listfavorites.loadComplete();
            reLoadData();
        }
    }

    /**
     * Turns the loading page into a retry button; a tap refetches page 1 without clearing
     * favorData or resetting page.
     */
    private void reLoadData() {
        show_reload.setVisibility(View.VISIBLE);
        load_pb.setVisibility(View.GONE);
        loadingPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFavorNews(1);
            }
        });
    }

    /**
     * 删除用户文章
     * @param position 删除项position
     */
    @Override
    public void deleteInfo(int position) {
        if (position <= favorData.size()) {
            // The row view is looked up at position + 1 minus the first visible position, so with
            // the list at the top favorData index 0 is child 1; an off-screen row gives null.
            LinearSlidingLayout deleteView = (LinearSlidingLayout)
                    listfavorites.getChildAt(position + 1 - listfavorites.getFirstVisiblePosition());

            if (deleteView != null) {
                deleteView.scrollWithoutDelay();
            }

            // The row is scrolled shut before the server request, and favorData is cleared and
            // refetched only when the removal reports success.
            NewsEntity entity = favorData.get(position);
            removeFavorNews(entity.getArticleId());

            listfavorites.priorPosition = -1;   //滑动删除先前position 初始化为－1
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is taken as one past the favorData index, so position 1 opens
        // favorData[0]; the detail screen gets the article id and image URL under InfoFragment's
        // keys.
        if (position <= favorData.size()) {
            NewsEntity news = favorData.get(position - 1);

            Intent intent = new Intent(mContext,NewsDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(InfoFragment.articleId, news.getArticleId());
            bundle.putString(InfoFragment.imgUrl, news.getImageUrl());
            intent.putExtras(bundle);
            startActivityForResult(intent,0);
        }
    }

    @Override
    public void OnScrollLoadMore() {
        // The counter is raised before the request and is not lowered if that page fails, so the
        // next scroll asks for the following page.
        ++page;
        isRefresh = false;
        getFavorNews(page);
    }

    @Override
    public void OnRefresh() {
        page = 1;
        isRefresh = true;
        // Cleared before the fetch so the reply replaces the list instead of extending it; if the
        // fetch fails, setAdapter still pushes the empty list.
        favorData.clear();
        getFavorNews(page);
    }

    private void removeFavorNews(String newsStr) {
        HashMap<String,String> map = new HashMap<String, String>();
        map.put("aid", newsStr);
        map.put("type", "1");
        map.put("uid",preUtils.getString("id"));
        NetWorkTask delTask = new NetWorkTask(null, 1, "http://api.app.example/u/favor/remove", map, mContext);
        delTask.execute(new NetWorkTask.ResultHandler() {
            @Override
            public void handleResult(String result) {
                // A null or empty reply, or success false, leaves the list unchanged; only success
                // true shows the toast and reloads page 1 from scratch.
                if (result == null || result.equals("")) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("success")) {
                        Utils.showToast(mContext, "删除成功");
                        page = 1;
                        isRefresh = true;
                        favorData.clear();
                        getFavorNews(page);
                    }
                }catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
