/*
 * Builds the about-us screen. It has a back-only title bar, an action that opens the site in a
 * browser, a call flow behind a confirm dialog, and long-press copying for five contact text
 * views. setOnClick routes every long press to onLongClick, which picks the pressed view by id and
 * hands it to copyText. copyText shows a small popup just above that view, and the popup's single
 * button puts the view's trimmed text on the clipboard. onCreate must bind the views before
 * setting the title and listeners, because both read the fields.
 */
package com.GardeLia.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.GardeLia.R;
import com.GardeLia.views.CustomTipDialog;
import com.GardeLia.views.TitleRightTextView;

public class AboutUsActivity extends BaseActivity implements OnLongClickListener {
	private RelativeLayout title;
	private TextView copyWeiBo, copy_event, copyEmail, copyWeb, copyPhone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		initViews();
		setTitleView();
		setOnClick();
	}

	private void initViews() {
		title = (RelativeLayout) findViewById(R.id.title);
		copyWeiBo = (TextView) findViewById(R.id.copyWeiBO);
		copy_event = (TextView) findViewById(R.id.copy_event);
		copyEmail = (TextView) findViewById(R.id.copyEmail);
		copyWeb = (TextView) findViewById(R.id.copyWeb);
		copyPhone = (TextView) findViewById(R.id.copyPhone);
	}

	private void setTitleView() {
		TitleRightTextView titleRightTextView = new TitleRightTextView(title);
		titleRightTextView.setTitle(R.drawable.back, "关于我们", null);
		titleRightTextView.setListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);

	}

	// 点击打开网页
	public void linkWeb(View view) {
		Uri uri = Uri.parse("http://www.site.example");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	//打电话
	public void callPhone(View view){
		// The number dialled is whatever copyPhone currently displays, trimmed, so the call target
		// follows the layout text.
		final String phoneNumber=copyPhone.getText().toString().trim();
		final CustomTipDialog callPhoneDialog=new CustomTipDialog(this, "拨打 "+phoneNumber,"取消","确定", R.style.tipDialog);
		callPhoneDialog.findViewById(R.id.closedialog).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callPhoneDialog.dismiss();
				
			}
		});
		callPhoneDialog.findViewById(R.id.senddialog).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callPhoneDialog.dismiss();
				// ACTION_CALL dials at once instead of opening the dialer, so the confirm button
				// is the only step before the call. It needs the call-phone permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phoneNumber));  
				startActivity(intent); 
			}
		});
		callPhoneDialog.show();
	}
	private void setOnClick() {
		copyWeiBo.setOnLongClickListener(this);
		copy_event.setOnLongClickListener(this);
		copyWeb.setOnLongClickListener(this);
		copyPhone.setOnLongClickListener(this);
		copyEmail.setOnLongClickListener(this);
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true below consumes the long press, so no ordinary click fires after it.
		switch (v.getId()) {
		case R.id.copyWeiBO:
			copyText(copyWeiBo);
			break;
		case R.id.copy_event:
			copyText(copy_event);
			break;
		case R.id.copyWeb:
			copyText(copyWeb);
			break;
		case R.id.copyPhone:
			copyText(copyPhone);
			break;
		case R.id.copyEmail:
			copyText(copyEmail);
			break;
		}
		return true;
	}

	private void copyText(final TextView copyText) {
		View layout = getLayoutInflater().inflate(R.layout.copy_dialog, null);
		// The popup is 50 by 25 density-independent units, scaled by the inherited density.
		// Example: density 2 gives 100 by 50 pixels.
		final PopupWindow windows = new PopupWindow(layout, (int) (50 * density),
				(int) (25 * density), false);
		// Making the popup focusable and outside-touchable, with a background drawable, lets a tap
		// outside it dismiss the popup.
		windows.setFocusable(true);
		windows.setOutsideTouchable(true);
		windows.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popupbg));
		int[] position = new int[2];
		copyText.getLocationOnScreen(position);
		// getHeight returns the height given to the constructor, so the popup sits flush above the
		// view. Example: a view at screen y 400 with density 2 puts the popup at y 350.
		windows.showAtLocation(copyText, Gravity.NO_GRAVITY, position[0], position[1]
				- windows.getHeight());
		layout.findViewById(R.id.GardeLiaCopy).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The text is read when the copy button is tapped, not when the popup
						// opens.
						ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						// 设置剪贴板的内容
						ClipData data = ClipData.newPlainText("textview",
								copyText.getText().toString().trim());
						clip.setPrimaryClip(data);
						windows.dismiss();
					}
				});

	}

}
