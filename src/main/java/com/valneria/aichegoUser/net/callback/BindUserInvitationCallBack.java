/*
 * Reads the integer code field from the JSON data of a bind-invitation reply and passes it to
 * onResult, to be compared against BIND_SUCCESS, BIND_NOT_EXIST or BIND_HAS_BINDED.
 */
package com.valneria.aichegoUser.net.callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定用户的返回值
 */
public abstract class BindUserInvitationCallBack extends StringRequestCallBack{
//    成功
    public static final int BIND_SUCCESS = 1;
//    不存在
    public static final int BIND_NOT_EXIST = -1;
//    已经绑定过
    public static final int BIND_HAS_BINDED = -2;

    @Override
    public void onSuccess(int code, String data) {
        try {
            JSONObject obj = new JSONObject(data);
            // A reply without code, or data that is not a JSON object, goes to onFailure with the
            // original code and null info instead of onResult.
            if(obj.has("code")) {
                int cd = obj.getInt("code");
                onResult(cd);
            }else {
                onFailure(code, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(code, null);
        }
    }

    public abstract void onResult(int result);
}
