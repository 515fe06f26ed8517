/*
 * Shows the full comment list for one article, whose id arrives as the "articleId" intent extra,
 * loading ten comments per page as the user scrolls. Each page response is parsed into
 * CommentEntity objects and appended to commentAll, and the whole list is pushed to
 * CommentsAdapter. The first adapter call creates the adapter and registers this activity as the
 * load-more listener; later calls only refresh its data. Only the first page shows a blocking
 * loading dialog, while later pages load silently and then signal completion to the list view.
 */
package com.GardeLia.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.GardeLia.Adapter.CommentsAdapter;
import com.GardeLia.R;
import com.GardeLia.entitys.CommentEntity;
import com.GardeLia.handler.NetWorkTask;
import com.GardeLia.handler.NetWorkTask.DefaultView;
import com.GardeLia.handler.NetWorkTask.ResultHandler;
import com.GardeLia.utils.JsonUtils;
import com.GardeLia.utils.Utils;
import com.GardeLia.views.Loading;
import com.GardeLia.views.TitleRightTextView;
import com.GardeLia.views.UpLoadMoreView;
import com.GardeLia.views.UpLoadMoreView.ILoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreCommentActivity extends BaseActivity implements ILoadMoreListener{


    private String articleId;
    private int totalComment;
    private RelativeLayout relative;
    private CommentsAdapter commentAdapter;
    /**
     * Page to request next; it starts at 1, is incremented before each scroll-triggered load and
     * is never reset.
     */
    private int page=1;
    /**
     * Holds the comments from every loaded page and is the list handed to the adapter on each
     * refresh.
     */
    private List<CommentEntity> commentAll = new ArrayList<CommentEntity>();
    private UpLoadMoreView upload_comment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_morecomment);
        articleId = getIntent().getStringExtra("articleId");
        initViews();
        titleInit();
        getComments(page,articleId);
        // Called with the still-empty list so the adapter and scroll listener are in place before
        // the first response; the response then takes the onDataChange branch.
        setCommentAdapter(commentAll);
    }

    /**
     * initViews （初始化试图）
     */
    private void initViews() {
        relative = (RelativeLayout) findViewById(R.id.title);
        upload_comment = (UpLoadMoreView) findViewById(R.id.upload_comment);
    }

    /**
     * titleInit （标题拦初始化）
     */
    private void titleInit() {

        TitleRightTextView titleRight = new TitleRightTextView(relative);
        titleRight.setTitle(R.drawable.back, "更多评论", null);
        titleRight.setListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MoreCommentActivity.this.finish();
            }

        }, null);

    }

    /**
     * 设置评论适配器
     */
    private void setCommentAdapter(List<CommentEntity> commentAll) {
        if(commentAdapter == null){
            commentAdapter = new CommentsAdapter(this, commentAll);
            upload_comment.setOnloadMoreListener(this);
            upload_comment.setAdapter(commentAdapter);
        }else{
            commentAdapter.onDataChange(commentAll);
        }

    }

    /**
     * getComments  获取评论
     */
    @SuppressLint("NewApi")
    private void getComments(int page,String articleId) {

        if(Utils.detect(this)){
            HashMap<String,String> map=new HashMap<String,String>();
            map.put("page", page+"");
            map.put("aid", articleId);
            map.put("limit", "10");
            NetWorkTask comments = null;
            // Page 1 gets a DefaultView that shows the loading dialog before executing; later
            // pages pass null, so scrolling is not interrupted.
            if(page>1){
                comments = new NetWorkTask(null, 0, "http://api.example/a/comments", map, this);
            }else{
                comments = new NetWorkTask(new DefaultView() {
                    @Override
                    public void onPreExecute() {
                        Loading.show(MoreCommentActivity.this, "正在玩命加载...", density);
                    }
                },0, "http://api.example/a/comments", map, this);

            }

            comments.execute(new ResultHandler() {

                @Override
                public void handleResult(String s) {
                    // The dialog is cancelled for every response, including later pages where it
                    // was never shown.
                    Loading.cancel();
                    if(s != null && !s.equals("")){
                        List<CommentEntity> commentData= new ArrayList<CommentEntity>();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(s);
                            if(jsonObject.getBoolean("success")){
                                JSONObject subObj = jsonObject.getJSONObject("data");
                                JSONArray rowsArray = subObj.getJSONArray("rows");
                                totalComment = subObj.getInt("total");
                                // An empty rows array means nothing lies beyond this page. A toast
                                // says so and nothing is appended, though page has already been
                                // advanced.
                                if(rowsArray != null && rowsArray.length()>0){
                                    for(int i=0;i<rowsArray.length();i++){

                                        CommentEntity comment = new CommentEntity();
                                        JSONObject subRowsObj = rowsArray.getJSONObject(i);
                                        comment.setCommentTitle(subRowsObj.getString("userName"));
                                        comment.setComment(subRowsObj.getString("content"));
                                        // createTime is read as a long and turned into display
                                        // text by JsonUtils.dateFormatString.
                                        comment.setDate(JsonUtils.dateFormatString(subRowsObj.getLong("createTime")));
                                        commentData.add(comment);

                                    }
                                    // New rows are appended in server order, so each page stacks
                                    // after the earlier ones.
                                    commentAll.addAll(commentData);
                                    setCommentAdapter(commentAll);
                                }else{
                                    Utils.showToast(MoreCommentActivity.this, "没有更多了");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // Runs for every response, whether parsed or not, so the load-more footer
                    // always stops.
                    upload_comment.loadComplete();


                }


            });

        }else{
            // When Utils.detect returns false, no request is made; message 1 goes to the UI
            // handler and loadComplete is not called.
            Utils.getUIHandler(this).sendEmptyMessage(1);
        }
    }

    @Override
    public void onScrollLoad() {
        // page is advanced before the request, so the value sent is the new number; the first
        // scroll sends 2.
        page++;
        getComments(page, articleId);
    }

}
