/*
 * Builds the video home screen: an auto-scrolling banner with page dots, two grids of video items,
 * and a title bar that turns solid once the page is scrolled. onCreateView first fills the grids
 * and banner from lists cached as files in the external cache directory, then loadData asks the
 * network for fresh data. The college request runs first and its handler starts the creative
 * request, and the first item of each response is moved into the banner list. The results are
 * written back to the cache. All of this shares static fields, so the static loaders act on the
 * views of the most recently created instance.
 */
package com.GardeLia.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.GardeLia.Adapter.GridCreativeAdapter;
import com.GardeLia.Adapter.GridViewAdapter;
import com.GardeLia.Adapter.VideoBannerAdapter;
import com.GardeLia.R;
import com.GardeLia.activity.CollegeActivity;
import com.GardeLia.activity.CreativeActivity;
import com.GardeLia.activity.PlayVideoActivity;
import com.GardeLia.handler.NetWorkTask;
import com.GardeLia.utils.DensityUtil;
import com.GardeLia.utils.FileSizeUtil;
import com.GardeLia.utils.Utils;
import com.GardeLia.views.AutoScrollViewPager;
import com.GardeLia.views.ObservableGridView;
import com.GardeLia.views.TitleViews;
import com.GardeLia.views.VideoScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Acts as its own click, grid item-click and scroll listener, so onClick and onItemClick tell the
 * sources apart by view id.
 */
public class VideoFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,VideoScrollView.ScrollViewListener{

	private static GridViewAdapter collegeAdapter;
	/**
	 * Backs the college grid and is also indexed by position in onItemClick, so it must hold
	 * exactly the items the grid shows.
	 */
	private static ArrayList<HashMap> collegeList;
	private static GridCreativeAdapter creativeAdapter;
	private static ArrayList<HashMap> creativeList;
	/**
	 * Banner entries, each a map tagged under "from" as college or creative so reloadData knows
	 * which keys to read.
	 */
	private static ArrayList headArrayList;
	private static AutoScrollViewPager vipagerVideo;
	private static ObservableGridView meihuaCollege;
	private static ObservableGridView globalCreative;
	/**
	 * One dot per banner page, with the same indices as views.
	 */
	private static ImageView[] imageViews;
	//轮播图
	private static LinearLayout videoGroup;
	/**
	 * Banner page views; onPageSelected takes the selected position modulo its size.
	 */
	private static ArrayList<View> views;
	/**
	 * The dots use these three sizes: params (10dp) when a dot is added, params1 (8dp) for the
	 * selected dot and params2 (6dp) for the rest.
	 */
	private static LinearLayout.LayoutParams params,params1,params2;
	//顶部
	private RelativeLayout title;
	private TextView titleText;
	private View bottomLine;
	/**
	 * Set to true on each onCreateView and never cleared here.
	 */
	public static boolean isCreateVideo;
	private static File file;
	private static final String CACHECOLLEGE = "collegeList";
	private static final String CACHECREATIVE = "creativeList";
	private static final String CACHEHEAD = "headList";
	private static Context mContext;
	private static final String COLLEGE = "college";
	private static final String CREATIVE = "creative";
	/**
	 * Kept across onCreateView calls, so one instance inflates and starts loading only once.
	 */
	private View convertView;
	
	private static VideoScrollView videoScroll;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isCreateVideo = true;
		
		mContext = getActivity();
		file = mContext.getExternalCacheDir();
		// The cached lists may be null on first run; the set*Adapter methods skip null lists and
		// reloadData skips null or empty ones.
		collegeList = (ArrayList<HashMap>) FileSizeUtil.readObjFromFile(new File(file, CACHECOLLEGE));
		creativeList = (ArrayList<HashMap>) FileSizeUtil.readObjFromFile(new File(file, CACHECREATIVE));
		headArrayList = (ArrayList) FileSizeUtil.readObjFromFile(new File(file, CACHEHEAD));
		
		
		// Later calls on the same instance reuse the view and skip both the cache display and the
		// network load.
		if (convertView == null ) {
			convertView = inflater.inflate(R.layout.fragment_video, container,false);
			// The static adapters belong to an earlier instance's grids; the new grids get their own.
			collegeAdapter = null;
			creativeAdapter = null;
			
			// initViews must run first because initEvents uses the views it finds. loadData comes
			// last so network results replace what was shown from the cache.
			initViews(convertView);
			initEvents();
			loadData();
		} 

		// 缓存的convertView中已经有了父控件，所以需要移除掉
		ViewGroup parent = (ViewGroup) convertView.getParent();
		if (parent != null) {
			parent.removeView(convertView);
		}
		return convertView;
	}

	

	private void initViews(View v) {
		// Converts the dot sizes from dp to pixels once per inflation.
		params = new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 10));
		params1 = new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 8), DensityUtil.dip2px(mContext, 8));
		params2 = new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 6), DensityUtil.dip2px(mContext, 6));
		
		videoScroll = (VideoScrollView)v.findViewById(R.id.videoScroll);
		
		titleText = (TextView)v.findViewById(R.id.tv_title_text);
		title = (RelativeLayout)v.findViewById(R.id.title_relative);
		bottomLine = v.findViewById(R.id.title_line);
		
		vipagerVideo = (AutoScrollViewPager)v.findViewById(R.id.viewpager_video);
		v.findViewById(R.id.titleMoreCollege).setOnClickListener(this);
		v.findViewById(R.id.moreCollege).setOnClickListener(this);
		v.findViewById(R.id.titleMoreCreative).setOnClickListener(this);
		v.findViewById(R.id.moreCreative).setOnClickListener(this);
		meihuaCollege = (ObservableGridView)v.findViewById(R.id.meihuaCollege);
		meihuaCollege.setOnItemClickListener(this);
		globalCreative = (ObservableGridView)v.findViewById(R.id.globalCreative);
		globalCreative.setOnItemClickListener(this);
		videoGroup = (LinearLayout)v.findViewById(R.id.videoGroup);
		
		
	}

	private void initEvents() {
		
		videoScroll.setScrollListener(this);
		
		//顶部
		title.setBackgroundColor(Color.TRANSPARENT);
		titleText.setTextColor(Color.WHITE);
		bottomLine.setVisibility(View.GONE);
		TitleViews titleViews = new TitleViews(title);
		titleViews.setTitle(-1, "视频", -1, -1);
		
		// Moves to the next banner page every 5000 ms.
		vipagerVideo.setInterval(5000);
		vipagerVideo.startAutoScroll();
		
		vipagerVideo.setOnPageChangeListener(new PageChangeListener());
		setCollegeAdapter(collegeList);
		setCreativeAdapter(creativeList);
		reloadData(headArrayList);
	}
	
	/**
	 * The first non-null list creates the adapter and binds it to the grid. Later lists go to
	 * dataChange on the same adapter, and a null list changes nothing.
	 */
	private static void setCollegeAdapter(ArrayList collegeDatas){
		if (collegeDatas != null) {
			if (collegeAdapter == null) {
				collegeAdapter = new GridViewAdapter(mContext, collegeDatas);
				meihuaCollege.setAdapter(collegeAdapter);
			}else {
				collegeAdapter.dataChange(collegeDatas);
			}
		}
	}
	
	private static void setCreativeAdapter(ArrayList creativeDatas){
		if (creativeDatas != null) {
			if (creativeAdapter == null) {
				creativeAdapter = new GridCreativeAdapter(mContext, creativeDatas);
				globalCreative.setAdapter(creativeAdapter);
			}else {
				creativeAdapter.dataChange(creativeDatas);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.moreCollege:
		case R.id.titleMoreCollege:
			//美化大学更多
			Intent college = new Intent(mContext,CollegeActivity.class);
			startActivity(college);
			break;
		case R.id.moreCreative:
		case R.id.titleMoreCreative:
			//炫动世界更多
			Intent creative = new Intent(mContext,CreativeActivity.class);
			startActivity(creative);
			break;

		default:
			break;
		}
	}

	/**
	 * Starts only the college request. The creative request is chained from its handler, so the
	 * two never run at once.
	 */
	public static void loadData() {
		if (Utils.detect(mContext)) {
			//获取美化大学数据
			loadCollegeData();
		}else {
			Utils.showToast(mContext, "请连接网络");
		}
	}

	private static void loadCollegeData() {
		// Asks for the five latest college items.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "latest");
		map.put("count", "5");
		NetWorkTask task = new NetWorkTask(null, 0, "http://college.example/MobService.aspx", map,mContext);
		task.execute(new NetWorkTask.ResultHandler() {

			@Override
			public void handleResult(String result) {
				// Replaced on every college response, even an empty one, so a failed or empty college
				// request leaves the banner with creative data only.
				headArrayList = new ArrayList();
				if (result != null && !"".equals(result)) {
					ObjectMapper mapper = new ObjectMapper();
					try {
						// Expects a JSON array of objects, which Jackson maps to a list of
						// LinkedHashMap. A parse failure is an IOException, which is logged, and
						// the creative request still follows.
						collegeList = mapper.readValue(result,ArrayList.class);
						for (HashMap map : collegeList) {
							map.put("from", COLLEGE);
						}
						// The first college item, if any, is moved out of the grid list into the
						// banner list, so the grid never shows it; this runs before
						// loadCreativeData, which relies on headArrayList being the fresh list
						// created above.
						if (collegeList.size() > 0) {
							headArrayList.add(collegeList.remove(0));
						}
						
						//缓存美化大学列表
						FileSizeUtil.writeObj2File(collegeList, new File(file,CACHECOLLEGE));
						
						setCollegeAdapter(collegeList);
						collegeAdapter.notifyDataSetChanged();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				//加载炫动世界数据
				loadCreativeData();
			}
		});
	}

	private static void loadCreativeData() {
		HashMap<String, String> map = new HashMap<String, String>();
		
		NetWorkTask task = new NetWorkTask(null, 0, "http://api.example/c/free", map,mContext);
		task.execute(new NetWorkTask.ResultHandler() {

			@Override
			public void handleResult(String result) {
				if (result != null && !"".equals(result)) {
					ObjectMapper mapper = new ObjectMapper();
					try {
						HashMap resultMap = mapper.readValue(result, HashMap.class);
						
						// The response is a JSON object whose "data" key holds the item array.
						creativeList = (ArrayList<HashMap>) resultMap.get("data");
						for (HashMap creativeMap : creativeList) {
							//改变key值
							creativeMap.put("IsVIP", !(Boolean)creativeMap.get("isFree"));
							creativeMap.put("Id", creativeMap.get("id"));
							creativeMap.put("from", CREATIVE);
						}
						// The first creative item, if any, becomes the last banner entry; reloadData
						// reads each entry by its "from" key.
						if (creativeList.size() > 0) {
							headArrayList.add(creativeList.remove(0));
						}
						
						//缓存炫动世界列表
						FileSizeUtil.writeObj2File(creativeList, new File(file,CACHECREATIVE));
						//缓存轮播图数据
						FileSizeUtil.writeObj2File(headArrayList, new File(file,CACHEHEAD));
						
						setCreativeAdapter(creativeList);
						reloadData(headArrayList);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		//美化大学列表
		case R.id.meihuaCollege:
			// Position maps straight into collegeList, which no longer contains the item moved to
			// the banner.
			HashMap collegeMap = collegeList.get(position);
			Intent intent = new Intent(mContext,PlayVideoActivity.class);
			Bundle bundle = new Bundle();
			// Jackson maps small JSON integers to Integer, which is what this cast expects.
			bundle.putInt("VideoDetailId",(Integer) collegeMap.get("Id"));
			bundle.putString("from", "college");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
			
		//炫动世界列表
		case R.id.globalCreative:
			HashMap creativeMap = creativeList.get(position);
			Intent creative = new Intent(mContext,PlayVideoActivity.class);
			Bundle creativeBundle = new Bundle();
			creativeBundle.putString("from", "creative");
			// Creative items are looked up by their lowercase "id" key.
			creativeBundle.putInt("VideoDetailId",(Integer) creativeMap.get("id"));
			creative.putExtras(creativeBundle);
			startActivity(creative);
			break;

		default:
			break;
		}
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

			// With three banner pages, position 4 gives index 1, so the second dot becomes
			// selected.
			int index = position % views.size();

			if (imageViews != null && imageViews.length > 0) {
				for (int i = 0; i < imageViews.length; i++) {
					if (index != i) {
						imageViews[i].setEnabled(false);
						imageViews[i].setLayoutParams(params2);
					} else {
						imageViews[index].setEnabled(true);
						imageViews[index]
								.setLayoutParams(params1);
					}
				}
			}
		}

	}

	@Override
	public void onScrollChanged(VideoScrollView who, int l, int t, int oldl, int oldt) {
		// Scrolling down past the top makes the title solid with a bottom line. Scrolling up
		// resets it only within 20 px of the top, so scrolling up while farther down leaves it
		// solid.
		if(t>oldt){
			int i = who.getScrollY();
			if(i>0){
				title.setBackgroundColor(getResources().getColor(R.color.white));
				titleText.setTextColor(getResources().getColor(R.color.black));
				bottomLine.setVisibility(View.VISIBLE);
			}
		}else {
			int i = who.getScrollY();
			if(i<=20){
				title.setBackgroundColor(Color.TRANSPARENT);
				titleText.setTextColor(getResources().getColor(R.color.white));
				bottomLine.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Rebuilds every banner page and dot from scratch. Every entry needs a Boolean IsVIP, and the
	 * cast fails if that key is absent.
	 */
	private static void reloadData(ArrayList bannerList){
		if (bannerList != null && bannerList.size() > 0) {
			views = new ArrayList<View>();
			for (int i = 0; i < bannerList.size(); i++) {
				View headView = LayoutInflater.from(mContext).inflate(R.layout.video_head, null);
				ImageView iv = (ImageView) headView.findViewById(R.id.videoHeadImage);
				TextView videoVip = (TextView)headView.findViewById(R.id.videoVip);
				TextView videoTitle = (TextView)headView.findViewById(R.id.videoTitle);
				TextView videoSource = (TextView)headView.findViewById(R.id.videoSource);
				// A stub image shows while loading, and a fixed drawable shows for an empty or
				// failed image path.
				DisplayImageOptions options =new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.one)
				.cacheOnDisc(true)
				.cacheInMemory(true)
				.showImageOnFail(R.drawable.one)
				.build();
				HashMap<String, Object> bannerMap = (HashMap<String, Object>) bannerList.get(i);
				String imagePath = "";
				
				//判断是美化大学还是炫动世界
				if (COLLEGE.equals(bannerMap.get("from"))) {
					imagePath = (String) bannerMap.get("CourseImage");
					boolean isVip = (Boolean) bannerMap.get("IsVIP");
					if (isVip) {
						videoVip.setText("VIP");
						videoVip.setBackgroundResource(R.drawable.vipbg);
					}else {
						videoVip.setText("免费");
						videoVip.setBackgroundResource(R.drawable.freebg);
					}
					videoSource.setText((String)bannerMap.get("Company"));
					videoTitle.setText((String)bannerMap.get("Name"));
				}else {
					imagePath = (String) bannerMap.get("thumbImage");
					boolean isVip = (Boolean) bannerMap.get("IsVIP");
					if (isVip) {
						videoVip.setText("VIP");
						videoVip.setBackgroundResource(R.drawable.vipbg);
					}else {
						videoVip.setText("免费");
						videoVip.setBackgroundResource(R.drawable.freebg);
					}
					videoTitle.setText((String)bannerMap.get("title"));
					videoSource.setText((String)bannerMap.get("areaName"));
				}
				ImageLoader.getInstance().displayImage(imagePath, iv,options);
				views.add(headView);
			}
			// The adapter receives both the page views and the data list, which share the same
			// order.
			VideoBannerAdapter adapter = new VideoBannerAdapter(views,mContext,bannerList);
			vipagerVideo.setAdapter(adapter);
			vipagerVideo.setCurrentItem(0,true);
			
			// A non-empty bannerList always yields at least one view, so this only guards the
			// index 0 access below.
			if (views == null || views.size() <= 0) {
				return;
			}
			imageViews = new ImageView[views.size()];
			
			// Clears the old dots so that a reload after the cached display does not add a second
			// set.
			videoGroup.removeAllViews();
			for(int i = 0;i < views.size();i ++){
				ImageView imageView = new ImageView(mContext);
				
				imageView.setBackgroundResource(R.drawable.dot);
				imageViews[i] = imageView;
				
				// These objects are shared by all dots, so setting the 5dp side margins changes
				// every dot that uses them.
				params.leftMargin = DensityUtil.dip2px(mContext, 5);
				params.rightMargin = DensityUtil.dip2px(mContext, 5);
				params1.leftMargin = DensityUtil.dip2px(mContext, 5);
				params1.rightMargin = DensityUtil.dip2px(mContext, 5);
				params2.leftMargin = DensityUtil.dip2px(mContext, 5);
				params2.rightMargin = DensityUtil.dip2px(mContext, 5);
				// Each dot is added at 10dp and then immediately shrunk to the unselected 6dp
				// size.
				videoGroup.addView(imageView,params);
				imageView.setEnabled(false);
				imageView.setLayoutParams(params2);
				
			}
			// Marks the first dot as selected to match setCurrentItem(0).
			imageViews[0].setEnabled(true);
			imageViews[0].setLayoutParams(params1);
			
		}
	}

}
