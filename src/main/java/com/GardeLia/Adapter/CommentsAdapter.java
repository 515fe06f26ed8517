/*
 * Fills a read-only comment row with the comment's title, date and text through CommonAdapter's
 * ViewHolder; onDataChange replaces the shown list.
 */
package com.GardeLia.Adapter;

import android.content.Context;

import com.GardeLia.R;
import com.GardeLia.entitys.CommentEntity;
import com.GardeLia.utils.ViewHolder;

import java.util.List;

public class CommentsAdapter extends CommonAdapter<CommentEntity>{
	protected List<CommentEntity>comments;
	public CommentsAdapter(Context mContext,List<CommentEntity>comments) {
		super(mContext, comments, R.layout.news_comments_item);
		// comments keeps the constructor's list, while onDataChange replaces only mDatas, so
		// afterwards the two can refer to different lists.
		this.comments=comments;
	}
	 /**
	  * Shows the given list in place of the one passed at construction.
	  */
	 public void onDataChange(List<CommentEntity> comments) {
		 this.mDatas=comments;
     	 notifyDataSetChanged();
     }

	@Override
	public void convert(ViewHolder viewHolder, CommentEntity item,int position) {
		// setText returns the ViewHolder, which lets the three calls chain.
		viewHolder.setText(R.id.newsdetail_comName, item.getCommentTitle())
		   .setText(R.id.newsdetail_comDate, item.getDate())
		  .setText(R.id.newsdetail_content, item.getComment());
	}
	

}
