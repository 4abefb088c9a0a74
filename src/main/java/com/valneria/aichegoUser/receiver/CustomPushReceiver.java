/*
 * Handles callbacks from the XG push service. A shown notification is saved to the local message
 * store under the current user's id, then announced with a broadcast. A pass-through text message
 * is parsed from JSON into an IMessage and offered to EventReceiver. When EventReceiver accepts it
 * the phone only vibrates; otherwise a system notification opens the chat with the sender.
 * Registration results record the bound account through XGPushManagerProxy and unregistration
 * clears it, while the tag and click callbacks only log.
 */
package com.valneria.aichegoUser.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.valneria.aichegoUser.Consultation.IMessageActivity;
import com.valneria.aichegoUser.Consultation.MsgManager.IMType;
import com.valneria.aichegoUser.Consultation.MsgManager.IMessage;
import com.valneria.aichegoUser.MyApplication;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.EventReceiver;
import com.valneria.aichegoUser.entity.PushMessageEntity;
import com.valneria.aichegoUser.entity.User;
import com.valneria.aichegoUser.pushmessage.PushMessageManager;
import com.valneria.aichegoUser.pushmessage.XGPushManagerProxy;
import com.valneria.aichegoUser.utils.Constant;
import com.valneria.aichegoUser.utils.GsonUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class CustomPushReceiver extends XGPushBaseReceiver {
	private String TAG=CustomPushReceiver.class.getName();
	private PushMessageManager manager;
	@Override
	public void onDeleteTagResult(Context arg0, int arg1, String arg2) {
		Log.i(TAG,"onDeleteTagResult");
	}

	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		Log.i(TAG,"onNotifactionClickedResult");
	}

	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
		Log.i(TAG,"onNotifactionShowedResult");
		// Keeps the shown notification for the user ("" without one) and tells the message list.
		User user = MyApplication.getInstance().getCurrentUser();
		manager = PushMessageManager.getInstance(context);
		// The timestamp is the local receive time in milliseconds, which getMessageListByUserId
		// sorts on.
		manager.addMessage(new PushMessageEntity(user == null ? "" : user.getId(), notifiShowedRlt.getTitle(),
				notifiShowedRlt.getContent(), System.currentTimeMillis()));
		// The broadcast is sent after the save, so a receiver that reloads the list already sees
		// the new row.
		context.sendBroadcast(new Intent(Constant.ACTION_ACCEPT_PUSH_NOTIFY_MESSAGE));
	}

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		Log.i(TAG," onRegisterResult "+ message.getToken());
        XGPushManagerProxy.setCurBindAccount(message.getAccount());

	}

	@Override
	public void onSetTagResult(Context arg0, int arg1, String arg2) {
		Log.i(TAG,"onSetTagResult");
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		Log.i(TAG,"onTextMessage-"+message.getContent());
		if(message!=null && !TextUtils.isEmpty(message.getContent())){
			IMessage msg= GsonUtils.parseJson(IMessage.class, message.getContent());

			// A true result means the message was handled in the app, so a vibration is the only
			// signal; otherwise a status-bar notification is posted.
			if(EventReceiver.sendMessage(Constant.EVENT_RECEIVE_IMESSAGE,msg)){
				vibrate(context);
			}else
				notifyIMessage(context, msg);
		}	

	}
	
	private void vibrate(Context context) {
		   Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		   // Waits 100 ms, vibrates 400 ms, waits 100 ms, vibrates 400 ms, 1000 ms in all; the
		   // repeat index -1 plays it once.
		   long[] pattern = {100, 400, 100, 400}; // OFF/ON/OFF/ON...
		   vib.vibrate(pattern, -1);
		}

    private static void notifyIMessage(Context context,IMessage msg){
		Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), IMessageActivity.class.getName());
        // The sender's id becomes the chat target, so tapping the notification opens the
        // conversation with whoever wrote.
        intent.putExtra(IMessageActivity.PARAM_TO_ID,msg.getFromUserId());
		// Request code 3 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so the notification always opens the chat with the latest sender.
		PendingIntent pintent = PendingIntent.getActivity(context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		String cText="";
		// Text shows its content and images show "[图片]"; any other type value, not only voice,
		// shows "[语音]".
		if(msg.getType()== IMType.TEXT.getValue()){
			cText=msg.getContent();
		}else if(msg.getType()== IMType.IMAGE.getValue()){
			cText="[图片]";
		}else {
			cText="[语音]";
		}

		Notification n = new Notification.Builder(context)
		.setSmallIcon(R.drawable.ic_launcher)
		.setContentIntent(pintent)
		.setDefaults(Notification.DEFAULT_ALL)
		.setTicker("您收到了一条回复")
        .setContentText(cText)
        .setContentTitle(context.getString(R.string.notification_content_title)).build();


        NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 111 makes each new message replace the previous notification instead of
		// adding another.
		notifyMgr.notify(111, n);
	}
	
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		Log.i(TAG,"onUnregisterResult");
        XGPushManagerProxy.clearCurBindAccount();
	}
	

}
