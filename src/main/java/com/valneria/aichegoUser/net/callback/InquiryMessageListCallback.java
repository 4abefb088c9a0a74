/*
 * Deserializes the data payload as a JSON array of InquiryMessage with Gson and passes whatever
 * list GsonUtils returns straight to onResult, without any check.
 */
package com.valneria.aichegoUser.net.callback;

import com.valneria.aichegoUser.entity.InquiryMessage;
import com.valneria.aichegoUser.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public abstract class InquiryMessageListCallback extends StringRequestCallBack {
    @Override
    public void onSuccess(int code, String data) {
        List<InquiryMessage> result = GsonUtils.deserializeByJson(data, new TypeToken<List<InquiryMessage>>() {
        }.getType());
        onResult(result);
    }

    public abstract void onResult(List<InquiryMessage> result);
}
