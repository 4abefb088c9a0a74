/*
 * Reads result_code from a password recovery response and passes it to the protected onResult. A
 * missing key or invalid JSON goes to onFailure instead.
 */
package com.valneria.aichegoUser.net.callback;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RetrievePasswordCallback extends StringRequestCallBack {

    /**
     * The success code 1302 equals ModifyPasswordCallback.MODIFY_SUCCESS, while the error codes
     * come from other ranges: 1501, 1700 and 1701.
     */
    public static final int RESULT_CODE_SUCCESS = 1302;
    public static final int RESULT_CODE_CODE_ERROR = 1501;
    public static final int RESULT_CODE_MOBILE_NOT_BIND = 1700;
    public static final int RESULT_CODE_MOBILE_ERROR = 1701;

    @Override
    public void onSuccess(int code, String data) {
        try {
            JSONObject obj = new JSONObject(data);
            if (obj.has("result_code")) {
                int resultCode = obj.getInt("result_code");
                onResult(resultCode);
            } else {
                onFailure(code, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(code, null);
        }
    }

    protected abstract void onResult(int resultCode);
}
