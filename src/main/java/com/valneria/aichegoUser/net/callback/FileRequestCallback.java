/*
 * Adapts an xUtils RequestCallBack<String> to the server's reply envelope. The raw response is
 * parsed as JSON, and only when both api_status and sys_status are 1 is its data string passed to
 * onSuccess(int, String) for a subclass to decode. Every other outcome goes to onFailure(int,
 * String), which by default shows a toast and logs. That covers a transport error, an empty body,
 * bad JSON or a status other than 1. Subclasses implement the two-argument onSuccess and may
 * override the two-argument onFailure.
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

/**
 * 与服务器同网络数据，抽取出来的类
 */
public abstract class FileRequestCallback  extends RequestCallBack<String> {
    @Override
    public void onFailure(HttpException exception, String info) {
        Log.e("", exception.getMessage());
        // A transport error shows a network-state toast and then reaches the int overload with
        // code 1. With the default onFailure, a second toast follows showing that code and the
        // info.
        T.showShort(MyApplication.getInstance(), "网络状态不好，请检查网络");
        onFailure(1, info);
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        if(!TextUtils.isEmpty(responseInfo.result)) {
            try {
                JSONObject response = new JSONObject(responseInfo.result);
                Log.i("", response.toString());
                // -1 stands for a missing status key, so a reply lacking either field falls to the
                // failure branch.
                int apiStatusCode = -1;
                int sysStatusCode = -1;
                if(response.has("api_status")) {
                    apiStatusCode = response.getInt("api_status");
                }
                if(response.has("sys_status")) {
                    sysStatusCode = response.getInt("sys_status");
                }
                if (apiStatusCode == 1 && sysStatusCode == 1) {
                    onSuccess(apiStatusCode, response.getString("data"));
                } else {
                    // The code passed on failure is api_status even when only sys_status differs.
                    // For example, api 1 and sys 0 report code 1. A missing info key throws and
                    // ends as code -1.
                    onFailure(apiStatusCode, response.getString("info"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(-1, null);
            }
        }else {
            onFailure(-1, null);
        }
    }

    public void onFailure(int code, String info) {
        T.showShort(MyApplication.getInstance(), "code:" + code + " " + info);
        Log.e("", "code=" + code + " info=" + info);
    }
    public abstract void onSuccess(int code, String data);
}
