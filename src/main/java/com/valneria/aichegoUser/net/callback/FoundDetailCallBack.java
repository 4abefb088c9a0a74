/*
 * Converts the knowledge-detail reply data directly into a KnowlegeDetail with GsonUtils.parseJson
 * and passes it to onResult.
 */
package com.valneria.aichegoUser.net.callback;

import android.util.Log;

import com.valneria.aichegoUser.entity.KnowlegeDetail;
import com.valneria.aichegoUser.utils.GsonUtils;

/**
 * 发现详细，网络数据回调函数
 */
public abstract class FoundDetailCallBack extends StringRequestCallBack {
    @Override
    public void onSuccess(int code, String data) {
        KnowlegeDetail detail = GsonUtils.parseJson(KnowlegeDetail.class, data);
        onResult(detail);
    }

    /**
     * Replaces the inherited failure handling with a single log line. onResult is not called on
     * failure.
     */
    @Override
    public void onFailure(int code, String info) {
        Log.e("", "code=" + code + " info=" + info);
    }
    public abstract void onResult(KnowlegeDetail detail);
}
