// Stand-in for the WeChat SDK's WXAPIFactory and its IWXAPI: no WeChat app is installed, so nothing
// can be paid. A test may say it is installed (setInstalledForTest); then sendReq(PayReq) answers,
// as the real SDK does, by starting <app package>.wxapi.WXPayEntryActivity with the result, which
// handleIntent turns into a BaseResp for onResp. The answer is a cancelled payment unless a test
// sets another errCode (setPayResultForTest).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

	private static boolean installed = false;
	private static int payResult = BaseResp.ErrCode.ERR_USER_CANCEL;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApi(context.getApplicationContext());
	}

	/** For tests only: whether a WeChat app counts as installed (default false). */
	public static void setInstalledForTest(boolean isInstalled) {
		installed = isInstalled;
	}

	/** For tests only: the errCode of the following payments (default BaseResp.ErrCode.ERR_USER_CANCEL). */
	public static void setPayResultForTest(int errCode) {
		payResult = errCode;
	}

	private static class WXApi implements IWXAPI {
		private final Context context;

		WXApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return installed;
		}

		@Override
		public boolean isWXAppInstalled() {
			return installed;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return installed;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			// Only a PayReq is handled here; the SDK also sends share and login requests.
			if (!installed || !(req instanceof PayReq)) {
				return false;
			}
			Intent intent = new Intent();
			intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(EXTRA_ERR_CODE, payResult);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			BaseResp resp = new BaseResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
			handler.onResp(resp);
			return true;
		}
	}
}
