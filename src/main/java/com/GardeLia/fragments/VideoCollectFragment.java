/*
 * Lists the user's favorited videos (favor type "2") in a paged, pull-to-refresh list with per-row
 * delete, and opens the player for a tapped entry. getFavorNews posts the uid, page, type and a
 * limit of 10, then appends the parsed entries to favorData, the single list shared with the
 * adapter. OnRefresh and a successful delete clear favorData and load page 1 again, while
 * OnScrollLoadMore advances page. After every reply or offline attempt, the adapter is created or
 * told of the data and the list's refresh and load states are ended.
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
import com.GardeLia.activity.PlayVideoActivity;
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

public class VideoCollectFragment extends Fragment implements SlidingListView.onScrollListener
        , DeleteInterface,AdapterView.OnItemClickListener{

    private FavorAdapter fAdapter;
    private LinearLayout loadingPage;
    private SlidingListView listfavorites;
    private TextView show_reload;
    private ProgressBar load_pb;
    /**
     * Handed to the adapter when it is created; later loads change this same list in place and
     * pass it again.
     */
    private List<NewsEntity> favorData;
    private Context mContext;
    /**
     * Last page requested. It is raised before a load-more and lowered again when that load gets
     * no reply or cannot run.
     */
    private int page = 1;
    /**
     * True after a pull-to-refresh or a delete and false after a load-more. Together with the page
     * number, it keeps the loading indicator to the very first load.
     */
    private boolean isRefresh = false;
    private SharedPreUtils preUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        favorData = new ArrayList<>();
        View view = inflater.inflate(R.layout.fragment_favor,container,false);
        preUtils = SharedPreUtils.getInstance(mContext);
        initViews(view);
        // First load: page 1 with isRefresh false, so the loading indicator is shown.
        getFavorNews(1);
        return view;
    }

    private void initViews(View view) {
        loadingPage = (LinearLayout) view.findViewById(R.id.defalut_view);
        show_reload = (TextView) view.findViewById(R.id.show_reload);
        load_pb = (ProgressBar) view.findViewById(R.id.load_pb);
        listfavorites = (SlidingListView) view.findViewById(R.id.listfavorites);
        listfavorites.setOnItemClickListener(this);
    }

    /**
     * The first call creates the adapter with this fragment as its delete callback and registers
     * the refresh and load-more listener, so those callbacks start only after the first result.
     * Later calls just pass the list on.
     */
    private void setAdapter(List<NewsEntity> favorList) {
        if (fAdapter == null){
            fAdapter = new FavorAdapter(mContext,favorList,this,true);
            listfavorites.setAdapter(fAdapter);
            listfavorites.setOnScrollListener(this);

        }else {
            fAdapter.onFavorDataChange(favorList);
        }
    }

    /**
     * The parameter page shadows the field: the checks below read the parameter, while this.page
     * and VideoCollectFragment.this.page change the field.
     */
    private void getFavorNews(int page) {

        if (Utils.detect(mContext)){
            HashMap<String, String> map = new HashMap<>();
            map.put("uid",preUtils.getString("id"));
            map.put("page",page+"");
            map.put("type","2");
            map.put("limit","10");
            NetWorkTask favorTask = null;
            // Refreshes and load-mores run without a loading view; only the first page-1 load gets
            // one.
            if (isRefresh || page > 1){
                favorTask = new NetWorkTask(null,
                        0, "http://api.example/u/favor",map,mContext);
            }else {
                // first load shows the loading indicator
                favorTask = new NetWorkTask(new NetWorkTask.DefaultView() {
                    @Override
                    public void onPreExecute() {
                        show_reload.setVisibility(View.GONE);
                        load_pb.setVisibility(View.VISIBLE);
                    }
                },
                        0, "http://api.example/u/favor",map,mContext);
            }
            favorTask.execute(new NetWorkTask.ResultHandler() {
                @Override
                public void handleResult(String s) {
                   // A non-empty reply is parsed. A parse error or an empty result adds nothing
                   // and keeps the page number, so an empty last page still counts as loaded.
                   if(s!=null&&!"".equals(s)){
                       List<NewsEntity> newsEntityList = null;
                       try {
                           newsEntityList  = JsonUtils.JsonToFavorNews(s);
                       } catch (JSONException e) {
                           e.printStackTrace();
                       }
                       if (newsEntityList != null && newsEntityList.size() != 0){

                           favorData.addAll(newsEntityList);
                       }


                   }else if (page > 1){
                       // a failed load-more gives its page back
                       VideoCollectFragment.this.page--;
                   }
                    // a refresh or a delete emptied favorData first, so the list is told on every outcome
                    setAdapter(favorData);
                    // The overlay is hidden on every reply, including empty ones.
                    loadingPage.setVisibility(View.GONE);
                    listfavorites.refreshComplete();
                    listfavorites.loadComplete();
                }
            });
        }else {
            // Offline: message 1 goes to the handler supplied by Utils, and the overlay switches
            // to its tap-to-reload state.
            Utils.getUIHandler(mContext).sendEmptyMessage(1);
            if (page > 1){
                // a load-more that cannot run gives its page back
                this.page--;
            }
            // a refresh emptied favorData before this check, so the list is told
            setAdapter(favorData);
            listfavorites.refreshComplete();
            listfavorites.loadComplete();
            reLoadData();
        }
    }

    /**
     * Shows the reload text instead of the progress bar. A tap on the overlay calls
     * getFavorNews(1) without clearing favorData or resetting the page field.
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

    @Override
    public void deleteInfo(int position) {
        // position is an index into favorData. The list's child index adds 1 for row 0 ahead of
        // the data rows and subtracts the first visible position; for example, position 2 with
        // first visible 1 gives child 2.
        if (position<=favorData.size()){
            LinearSlidingLayout selectView = (LinearSlidingLayout)listfavorites.
                    getChildAt(position+1 - listfavorites.getFirstVisiblePosition());
            if (selectView != null){
                selectView.scrollWithoutDelay();
            }
            NewsEntity news = favorData.get(position);
            // The entry is only removed on the server here; favorData changes when a successful
            // reply reloads page 1.
            removeFavorNews(news.getArticleId());
            listfavorites.priorPosition = -1;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions start with an extra row at 0, so the entry is position - 1, and tapping
        // the first video gives position 1 and favorData.get(0). Integer.valueOf throws
        // NumberFormatException for a non-numeric article id.
        if (position<=favorData.size()){
            NewsEntity favor = favorData.get(position-1);
            Intent playIntent = new Intent(mContext,PlayVideoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("from","creative");
            bundle.putBoolean("video_isVIP",true);
            bundle.putInt("VideoDetailId",Integer.valueOf(favor.getArticleId()));
            playIntent.putExtras(bundle);
            startActivity(playIntent);
        }
    }

    @Override
    public void OnScrollLoadMore() {
        // Page is raised before the request; getFavorNews lowers it again when no reply arrives.
        page++;
        isRefresh = false;
        getFavorNews(page);
    }

    @Override
    public void OnRefresh() {
        // Clearing before the request makes the reply replace the list instead of appending to it.
        page = 1;
        isRefresh = true;
        favorData.clear();
        getFavorNews(page);
    }

    /**
     * Posts the article id, type "2" and uid. On success it shows a toast and reloads page 1 into
     * a cleared list; a reply without success, or an empty one, leaves the list unchanged with no
     * message.
     */
    private void removeFavorNews(String articleId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("aid",articleId);
        map.put("type","2");
        map.put("uid",preUtils.getString("id"));
        NetWorkTask delTask = new NetWorkTask(null,1, "http://api.example/u/favor/remove",map,mContext);
        delTask.execute(new NetWorkTask.ResultHandler() {
            @Override
            public void handleResult(String s) {
                if (s!=null&&!s.equals("")){
                    try {
                        JSONObject object = new JSONObject(s);
                        if (object.getBoolean("success")){
                            Utils.showToast(mContext,"删除成功");
                            page = 1;
                            isRefresh = true;
                            favorData.clear();
                            getFavorNews(page);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
