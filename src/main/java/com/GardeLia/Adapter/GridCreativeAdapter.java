/*
 * Fills grid cells from HashMap rows with a VIP or free badge, a thumbnail, a title, an area name
 * and a duration. It shares the gridview_item layout with GridViewAdapter but reads different
 * keys: "IsVIP", "thumbImage", "title", "areaName" and "duration".
 */
package com.GardeLia.Adapter;

import android.content.Context;
import android.widget.TextView;

import com.GardeLia.R;
import com.GardeLia.utils.ViewHolder;

import java.util.HashMap;
import java.util.List;

public class GridCreativeAdapter extends CommonAdapter<HashMap<String,Object>>{

	public GridCreativeAdapter(Context mContext,List<HashMap<String,Object>> datas) {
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
		   // "IsVIP" must hold a non-null Boolean. Both branches set the text and background, so a
		   // recycled cell never keeps a stale badge.
		   if((Boolean)item.get("IsVIP")){
			   videoIsVIP.setText("VIP");
			   videoIsVIP.setBackgroundResource(R.drawable.vipbg);
		   }else{
			   videoIsVIP.setText("免费");
			   videoIsVIP.setBackgroundResource(R.drawable.freebg);
		   }
		   viewHolder.setVideoImage(R.id.gridItem, (String)item.get("thumbImage"));
		   videoTitle.setText((String)item.get("title"));
		   videoSource.setText((String)item.get("areaName"));
		   // Concatenating with an empty string accepts any type: Integer 90 gives "90", and a
		   // missing key gives "null".
		   videoSize.setText(""+item.get("duration"));
	}
	

}
