/*
 * Shows one feedback entry passed from SuggestionListAcitivity under the extra key
 * "data_feedback_entity": its creation date and content, and its reply time and text only when the
 * entry is marked as replied. initial reads the entity from the intent and hands it to initUi,
 * which fills the injected views.
 */
package com.valneria.aichegoUser.my.Setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseActivity;
import com.valneria.aichegoUser.entity.FeedBackEntity;
import com.valneria.aichegoUser.utils.TimeFormate;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.lidroid.xutils.view.annotation.ViewInject;

public class SuggestionListDetailAcitivity extends BaseActivity {

	@ViewInject(R.id.fb_createdate)
	private TextView fbCreateDate;
	
	@ViewInject(R.id.fb_content)
	private TextView fbContent;
	
	@ViewInject(R.id.fb_reply)
	private TextView fbReplyDate;
	@ViewInject(R.id.tv_reply_content)
	private TextView fbReplyContent;
	
	private FeedBackEntity entity;
	@ViewInject(R.id.reply_title_wrap)
	private View replyTitleWrap;
	@Override
	protected int getContentView() {
		return R.layout.activity_setting_suggestion_list_detail;
	}

	@Override
	protected void initial(Bundle savedInstanceState, CustomActionbar actionbar) {
		actionbar.setTitle("反馈内容");
		actionbar.showBackBtn(true);
		// The entity comes only from the intent; initUi reads its fields without a null check.
		entity = (FeedBackEntity) getIntent().getSerializableExtra("data_feedback_entity");
		initUi(entity);
	}

	private void initUi(FeedBackEntity fbe) {
		// The creation time is parsed with the full date-time pattern and shown as a date only.
		String createDate =TimeFormate.getTime(TimeFormate.getDateFromString(fbe.getFdTime(), "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd");
		fbCreateDate.setText(createDate);
		fbContent.setText(fbe.getContent());
		
		// replyStatus 为 2 表示已回复
		if (fbe.getReplyStatus().equals("2")) {
			// The reply time is passed to TimeFormate.getTime as is and formatted with the full
			// date-time pattern.
			String replyTime = TimeFormate.getTime(fbe.getReplyTime(), "yyyy-MM-dd HH:mm:ss"); 
			fbReplyDate.setText(replyTime);
			fbReplyContent.setText(fbe.getReplyContent());
			replyTitleWrap.setVisibility(View.VISIBLE);
			fbReplyContent.setVisibility(View.VISIBLE);
		}else {
			// For an unanswered entry both the reply heading and the reply text are hidden.
			replyTitleWrap.setVisibility(View.GONE);
			fbReplyContent.setVisibility(View.GONE);
		}
	}

}
