/*
 * Shows the signed-in user's invitation code and lets it be shared through email, SMS, QQ, WeChat,
 * WeChat Moments or Weibo. On start it builds the tappable rules link, then chains two requests:
 * the first fetches the invitation code, and only when it succeeds does the second fetch the share
 * text for that code. The code and share content are stored together only after the second request
 * succeeds, so share refuses to act until both are present. The activity is itself the share
 * listener, turning platform callbacks into toasts.
 */
package com.valneria.aichegoUser.my.YouHui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.valneria.aichegoUser.LoginActivity;
import com.valneria.aichegoUser.MyApplication;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseActivity;
import com.valneria.aichegoUser.entity.ShareContentEntity;
import com.valneria.aichegoUser.entity.User;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.GetShareContentCallback;
import com.valneria.aichegoUser.net.callback.GetUserInvitationCallBack;
import com.valneria.aichegoUser.share.ShareUtils;
import com.valneria.aichegoUser.utils.LoadingDialog;
import com.valneria.aichegoUser.utils.T;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

public class YouHuiChanceActivity extends BaseActivity implements PlatformActionListener {
	@ViewInject(R.id.youhui_code)
	private TextView youhuiCode;
	@ViewInject(R.id.youhui_information)
	private TextView youhuiInfo;

	/**
	 * Title and description for sharing, set in the same callback as shareCode; null until the
	 * share-content request succeeds.
	 */
	private ShareContentEntity shareContent;
	private String shareCode = null;
	
	@Override
	protected int getContentView() {
		return R.layout.activity_you_hui_chance;
	}

	@Override
	protected void initial(Bundle savedInstanceState, CustomActionbar actionbar) {
		actionbar.setTitle("优惠机会");
		initialYouhuiLink();

		getInvitationCode();
	}

	/**
	 * Needs a stored user for the token; without one it opens the login screen and nothing is
	 * fetched.
	 */
	private void getInvitationCode() {
		User user = MyApplication.getInstance().getCurrentUser();
		if (user == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", user.getToken());

			LoadingDialog.BUILDER.showDialog(this);
			MyHttpUtils.newIns().post("vouchers/getUserInvitation", params, new GetUserInvitationCallBack() {

				@Override
				public void onResult(String userId, final String invitationCode) {
					// This request's dialog is closed before getShareContent opens its own.
					LoadingDialog.BUILDER.close();
					getShareContent(invitationCode);
				}

				@Override
				public void onFailure(int code, String info) {
					super.onFailure(code, info);
					T.showShort(YouHuiChanceActivity.this, "优惠码获取失败");
					// Clears the code shown; shareCode stays null, so share buttons only toast
					// that no code is available.
					youhuiCode.setText("");
					LoadingDialog.BUILDER.close();
				}

			});
		}
	}
	
	/**
	 * On failure the code is neither shown nor stored, so the screen has no shareable code even
	 * though the first request succeeded.
	 */
	private void getShareContent(final String invitationCode){
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "2"); //type为2表示是在获取分享优惠券的内容
		params.addBodyParameter("id", invitationCode);
		

		LoadingDialog.BUILDER.showDialog(this);
		MyHttpUtils.newIns().post("system/share", params, new GetShareContentCallback() {

			@Override
			protected void onResult(ShareContentEntity entity) {
				youhuiCode.setText(invitationCode);
				shareCode = invitationCode;
				shareContent = entity;
				LoadingDialog.BUILDER.close();
			}

			@Override
			public void onFailure(int code, String info) {
				super.onFailure(code, info);
				LoadingDialog.BUILDER.close();
			}
		});
	}

	private void initialYouhuiLink() {
		String link = getString(R.string.youhui_rule_sample);
		SpannableStringBuilder ssb = new SpannableStringBuilder(link);
		// Only the last four characters of the rule string become the link, e.g. a 20-character
		// string gets spans on indexes 16 to 20; the string needs at least four characters for
		// these span bounds to be valid.
		ssb.setSpan(new ClickableSpan() {

			@Override
			public void updateDrawState(TextPaint ds) {
				// Drops the underline ClickableSpan would otherwise draw, leaving the blue colour
				// as the link cue.
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {
				// Rebuilds the text and its spans before the rules dialog opens.
				initialYouhuiLink();
				showYouHuiChanceRule();
			}

		}, link.length() - 4, link.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_tone_blue)), link.length() - 4,
				link.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.transparent)), link.length() - 4,
				link.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		youhuiInfo.setText(ssb);
		// Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
		youhuiInfo.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void showYouHuiChanceRule() {
		// Dialog holding the rules layout; its OK button dismisses it.
		final Dialog dialog = new Dialog(this, R.style.dialog_translucent_black);
		dialog.setContentView(R.layout.dialog_youhui_rule_detial);

		dialog.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	@OnClick({R.id.btn_share_by_sms,R.id.btn_share_by_weibo,R.id.btn_share_by_wechat,R.id.btn_share_by_wechatfriends,R.id.btn_share_by_email,R.id.btn_share_by_qq})
	private void share(View v){
		// The isEmpty check also covers null; an empty code from the server is treated as no code.
		if(shareCode == null || TextUtils.isEmpty(shareCode)){
			T.showShort(this, "没有可用的优惠码");
		}else{
			// Share content is stored together with shareCode, so this returns silently only when
			// the entity itself came back null.
			if(shareContent == null){
				return;
			}
			String text = shareContent.getDescript();
			String title = shareContent.getTitle();
			shareContent.getThumb();
			shareContent.getUrl();
			switch (v.getId()) {
			case R.id.btn_share_by_email:
				//邮箱
		            ShareUtils.shareByEmail(this,title,text);
				break;
			case R.id.btn_share_by_qq:
				
					// QQ and both WeChat targets first check that the client app package is
					// installed; SMS and Weibo are called without such a check.
					if (ShareUtils.isAvailable(this, "com.tencent.mobileqq")) {
						ShareUtils.shareByQQ(this, null, text, null, null, this);
					} else {
						T.showShort(this, "未安装QQ客户端");
					}
				break;
			case R.id.btn_share_by_sms:
					ShareUtils.shareBySMS(this, text);
				break;
			case R.id.btn_share_by_wechat:
					if (ShareUtils.isAvailable(this, "com.tencent.mm")) {
						ShareUtils.shareByWechatText(this, null, text, this);
					} else {
						T.showShort(this, "未安装微信客户端");
					}
				break;
			case R.id.btn_share_by_wechatfriends:
					if (ShareUtils.isAvailable(this, "com.tencent.mm")) {
						ShareUtils.shareByWechatMomentsText(this, null, text, this);
					} else {
						T.showShort(this, "未安装微信客户端");
					}
				break;
			case R.id.btn_share_by_weibo:
					// Weibo, QQ and the WeChat targets pass this activity as listener, so their
					// outcomes arrive in the callbacks below.
					ShareUtils.shareByWeiBo(this, text, null, this);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		T.showShort(this, "取消分享");
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
		// Only share actions produce a toast; Weibo and QQ report success here only when their
		// client app is not installed, while both WeChat targets always do.
		if (action == Platform.ACTION_SHARE) {
			if (platform.getName().equals(SinaWeibo.NAME) && !ShareUtils.isAvailable(this, "com.sina.weibo")) {
				T.showShort(this, "分享成功");
			} else if (platform.getName().equals(QQ.NAME) && !ShareUtils.isAvailable(this, "com.tencent.mobileqq")) {
				T.showShort(this, "分享成功");
			} else if (platform.getName().equals(Wechat.NAME)) {
				T.showShort(this, "分享成功");
			} else if (platform.getName().equals(WechatMoments.NAME)) {
				T.showShort(this, "分享成功");
			}
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();

		if (platform.getName().equals(SinaWeibo.NAME)) {
			// Weibo errors whose message contains repeat content get a toast saying the same
			// content cannot be shared twice; every other error shows a general failure toast.
			if (t.getMessage() != null && t.getMessage().contains("repeat content")) {
				T.showShort(this, "不能重复分享相同内容");
			} else {
				T.showShort(this, "分享失败");
			}
		} else {
			T.showShort(this, "分享失败");
		}
	}
}
