/*
 * Reads the img_list field of an upload response as a list of UploadCallBackEntity and reports it
 * through onResult with the given code.
 */
package com.valneria.aichegoUser.net.callback;

import com.valneria.aichegoUser.entity.UploadCallBackEntity;
import com.valneria.aichegoUser.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ImageUploadCallBack extends FileRequestCallback {
    @Override
    public void onSuccess(int code, String data) {
        try {
            JSONObject o = new JSONObject(data);
            List<UploadCallBackEntity> list = GsonUtils.deserializeByJson(o.getString("img_list"), new TypeToken<List<UploadCallBackEntity>>() {
            }.getType());
            onResult(code, list);
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON error, a missing img_list included, still calls onResult, but with a null
            // list. Implementations must check for null rather than rely on onFailure.
            onResult(code, null);
        }
    }

    public abstract void onResult(int code, List<UploadCallBackEntity> img_list);
}
