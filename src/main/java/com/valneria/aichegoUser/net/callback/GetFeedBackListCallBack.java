/*
 * Builds a FeedBackCallbackEntity from the data payload of a feedback list response, copying the
 * paging fields one by one and deserializing the list with Gson. The literal text "null" reaches
 * onResult as null. An empty payload or any JSON error goes to onFailure, which is overridden here
 * to only log, with no toast from the parent.
 */
package com.valneria.aichegoUser.net.callback;

import android.text.TextUtils;
import android.util.Log;

import com.valneria.aichegoUser.entity.FeedBackCallbackEntity;
import com.valneria.aichegoUser.entity.FeedBackEntity;
import com.valneria.aichegoUser.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetFeedBackListCallBack extends StringRequestCallBack {
    @Override
    public void onSuccess(int code, String data) {
        try {
            if (!TextUtils.isEmpty(data)) {
                if ("null".equals(data)) {
                    onResult(null);
                } else {
                    JSONObject obj = new JSONObject(data);
                    FeedBackCallbackEntity entity = new FeedBackCallbackEntity();
                    // Each getString or getInt throws if its key is missing, so product, city,
                    // pagenum, num and list must all be present, or the catch reports failure.
                    entity.setProduct(obj.getString("product"));
                    entity.setCity(obj.getString("city"));
                    entity.setPagenum(obj.getInt("pagenum"));
                    entity.setNum(obj.getInt("num"));

                    List<FeedBackEntity> fes = GsonUtils.deserializeByJson(obj.getString("list"), new TypeToken<List<FeedBackEntity>>() {
                    }.getType());
                    entity.setList(fes);
                    onResult(entity);
                }
            } else {
                onFailure(code, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(code, null);
        }
    }

    @Override
    public void onFailure(int code, String info) {
        Log.e("", "code=" + code + " info=" + info);
    }

    public abstract void onResult(FeedBackCallbackEntity entity);
}
