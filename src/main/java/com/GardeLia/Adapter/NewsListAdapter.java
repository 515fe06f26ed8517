/*
 * Shows news rows with a title, category, read count, publish date and thumbnail, and colours the
 * title differently once the item is marked as clicked.
 */
package com.GardeLia.Adapter;

import android.content.Context;
import android.widget.TextView;

import com.GardeLia.R;
import com.GardeLia.entitys.NewsEntity;
import com.GardeLia.utils.ViewHolder;

import java.util.List;

public class NewsListAdapter extends CommonAdapter<NewsEntity> {

	private Context context;

	public NewsListAdapter(Context context,List<NewsEntity> newsList) {
		super(context,newsList, R.layout.activity_listitem);
		this.context=context;
	}
	 public void onDataChange(List<NewsEntity> newsList) {
		 this.mDatas=newsList;
     	 notifyDataSetChanged();
     }
	public void convert(ViewHolder viewHolder, NewsEntity item,int position) {
		TextView title=viewHolder.getView(R.id.title);
		TextView category=viewHolder.getView(R.id.category);
		TextView date=viewHolder.getView(R.id.date);
		TextView readCount=viewHolder.getView(R.id.readCount);
		// Both branches set the colour, so a recycled row never keeps the clicked colour of its
		// previous item.
		if(item.isClick()){
			title.setTextColor(context.getResources().getColor(R.color.click_color));
		}else{
			title.setTextColor(context.getResources().getColor(R.color.black));
		}
		title.setText(item.getTitle());
		category.setText(item.getCategory());
		// Appending "" turns the count into text, because setText with a bare int would treat the
		// value as a resource id.
		readCount.setText(item.getViewCount()+"");
		date.setText(item.getPublishTime());
		// The image path is appended to a fixed upload base address.
		viewHolder.setImageUrl(R.id.img_summary,"http://image.meihua.info:808/upload/"+item.getImageUrl());
	}
}
