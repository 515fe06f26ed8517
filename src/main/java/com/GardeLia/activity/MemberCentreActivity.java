/*
 * Shows the member centre screen: the title bar, the user's name and a VIP badge chosen from the
 * saved login and VIP flags, plus rows that open an external VIP page or the upgrade or login
 * flow. Login state is read from SharedPreUtils under the keys "isLogin", "isVIP", "username" and
 * "id". getAboutInfo fetches the member record to fill in the expiry line. Leaving through the
 * title back button or the Back key returns result code 1 whenever the user is logged in. A screen
 * that comes back with result 1 triggers a fresh fetch and a redraw of the header.
 */
package com.GardeLia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.GardeLia.R;
import com.GardeLia.handler.NetWorkTask;
import com.GardeLia.handler.NetWorkTask.ResultHandler;
import com.GardeLia.utils.SharedPreUtils;
import com.GardeLia.utils.Utils;
import com.GardeLia.views.TitleRightTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberCentreActivity extends BaseActivity implements OnClickListener{


    private RelativeLayout title;
    private TextView tv_member_username;
    private ImageView img_membervip;
    private LinearLayout ll_noeMeans;
    private TextView tv_showvip_date;
    private LinearLayout vip_official_website;
    private LinearLayout updated_VIP;
    /**
     * Set in onCreate before anything else runs, because both getAboutInfo and initEvent read the
     * login flags from it.
     */
    private SharedPreUtils sharedPre;
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membercentre);
        sharedPre = SharedPreUtils.getInstance(this);
        // The request is only sent when the saved "isLogin" flag is true; its callback later
        // writes the expiry line into tv_showvip_date.
        getAboutInfo();
        initViews();
        initEvent();
    }

    private void initViews() {

        title = (RelativeLayout) findViewById(R.id.title);
        img_membervip = (ImageView) findViewById(R.id.img_membervip);
        tv_member_username = (TextView) findViewById(R.id.tv_member_username);
        ll_noeMeans = (LinearLayout) findViewById(R.id.ll_noeMeans);
        tv_showvip_date = (TextView) findViewById(R.id.tv_showvip_date);
        vip_official_website = (LinearLayout) findViewById(R.id.vip_official_website);
        updated_VIP = (LinearLayout) findViewById(R.id.updated_VIP);

    }

    /**
     * Builds the title bar and fills the header from stored flags; onActivityResult calls it again
     * after a login so the header reflects the new state.
     */
    private void initEvent() {
        TitleRightTextView titleRight = new TitleRightTextView(title);
        titleRight.setTitle(R.drawable.back, getString(R.string.member_centre_text), null);
        titleRight.setListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Result 1 tells the caller the user is logged in; when not logged in, no result
                // is set and the caller gets the default.
                if(sharedPre.getBoolean("isLogin")){
                    MemberCentreActivity.this.setResult(1);
                }
                MemberCentreActivity.this.finish();
            }

        }, null);

        // There are three header states. A logged-in VIP gets the vip badge and the expiry line. A
        // logged-in non-VIP gets the unvip badge and a blank expiry text. A logged-out user has
        // both hidden and sees a not-logged-in label.
        if(sharedPre.getBoolean("isLogin")){
            if(sharedPre.getBoolean("isVIP")){
                tv_showvip_date.setVisibility(View.VISIBLE);
                img_membervip.setVisibility(View.VISIBLE);
                img_membervip.setImageResource(R.drawable.vip);
                tv_member_username.setText(sharedPre.getString("username"));
            }else{
                img_membervip.setVisibility(View.VISIBLE);
                img_membervip.setImageResource(R.drawable.unvip);
                tv_member_username.setText(sharedPre.getString("username"));
                tv_showvip_date.setText("");
            }
        }else{
            tv_showvip_date.setVisibility(View.GONE);
            img_membervip.setVisibility(View.GONE);
            tv_member_username.setText("未登录");
        }

        vip_official_website.setOnClickListener(this);
        updated_VIP.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.vip_official_website:
                vipGo();
                break;
            case R.id.updated_VIP:
                // Logged-in users go straight to the upgrade screen; others are sent to login with
                // request code 2, and its result comes back through onActivityResult.
                if(sharedPre.getBoolean("isLogin")){
                    Intent updateVip = new Intent(this,UpdateVipActivity.class);
                    startActivity(updateVip);
                }else{
                    Intent loginActivity = new Intent(this,LoginActivity.class);
                    startActivityForResult(loginActivity, 2);
                }
                break;
        }
    }


    //获取会员信息
    public void getAboutInfo(){
        // Nothing is requested for a logged-out user; when Utils.detect returns false, message 1
        // is posted to the UI handler instead of sending.
        if(sharedPre.getBoolean("isLogin")){
            if(Utils.detect(this)){
                HashMap<String,String> map=new HashMap<String,String>();
                map.put("username", sharedPre.getString("username"));
                map.put("uid", sharedPre.getString("id"));
                // Sends the stored username and uid; the callback gets the raw response text, and
                // null or empty text is ignored.
                NetWorkTask getAboutTask = new NetWorkTask(null, 0, "http://api.example/u/getabout", map, this);
                getAboutTask.execute(new ResultHandler() {
                    @Override
                    public void handleResult(String s) {
                        try {

                            if(s != null && !s.equals("")){
                                JSONObject obj = new JSONObject(s);
                                if (obj.getBoolean("success")) {
                                    JSONObject subObj = obj.getJSONObject("data");
                                    if(subObj.has("vip")){
                                        JSONArray vipArray = subObj.getJSONArray("vip");
                                        // Each vip entry overwrites the same TextView, so with
                                        // several entries the last one's date and day count stay
                                        // on screen.
                                        for(int i=0;i<vipArray.length();i++){
                                            String endate =vipArray.getJSONObject(i).getString("EndTime");
                                            // EndTime must match year/month/day plus a 24-hour
                                            // time, separated by slashes; any other shape throws
                                            // ParseException, which is only logged.
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",Locale.CANADA);
                                            Date endDate = sdf.parse(endate);

                                            SimpleDateFormat sdft = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                                            String endTime = sdft.format(endDate);

                                            // Remaining time is measured in milliseconds from the
                                            // current device clock.
                                            long millisLeft = endDate.getTime()-new Date().getTime();

                                            // Days are rounded up. For 36 hours left there is 1
                                            // full day plus a remainder, giving 1 + 1 = 2. Exactly
                                            // 48 hours divides evenly and gives 2.
                                            long days = millisLeft%DateUtils.DAY_IN_MILLIS == 0 ? millisLeft/DateUtils.DAY_IN_MILLIS : (millisLeft/DateUtils.DAY_IN_MILLIS+1);

                                            // Shows the date reformatted as year-month-day,
                                            // followed by the remaining day count in parentheses.
                                            tv_showvip_date.setText(endTime+"(剩余 "+days+")");
                                        }
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            // A malformed JSON body, or one missing an expected key, shows a toast
                            // instead of propagating.
                            Utils.showToast(MemberCentreActivity.this, "参数解析异常");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }else{
                Utils.getUIHandler(MemberCentreActivity.this).sendEmptyMessage(1);
            }
        }
    }

    /**
     * 连接会员中心
     */
    private void vipGo() {
        Uri uri = Uri.parse("http://vip.example/");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * The request code is not checked; any returning screen with result code 1 refreshes both the
     * member info and the header.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            this.getAboutInfo();
            initEvent();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The Back key mirrors the title back button: result 1 when logged in, then finish, and
        // the key event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(sharedPre.getBoolean("isLogin")){
                MemberCentreActivity.this.setResult(1);
            }

            MemberCentreActivity.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
