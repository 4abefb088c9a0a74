/*
 * Reads result_code from a password change response and passes it to onResult, where it can be
 * compared with the constants below. A missing key or invalid JSON goes to onFailure.
 */
package com.valneria.aichegoUser.net.callback;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ModifyPasswordCallback extends StringRequestCallBack {
    /**
     * The codes run from 1300 to 1302. MODIFY_SUCCESS has the same value, 1302, as
     * RetrievePasswordCallback.RESULT_CODE_SUCCESS.
     */
    public static final int OLD_WITH_NEW_REPEATED = 1300;
    public static final int OLD_PASSWORD_ERROR = 1301;
    public static final int MODIFY_SUCCESS = 1302;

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

    public abstract void onResult(int resultCode);
}
