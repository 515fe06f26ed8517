/*
 * Lists past events with their title and start time, in a layout chosen by the caller that must
 * contain the oldEventTitle and oldEventsData views.
 */
package com.GardeLia.Adapter;

import android.content.Context;

import com.GardeLia.R;
import com.GardeLia.entitys.MeiHuaEventsEntity;
import com.GardeLia.utils.ViewHolder;

import java.util.List;

public class OldEventsAdapter extends CommonAdapter<MeiHuaEventsEntity>{
	public OldEventsAdapter(Context mContext,List<MeiHuaEventsEntity> datas,int layoutId) {
		super(mContext, datas, layoutId);
	}

	public void onDataChange(List<MeiHuaEventsEntity> datas){
	   this.mDatas=datas;
	   notifyDataSetChanged();
	}
	@Override
	public void convert(ViewHolder viewHolder, MeiHuaEventsEntity item,int position) {
		// The start time string is shown unchanged.
		viewHolder.setText(R.id.oldEventTitle, item.getTitle())
		   .setText(R.id.oldEventsData, item.getStartTime());
	}

}
