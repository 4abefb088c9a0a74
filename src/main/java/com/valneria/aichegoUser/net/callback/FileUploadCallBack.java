/*
 * Decodes the upload reply's data. If the list array is present, it becomes UploadCallBackEntity
 * items via GsonUtils, and the result is passed to onResult.
 */
package com.valneria.aichegoUser.net.callback;

import com.valneria.aichegoUser.entity.UploadCallBackEntity;
import com.valneria.aichegoUser.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务器端上传文件，回调函数，解析返回值
 */
public abstract class FileUploadCallBack extends FileRequestCallback {
    @Override
    public void onSuccess(int code, String data) {
        try {
            JSONObject obj = new JSONObject(data);
            List<UploadCallBackEntity> list = null;
            // Without a list key, onResult receives null.
            if(obj.has("list")) {
                list = GsonUtils.deserializeByJson(obj.getString("list"), new TypeToken<List<UploadCallBackEntity>>(){}.getType());
            }
            onResult(list);
        } catch (JSONException e) {
            e.printStackTrace();
            // Bad JSON also yields onResult(null) rather than onFailure, so implementations must
            // accept a null list.
            onResult(null);
        }
    }

    public abstract void onResult(List<UploadCallBackEntity> list);
}
