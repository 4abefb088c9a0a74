/*
 * Converts the vouchers array of a response into CashCoupon objects, copying each field by hand,
 * and passes the list to onResult.
 */
package com.valneria.aichegoUser.net.callback;

import com.valneria.aichegoUser.entity.CashCoupon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A missing "vouchers" key yields an empty list rather than a failure. Invalid top-level JSON
 * goes to onFailure.
 */
public abstract class GetUseableCashCoupons extends StringRequestCallBack {
    @Override
    public void onSuccess(int code, String data) {
        try {
            JSONObject o = new JSONObject(data);
            List<CashCoupon> coupons = new ArrayList<CashCoupon>();
            if (o.has("vouchers")) {
                coupons.addAll(trans(o.getJSONArray("vouchers")));
            }

            onResult(coupons);
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(code, null);
        }
    }

    /**
     * A coupon whose object lacks any of denomination, name, status, useEndtime, useStarttime or
     * vouchersno is logged and skipped, and the loop goes on. For example, an array of 3 entries
     * with one bad entry yields 2 coupons.
     */
    private List<CashCoupon> trans(JSONArray arr) {
        List<CashCoupon> coupons = new ArrayList<CashCoupon>();
        for (int i = 0; i < arr.length(); i++) {
            CashCoupon c = new CashCoupon();
            try {
                JSONObject o = arr.getJSONObject(i);
                // Every coupon from this response gets datedStatus 1 because these entries carry
                // no such field. GetVouchersCallBack reads datedStatus from each entry instead.
                c.setDatedStatus(1);
                c.setDenomination(o.getInt("denomination"));
                c.setName(o.getString("name"));
                c.setStatus(o.getInt("status"));
                c.setUseEndtime(o.getString("useEndtime"));
                c.setUseStarttime(o.getString("useStarttime"));
                c.setVouchersno(o.getInt("vouchersno"));
                coupons.add(c);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return coupons;
    }

    public abstract void onResult(List<CashCoupon> result);
}
