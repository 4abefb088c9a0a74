/*
 * Filters a profile-update reply by "result_code": only 1400 and 1406 reach onResult. Any other
 * code, including 1401 and 1404, goes to onFailure, and so do missing keys and bad JSON. onFailure
 * is overridden here to log only the transport code and info, so a subclass that keeps it sees
 * nothing in those cases.
 */
package com.valneria.aichegoUser.net.callback;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateProfileCallBack extends StringRequestCallBack {

    public static final int  UPDATE_SUCCESS     = 1400;
    public static final int  PARAM_ERROR        = 1401;
    public static final int  UNKNOWN_EXCEPTION  = 1404;
    public static final int  USER_EXISTS        = 1406;

    @Override
    public void onSuccess(int code, String data) {
        try {
            JSONObject o = new JSONObject(data);
            int result_code = o.getInt("result_code");
            switch(result_code)
            {
                case UPDATE_SUCCESS:
                    onResult(result_code);
                    break;
                case USER_EXISTS:
                    onResult(result_code);
                    break;
                default:
                    onFailure(code,null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(code,null);
        }
    }

    @Override
    public void onFailure(int code, String info) {
        Log.e("","code="+code+" info="+info);
    }

    public abstract void onResult(int resultCode);
}
