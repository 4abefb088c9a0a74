/*
 * Handles the device token reply. It stores the returned tokenid, and the time it was fetched, in
 * preferences, then passes the token and the original code to onResult.
 */
package com.valneria.aichegoUser.net.callback;

import android.util.Log;

import com.valneria.aichegoUser.utils.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取设备tokenid接口的回调，并保存tokenid
 */
public abstract class DeviceRegistCallBack extends StringRequestCallBack{
    @Override
    public void onSuccess(int code, String data) {
        try {
            JSONObject obj = new JSONObject(data);
            Log.i("",  obj.getString("tokenid"));
            // The fetch time, in milliseconds since the epoch, is stored first, then the token
            // under the key deivceTokenId as spelled. If tokenid is missing, the log line above
            // throws first, so nothing is stored.
            PreferencesUtil.put("tokenGetTime", System.currentTimeMillis());
            PreferencesUtil.put("deivceTokenId", obj.getString("tokenid"));
            onResult(code, obj.getString("tokenid"));
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(code, null);
        }
    }

    public abstract void onResult(int code, String tokenId);
}
