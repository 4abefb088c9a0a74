/*
 * Parses a paged order list payload into an OrderListCallbackEntity and also holds the pay-way
 * codes that GetThirdPayDataCallBack compares against. The payload must carry num, pagenum and
 * list. If any is missing, or the JSON is invalid, onFailure runs instead of onResult.
 */
package com.valneria.aichegoUser.net.callback;

import com.valneria.aichegoUser.entity.OrderListCallbackEntity;
import com.valneria.aichegoUser.entity.ParentOrderEntity;
import com.valneria.aichegoUser.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetOrderListCallback extends StringRequestCallBack {

    /**
     * The pay-way codes are 1, 2, 3 and 4. GetThirdPayDataCallBack compares them by equality, so
     * PAY_WAY_WEIXIN (3) is matched as its own value and not as PAY_WAY_ZHIFUBAO and
     * PAY_WAY_YINLIAN combined.
     */
    public static final int PAY_WAY_ZHIFUBAO = 0b01;
    public static final int PAY_WAY_YINLIAN = 0b10;
    public static final int PAY_WAY_WEIXIN = 0b11;
    public static final int PAY_WAY_HUODAOFUKUAN = 0b100;

    @Override
    public void onSuccess(int code, String data) {
        try {
            JSONObject obj = new JSONObject(data);
            if (obj.has("num") && obj.has("pagenum") && obj.has("list")) {
                int num = obj.getInt("num");
                int pageNum = obj.getInt("pagenum");
                List<ParentOrderEntity> list = GsonUtils.deserializeByJson(obj.getString("list"), new TypeToken<List<ParentOrderEntity>>() {
                }.getType());
                OrderListCallbackEntity entity = new OrderListCallbackEntity();
                entity.setNum(num);
                entity.setPagenum(pageNum);
                entity.setList(list);
                onResult(entity);
            } else {
                onFailure(code, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(code, null);
        }
    }

    public abstract void onResult(OrderListCallbackEntity entity);
}
