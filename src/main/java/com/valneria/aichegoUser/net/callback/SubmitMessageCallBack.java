/*
 * Reports any successful envelope as onResult(true) without reading data. Failures keep the
 * parent's toast and log, and then the code and info are logged a second time.
 */
package com.valneria.aichegoUser.net.callback;

import android.util.Log;

public abstract class SubmitMessageCallBack extends StringRequestCallBack {
    @Override
    public void onSuccess(int code, String data) {
        onResult(true);
    }

    @Override
    public void onFailure(int code, String info) {
        super.onFailure(code, info);
        Log.e("", "code=" + code + " info=" + info);
    }

    public abstract void onResult(boolean result);
}
