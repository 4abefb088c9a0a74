/*
 * Maps the whole data string onto an AccountAmount with GsonUtils.parseJson and passes the result
 * to onResult. No JSON keys are read by hand here.
 */
package com.valneria.aichegoUser.net.callback;

import com.valneria.aichegoUser.entity.AccountAmount;
import com.valneria.aichegoUser.utils.GsonUtils;

/**
 * 获取用户的余额金并转换为AccountAmount类型的回调函数
 */
public abstract class GetAccountAmountCallBack extends StringRequestCallBack{

    @Override
    public void onSuccess(int code, String data) {
        AccountAmount a = GsonUtils.parseJson(AccountAmount.class, data);
        onResult(a);
    }

    public abstract void onResult(AccountAmount amount);
}
