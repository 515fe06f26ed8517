/*
 * Serializable bean of invoice fields, so a whole instance can be passed between screens, for
 * example as an intent extra. Every field is initialised to a non-null value: twelve to empty
 * strings and isNeedInvoice to a fixed default text. Getters therefore return non-null values
 * until a setter is given null.
 */
package com.GardeLia.entitys;

import java.io.Serializable;

/** Invoice details entered for a sign-up or a VIP upgrade; passed between screens. */
public class InvoiceInfoEntity implements Serializable {
	/**
	 * Fixed stream version. On deserialization, fields missing from the stream get Java defaults
	 * such as null, not the initial values below, because field initializers of a Serializable
	 * class do not run when an instance is read back.
	 */
	private static final long serialVersionUID = 1L;
	private String accountBankId = "";
	private String accountBankName = "";
	private String address = "";
	private String companyName = "";
	/**
	 * isGeneral, isNeedInvoice and single hold their choices as text, not as booleans.
	 */
	private String isGeneral = "";
	private String isNeedInvoice = "不需要";
	private String mobilePhone = "";
	private String name = "";
	private String payTaxesCode = "";
	private String registerAddress = "";
	private String registerPhone = "";
	private String single = "";
	private String zipCode = "";

	public String getAccountBankId() { return accountBankId; }
	public void setAccountBankId(String accountBankId) { this.accountBankId = accountBankId; }
	public String getAccountBankName() { return accountBankName; }
	public void setAccountBankName(String accountBankName) { this.accountBankName = accountBankName; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getCompanyName() { return companyName; }
	public void setCompanyName(String companyName) { this.companyName = companyName; }
	public String getIsGeneral() { return isGeneral; }
	public void setIsGeneral(String isGeneral) { this.isGeneral = isGeneral; }
	public String getIsNeedInvoice() { return isNeedInvoice; }
	public void setIsNeedInvoice(String isNeedInvoice) { this.isNeedInvoice = isNeedInvoice; }
	public String getMobilePhone() { return mobilePhone; }
	public void setMobilePhone(String mobilePhone) { this.mobilePhone = mobilePhone; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPayTaxesCode() { return payTaxesCode; }
	public void setPayTaxesCode(String payTaxesCode) { this.payTaxesCode = payTaxesCode; }
	public String getRegisterAddress() { return registerAddress; }
	public void setRegisterAddress(String registerAddress) { this.registerAddress = registerAddress; }
	public String getRegisterPhone() { return registerPhone; }
	public void setRegisterPhone(String registerPhone) { this.registerPhone = registerPhone; }
	public String getSingle() { return single; }
	public void setSingle(String single) { this.single = single; }
	public String getZipCode() { return zipCode; }
	public void setZipCode(String zipCode) { this.zipCode = zipCode; }
}
