/*
 * Validation in submit gates a two-step network path: when pictures were picked, uploadPictures
 * runs first and its success callback calls submitData; otherwise submitData runs at once with an
 * empty pictures string. The loading dialog opened in submit is closed by whichever callback ends
 * the chain, on success or on failure. The pictures list and the thumbnails in imagesLayout only
 * grow, once per successful pick in onActivityResult.
 */
package com.valneria.aichegoUser.Consultation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valneria.aichegoUser.LoginActivity;
import com.valneria.aichegoUser.MyApplication;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseActivity;
import com.valneria.aichegoUser.entity.UploadCallBackEntity;
import com.valneria.aichegoUser.entity.User;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.ImageUploadCallBack;
import com.valneria.aichegoUser.net.callback.SubmitMessageCallBack;
import com.valneria.aichegoUser.utils.BitmapHelp;
import com.valneria.aichegoUser.utils.LoadingDialog;
import com.valneria.aichegoUser.utils.T;
import com.valneria.aichegoUser.utils.UriGetUtil;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 留言咨询: the user writes an inquiry (title, car, content and pictures from the gallery) and
 * submits it to "message/submitMessage". Pictures are uploaded first and sent as their comma-joined
 * file_ids.
 */
public class MessageInquiryWriteActivity extends BaseActivity {
	/**
	 * Matches the gallery answer in onActivityResult to the pick started by addPicture.
	 */
	private static final int REQUEST_CODE_FOR_PICTURE = 100;

	@ViewInject(R.id.inquiry_write_title)
	private EditText edtTitle;
	@ViewInject(R.id.inquiry_write_carinfo)
	private EditText edtCarInfo;
	@ViewInject(R.id.inquiry_write_content)
	private EditText edtContent;
	@ViewInject(R.id.inquiry_write_images)
	private LinearLayout imagesLayout;

	/**
	 * Local files to upload, in the order they were picked; the same image picked twice is added
	 * twice.
	 */
	private List<File> pictures = new ArrayList<File>();
	private BitmapUtils bitmapUtils;

	@Override
	protected int getContentView() {
		return R.layout.activity_message_inquiry_write;
	}

	@Override
	protected void initial(Bundle savedInstanceState, CustomActionbar actionbar) {
		actionbar.setTitle("留言咨询");
		actionbar.showBackBtn(true);
		bitmapUtils = BitmapHelp.getBitmapUtils();
		bitmapUtils.configDefaultLoadingImage(R.drawable.loading_img_140x140);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.loading_img_140x140);
		// The car defaults to the one in the user's profile.
		User user = MyApplication.getInstance().getCurrentUser();
		if (user != null) {
			edtCarInfo.setText(user.getCarType());
		}
	}

	@OnClick(R.id.inquiry_write_add_image)
	private void addPicture(View v) {
		// ACTION_GET_CONTENT with an image type lets the user pick one image from any provider;
		// the answer comes back to onActivityResult under REQUEST_CODE_FOR_PICTURE.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_FOR_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, a missing intent or another request code is ignored without a message.
		if (requestCode == REQUEST_CODE_FOR_PICTURE && resultCode == Activity.RESULT_OK && data != null) {
			// The picked content URI must resolve to a file path; an empty path means the file
			// cannot be uploaded, so nothing is added.
			String path = UriGetUtil.getPath(this, data.getData());
			if (TextUtils.isEmpty(path)) {
				T.showShort(this, "获取图片失败");
			} else {
				pictures.add(new File(path));
				ImageView image = new ImageView(this);
				// Each thumbnail is a square whose side is the inquiry_write_image_size dimension.
				int size = getResources().getDimensionPixelSize(R.dimen.inquiry_write_image_size);
				imagesLayout.addView(image, new LinearLayout.LayoutParams(size, size));
				bitmapUtils.display(image, path);
			}
		}
	}

	@OnClick(R.id.inquiry_write_submit)
	private void submit(View v) {
		String title = edtTitle.getText().toString().trim();
		String carInfo = edtCarInfo.getText().toString().trim();
		String content = edtContent.getText().toString().trim();
		User user = MyApplication.getInstance().getCurrentUser();
		// Checks run in order: title, content, then login; an empty car field is allowed and sent
		// as "".
		if (TextUtils.isEmpty(title)) {
			T.showShort(this, "请填写标题");
		} else if (TextUtils.isEmpty(content)) {
			T.showShort(this, "请填写咨询内容");
		} else if (user == null) {
			T.showShort(this, "您还没有登录");
			// Not being logged in opens the login screen and leaves the form as typed.
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			LoadingDialog.BUILDER.showDialog(this);
			// No pictures: the upload step is skipped and the pictures parameter is an empty
			// string.
			if (pictures.isEmpty()) {
				submitData(user.getToken(), title, carInfo, content, "");
			} else {
				uploadPictures(user.getToken(), title, carInfo, content);
			}
		}
	}

	private void uploadPictures(final String token, final String title, final String carInfo, final String content) {
		MyHttpUtils.newIns().uploadImage(pictures, false, new ImageUploadCallBack() {
			@Override
			public void onResult(int code, List<UploadCallBackEntity> ids) {
				// A null list counts as a failed upload and ends the chain; an empty list gives
				// imgs "" and the message is still submitted.
				if (ids == null) {
					LoadingDialog.BUILDER.close();
					T.showShort(MessageInquiryWriteActivity.this, "提交图片失败");
				} else {
					// e.g. ids 5 and 9 give "5,9"
					String imgs = "";
					for (UploadCallBackEntity entity : ids) {
						imgs += (imgs.length() == 0 ? "" : ",") + entity.file_id;
					}
					submitData(token, title, carInfo, content, imgs);
				}
			}

			@Override
			public void onFailure(int code, String info) {
				super.onFailure(code, info);
				LoadingDialog.BUILDER.close();
				T.showShort(MessageInquiryWriteActivity.this, "提交图片失败");
			}
		});
	}

	/**
	 * The pictures parameter here is the comma-joined id string and hides the field of the same
	 * name.
	 */
	private void submitData(String token, String title, String carInfo, String content, String pictures) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("title", title);
		params.addBodyParameter("carInfo", carInfo);
		params.addBodyParameter("content", content);
		params.addBodyParameter("pictures", pictures);
		MyHttpUtils.newIns().post("message/submitMessage", params, new SubmitMessageCallBack() {
			@Override
			public void onResult(boolean result) {
				LoadingDialog.BUILDER.close();
				T.showShort(MessageInquiryWriteActivity.this, "提交成功");
				finish();
			}

			@Override
			public void onFailure(int code, String info) {
				super.onFailure(code, info);
				LoadingDialog.BUILDER.close();
				T.showShort(MessageInquiryWriteActivity.this, "提交失败");
			}
		});
	}
}
