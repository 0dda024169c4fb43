/*
 * Parses the client's answer once, in the constructor, into three fields that start empty and
 * change only when their part is well formed; toString and the getters just read those fields
 * back.
 */
package org.selrivo.zhifubao;

import android.text.TextUtils;

/**
 * The answer of the Alipay client, text of the form
 * resultStatus={9000};memo={...};result={...}, split into its parts.
 * "9000" means paid, "8000" means the payment is still being confirmed.
 */
public class PayResult {

	private String resultStatus = "";
	private String result = "";
	private String memo = "";

	public PayResult(String rawResult) {
		// Null or empty raw text leaves every field empty.
		if (TextUtils.isEmpty(rawResult))
			return;

		String[] resultParams = rawResult.split(";");
		for (String resultParam : resultParams) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = gatValue(resultParam, "resultStatus");
			}
			if (resultParam.startsWith("result")) {
				result = gatValue(resultParam, "result");
			}
			if (resultParam.startsWith("memo")) {
				memo = gatValue(resultParam, "memo");
			}
		}
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo
				+ "};result={" + result + "}";
	}

	/**
	 * Returns what lies between "key={" and the last "}", so "memo={a}b}" gives "a}b"; a part
	 * without that prefix or without a closing brace gives an empty value.
	 */
	private String gatValue(String content, String key) {
		String prefix = key + "={";
		if (!content.startsWith(prefix) || !content.endsWith("}"))
			return "";
		return content.substring(prefix.length(), content.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
