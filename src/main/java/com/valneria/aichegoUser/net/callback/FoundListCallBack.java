/*
 * Builds a FoundCallbackEntity from one page of the discovery list. The four paging numbers are
 * copied one by one, and each element of the contend array is parsed into a Knowledge with
 * GsonUtils. The filled entity goes to onResult. A missing paging key or array, or bad JSON, leads
 * to onFailure(code, null) instead.
 */
package com.valneria.aichegoUser.net.callback;

import com.valneria.aichegoUser.entity.FoundCallbackEntity;
import com.valneria.aichegoUser.entity.Knowledge;
import com.valneria.aichegoUser.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现列表网络回调函数
 */
public abstract class FoundListCallBack extends StringRequestCallBack{
    @Override
    public void onSuccess(int code, String data) {
        data.replaceAll("\\\\", "");
        FoundCallbackEntity entity = new FoundCallbackEntity();
        try {
            JSONObject obj = new JSONObject(data);
            entity.setCurrentPage(obj.getInt("currentPage"));
            entity.setPageSize(obj.getInt("pageSize"));
            entity.setTotal(obj.getInt("total"));
            entity.setTotalPage(obj.getInt("totalPage"));
            List<Knowledge> content = new ArrayList<>();
            // The array key is spelled contend both in the reply and in the entity's setter, and
            // it must match the reply exactly to be found.
            JSONArray array = obj.getJSONArray("contend");
            for(int i = 0; i  < array.length(); i++) {
                // getString(i) yields each element's JSON text, which parseJson turns into one
                // Knowledge. The list keeps the array's order.
                Knowledge kl = GsonUtils.parseJson(Knowledge.class, array.getString(i));
                content.add(kl);
            }
            entity.setContend(content);
            onResult(entity);
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(code, null);
        }
    }

    public abstract void onResult(FoundCallbackEntity entity);
}
