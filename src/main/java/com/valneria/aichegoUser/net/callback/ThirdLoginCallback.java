/*
 * Turns the JSON text of a third-party login reply into a result code and, for code 1100, a User
 * built by GsonUtils with the reply's token set on it. onSuccess reads "result_code" and, if it is
 * present, passes that code and the user to onResult; the user stays null for every other code. A
 * reply without "result_code", or text that org.json cannot parse, goes to onFailure with the
 * transport code and no info.
 */
package com.valneria.aichegoUser.net.callback;

import com.valneria.aichegoUser.entity.User;
import com.valneria.aichegoUser.utils.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ThirdLoginCallback extends StringRequestCallBack {

    public static int RESULT_CODE_SUCCESS           = 1100;
    public static int RESULT_CODE_PARAM_ERROR       = 1101;
    public static int RESULT_CODE_USER_NOT_EXIST    = 1102;
    public static int RESULT_CODE_PASSWORD_ERROR    = 1103;
    public static int RESULT_CODE_LOGIN_ERROR       = 1105;

    @Override
    public void onSuccess(int code, String data) {
        try
        {
            JSONObject obj = new JSONObject(data);
            if(obj.has("result_code"))
            {
                int resultCode = obj.getInt("result_code");

                // Only a success reply carries "user" (and, with a user, "token"); a success
                // reply without them throws JSONException and ends in onFailure.
                User user = resultCode == RESULT_CODE_SUCCESS ? GsonUtils.parseJson(User.class, obj.getString("user")) : null;
                if(user != null)
                    user.setToken(obj.getString("token"));

                onResult(resultCode, user);
            }
            else
            {
                onFailure(code, null);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
            onFailure(code, null);
        }
    }
    protected abstract void onResult(int resultCode, User user);

}
