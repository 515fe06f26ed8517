/*
 * Lets the user write feedback and an optional contact, then posts it to a feedback endpoint when
 * the title bar's right button is pressed. The content is joined with "<br>" separators and sent
 * with a fixed subject and recipient address. A confirmation dialog appears only when the response
 * has both "success" and "data" true.
 */
package com.GardeLia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.GardeLia.R;
import com.GardeLia.handler.NetWorkTask;
import com.GardeLia.utils.Utils;
import com.GardeLia.views.CustomTipDialog;
import com.GardeLia.views.Loading;
import com.GardeLia.views.TitleRightTextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

    private EditText et_feedback_content, et_contact;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
    }

    private void initViews() {
        RelativeLayout title = (RelativeLayout) findViewById(R.id.title);
        et_feedback_content = (EditText) findViewById(R.id.et_feedback_content);
        et_contact = (EditText) findViewById(R.id.et_contact);
        TitleRightTextView titleRight = new TitleRightTextView(title);
        // The left button closes the screen; the right button, labelled with the transmit text,
        // calls sendFeedback.
        titleRight.setTitle(R.drawable.back, getString(R.string.feedback_text), getString(R.string.transmit_text));
        titleRight.setListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, new OnClickListener() {
            public void onClick(View v) {
                sendFeedback();
            }
        });
    }

    /**
     * The network is checked first. Empty content after trimming sends nothing and shows nothing.
     * An empty contact still adds its "<br>", e.g. content "slow" gives "<br><br>slow<br><br>"
     * followed by the client tag.
     */
    private void sendFeedback() {
        if (Utils.detect(this)) {
            String userContent = et_feedback_content.getText().toString().trim();
            if (!TextUtils.isEmpty(userContent)) {
                StringBuilder sb = new StringBuilder();
                sb.append("<br><br>")
                        .append(userContent)
                        .append("<br>")
                        .append(et_contact.getText().toString().trim())
                        .append("<br>")
                        .append("来自Android 2.0.1");
                String content = sb.toString();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("content", content);
                map.put("subject", "示例网Android客户端意见反馈");
                map.put("email", "feedback@service.example");
                NetWorkTask netAsynTask = new NetWorkTask(new NetWorkTask.DefaultView() {
                    @Override
                    public void onPreExecute() {
                        // density comes from BaseActivity; the indicator is cancelled first thing
                        // in the result handler.
                        Loading.show(FeedbackActivity.this, "正在提交...", FeedbackActivity.this.density);
                    }
                }, 1, "http://service.example/u/feedback", map, this);
                netAsynTask.execute(new NetWorkTask.ResultHandler() {
                    @Override
                    public void handleResult(String result) {
                        Loading.cancel();
                        // A null or empty response only clears the loading view.
                        if (result != null && result.length() > 0) {
                            try {
                                final JSONObject obj = new JSONObject(result);
                                // Both flags must be true. If "success" is true and "data" is
                                // false, nothing is shown; if "data" is not a boolean, getBoolean
                                // throws and the parse-error toast appears.
                                if (obj.getBoolean("success") && obj.getBoolean("data")) {
                                    final CustomTipDialog tipDialog = new CustomTipDialog(FeedbackActivity.this,
                                            "提交成功", "取消", "确定", R.style.tipDialog);
                                    tipDialog.findViewById(R.id.closedialog).setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // Dismissing keeps the screen open with the text still
                                            // in place.
                                            tipDialog.dismiss();
                                        }
                                    });
                                    tipDialog.findViewById(R.id.senddialog).setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // Confirming also closes the feedback screen.
                                            tipDialog.dismiss();
                                            finish();
                                        }
                                    });
                                    tipDialog.show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e("json", "json 解析异常");
                                Utils.showToast(FeedbackActivity.this, "参数解析异常");
                            }
                        }
                    }
                });
            }
        } else {
            // Without a network nothing is sent, and message 1 goes to the shared UI handler from
            // Utils.
            Utils.getUIHandler(this).sendEmptyMessage(1);
        }

    }
}
