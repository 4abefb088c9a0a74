// Stand-in for the Tencent XG push SDK's XGPushRegisterResult: the device token and bound account.
package com.tencent.android.tpush;

public class XGPushRegisterResult {

	private final String token;
	private final String account;

	XGPushRegisterResult(String token, String account) {
		this.token = token;
		this.account = account;
	}

	public String getToken() {
		return token;
	}

	public String getAccount() {
		return account;
	}
}
