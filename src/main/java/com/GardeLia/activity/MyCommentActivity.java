/*
 * Lists the logged-in user's own comments, five per page, with pull-to-refresh,
 * scroll-to-load-more and per-item deletion. getComments is the single loading path: onCreate,
 * onRefresh, onScrollLoad and deleteInfo all set page and isRefresh and then call it. Its callback
 * appends to mDataset, clearing it first when isRefresh is set. The adapter is created once, with
 * this activity as both the load listener and the delete callback, and later loads only refresh
 * its data. Leaving through the title button or the Back key always returns result code 1.
 */
package com.GardeLia.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.GardeLia.Adapter.CommentListAdapter;
import com.GardeLia.R;
import com.GardeLia.entitys.CommentEntity;
import com.GardeLia.handler.NetWorkTask;
import com.GardeLia.handler.NetWorkTask.DefaultView;
import com.GardeLia.handler.NetWorkTask.ResultHandler;
import com.GardeLia.interfaces.DeleteInterface;
import com.GardeLia.utils.JsonUtils;
import com.GardeLia.utils.SharedPreUtils;
import com.GardeLia.utils.Utils;
import com.GardeLia.views.Loading;
import com.GardeLia.views.PullRefreshUpLoadView;
import com.GardeLia.views.PullRefreshUpLoadView.ISearchloadListener;
import com.GardeLia.views.TitleRightTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

@SuppressWarnings("deprecation")
public class MyCommentActivity extends BaseActivity implements ISearchloadListener,DeleteInterface{


    private PullRefreshUpLoadView listComment;
    private RelativeLayout title;
    private CommentListAdapter mAdapter;
    /**
     * True after a pull-to-refresh or a delete. It makes the next response replace the list
     * instead of extending it, and it suppresses the loading dialog on page 1.
     */
    private boolean isRefresh;
    private SharedPreUtils preUtils;
    private List<CommentEntity> mDataset = new ArrayList<CommentEntity>();
    /**
     * Current page; onRefresh and deleteInfo reset it to 1, and onScrollLoad advances it.
     */
    private int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycomment);
        preUtils = SharedPreUtils.getInstance(this);
        initViews();
        getComments(page);
        // Installs the adapter and listeners on the empty list before the first response arrives.
        setmAdapter(mDataset);
    }

    /**
     * initViews（初始化视图）
     */
    private void initViews() {

        title = (RelativeLayout) findViewById(R.id.title);

        TitleRightTextView titleRight = new TitleRightTextView(title);
        titleRight.setTitle(R.drawable.back, getString(R.string.my_comment_text), null);
        titleRight.setListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MyCommentActivity.this.setResult(1);
                MyCommentActivity.this.finish();
            }

        }, null);

        listComment = (PullRefreshUpLoadView) findViewById(R.id.comment_list);

    }

    /**
     * 设置适配器
     */
    private void setmAdapter(List<CommentEntity> mDataset) {

        if (mAdapter == null) {
            mAdapter = new CommentListAdapter(this, mDataset, this);
            listComment.setSearchOnloadListener(this);
            listComment.setAdapter(mAdapter);
        } else {

            mAdapter.onDataChange(mDataset);
        }

    }

    /**
     * 获取评论
     */
    private void getComments(int page)  {

        if (Utils.detect(MyCommentActivity.this)) {
            HashMap<String, String> map = new HashMap<String, String>();
            NetWorkTask netAsynTask;
            map.put("page", page + "");
            map.put("limit", "5");
            map.put("uid", preUtils.getString("id"));
            // The loading dialog appears only for the initial page-1 load, not for refreshes or
            // later pages.
            if (page > 1) {
                netAsynTask = new NetWorkTask(null, 0, "http://api.example/u/comment", map, this);
            } else {
                if (isRefresh) {
                    netAsynTask = new NetWorkTask(null, 0,
                            "http://api.example/u/comment", map,
                            this);

                } else {
                    netAsynTask = new NetWorkTask(new DefaultView() {
                        @SuppressLint("NewApi")
                        @Override
                        public void onPreExecute() {
                            Loading.show(MyCommentActivity.this, "正在玩命加载中...", density);
                        }
                    }, 0, "http://api.example/u/comment",
                            map, this);

                }

            }


            netAsynTask.execute(new ResultHandler() {

                @Override
                public void handleResult(String s) {
                    Loading.cancel();
                    if (s != null && !s.equals("")) {
                        // Clearing waits until a non-empty response has arrived, so a refresh that
                        // returns nothing keeps the old list visible.
                        if (isRefresh) {
                            mDataset.clear();
                        }
                        List<CommentEntity> resultData = null;
                        try {
                            // A parse failure leaves resultData null, so nothing is appended, but
                            // the adapter is still refreshed.
                            resultData = JsonUtils.jsonToComments(s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.showToast(MyCommentActivity.this, "参数解析异常");
                        }
                        if (resultData != null && resultData.size() > 0) {

                            mDataset.addAll(resultData);
                        }
                        setmAdapter(mDataset);

                    } else {
                        // A null or empty response is reported as the user having no comments,
                        // whichever page was requested.
                        Utils.showToast(MyCommentActivity.this, "您还没有任何评论");
                    }
                    // Both indicators are completed because the same call serves refresh and
                    // load-more.
                    listComment.refreshComplete();
                    listComment.loadComplete();

                }

            });

        }else{
            Utils.showToast(this, "请连接网络");
            // Rolling page back makes the next scroll ask for the same page again. After failing
            // on page 3, page becomes 2 and the next scroll requests 3.
            if (page > 1) this.page--;
            listComment.refreshComplete();
            listComment.loadComplete();
        }

    }



    @SuppressLint("NewApi")
    private void delComment(String commentId){

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", commentId);
        map.put("uid", preUtils.getString("id"));
        // The remove request carries the comment id and user id; it runs with an empty argument
        // and no result handler, so its outcome is not checked here.
        NetWorkTask delAsynTask = new NetWorkTask(null, 1,
                "http://api.example/u/comment/remove", map, this);
        delAsynTask.execute("");

    }


    @Override
    public void onScrollLoad() {
        page++;

        isRefresh = false;
        getComments(page);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MyCommentActivity.this.setResult(1);
            MyCommentActivity.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRefresh() {
        page =1;
        isRefresh = true;
        getComments(page);
    }

    @Override
    public void deleteInfo(int position) {
        // position indexes mDataset directly, so it must fall within the comments loaded so far.
        CommentEntity comment = mDataset.get(position);
        this.delComment(comment.getCommentId());
        // Once the remove request is sent, the list is reloaded from page 1 and fully replaced.
        page =1;
        isRefresh = true;
        getComments(page);
    }

}
