/*
 * Shows the user's comments, each with a date, title, text and image, and lets the user delete one
 * after confirming in a dialog. Rows are filled by convert through CommonAdapter's ViewHolder. A
 * confirmed delete is handed to the DeleteInterface with the row's position, and the removal
 * itself is left to that callback.
 */
package com.GardeLia.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.GardeLia.R;
import com.GardeLia.entitys.CommentEntity;
import com.GardeLia.interfaces.DeleteInterface;
import com.GardeLia.utils.ViewHolder;
import com.GardeLia.views.CustomTipDialog;

import java.util.List;

public class CommentListAdapter extends CommonAdapter<CommentEntity>{
	private Context mContext;
	private DeleteInterface deleteInterface;
	public CommentListAdapter(Context mContext,List<CommentEntity>comments,DeleteInterface deleteInterface) {
		super(mContext, comments,R.layout.mycomment_item);
		this.mContext=mContext;
		this.deleteInterface=deleteInterface;
	}
	 /**
	  * Shows the given list in place of the one passed at construction.
	  */
	 public void onDataChange(List<CommentEntity> comments) {
		 this.mDatas=comments;
     	 notifyDataSetChanged();
     }

	@Override
	public void convert(ViewHolder viewHolder, CommentEntity item,final int position) {
		viewHolder.setText(R.id.comment_date, item.getDate());
		viewHolder.setText(R.id.comment_title, item.getCommentTitle());
		viewHolder.setText(R.id.comment_content,item.getComment());
		// The stored path is appended to a fixed upload base address, so getImgUrl must return a
		// relative path.
		viewHolder.setImageUrl(R.id.comment_img,"http://image.meihua.info:808/upload/"+item.getImgUrl());
		ImageView delete=(ImageView)viewHolder.getView(R.id.delete);
		// A new listener is set on every bind and replaces the one from the row's previous item,
		// so position refers to the item now shown.
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each click builds a fresh dialog, and the close button only dismisses it.
				final CustomTipDialog tipDialog=new CustomTipDialog(mContext, "确定要删除吗?",R.style.tipDialog);
		        tipDialog.findViewById(R.id.closedialog).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 tipDialog.dismiss();						
					}
				});
		        tipDialog.findViewById(R.id.senddialog).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Deletion is reported before the dialog closes, using the position
						// captured when this row was last bound.
						deleteInterface.deleteInfo(position);
						 tipDialog.dismiss();
					}
				});
		        tipDialog.show();
			}
		});
		
	}
	

}
