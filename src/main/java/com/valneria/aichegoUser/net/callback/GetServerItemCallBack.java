/*
 * Deserializes the whole data payload as a JSON array of ServerItem with Gson and passes the list
 * to onResult. There is no failure branch here, so whatever GsonUtils returns is passed on.
 */
package com.valneria.aichegoUser.net.callback;

import com.valneria.aichegoUser.entity.ServerItem;
import com.valneria.aichegoUser.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public abstract class GetServerItemCallBack extends StringRequestCallBack {
    @Override
    public void onSuccess(int code, String data) {
        List<ServerItem> items = GsonUtils.deserializeByJson(data, new TypeToken<List<ServerItem>>() {
        }.getType());
        onResult(items);
    }

    public abstract void onResult(List<ServerItem> result);
}
