/*
 * Shows favourite items with a title, category, date, image and a delete button per row. Whether
 * the rows are videos or articles is fixed by a flag at construction. Delete goes straight to the
 * DeleteInterface with the row position and no confirmation, and onFavorDataChange replaces the
 * shown list.
 */
package com.GardeLia.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.GardeLia.R;
import com.GardeLia.entitys.NewsEntity;
import com.GardeLia.interfaces.DeleteInterface;
import com.GardeLia.utils.ViewHolder;

import java.util.List;

public class FavorAdapter extends CommonAdapter<NewsEntity>{
	private boolean isVideo;
	private DeleteInterface deleteInterface;
	public FavorAdapter(Context mContext,List<NewsEntity>favorList,DeleteInterface deleteInterface,boolean isVideo) {
		super(mContext,favorList, R.layout.favor_item);
		// mContext is inherited from CommonAdapter and is assigned again here.
		this.mContext=mContext;
		this.deleteInterface=deleteInterface;
		this.isVideo=isVideo;
	}
	 /**
	  * Shows the given list in place of the one passed at construction.
	  */
	 public void onFavorDataChange(List<NewsEntity> favorList) {
		 this.mDatas=favorList;
     	 notifyDataSetChanged();
     }

	@Override
	public void convert(ViewHolder viewHolder, NewsEntity item,final int position) {
		TextView title=(TextView)viewHolder.getView(R.id.favor_title);
		TextView category=(TextView)viewHolder.getView(R.id.favor_category);
		TextView date=(TextView)viewHolder.getView(R.id.favor_date);
		TextView showSummary=(TextView)viewHolder.getView(R.id.showSummary);
		TextView delete=(TextView)viewHolder.getView(R.id.delete);
		ImageView imgMark=(ImageView)viewHolder.getView(R.id.img_mark);
		title.setText(item.getTitle());
		date.setText(item.getPublishTime());
		category.setText(item.getCategory());
		// Video rows hide the mark, show the summary and use the image URL as given. Article rows
		// show the mark, drop the summary and prefix the image path with a fixed upload base
		// address. Both branches set the visibility of both views, so recycled rows are reset.
		if(isVideo){
			imgMark.setVisibility(View.INVISIBLE);
			showSummary.setVisibility(View.VISIBLE);
			showSummary.setText(item.getSummary());
			viewHolder.setImageUrl(R.id.favor_img_summary,item.getImageUrl());
		}else{
		imgMark.setVisibility(View.VISIBLE);
		showSummary.setVisibility(View.GONE);	
		viewHolder.setImageUrl(R.id.favor_img_summary,"http://image.meihua.info:808/upload/"+item.getImageUrl());
		}
		// The listener is reset on each bind, so position always matches the item now shown in the
		// row.
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteInterface.deleteInfo(position);
			}
		});
	}

}
