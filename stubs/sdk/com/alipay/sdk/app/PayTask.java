// Stand-in for the Alipay SDK: pays nothing. pay answers unpaid (resultStatus 4000) unless a test
// sets another status with setResultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile String resultStatus = "4000";

	/** For tests only: the status pay reports from now on. */
	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	public PayTask(Activity activity) {
	}

	/**
	 * Returns at once without showing any payment page, unlike Alipay's PayTask, which blocks
	 * while the user pays.
	 */
	public String pay(String orderInfo) {
		return "resultStatus={" + resultStatus + "};memo={};result={}";
	}
}
