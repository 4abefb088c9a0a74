/*
 * Base for the request callbacks: unwraps each xUtils string response envelope and dispatches it.
 * A public_status of 100 sends the data field to the abstract onSuccess(int, String). Any other
 * status except 103 sends the info field to onFailure(int, String), whose default shows a short
 * toast and logs. Subclasses parse data and may override onFailure.
 */
package com.valneria.aichegoUser.net.callback;

import android.text.TextUtils;
import android.util.Log;

import com.valneria.aichegoUser.MyApplication;
import com.valneria.aichegoUser.utils.T;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StringRequestCallBack extends RequestCallBack<String> {
    public static int STATUS_REQUEST_SUCCESS = 100;
    public static int STATUS_REQUEST_ILLEGAL = 101;
    public static int STATUS_INCOMPLETE_PARAMETERS = 102;
    public static int STATUS_USER_NOT_LOGGED_IN = 103;
    public static int STATUS_BUSINESS_EXCEPTION = 500;


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onFailure(HttpException error, String message) {
        Log.e("", error.getMessage());
        // Transport errors are reported with code 1, which sets them apart from the -1 used below
        // for parse errors and empty bodies.
        onFailure(1, message);
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {

        if (!TextUtils.isEmpty(responseInfo.result)) {
            try {
                JSONObject response = new JSONObject(responseInfo.result);
                Log.i("", response.toString());
                // Example: a body without public_status keeps -1, which is neither 100 nor 103, so
                // it goes to onFailure with the info field. If info is also missing, getString
                // throws and the catch calls onFailure(-1, null).
                int code = -1;
                if (response.has("public_status")) {
                    code = response.getInt("public_status");
                }
                if (STATUS_REQUEST_SUCCESS == code) {
                    // A missing data key throws here, so the call ends in onFailure(-1, null)
                    // rather than reaching the subclass.
                    onSuccess(code, response.getString("data"));
                } else if (STATUS_USER_NOT_LOGGED_IN != code) {
                    // a "not logged in" status is not reported as a failure
                    onFailure(code, response.getString("info"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(-1, null);
            }
        } else {
            onFailure(-1, null);
        }
    }

    public void onFailure(int code, String info) {
        T.showShort(MyApplication.getInstance(), "网络状态不好，请检查网络");
        Log.e("", "code=" + code + " info=" + info);
    }

    public abstract void onSuccess(int code, String data);


}
