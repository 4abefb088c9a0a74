/*
 * Splits the home-screen payload into a banner list from ad and a knowledge list from kl,
 * deserializing each with Gson from its JSON text, and passes both with the envelope code to
 * onResult.
 */
package com.valneria.aichegoUser.net.callback;

import com.valneria.aichegoUser.entity.Banner;
import com.valneria.aichegoUser.entity.Knowledge;
import com.valneria.aichegoUser.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both "ad" and "kl" must exist. If either is missing, onFailure is called.
 */
public abstract class HomeCallBack extends StringRequestCallBack {

    @Override
    public void onSuccess(int code, String data) {
        try {
            JSONObject obj = new JSONObject(data);
            List<Banner> bs = GsonUtils.deserializeByJson(obj.getString("ad"), new TypeToken<List<Banner>>() {
            }.getType());
            List<Knowledge> kl = GsonUtils.deserializeByJson(obj.getString("kl"), new TypeToken<List<Knowledge>>() {
            }.getType());
            // When StringRequestCallBack.onSuccess calls this method, code is
            // STATUS_REQUEST_SUCCESS (100), because that is the only status it forwards here.
            onResult(code, bs, kl);
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(code, null);
        }

    }


    public abstract void onResult(int code, List<Banner> bs, List<Knowledge> kl);
}
