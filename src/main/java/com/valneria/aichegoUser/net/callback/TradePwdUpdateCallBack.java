/*
 * Parses a trade-password update reply and passes its "r_code" (1 for success, -2 for passwords
 * not equal) and its "r_msg" text to onResult. If either key is missing, or the text is not JSON,
 * onFailure gets the transport code instead.
 */
package com.valneria.aichegoUser.net.callback;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TradePwdUpdateCallBack extends StringRequestCallBack{

    public static final int SUCCESS=1;
    public static final int PWD_NOT_EQUAL = -2;

    @Override
    public void onSuccess(int code, String data) {
        try {
            JSONObject o=new JSONObject(data);
            onResult(o.getInt("r_code"),o.getString("r_msg"));
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(code, null);
        }
    }
    public abstract void onResult(int rCode,String rMsg);
}
