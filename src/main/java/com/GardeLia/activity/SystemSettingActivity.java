/*
 * Shows and edits app-wide settings: the external cache size with a confirmed clear that also
 * wipes stored history, a logout button offered only when logged in, and a three-switch push
 * panel. On creation it wires the views, then asks the server for the current push flags and
 * mirrors them into the master switch and the two channel switches. Each switch click sends the
 * new per-channel flag (1 on, 2 off) to the server at once. pushOffCount tracks how many channels
 * are off, so turning off the second one also unchecks the master switch and hides the panel.
 */
package com.GardeLia.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.GardeLia.R;
import com.GardeLia.handler.NetWorkTask;
import com.GardeLia.utils.DatabaseHandler;
import com.GardeLia.utils.FileSizeUtil;
import com.GardeLia.utils.SharedPreUtils;
import com.GardeLia.views.CustomTipDialog;
import com.GardeLia.views.TitleRightTextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemSettingActivity extends BaseActivity implements OnClickListener {

	private RelativeLayout title;
	private TextView tv_cache_size;
	private LinearLayout clear_cache;
	private LinearLayout ll_push;
	private ToggleButton tb_isPush, push_events, push_info;
	private Button bt_quit;
	private SharedPreUtils sharedPreUtils;
	// number of push channels currently switched off (0..2)
	private int pushOffCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activit_systemsetting);
		// sharedPreUtils must exist before initEvent and getPushStatus, which read the login flag
		// and registerId from it.
		sharedPreUtils = SharedPreUtils.getInstance(this);
		initViews();
		initEvent();
		// Runs after initViews because its asynchronous callback writes to the switch fields and
		// the panel.
		getPushStatus();
	}

	private void initViews() {
		title = (RelativeLayout) findViewById(R.id.title);
		tv_cache_size = (TextView) findViewById(R.id.tv_cache_size);
		clear_cache = (LinearLayout) findViewById(R.id.clear_cache);
		ll_push = (LinearLayout) findViewById(R.id.ll_push);
		tb_isPush = (ToggleButton) findViewById(R.id.tb_isPush);
		push_events = (ToggleButton) findViewById(R.id.push_events);
		push_info = (ToggleButton) findViewById(R.id.push_info);
		bt_quit = (Button) findViewById(R.id.bt_quit);
	}

	private void initEvent() {
		TitleRightTextView titleRight = new TitleRightTextView(title);
		titleRight.setTitle(R.drawable.back, getString(R.string.system_setting_text), null);
		titleRight.setListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);
		// The logout button is only offered when the stored isLogin flag is true.
		if (sharedPreUtils.getBoolean("isLogin")) {
			bt_quit.setVisibility(View.VISIBLE);
		} else {
			bt_quit.setVisibility(View.GONE);
		}
		bt_quit.setOnClickListener(this);
		clear_cache.setOnClickListener(this);
		// The size label is computed once here; clearing the cache later sets it to "0M" without
		// recomputing.
		tv_cache_size.setText(FileSizeUtil.getFileOrFilesSize(getExternalCacheDir(), 3) + " M");
		tb_isPush.setOnClickListener(this);
		push_events.setOnClickListener(this);
		push_info.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final CustomTipDialog dialog;
		switch (v.getId()) {
		case R.id.clear_cache:
			dialog = new CustomTipDialog(this, "确定要清除缓存吗", R.style.tipDialog);
			dialog.findViewById(R.id.closedialog).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.findViewById(R.id.senddialog).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirming deletes the external cache directory through FileSizeUtil, resets
					// the size label and drops all history through DatabaseHandler before closing
					// the dialog.
					FileSizeUtil.deleteFile(getExternalCacheDir());
					tv_cache_size.setText("0M");
					DatabaseHandler dh = new DatabaseHandler(SystemSettingActivity.this);
					dh.deleteAllHistory();
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		case R.id.tb_isPush:
			// A ToggleButton flips its state before the click listener runs, so isChecked is the
			// state the user just chose.
			boolean isChecked = ((CompoundButton) v).isChecked();
			if (isChecked) {
				// Server flags use 1 for on and 2 for off. Turning the master on enables both
				// channels; setChecked on the child switches does not fire their OnClickListener,
				// so no further requests follow.
				updateEventsPush(1);
				updateInfoPush(1);
				ll_push.setVisibility(View.VISIBLE);
				pushOffCount = 0;
				push_events.setChecked(true);
				push_info.setChecked(true);
			} else {
				// Turning the master off disables both channels and sets the counter to 2 to
				// match; the child switches keep their old checked state while the panel is
				// hidden.
				updateEventsPush(2);
				updateInfoPush(2);
				pushOffCount = 2;
				ll_push.setVisibility(View.GONE);
			}
			break;
		case R.id.push_events:
			boolean isEventsChecked = ((CompoundButton) v).isChecked();
			if (isEventsChecked) {
				pushOffCount--;
				updateEventsPush(1);
			} else {
				pushOffCount++;
				// Example: with both channels on (count 0), switching events off gives 1; then
				// switching info off gives 2, which unchecks the master and hides the panel. The
				// channel's own off request is still sent afterwards.
				if (pushOffCount >= 2) {
					tb_isPush.setChecked(false);
					ll_push.setVisibility(View.GONE);
				}
				updateEventsPush(2);
			}
			break;
		case R.id.push_info:
			boolean isInfoChecked = ((CompoundButton) v).isChecked();
			// Mirrors the events case, using the newsPush channel.
			if (isInfoChecked) {
				updateInfoPush(1);
				pushOffCount--;
			} else {
				pushOffCount++;
				if (pushOffCount >= 2) {
					tb_isPush.setChecked(false);
					ll_push.setVisibility(View.GONE);
				}
				updateInfoPush(2);
			}
			break;
		case R.id.bt_quit:
			final CustomTipDialog quitDialog = new CustomTipDialog(this, "确定要退出吗", R.style.tipDialog);
			quitDialog.findViewById(R.id.closedialog).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					quitDialog.dismiss();
				}
			});
			quitDialog.findViewById(R.id.senddialog).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Logout clears all stored preferences and returns result code 2 to the caller
					// before closing.
					sharedPreUtils.clear();
					quitDialog.dismiss();
					setResult(2);
					finish();
				}
			});
			quitDialog.show();
			break;
		default:
			break;
		}
	}

	private void getPushStatus() {
		if (com.GardeLia.utils.Utils.detect(this)) {
			HashMap<String, String> map = new HashMap<String, String>();
			// The server keys push state by the stored registerId, with mobileType fixed at "2";
			// the same two fields go out with each update request below.
			map.put("token", sharedPreUtils.getString("registerId"));
			map.put("mobileType", "2");
			NetWorkTask addPush = new NetWorkTask(null, 0, "http://apin.mobile.example/push/detail", map, this);
			addPush.execute(new NetWorkTask.ResultHandler() {
				@Override
				public void handleResult(String s) {
					if (s != null && !"".equals(s)) {
						try {
							JSONObject obj = new JSONObject(s);
							if (obj.getBoolean("success")) {
								JSONObject subObj = obj.getJSONObject("data");
								// The master switch is on when either channel is "1". Each channel
								// that is not "1" adds one to pushOffCount; for example newsPush
								// "1" and eventPush "2" checks info, unchecks events and leaves
								// the count at 1.
								if ("1".equals(subObj.getString("newsPush"))
										|| "1".equals(subObj.getString("eventPush"))) {
									tb_isPush.setChecked(true);
									if ("1".equals(subObj.getString("newsPush"))) {
										push_info.setChecked(true);
									} else {
										pushOffCount++;
										push_info.setChecked(false);
									}
									if ("1".equals(subObj.getString("eventPush"))) {
										push_events.setChecked(true);
									} else {
										push_events.setChecked(false);
										pushOffCount++;
									}
								} else {
									// Both channels off: the master is unchecked and the panel
									// hidden.
									tb_isPush.setChecked(false);
									ll_push.setVisibility(View.GONE);
								}
							}
						} catch (JSONException e) {
							// Malformed JSON is only logged, and the switches keep whatever state
							// the layout gave them.
							e.printStackTrace();
						}
					}
				}
			});

		} else {
			// Without a connection no request is made; message 1 is posted to the UI handler from
			// Utils instead.
			com.GardeLia.utils.Utils.getUIHandler(this).sendEmptyMessage(1);
		}
	}

	/**
	 * Sends the events flag (1 on, 2 off) with an empty string instead of a ResultHandler, so
	 * nothing here reads the response or reverts the switch if the request fails.
	 */
	public void updateEventsPush(int updateFlag) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", sharedPreUtils.getString("registerId"));
		map.put("mobileType", "2");
		map.put("eventPush", "" + updateFlag);
		NetWorkTask updateEventsPush = new NetWorkTask(null, 0, "http://apin.mobile.example/push/updateeventpush", map, this);
		updateEventsPush.execute("");
	}

	/**
	 * Same request as updateEventsPush, but for the newsPush field.
	 */
	public void updateInfoPush(int updateFlag) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", sharedPreUtils.getString("registerId"));
		map.put("mobileType", "2");
		map.put("newsPush", "" + updateFlag);
		NetWorkTask updateInfoPush = new NetWorkTask(null, 0, "http://apin.mobile.example/push/updatenewspush", map, this);
		updateInfoPush.execute("");
	}

}
