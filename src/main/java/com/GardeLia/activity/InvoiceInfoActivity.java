/*
 * Lets the user edit the invoice entity passed in the "invoiceInfo" intent extra and hands the
 * edited entity back to the caller. In onCreate the views are looked up, the text fields are
 * filled from the entity, the listeners are attached, and then initInvoice restores the button
 * selection from the entity's stored labels. Each selector method switches button backgrounds and
 * panel visibility, and also records the chosen mode in the combination field. On save,
 * checkEditeValue validates the fields that mode requires. Only if that passes does getEditeValue
 * copy the text back and the activity finish with result code 2.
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
 *
 * 类描述: <发票信息Activity>
 *
 */
public class InvoiceInfoActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private RelativeLayout title;

	private TextView getInvoice, NoInvoice;// 要、不要

	private TextView general, vat_invoice, // 普通、增值税
			single,// 个人
			company;// 公司

	private LinearLayout ll_needInvoice, ll_general, ll_vat_invoice,
			ll_subvat_invoice,ll_company_invoice;

	private Button save_invoice_info; // 保存
	
	private EditText companyName, payTaxesCode, registerAddress,
			registerPhone, accountBankName, accountBankId, name, mobilePhone,
			address, zipCode;
	
	/**
	 * Comes from the calling intent and is written back in place on save. It must be non-null,
	 * because initInvoice and setEditeValue dereference it without a check.
	 */
	private InvoiceInfoEntity invoiceInfoEntity;

	// 1:不要发票，2:要/普通/个人，3:要/普通/公司，4:要/增值税
	private int combination = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoiceinfo);
		// Must run before initViews and setEditeValue, because both the field filling and
		// initInvoice read this entity.
		invoiceInfoEntity = (InvoiceInfoEntity) getIntent()
				.getSerializableExtra("invoiceInfo");
		initViews();
		setEditeValue();
		initEvent();
		// Runs last so the button backgrounds and panel visibility reflect the stored choice. It
		// overrides the state left by the layout defaults.
		initInvoice();
	}

	private void initViews() {
		title = (RelativeLayout) findViewById(R.id.title);
		getInvoice = (TextView) findViewById(R.id.getInvoice);
		NoInvoice = (TextView) findViewById(R.id.NoInvoice);
		general = (TextView) findViewById(R.id.general);
		vat_invoice = (TextView) findViewById(R.id.vat_invoice);
		single = (TextView) findViewById(R.id.single);
		company = (TextView) findViewById(R.id.company);
		ll_needInvoice = (LinearLayout) findViewById(R.id.ll_needInvoice);
		ll_general = (LinearLayout) findViewById(R.id.ll_general);
		ll_vat_invoice = (LinearLayout) findViewById(R.id.ll_vat_invoice);
		ll_subvat_invoice = (LinearLayout) findViewById(R.id.ll_subvat_invoice);
		ll_company_invoice = (LinearLayout) findViewById(R.id.ll_company_invoice);
		save_invoice_info = (Button) findViewById(R.id.save_invoice_info);

		companyName = (EditText) findViewById(R.id.companyName);
		payTaxesCode = (EditText) findViewById(R.id.payTaxesCode);
		registerAddress = (EditText) findViewById(R.id.registerAddress);
		registerPhone = (EditText) findViewById(R.id.registerPhone);
		accountBankName = (EditText) findViewById(R.id.accountBankName);
		accountBankId = (EditText) findViewById(R.id.accountBankId);
		name = (EditText) findViewById(R.id.name);
		mobilePhone = (EditText) findViewById(R.id.mobilePhone);
		address = (EditText) findViewById(R.id.address);
		zipCode = (EditText) findViewById(R.id.zipCode);
	}

	/* 初始化事件 */
	private void initEvent() {
		TitleRightTextView titleRight = new TitleRightTextView(title);
		titleRight.setTitle(R.drawable.back,
				getString(R.string.invoice_info_text), null);
		titleRight.setListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back arrow returns RESULT_CANCELED without touching the entity, so the
				// caller keeps its previous values.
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

	private void initInvoice() {
		// If the need-invoice label is null, calling equals on it throws. The entity must
		// therefore always carry a label, and either of the two literal "not needed" labels counts
		// as none.
		if (invoiceInfoEntity.getIsNeedInvoice().equals(
				"\u4e0d\u9700\u8981")
				|| invoiceInfoEntity.getIsNeedInvoice().equals(
						"\u4e0d\u9700\u8981\u53d1\u7968")) {
			selectorNoInvoice();
		} else {
			selectorInvoice();
			// An empty type or single label counts as the default choice, so a fresh entity opens
			// on the first option of each toggle. Any other unrecognised label counts as the VAT
			// or company option.
			if ("".equals(invoiceInfoEntity.getIsGeneral())
					|| invoiceInfoEntity.getIsGeneral().equals(
							"\u666e\u901a\u53d1\u7968")) {
				selectorGeneral();
				if ("".equals(invoiceInfoEntity.getSingle())
						|| invoiceInfoEntity.getSingle().equals(
								"\u4e2a\u4eba")) {
					// The selector call on the next line sets the same value again. The order of
					// the two statements therefore does not matter.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.NoInvoice:
			//不要发票
			selectorNoInvoice();
			break;
		case R.id.getInvoice:
			// 要发票
			selectorInvoice();
			break;
		case R.id.general:
			//普通发票
			selectorGeneral();
			break;
		case R.id.vat_invoice:
			// 增值发票
			selectorVatInvoice();
			break;
		case R.id.single:
			// 个人
			selectorSingle();
			break;
		case R.id.company:
			// 公司
			selectorCompany();
			break;
		case R.id.save_invoice_info:
			// 保存发票信息
			if (checkEditeValue(combination)) {
				getEditeValue();
				Intent intent = new Intent();
				intent.putExtra("invoiceInfo", invoiceInfoEntity);
				// The result code is 2, not RESULT_OK. The caller must test for 2 to pick up the
				// returned entity.
				setResult(2, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	private void selectorInvoice() {
		// Choosing "want invoice" always resets the sub-choices, because selectorGeneral calls
		// selectorSingle. The mode ends at 2 no matter what was selected before.
		combination = 2;
		ll_needInvoice.setVisibility(View.VISIBLE);
		getInvoice.setBackgroundResource(R.drawable.numpad_button_bg_selected);
		NoInvoice.setBackgroundResource(R.drawable.numpad_button_bg_normal);
		selectorGeneral();
	}

	private void selectorNoInvoice() {
		combination = 1;
		ll_needInvoice.setVisibility(View.GONE);
		NoInvoice.setBackgroundResource(R.drawable.numpad_button_bg_selected);
		getInvoice.setBackgroundResource(R.drawable.numpad_button_bg_normal);
	}

	private void selectorGeneral() {
		// This method does not set combination itself. It relies on the selectorSingle call at its
		// end to set mode 2.
		ll_general.setVisibility(View.VISIBLE);
		ll_company_invoice.setVisibility(View.GONE);
		ll_vat_invoice.setVisibility(View.VISIBLE);
		ll_subvat_invoice.setVisibility(View.GONE);
		general.setBackgroundResource(R.drawable.numpad_button_bg_selected);
		vat_invoice.setBackgroundResource(R.drawable.numpad_button_bg_normal);
		selectorSingle();
	}

	private void selectorVatInvoice() {
		// Mode 4 leaves the single/company buttons as they were. They have no effect on mode 4
		// validation beyond the shared checkSingle step.
		combination = 4;
		ll_general.setVisibility(View.GONE);
		ll_company_invoice.setVisibility(View.VISIBLE);
		ll_subvat_invoice.setVisibility(View.VISIBLE);
		vat_invoice.setBackgroundResource(R.drawable.numpad_button_bg_selected);
		general.setBackgroundResource(R.drawable.numpad_button_bg_normal);
	}

	private void selectorSingle() {
		combination = 2;
		ll_company_invoice.setVisibility(View.GONE);
		ll_vat_invoice.setVisibility(View.VISIBLE);
		ll_subvat_invoice.setVisibility(View.GONE);
		single.setBackgroundResource(R.drawable.numpad_button_bg_selected);
		company.setBackgroundResource(R.drawable.numpad_button_bg_normal);
	}

	private void selectorCompany() {
		combination = 3;
		ll_company_invoice.setVisibility(View.VISIBLE);
		ll_vat_invoice.setVisibility(View.VISIBLE);
		ll_subvat_invoice.setVisibility(View.GONE);
		company.setBackgroundResource(R.drawable.numpad_button_bg_selected);
		single.setBackgroundResource(R.drawable.numpad_button_bg_normal);
	}

	/**
	 * Copies all ten entity values into the fields regardless of mode, so values for a hidden mode
	 * stay filled in.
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
	 * Copies every field back trimmed, including fields the current mode never validated. For
	 * example, a company name typed before switching to mode 2 is still saved.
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
		invoiceInfoEntity
				.setAccountBankId(accountBankId.getText().toString().trim());
		invoiceInfoEntity.setName(name.getText().toString().trim());
		invoiceInfoEntity.setMobilePhone(mobilePhone.getText().toString()
				.trim());
		invoiceInfoEntity.setAddress(address.getText().toString().trim());
		invoiceInfoEntity.setZipCode(zipCode.getText().toString().trim());
	}

	/**
	 * Checks fields in a fixed order and stops at the first failure, showing one toast for it.
	 * Mode 3 checks the company name and then checkSingle. Mode 4 checks the six company fields in
	 * order and then checkSingle. Any other mark, such as 1, always passes and only writes the
	 * not-needed label.
	 */
	private boolean checkEditeValue(int mark) {
		 boolean checkValue = true;
		 Utils utils =new Utils();
		 switch (mark) {
		case 2:
			if (checkSingle(utils)) {
				invoiceInfoEntity.setIsGeneral("\u666e\u901a\u53d1\u7968");
				invoiceInfoEntity.setIsNeedInvoice("\u9700\u8981\u53d1\u7968");
				invoiceInfoEntity.setSingle("\u4e2a\u4eba");
			}
			else{
				checkValue=false;
			}
			break;
		case 3:
			String editCompanyName = companyName.getText().toString().trim();
			if ("".equals(editCompanyName)) {
				Utils.showToast(this,"\u8bf7\u8f93\u5165\u5355\u4f4d\u540d\u79f0");
				checkValue=false;
			}
			else if (checkSingle(utils)) {
				invoiceInfoEntity.setIsGeneral("\u666e\u901a\u53d1\u7968");
				invoiceInfoEntity.setIsNeedInvoice("\u9700\u8981\u53d1\u7968");
				// The company label is written into the single field, so initInvoice later
				// restores mode 3 from it.
				invoiceInfoEntity.setSingle("\u516c\u53f8");
			}
			else{
				checkValue=false;
			}
			break;
		case 4:
			String editCompany = companyName.getText().toString().trim();
			if ("".equals(editCompany)) {
				Utils.showToast(this,"\u8bf7\u8f93\u5165\u5355\u4f4d\u540d\u79f0");
				checkValue=false;
			} else {
				String editPayTaxesCode = payTaxesCode.getText().toString().trim();
				if ("".equals(editPayTaxesCode)) {
					Utils.showToast(this,"\u8bf7\u8f93\u5165\u7eb3\u7a0e\u4eba\u8bc6\u522b\u53f7");
					checkValue=false;
				} else {
					String editRegisterAddress = registerAddress.getText().toString().trim();
					if ("".equals(editRegisterAddress)) {
						Utils.showToast(this,"\u8bf7\u8f93\u5165\u6ce8\u518c\u5730\u5740");
						checkValue=false;
					} else {
						String editRegisterPhone = registerPhone.getText().toString().trim();
						if ("".equals(editRegisterPhone)) {
							Utils.showToast(this,"\u8bf7\u8f93\u5165\u6ce8\u518c\u7535\u8bdd");
							checkValue=false;
						} else {
							String editAccountBankName = accountBankName.getText().toString().trim();
							if ("".equals(editAccountBankName)) {
								Utils.showToast(this, "\u8bf7\u8f93\u5165\u5f00\u6237\u540d\u79f0");
								checkValue=false;
							} else {
								String editAccountBankId = accountBankId.getText().toString().trim();
								if ("".equals(editAccountBankId)) {
									Utils.showToast(this,"\u8bf7\u8f93\u5165\u5f00\u6237\u8d26\u53f7");
									checkValue=false;
								} else {
									if (checkSingle(utils)) {
										invoiceInfoEntity.setIsNeedInvoice("\u9700\u8981\u53d1\u7968");
										// Mode 4 does not write the single label, so the entity
										// keeps whatever single value it had before.
										invoiceInfoEntity.setIsGeneral("\u589e\u503c\u7a0e\u53d1\u7968");
									}
									else{
										checkValue=false;
									}
								}
							}
						}
					}
				}
			}
			break;
		default:
			invoiceInfoEntity.setIsNeedInvoice("\u4e0d\u9700\u8981\u53d1\u7968");
			break;
		}
		return checkValue;
	}

	/**
	 * Returns true only when the name is non-empty, the phone is non-empty and accepted by
	 * Utils.checkCallPhone, and the address is non-empty. Otherwise it shows one toast for the
	 * first field that fails. The utils argument is not read.
	 */
	private boolean checkSingle(Utils utils) {
		boolean result = false;
		String editName = name.getText().toString().trim();
		if ("".equals(editName)) {
			Utils.showToast(this,"\u8bf7\u8f93\u5165\u59d3\u540d");
		} else {
			String editMobilePhone = mobilePhone.getText().toString().trim();
			if("".equals(editMobilePhone)){
				Utils.showToast(this,"\u8bf7\u8f93\u5165\u624b\u673a\u53f7");
			}
			else if(!Utils.checkCallPhone(editMobilePhone))
			{
				Utils.showToast(this,"\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7");
			}
			else {
				String editAddress = address.getText().toString().trim();
				if ("".equals(editAddress)) {
					Utils.showToast(this,"\u8bf7\u8f93\u5165\u5730\u5740");
				} else {
					result=true;
				}
			}
		}
		return result;
		
	}
}
