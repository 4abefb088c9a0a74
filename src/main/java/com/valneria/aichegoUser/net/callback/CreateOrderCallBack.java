/*
 * Reads the order-creation reply, whose state matches one of the RESULT_ constants, and passes
 * that state to onResult together with the order number, pay type and amount to pay.
 */
package com.valneria.aichegoUser.net.callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建订单时时订单的返回
 */
public abstract class CreateOrderCallBack extends StringRequestCallBack{
//    成功
    public static final int RESULT_SUCCESS = 1;
//    号码不合法
    public static final int RESULT_PHONE_ILLEGAL = -1;
//    交易密码错误
    public static final int RESULT_ERROR_TRADE_PWD = -4;
//    用户不能使用余额购买
    public static final int RESULT_UNABLE_ACCOUNTAMOUNT_TRADER = -5;
//    用户不能使用代金卷
    public static final int RESULT_UNABLE_CASHCOUPON = -7;
//    折扣>订单金额
    public static final int RESULT_MINUS_MONEY = -9;

    @Override
    public void onSuccess(int code, String data) {
        try {
            JSONObject o = new JSONObject(data);
            int state = o.getInt("state");
            // These defaults are what onResult receives for every state other than 1: an empty
            // order number, pay type -1 and amount 0. Callers must check state before using the
            // other values.
            String orderno = "";
            int paytype = -1;
            float payAmount = 0;
            // Only RESULT_SUCCESS reads the order fields. For other states, such as -4, those keys
            // are never looked up, so their absence cannot reach the catch.
            if(state == 1) {
                orderno = o.getString("orderno");
                paytype = o.getInt("payType");
                // payAmount arrives as a string and is parsed, so a value of 12.5 sent as text
                // gives 12.5f.
                payAmount = Float.parseFloat(o.getString("payAmount"));
            }
            onResult(state, orderno, paytype, payAmount);
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(code, null);
        }
    }

    public abstract void onResult(int state, String orderno, int paytype, float payAmount);
}
