/*
 * Builds a quoted key=value order string for the Alipay mobile payment service, signs it with the
 * merchant private key, and hands it to PayTask on a worker thread. Callers set the goods fields
 * and trade number, register a result callback, then call pay; paySignedData can also be called
 * directly with an already signed string. The worker wraps the returned string in a PayResult and
 * posts it to mHandler, which forwards it to the callback.
 */
package com.valneria.aichegoUser.Pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AlipayUtils {
	//合作身份者id
	public static String PARTNER = "";

	//收款支付宝账号
	public static String SELLER = "";

	//商户私钥
	public static String RSA_PRIVATE = "";

	//支付宝公钥
	public static String RSA_PUBLIC = "";

	//商品信息
	private String goodsName = null;
	private String goodsDescription = null;
	private String goodsPrice = null;

	//交易号
	private String tradeNo;



	//发起支付的Activity
	private Activity activity = null;

	//回调
	private OnResultCallBack resultCallBack;

	public interface OnResultCallBack {
		void onResult(PayResult payResult);
	}

	public void setResultCallBack(OnResultCallBack resultCallBack) {
		this.resultCallBack = resultCallBack;
	}

	public AlipayUtils(Activity activity) {
		this.activity = activity;
	}

	public static final String RESULT_SUCCESS = "9000";
	public static final String RESULT_WAITING_CONFIRM = "8000";
	public static final String RESULT_CANCEL = "6001";

	/**
	 * Created with no Looper argument, so it is tied to the thread that constructs this object,
	 * and onResult runs there rather than on the pay thread. With no callback set, the result is
	 * dropped.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (resultCallBack != null) {
				resultCallBack.onResult((PayResult) msg.obj);
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * PayTask.pay waits for the payment flow and returns its result string, so it runs on a new
	 * thread. Message.what is set to 1, but handleMessage does not check it.
	 */
	public void paySignedData(final String data) {

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
				String result = alipay.pay(data);

				PayResult payResult = new PayResult(result);

				Message msg = new Message();
				msg.what = 1;
				msg.obj = payResult;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	public void pay() {
		// Without a name or a price nothing is sent and no callback fires.
		if (TextUtils.isEmpty(goodsName)
				|| TextUtils.isEmpty(goodsPrice)) {
			return;
		}

		String orderInfo = getOrderInfo(goodsName, goodsDescription, goodsPrice);


		// The signature covers exactly orderInfo. If UTF-8 encoding fails, the unencoded signature
		// is kept.
		String sign = SignUtils.sign(orderInfo, RSA_PRIVATE);
		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Resulting shape: orderInfo&sign="<encoded signature>"&sign_type="RSA".
		String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();

		paySignedData(payInfo);
	}


	/**
	 * Every value is wrapped in double quotes and joined with &. Subject and body come from
	 * goodsName and goodsDescription, and total_fee takes goodsPrice exactly as given.
	 */
	private String getOrderInfo(String subject, String body, String price) {
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		orderInfo += "&out_trade_no=" + "\"" + getOutTradeNo() + "\"";
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + body + "\"";
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		orderInfo += "&notify_url=" + "\"" + "http://notify.msp.hk/notify.htm"
				+ "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		orderInfo += "&return_url=\"m.alipay.com\"";
		return orderInfo;
	}


	private String getOutTradeNo() {
		return tradeNo;
	}

	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsDescription() {
		return goodsDescription;
	}

	public void setGoodsDescription(String goodsDescription) {
		this.goodsDescription = goodsDescription;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

}
