/*
 * Flattens a reply grouped by brand into one list for onResult. For each group, it adds a header
 * CarCategory carrying the brand name, then the group's categories from its data array,
 * deserialized by GsonUtils. A parse failure anywhere makes trans return null, which onSuccess
 * reports through onFailure(code, null).
 */
package com.valneria.aichegoUser.net.callback;

import com.valneria.aichegoUser.entity.CarCategory;
import com.valneria.aichegoUser.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取车系列表的回调函数
 */
public abstract class GetCarCategoryCallBack extends StringRequestCallBack {
    @Override
    public void onSuccess(int code, String data) {
        List<CarCategory> categories = trans(data);
        if(categories != null) {
            onResult(categories);
        } else {
            onFailure(code, null);
        }
    }

    private List<CarCategory> trans(String str) {
        List<CarCategory> cs = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(str);
            // The list type token is built once before the loop and reused for every group.
            Type type = new TypeToken<List<CarCategory>>(){}.getType();
            for(int i = 0; i <data.length(); i++) {
                JSONObject o = data.getJSONObject(i);
                CarCategory l = new CarCategory();
                // Headers are ordinary CarCategory objects flagged with isLabelHeader, so one list
                // mixes them with real entries. For example, two brands with 3 and 2 models give 7
                // items: header, 3 entries, header, 2 entries.
                l.isLabelHeader = true;
                l.setLabel(o.getString("brandName"));
                cs.add(l);
                cs.addAll(GsonUtils.deserializeByJson(o.getString("data"), type));
            }
            return cs;
        } catch (JSONException e) {
            e.printStackTrace();
            cs = null;
        }
        return cs;
    }

    public abstract void onResult(List<CarCategory> categories);
}
