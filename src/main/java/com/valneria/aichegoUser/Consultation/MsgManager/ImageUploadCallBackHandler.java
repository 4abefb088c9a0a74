/*
 * Shows image upload progress on a ProgressImageView, using percents from
 * UploadCallBackHandler.onLoading.
 */
package com.valneria.aichegoUser.Consultation.MsgManager;

import android.os.Message;

import com.valneria.aichegoUser.view.ProgressImageView;

public class ImageUploadCallBackHandler extends IMsgManager.UploadCallBackHandler {
	private ProgressImageView pImage;

	public ImageUploadCallBackHandler(String id, ProgressImageView pImage) {
		super(id);
		this.pImage = pImage;
	}

	/**
	 * Every message counts as progress; obj must be an Integer, and a null view ignores it.
	 */
	public void handleMessage(Message msg) {
		if (pImage != null) {
			pImage.setProgress((Integer) msg.obj);
		}
	};
}
