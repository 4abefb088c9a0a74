/*
 * Turns a paged voucher response into CashCoupon objects and passes them, with the current page
 * and the total page count, to onResult. Unlike in GetUseableCashCoupons, each entry here nests
 * its denomination and validity times in a vouchers object and carries its own datedStatus.
 */
package com.valneria.aichegoUser.net.callback;

import com.valneria.aichegoUser.entity.CashCoupon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetVouchersCallBack extends StringRequestCallBack {
    @Override
    public void onSuccess(int code, String data) {
        try {
            JSONObject o = new JSONObject(data);
            // A missing list, page or totalpage goes to onFailure.
            List<CashCoupon> coupons = trans(o.getJSONArray("list"));
            onResult(coupons, o.getInt("page"), o.getInt("totalpage"));
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(code, null);
        }
    }

    /**
     * An entry that lacks any key read here, or the vouchers object itself, is logged and dropped
     * while the loop goes on. The page numbers may therefore describe more items than the list
     * holds.
     */
    private List<CashCoupon> trans(JSONArray arr) {
        List<CashCoupon> coupons = new ArrayList<CashCoupon>();
        for (int i = 0; i < arr.length(); i++) {
            CashCoupon c = new CashCoupon();
            try {
                JSONObject o = arr.getJSONObject(i);
                c.setDatedStatus(o.getInt("datedStatus"));
                c.setDenomination(o.getJSONObject("vouchers").getInt("denomination"));
                c.setName(o.getString("voucherName"));
                c.setStatus(o.getInt("status"));
                c.setUseEndtime(o.getJSONObject("vouchers").getString("useEndtime"));
                c.setUseStarttime(o.getJSONObject("vouchers").getString("useStarttime"));
                c.setVouchersno(o.getInt("voucherno"));
                coupons.add(c);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return coupons;
    }

    public abstract void onResult(List<CashCoupon> result, int pagenum, int totalPage);
}
