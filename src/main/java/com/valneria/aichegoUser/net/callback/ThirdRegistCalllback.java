/*
 * Reduces a third-party registration or binding reply to its "result_code" and hands that number
 * to onResult, which subclasses implement. The code is passed on unchecked, so values outside the
 * 1200–1208 constants also reach onResult. A missing "result_code" or unparseable text goes to
 * onFailure with the transport code.
 */
package com.valneria.aichegoUser.net.callback;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ThirdRegistCalllback extends StringRequestCallBack{

    /**
     * No constant names 1204 or 1205; such codes still reach onResult as plain numbers.
     */
    public static final int RESULT_CODE_REGIST_SUCCESS     = 1200;
    public static final int RESULT_CODE_HAS_BINDED_BY_OTHERS = 1201;
    public static final int RESULT_CODE_PHONENUMBER_ERROR  = 1202;
    public static final int RESULT_CODE_EQUAL_USER         = 1203;
    public static final int RESULT_CODE_HAS_THIRD_ERROR    = 1206; //该用户已经绑定其他第三方登录
    public static final int RESULT_CODE_HAS_BINDED_THIRD   = 1207; //该手机已经绑定其他第三方登录
    public static final int RESULT_CODE_THIRD_HAS_BINDED   = 1208; //该第三方登录已经被绑定


    @Override
    public void onSuccess(int code, String data) {
        try
        {
            JSONObject obj = new JSONObject(data);
            if(obj.has("result_code"))
            {
                int resultCode = obj.getInt("result_code");
                onResult(resultCode );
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
    protected abstract void onResult(int resultCode);
}
