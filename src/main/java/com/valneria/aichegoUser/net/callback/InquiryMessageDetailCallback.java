/*
 * Parses the data payload as a single InquiryMessageDetail and passes the result, even when it is
 * null, to onResult; no failure path is taken.
 */
package com.valneria.aichegoUser.net.callback;

import com.valneria.aichegoUser.entity.InquiryMessageDetail;
import com.valneria.aichegoUser.utils.GsonUtils;

public abstract class InquiryMessageDetailCallback extends StringRequestCallBack {
    @Override
    public void onSuccess(int code, String data) {
        InquiryMessageDetail detail = GsonUtils.parseJson(InquiryMessageDetail.class, data);
        onResult(detail);
    }

    public abstract void onResult(InquiryMessageDetail detail);
}
