/*
 * Fills course grid cells from HashMap rows using the keys "IsVIP", "CourseImage", "Company",
 * "Name" and "Duration", in the same gridview_item layout that GridCreativeAdapter uses.
 */
package com.GardeLia.Adapter;

import android.content.Context;
import android.widget.TextView;

import com.GardeLia.R;
import com.GardeLia.utils.ViewHolder;

import java.util.HashMap;
import java.util.List;

public class GridViewAdapter extends CommonAdapter<HashMap<String,Object>>{

	public GridViewAdapter(Context mContext,List<HashMap<String,Object>> datas) {
		super(mContext, datas, R.layout.gridview_item);
	}
	 public void dataChange(List<HashMap<String,Object>> datas){
	       this.mDatas=datas;
	    notifyDataSetChanged();
		}

	

	@Override
	public void convert(ViewHolder viewHolder, HashMap<String, Object> item,int position) {
		   TextView videoIsVIP=(TextView)viewHolder.getView(R.id.showVideoIsVIP);
		   TextView videoTitle=(TextView)viewHolder.getView(R.id.showVideoTitle);
		   TextView videoSource=(TextView)viewHolder.getView(R.id.showVideoSource);
		   TextView videoSize=(TextView)viewHolder.getView(R.id.showVideoSize);
		   // "IsVIP" must hold a non-null Boolean, and each branch sets both the badge text and
		   // the background.
		   if((Boolean)item.get("IsVIP")){
			   videoIsVIP.setText("VIP");
			   videoIsVIP.setBackgroundResource(R.drawable.vipbg);
		   }else{
			   videoIsVIP.setText("免费");
			   videoIsVIP.setBackgroundResource(R.drawable.freebg);
		   }
		   viewHolder.setVideoImage(R.id.gridItem, (String)item.get("CourseImage"));
		   videoSource.setText((String)item.get("Company"));
		   videoTitle.setText((String)item.get("Name"));
		   // Unlike GridCreativeAdapter, "Duration" is cast to String here, so the map must store
		   // it as a String rather than a number.
		   videoSize.setText((String)item.get("Duration"));
	}

	
}
