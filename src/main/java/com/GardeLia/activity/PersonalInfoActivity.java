/*
 * Shows one account's details, fetched by the uid in the launching intent, and lets the user
 * switch into an edit mode and send changes back. onCreate builds the first-level company types
 * from a string array with fixed ids, and reads the second-level lists, keyed by first-level id,
 * through JsonUtils. It then wires the views, the title bar and the fetch, in that order. Each
 * text field is a TextView and EditText pair: canEdit copies the text into the editors and shows
 * them, and showText copies it back and hides them. Picking a first-level type swaps the second
 * spinner's data for the matching twoData list.
 */
package com.GardeLia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.GardeLia.Adapter.SpinnerAdapter;
import com.GardeLia.R;
import com.GardeLia.entitys.CompanyTypeEntity;
import com.GardeLia.fragments.MyFragment;
import com.GardeLia.handler.NetWorkTask;
import com.GardeLia.utils.JsonUtils;
import com.GardeLia.utils.Utils;
import com.GardeLia.views.Loading;
import com.GardeLia.views.TitleRightTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户详情
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnFocusChangeListener {
    private ScrollView personalScroll;
    private RelativeLayout title;
    private TitleRightTextView titleRight;
    private TextView tv_nickName;
    private EditText edit_nickName;
    private TextView tv_name;
    private EditText edit_name;
    private TextView tv_phone;
    private EditText edit_phone;
    private TextView tv_address;
    private EditText edit_address;
    private TextView tv_company;
    private EditText edit_company;
    private TextView tv_jobtitle;
    private EditText edit_jobtitle;
    /**
     * True while the editors are shown; the right title button reads it to choose between entering
     * edit mode and submitting.
     */
    private boolean isEdit;
    private Spinner spinnerOne;
    private Spinner spinnerTwo;
    private List<CompanyTypeEntity> spinnerOneData;
    /**
     * Starts as an empty list so the second spinner can get its adapter in initViews before any
     * first-level pick; it is later replaced by the twoData list for the picked id.
     */
    private List<CompanyTypeEntity> spinnerTwoData = new ArrayList<CompanyTypeEntity>();
    /**
     * Latest picks, set by the spinner listeners; submitPersonalInfo reads the id of
     * spinnerOneEntity.
     */
    private CompanyTypeEntity spinnerOneEntity;
    private CompanyTypeEntity spinnerTwoEntity;
    private SpinnerAdapter spinnerOneAdapter;
    private SpinnerAdapter spinnerTwoAdapter;
    /**
     * Second-level company types keyed by a first-level id string; stays null if readCompanyType
     * throws.
     */
    private HashMap<String,List<CompanyTypeEntity>> twoData;

    /**
     * Account id from the launching intent, sent with both the fetch and the submit.
     */
    private String uid;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        JsonUtils jsonUtils = new JsonUtils();
        // A JSONException is only printed, so twoData remains null after a failed read.
        try {
            twoData = jsonUtils.readCompanyType(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each company_type entry becomes a first-level entity whose id is chosen by its position,
        // e.g. index 2 gets "20", the same key used to find its list in twoData; entries past
        // index 5 get no setId call.
        String[] some_array = getResources().getStringArray(R.array.company_type);
        spinnerOneData = new ArrayList<CompanyTypeEntity>();
        for (int i = 0; i < some_array.length; i++) {
            CompanyTypeEntity companyEntity = new CompanyTypeEntity();
            switch (i) {
                case 0:
                    companyEntity.setId("-1");
                    break;
                case 1:
                    companyEntity.setId("10");
                    break;
                case 2:
                    companyEntity.setId("20");
                    break;
                case 3:
                    companyEntity.setId("30");
                    break;
                case 4:
                    companyEntity.setId("60");
                    break;
                case 5:
                    companyEntity.setId("99");
                    break;
            }
            companyEntity.setName(some_array[i]);
            spinnerOneData.add(companyEntity);
        }
        // initViews must run before titleInit, which wraps the title layout, and before
        // getPersonalInfo, whose callback writes into the views and spinners.
        uid = getIntent().getStringExtra(MyFragment.UID);
        initViews();
        titleInit();
        getPersonalInfo(uid);
    }


    /**
     * title
     */
    private void titleInit() {
        // The left button closes the screen, and the right button toggles between read and edit
        // mode, switching its own label each time.
        titleRight = new TitleRightTextView(title);
        titleRight.setTitle(R.drawable.back, "账户详情", "编辑");
        titleRight.setListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PersonalInfoActivity.this.finish();

            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // submitPersonalInfo reads the editors before showText copies their text into the
                // TextViews, so the same values are both sent and shown.
                if (isEdit) {// 提交修改
                    isEdit = false;
                    titleRight.setTitle(R.drawable.back, "账户详情", "编辑");
                    submitPersonalInfo();
                    showText();

                } else {// 修改
                    // canEdit fills the editors from the current TextView text before the flag is
                    // set.
                    canEdit();
                    titleRight.setTitle(R.drawable.back, "账户详情", "完成");
                    isEdit = true;

                }
            }
        });
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        personalScroll = (ScrollView) findViewById(R.id.personal_scroll);
        title = (RelativeLayout) findViewById(R.id.title);
        tv_nickName = (TextView) findViewById(R.id.tv_nickName);
        edit_nickName = (EditText) findViewById(R.id.edit_nickName);
        tv_name = (TextView) findViewById(R.id.tv_name);
        edit_name = (EditText) findViewById(R.id.edit_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        tv_address = (TextView) findViewById(R.id.tv_address);
        edit_address = (EditText) findViewById(R.id.edit_address);
        tv_company = (TextView) findViewById(R.id.tv_company);
        edit_company = (EditText) findViewById(R.id.edit_company);
        tv_jobtitle = (TextView) findViewById(R.id.tv_jobtitle);
        edit_jobtitle = (EditText) findViewById(R.id.edit_jobtitle);
        spinnerOne = (Spinner) findViewById(R.id.companyType_one);
        spinnerTwo = (Spinner) findViewById(R.id.companyType_two);

        // The second spinner's adapter is made here from the empty list; later calls to
        // setSpinnerAdapter only pass new data to that same adapter.
        spinnerOneAdapter = new SpinnerAdapter(this, spinnerOneData);
        spinnerOne.setAdapter(spinnerOneAdapter);
        setSpinnerAdapter(spinnerTwoData);

        spinnerOne.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each first-level pick replaces spinnerTwoData with the twoData list stored under
                // the picked id, e.g. picking the entry with id "30" shows twoData.get("30").
                spinnerOneEntity = spinnerOneData.get(position);
                spinnerTwoData = twoData.get(spinnerOneEntity.getId());
                setSpinnerAdapter(spinnerTwoData);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerTwo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes spinnerTwoData, which must be the list the second adapter
                // currently shows.
                spinnerTwoEntity = spinnerTwoData.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    // 可编辑状态
    private void canEdit() {
        // For each field the TextView is hidden and its editor is shown with the same text, with
        // the cursor at the end of it; the last three editors also register this activity for
        // focus scrolling.
        tv_nickName.setVisibility(View.GONE);
        edit_nickName.setVisibility(View.VISIBLE);
        edit_nickName.setText(tv_nickName.getText().toString());
        edit_nickName.setSelection(tv_nickName.getText().toString().length());

        tv_name.setVisibility(View.GONE);
        edit_name.setVisibility(View.VISIBLE);
        edit_name.setText(tv_name.getText().toString());
        edit_name.setSelection(tv_name.getText().toString().length());
        tv_phone.setVisibility(View.GONE);
        edit_phone.setVisibility(View.VISIBLE);
        edit_phone.setText(tv_phone.getText().toString());
        edit_phone.setSelection(tv_phone.getText().toString().length());
        tv_address.setVisibility(View.GONE);
        edit_address.setVisibility(View.VISIBLE);
        edit_address.setText(tv_address.getText().toString());
        edit_address.setSelection(tv_address.getText().toString().length());
        edit_address.setOnFocusChangeListener(this);
        tv_company.setVisibility(View.GONE);
        edit_company.setVisibility(View.VISIBLE);
        edit_company.setText(tv_company.getText().toString());
        edit_company.setSelection(tv_company.getText().toString().length());
        edit_company.setOnFocusChangeListener(this);
        tv_jobtitle.setVisibility(View.GONE);
        edit_jobtitle.setVisibility(View.VISIBLE);
        edit_jobtitle.setText(tv_jobtitle.getText().toString());
        edit_jobtitle.setSelection(tv_jobtitle.getText().toString().length());
        edit_jobtitle.setOnFocusChangeListener(this);

        // Both adapters exist by now because initViews created them; the colour flag marks the
        // spinners as editable.
        spinnerTwoAdapter.setTextColor(true);
        spinnerOneAdapter.setTextColor(true);
    }

    // 不可编辑状态
    private void showText() {
        // Reverses canEdit: the editor text becomes the displayed text, so the TextViews show
        // whatever was typed.
        edit_nickName.setVisibility(View.GONE);
        tv_nickName.setVisibility(View.VISIBLE);
        tv_nickName.setText(edit_nickName.getText().toString());
        edit_name.setVisibility(View.GONE);
        tv_name.setVisibility(View.VISIBLE);
        tv_name.setText(edit_name.getText().toString());
        edit_phone.setVisibility(View.GONE);
        tv_phone.setVisibility(View.VISIBLE);
        tv_phone.setText(edit_phone.getText().toString());
        edit_address.setVisibility(View.GONE);
        tv_address.setVisibility(View.VISIBLE);
        tv_address.setText(edit_address.getText().toString());
        edit_company.setVisibility(View.GONE);
        tv_company.setVisibility(View.VISIBLE);
        tv_company.setText(edit_company.getText().toString());
        edit_jobtitle.setVisibility(View.GONE);
        tv_jobtitle.setVisibility(View.VISIBLE);
        tv_jobtitle.setText(edit_jobtitle.getText().toString());
        // Spinner不可编辑
        spinnerTwoAdapter.setTextColor(false);
        spinnerOneAdapter.setTextColor(false);
    }

    // 获取个人的的详细信息
    private void getPersonalInfo(String uid) {
        // Utils.detect decides whether the request is sent at all; otherwise message 1 goes to the
        // UI handler.
        if (Utils.detect(this)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("uid", uid);
            NetWorkTask personalTask = new NetWorkTask(null, 0, "http://api.example/u/get", map, this);
            personalTask.execute(new NetWorkTask.ResultHandler() {

                @Override
                public void handleResult(String s) {
                    // A null or empty reply leaves the views untouched.
                    if (s == null || s.equals("")) return;
                    try {
                        JSONObject object = new JSONObject(s);
                        // Only a reply whose success is true updates the screen; getString throws
                        // if a listed key is missing, which ends in the catch with a parse-error
                        // toast.
                        if (object.getBoolean("success")) {
                            JSONObject subObj = object.getJSONObject("data");
                            tv_nickName.setText(subObj.getString("nickName"));
                            tv_name.setText(subObj.getString("raleName"));
                            tv_phone.setText(subObj.getString("mobilePhone"));
                            tv_address.setText(subObj.getString("address"));
                            tv_company.setText(subObj.getString("company"));
                            tv_jobtitle.setText(subObj.getString("jobTitle"));

                            // The reply's companyType is compared with the fixed ids built in
                            // onCreate, and a match selects that row and ends the scan.
                            String companyType = subObj.getString("companyType");
                            for (int i = 0; i < spinnerOneData.size(); i++) {
                                if (companyType.equals(spinnerOneData.get(i).getId())) {
                                    spinnerOne.setSelection(i, true);
                                    break;
                                }
                                spinnerOne.setSelection(0, true);
                            }

                            // The second spinner is restored only when the reply has
                            // subCompanyType; an empty companyType, or one holding the text
                            // "null", resets it to row 0 and returns.
                            if (subObj.has("subCompanyType")) {
                                String subCompanyType = subObj.getString("subCompanyType");
                                if (companyType == null || "null".equals(companyType) || "".equals(companyType)) {
                                    spinnerTwo.setSelection(0, true);
                                    return;
                                }

                                // The list is loaded here rather than left to the first spinner's
                                // listener, so the index found below refers to the list the
                                // adapter now shows.
                                spinnerTwoData = twoData.get(companyType);
                                setSpinnerAdapter(spinnerTwoData);
                                for (int i = 0; i < spinnerTwoData.size(); i++) {
                                    if (subCompanyType.equals(spinnerTwoData.get(i).getId())) {
                                        spinnerTwo.setSelection(i, true);
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.showToast(PersonalInfoActivity.this, "参数解析异常");
                    }

                }
            });
        } else {
            Utils.getUIHandler(this).sendEmptyMessage(1);
        }

    }

    // 提交修改个人信息
    private void submitPersonalInfo() {
        // Sends every editor's trimmed text plus both spinner ids; some keys differ from the
        // fetch, e.g. the phone is read from "mobilePhone" but sent as "phone".
        if (Utils.detect(this)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("uid", uid);
            map.put("raleName", edit_name.getText().toString().trim());
            map.put("phone", edit_phone.getText().toString().trim());
            map.put("address", edit_address.getText().toString().trim());
            map.put("company", edit_company.getText().toString().trim());
            map.put("jobTitle", edit_jobtitle.getText().toString().trim());
            map.put("nickName", edit_nickName.getText().toString().trim());
            map.put("companyType", spinnerOneEntity.getId());
            // The second id comes from the spinner's selected item, not from spinnerTwoEntity.
            map.put("subCompanyType", ((CompanyTypeEntity) spinnerTwo.getSelectedItem()).getId());
            // Unlike the fetch, this task gets a view hook that shows a loading dialog before it
            // runs.
            NetWorkTask editAsynTask = new NetWorkTask(new NetWorkTask.DefaultView() {
                @Override
                public void onPreExecute() {
                    Loading.show(PersonalInfoActivity.this, "正在提交...", density);
                }
            }, 1, "http://api.example/u/edit", map, this);
            editAsynTask.execute(new NetWorkTask.ResultHandler() {

                @Override
                public void handleResult(String s) {
                    // The dialog is cancelled first, so it closes for every reply, empty ones
                    // included.
                    Loading.cancel();
                    if (s == null || s.equals("")) return;
                    JSONObject object;
                    try {
                        object = new JSONObject(s);
                        // The success flag only picks the toast; the shown text is not changed
                        // back on failure.
                        if (object.getBoolean("success")) {
                            Utils.showToast(PersonalInfoActivity.this, "修改成功");
                        } else {
                            Utils.showToast(PersonalInfoActivity.this, "修改失败");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.showToast(PersonalInfoActivity.this, "参数解析异常");
                    }

                }
            });

        } else {
            Utils.getUIHandler(this).sendEmptyMessage(1);
        }

    }

    /**
     * Creates the second spinner's adapter on the first call and afterwards hands new data to it
     * through onNotifyDataChange, so the spinner keeps a single adapter.
     */
    private void setSpinnerAdapter(List<CompanyTypeEntity> data) {
        if (spinnerTwoAdapter == null) {
            spinnerTwoAdapter = new SpinnerAdapter(PersonalInfoActivity.this, data);
            spinnerTwo.setAdapter(spinnerTwoAdapter);
        } else {
            spinnerTwoAdapter.onNotifyDataChange(data);
        }
    }

    /**
     * Gaining focus in the address, company or job-title editor scrolls the page down by 150
     * pixels; losing focus does nothing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) return;
        switch (v.getId()) {
            case R.id.edit_address:
                personalScroll.smoothScrollBy(0, 150);
                break;
            case R.id.edit_company:
                personalScroll.smoothScrollBy(0, 150);
                break;
            case R.id.edit_jobtitle:
                personalScroll.smoothScrollBy(0, 150);
                break;

        }
    }
}
