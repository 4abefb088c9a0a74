/*
 * Parses the data payload as a GetUserMessageCallBackEntity. A non-null result goes to onResult; a
 * null one goes to onFailure with the envelope code and no info.
 */
package com.valneria.aichegoUser.net.callback;

import com.valneria.aichegoUser.entity.GetUserMessageCallBackEntity;
import com.valneria.aichegoUser.utils.GsonUtils;

public abstract class GetUserMessageCallback extends StringRequestCallBack {
    @Override
    public void onSuccess(int code, String data) {
        GetUserMessageCallBackEntity info = GsonUtils.parseJson(GetUserMessageCallBackEntity.class, data);
        if (info != null) {
            onResult(info);
        } else {
            onFailure(code, null);
        }
    }

   public abstract void onResult(GetUserMessageCallBackEntity entity);
}
