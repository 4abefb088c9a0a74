/*
 * Parses one page of the user's consume records. The resList array is deserialized into
 * ConsumeRecord objects by GsonUtils, then passed to onResult with the current page number and the
 * total page count.
 */
package com.valneria.aichegoUser.net.callback;

import com.valneria.aichegoUser.entity.ConsumeRecord;
import com.valneria.aichegoUser.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户消费纪录的列表
 */
public abstract class ConsumeRecordCallBack extends StringRequestCallBack{
    @Override
    public void onSuccess(int code, String data) {
        try {
            JSONObject o = new JSONObject(data);
            // getString yields the array as JSON text, which GsonUtils turns into a list using a
            // List<ConsumeRecord> type token. A missing resList, page or totalPage key throws and
            // leads to onFailure(code, null).
            List<ConsumeRecord> records = GsonUtils.deserializeByJson(o.getString("resList"), new TypeToken<List<ConsumeRecord>>(){}.getType());
            onResult(records, o.getInt("page"), o.getInt("totalPage"));
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(code, null);
        }
    }

    public abstract void onResult(List<ConsumeRecord> records, int page, int totalPage);
}
