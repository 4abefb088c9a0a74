/*
 * Forwards a user-validation reply's "result_code" and "result_info" text to onResult. If either
 * key is absent, or the text is not JSON, onFailure gets the transport code.
 */
package com.valneria.aichegoUser.net.callback;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ValidateUserCallBack extends StringRequestCallBack {

    /**
     * The name, phone and email "exist" constants all equal 1407, so a 1407 result alone does not
     * say which of them applies.
     */
    public static final int CODE_USER_NAME_EXIST    = 1407;
    public static final int CODE_USER_PHONE_EXIST   = 1407;
    public static final int CODE_USER_EMAIL_EXIST   = 1407;
    public static final int CODE_ERROR              = 1404;
    public static final int CODE_EMAIL_ILLEGAL      = 1403;
    public static final int CODE_INCOMPLETE_PARAMETERS  =1401;
    public static final int CODE_PHONE_ILLEGAL      = 1402;
    public static final int CODE_USER_NOT_EXIST     = 1405;

    public abstract  void onResult(int resultCode,String msg);
    public void onSuccess(int code,String data){
        try {
            JSONObject o=new JSONObject(data);
            onResult(o.getInt("result_code"),o.getString("result_info"));
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(code, null);
        }
    }
}
