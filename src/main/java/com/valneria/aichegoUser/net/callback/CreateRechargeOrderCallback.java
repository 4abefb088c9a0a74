/*
 * Extracts the recharge order's string orderNumber and integer orderno from the reply and hands
 * both to onResult.
 */
package com.valneria.aichegoUser.net.callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建充值订单的回调
 */
public abstract class CreateRechargeOrderCallback extends StringRequestCallBack {
    @Override
    public void onSuccess(int code, String data) {
        try {
            JSONObject obj = new JSONObject(data);
            // Both keys must be present. If either is missing, if orderno is not an integer, or if
            // the data is not JSON, onFailure(code, null) runs instead.
            if(obj.has("orderNumber") && obj.has("orderno")) {
                String orderNumber = obj.getString("orderNumber");
                int orderno = obj.getInt("orderno");
                onResult(orderNumber, orderno);
            }else {
                onFailure(code, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(code, null);
        }
    }

    protected abstract void onResult(String orderNumber, int orderno);
}
