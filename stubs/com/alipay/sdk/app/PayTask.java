/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), a billing service, which is not served.
 * No payment is ever made: pay() answers as Alipay does when the user cancels (resultStatus 6001).
 * Only test code (in this package) may set paidResult to a paid answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** Set only by tests; null means unpaid. */
	static volatile String paidResult;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		String paid = paidResult;
		if (paid != null) {
			return paid;
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
