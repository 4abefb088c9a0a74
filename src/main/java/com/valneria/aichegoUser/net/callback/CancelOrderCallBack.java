/*
 * Parses the cancel-order reply data as JSON and forwards its integer r_code to onResult. There it
 * can be compared with the CANCEL_ORDER_ constants: 1 for success, and -1 to -4 for the failure
 * kinds.
 */
package com.valneria.aichegoUser.net.callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消订单接口
 */
public abstract class CancelOrderCallBack extends StringRequestCallBack{
    //取消订单成功
    public static final int CANCEL_ORDER_SUCCESS = 1;
    //取消订单失败
    public static final int CANCEL_ORDER_FAIL = -1;
    //订单不允许修改
    public static final int CANCEL_ORDER_NOT_ALLOW_MODIFY = -2;
    //订单已取消
    public static final int CANCEL_ORDER_CANCELED = -3;
    //订单不存在
    public static final int CANCEL_ORDER_NOT_EXIST = -4;
    @Override
    public void onSuccess(int code, String data) {
        try {
            JSONObject obj = new JSONObject(data);
            // A missing r_code, a non-integer one or unparseable JSON all end in onFailure(code,
            // null). So onResult only ever receives a value the server sent.
            if(obj.has("r_code")) {
               int resultCode =  obj.getInt("r_code");
                onResult(resultCode);
            }else {
                onFailure(code, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(code,  null);
        }
    }

    public abstract void onResult(int resultCode);
}
