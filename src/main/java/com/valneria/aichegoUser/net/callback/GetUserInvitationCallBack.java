/*
 * Pulls userid and invitationCode from the data payload and passes both to onResult. If either key
 * is missing, or the payload is not a JSON object, onFailure receives the envelope code.
 */
package com.valneria.aichegoUser.net.callback;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetUserInvitationCallBack extends StringRequestCallBack{
	@Override
	public void onSuccess(int code, String data) {
		try {
		JSONObject obj = new JSONObject(data);
		if(obj.has("userid") && obj.has("invitationCode")){
			String userid =obj.getString("userid");
			String invitationCode = obj.getString("invitationCode");
			onResult(userid,invitationCode);
		}else{
			onFailure(code,null);
		}
		} catch (JSONException e) {
			e.printStackTrace();
			onFailure(code,null);
		}
		
	}
	 public abstract void onResult(String userid,String invitationCode);
}
