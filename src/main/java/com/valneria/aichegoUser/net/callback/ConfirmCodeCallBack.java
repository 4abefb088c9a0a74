/*
 * Turns the SMS-send reply into a success flag plus the server's message text and passes both to
 * onResult.
 */
package com.valneria.aichegoUser.net.callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送验证码的回调
 */
public abstract class ConfirmCodeCallBack extends StringRequestCallBack{
    public static int SEND_SUCCESS = 1600;
    public static int SEND_FAILURE = 1601;
    @Override
    public void onSuccess(int code, String data) {
        try {
            JSONObject obj = new JSONObject(data);
            // success is true only when result_code equals SEND_SUCCESS (1600), so 1601 or any
            // other value reads as failure. A missing result_info throws and goes to onFailure
            // instead.
            onResult(obj.getInt("result_code") == SEND_SUCCESS, obj.getString("result_info"));
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(code, null);
        }
    }

    public abstract void onResult(boolean success, String info);
}
