/*
 * Lets the user choose whether an order needs an invoice, which kind of invoice, and who it is
 * for, then edits the invoice entity received under the "invoiceInfo" intent extra and returns it.
 * onCreate binds the views, fills the text fields from the entity, wires the listeners and then
 * restores the selection from the entity's stored flags, in that order, since each step uses views
 * bound by the earlier one. The selector methods toggle section visibility and button backgrounds
 * and set the shared combination code, which the save button passes to checkEditeValue. On success
 * the fields are copied back and the entity is returned with result code 2, while the title back
 * button returns RESULT_CANCELED.
 */
package com.GardeLia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.GardeLia.R;
import com.GardeLia.entitys.InvoiceInfoEntity;
import com.GardeLia.utils.Utils;
import com.GardeLia.views.TitleRightTextView;

/**
 * 填写资料
 * 
 * 
 * 
 */
public class VipInvoiceInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout title;
	private Button save_invoice_info;
	private TextView getInvoice, NoInvoice, general, vat_invoice, single, company;
	/**
	 * Validation mode read on save: 1 is no invoice, 2 is a general invoice for a person, 3 is a
	 * general invoice for a company, 4 is a VAT invoice; the last selector called decides it.
	 */
	private int combination = 1;
	/**
	 * Entity passed in by the caller; it is edited in place and sent back as the result, and must
	 * not be null since every init step reads it.
	 */
	private InvoiceInfoEntity invoiceInfoEntity;
	private LinearLayout ll_needInvoice, ll_general, ll_vat_invoice,
			ll_subvat_invoice, ll_company_invoice;

	private EditText companyName, payTaxesCode, registerAddress, registerPhone,
			accountBankName, accountBankId, name, mobilePhone, address,
			zipCode;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vipinvoiceinfo);
		// No null check follows, so the caller must supply this extra.
		invoiceInfoEntity = (InvoiceInfoEntity) getIntent()
				.getSerializableExtra("invoiceInfo");
		// Views must be bound before fields are filled or listeners set.
		initViews();
		setEditeValue();
		initEvent();
		initInvoice();
	}

	private void initViews() {
		title = (RelativeLayout) findViewById(R.id.title);
		getInvoice = (TextView) findViewById(R.id.getInvoice);// 需要发票
		NoInvoice = (TextView) findViewById(R.id.NoInvoice);// 不需要发票
		general = (TextView) findViewById(R.id.general);// 普通发票
		vat_invoice = (TextView) findViewById(R.id.vat_invoice);// 增值税发票
		single = (TextView) findViewById(R.id.single);// 个人
		company = (TextView) findViewById(R.id.company);// 公司

		ll_needInvoice = (LinearLayout) findViewById(R.id.ll_needInvoice);// 需要发票内容
		ll_general = (LinearLayout) findViewById(R.id.ll_general);// 普通发票布局
		ll_vat_invoice = (LinearLayout) findViewById(R.id.ll_vat_invoice);// 增值税布局
		ll_subvat_invoice = (LinearLayout) findViewById(R.id.ll_subvat_invoice);
		ll_company_invoice = (LinearLayout) findViewById(R.id.ll_company_invoice);// 公司布局
		save_invoice_info = (Button) findViewById(R.id.save_invoice_info);
		// 公司
		companyName = (EditText) findViewById(R.id.companyName);// 单位名称
		payTaxesCode = (EditText) findViewById(R.id.payTaxesCode);// 纳税人识别号
		registerAddress = (EditText) findViewById(R.id.registerAddress);// 注册地址
		registerPhone = (EditText) findViewById(R.id.registerPhone);// 注册电话
		accountBankName = (EditText) findViewById(R.id.accountBankName);// 开户银行名称
		accountBankId = (EditText) findViewById(R.id.accountBankId);// 开户银行账号
		// 领取人
		name = (EditText) findViewById(R.id.name);// 姓名
		mobilePhone = (EditText) findViewById(R.id.mobilePhone);// 手机
		address = (EditText) findViewById(R.id.address);// 地址
		zipCode = (EditText) findViewById(R.id.zipCode);// 邮政编码

	}

	private void initEvent() {
		TitleRightTextView titleRight = new TitleRightTextView(title);
		titleRight.setTitle(R.drawable.back,
				getString(R.string.invoice_info_text), null);
		titleRight.setListener(
				new View.OnClickListener() {
					public void onClick(View arg0) {
						setResult(RESULT_CANCELED);
						finish();
					}
				}, null);

		getInvoice.setOnClickListener(this);
		NoInvoice.setOnClickListener(this);
		general.setOnClickListener(this);
		vat_invoice.setOnClickListener(this);
		single.setOnClickListener(this);
		company.setOnClickListener(this);
		save_invoice_info.setOnClickListener(this);
	}

	/**
	 * 初始化界面发票选择框布局
	 */
	private void initInvoice() {
		// Either wording of the no-invoice value selects that state; any other value, including an
		// empty one, is treated as needing an invoice, and getIsNeedInvoice must not return null
		// here.
		if (invoiceInfoEntity.getIsNeedInvoice().equals("不需要")
				|| invoiceInfoEntity.getIsNeedInvoice().equals("不需要发票")) {
			selectorNoInvoice();
		} else {
			// selectorInvoice already selects general and person; the checks below then restore
			// the stored kind and holder.
			selectorInvoice();
			// An empty kind counts as general, so only a stored non-empty value other than the
			// general wording selects VAT.
			if ("".equals(invoiceInfoEntity.getIsGeneral())
					|| invoiceInfoEntity.getIsGeneral().equals("普通发票")) {
				selectorGeneral();
				// An empty holder likewise counts as a person; any other value selects company and
				// mode 3.
				if ("".equals(invoiceInfoEntity.getSingle())
						|| invoiceInfoEntity.getSingle().equals("个人")) {
					combination = 2;
					selectorSingle();
				} else {
					selectorCompany();
					combination = 3;
				}
			} else {
				selectorVatInvoice();
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.NoInvoice:// 不需要发票
			selectorNoInvoice();
			break;
		case R.id.getInvoice:// 需要发票
			selectorInvoice();
			break;
		case R.id.general:// 普通发票
			selectorGeneral();
			break;
		case R.id.vat_invoice:// 增值税发票
			selectorVatInvoice();
			break;
		case R.id.single:// 个人
			selectorSingle();
			break;
		case R.id.company:// 公司
			selectorCompany();
			break;
		case R.id.save_invoice_info:
			// Validation also writes the invoice flags into the entity; on failure a toast is
			// shown and the screen stays open with nothing returned.
			if (checkEditeValue(combination)) {
				// Copies all ten fields, including those in hidden sections, so values typed for
				// another choice are kept.
				getEditeValue();
				Intent intent = new Intent();
				intent.putExtra("invoiceInfo", invoiceInfoEntity);
				// Saved results use code 2 instead of RESULT_OK, so the receiving side has to test
				// for that value.
				setResult(2, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	private void selectorInvoice() {// 选择需要发票
		// Mode is set to 2 because the chain below always lands on a general invoice for a person.
		combination = 2;
		ll_needInvoice.setVisibility(View.VISIBLE);
		getInvoice.setBackgroundResource(R.drawable.numpad_button_bg_selected);
		NoInvoice.setBackgroundResource(R.drawable.numpad_button_bg_normal);

		selectorGeneral();
	}

	private void selectorNoInvoice() {// 选择不需要发票
		// Mode 1 makes validation skip every field.
		combination = 1;
		ll_needInvoice.setVisibility(View.GONE);
		NoInvoice.setBackgroundResource(R.drawable.numpad_button_bg_selected);
		getInvoice.setBackgroundResource(R.drawable.numpad_button_bg_normal);
	}

	private void selectorGeneral() {// 选择普通发票
		// Does not set the mode itself; the selectorSingle call at the end sets it to 2, so
		// choosing general always resets the holder to a person.
		ll_general.setVisibility(View.VISIBLE);
		ll_company_invoice.setVisibility(View.GONE);

		ll_vat_invoice.setVisibility(View.VISIBLE);
		ll_subvat_invoice.setVisibility(View.GONE);
		general.setBackgroundResource(R.drawable.numpad_button_bg_selected);
		vat_invoice.setBackgroundResource(R.drawable.numpad_button_bg_normal);

		selectorSingle();
	}

	private void selectorVatInvoice() {// 选择增值税发票
		// VAT mode shows the company block and the extra VAT rows and hides the general-only
		// section; the person and company buttons keep whatever background they had.
		combination = 4;
		ll_general.setVisibility(View.GONE);
		ll_company_invoice.setVisibility(View.VISIBLE);

		ll_subvat_invoice.setVisibility(View.VISIBLE);
		vat_invoice.setBackgroundResource(R.drawable.numpad_button_bg_selected);
		general.setBackgroundResource(R.drawable.numpad_button_bg_normal);
	}

	private void selectorSingle() {// 选择个人
		// Hides the company block, so mode 2 validates only the recipient fields.
		combination = 2;
		ll_company_invoice.setVisibility(View.GONE);
		ll_vat_invoice.setVisibility(View.VISIBLE);
		ll_subvat_invoice.setVisibility(View.GONE);
		single.setBackgroundResource(R.drawable.numpad_button_bg_selected);
		company.setBackgroundResource(R.drawable.numpad_button_bg_normal);

	}

	private void selectorCompany() {// 选择公司
		// A company under a general invoice needs only the company name beyond the recipient
		// fields.
		combination = 3;

		ll_company_invoice.setVisibility(View.VISIBLE);
		ll_vat_invoice.setVisibility(View.VISIBLE);
		ll_subvat_invoice.setVisibility(View.GONE);
		company.setBackgroundResource(R.drawable.numpad_button_bg_selected);
		single.setBackgroundResource(R.drawable.numpad_button_bg_normal);
	}

	/**
	 * Fills each field from the entity; this runs before initInvoice so restored selections show
	 * the saved values.
	 */
	private void setEditeValue() {
		companyName.setText(invoiceInfoEntity.getCompanyName());
		payTaxesCode.setText(invoiceInfoEntity.getPayTaxesCode());
		registerAddress.setText(invoiceInfoEntity.getRegisterAddress());
		registerPhone.setText(invoiceInfoEntity.getRegisterPhone());
		accountBankName.setText(invoiceInfoEntity.getAccountBankName());
		accountBankId.setText(invoiceInfoEntity.getAccountBankId());
		name.setText(invoiceInfoEntity.getName());
		mobilePhone.setText(invoiceInfoEntity.getMobilePhone());
		address.setText(invoiceInfoEntity.getAddress());
		zipCode.setText(invoiceInfoEntity.getZipCode());

	}

	/**
	 * Trims every field before storing it, so whitespace-only input is saved as an empty string.
	 */
	private void getEditeValue() {
		invoiceInfoEntity.setCompanyName(companyName.getText().toString()
				.trim());
		invoiceInfoEntity.setPayTaxesCode(payTaxesCode.getText().toString()
				.trim());
		invoiceInfoEntity.setRegisterAddress(registerAddress.getText()
				.toString().trim());
		invoiceInfoEntity.setRegisterPhone(registerPhone.getText().toString()
				.trim());
		invoiceInfoEntity.setAccountBankName(accountBankName.getText()
				.toString().trim());
		invoiceInfoEntity.setAccountBankId(accountBankId.getText().toString()
				.trim());
		invoiceInfoEntity.setName(name.getText().toString().trim());
		invoiceInfoEntity.setMobilePhone(mobilePhone.getText().toString()
				.trim());
		invoiceInfoEntity.setAddress(address.getText().toString().trim());
		invoiceInfoEntity.setZipCode(zipCode.getText().toString().trim());

	}

	/**
	 * Checks the fields required by the given mode in display order and stops at the first empty
	 * one with a toast; only on success does it write the need, kind and holder flags.
	 */
	private boolean checkEditeValue(int mark) {
		boolean flag = true;
		Utils utils = new Utils();
		switch (mark) {
		case 2:// 普通发票、个人
			flag = checkSingle(utils);
			if (flag) {
				invoiceInfoEntity.setIsGeneral("普通发票");
				invoiceInfoEntity.setIsNeedInvoice("需要发票");
				invoiceInfoEntity.setSingle("个人");
			}
			break;
		case 3:// 普通发票、公司
			// Example: mode 3 with a blank company name shows the name toast and returns false
			// before the recipient fields are checked.
			String editCompanyName = companyName.getText().toString().trim();
			if ("".equals(editCompanyName)) {
				Utils.showToast(this, "请输入单位名称");
				flag = false;
				break;
			}
			flag = checkSingle(utils);
			if (flag) {
				invoiceInfoEntity.setIsGeneral("普通发票");
				invoiceInfoEntity.setIsNeedInvoice("需要发票");
				invoiceInfoEntity.setSingle("公司");
			}
			break;
		case 4:// 增值税发票
			// VAT requires all six company fields, checked in this order, and then the recipient
			// fields.
			String editCompany = companyName.getText().toString().trim();
			if ("".equals(editCompany)) {
				Utils.showToast(this, "请输入单位名称");
				flag = false;
				break;
			}
			String editPayTaxesCode = payTaxesCode.getText().toString().trim();
			if ("".equals(editPayTaxesCode)) {
				Utils.showToast(this, "请输入纳税人识别号");
				flag = false;
				break;
			}
			String editRegisterAddress = registerAddress.getText().toString()
					.trim();
			if ("".equals(editRegisterAddress)) {
				Utils.showToast(this, "请输入注册地址");
				flag = false;
				break;
			}
			String editRegisterPhone = registerPhone.getText().toString()
					.trim();
			if ("".equals(editRegisterPhone)) {
				Utils.showToast(this, "请输入注册电话");
				flag = false;
				break;
			}
			String editAccountBankName = accountBankName.getText().toString()
					.trim();
			if ("".equals(editAccountBankName)) {
				Utils.showToast(this, "请输入开户名称");
				flag = false;
				break;
			}
			String editAccountBankId = accountBankId.getText().toString()
					.trim();
			if ("".equals(editAccountBankId)) {
				Utils.showToast(this, "请输入开户账号");
				flag = false;
				break;
			}
			flag = checkSingle(utils);
			if (flag) {
				// The holder flag is left unchanged for VAT invoices.
				invoiceInfoEntity.setIsNeedInvoice("需要发票");
				invoiceInfoEntity.setIsGeneral("增值税发票");
			}
			break;
		default:
			// No field is checked, so saving with no invoice always succeeds.
			invoiceInfoEntity.setIsNeedInvoice("不需要发票");
			break;
		}
		return flag;
	}

	/**
	 * Recipient checks shared by all invoice modes: name, mobile number and address must be
	 * non-blank, and the number must also pass Utils.checkCallPhone; the zip code is not required.
	 */
	private boolean checkSingle(Utils utils) {
		String editName = name.getText().toString().trim();
		if ("".equals(editName)) {
			Utils.showToast(this, "请输入姓名");
			return false;
		}
		String editMobilePhone = mobilePhone.getText().toString().trim();
		if ("".equals(editMobilePhone)) {
			Utils.showToast(this, "请输入手机号");
			return false;
		} else if (!Utils.checkCallPhone(editMobilePhone)) {
			Utils.showToast(this, "请输入正确的手机号");
			return false;
		}
		String editAddress = address.getText().toString().trim();
		if ("".equals(editAddress)) {
			Utils.showToast(this, "请输入地址");
			return false;
		}
		return true;
	}
}
