/*
 * Splits the raw string on ';' and keeps only the resultStatus value; memo and result are ignored,
 * and empty input leaves resultStatus null.
 */
package com.valneria.aichegoUser.Pay.alipay;

import android.text.TextUtils;

/**
 * The answer of PayTask.pay, a string such as "resultStatus={9000};memo={...};result={...}".
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Takes the text between "key={" and the last '}', e.g. "resultStatus={9000}" gives
		// "9000".
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	/**
	 * 9000 支付成功, 8000 等待支付结果确认, 6001 用户取消, 其他为支付失败
	 */
	public String getResultStatus() {
		return resultStatus;
	}
}
