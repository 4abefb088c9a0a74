/*
 * Turns a JSON array of named groups into one flat list of CarModel items, with each group's
 * models preceded by a header item, and hands that list to the subclass through onResult.
 */
package com.valneria.aichegoUser.net.callback;

import com.valneria.aichegoUser.entity.CarModel;
import com.valneria.aichegoUser.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetCarModelCallBack extends StringRequestCallBack {

    @Override
    public void onSuccess(int code, String data) {
        List<CarModel> carModels = trans(data);
        onResult(carModels);
    }

    /**
     * Example: [{"name":"A","data":"[m1,m2]"}] yields header A, then m1 and m2. A JSON error stops
     * the loop, so the groups already read are kept and that partial list is returned.
     */
    private List<CarModel> trans(String json) {
        List<CarModel> models = new ArrayList<CarModel>();
        try {
            JSONArray data = new JSONArray(json);
            Type type = new TypeToken<List<CarModel>>() {
            }.getType();
            for (int i = 0; i < data.length(); i++) {
                JSONObject o = data.getJSONObject(i);
                CarModel l = new CarModel();
                l.isLabelHeader = true;
                l.setLabel(o.getString("name"));
                models.add(l);
                models.addAll(GsonUtils.deserializeByJson(o.getString("data"), type));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return models;
    }

    public abstract void onResult(List<CarModel> result);
}
