/*
 * Wraps an already inflated header bar, looking up its back, search and filter containers, title
 * image and title text once at construction. Callers then use setTitle to choose which parts show
 * and with what images, and setListener to attach click handlers. Both methods rely on those
 * lookups, so the layout passed in must contain every id used in initView.
 */
package com.GardeLia.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.GardeLia.R;

/**
 * 头部工具栏控件
 */
public class TitleViews {

	private RelativeLayout relativeLayout;
	private ImageView imageViewTitle;
	private TextView titleContent;
	private ImageView imageViewSearch;
	private ImageView imageViewSliding;
	private LinearLayout ll_back,ll_search,ll_filter;
	
	public TitleViews(RelativeLayout relativeLayout) {
		this.relativeLayout=relativeLayout;
		initView();
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		ll_back = (LinearLayout)relativeLayout.findViewById(R.id.ll_title_back);
		ll_search = (LinearLayout)relativeLayout.findViewById(R.id.ll_search);
		ll_filter = (LinearLayout)relativeLayout.findViewById(R.id.ll_filter);
		imageViewTitle=(ImageView)relativeLayout.findViewById(R.id.img_title);
		titleContent=(TextView)relativeLayout.findViewById(R.id.tv_title_text);
		imageViewSearch=(ImageView)relativeLayout.findViewById(R.id.img_Search);
		imageViewSliding=(ImageView)relativeLayout.findViewById(R.id.img_right_sliding);
	}
	
	/**
	 * 设置背景入口参数
	 */
	public void setTitle(int imgtitle,String titleText,int imgSearch, int imgsliding){
		
		// -1 means no image. The title image goes INVISIBLE and keeps its space in the bar, while
		// the search and filter parts below go GONE and give theirs up.
		if(imgtitle!=-1){									//设置默认头像背景控件
			imageViewTitle.setVisibility(View.VISIBLE);
			imageViewTitle.setBackgroundResource(imgtitle);
		}else{
			imageViewTitle.setVisibility(View.INVISIBLE);
		}
		// A null title clears any earlier text instead of leaving it in place.
		if(titleText!=null){
			titleContent.setText(titleText);
		}else{
			titleContent.setText("");
		}
		// The container is toggled with the icon, so its tap area disappears too.
		if(imgSearch!=-1){
			imageViewSearch.setVisibility(View.VISIBLE);
			ll_search.setVisibility(View.VISIBLE);
			imageViewSearch.setBackgroundResource(imgSearch);
		}else{
			ll_search.setVisibility(View.GONE);
			imageViewSearch.setVisibility(View.GONE);
		}
		if(imgsliding!=-1){
			ll_filter.setVisibility(View.VISIBLE);
			imageViewSliding.setVisibility(View.VISIBLE);
			imageViewSliding.setBackgroundResource(imgsliding);
		}else{
			ll_filter.setVisibility(View.GONE);
			imageViewSliding.setVisibility(View.GONE);
		}
	}
	/**
	 * 监听控件事件
	 * @param imgTitleListener
	 * @param imgSearchListener
	 * @param imgSlidingListener
	 */
	public void setListener(View.OnClickListener imgTitleListener,View.OnClickListener imgSearchListener,View.OnClickListener imgSlidingListener){
		// A null listener skips the call, so any handler set earlier stays attached. Handlers go
		// on the containers, so the back handler fires for the whole ll_title_back area, not only
		// the image.
		if(imgTitleListener!=null){
			ll_back.setOnClickListener(imgTitleListener);
		}
		if(imgSearchListener!=null){
			ll_search.setOnClickListener(imgSearchListener);
		}
		if(imgSlidingListener!=null){
			ll_filter.setOnClickListener(imgSlidingListener);
		}
	}
}
