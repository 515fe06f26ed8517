/*
 * Checks the user in to an event in one of two ways: a typed code posted with the stored sign-up
 * phone number to a fixed endpoint, or a scanned link whose query pair is posted back to that
 * link's own address. The scanner is a separate activity started for a result, and its returned
 * "url" extra is parsed and checked before any request is made. Both paths show a loading view,
 * then report the server's answer in a tip dialog whose confirm button closes this screen with
 * result 1.
 */
package com.GardeLia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.GardeLia.R;
import com.GardeLia.handler.NetWorkTask;
import com.GardeLia.handler.NetWorkTask.DefaultView;
import com.GardeLia.handler.NetWorkTask.ResultHandler;
import com.GardeLia.utils.SharedPreUtils;
import com.GardeLia.utils.Utils;
import com.GardeLia.views.CustomTipDialog;
import com.GardeLia.views.Loading;
import com.GardeLia.views.TitleRightTextView;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends BaseActivity implements OnClickListener{
	
	private EditText registrationCode;
	/**
	 * Phone number read from shared preferences under "signUpPhone" in onCreate; it is sent with
	 * every check-in request.
	 */
	private String phone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regisration);
		phone = SharedPreUtils.getInstance(this).getString("signUpPhone");
		initViews();
	}

	private void initViews() {
		RelativeLayout title = (RelativeLayout) findViewById(R.id.title);
		TitleRightTextView titleRight = new TitleRightTextView(title);
		titleRight.setTitle(R.drawable.back, "活动签到", null);
		titleRight.setListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);
		registrationCode = (EditText) findViewById(R.id.registrationCode);
		Button scanner = (Button) findViewById(R.id.scanner_code);
		Button signUp = (Button) findViewById(R.id.signOf);
		scanner.setOnClickListener(this);
		signUp.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.scanner_code :
			Intent cameraIntent =  new Intent(this, MipcaActivityCapture.class);
			cameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			cameraIntent.putExtra("isInfo", false);
			// The scan comes back through onActivityResult, which acts only when the scanner
			// returns result code 1.
			startActivityForResult(cameraIntent, 1);
			break ;
		case R.id.signOf :
			codeSign();
			break ;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any child returning result code 1 with a "url" extra
		// takes this path.
		if(resultCode == 1){
			String url = data.getStringExtra("url");
			signUp(url);
		}
	}

	private void signUp(String url){
		// Utils.detect gates the request; when it fails, message 1 is posted to the UI handler
		// instead.
		if(Utils.detect(this)){
			Pattern pattern = Pattern.compile("newsportal.example\\/sign\\?([a-zA-Z]+)=(\\d+)");
			Matcher matcher  = pattern.matcher(url);
			String key = "", value = "";
			// The pattern and isSignUrl must both accept the link; otherwise the scan is dropped
			// with no message to the user.
			if(!matcher.find() || !isSignUrl(Uri.parse(url))){
				return;
			}
			key = matcher.group(1);
			value = matcher.group(2);
			url = url.substring(0, url.lastIndexOf("?"));
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("phone", phone);
			map.put(key, value);
			NetWorkTask signUp = new NetWorkTask(new DefaultView() {
				@Override
				public void onPreExecute() {
					Loading.show(RegistrationActivity.this, "正在签到...", density);
				}
			}, 0, url, map, this);
			signUp.execute(new ResultHandler() {
				@Override
				public void handleResult(String result) {
					Loading.cancel();
					// A null or empty reply only closes the loading view; a reply that is not
					// valid JSON or lacks "success" is logged and shows nothing.
					if(null != result && !"".equals(result)){
						try {
							JSONObject obj = new JSONObject(result);
							if(obj.getBoolean("success")){
								showDialog("恭喜你，签到成功");
							}else{
								// On failure the server's "data" text is shown as the message.
								showDialog(obj.getString("data"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}else{
			Utils.getUIHandler(this).sendEmptyMessage(1);
		}
	}
	
	private static boolean isSignUrl(Uri uri) {
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		return (host.equals("newsportal.example") || host.endsWith(".newsportal.example"))
				&& "/sign".equals(uri.getPath());
	}
	
	private void codeSign() {
		String signCode = registrationCode.getText().toString().trim();
		// A blank code does nothing, not even a prompt.
		if(!"".equals(signCode)){
			if(Utils.detect(this)){
				// Unlike the scan path, the code always goes to one fixed endpoint under the name
				// "signcode".
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("signcode", signCode);
				map.put("phone", phone);
				NetWorkTask signUp = new NetWorkTask(new DefaultView() {
					@Override
					public void onPreExecute() {
						Loading.show(RegistrationActivity.this, "正在签到...", density);
					}
				}, 0, "http://event.newsportal.example/sign", map, this);
				signUp.execute(new ResultHandler() {
					@Override
					public void handleResult(String result) {
						Loading.cancel();
						if(null != result && !"".equals(result)){
							try {
								JSONObject obj = new JSONObject(result);
								if(obj.getBoolean("success")){
									showDialog("恭喜你，签到成功");
								}else{
									showDialog(obj.getString("data"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}else{
				Utils.getUIHandler(this).sendEmptyMessage(1);
			}
		}
	}
	
	private  void showDialog(String content){
		final CustomTipDialog dialog = new CustomTipDialog(this, "提示",
				content, R.style.tipDialog);
		dialog.findViewById(R.id.button_sure).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Success and failure messages both end here, so the caller gets result 1 whenever
				// a reply was shown, not only after a successful check-in.
				setResult(1);
				finish();
			}
		});
		dialog.show();
	}
}
