/*
 * Parses the data payload into a ShareContentEntity. A null result from GsonUtils.parseJson is
 * reported through onFailure with the envelope code; otherwise the entity goes to the protected
 * onResult.
 */
package com.valneria.aichegoUser.net.callback;

import com.valneria.aichegoUser.entity.ShareContentEntity;
import com.valneria.aichegoUser.utils.GsonUtils;

public abstract class GetShareContentCallback extends StringRequestCallBack {
    @Override
    public void onSuccess(int code, String data) {
        ShareContentEntity entity = GsonUtils.parseJson(ShareContentEntity.class, data);
        if (entity == null) {
            onFailure(code, null);
        } else {
            onResult(entity);
        }
    }

    protected abstract void onResult(ShareContentEntity shareContent);
}
