/*
 * Shows the detail page for one video, which is either a course (when the "from" extra equals
 * COLLEGE) or a creative item, and plays it. onCreate reads the user's login, member and id values
 * from SharedPreUtils and the video id from the intent, binds views and listeners, then calls
 * requestData. requestData records a view and starts loadData, whose callback parses the JSON into
 * hashMap, decides videoVIP, and runs checkVip and setViewValue; setViewValue in turn starts the
 * recommended-list request and, for courses, the topic request. Each branch picks its server, JSON
 * keys and labels from the from field. Playback goes through VideoControl with the onEverySecond
 * runnable refreshing the seek bar, and lifecycle, scroll and orientation callbacks adjust the
 * player and title bar around it.
 */
package com.GardeLia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.GardeLia.Adapter.GridCreativeAdapter;
import com.GardeLia.Adapter.GridViewAdapter;
import com.GardeLia.R;
import com.GardeLia.entitys.ShareEntity;
import com.GardeLia.handler.DownloadImageHandler;
import com.GardeLia.handler.NetWorkTask;
import com.GardeLia.utils.CollectHandler;
import com.GardeLia.utils.SharedPreUtils;
import com.GardeLia.utils.Utils;
import com.GardeLia.utils.VideoControl;
import com.GardeLia.views.ObservableGridView;
import com.GardeLia.views.TitleViews;
import com.GardeLia.views.VideoScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Acts as click listener for its own buttons, item listener for the recommended grid, and scroll
 * listener for the page's VideoScrollView.
 */
public class PlayVideoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        VideoScrollView.ScrollViewListener {
    /**
     * Intent extra keys; onCreate reads the same literal strings "VideoDetailId" and "from", so
     * renaming a constant alone does not change what is read.
     */
    public static final String VIDEODETAILID = "VideoDetailId";
    public static final String FROM = "from";
    public static final String VIDEOISVIP = "video_isVIP";
    /**
     * Value of the from extra that puts every branch in course mode; any other value, such as the
     * "creative" set by onItemClick or the empty default, means creative mode.
     */
    public static final String COLLEGE = "college";

    private ObservableGridView recommendVideo;
    private TextView showCountry, showLanguage, showCreativeType;
    private TextView showCountryValue, showLanguageValue, showCreativeTypeValue, showYearValue, showCategoryValue, showUpdateTimeValue, duration, VideoTitle, fullScreen, videoIntroduce, updateVip, videoLogin,show_reload, showOther;
    private ImageView videoIntroduceTitleBg, controlPlay, playVideo, collectImg;
    private VideoView videoPlay;
    private SeekBar seekBar;
    private LinearLayout showCreative,vipVideo;
    private LinearLayout loadingPage;
    private FrameLayout showPlay;
    private ProgressBar loadVideo;
    private ProgressBar load_pb;

    /**
     * True when the loaded video needs membership: for a course it is the IsVIP field, for a
     * creative item the negation of isFree.
     */
    private boolean videoVIP;
    /**
     * Login flag, member flag and user id are read from SharedPreUtils in onCreate and read again
     * in onActivityResult, so they change after the login or member screens return.
     */
    private boolean isLogin;
    private boolean isVip;
    private String uid;
    private String from;
    //加载页面
    private boolean isloading = true;
    /**
     * Topic record filled by loadSpecialTopic for courses only; the share action uses an empty
     * summary while it is still null.
     */
    private HashMap subHashMap;
    private LinearLayout showControl;
    /**
     * Items behind the recommended grid, replaced by each loadSubjectList response; onItemClick
     * looks items up by grid position.
     */
    private ArrayList<HashMap> arrayList;
    private LinearLayout videoTipLinear;
    RelativeLayout.LayoutParams layoutParams;
    /**
     * Playback offset in milliseconds saved by onStop and restored by onRestart.
     */
    int curPosition;
    /**
     * Whether onStop paused a playing video, so onRestart toggles it back only in that case.
     */
    private boolean stopToggled;
    private TitleViews titleViews;
    private VideoScrollView videoScroll;
    private RelativeLayout title_relative;
    private View title_line;
    private int videoId;
    /**
     * Detail record from loadData; the share button, playVideo and setViewValue read their keys
     * from it.
     */
    private HashMap hashMap;
    /**
     * Progress dialog handed to CollectHandler.addFavorite while the favourite request runs.
     */
    private ProgressDialog pd;
    private SharedPreUtils sp;

    /**
     * User state is read before initViews and requestData so checkVip and the favourite state
     * request see it; a missing id becomes 0 and a missing from becomes an empty string.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playvideo);
        pd = new ProgressDialog(this);
        pd.setMessage("正在提交...");
        sp = SharedPreUtils.getInstance(this);
        isLogin = sp.getBoolean("isLogin");
        uid = sp.getString("id");
        isVip = sp.getBoolean("isVIP");
        Bundle bundle = getIntent().getExtras();
        videoId = bundle.getInt("VideoDetailId", 0);
        from = bundle.getString("from", "");
        initViews();
        initEvents();
        requestData();
    }

    /**
     * collectImg is bound to the img_Search view and is the icon CollectHandler updates for the
     * favourite state.
     */
    private void initViews() {
        videoScroll = (VideoScrollView) findViewById(R.id.videoScroll);
        loadingPage = (LinearLayout) this.findViewById(R.id.defalut_view);
        show_reload = (TextView) this.findViewById(R.id.show_reload);
        load_pb = (ProgressBar) this.findViewById(R.id.load_pb);
        loadVideo = (ProgressBar) this.findViewById(R.id.loadVideo);
        videoPlay = (VideoView) this.findViewById(R.id.videoPlay);
        videoIntroduceTitleBg = (ImageView) this.findViewById(R.id.videoIntroduceTitleBg);
        controlPlay = (ImageView) this.findViewById(R.id.controlPlay);
        playVideo = (ImageView) this.findViewById(R.id.playVideo);
        seekBar = (SeekBar) this.findViewById(R.id.seekBar);
        duration = (TextView) this.findViewById(R.id.duration);
        fullScreen = (TextView) this.findViewById(R.id.fullScreen);
        showControl = (LinearLayout) this.findViewById(R.id.showControl);
        showPlay = (FrameLayout) this.findViewById(R.id.showPlay);
        VideoTitle = (TextView) this.findViewById(R.id.VideoTitle);
        showCountry = (TextView) this.findViewById(R.id.showCountry);
        showLanguage = (TextView) this.findViewById(R.id.showLanguage);
        showCreativeType = (TextView) this.findViewById(R.id.showCreativeType);
        showCountryValue = (TextView) this.findViewById(R.id.showCountryValue);
        showLanguageValue = (TextView) this.findViewById(R.id.showLanguageValue);
        showCreativeTypeValue = (TextView) this.findViewById(R.id.showCreativeTypeValue);
        showYearValue = (TextView) this.findViewById(R.id.showYearValue);
        showCategoryValue = (TextView) this.findViewById(R.id.showCategoryValue);
        showUpdateTimeValue = (TextView) this.findViewById(R.id.showUpdateTimeValue);
        showOther = (TextView) this.findViewById(R.id.showOther);
        showCreative = (LinearLayout) this.findViewById(R.id.showCreative);
        videoIntroduce = (TextView) this.findViewById(R.id.videoIntroduce);
        recommendVideo = (ObservableGridView) this.findViewById(R.id.recommendVideo);
        title_line = this.findViewById(R.id.title_line);
        collectImg = (ImageView) this.findViewById(R.id.img_Search);
        title_relative= (RelativeLayout) findViewById(R.id.title_relative);
        videoTipLinear = (LinearLayout) this.findViewById(R.id.videoTipLinear);
        vipVideo = (LinearLayout) this.findViewById(R.id.vipVideo);
        updateVip = (TextView) this.findViewById(R.id.updateVip);
        videoLogin = (TextView) this.findViewById(R.id.videoLogin);
    }
    /**
     * True while a tap on the video has hidden the title bar and controls; it starts false, so the
     * first tap hides them.
     */
    private boolean isShowTitle;
    // 初始化事件
    private void initEvents() {
        // Makes this activity receive scroll changes, which onScrollChanged uses to fade the title
        // bar in and out.
        videoScroll.setScrollListener(this);
        //标题栏
        titleViews = new TitleViews(title_relative);
        // Starts with back and share icons and no favourite icon (-1); setViewValue and
        // onScrollChanged replace these once data is loaded.
        titleViews.setTitle(R.drawable.back, null, -1, R.drawable.shared);
                // Three listeners are passed in order: the first goes back, the second handles
                // favourites, the third shares.
                titleViews.setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        back();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logged-in users add this video with type "2"; others go to login for a
                        // result, so onActivityResult refreshes the favourite state afterwards.
                        if (isLogin) {
                            CollectHandler.addFavorite(PlayVideoActivity.this, uid, videoId + "", pd,
                                    collectImg, "2");
                        } else {
                            Intent loginIntent = new Intent(PlayVideoActivity.this, LoginActivity.class);
                            startActivityForResult(loginIntent, 0);
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // hashMap is only set when the detail request succeeds, so sharing is
                        // refused until isloading is cleared.
                        if (isloading) {
                            Utils.showToast(PlayVideoActivity.this, "正在加载,请稍后");
                        } else {
                            String imageURL;
                            ShareEntity shareEntity;
                            // from can't be null here because onCreate defaults it to "", so
                            // equals is called on it directly.
                            if (from.equals(COLLEGE)) {
                                // Course shares use CourseImage, Name and the topic Summary;
                                // creative shares below use thumbImage, title and summary, each
                                // with a page address built from videoId.
                                imageURL = (String) hashMap.get("CourseImage");
                                shareEntity = new ShareEntity();
                                shareEntity.setShareTitle((String) hashMap.get("Name"));
                                shareEntity.setShareSummary(subHashMap == null ? "" : (String) subHashMap.get("Summary"));
                                shareEntity.setShareUrl("http://class.videoapp.example/course.aspx?id=" + videoId);
                                shareEntity.setShareImageUrl(imageURL);
                            } else {
                                imageURL = (String) hashMap.get("thumbImage");
                                shareEntity = new ShareEntity();
                                shareEntity.setShareTitle((String) hashMap.get("title"));
                                shareEntity.setShareSummary((String) hashMap.get("summary"));
                                shareEntity.setShareUrl("http://www.videoapp.example/c/" + videoId);
                                shareEntity.setShareImageUrl(imageURL);
                            }
                            Intent shareIntent = new Intent(PlayVideoActivity.this, ShareActivity.class);
                            shareIntent.putExtra("share", shareEntity);
                            startActivity(shareIntent);
                        }
                    }
                });
        controlPlay.setOnClickListener(this);
        playVideo.setOnClickListener(this);
        fullScreen.setOnClickListener(this);
        updateVip.setOnClickListener(this);
        videoLogin.setOnClickListener(this);
        recommendVideo.setOnItemClickListener(this);
        // Each ACTION_DOWN flips the title bar and the control strip together between visible and
        // invisible; returning false leaves the touch to the VideoView.
        videoPlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(isShowTitle){
                            isShowTitle = false;
                            title_relative.setVisibility(View.VISIBLE);
                            showControl.setVisibility(View.VISIBLE);
                        }else{
                            isShowTitle = true;
                            title_relative.setVisibility(View.INVISIBLE);
                            showControl.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return false;
            }
        });
    }
    // 检查视频是否收费
    private void checkVip() {
        // Free videos always show the play button; a paid video shows the membership panel
        // instead, with the login link only for users who are not logged in. For example, paid
        // plus logged in plus not a member shows the panel with only the upgrade option, since
        // videoLogin is hidden.
        if (videoVIP) {
            if (isLogin) {
                if (isVip) {
                    vipVideo.setVisibility(View.GONE);
                    playVideo.setVisibility(View.VISIBLE);
                } else {
                    vipVideo.setVisibility(View.VISIBLE);
                    playVideo.setVisibility(View.GONE);
                    videoLogin.setVisibility(View.GONE);
                }
            } else {
                vipVideo.setVisibility(View.VISIBLE);
                playVideo.setVisibility(View.GONE);
                videoLogin.setVisibility(View.VISIBLE);
            }
        } else {
            vipVideo.setVisibility(View.GONE);
            playVideo.setVisibility(View.VISIBLE);
        }
    }
    // 点击事件
    @Override
    public void onClick(View v) {
        // The updateVip and videoLogin screens are started for a result so onActivityResult can
        // read the new login and member state and run checkVip again.
        switch (v.getId()) {
        case R.id.playVideo:
            playVideo();
            break;
        case R.id.controlPlay:
            // Hands the video, its button, the seek bar and onEverySecond to
            // VideoControl.reStartOrPause, the same call the lifecycle methods use.
            VideoControl.reStartOrPause(videoPlay, controlPlay, seekBar, onEverySecond);
            break;
        case R.id.fullScreen:
            Configuration cf = this.getResources().getConfiguration(); // 获取设置的配置信息
            // Flips the requested orientation between landscape and portrait; any other reported
            // orientation is left as it is.
            if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (cf.orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            break;
        case R.id.updateVip:
            Intent mcaIntent = new Intent(this, MemberCentreActivity.class);
            startActivityForResult(mcaIntent, 0);
            break;
        case R.id.videoLogin:
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivityForResult(loginIntent, 0);
            break;
        }
    }
    // 请求网络数据
    private void requestData() {
        // The offline branch sends message 1 to the UI handler, shows the reload text and makes
        // the loading page tappable, and each tap repeats the whole request including the view
        // count.
        if (Utils.detect(this)) {
            addBrowse(videoId);
            loadData();
            // Favourite state is only fetched for creative items and only when a user id is known
            // from login.
            if (!COLLEGE.equals(from)) {// 课程不需要收藏
                if (isLogin) {
                    CollectHandler.getFavorState(this, uid, videoId + "", collectImg, "2");
                }
            }
        } else {
            Utils.getUIHandler(PlayVideoActivity.this).sendEmptyMessage(1);
            show_reload.setVisibility(View.VISIBLE);
            load_pb.setVisibility(View.GONE);
            loadingPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestData();
                }
            });
        }
    }
    /**
     * Records one view of the item without a result handler or loading view. Course requests add
     * action=view; creative requests send only the id.
     */
    private void addBrowse(int id) {
        HashMap<String, String> bMap = new HashMap<>();
        bMap.put("id", id + "");
        String url = null;
        if (COLLEGE.equals(from)) {// 添加课程浏览次数
            bMap.put("action", "view");
            url = "http://class.videoapp.example/MobService.aspx";
        } else {
            // 添加创意浏览次数
            url = "http://api.videoapp.example/c/addviewcount";
        }
        NetWorkTask addBwTask = new NetWorkTask(null, 0, url, bMap, PlayVideoActivity.this);
        addBwTask.execute("");
    }
    // 从服务器获取数据，课程和创意使用不同的Url
    private void loadData() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", videoId + "");
        String url = null;
        if (COLLEGE.equals(from)) {
            map.put("action", "course");
            url = "http://class.videoapp.example/MobService.aspx";
        } else {
            url = "http://api.videoapp.example/c/detail";
        }
        // Before the request runs, the reload text is hidden and the progress bar shown, so a
        // retry from the loading page looks the same as the first load.
        NetWorkTask.DefaultView defaultView = new NetWorkTask.DefaultView() {
            @Override
            public void onPreExecute() {
                show_reload.setVisibility(View.GONE);
                load_pb.setVisibility(View.VISIBLE);
            }
        };
        NetWorkTask collegeTask = new NetWorkTask(defaultView, 0, url, map, PlayVideoActivity.this);
        collegeTask.execute(new NetWorkTask.ResultHandler() {
            @Override
            public void handleResult(String s) {
                // A null or empty response does nothing, so the loading page stays up and
                // isloading stays true.
                if (s != null && !"".equals(s)) {
                    ObjectMapper om = new ObjectMapper();
                    try {
                        // The course JSON is the record itself with an IsVIP flag, while the
                        // creative JSON wraps the record under "data" with an isFree flag that is
                        // inverted to get videoVIP.
                        if (COLLEGE.equals(from)) {
                            hashMap = om.readValue(s, HashMap.class);
                            videoVIP = (Boolean) hashMap.get("IsVIP");
                        } else {
                            HashMap data = om.readValue(s, HashMap.class);
                            hashMap = (HashMap) data.get("data");
                            videoVIP = !(Boolean) hashMap.get("isFree");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        show_reload.setVisibility(View.VISIBLE);
                        load_pb.setVisibility(View.GONE);
                        loadingPage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadData();
                            }
                        });
                        return;
                    }
                    // checkVip runs before the views are filled, and isloading is cleared last, so
                    // sharing works only after setViewValue has finished.
                    checkVip();
                    setViewValue(hashMap);
                    isloading = false;
                }
            }
        });
    }
    // 设置各视图的值
    private void setViewValue(HashMap dataMap) {
        String imageURL;
        title_relative.getBackground().setAlpha(0);
        title_line.setAlpha(0);
        // Courses reuse the country, language and type rows as lecturer, upload time and subject
        // category, hide the creative-only row, and fill the category and introduction later
        // through loadSpecialTopic.
        if (COLLEGE.equals(from)) {
            imageURL = (String) hashMap.get("CourseImage");
            loadSubjectList((Integer) dataMap.get("Sid"), 0);// 加载视频列表
            titleViews.setTitle(R.drawable.white_back, null, -1, R.drawable.college_share);
            showCreative.setVisibility(View.GONE);
            showCountry.setText(getString(R.string.lecturer_text));
            showLanguage.setText(getString(R.string.upload_time_text));
            showCreativeType.setText(getString(R.string.subject_category_text));
            showOther.setText(getString(R.string.special_introduce_text));
            ImageLoader.getInstance().displayImage(imageURL, videoIntroduceTitleBg);
            VideoTitle.setText((String) dataMap.get("Name"));
            showCountryValue.setText((String) dataMap.get("Speaker"));
            String uploadTime = (String) dataMap.get("CreateTime");
            // Shows only the first ten characters of CreateTime.
            showLanguageValue.setText(uploadTime.substring(0,10));
            loadSpecialTopic((Integer) dataMap.get("Sid"));
        } else {
            imageURL = (String) hashMap.get("thumbImage");
            // Creative items ask for similar items keyed by this video's id instead of a topic id.
            loadSubjectList(videoId, 1);// 加载视频列表
            titleViews.setTitle(R.drawable.white_back, null, R.drawable.college_uncollect, R.drawable.college_share);
            showCreative.setVisibility(View.VISIBLE);
            showCountry.setText(getString(R.string.show_country_text));
            showLanguage.setText(getString(R.string.show_language_text));
            showCreativeType.setText(getString(R.string.show_creative_type_text));
            showOther.setText(getString(R.string.video_introduce_text));
            ImageLoader.getInstance().displayImage(imageURL, videoIntroduceTitleBg);
            // Appending "" turns each value into a String whatever JSON type it was parsed as.
            VideoTitle.setText(dataMap.get("title") + "");
            showCountryValue.setText(dataMap.get("areaName") + "");
            showLanguageValue.setText(dataMap.get("language") + "");
            showCreativeTypeValue.setText(dataMap.get("typeName") + "");
            showYearValue.setText(dataMap.get("year") + "");
            String categoryName=(String)dataMap.get("categoryName");
            if(categoryName!=null){
                showCategoryValue.setText(categoryName);
            }else{
                showCategoryValue.setText("");
            }
            // updateTime is read as epoch milliseconds; SimpleDateFormat.format accepts the Long
            // as a Number and prints it as year.month.day.
            long date = (Long) dataMap.get("updateTime");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
            showUpdateTimeValue.setText(sdf.format(date));
            videoIntroduce.setText((String) dataMap.get("summary"));
        }
        // Passes the same cover image URL to DownloadImageHandler, then hides the loading page
        // because the views are filled.
        DownloadImageHandler downloadImageHandler = new DownloadImageHandler();
        downloadImageHandler.execute(imageURL);
        loadingPage.setVisibility(View.GONE);
    }

    // 加载视频列表
    private void loadSubjectList(int sid, final int category) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "courselist");
        map.put("id", sid + "");
        String url = null;
        if (category == 0) {
            url = "http://class.videoapp.example/MobService.aspx";
        } else {
            url = "http://api.videoapp.example/c/similar";
        }
        NetWorkTask collegeDetailTask = new NetWorkTask(null, 0, url, map, PlayVideoActivity.this);
        collegeDetailTask.execute(new NetWorkTask.ResultHandler() {
            @Override
            public void handleResult(String s) {
                if (s != null && !"".equals(s)) {
                    ObjectMapper mapper = new ObjectMapper();
                    try {
                        if (category == 0) {
                            // Course lists arrive as a bare JSON array.
                            arrayList = mapper.readValue(s, ArrayList.class);
                        } else {
                            // Creative lists are wrapped under "data"; each item gets an IsVIP
                            // flag set to the negation of isFree, the same key course items carry.
                            HashMap suMap = mapper.readValue(s, HashMap.class);
                            arrayList = (ArrayList<HashMap>) suMap.get("data");
                            for (HashMap reMap : arrayList) {
                                reMap.put("IsVIP", !(Boolean) reMap.get("isFree"));
                            }
                        }
                        setGridAdapter(arrayList, category);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * category 0 uses GridViewAdapter for course items and any other value uses
     * GridCreativeAdapter for creative items, matching loadSubjectList.
     */
    private void setGridAdapter(ArrayList arrayList, int category) {
        if (category == 0) {
            GridViewAdapter gridViewAdapter = new GridViewAdapter(this, arrayList);
            recommendVideo.setAdapter(gridViewAdapter);
        } else {
            GridCreativeAdapter creativeAdapter = new GridCreativeAdapter(this, arrayList);
            recommendVideo.setAdapter(creativeAdapter);
        }
    }

    // 加载专题
    private void loadSpecialTopic(int sid) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "subject");
        map.put("id", sid + "");
        NetWorkTask collegeDetailTask = new NetWorkTask(null, 0, "http://class.videoapp.example/MobService.aspx", map, PlayVideoActivity.this);
        collegeDetailTask.execute(new NetWorkTask.ResultHandler() {
            @Override
            public void handleResult(String s) {
                if (s != null && !"".equals(s)) {
                    ObjectMapper mapper = new ObjectMapper();
                    try {
                        subHashMap = mapper.readValue(s, HashMap.class);
                        showCreativeTypeValue.setText((String) subHashMap.get("Name"));
                        videoIntroduce.setText((String) subHashMap.get("Summary"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // 播放视频
    public void playVideo() {
        showPlay.setVisibility(View.VISIBLE);
        String videoURL;
        if (COLLEGE.equals(from)) {
            videoURL = (String) hashMap.get("CourseVideo");
        } else {
            videoURL = (String) hashMap.get("filePath");
        }
        Log.e("videoUrl", videoURL);
        controlPlay.setImageResource(R.drawable.ic_pause);
        VideoControl.videoPlay(PlayVideoActivity.this, videoTipLinear, showPlay, loadVideo, onEverySecond, seekBar, videoPlay, duration, videoURL);
    }

    // 横竖屏切换时调整视频区域大小
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            fullScreen.setText(getString(R.string.enter_fullscreen_text));
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)(200*density));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoPlay.setLayoutParams(layoutParams);
            videoTipLinear.setVisibility(View.VISIBLE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            videoTipLinear.setVisibility(View.GONE);
            fullScreen.setText(getString(R.string.exit_fullscreen_text));
            layoutParams= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoPlay.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HashMap hMap = arrayList.get(position);
        if (from.equals(COLLEGE)) {
            Intent collegeIntent = new Intent(PlayVideoActivity.this, PlayVideoActivity.class);
            Bundle collegeBundle = new Bundle();
            collegeBundle.putInt(PlayVideoActivity.VIDEODETAILID, (Integer) hMap.get("Id"));
            collegeBundle.putString(PlayVideoActivity.FROM, PlayVideoActivity.COLLEGE);
            collegeIntent.putExtras(collegeBundle);
            startActivity(collegeIntent);
        } else {
            Intent creativeIntent = new Intent(PlayVideoActivity.this, PlayVideoActivity.class);
            Bundle creativeBundle = new Bundle();
            creativeBundle.putString(PlayVideoActivity.FROM, "creative");
            creativeBundle.putInt(PlayVideoActivity.VIDEODETAILID, (Integer) hMap.get("id"));
            creativeIntent.putExtras(creativeBundle);
            startActivity(creativeIntent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        VideoControl.reStartOrPause(videoPlay, controlPlay, seekBar, onEverySecond);
    }

    @Override
    public void onResume() {
        super.onResume();
        VideoControl.reStartOrPause(videoPlay, controlPlay, seekBar, onEverySecond);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("PlayActivity", "onStop");
        curPosition = videoPlay.getCurrentPosition();
        // Only a video that is playing is toggled here, and onRestart toggles back only then.
        stopToggled = videoPlay.isPlaying();
        if (stopToggled) {
            VideoControl.reStartOrPause(videoPlay, controlPlay, seekBar, onEverySecond);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("PlayActivity", "onRestart");
        videoPlay.seekTo(curPosition);
        if (stopToggled) {
            VideoControl.reStartOrPause(videoPlay, controlPlay, seekBar, onEverySecond);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isLogin = sp.getBoolean("isLogin");
        uid = sp.getString("id");
        isVip = sp.getBoolean("isVIP");
        CollectHandler.getFavorState(this, uid, videoId + "", collectImg, "2");
        checkVip();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        seekBar.removeCallbacks(onEverySecond);
        if (videoPlay.isPlaying()) {
            videoPlay.stopPlayback();
            videoPlay = null;
        }
    }

    /**
     * Sets the seek bar to the current position in milliseconds and shows it as text through
     * VideoControl.handleTime. It posts itself again every 1000 ms only while the video plays, so
     * once paused it stops until something posts it again.
     */
    private Runnable onEverySecond = new Runnable() {
        public void run() {
            if (seekBar != null) {
                int process = videoPlay.getCurrentPosition();
                seekBar.setProgress(process);
                duration.setText(VideoControl.handleTime(process));
                if (videoPlay.isPlaying()) {
                    seekBar.postDelayed(onEverySecond, 1000);
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * From landscape the first press only requests portrait; a press in portrait finishes the
     * activity.
     */
    private void back() {
        Configuration cf = this.getResources().getConfiguration(); // 获取设置的配置信息
        if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (cf.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.finish();
        }
    }

    @Override
    public void onScrollChanged(VideoScrollView scrollView, int x, int y, int oldx,
            int oldy) {
        if(COLLEGE.equals(from)) {
            int scrollY = scrollView.getScrollY(); // 获取滑动条当前位置
            if (y > oldy) {// 手指上移
                if (scrollY > 0) {// 滑动超过初始位置
                    title_relative.getBackground().setAlpha(255);
                    titleViews.setTitle(R.drawable.back, null, -1,
                            R.drawable.shared);
                    title_line.setAlpha(1);
                }
            } else {
                if (scrollY <= 20) {// 回到顶部附近
                    title_relative.getBackground().setAlpha(0);
                    titleViews.setTitle(R.drawable.white_back, null, -1,
                            R.drawable.college_share);
                    title_line.setAlpha(0);
                }
            }
        }else{
            int scrollY = scrollView.getScrollY(); // 获取滑动条当前位置
            if (y > oldy) {// 手指上移
                if (scrollY > 0) {// 滑动超过初始位置
                    title_relative.getBackground().setAlpha(255);
                    titleViews.setTitle(R.drawable.back, null, R.drawable.uncollect,
                            R.drawable.shared);
                    title_line.setAlpha(1);
                }
            } else {
                if (scrollY <= 20) {// 回到顶部附近
                    title_relative.getBackground().setAlpha(0);
                    titleViews.setTitle(R.drawable.white_back, null, R.drawable.college_uncollect,
                            R.drawable.college_share);
                    title_line.setAlpha(0);
                }
            }
        }
    }
}
