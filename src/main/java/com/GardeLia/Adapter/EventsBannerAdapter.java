/*
 * Feeds a pager with a fixed set of banner views made to look endless: the count is
 * Integer.MAX_VALUE and each position is folded onto viewList by modulo. Tapping a banner opens
 * the event detail screen for the event at the same index. The screen receives that event's id and
 * a sign-up flag of true in its extras.
 */
package com.GardeLia.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.GardeLia.activity.EventsDetailActivity;
import com.GardeLia.entitys.MeiHuaEventsEntity;

import java.util.ArrayList;
import java.util.List;

public class EventsBannerAdapter extends PagerAdapter {
	private ArrayList<View> viewList;
	private Context context;
    private List<MeiHuaEventsEntity>eventEntities;
	public EventsBannerAdapter(ArrayList<View> viewList, Context context,List<MeiHuaEventsEntity> eventEntities) {
		this.viewList = viewList;
		this.context = context;
		this.eventEntities=eventEntities;
		
	}
   @Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	} 
	@Override
	public Object instantiateItem(ViewGroup container,final int position) {
		try {
			// viewList must not be empty, or the modulo divides by zero; with 3 views, position 7
			// maps to view 1. addView throws if the view is still attached for another position,
			// and that exception is only printed, so the view is returned anyway.
			container.addView(viewList.get(position % viewList.size()), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The listener is replaced on each instantiation, but any position maps to the same index
		// as the view it is attached to.
		viewList.get(position%viewList.size()).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Assumes eventEntities holds at least as many items as viewList, since the same
				// index is used for both.
				MeiHuaEventsEntity event=eventEntities.get(position%viewList.size());
				Intent detailIntent=new Intent(context, EventsDetailActivity.class);

				Bundle bundle=new Bundle();
				bundle.putString("eventid", event.getId());
				bundle.putBoolean("signUpStatus",true);
				detailIntent.putExtras(bundle);

				context.startActivity(detailIntent);
			}
		});
		return viewList.get(position % viewList.size());
	}

	@Override
	public int getCount() {
		// This gives the pager an effectively unbounded number of pages, whose content repeats
		// every viewList.size() pages.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		// This works because instantiateItem returns the page view itself as the key object.
		return view == o;
	}

}
