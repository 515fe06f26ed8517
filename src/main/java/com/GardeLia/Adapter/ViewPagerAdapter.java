/*
 * Uses the same looping-pager scheme as the video banner, but for news. When a view is tapped, it
 * opens the news detail screen with the article id and image URL of the NewsEntity at the same
 * index. Positions fold onto views by modulo, so newsEntities needs at least as many entries as
 * viewList.
 */
package com.GardeLia.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.GardeLia.activity.NewsDetailActivity;
import com.GardeLia.entitys.NewsEntity;
import com.GardeLia.fragments.InfoFragment;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private ArrayList<View> viewList;
    private Context context;
    private List<NewsEntity> newsEntities;

    public ViewPagerAdapter(ArrayList<View> viewList, Context context, List<NewsEntity> newsEntities){
        this.viewList = viewList;
        this.context = context;
        this.newsEntities = newsEntities;
    }

    @Override
    public int getCount() {
        // This near-endless count makes the pager swipe indefinitely, and position %
        // viewList.size() picks the real page.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Views stay attached here, so the same view objects are handed back when positions repeat.
     */
    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {

    }

    @Override
    public Object instantiateItem(ViewGroup container,final int position) {
        try {
            // Example: with 4 views, position 10 shows view 2. Adding a view that is still
            // attached throws, and the catch block swallows that.
            container.addView(viewList.get(position % viewList.size()), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //点击进入新闻详情事件
        viewList.get(position % viewList.size()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is indexed by viewList.size(), not by the news list size, so entry i of
                // newsEntities belongs to view i.
                NewsEntity news = newsEntities.get(position % viewList.size());
                Intent detailIntent = new Intent(context,NewsDetailActivity.class);
                Bundle bundle = new Bundle();
                // The extras use InfoFragment's shared key constants, so the receiving screen must
                // read the same keys.
                bundle.putString(InfoFragment.articleId,news.getArticleId());
                bundle.putString(InfoFragment.imgUrl,news.getImageUrl());
                detailIntent.putExtras(bundle);
                context.startActivity(detailIntent);
            }
        });
        return viewList.get(position % viewList.size());
    }

}
