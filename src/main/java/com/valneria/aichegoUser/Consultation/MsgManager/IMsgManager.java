/*
 * Sends chat messages through a lazily created singleton and reports their progress to two
 * listeners. send marks a message as waiting and announces it through onSend. It then posts a text
 * at once, or first uploads an image or voice file; after a successful upload the message goes to
 * a background looper thread, which posts it to the chat log endpoint. Each HTTP result sets the
 * send status and travels back through the looper to uiHandler, which calls onChanged. Results are
 * forwarded only while mLooperHandler is set, so start must run before uploads or sends finish.
 */
package com.valneria.aichegoUser.Consultation.MsgManager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.valneria.aichegoUser.entity.UploadCallBackEntity;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.FileUploadCallBack;
import com.valneria.aichegoUser.net.callback.ImageUploadCallBack;
import com.valneria.aichegoUser.net.callback.StringRequestCallBack;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class IMsgManager {
	/**
	 * On uiHandler this code triggers onSend; on the looper thread it triggers the HTTP send.
	 */
	private static final int PREPARE_WORK_COMPLETE = 1;
	/**
	 * Looper-thread code for an HTTP result, which is relayed to uiHandler as code 2.
	 */
	private static final int MSG_SEND_CALLBACK = 3;
	private static IMsgManager instance;

	/**
	 * send sets WAITING; the HTTP and upload callbacks set the other two.
	 */
	public static final int SEND_STATUS_SUCCESS = 1;
	public static final int SEND_STATUS_FAILURE = 2;
	public static final int SEND_STATUS_WAITING = 3;

	private OnMessageSendListener mOnMessageSendListener;
	private OnMessageStatusChangedListener mOnMessageStatusChangedListener;
	private Thread mLooperThread;
	/**
	 * Assigned on the thread started by start, so it is null until that thread runs and again once
	 * quit ends the loop; every post checks it first.
	 */
	private Handler mLooperHandler;
	/**
	 * Progress receivers for image uploads, matched by message id; each Vector call is
	 * synchronized on its own.
	 */
	private Vector<UploadCallBackHandler> imageUploadCallBackHandlers = new Vector<UploadCallBackHandler>();

	public interface OnMessageSendListener {
		void onSend(IMessage message);
	}

	public interface OnMessageStatusChangedListener {
		void onChanged(IMessage message);
	}

	public void setOnMessageSendListener(OnMessageSendListener l) {
		this.mOnMessageSendListener = l;
	}

	public void setOnMessageStatusChangedListener(OnMessageStatusChangedListener l) {
		this.mOnMessageStatusChangedListener = l;
	}

	/**
	 * Bound to the looper of the thread that first calls getInstance. PREPARE_WORK_COMPLETE calls
	 * onSend and any other code calls onChanged; a missing listener drops the event.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			IMessage message = (IMessage) msg.obj;
			if (msg.what == PREPARE_WORK_COMPLETE) {
				if (IMsgManager.this.mOnMessageSendListener != null) {
					IMsgManager.this.mOnMessageSendListener.onSend(message);
				}
			} else {
				if (IMsgManager.this.mOnMessageStatusChangedListener != null) {
					IMsgManager.this.mOnMessageStatusChangedListener.onChanged(message);
				}
			}
		};
	};

	private void notifyMessageSend(IMsgEI message) {
		uiHandler.sendMessage(uiHandler.obtainMessage(PREPARE_WORK_COMPLETE, message));
	}

	private void notifyMessageStatus(IMsgEI message) {
		// Code 2 has no constant; uiHandler treats every code except PREPARE_WORK_COMPLETE as a
		// status change.
		uiHandler.sendMessage(uiHandler.obtainMessage(2, message));
	}

	private IMsgManager() {
	}

	/**
	 * Creates the single instance on the first call, with no lock around the null check.
	 */
	public static IMsgManager getInstance() {
		if (instance == null) {
			instance = new IMsgManager();
		}
		return instance;
	}

	/**
	 * Calling this again replaces mLooperThread and mLooperHandler with those of a new thread.
	 */
	public void start() {
		mLooperThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				mLooperHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						IMessage message = (IMessage) msg.obj;
						if (PREPARE_WORK_COMPLETE == msg.what) {
							// Type 1 goes to sendImageMsg; any type other than 0 or 1 goes to
							// sendVoiceMsg.
							if (message.getType() == IMType.TEXT.getValue()) {
								sendTextMsg(message);
							} else if (message.getType() == IMType.IMAGE.getValue()) {
								sendImageMsg(message);
							} else {
								sendVoiceMsg(message);
							}
						} else if (MSG_SEND_CALLBACK == msg.what) {
							notifyMessageStatus(message);
						}
					};
				};

				Log.i("IMsgManager", "looper start");
				Looper.loop();
				Log.i("IMsgManager", "looper quit");
				// Reached after quit stops the loop; later posts are skipped by the null checks.
				mLooperHandler = null;
			}
		});
		mLooperThread.start();
	}

	/**
	 * Requires that start has run and its thread has created mLooperHandler; this also drops every
	 * registered progress handler.
	 */
	public void quit() {
		mLooperHandler.getLooper().quit();
		imageUploadCallBackHandlers.clear();
	}

	/**
	 * Base receiver for the upload progress of one message id; subclasses handle code 1, whose obj
	 * is the percent as an Integer.
	 */
	public static class UploadCallBackHandler extends Handler {
		public String id;
		public long totalSize = 0;
		public long currentSize = 0;

		public UploadCallBackHandler(String id) {
			this.id = id;
		}

		public void onLoading(long total, long current) {
			totalSize = total;
			currentSize = current;
			Log.i("", "total=" + total + " currentSize=" + currentSize);
			if (totalSize > 0 && currentSize > 0) {
				// The percent is computed in long before the cast: total 2000 and current 500 give
				// 50000 / 2000 = 25. A zero size sends nothing.
				sendMessage(obtainMessage(1, (int) ((currentSize * 100) / totalSize)));
			}
		}
	}

	/**
	 * contains skips a handler already in the list; the handler's id must equal the id send gave
	 * the message.
	 */
	public void addImageUploadCallBackHandler(ImageUploadCallBackHandler h) {
		if (!imageUploadCallBackHandlers.contains(h)) {
			imageUploadCallBackHandlers.add(h);
		}
	}

	/**
	 * Only the first handler with a matching id gets the update.
	 */
	private void uploadingUiChange(String mid, long totalSize, long currentSize) {
		for (int i = 0; i < imageUploadCallBackHandlers.size(); i++) {
			UploadCallBackHandler h = imageUploadCallBackHandlers.get(i);
			if (h.id.equals(mid)) {
				h.onLoading(totalSize, currentSize);
				break;
			}
		}
	}

	/**
	 * Sends the text as GET query parameters; both outcomes set the status and route the message
	 * through the looper to onChanged.
	 */
	private void sendTextMsg(final IMessage message) {
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("senderId", message.getFromUserId());
		rp.addQueryStringParameter("receiverId", message.getToUserId());
		rp.addQueryStringParameter("content", message.getContent());
		rp.addQueryStringParameter("type", IMType.TEXT.getValue() + "");

		MyHttpUtils.newIns().get("pushmessage/addChatLog", rp, new StringRequestCallBack() {

			@Override
			public void onSuccess(int code, String data) {
				message.setSendStatus(SEND_STATUS_SUCCESS);
				if (mLooperHandler != null) {
					mLooperHandler.sendMessage(mLooperHandler.obtainMessage(MSG_SEND_CALLBACK, message));
				}
			}

			@Override
			public void onFailure(int code, String info) {
				message.setSendStatus(SEND_STATUS_FAILURE);
				if (mLooperHandler != null) {
					mLooperHandler.sendMessage(mLooperHandler.obtainMessage(MSG_SEND_CALLBACK, message));
				}
			}

		});
	}

	private void sendImageMsg(final IMessage message) {
		RequestParams rp = new RequestParams();
		// Same endpoint as text, adding fildid, which was taken from the upload result's file_id.
		rp.addQueryStringParameter("fildid", message.getFildid());
		rp.addQueryStringParameter("senderId", message.getFromUserId());
		rp.addQueryStringParameter("receiverId", message.getToUserId());
		rp.addQueryStringParameter("content", message.getContent());
		rp.addQueryStringParameter("type", IMType.IMAGE.getValue() + "");

		MyHttpUtils.newIns().get("pushmessage/addChatLog", rp, new StringRequestCallBack() {

			@Override
			public void onSuccess(int code, String data) {
				message.setSendStatus(SEND_STATUS_SUCCESS);
				if (mLooperHandler != null) {
					mLooperHandler.sendMessage(mLooperHandler.obtainMessage(MSG_SEND_CALLBACK, message));
				}
			}

			@Override
			public void onFailure(int code, String info) {
				message.setSendStatus(SEND_STATUS_FAILURE);
				if (mLooperHandler != null) {
					mLooperHandler.sendMessage(mLooperHandler.obtainMessage(MSG_SEND_CALLBACK, message));
				}
			}

		});
	}

	private void sendVoiceMsg(final IMessage message) {
		RequestParams rp = new RequestParams();
		// Voice sends no content but adds fildid, here the uploaded file's url, and the value of
		// getVoiceTime.
		rp.addQueryStringParameter("fildid", message.getFildid());
		rp.addQueryStringParameter("senderId", message.getFromUserId());
		rp.addQueryStringParameter("receiverId", message.getToUserId());
		rp.addQueryStringParameter("type", IMType.VOICE.getValue() + "");
		rp.addQueryStringParameter("voiceTime", String.valueOf(message.getVoiceTime()));

		MyHttpUtils.newIns().get("pushmessage/addChatLog", rp, new StringRequestCallBack() {

			@Override
			public void onSuccess(int code, String data) {
				message.setSendStatus(SEND_STATUS_SUCCESS);
				if (mLooperHandler != null) {
					mLooperHandler.sendMessage(mLooperHandler.obtainMessage(MSG_SEND_CALLBACK, message));
				}
			}

			@Override
			public void onFailure(int code, String info) {
				message.setSendStatus(SEND_STATUS_FAILURE);
				if (mLooperHandler != null) {
					mLooperHandler.sendMessage(mLooperHandler.obtainMessage(MSG_SEND_CALLBACK, message));
				}
			}

		});
	}

	public void send(IMessage message) {
		// Empty ids, not only null ones, raise NullPointerException before anything on the message
		// changes.
		if (TextUtils.isEmpty(message.getToUserId()) || TextUtils.isEmpty(message.getFromUserId())) {
			throw new NullPointerException("the msg toUserId or fromUserId is null");
		}
		message.setSendStatus(SEND_STATUS_WAITING);
		message.setTimespan(System.currentTimeMillis());
		// Joins receiver, sender and clock: "b" + "a" + 5000 gives "ba5000". Progress handlers
		// must use this id.
		message.setId(message.getToUserId() + message.getFromUserId() + System.currentTimeMillis());
		// onSend is posted before any upload starts, so listeners receive the waiting message and
		// its id.
		notifyMessageSend(message);

		// Text is sent on the caller's thread; a type outside 0 to 2 is announced but never sent.
		if (message.getType() == IMType.TEXT.getValue()) {
			sendTextMsg(message);
		} else if (message.getType() == IMType.IMAGE.getValue()) {
			uploadImageBeforeSendImageMsg(message);
		} else if (message.getType() == IMType.VOICE.getValue()) {
			uploadFileBeforeSendFileMsg(message);
		}
	}

	/**
	 * An empty result list or a failure marks the message failed and notifies uiHandler directly;
	 * on success the first entry's url is stored and the message is queued on the looper.
	 */
	private void uploadFileBeforeSendFileMsg(final IMessage message) {
		File file = new File(message.getLocalFilePath());
		MyHttpUtils.newIns().uploadFile(file, new FileUploadCallBack() {

			@Override
			public void onResult(List<UploadCallBackEntity> list) {
				if (list == null || list.size() <= 0) {
					message.setSendStatus(SEND_STATUS_FAILURE);
					notifyMessageStatus(message);
				} else {
					message.setFildid(list.get(0).url);
					if (mLooperHandler != null) {
						mLooperHandler.sendMessage(mLooperHandler.obtainMessage(PREPARE_WORK_COMPLETE, message));
					}
				}
			}

			@Override
			public void onFailure(int code, String info) {
				super.onFailure(code, info);
				message.setSendStatus(SEND_STATUS_FAILURE);
				notifyMessageStatus(message);
			}

		});

	}

	/**
	 * Uploads message.file alone with the isOrginalImage flag; progress goes to the handler
	 * registered for the message id.
	 */
	private void uploadImageBeforeSendImageMsg(final IMessage message) {
		List<File> files = new ArrayList<File>();
		files.add(message.file);
		MyHttpUtils.newIns().uploadImage(files, message.isOrginalImage, new ImageUploadCallBack() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				uploadingUiChange(message.getId(), total, current);
			}

			@Override
			public void onResult(int code, List<UploadCallBackEntity> ids) {
				if (ids == null || ids.size() <= 0) {
					message.setSendStatus(SEND_STATUS_FAILURE);
					notifyMessageStatus(message);
				} else {
					message.setFildid(ids.get(0).file_id);
					if (mLooperHandler != null) {
						mLooperHandler.sendMessage(mLooperHandler.obtainMessage(PREPARE_WORK_COMPLETE, message));
					}
				}
			}

			@Override
			public void onFailure(int code, String info) {
				message.setSendStatus(SEND_STATUS_FAILURE);
				notifyMessageStatus(message);
			}
		});
	}

	public static IMessage createIMessage(IMType type, String toUserId, String fromUserId) {
		IMessage message = new IMessage();
		message.setType(type.getValue());
		message.setToUserId(toUserId);
		message.setFromUserId(fromUserId);
		return message;
	}
	
	/**
	 * Leaves both user ids unset; send rejects the message until they are filled in.
	 */
	public static IMessage createIMessage(IMType type) {
		IMessage message = new IMessage();
		message.setType(type.getValue());
		return message;
	}
}
