/*
 * Deserializes the data payload as a JSON array of IMessage with Gson and hands the list straight
 * to onResult, with no failure branch of its own.
 */
package com.valneria.aichegoUser.net.callback;

import com.valneria.aichegoUser.Consultation.MsgManager.IMessage;
import com.valneria.aichegoUser.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public abstract class IMsgListCallBack extends StringRequestCallBack {
    @Override
    public void onSuccess(int code, String data) {
        List<IMessage> list = GsonUtils.deserializeByJson(data, new TypeToken<List<IMessage>>() {
        }.getType());
        onResult(list);
    }

    public abstract void onResult(List<IMessage> result);
}
