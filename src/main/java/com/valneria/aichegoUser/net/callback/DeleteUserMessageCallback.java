/*
 * Parses the reply to deleting user messages and passes two things to onResult. The first is the
 * integer code, compared against DELETE_SUCCESS or DELETE_NOT_FOUND_ID. The second is the
 * returnList array, turned by GsonUtils into DeleteUserMessageCallbackEntity items.
 */
package com.valneria.aichegoUser.net.callback;

import com.valneria.aichegoUser.entity.DeleteUserMessageCallbackEntity;
import com.valneria.aichegoUser.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除消息列表的回调函数
 */
public abstract class DeleteUserMessageCallback extends StringRequestCallBack{
//    删除成功
    public static final int DELETE_SUCCESS = 1;
//    删除不存在
    public static final int DELETE_NOT_FOUND_ID = -1;
    @Override
    public void onSuccess(int code, String data) {
        try {
            JSONObject obj = new JSONObject(data);
            // Both keys are required. A reply carrying only one of them goes to onFailure(code,
            // null), as does unparseable data.
            if(obj.has("code") && obj.has("returnList")) {
                int rcode = obj.getInt("code");
                // returnList is read as JSON text and handed to GsonUtils with a
                // List<DeleteUserMessageCallbackEntity> type token, the same pattern used for the
                // consume-record and upload lists.
                List<DeleteUserMessageCallbackEntity> entity = GsonUtils.deserializeByJson(obj.getString("returnList"),
                        new TypeToken<List<DeleteUserMessageCallbackEntity>>(){}.getType());
                onResult(rcode, entity);
            }else {
                onFailure(code, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(code, null);
        }
    }

    public abstract void onResult(int resultCode, List<DeleteUserMessageCallbackEntity> entities);
}
