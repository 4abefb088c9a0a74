/*
 * Turns a confirmation-code check reply into a boolean: onResult gets true only when "code" equals
 * 1, and false for any other number. A missing "code" or non-JSON text goes to onFailure.
 */
package com.valneria.aichegoUser.net.callback;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ValidateConfirmCodeCallBack extends StringRequestCallBack {

    @Override
    public void onSuccess(int code, String data) {
        try {
            JSONObject o=new JSONObject(data);
            boolean r=o.getInt("code")==1;
            onResult(r);
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(code, null);
        }
    }
    public abstract void onResult(boolean isValid);
}
