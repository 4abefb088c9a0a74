/*
 * Passes the raw "r_code" of a pay-password check to onResult. The constants name its known
 * values: 1 success, 0 error, -1 no account and -2 error six times. A missing key or bad JSON goes
 * to onFailure.
 */
package com.valneria.aichegoUser.net.callback;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ValidatePayPasswordCallBack extends StringRequestCallBack {

    public static final int CODE_SUCCESS=1;
    public static final int CODE_ERROR=0;
    public static final int CODE_NO_ACCOUNT=-1;
    public static final int CODE_ERROR_SIX_TIMES = -2;

    @Override
    public void onSuccess(int code, String data) {
        try {
            JSONObject o=new JSONObject(data);
            onResult(o.getInt("r_code"));
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(code, null);
        }
    }
    public abstract void onResult(int resultCode);
}
