/*
 * Shows a looping banner of video views in a pager, and a tap on any page opens the video player
 * for the entry at the same index in videoList. getCount reports an effectively endless length,
 * and instantiateItem maps every pager position back onto viewList with a modulo. So viewList must
 * not be empty, and videoList must hold an entry for each view index.
 */
package com.GardeLia.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.GardeLia.activity.PlayVideoActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoBannerAdapter extends PagerAdapter {

    private ArrayList<View> viewList;
    private Context context;
    private ArrayList videoList;

    public VideoBannerAdapter(ArrayList<View> viewList, Context context, ArrayList videoList){
        this.viewList = viewList;
        this.context = context;
        this.videoList = videoList;
    }

    @Override
    public int getCount() {
        // The huge count lets the user keep swiping in either direction, and the real page is
        // always position % viewList.size().
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {

    }

    @Override
    public Object instantiateItem(ViewGroup container,final int position) {
        try {
            // Example: with 3 views, position 7 reuses view 1. destroyItem never detaches views,
            // so re-adding a view that still has a parent throws, and the catch absorbs it.
            container.addView(viewList.get(position % viewList.size()), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //点击进入视频详情事件
        viewList.get(position % viewList.size()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each entry must be a map with a String "from" and an Integer "Id". A missing Id
                // fails when the null Integer is unboxed for putInt.
                HashMap bannerMap = (HashMap) videoList.get(position % viewList.size());
                Intent collegeIntent = new Intent(context, PlayVideoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("from", (String) bannerMap.get("from"));
                bundle.putInt("VideoDetailId",(Integer) bannerMap.get("Id"));
                collegeIntent.putExtras(bundle);
                context.startActivity(collegeIntent);
            }
        });
        return viewList.get(position % viewList.size());
    }

}
