/*
 * Passes a registration response's result_code and result_info to onResult, to be compared with
 * the codes 2600 to 2603 below.
 */
package com.valneria.aichegoUser.net.callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every result_code is passed through. A parse error goes to onFailure.
 */
public abstract class RegistCallBack extends StringRequestCallBack {
    /**
     * The result_code is not checked here. Callers compare it with these values to tell success
     * apart from each kind of failure.
     */
    public static int CODE_SUCCESS = 2600;
    public static int CODE_FAILURE = 2601;
    public static int CODE_ILLEGAL_PHONE = 2602;
    public static int CODE_PHONE_EXIST = 2603;

    @Override
    public void onSuccess(int code, String data) {
        try {
            JSONObject o = new JSONObject(data);
            onResult(o.getInt("result_code"), o.getString("result_info"));
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(code, null);
        }
    }

    public abstract void onResult(int resultCode, String resultInfo);
}
