/*
 * Handles a login response. On result_code 1100 it builds a User from the user JSON, attaches the
 * token and stores the user in MyApplication. Then onResult receives the code and result_info,
 * with user left null unless the login succeeded.
 */
package com.valneria.aichegoUser.net.callback;

import com.valneria.aichegoUser.MyApplication;
import com.valneria.aichegoUser.entity.User;
import com.valneria.aichegoUser.utils.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginCallBack extends StringRequestCallBack {
    public static int CODE_SUCCESS = 1100;
    public static int CODE_INCOMPLETE_PARAMETERS = 1101;
    public static int CODE_USER_NOT_EXIST = 1102;
    public static int CODE_PWD_ERROR = 1103;
    public static int CODE_LOGIN_ERROR = 1105;

    @Override
    public void onSuccess(int code, String data) {
        try {
            JSONObject o = new JSONObject(data);
            User user = null;
            if (o.getInt("result_code") == CODE_SUCCESS) {
                user = GsonUtils.parseJson(User.class, o.getString("user"));
                // The token sits beside the user object rather than inside it, so it is set after
                // parsing. The application-wide user is replaced only on success.
                user.setToken(o.getString("token"));
                MyApplication.getInstance().setUser(user);
            }
            // JSON errors go to onFailure.
            onResult(o.getInt("result_code"), user, o.getString("result_info"));
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(code, null);
        }
    }

    public abstract void onResult(int resultCode, User user, String resultInfo);
}
