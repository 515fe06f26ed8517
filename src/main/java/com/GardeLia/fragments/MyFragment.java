/*
 * Shows the account tab: a header with login state, user name, VIP badge and counts of events,
 * comments and favorites, plus rows that open related screens. onCreateView inflates the layout
 * only once and returns the same view on later calls. The views, context and preferences helper
 * sit in static fields, so the public static getAboutInfo can refresh the header without an
 * instance, but only after onCreateView has set those fields. getAboutInfo reads the stored login
 * flag, fills the header and, when a network is found, fetches the three counts from the server.
 * Screens started for a result report back with resultCode 1 or 2, which onActivityResult turns
 * into handler messages that refresh or clear the header. Scrolling switches the title bar between
 * a transparent and a white background.
 */
package com.GardeLia.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.GardeLia.R;
import com.GardeLia.activity.AboutUsActivity;
import com.GardeLia.activity.FeedbackActivity;
import com.GardeLia.activity.LoginActivity;
import com.GardeLia.activity.MemberCentreActivity;
import com.GardeLia.activity.MyCommentActivity;
import com.GardeLia.activity.MyEventsActivity;
import com.GardeLia.activity.MyFavoriteActivity;
import com.GardeLia.activity.PersonalInfoActivity;
import com.GardeLia.activity.SystemSettingActivity;
import com.GardeLia.handler.NetWorkTask;
import com.GardeLia.utils.SharedPreUtils;
import com.GardeLia.utils.Utils;
import com.GardeLia.views.ObservableScrollView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends Fragment implements View.OnClickListener,ObservableScrollView.ScrollViewListener{

    /**
     * Root view cached across onCreateView calls, so the views and the static references to them
     * keep their state when the fragment's view is recreated.
     */
    private View convertView;
    private final String RESULTDATA = "resultData";
    public ObservableScrollView riScrollView;
    public RelativeLayout rlTitle;
    /**
     * Static so the static getAboutInfo and userOnLine can reach them; they point at the views of
     * the layout inflated first.
     */
    private static TextView tv_my;
    private static Context mContext;
    private static SharedPreUtils preUtils;
    private static LinearLayout ll_account;
    private static ImageView img_vip;
    private static TextView userName;
    private static TextView tv_click_login;
    private static TextView tv_myActivity;
    private static TextView tv_myCollect;
    private static TextView tv_myComment;
    public static boolean isCreateMy = false;//标记是否create
    /**
     * Cached copy of the stored "isLogin" flag. It is refreshed by getAboutInfo and userOnLine,
     * forced to false by userQuit, and decides what personalOrLogin and the row clicks do.
     */
    private static boolean isLogin;
    private static String vipDate;
    private static long remainingTime;
    /**
     * Extra key that carries the stored user id to PersonalInfoActivity.
     */
    public static String UID = "uid";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isCreateMy = true;
        // Context and preferences helper are reassigned on every call, so static code works
        // against the current activity.
        mContext = getActivity();
        preUtils = SharedPreUtils.getInstance(mContext);
        // Inflate, wire up and load only on first creation; later calls reuse the existing tree as
        // it is.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.fragment_my, container, false);
            initViews();
            getAboutInfo();
        }
       // The cached view can still be attached to the container of an earlier creation, and
       // Android refuses to add a view that already has a parent, so it is detached before being
       // returned.
       ViewGroup parent = (ViewGroup) convertView.getParent();
        if (parent != null){
            parent.removeView(convertView);
        }
        return convertView;
    }

    /**
     * Only views that are changed later are kept in fields; the seven row containers just need
     * this fragment as their click listener, so they stay local.
     */
    private void initViews() {
        riScrollView = (ObservableScrollView) convertView.findViewById(R.id.riScrollView);
        rlTitle = (RelativeLayout) convertView.findViewById(R.id.title_layout);
        tv_my = (TextView) convertView.findViewById(R.id.tv_my);
        ll_account = (LinearLayout) convertView.findViewById(R.id.ll_noeMeans);
        img_vip = (ImageView) convertView.findViewById(R.id.img_vip);
        userName = (TextView) convertView.findViewById(R.id.tv_userName);
        tv_click_login = (TextView) convertView.findViewById(R.id.tv_click_login);
        LinearLayout ll_MyActivity = (LinearLayout) convertView.findViewById(R.id.ll_MyActivity);
        LinearLayout ll_MyCollect = (LinearLayout) convertView.findViewById(R.id.ll_MyCollect);
        LinearLayout ll_MyComment = (LinearLayout) convertView.findViewById(R.id.ll_MyComment);
        LinearLayout ll_MemberCentre = (LinearLayout) convertView.findViewById(R.id.ll_Member_centre);
        LinearLayout feedback = (LinearLayout) convertView.findViewById(R.id.feedback);
        LinearLayout about_us = (LinearLayout) convertView.findViewById(R.id.about_us);
        LinearLayout systemSetting = (LinearLayout) convertView.findViewById(R.id.systemSetting);
        tv_myActivity = (TextView) convertView.findViewById(R.id.tv_myActivity);
        tv_myCollect = (TextView) convertView.findViewById(R.id.tv_myCollect);
        tv_myComment = (TextView) convertView.findViewById(R.id.tv_myComment);
        convertView.findViewById(R.id.personalOrLogin).setOnClickListener(this);
        riScrollView.setRiScrollListener(this);
        ll_MyActivity.setOnClickListener(this);
        ll_MyCollect.setOnClickListener(this);
        ll_MyComment.setOnClickListener(this);
        ll_MemberCentre.setOnClickListener(this);
        feedback.setOnClickListener(this);
        about_us.setOnClickListener(this);
        systemSetting.setOnClickListener(this);
    }

    /**
     * Opens the profile when logged in and the login screen otherwise. Both use request code 0,
     * and onActivityResult acts on resultCode alone.
     */
    public void personalOrLogin() {
        if (isLogin){
            Intent personalIntent = new Intent(mContext,PersonalInfoActivity.class);
            personalIntent.putExtra(UID,preUtils.getString("id"));
            startActivityForResult(personalIntent,0);
        }else {
            Intent loginIntent = new Intent(mContext,LoginActivity.class);
            startActivityForResult(loginIntent,0);
        }
    }

    /**
     * Does nothing when the stored flag is false, so a logged-out header is left as it is.
     */
    public  static  void getAboutInfo(){
        isLogin = preUtils.getBoolean("isLogin");
        if (isLogin){
            // Header is filled from stored values before the request, so name and badge show even
            // if the network call fails or is skipped.
            userOnLine();
            if (Utils.detect(mContext)){
                HashMap<String, String> map = new HashMap<>();
                map.put("username",preUtils.getString("username"));
                map.put("uid",preUtils.getString("id"));
                // Sends the stored username and id; the reply holds success and a data object with
                // eventcount, commentcount and favorcount.
                final NetWorkTask getAboutTask = new NetWorkTask(null, 0,
                        "http://api.example/u/getabout",map,mContext);
                getAboutTask.execute(new NetWorkTask.ResultHandler() {
                    @Override
                    public void handleResult(String s) {
                        // A null or empty reply is ignored, and the counts keep their previous
                        // text.
                        if(s!=null&&!s.equals("")){
                            try {
                                JSONObject obj = new JSONObject(s);
                                // Counts are written in order, and getString throws on a missing
                                // key, so if commentcount is absent only the event count changes
                                // before the catch.
                                if (obj.getBoolean("success")){
                                    JSONObject subObj = obj.getJSONObject("data");
                                    tv_myActivity.setText(subObj.getString("eventcount"));
                                    tv_myComment.setText(subObj.getString("commentcount"));
                                    tv_myCollect.setText(subObj.getString("favorcount"));
                                    if (subObj.has("vip")){

                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

            }else {
                // Without a network no request is sent; message 1 goes to the handler supplied by
                // Utils.
                Utils.getUIHandler(mContext).sendEmptyMessage(1);
            }
        }
    }

    // 0: user logged in, 1: user logged out
    Handler handler = new Handler(){
        // Case 0 shows the header first, then getAboutInfo re-reads the login flag and fetches the
        // counts.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    userOnLine();
                    getAboutInfo();
                    break;
                case 1:
                    userQuit();
                    break;
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only 1 (logged in) and 2 (logged out) are acted on; RESULT_OK (-1), RESULT_CANCELED (0)
        // and any other code leave the header unchanged.
        if (resultCode == 1){
            handler.sendEmptyMessage(0);
        }else if (resultCode == 2){
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onClick(View v) {
        // The event, favorite and comment rows need isLogin and otherwise show a login toast;
        // member centre, feedback, about and settings open either way. Only screens started for a
        // result can report 1 or 2 back through onActivityResult.
        switch (v.getId()){
            case R.id.personalOrLogin:
                personalOrLogin();
                break;
            case R.id.ll_MyActivity:
                if (isLogin){
                    Intent eventsIntent = new Intent(mContext,MyEventsActivity.class);
                    startActivity(eventsIntent);
                }else {
                    Utils.showToast(mContext,"请登录");
                }

                break;
            case R.id.ll_MyCollect:
                if (isLogin){
                    Intent collectIntent = new Intent(mContext,MyFavoriteActivity.class);
                    startActivityForResult(collectIntent,0);
                }else {
                    Utils.showToast(mContext,"请登录");
                }

                break;
            case R.id.ll_MyComment:
                if (isLogin){
                    Intent commentIntent = new Intent(mContext,MyCommentActivity.class);
                    startActivityForResult(commentIntent,0);
                }else {
                    Utils.showToast(mContext,"请登录");
                }

                break;
            case R.id.ll_Member_centre:
                Intent memberIntent = new Intent(mContext,MemberCentreActivity.class);
                startActivityForResult(memberIntent,0);
                break;
            case R.id.feedback:
                Intent feedbackIntent = new Intent(mContext,FeedbackActivity.class);
                startActivity(feedbackIntent);
                break;
            case R.id.about_us:
                Intent aboutUsIntent = new Intent(mContext,AboutUsActivity.class);
                startActivity(aboutUsIntent);
                break;
            case R.id.systemSetting:
                Intent systemSetting = new Intent(mContext,SystemSettingActivity.class);
                startActivityForResult(systemSetting,0);
                break;
        }

    }

    /**
     * Shows the account block with the stored name, picks the VIP or non-VIP badge from "isVIP",
     * hides the login prompt and re-reads the login flag.
     */
    private static void userOnLine() {
        ll_account.setVisibility(View.VISIBLE);
        String rName = preUtils.getString("username");
        boolean isVip = preUtils.getBoolean("isVIP");
        userName.setText(rName);
        if (isVip){
            img_vip.setImageResource(R.drawable.vip);
        }else {
            img_vip.setImageResource(R.drawable.unvip);
        }
        tv_click_login.setVisibility(View.GONE);
        isLogin = preUtils.getBoolean("isLogin");
    }

    /**
     * Resets the counts to "0", swaps the account block for the login prompt and clears all stored
     * preferences, which removes the id and name that later requests send.
     */
    private void userQuit() {

        tv_myActivity.setText("0");
        tv_myComment.setText("0");
        tv_myCollect.setText("0");
        ll_account.setVisibility(View.GONE);
        tv_click_login.setVisibility(View.VISIBLE);
        isLogin = false;
        preUtils.clear();
    }

    /**
     * Scrolling down with any offset above 0 makes the title white with black text, but scrolling
     * up turns it transparent again only at 20 or less. So scrolling down to 5 turns it white,
     * scrolling back up to 15 makes it transparent, and scrolling up but stopping at 30 leaves it
     * white.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        int scrollY = scrollView.getScrollY();
        if (y>oldy){
            if (scrollY > 0){
            rlTitle.setBackgroundColor(getResources().getColor(R.color.white));
            tv_my.setTextColor(getResources().getColor(R.color.black));

            }

        }else {
            if (scrollY <= 20){
                rlTitle.setBackgroundColor(Color.TRANSPARENT);
                tv_my.setTextColor(getResources().getColor(R.color.white));
            }

        }

    }
}
