/*
 * Reports whether the user's trade password is set by passing the reply's r_code to onResult,
 * where it is compared with HAS_TRADE_PWD, NO_TRADE_PWD or USER_LOGIN_ERROR.
 */
package com.valneria.aichegoUser.net.callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校验用户的交易密码是否已经设置了
 */
public abstract class CheckIsTradePwdSetCallBack extends StringRequestCallBack {
    public static final int USER_LOGIN_ERROR = -1;
    public static final int HAS_TRADE_PWD = 1;
    public static final int NO_TRADE_PWD = 0;
    @Override
    public void onSuccess(int code, String data) {
        try {
            JSONObject obj = new JSONObject(data);
            // There is no has() check: a missing or non-integer r_code throws JSONException and
            // ends in onFailure(code, null).
            onResult(obj.getInt("r_code"));
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(code, null);
        }
    }
    public abstract void onResult(int result);
}
