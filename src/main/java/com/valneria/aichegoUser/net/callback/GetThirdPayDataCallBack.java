/*
 * Reads the data needed to start a third-party payment and uses the payway field to choose which
 * argument of onResult carries it. PAY_WAY_ZHIFUBAO and PAY_WAY_YINLIAN receive the raw data
 * string as the second argument. PAY_WAY_WEIXIN receives a WXPayData parsed from the JSON text
 * under data.package, with the string argument left null.
 */
package com.valneria.aichegoUser.net.callback;

import com.valneria.aichegoUser.utils.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetThirdPayDataCallBack extends StringRequestCallBack {

    @Override
    public void onSuccess(int code, String data) {
        try {
            JSONObject o = new JSONObject(data);
            // A status other than 1 reports failure with code -1, and a JSON error with the
            // envelope's code.
            if (o.getInt("status") == 1) {
                int payway = o.getInt("payway");
                // Any other payway value, PAY_WAY_HUODAOFUKUAN included, matches no branch, so
                // neither onResult nor onFailure is called.
                if (payway == GetOrderListCallback.PAY_WAY_ZHIFUBAO) {
                    onResult(payway, o.getString("data"), null);
                } else if (payway == GetOrderListCallback.PAY_WAY_WEIXIN) {
                    WXPayData wx = GsonUtils.parseJson(WXPayData.class, o.getJSONObject("data").getString("package"));
                    onResult(payway, null, wx);
                } else if (payway == GetOrderListCallback.PAY_WAY_YINLIAN) {
                    onResult(payway, o.getString("data"), null);
                }
            } else {
                onFailure(-1, "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(code, null);
        }
    }

    public abstract void onResult(int payway, String alipayData, WXPayData wxPayData);

    /**
     * The field names must match the keys of the JSON text read from data.package in the
     * PAY_WAY_WEIXIN branch.
     */
    public static class WXPayData {

        public String appId;
        public String nonceStr;
        public String packageValue;
        public String partnerId;
        public String prepayId;
        public String sign;
        public String timeStamp;

    }
}
