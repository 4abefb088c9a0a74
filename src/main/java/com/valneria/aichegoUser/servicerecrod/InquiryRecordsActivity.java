/*
 * Shows one consultation message and its reply. The caller passes "messageId" and "status" extras,
 * and the screen closes when either is missing. A CheckBox shows or hides the question body, and
 * status 1 shows the reply section. The message id and the user's token are posted to
 * message/messageDetail. The response fills the text views and turns a comma-separated picture
 * list into a grid of images. A loading dialog stays open from the request until a callback
 * returns.
 */
package com.valneria.aichegoUser.servicerecrod;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.valneria.aichegoUser.MyApplication;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseActivity;
import com.valneria.aichegoUser.base.BaseHolderAdapter;
import com.valneria.aichegoUser.base.ViewHolder;
import com.valneria.aichegoUser.entity.InquiryMessageDetail;
import com.valneria.aichegoUser.entity.User;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.InquiryMessageDetailCallback;
import com.valneria.aichegoUser.utils.BitmapHelp;
import com.valneria.aichegoUser.utils.LoadingDialog;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 平台服务记录界面
 *
 */
public class InquiryRecordsActivity extends BaseActivity {

	@ViewInject(R.id.inquiry_title)
	private TextView inquiryTitle;
	@ViewInject(R.id.inquiry_carinfo)
	private TextView inquiryCarInfo;
	@ViewInject(R.id.inquiry_content)
	private TextView inquiryContent;
	@ViewInject(R.id.inquiry_replyer_name)
	private TextView replyerName;
	@ViewInject(R.id.inquiry_reply_content)
	private TextView replyContent;
	@ViewInject(R.id.inquiry_imgs)
	private GridView images;
	@ViewInject(R.id.inquiry_show_content)
	private CheckBox btnShowContent;
	@ViewInject(R.id.inquiry_content_wrap)
	private View inquiryContentWrap;
	@ViewInject(R.id.inuiry_repay_wrap)
	private View replyContentWrap;

	/**
	 * Both fields hold -1 when the extra is missing, which initial treats as a reason to close.
	 */
	private int curMessageId;
	private int hasReplyType;
	private BaseHolderAdapter<String> adapter;

	@Override
	protected int getContentView() {
		return R.layout.activity_inquiry_records;
	}

	@Override
	protected void initial(Bundle savedInstanceState, CustomActionbar actionbar) {
		actionbar.setTitle("问诊记录");
		actionbar.showBackBtn(true);
		curMessageId=this.getIntent().getIntExtra("messageId",-1);
		hasReplyType=this.getIntent().getIntExtra("status",-1);
		if(curMessageId==-1 || hasReplyType==-1){
			this.finish();
			// Returning after finish() skips wiring the views and sending the request for a screen
			// that is closing.
			return;
		}

		btnShowContent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					inquiryContentWrap.setVisibility(View.VISIBLE);
				} else {
					inquiryContentWrap.setVisibility(View.GONE);
				}
			}
		});
		adapter = new InquiryImageAdapter(this);
		images.setAdapter(adapter);

		// Status 1 means replied, the same value MessageServiceRecordsFragment labels "已回复"; any
		// other value hides the reply section.
		if(hasReplyType==1){
			replyContentWrap.setVisibility(View.VISIBLE);
		}else
			replyContentWrap.setVisibility(View.GONE);

		getData();
	}


	private void getData(){
		User user= MyApplication.getInstance().getCurrentUser();
		// Without a logged-in user only a toast is shown; no dialog is opened and no request is
		// sent.
		if(user==null)
			com.valneria.aichegoUser.utils.T.showShort(this,"请先登录");
		else {
			LoadingDialog.BUILDER.showDialog(this);
			RequestParams params=new RequestParams();
			// The int id goes as a string body parameter, e.g. 42 becomes "42".
			params.addBodyParameter("messageId",curMessageId+"");
			params.addBodyParameter("token",user.getToken());
			MyHttpUtils.newIns().post("message/messageDetail",params,new InquiryMessageDetailCallback(){

				@Override
				public void onResult(InquiryMessageDetail result) {
					if(result!=null){
						inquiryTitle.setText(result.getTitle());
						inquiryCarInfo.setText(result.getCarInfo());
						inquiryContent.setText(result.getContent());
						// The reply_title string resource is formatted with the replier's name and
						// the reply time.
						String replyTitle=getString(R.string.reply_title, result.getReplyName(), result.getReplyTime());
						replyerName.setText(replyTitle);
						replyContent.setText(result.getReplyContent());
						String imgs=result.getRelatePictures();
						if(!TextUtils.isEmpty(imgs)){
							// For example "a.jpg,b.jpg" gives two grid cells; String.split drops
							// trailing empty entries, so "a.jpg," gives one.
							String[] imgArray= imgs.split(",");
							adapter.getData().clear();
							for (String img:imgArray){
								adapter.getData().add(img);
							}
						}
						// The grid is refreshed whether or not pictures came back.
						adapter.notifyDataSetChanged();
					}
					// The dialog is closed on success even when the result is null, so it never
					// stays open after a reply.
					LoadingDialog.BUILDER.close();

				}

				@Override
				public void onFailure(int errorNo, String errorMsg) {
					// The base callback's failure handling runs first, then the dialog is closed.
					super.onFailure(errorNo, errorMsg);
					LoadingDialog.BUILDER.close();
				}
			});
		}


	}

	private class InquiryImageAdapter extends BaseHolderAdapter<String>{
		private BitmapUtils bmpUtils;
		public InquiryImageAdapter(Context context) {
			super(context);
			bmpUtils= BitmapHelp.getBitmapUtils();
			// The same drawable serves as the placeholder while loading and when loading fails.
			bmpUtils.configDefaultLoadingImage(R.drawable.loading_img_140x140);
			bmpUtils.configDefaultLoadFailedImage(R.drawable.loading_img_140x140);
		}

		@Override
		protected View getView(int position, ViewHolder holder, ViewGroup parent) {
			String url = getItem(position);
			// Each entry is a relative path joined to a fixed image host prefix before loading.
			bmpUtils.display(holder.getImageView(R.id.item_img),"http://img.carservice.example/"+url);
			return holder.convertView;
		}

		@Override
		protected View createViewByType(LayoutInflater inflater, int itemtype) {
			return inflater.inflate(R.layout.gridview_item_inquiry_images, null);
		}

	}
}
