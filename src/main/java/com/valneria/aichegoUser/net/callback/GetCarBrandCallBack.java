/*
 * Parses the car brand reply, whose data is a JSON array, into CarBrand objects by reading each
 * field by hand, then passes the list to onResult. trans returns null on any parse problem, and
 * onSuccess turns that null into onFailure(code, null).
 */
package com.valneria.aichegoUser.net.callback;

import android.util.Log;

import com.valneria.aichegoUser.entity.CarBrand;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取车品牌回调函数
 */
public abstract class GetCarBrandCallBack extends StringRequestCallBack{
    @Override
    public void onSuccess(int code, String data) {
        Log.i("", data);
        List<CarBrand> brands = trans(data);
        // An empty array yields an empty list, which still goes to onResult; only null means
        // failure.
        if(brands != null) {
            onResult(brands);
        } else {
            onFailure(code, null);
        }
    }

    /**
     * All or nothing: a single element lacking any one of the seven keys, or with a brandid that
     * getInt cannot read as an integer, makes the whole result null instead of skipping that
     * brand.
     */
    private List<CarBrand> trans(String str) {
        List<CarBrand> brands = new ArrayList<>();
        try {
             JSONArray data = new JSONArray(str);
            for(int i = 0; i < data.length(); i++) {
                JSONObject o = data.getJSONObject(i);
                CarBrand b = new CarBrand();
                b.setBrandid(o.getInt("brandid"));
                b.setBrandname(o.getString("brandname"));
                b.setBrand_first(o.getString("brand_first"));
                b.setFileid(o.getString("fileid"));
                b.setComment(o.getString("comment"));
                b.setSpelling(o.getString("spelling"));
                b.setStatus(o.getString("status"));
                brands.add(b);
            }
            return brands;
        } catch (JSONException e1) {
            e1.printStackTrace();
            brands = null;
        }
        return brands;
    }
    public abstract void onResult(List<CarBrand> brands);
}
