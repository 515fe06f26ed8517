/*
 * Lets a user request a password-reset email by posting the entered address in the background and
 * reading the JSON reply. The reply leads to a confirmation dialog or an error toast. findPassword
 * checks the input and the connection before starting SendForgetAsynTask. The task shows the
 * Loading indicator first and cancels it after handling the reply. An IOException on the worker
 * thread is passed to FindPwdHandler, which shows a toast through the static mContext that
 * onCreate sets.
 */
package com.GardeLia.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.GardeLia.R;
import com.GardeLia.handler.HttpHandler;
import com.GardeLia.utils.Utils;
import com.GardeLia.views.CustomTipDialog;
import com.GardeLia.views.Loading;
import com.GardeLia.views.TitleViews;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FindedPwdActivity extends BaseActivity {
    private RelativeLayout title_relative;
    private EditText register_email;
    /**
     * Set in onCreate and read by the static FindPwdHandler, which holds no reference to the
     * activity.
     */
    private static Context mContext;
    /**
     * Created along with the activity, so its messages run on that thread's looper and not on the
     * AsyncTask worker.
     */
    FindPwdHandler handler = new FindPwdHandler();
    public static String flag = "flag";
    public static String emailflag = "email";
    /**
     * Kept after findPassword so the success dialog can show the address the mail was sent to.
     */
    private String email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_findpwd);
        initViews();
    }
    private void initViews() {
        title_relative = (RelativeLayout) findViewById(R.id.title_relative);
        register_email = (EditText) findViewById(R.id.register_email);
        TitleViews titleViews = new TitleViews(title_relative);
        titleViews.setTitle(R.drawable.back, getString(R.string.find_pwd_text),-1,-1);
        titleViews.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        },null,null);
    }

    /**
     * The input is trimmed first, so an address of only spaces counts as empty; the view argument
     * is not used.
     */
    public void findPassword(View view) {
        email = register_email.getText().toString().trim();
        if (email.equals("")){
            Utils.showToast(this,"请输入邮箱");
            return;
        }
        if (Utils.detect(this)){
            HashMap<String, String> map = new HashMap<>();
            map.put("email", email);
            SendForgetAsynTask sendForgetAsynTask = new SendForgetAsynTask();
            // Parameters travel as Objects: index 0 is the URL string and index 1 the form map,
            // both cast back in doInBackground.
            sendForgetAsynTask.execute("http://api.sample-host.example/u/sendforget",map);
        }else {
            Utils.showToast(this, "没有网络，请连接网络");
        }
    }

    class SendForgetAsynTask extends AsyncTask<Object,Void,String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Loading.show(FindedPwdActivity.this,"正在发送...",density);
        }
        @Override
        protected String doInBackground(Object... objects) {
            // Stays null when the post throws, so onPostExecute skips parsing and only hides the
            // loading view.
            String result = null;
            try {
                result = HttpHandler.sendPost((String)objects[0],(HashMap<String, String>)objects[1]);
            } catch (IOException e) {
                // A toast cannot be shown from this worker thread, so the failure goes to the
                // handler.
                handler.sendEmptyMessage(0);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Expects a boolean success; when it is true, data is a boolean, otherwise data is the
            // message text shown in a toast. Example: success true with data false shows nothing
            // and only hides the loading view.
            if (s!=null && !s.equals("")){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean success = jsonObject.getBoolean("success");
                    if (success){
                        final boolean data = jsonObject.getBoolean("data");
                        if (data){
                            final CustomTipDialog tipDialog = new CustomTipDialog(FindedPwdActivity.this,"找回密码",getString(R.string.email_tip_top_text),email,getString(R.string.email_tip_buttom_text),"关闭","我已找回",R.style.tipDialog);
                            tipDialog.findViewById(R.id.closedialog).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    tipDialog.dismiss();
                                }
                            });
                            tipDialog.findViewById(R.id.senddialog).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The confirm button closes the dialog and this screen.
                                    tipDialog.dismiss();
                                    finish();
                                }
                            });
                            tipDialog.show();
                        }
                    }else{
                        Utils.showToast(FindedPwdActivity.this, jsonObject.getString("data"));
                    }
                } catch (JSONException e) {
                    // Reached when the reply is not JSON or a key is missing or has another type,
                    // for example data given as text while success is true.
                    Utils.showToast(FindedPwdActivity.this,"参数解析错误");
                }
            }

            // Reached on each handled outcome, including a null or empty reply, so the indicator
            // from onPreExecute is removed.
            Loading.cancel();
        }

    }
    static class FindPwdHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only code 0, sent from doInBackground on an IOException, produces a toast; other
            // codes are ignored.
            switch (msg.what){
                case 0:
                    Utils.showToast(mContext,"网络不好,请稍后再试");
                    break;
                default:
                    break;
            }
        }
    }

}
