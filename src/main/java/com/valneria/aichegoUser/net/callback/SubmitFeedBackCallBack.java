/*
 * Reports any successful envelope as onResult(true) without reading data, and overrides onFailure
 * to only log, so no toast is shown.
 */
package com.valneria.aichegoUser.net.callback;

import android.util.Log;

public abstract class SubmitFeedBackCallBack extends StringRequestCallBack {
    @Override
    public void onSuccess(int code, String data) {
        onResult(true);
    }

    @Override
    public void onFailure(int code, String info) {
        Log.e("", "code=" + code + " info=" + info);
    }

    public abstract void onResult(boolean isSuccess);
}
