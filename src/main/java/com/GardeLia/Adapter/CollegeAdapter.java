/*
 * Binds a list of HashMap rows to item views, each with a name, an optional update badge and a
 * remotely loaded rounded image. Rows are reused through a Holder kept in each view's tag, so
 * child views are looked up only when a view is first inflated. dataChange swaps the backing list
 * and redraws, and getView reads the keys "HaveNew", "Name" and "SubjectSmallImage" from each map.
 */
package com.GardeLia.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.GardeLia.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

public class CollegeAdapter extends BaseAdapter {
ArrayList datas;
LayoutInflater inflater;
int padding;
class Holder{
	TextView videoSource;
	TextView videoIsVIP;
	ImageView collegeImg;
}
public CollegeAdapter(Context mContext,ArrayList datas,float density){
	this.datas=datas;
	inflater=LayoutInflater.from(mContext);
	// Converts 12 dp to pixels; with density 2.0, padding is 24 px.
	padding=(int)(12*density);
}
public void dataChange(ArrayList datas){
	this.datas=datas;
	notifyDataSetChanged();
}
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	   Holder holder=null;
	   if(convertView==null){
		   convertView=inflater.inflate(R.layout.college_item, parent,false);
		   holder=new Holder();
		   holder.videoIsVIP=(TextView)convertView.findViewById(R.id.showVideoIsVIP);
		   holder.videoSource=(TextView)convertView.findViewById(R.id.showVideoSource);
		   holder.collegeImg=(ImageView)convertView.findViewById(R.id.collegeImage);
		   convertView.setTag(holder);
	   }else{
		   holder=(Holder)convertView.getTag();
	   }
	   // Each element must be a HashMap, and "HaveNew" must hold a non-null Boolean because it is
	   // unboxed in the test below.
	   HashMap<String,Object> item=(HashMap<String,Object>)datas.get(position);
	   Boolean isNew=(Boolean)item.get("HaveNew");
	   if (isNew) {
		   holder.videoIsVIP.setVisibility(TextView.VISIBLE);
		   holder.videoIsVIP.setText("有更新");
		   holder.videoIsVIP.setBackgroundResource(R.drawable.freebg);
	   }else{
	    // Both branches set the visibility, so a recycled row that showed the badge is hidden
	    // again here.
	    holder.videoIsVIP.setVisibility(TextView.GONE);
	   }
	   holder.videoSource.setText((String)item.get("Name"));
	    // The stub image shows while loading, and the fallback drawable covers an empty URL or a
	    // failure. Images are cached in memory and on disk, and corners are rounded with radius 5.
	    DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_small)
		.showImageForEmptyUri(R.drawable.two)
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.showImageOnFail(R.drawable.two)
		.displayer(new RoundedBitmapDisplayer(5))
		.build();
	   ImageLoader.getInstance().displayImage((String)item.get("SubjectSmallImage"), holder.collegeImg , options);
	   // With padding 24, even positions get (24, 24, 24, 0) and odd positions get (0, 24, 24, 0),
	   // with no left padding.
	   if(position%2==0){
		   convertView.setPadding(padding, padding, padding, 0);
	   }else{
		   convertView.setPadding(0, padding, padding, 0);
	   }
	   return convertView;
	}

}
