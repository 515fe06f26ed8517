/*
 * Shows the login form and sends the trimmed username and password through NetWorkTask. This
 * happens only after both are non-empty and Utils.detect passes. A response whose success flag is
 * true stores the user name, id, VIP flag and isLogin in SharedPreUtils, then finishes with result
 * 1. A false flag passes the "data" text to LoginHandler, which shows it as a toast. The title
 * back arrow and the back key both finish with RESULT_CANCELED.
 */
package com.GardeLia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.GardeLia.R;
import com.GardeLia.handler.NetWorkTask;
import com.GardeLia.utils.SharedPreUtils;
import com.GardeLia.utils.Utils;
import com.GardeLia.views.Loading;
import com.GardeLia.views.TitleViews;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * 登录页
 */

public class LoginActivity extends BaseActivity {
	private EditText edt_username, edt_password;
	/**
	 * Static so that the static LoginHandler can show toasts. It is set in each onCreate, so it
	 * holds the most recently created instance.
	 */
	private static Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.activity_login);
		initViews();
	}

	private void initViews() {
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title_relative);

		edt_username = (EditText) findViewById(R.id.edt_username);
		edt_password = (EditText) findViewById(R.id.edt_password);
		
		TitleViews titleViews = new TitleViews(titleLayout);
		titleViews.setTitle(R.drawable.back, getString(R.string.login_text),
				-1, -1);
		titleViews.setListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		}, null, null);

	}

	public void forgetPassword(View view) {
		Intent forgetIntent = new Intent(this, FindedPwdActivity.class);
		startActivity(forgetIntent);
	}

	/**
	 * Empty-field checks run before the network check. An empty username is reported first even
	 * when both fields are empty.
	 */
	public void login(View view) {
		final String name = edt_username.getText().toString().trim();
		final String pwd = edt_password.getText().toString().trim();

		if (TextUtils.isEmpty(name)) {
			Utils.showToast(this, "用户名/邮箱不能为空");
		} else if (TextUtils.isEmpty(pwd)) {
			Utils.showToast(this, "密码不能为空");
		} else {
			if (Utils.detect(this)) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("username", name);
				map.put("password", pwd);
				NetWorkTask loginAsynTask = new NetWorkTask(
						new NetWorkTask.DefaultView() {
							public void onPreExecute() {
								Loading.show(LoginActivity.this, "正在拼命加载...",
										LoginActivity.this.density);
							}
						},
						1,
						"https://api.example/u/login",
						map,
						this);
				loginAsynTask
						.execute(new NetWorkTask.ResultHandler() {
							public void handleResult(String content) {
								// A null or empty response skips parsing but still reaches
								// Loading.cancel below, so the loading dialog always closes.
								if(content!=null&&!content.equals("")){
									try {
										JSONObject jsonObject = new JSONObject(
												content);
										if (jsonObject.getBoolean("success")) {
											JSONObject dataObject = jsonObject
													.getJSONObject("data");
											SharedPreUtils sharedPreUtils = SharedPreUtils
													.getInstance(LoginActivity.this);
											sharedPreUtils.put("username", dataObject
													.getString("userName"));
											sharedPreUtils.put("id", dataObject.getString("id"));
											sharedPreUtils.put("isVIP",
													dataObject.getBoolean("isVIP"));
											sharedPreUtils.put("isLogin", true);
											setResult(1);
											finish();

										} else {
											// Message.obtain leaves what at 0, which routes this
											// to the case that shows the bundled "message" text.
											Message msg = Message.obtain();
											Bundle bundle = new Bundle();
											bundle.putString("message",
													jsonObject.getString("data"));
											msg.setData(bundle);
											handler.sendMessage(msg);
										}
									} catch (JSONException e) {
										// Parse errors go to the shared Utils UI handler with code
										// 2, not to LoginHandler. The loading dialog still closes
										// afterwards.
										Utils.getUIHandler(LoginActivity.this).sendEmptyMessage(2);
									}
								}
								Loading.cancel();
							}
						});
			} else {
				Utils.getUIHandler(this).sendEmptyMessage(1);
			}
		}
	}

	public void register(View view) {
		Intent registerIntent = new Intent(this, RegisterActivity.class);
		startActivity(registerIntent);
	}

	/**
	 * 拦截返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Static nested class, so it reads the context only through the static mContext. Codes other
	 * than 0 and 1 are ignored.
	 */
	static class LoginHandler extends Handler{
		
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle =msg.getData();
			switch (msg.what) {
			case 0:
				Utils.showToast(mContext, bundle.getString("message"));
				break;
			case 1:
				Utils.showToast(mContext, "网络不好，请稍后再试");
				break;
			
			}
		}
	}
	
	/**
	 * Created during construction, so the Handler binds to the looper of the thread that
	 * constructs the activity.
	 */
	LoginHandler handler = new LoginHandler();
}
