/*
 * Caches the item view of an adapter row together with the child views looked up in it. get
 * inflates a new holder when there is no view to reuse and otherwise pulls the holder back from
 * the view's tag, which the constructor set. getView looks each id up once and then serves it from
 * the cache, and the setters build on it and return the holder for chaining.
 */
package com.GardeLia.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.GardeLia.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ViewHolder {

	/**
	 * Child views keyed by view id, filled lazily by getView.
	 */
	private SparseArray<View> mViews;
	private View mConvertView;
	private int mPosition;

	public ViewHolder(Context mContext, ViewGroup parent, int layoutId,
			int position) {
		this.mPosition=position;
		this.mViews=new SparseArray<View>();
		// Inflating against the parent without attaching applies the parent's layout params while
		// leaving the adapter to add the view.
		mConvertView=LayoutInflater.from(mContext).inflate(layoutId, parent, false);
		// Storing the holder as the tag lets get recover it when the view is reused.
		mConvertView.setTag(this);
	}
	/**1. 获取ViewHolder
	 * @param mContext
	 * @param convertView
	 * @param parent
	 * @param layoutId
	 * @param position
	 * @return
	 */
	public static ViewHolder get(Context mContext,View convertView,ViewGroup parent,int layoutId,int position){
		ViewHolder viewHolder;
		if (convertView==null) {
		     viewHolder=new ViewHolder(mContext,parent,layoutId,position);
		}else {
			// A non-null convertView must have been created by this class, or the cast fails. The
			// reused holder takes the new position.
			viewHolder=(ViewHolder) convertView.getTag();
			viewHolder.mPosition=position;
		}
		return viewHolder;
	}
	
	/**2. 通过view的id来获取控件
	 * @param viewId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId){
		View view=mViews.get(viewId);
		if (view==null) {
			// Found views are stored so later calls skip findViewById; an id that is not found
			// stays absent and is searched for again next time.
			view=mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// The cast is unchecked; asking for the wrong view type fails when the caller uses the
		// result.
		return (T) view;
	}
	
	/**
	 * 获取Item View
	 */
	public View getConvertView(){
		return mConvertView;
	}
	
	//为textView 设置值
	public ViewHolder setText(int viewId,String value){
		TextView tv=getView(viewId);
		tv.setText(value);
		return this;
	}
	
	//为ImageView设置图片
	public ViewHolder setImageUrl(int viewId,String imageUrl){
		// The default_small drawable shows while loading, and two is shown for an empty URL or a
		// failed load.
		DisplayImageOptions options=new DisplayImageOptions.Builder().showStubImage(R.drawable.default_small)
				.showImageForEmptyUri(R.drawable.two)
				.cacheOnDisc(true)
				.cacheInMemory(true)
				.showImageOnFail(R.drawable.two)
				.build();
		ImageView imageView=getView(viewId);
		ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
		return this;
	}
	public ViewHolder setVideoImage(int viewId,String imageUrl){
		DisplayImageOptions options=new DisplayImageOptions.Builder().showStubImage(R.drawable.default_small)
				.showImageForEmptyUri(R.drawable.two)
				.cacheOnDisc(true)
				.cacheInMemory(true)
				.showImageOnFail(R.drawable.two)
				.displayer(new RoundedBitmapDisplayer(5))
				.build();
		ImageView imageView=getView(viewId);
		ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
		return this;
	}
	public ViewHolder setCirlImageUrl(int viewId,String imageUrl){
		// Uses the same loading and fallback drawables as the single-lecturer avatar in the agenda
		// rows.
		DisplayImageOptions options=new DisplayImageOptions.Builder().showStubImage(R.drawable.events_one)
				.showImageForEmptyUri(R.drawable.events_three)
				.cacheOnDisc(true)
				.cacheInMemory(true)
				.showImageOnFail(R.drawable.events_three)
				.build();
		ImageView imageView=getView(viewId);
		ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
		return this;
	}
}
