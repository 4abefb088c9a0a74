/*
 * Holds app-wide keys and codes: intent extra keys, payment-method codes, event ids, request
 * codes, a broadcast action, stored-preference keys and storage paths, plus one mutable
 * third-party-login flag.
 */
package com.valneria.aichegoUser.utils;

public class Constant {
	/**
	 * Mutable and static, so one value is shared across the process, and it starts as false again
	 * whenever the process restarts.
	 */
	public static boolean isThirdLogin = false;
	
	public static final String DATA_REMARK = "data_remark"; //备注信息
	public static final String DATA_CAR_BRAND = "data_car_brand"; //品牌
	public static final String DATA_CAR_CATEGORY = "data_car_category"; //品类
	public static final String DATA_CAR_MODEL = "data_car_model"; //车型
	public static final String DATA_CASH_COUPON = "data_cash_coupon"; //可使用代金券
	public static final String DATA_CREATE_ORDER = "data_create_order"; //立即下单参数
	public static final String DATA_FEEDBACK_ENTITY = "data_feedback_entity"; //反馈参数
	
	/**
	 * Payment codes are 1, 2, 3 and 5, not a contiguous range, so code that maps them must list
	 * each value.
	 */
	public static final int PAY_WAY_ALIPAY = 1; //支付宝支付
	public static final int PAY_WAY_UNIONPAY = 2; //银联支付
	public static final int PAY_WAY_WECHATPAY = 3; //微信支付
	public static final int PAY_WAY_ACCOUNT_AMOUNT = 5; //余额支付
	
	/**
	 * Each event id here is distinct; pay and recharge use matching endings (99/98/97,
	 * 199/198/197) for success, failure and cancel, and a new event needs a value not already
	 * listed.
	 */
	public static final int EVENT_REFRESH_LIST = 880;// 刷新数据列表
	public static final int EVENT_LOGIN_STATUS_CHANGED = 999; //登录状态发生改变
	public static final int EVENT_RECEIVE_IMESSAGE = 777;  //接收到即时消息
	public static final int EVENT_REFRESH_MSG_STATUS = 887;  //刷新消息状态
	public static final int EVENT_PAY_SUCCESS = 99;// 支付成功
	public static final int EVENT_PAY_FAILURE = 98;// 支付失败
	public static final int EVENT_PAY_CANCEL = 97;// 支付取消
	public static final int EVENT_RECHARGE_SUCCESS = 199;// 充值成功
	public static final int EVENT_RECHARGE_FAILURE = 198;// 充值失败
	public static final int EVENT_RECHARGE_CANCEL = 197;// 充值取消
	public static final int EVENT_CREATE_ORDER_SUCCESS = 201;// 立即下单成功
	
	/**
	 * Request codes 10, 102, 103 and 104 are distinct, so a returning result can be told apart by
	 * its code.
	 */
	public static final int REQUEST_UNIONPAY_PAY_CALLBACK = 10;// 支付完成
	public static final int REQUEST_GET_CAR_MODEL = 102; //车型
	public static final int REQUEST_GET_REMARKS = 103; //备注
	public static final int REQUEST_GET_DAIJINQUAN = 104; //代金券

	public static final String ACTION_ACCEPT_PUSH_NOTIFY_MESSAGE = "com.valneria.aichegoUser.accept.pushMsg";// 接收推送消息
	public static final String TAG_PUSH_SETTING = "PUSH_SETTING";
	

	
	// 验证码获取时间
	public static final String confirmCodeGetTime = "confirmCodeGetTime";

	// TOKEN有效期(3天)
	public static final long tokenValidateTime = 3 * 24 * 60 * 60 * 1000;
	/**
	 * tokenValidateTime above works out to 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms; the product
	 * is computed in int, still below 2,147,483,647, then widened to long.
	 */
	public static final String tokenGetTime = "tokenGetTime";

	/**
	 * SP------存储部分
	 */
	public static final String userName = "userName";
	public static final String passWord = "passWord";
	public static final String userJsonData = "userJsonData";

	/**
	 * 第三方登录的情况下的 token
	 */
	public static final String thirdToken = "thirdToken";
	public static final String thirdSource = "thirdSource";

	/**
	 * 推送账号
	 */
	public static final String pushAccount = "pushAccount";

	/**
	 * device token
	 */
	public static final String deivceTokenId = "deivceTokenId";

	/**
	 * The temp paths sit under PATH_ROOT; each begins with a slash and carries no storage root of
	 * its own.
	 */
	public static final String PATH_ROOT = "/AiCheGo"; 
	public static final String PATH_CAMERA_TEMP = "/AiCheGo/temp/c"; // sd卡存储照相的图片路径
	public static final String PATH_VOICE_TEMP = "/AiCheGo/temp/v"; // sd卡存储语音的临时路径
}
