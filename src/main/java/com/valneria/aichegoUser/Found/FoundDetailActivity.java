/*
 * Shows one knowledge article: the id taken from the launching intent is posted to
 * knowledge/getKnowledgeById, and the returned HTML, title and creation date fill the WebView and
 * two text views. When that request returns, the share content for the same id is fetched from
 * system/share and kept in shareContent. The share button opens a ShareDialog built from that
 * content, or starts the fetch if it has not arrived, so sharing only opens on a later tap. The
 * activity is also the share listener, turning each platform's cancel, success or error into a
 * toast.
 */
package com.valneria.aichegoUser.Found;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseActivity;
import com.valneria.aichegoUser.entity.KnowlegeDetail;
import com.valneria.aichegoUser.entity.ShareContentEntity;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.FoundDetailCallBack;
import com.valneria.aichegoUser.net.callback.GetShareContentCallback;
import com.valneria.aichegoUser.share.ShareDialog;
import com.valneria.aichegoUser.share.ShareUtils;
import com.valneria.aichegoUser.utils.LoadingDialog;
import com.valneria.aichegoUser.utils.T;
import com.valneria.aichegoUser.utils.TimeFormate;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

public class FoundDetailActivity extends BaseActivity implements PlatformActionListener{
	@ViewInject(R.id.webview)
	private WebView webview;
	
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.date)
	private TextView date;

	private String curId = null;
	@Override
	protected int getContentView() {
		return R.layout.activity_found_detail;
	}

	@Override
	protected void initial(Bundle savedInstanceState, CustomActionbar actionbar) {
		curId = this.getIntent().getStringExtra("id");
		// Without an id the screen finishes at once and sends no request.
		if(curId == null || "".equals(curId)){
			this.finish();
			return;
		}
		actionbar.setTitle("发现");
		// The first tap with no share content only starts the fetch and shows no dialog;
		// getShareContent ignores the call if a fetch is already running.
		actionbar.addImageButtonRight(R.drawable.icon_share, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(shareContent == null){
					getShareContent(curId);
				}else{
					toShare();
				}
			}
		});
		
		// Set so the WebView uses UTF-8 by default, matching the encoding given when the article
		// HTML is loaded below.
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		getData(curId);
	}

	/**
	 * 获取数据
	 * @param id
	 */
	private void getData(String id) {
		// The dialog is closed in both onResult and onFailure, so every path of the request
		// dismisses it.
		LoadingDialog.BUILDER.showDialog(this);
		RequestParams param = new RequestParams();
		param.addBodyParameter("id", id);
		MyHttpUtils.newIns().post("knowledge/getKnowledgeById", param, new FoundDetailCallBack(){
			@Override
			public void onResult(KnowlegeDetail detail) {
				LoadingDialog.BUILDER.close();
				if(detail != null){
					String content = detail.getContent();
					// The HTML arrives as a string, so it is loaded as data with about:blank as
					// the base instead of from a URL.
					webview.loadDataWithBaseURL("about:blank", content, "text/html", "UTF-8", null);
					title.setText(detail.getTitle());
					// The server time is parsed with seconds precision and re-formatted to
					// year-month-day only, dropping the time of day.
					String dateStr = TimeFormate.getTimeForDate
							(TimeFormate.getDateFromString(detail.getCreateDate(), "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd");
					date.setText(dateStr);
				}
				// Runs whether or not detail was null, so the share content is prefetched before
				// the user taps share.
				getShareContent(curId);
			}

			@Override
			public void onFailure(int code, String info) {
				super.onFailure(code, info);
				LoadingDialog.BUILDER.close();
			}
			
		});
	}
	
	//分享
	private void toShare() {
		// Each button reads the four share fields from shareContent at click time; toShare is only
		// reached once shareContent is non-null.
		ShareDialog dialog = new ShareDialog(this){
			@Override
			public void onClick(View v) {
				String title = shareContent.getTitle();
				String url = shareContent.getUrl();
				String filePath = shareContent.getThumb();
				String text = shareContent.getDescript();
				switch (v.getId()) {
				case R.id.btn_share_by_wechat:
					// WeChat and Moments both check for the same WeChat client package and show a
					// toast instead of sharing when it is absent.
					if (ShareUtils.isAvailable(FoundDetailActivity.this,
							"com.tencent.mm"))
						ShareUtils.shareByWechat(FoundDetailActivity.this, title, text,
								filePath, url, FoundDetailActivity.this);
					else
						T.showShort(FoundDetailActivity.this, "未安装微信客户端");
					break;
				case R.id.btn_share_by_wechatfriends:
					if (ShareUtils.isAvailable(FoundDetailActivity.this,
							"com.tencent.mm")) {
						ShareUtils.shareByWechatMoments(FoundDetailActivity.this, title, text,
								filePath, url, FoundDetailActivity.this);
					} else
						T.showShort(FoundDetailActivity.this, "未安装微信客户端");

					break;
				case R.id.btn_share_by_qq:
					if (ShareUtils.isAvailable(FoundDetailActivity.this,
							"com.tencent.mobileqq")) {
						ShareUtils.shareByQQ(FoundDetailActivity.this, title, text, filePath,
								url, FoundDetailActivity.this);
					} else
						T.showShort(FoundDetailActivity.this, "未安装QQ客户端");

					break;
				case R.id.btn_share_by_weibo:
					// Weibo has no install check and gets no title: the description and URL are
					// joined into one text argument.
					ShareUtils.shareByWeiBo(FoundDetailActivity.this, text + url,
							filePath, FoundDetailActivity.this);
					break;
				default:
					break;
				}
			}
		};
		dialog.show();
	}
	

	private ShareContentEntity shareContent;
	/**
	 * Set before a share-content request and cleared on both result and failure, so at most one
	 * request runs at a time.
	 */
	private boolean shareContentLoading = false;

	private void getShareContent(String msgId) {
		if (!shareContentLoading) {
			shareContentLoading = true;
			RequestParams params = new RequestParams();
			params.addBodyParameter("type", "1");
			params.addBodyParameter("id", msgId);
			MyHttpUtils.newIns().post("system/share", params,
					new GetShareContentCallback() {
						@Override
						protected void onResult(ShareContentEntity t) {
							shareContent = t;
							shareContentLoading = false;
						}

						@Override
						public void onFailure(int code, String info) {
							super.onFailure(code, info);
							shareContentLoading = false;
						}
					});
		}
	}
	
	@Override
	public void onCancel(Platform platform, int action) {
		T.showShort(FoundDetailActivity.this, "取消分享");
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// 新浪微博只在未安装客户端时提示
		if(action == Platform.ACTION_SHARE){
			// Weibo shows a success toast only when its client is not installed; QQ, WeChat and
			// Moments always do, and any other platform or action shows nothing.
			if(platform.getName().equals(SinaWeibo.NAME)
					&& !ShareUtils.isAvailable(FoundDetailActivity.this, "com.sina.weibo")){
				T.showShort(FoundDetailActivity.this, "分享成功");
			}else if(platform.getName().equals(QQ.NAME)){
				T.showShort(FoundDetailActivity.this, "分享成功");
			}else if(platform.getName().equals(Wechat.NAME)){
				T.showShort(FoundDetailActivity.this, "分享成功");
			}else if(platform.getName().equals(WechatMoments.NAME)){
				T.showShort(FoundDetailActivity.this, "分享成功");
			}
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		// Any share error is printed and reported with one generic toast, whatever the platform.
		throwable.printStackTrace();
		T.showShort(FoundDetailActivity.this, "分享失败");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
