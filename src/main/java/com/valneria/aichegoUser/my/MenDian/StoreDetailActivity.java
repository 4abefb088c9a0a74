/*
 * Shows one store's details. `initial` adds a share button and a Baidu `MapView`, then fetches the
 * store. When the store arrives, the activity fetches share content for it, and only after that
 * reply fills the text fields and centres the map with a marker. `shareContent` stays null until
 * the share request succeeds, so the share button does nothing before then. Tapping the phone text
 * opens a confirm dialog that places a call, and the activity itself receives ShareSDK platform
 * callbacks and turns them into toasts.
 */
package com.valneria.aichegoUser.my.MenDian;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseActivity;
import com.valneria.aichegoUser.entity.ShareContentEntity;
import com.valneria.aichegoUser.entity.Store;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.GetShareContentCallback;
import com.valneria.aichegoUser.net.callback.StoreDetailCallBack;
import com.valneria.aichegoUser.share.ShareDialog;
import com.valneria.aichegoUser.share.ShareUtils;
import com.valneria.aichegoUser.utils.LoadingDialog;
import com.valneria.aichegoUser.utils.T;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

public class StoreDetailActivity extends BaseActivity implements PlatformActionListener {
	@ViewInject(R.id.map_wrap)
	private LinearLayout mapWrap;
	@ViewInject(R.id.store_address)
	private TextView sAddress;
	@ViewInject(R.id.store_describ)
	private TextView sDescription;
	@ViewInject(R.id.store_name)
	private TextView sName;
	@ViewInject(R.id.store_phone)
	private TextView sPhone;
	/** 静态地图API */
	private String staticMap = "http://api.map.baidu.com/staticimage?width=800&height=800&zoom=17&markers=[lng],[lat]";
	@ViewInject(R.id.store_address_map)
	private ImageView sAddrMap;

	/**
	 * Built in code by `initMap` rather than inflated, so `updateMap` depends on `initMap` having
	 * run first.
	 */
	private MapView mapView;

	private ShareContentEntity shareContent;

	/**
	 * Set only by `setStoreDetailView` with a non-null store; until then `call` ignores taps.
	 */
	private Store curStore = null;

	@Override
	protected int getContentView() {
		return R.layout.activity_store_detail;
	}

	/**
	 * Shows nothing when no store has loaded yet or its phone is the empty string. Otherwise both
	 * dialog buttons share one listener: only `btn_ok` dials, and either button closes the dialog.
	 */
	@OnClick({ R.id.store_phone })
	private void call(View v) {
		if (curStore != null) {
			final String number = curStore.getPhone();
			if (!"".equals(number)) {
				final Dialog dialog = new Dialog(this, R.style.dialog_translucent_black);
				View v2 = LayoutInflater.from(this).inflate(R.layout.dialog_rexian_call, null);
				TextView title = (TextView) v2.findViewById(R.id.title);
				title.setText("服务热线 " + number);
				dialog.setContentView(v2);
				View.OnClickListener l = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.btn_ok) {
							// `ACTION_CALL` dials the number at once instead of opening the dialer
							// with it filled in.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
							startActivity(intent);
						}
						dialog.cancel();
					}
				};
				dialog.findViewById(R.id.btn_ok).setOnClickListener(l);
				dialog.findViewById(R.id.btn_cancel).setOnClickListener(l);
				dialog.show();
			}
		}
	}

	@Override
	protected void initial(Bundle savedInstanceState, CustomActionbar actionbar) {
		actionbar.setTitle("门店");
		actionbar.addImageButtonRight(R.drawable.icon_share, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareContent != null) {
					showShareDialog();
				}
			}
		});
		// Must come before `getStoreDetail`, because the store callback ends in `updateMap`, which
		// reads `mapView`.
		initMap(mapWrap);
		getStoreDetail(1);
	}

	private void initMap(LinearLayout mapWrap) {
		BaiduMapOptions options = new BaiduMapOptions();
		options.zoomControlsEnabled(false);
		mapView = new MapView(this, options);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// `LayoutParams` margins are in pixels, so this gap is 20 px whatever the screen density.
		params.topMargin = 20;
		mapWrap.addView(mapView, params);
	}

	private void updateMap(double lat, double lng) {
		BaiduMap mBaidumap = mapView.getMap();
		LatLng cenpt = new LatLng(lat,
				lng);
		// 定义地图状态
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(15).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaidumap.setMapStatus(mMapStatusUpdate);
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.marker);
		// The marker is shrunk to 8 mm wide in pixels for this screen, and `resizeBitmap` keeps
		// its aspect ratio. For example, at an xdpi of 320, 8 × 320 / 25.4 ≈ 100.8, which is cast
		// to 100 px.
		Bitmap smallBmp = resizeBitmap(bmp, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 8, getResources().getDisplayMetrics()));
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(smallBmp);
		OverlayOptions option = new MarkerOptions().position(cenpt).icon(bitmap);
		mBaidumap.addOverlay(option);
	}

	/** 设置门店信息页面 */
	private void setStoreDetailView(Store s) {
		// A null store leaves every field and the map as they were.
		if (s != null) {
			this.curStore = s;
			sAddress.setText(s.getAddress());
			sDescription.setText(s.getDescription());
			sName.setText(s.getName());
			sPhone.setText(s.getPhone());
			updateMap(s.getLatitude(), s.getLongitude());
		}
	}

	/** 分享弹出层 */
	private void showShareDialog() {
		ShareDialog dialog = new ShareDialog(this) {
			@Override
			public void onClick(View v) {
				// Read at tap time; `shareContent` is non-null here because the action bar button
				// only opens this dialog once it is set.
				String title = shareContent.getDescript();
				String url = shareContent.getUrl();
				String filePath = shareContent.getThumb();
				switch (v.getId()) {
				case R.id.btn_share_by_wechat: {
					// WeChat and QQ are checked for an installed package first and show a toast if
					// it is absent. Weibo is called without that check and gets the title and URL
					// joined into one text.
					if (ShareUtils.isAvailable(StoreDetailActivity.this, "com.tencent.mm")) {
						ShareUtils.shareByWechat(StoreDetailActivity.this, null, title, filePath, url, StoreDetailActivity.this);
					} else {
						T.showShort(StoreDetailActivity.this, "未安装微信客户端");
					}
				}
					break;
				case R.id.btn_share_by_wechatfriends: {
					if (ShareUtils.isAvailable(StoreDetailActivity.this, "com.tencent.mm")) {
						ShareUtils.shareByWechatMoments(StoreDetailActivity.this, title, null, filePath, url, StoreDetailActivity.this);
					} else {
						T.showShort(StoreDetailActivity.this, "未安装微信客户端");
					}
				}
					break;
				case R.id.btn_share_by_weibo: {
					ShareUtils.shareByWeiBo(StoreDetailActivity.this, title + url, filePath, StoreDetailActivity.this);
				}
					break;
				case R.id.btn_share_by_qq: {
					if (ShareUtils.isAvailable(StoreDetailActivity.this, "com.tencent.mobileqq")) {
						ShareUtils.shareByQQ(StoreDetailActivity.this, title, null, filePath, url, StoreDetailActivity.this);
					} else {
						T.showShort(StoreDetailActivity.this, "未安装QQ客户端");
					}
				}
					break;
				}
			}
		};
		dialog.show();
	}

	/** 获取门店详情 */
	private void getStoreDetail(int id) {
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("shopId", String.valueOf(id));
		// Closed in both callbacks below; on success, `getShareContent` shows it again for the
		// second request.
		LoadingDialog.BUILDER.showDialog(this);
		MyHttpUtils.newIns().get("shop/shopDetails", rp, new StoreDetailCallBack() {
			public void onResult(Store s) {
				LoadingDialog.BUILDER.close();
				// The fields are filled only after the share request returns, whether or not it
				// succeeds.
				getShareContent(s);  //通过这个方法更新门店信息
			}

			public void onFailure(int code, String info) {
				super.onFailure(code, info);
				LoadingDialog.BUILDER.close();
			};
		});
	}

	/** 获取分享内容 */
	private void getShareContent(final Store store) {
		RequestParams params = new RequestParams();
		// Sends the store id with type "4" to `system/share`.
		params.addBodyParameter("type", "4");
		params.addBodyParameter("id", String.valueOf(store.getId()));
		LoadingDialog.BUILDER.showDialog(this);
		MyHttpUtils.newIns().post("system/share", params, new GetShareContentCallback() {
			protected void onResult(ShareContentEntity entity) {		
				// Called on both success and failure, so the store details appear even when share
				// content cannot be loaded.
				setStoreDetailView(store);      //这里设置的信息需要store来决定
				// Assigned only on success, so after a failure the share button stays inactive.
				shareContent = entity;
				LoadingDialog.BUILDER.close();
			};

			public void onFailure(int code, String info) {
				super.onFailure(code, info);
				setStoreDetailView(store);
				LoadingDialog.BUILDER.close();
			};
		});
	}

	// 第三方分享回调
	public void onCancel(Platform platform, int action) {
		T.showShort(this, "取消分享");
	}

	public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
		// Only share actions give feedback. A Weibo success shows a toast only when the Weibo app
		// is not installed, and other platform names give none.
		if (action == Platform.ACTION_SHARE) {
			if (platform.getName().equals(SinaWeibo.NAME)) {
				if (!ShareUtils.isAvailable(this, "com.sina.weibo")) {
					T.showShort(this, "分享成功");
				}
			} else if (platform.getName().equals(QQ.NAME)) {
				T.showShort(this, "分享成功");
			} else if (platform.getName().equals(Wechat.NAME)) {
				T.showShort(this, "分享成功");
			} else if (platform.getName().equals(WechatMoments.NAME)) {
				T.showShort(this, "分享成功");
			}
		}
	}

	public void onError(Platform platform, int action, Throwable throwable) {
		throwable.printStackTrace();
		T.showShort(this, "分享失败");
	}

	/**
	 * Scales the bitmap to `newWidth` while keeping its height-to-width ratio. For example,
	 * 200×300 to 100 gives a ratio of 1.5, a new height of 150, and a scale of 0.5 on both axes.
	 * The input bitmap is recycled, so the caller must not use it afterwards.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int newWidth) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float temp = ((float) height) / ((float) width);
		int newHeight = (int) ((float) newWidth * temp);
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		bitmap.recycle();
		return resizedBitmap;
	}
}
