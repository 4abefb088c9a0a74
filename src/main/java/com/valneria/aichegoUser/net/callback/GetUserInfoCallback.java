/*
 * Parses the data payload as a UserInfo and passes the result, null included, straight to
 * onResult.
 */
package com.valneria.aichegoUser.net.callback;

import com.valneria.aichegoUser.entity.UserInfo;
import com.valneria.aichegoUser.utils.GsonUtils;

public abstract class GetUserInfoCallback extends StringRequestCallBack {

    @Override
    public void onSuccess(int code, String data) {
        UserInfo info = GsonUtils.parseJson(UserInfo.class, data);
        onResult(info);
    }

    public abstract void onResult(UserInfo info);
}
