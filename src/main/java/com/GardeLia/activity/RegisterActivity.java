/*
 * Collects registration details from a form, checks them one at a time and posts them, and a
 * successful reply opens a dialog naming the returned email. setData copies the trimmed text of
 * all seven editors into fields; both submitRegister and onFocusChange call it first, so the
 * fields hold the form's text as of the latest call. submitRegister is public and takes a View,
 * the shape of a layout click handler. Each check that fails shows its own toast and stops the
 * submit.
 */
package com.GardeLia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.GardeLia.R;
import com.GardeLia.handler.NetWorkTask;
import com.GardeLia.utils.Utils;
import com.GardeLia.views.CustomTipDialog;
import com.GardeLia.views.Loading;
import com.GardeLia.views.TitleViews;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册的Activity
 */
public class RegisterActivity extends BaseActivity implements View.OnFocusChangeListener {

    private EditText reg_email;
    private EditText reg_pwd;
    private EditText reg_name;
    private EditText reg_phone;
    private EditText reg_telephone;
    private EditText reg_company;
    private EditText reg_position;
    private ScrollView scrollView;
    /**
     * Instance used for the email format check and the mobile number check.
     */
    private Utils utils = new Utils();
    /**
     * Trimmed copies of the editors' text, refreshed by setData.
     */
    private String email;
    private String pwd;
    private String name;
    private String phone;
    private String company;
    private String jobtitle;
    private String telephone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.reg_scroll);
        RelativeLayout title_relative = (RelativeLayout) findViewById(R.id.title_relative);
        // The title shows only a back button that closes the screen; the other two listeners are
        // passed as null.
        TitleViews titleViews = new TitleViews(title_relative);
        titleViews.setTitle(R.drawable.back, getString(R.string.register_text), -1, -1);
        titleViews.setListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RegisterActivity.this.finish();
            }
        }, null, null);
        reg_email = (EditText) findViewById(R.id.reg_email);
        reg_pwd = (EditText) findViewById(R.id.reg_pwd);
        reg_name = (EditText) findViewById(R.id.reg_name);
        reg_phone = (EditText) findViewById(R.id.reg_phone);
        reg_telephone = (EditText) findViewById(R.id.reg_telephony);
        reg_company = (EditText) findViewById(R.id.reg_company);
        reg_position = (EditText) findViewById(R.id.reg_position);
        // These four editors register this activity so that gaining focus scrolls the form.
        reg_name.setOnFocusChangeListener(this);
        reg_phone.setOnFocusChangeListener(this);
        reg_telephone.setOnFocusChangeListener(this);
        reg_company.setOnFocusChangeListener(this);

    }

    // 点击提交按钮
    public void submitRegister(View view) {
        // Checks run in this order: email present, email format, password, name, at least one
        // contact number, mobile format, company, job title, then network.
        setData();
        if (!(email == null || email.equals(""))) {
            if (utils.checkEmail(email)) {
                if (!(pwd == null || pwd.equals(""))) {
                    if (!(name == null || name.equals(""))) {
                        // At least one of the mobile and work phone fields must be filled.
                        if ((phone == null || phone.equals("")) && telephone.equals("")) {
                            Utils.showToast(this, "请输入联系方式");
                            return;
                        }

                        // When a work phone is filled the mobile number is not format-checked;
                        // only a mobile given on its own must pass checkCallPhone.
                        boolean isNotNull = false;
                        if (!(telephone == null || telephone.equals(""))) {
                            isNotNull = true;
                        }
                        if (!isNotNull && !(phone == null || phone.equals(""))) {
                            if (utils.checkCallPhone(phone)) {

                            } else {
                                Utils.showToast(this, "请输入正确的手机号");
                                return;
                            }
                        }

                        if (!(company == null || company.equals(""))) {
                            if (!(jobtitle == null || jobtitle.equals(""))) {
                                if (Utils.detect(this)) {
                                    // Empty mobile or work phone values are sent as empty strings,
                                    // since setData always stores the trimmed text.
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("email", email);
                                    map.put("password", pwd);
                                    map.put("raleName", name);
                                    map.put("mobilephone", phone);
                                    map.put("company", company);
                                    map.put("jobTitle", jobtitle);
                                    map.put("workPhone", telephone);
                                    map.put("p", "Android");
                                    NetWorkTask registerTask = new NetWorkTask(new NetWorkTask.DefaultView() {
                                        @Override
                                        public void onPreExecute() {
                                            Loading.show(RegisterActivity.this, "加载中，请稍后", density);
                                        }
                                    }, 1, "https://api.example/u/register", map, this);
                                    registerTask.execute(new NetWorkTask.ResultHandler() {

                                        @Override
                                        public void handleResult(String s) {
                                            // Success shows the activation dialog built from the
                                            // email in the reply's data; a false success shows the
                                            // reply's data text as a toast.
                                            if (s != null && !s.equals("")) {
                                                JSONObject jsonObject;
                                                try {
                                                    jsonObject = new JSONObject(s);
                                                    if (jsonObject.getBoolean("success")) {
                                                        JSONObject object = jsonObject.getJSONObject("data");
                                                        final CustomTipDialog tipDialog = new CustomTipDialog(RegisterActivity.this, "等待激活", getString(R.string.register_tip_top_text), object.getString("email"), getString(R.string.register_tip_buttom_text), "关闭", "我已激活", R.style.tipDialog);
                                                        // The close button only dismisses the dialog, while
                                                        // the other button also finishes this activity.
                                                        tipDialog.findViewById(R.id.closedialog).setOnClickListener(new View.OnClickListener() {

                                                            @Override
                                                            public void onClick(View v) {
                                                                tipDialog.dismiss();
                                                            }
                                                        });
                                                        tipDialog.findViewById(R.id.senddialog).setOnClickListener(new View.OnClickListener() {

                                                            @Override
                                                            public void onClick(View v) {
                                                                tipDialog.dismiss();
                                                                RegisterActivity.this.finish();
                                                            }
                                                        });
                                                        tipDialog.show();

                                                    } else {
                                                        Utils.showToast(RegisterActivity.this, jsonObject.getString("data"));
                                                    }
                                                } catch (JSONException e) {
                                                    Utils.showToast(RegisterActivity.this, "参数解析异常");
                                                }
                                            }
                                            // The loading dialog is cancelled after every reply,
                                            // including empty ones and parse errors.
                                            Loading.cancel();
                                        }
                                    });
                                } else {
                                    Utils.showToast(this, "没有网络，请连接网络");
                                }
                            } else {
                                Utils.showToast(this, "请输入职位名称");
                            }
                        } else {
                            Utils.showToast(this, "请输入公司名称");
                        }
                    } else {
                        Utils.showToast(this, "请输入姓名");
                    }
                } else {
                    Utils.showToast(this, "请输入密码");
                }
            } else {
                Utils.showToast(this, "请输入正确的email地址");
            }
        } else {
            Utils.showToast(this, "请输入email地址");
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Refreshes the fields on every focus change, whether focus was gained or lost.
        setData();
        switch (v.getId()) {
            case R.id.reg_name:
                if (hasFocus) {
                    // Name and mobile scroll by a fixed 80 pixels, while work phone and company
                    // scroll down by the current scroll offset, e.g. from 120 toward 240.
                    scrollView.smoothScrollBy(0, 80);
                }
                break;
            case R.id.reg_phone:
                if (hasFocus) {
                    scrollView.smoothScrollBy(0, 80);
                }
                break;
            case R.id.reg_telephony:
                if (hasFocus) {
                    scrollView.smoothScrollBy(0, scrollView.getScrollY());
                }
                break;
            case R.id.reg_company:
                if (hasFocus) {
                    scrollView.smoothScrollBy(0, scrollView.getScrollY());
                }
                break;

        }
    }

    /**
     * Trimming here means input made only of spaces counts as empty in every check in
     * submitRegister.
     */
    private void setData() {
        email = reg_email.getText().toString().trim();
        pwd = reg_pwd.getText().toString().trim();
        name = reg_name.getText().toString().trim();
        phone = reg_phone.getText().toString().trim();
        company = reg_company.getText().toString().trim();
        jobtitle = reg_position.getText().toString().trim();
        telephone = reg_telephone.getText().toString().trim();
    }
}
