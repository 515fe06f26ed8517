/*
 * Collects a user's sign-up details for an event, prefills them from the user's profile, submits a
 * registration and, for paid choices, can start an Alipay payment. onCreate reads the price, free
 * flag and event id from the launching intent. The pay-mode and invoice screens return their
 * choices through onActivityResult into fields that registerNow later reads. A successful
 * registration stores the returned rid. After the Alipay thread reports success through the
 * handler, alipayCallback sends that rid to the callback endpoint.
 */
package com.GardeLia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.GardeLia.R;
import com.GardeLia.entitys.InvoiceInfoEntity;
import com.GardeLia.handler.NetWorkTask;
import com.GardeLia.utils.AlipayService;
import com.GardeLia.utils.JsonUtils;
import com.GardeLia.utils.SharedPreUtils;
import com.GardeLia.utils.Utils;
import com.GardeLia.views.CustomTipDialog;
import com.GardeLia.views.Loading;
import com.GardeLia.views.TitleRightTextView;
import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EventsSingUpActivity extends BaseActivity implements OnClickListener {
    /**
     * Key used both to send the invoice entity to InvoiceInfoActivity and to read it back in
     * onActivityResult.
     */
    public static final String INVOICEINFO = "invoiceInfo";
    public static final String PAYMODE = "paymode";
    private LinearLayout invoiceInfo;
    private LinearLayout payInfo;
    private Button now_register;
    private String price;
    private TextView show_price_tip;
    private LinearLayout ll_events_isFree, isGetRights;
    private Button getRights, noRights;
    /**
     * Defaults to the Alipay label, so paymentMethod "1" and the in-app pay dialog apply until
     * PayModeActivity returns another string.
     */
    private String paymode = "支付宝";
    /**
     * Starts empty in onCreate and is replaced by each invoice result; it is serialized into the
     * request only when isGetInvoice is true.
     */
    private InvoiceInfoEntity invoiceInfoEntity;
    private TextView show_payMode, show_invoice;
    private SharedPreUtils sharedPreUtils;
    private EditText name, company, jobTitle, mobilePhone, email, weChat, events_signUp_address;
    /**
     * Snapshot of the form taken by checkEditeValue; registerNow reads these, so it must only run
     * after a successful check.
     */
    private String raleName, editCompany, editJobTitle, phone, editEmail, weixin, postAddress;
    /**
     * isFree comes from the intent; isRights is toggled by the two buttons and also forced true
     * whenever an invoice result returns; isGetInvoice follows the last invoice choice.
     */
    private boolean isGetInvoice, isFree, isRights;
    private String eventId;
    /**
     * Registration id from the server, needed later by alipayCallback to confirm payment for this
     * registration.
     */
    private String rid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: sharedPreUtils must be set before getPersonalInfo, and initViews must run
        // before eventsIsFree touches the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singup);
        invoiceInfoEntity = new InvoiceInfoEntity();
        Bundle bundle = getIntent().getExtras();
        price = bundle.getString("Price", "");
        isFree = bundle.getBoolean("isFree", false);
        eventId = bundle.getString("eventid", "");
        sharedPreUtils = SharedPreUtils.getInstance(this);
        initViews();
        initEvent();
        eventsIsFree();
        // The profile response arrives asynchronously and overwrites the form with setText, so
        // text typed before it lands is replaced.
        getPersonalInfo(sharedPreUtils.getString("id"));
    }

    private void initViews() {
        RelativeLayout title = (RelativeLayout) findViewById(R.id.title);
        TitleRightTextView titleRight = new TitleRightTextView(title);
        // No right-side text or listener is given; the back arrow finishes without setting a
        // result.
        titleRight.setTitle(R.drawable.back, getString(R.string.events_sing_up_text), null);
        titleRight.setListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, null);
        name = (EditText) findViewById(R.id.events_signUp_name);
        company = (EditText) findViewById(R.id.events_signUp_company);
        jobTitle = (EditText) findViewById(R.id.events_signUp_jobTitle);
        mobilePhone = (EditText) findViewById(R.id.events_signUp_phone);
        email = (EditText) findViewById(R.id.events_signUp_email);
        weChat = (EditText) findViewById(R.id.events_signUp_weChat);
        events_signUp_address = (EditText) findViewById(R.id.events_signUp_address);
        ll_events_isFree = (LinearLayout) findViewById(R.id.ll_events_isFree);
        isGetRights = (LinearLayout) findViewById(R.id.isGetRight);
        payInfo = (LinearLayout) findViewById(R.id.payInfo);
        invoiceInfo = (LinearLayout) findViewById(R.id.invoiceInfo);
        show_price_tip = (TextView) findViewById(R.id.show_price_tip);
        show_payMode = (TextView) findViewById(R.id.show_payMode);
        show_invoice = (TextView) findViewById(R.id.show_invoice);
        now_register = (Button) findViewById(R.id.now_register);
        getRights = (Button) findViewById(R.id.getRights);
        noRights = (Button) findViewById(R.id.noRights);

    }

    private void initEvent() {
        payInfo.setOnClickListener(this);
        invoiceInfo.setOnClickListener(this);
        now_register.setOnClickListener(this);
        getRights.setOnClickListener(this);
        noRights.setOnClickListener(this);
    }

    /**
     * Free events hide the paid-options block and show a fixed tip; paid events show it and append
     * the price plus "元" to the tip.
     */
    private void eventsIsFree() {
        if (isFree) {
            ll_events_isFree.setVisibility(View.GONE);
            show_price_tip.setText(getString(R.string.sing_up_tip_text) + getString(R.string.sing_up_noFree_text));
        } else {
            ll_events_isFree.setVisibility(View.VISIBLE);

            String freePrice = getString(R.string.sing_up_free_text) + price + "元";
            // Utils.textHandle colours the characters from offset 12 to the end of the string
            // blue, so the appended price falls in that span.
            SpannableStringBuilder sp = Utils.textHandle(freePrice, 12, freePrice.length(), getResources().getColor(R.color.blue));
            show_price_tip.setText(sp);
        }
    }

    @Override
    public void onClick(View v) {
        // The pay-mode and invoice screens both use request code 0; onActivityResult tells them
        // apart by result code instead.
        switch (v.getId()) {
            case R.id.getRights:
                selectorGetRights();
                break;
            case R.id.noRights:
                noSelectorRights();
                break;
            case R.id.payInfo:
                Intent payMode = new Intent(this, PayModeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("Price", price);
                bundle.putString("paymode", paymode);
                payMode.putExtras(bundle);
                // The current price and pay mode are passed so the child screen can show them.
                startActivityForResult(payMode, 0);
                break;
            case R.id.invoiceInfo:
                Intent invoiceInfo = new Intent(this, InvoiceInfoActivity.class);
                invoiceInfo.putExtra(INVOICEINFO, invoiceInfoEntity);
                startActivityForResult(invoiceInfo, 0);
                break;
            case R.id.now_register:
                // Validation also copies the form into the fields registerNow sends; the phone is
                // saved under "signUpPhone" only once it passes.
                if (checkEditeValue()) {
                    SharedPreUtils.getInstance(this).put("signUpPhone", phone);
                    registerNow();
                }
                break;
        }
    }


    private void getPersonalInfo(String uid) {
        // Without a network no request is made, so the form stays empty for manual entry.
        if (Utils.detect(this)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("uid", uid);
            // A null view means no loading indicator for this background prefill.
            NetWorkTask personalTask = new NetWorkTask(null, 0, "http://service.example/u/get", map, this);
            personalTask.execute(new NetWorkTask.ResultHandler() {
                @Override
                public void handleResult(String result) {
                    initEditeValue(result);
                }
            });
        } else {
            Utils.getUIHandler(this).sendEmptyMessage(1);
        }
    }

    /**
     * Null or empty responses and success=false are ignored. The fields are filled in order, and
     * getString throws on a missing key; for example, a missing "company" leaves name and phone
     * filled but stops before company.
     */
    private void initEditeValue(String result) {
        if (result != null && !result.equals("")) {
            try {
                JSONObject resultObj = new JSONObject(result);
                if (resultObj.getBoolean("success")) {
                    JSONObject subObj = resultObj.getJSONObject("data");
                    name.setText(subObj.getString("raleName"));
                    mobilePhone.setText(subObj.getString("mobilePhone"));
                    company.setText(subObj.getString("company"));
                    jobTitle.setText(subObj.getString("jobTitle"));
                    email.setText(subObj.getString("email"));
                    weChat.setText(subObj.getString("weiXin"));
                    events_signUp_address.setText(subObj.getString("address"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Together with noSelectorRights this forms a two-button choice; isRights decides the paid
     * branch in registerNow and the pay dialog in showResultDialog.
     */
    private void selectorGetRights() {
        isRights = true;
        noRights.setBackgroundResource(R.drawable.numpad_button_bg_normal);
        getRights.setBackgroundResource(R.drawable.numpad_button_bg_selected);
        isGetRights.setVisibility(View.VISIBLE);
    }

    private void noSelectorRights() {
        isRights = false;
        getRights.setBackgroundResource(R.drawable.numpad_button_bg_normal);
        noRights.setBackgroundResource(R.drawable.numpad_button_bg_selected);
        // Hiding the panel does not clear paymode or the invoice choice; they are only ignored
        // while isRights is false.
        isGetRights.setVisibility(View.GONE);
    }

    /**
     * paymentMethod: a free event sends "4". A paid event with isRights sends "1" for the Alipay
     * label and "3" for any other mode, plus invoice JSON when requested. A paid event without
     * isRights sends "4". Example: paid event, rights chosen, default mode, invoice wanted gives
     * "1" with invoice.
     */
    private void registerNow() {
        if (Utils.detect(this)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("name", raleName);
            map.put("company", editCompany);
            map.put("job", editJobTitle);
            map.put("phone", phone);
            map.put("email", editEmail);
            map.put("weixin", weixin);
            map.put("eventId", eventId);
            map.put("postAddress", postAddress);
            if (isFree) {
                map.put("paymentMethod", "4");
            } else {
                if (isRights) {
                    if (paymode.equals("支付宝")) {
                        map.put("paymentMethod", "1");
                    } else {
                        map.put("paymentMethod", "3");
                    }
                    if (isGetInvoice) {
                        String invoice = JsonUtils.objectToJson(invoiceInfoEntity);
                        map.put("invoice", invoice);
                    }
                } else {
                    map.put("paymentMethod", "4");
                }
            }
            // The uid is the "id" stored in shared preferences, the same one used for the profile
            // prefill.
            map.put("uid", sharedPreUtils.getString("id"));
            NetWorkTask registerNow = new NetWorkTask(new NetWorkTask.DefaultView() {
                @Override
                public void onPreExecute() {
                    // density is inherited from BaseActivity; the loading view is cancelled as the
                    // first step of the result handler.
                    Loading.show(EventsSingUpActivity.this, "正在拼命加载...", density);
                }
            }, 1, "http://service.example/r/reg", map, this);
            registerNow.execute(new NetWorkTask.ResultHandler() {
                @Override
                public void handleResult(String result) {
                    Loading.cancel();
                    // A null or empty response only dismisses the loading view; the user stays on
                    // the form.
                    if (result != null && !"".equals(result)) {
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            if (resultObj.getBoolean("success")) {
                                JSONObject subObj = resultObj.getJSONObject("data");
                                // rid must be stored before the dialog, because the payment path
                                // started from it sends rid to the callback endpoint.
                                rid = subObj.getString("rid");
                                showResultDialog();
                            } else {
                                // On failure the server's "data" is shown as the error text.
                                Utils.showToast(EventsSingUpActivity.this, resultObj.getString("data"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.showToast(EventsSingUpActivity.this, "参数解析异常");
                        }
                    }
                }
            });
        } else {
            Utils.getUIHandler(this).sendEmptyMessage(1);
        }

    }


    /**
     * Checks stop at the first failure and show one toast; for example, a name of only spaces
     * trims to "" and nothing after it is checked. WeChat and address are neither trimmed nor
     * required. Email format is checked with Android's Patterns.EMAIL_ADDRESS.
     */
    private boolean checkEditeValue() {
        boolean boo = false;
        weixin = weChat.getText().toString();
        postAddress = events_signUp_address.getText().toString();
        raleName = name.getText().toString().trim();
        editCompany = company.getText().toString().trim();
        editJobTitle = jobTitle.getText().toString().trim();
        phone = mobilePhone.getText().toString().trim();
        editEmail = email.getText().toString().trim();
        if ("".equals(raleName)) {
            Utils.showToast(this, "请输入姓名");
        } else if ("".equals(editCompany)) {
            Utils.showToast(this, "请输入公司名");
        } else if ("".equals(editJobTitle)) {
            Utils.showToast(this, "请输入职位");
        } else if ("".equals(phone)) {
            Utils.showToast(this, "输入手机号");
        } else if (!Utils.checkCallPhone(phone)) {
            Utils.showToast(this, "输入正确的手机号");
        } else if ("".equals(editEmail)) {
            Utils.showToast(this, "输入邮箱号");
        } else if (!Patterns.EMAIL_ADDRESS.matcher(editEmail).matches()) {
            Utils.showToast(this, "输入正确的邮箱号");
        } else {
            boo = true;
        }
        return boo;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 comes from the pay-mode screen and 2 from the invoice screen; any other
        // code, such as a cancelled child, changes nothing.
        if (resultCode == 1) {
            paymode = data.getExtras().getString("paymode");
            show_payMode.setText(paymode);
        } else if (resultCode == 2) {
            invoiceInfoEntity = (InvoiceInfoEntity) data.getExtras().getSerializable(INVOICEINFO);
            String showInvoice;
            // A choice containing "不需要" is shown alone; otherwise need, general type and single
            // are joined with commas.
            if (invoiceInfoEntity.getIsNeedInvoice().contains("不需要")) {
                showInvoice = invoiceInfoEntity.getIsNeedInvoice();
            } else {
                showInvoice = invoiceInfoEntity.getIsNeedInvoice() + "," + invoiceInfoEntity.getIsGeneral() + "," + invoiceInfoEntity.getSingle();
            }
            show_invoice.setText(showInvoice);
            // Returning any invoice choice switches to the rights path, so registerNow will send a
            // paid paymentMethod.
            isRights = true;
            isGetInvoice = !invoiceInfoEntity.getIsNeedInvoice().contains("不需要");
        }
    }

    /**
     * Three outcomes: a free event gets the success dialog. A paid event with isRights and a mode
     * other than "银联电汇" gets the pay dialog. Anything else gets the success dialog. Each close
     * button sets result 1 and finishes.
     */
    private void showResultDialog() {
        if (isFree) {
            final CustomTipDialog dialog = new CustomTipDialog(this, "申请报名成功", "您的报名记录可至,个人中心>我的活动中查看", R.style.tipDialog);
            dialog.findViewById(R.id.button_sure).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    setResult(1);
                    finish();
                }
            });
            dialog.show();
        } else {
            // Example: rights chosen with the default Alipay mode shows the pay dialog; with
            // "银联电汇" no in-app payment is offered and the success dialog appears.
            if (isRights && !paymode.equals("银联电汇")) {
                final CustomTipDialog payDialog = new CustomTipDialog(this, "等待付款", R.style.tipDialog);
                payDialog.findViewById(R.id.closedialog).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        payDialog.dismiss();
                        setResult(1);
                        finish();
                    }
                });
                payDialog.findViewById(R.id.senddialog).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        payDialog.dismiss();
                        // The activity stays open after this; the handler decides whether it
                        // closes once payment finishes.
                        alipass();
                    }
                });
                payDialog.show();
            } else {
                final CustomTipDialog dialog = new CustomTipDialog(this, "申请报名成功", "您的报名记录可至,个人中心>我的活动中查看", R.style.tipDialog);
                dialog.findViewById(R.id.button_sure).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        setResult(1);
                        finish();
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Runs on a new thread because PayTask.pay blocks until the payment UI returns. It builds
     * order info for price, signs it, URL-encodes the signature and appends sign and sign_type to
     * form the pay string. An empty result or a missing status returns silently and leaves the
     * screen as is.
     */
    private void alipass() {
        new Thread(new Runnable() {
            public void run() {
                PayTask alipay = new PayTask(EventsSingUpActivity.this);
                //获取订单信息
                String orderInfo = AlipayService.getOrderInfo("示例网", "示例网活动", price);
                String sign = AlipayService.sign(orderInfo);
                try {
                    //对支付宝签名进行urlencode编码
                    sign = URLEncoder.encode(sign, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                //拼接订单信息和签名字符串
                String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + "sign_type=\"RSA\"";
                String result = alipay.pay(payInfo);
                //判断是否为空
                if (result != null && !"".equals(result)) {
                    // Extracts the four digits inside the braces, e.g.
                    // "resultStatus={9000};memo=..." yields "9000".
                    Pattern p = Pattern.compile("resultStatus=\\{(\\d{4})\\}");
                    Matcher m = p.matcher(result);
                    String resultStatus;
                    if (m.find()) {
                        resultStatus = m.group(1);
                    } else {
                        return;
                    }

                    // Maps the status to handler messages: 9000→1, 4000→2, 6001→3, 6002→4; any
                    // other status posts nothing.
                    switch (resultStatus) {
                        case "9000":
                            handler.sendEmptyMessage(1);
                            break;
                        case "6001":
                            handler.sendEmptyMessage(3);
                            break;
                        case "6002":
                            handler.sendEmptyMessage(4);
                            break;
                        case "4000":
                            handler.sendEmptyMessage(2);
                            break;

                        default:
                            break;
                    }
                } else {
                    return;
                }
            }
        }).start();
    }

    // 支付结果: 1 成功, 2 失败, 3 取消, 4 网络出错
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    alipayCallback();
                    break;
                case 2:
                    Utils.showToast(EventsSingUpActivity.this, "订单支付失败");
                    break;
                case 3:
                    setResult(1);
                    finish();
                    break;
                case 4:
                    Utils.showToast(EventsSingUpActivity.this, "网络连接出错");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reports the payment with uid, event id, the stored rid and the price as amount; success
     * closes with result 1, and failure shows the server's "data" text. No loading view is shown.
     */
    private void alipayCallback() {
        if (Utils.detect(this)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("uid", sharedPreUtils.getString("id"));
            map.put("eid", eventId);
            map.put("rid", rid);
            map.put("amount", price);
            NetWorkTask callbackPay = new NetWorkTask(null, 1, "http://service.example/r/callback", map, this);
            callbackPay.execute(new NetWorkTask.ResultHandler() {
                @Override
                public void handleResult(String result) {
                    if (result != null && !"".equals(result)) {
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            if (resultObj.getBoolean("success")) {
                                setResult(1);
                                finish();
                            } else {
                                Utils.showToast(EventsSingUpActivity.this, resultObj.getString("data"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.showToast(EventsSingUpActivity.this, "参数解析异常");
                        }
                    }
                }
            });
        } else {
            Utils.getUIHandler(this).sendEmptyMessage(1);
        }

    }

}
