/*
 * Parses the data payload as a Store and passes the result, null included, straight to onResult.
 */
package com.valneria.aichegoUser.net.callback;

import com.valneria.aichegoUser.entity.Store;
import com.valneria.aichegoUser.utils.GsonUtils;

public abstract class StoreDetailCallBack extends StringRequestCallBack {

    @Override
    public void onSuccess(int code, String data) {
        Store s = GsonUtils.parseJson(Store.class, data);
        onResult(s);
    }


    public abstract void onResult(Store store);
}
