/*
 * Builds the home screen. On setup it requests the main-page data with the current token, then
 * fills the ad banner and rebuilds a list of knowledge entries from the reply. Three tappable
 * entries open the message-inquiry screen, the reservation screen, or, for consulting, the chat
 * screen or the login screen, depending on whether a current user exists. Each knowledge row opens
 * a detail screen keyed by that entry's id.
 */
package com.valneria.aichegoUser;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valneria.aichegoUser.Consultation.IMessageActivity;
import com.valneria.aichegoUser.Consultation.MessageInquiryWriteActivity;
import com.valneria.aichegoUser.Found.FoundDetailActivity;
import com.valneria.aichegoUser.ReservationService.ReservationServiceActivity;
import com.valneria.aichegoUser.base.BaseFragment;
import com.valneria.aichegoUser.entity.Banner;
import com.valneria.aichegoUser.entity.Knowledge;
import com.valneria.aichegoUser.entity.User;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.HomeCallBack;
import com.valneria.aichegoUser.utils.BitmapHelp;
import com.valneria.aichegoUser.view.ADbanner.ADBanner;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class HomeFragment extends BaseFragment {

	@ViewInject(R.id.adbanner)
	private ADBanner adBanner;
	@ViewInject(R.id.shouye_new_found_layout)
	private LinearLayout newFounds;

	public static HomeFragment newInstance() {
		return new HomeFragment();
	}

	@Override
	protected int getFragmentView() {
		return R.layout.fragment_shouye;
	}

	@Override
	protected void initial(Bundle savedInstanceState, View view) {
		getData();
	}

	@OnClick(R.id.shouye_massage)
	public void goMessageInquiry(View v) {
		Intent intent = new Intent(getActivity(), MessageInquiryWriteActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.shouye_reservation)
	public void getReservationService(View v) {
		Intent intent = new Intent(getActivity(), ReservationServiceActivity.class);
		startActivity(intent);
	}

	/**
	 * Consulting needs a signed-in user. With no current user only the login screen is opened, and
	 * the chat screen is not opened afterwards from here.
	 */
	@OnClick(R.id.shouye_consult)
	public void goZixun(View v) {
		User user = MyApplication.getInstance().getCurrentUser();
		if (user == null) {
			Intent i2 = new Intent(getActivity(), LoginActivity.class);
			startActivity(i2);
		} else {
			Intent i = new Intent(getActivity(), IMessageActivity.class);
			startActivity(i);
		}
	}

	private void getData() {
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("token", MyApplication.getInstance().getTokenSafety());
		MyHttpUtils.newIns().get("system/mainPage", rp, new HomeCallBack() {

			@Override
			public void onResult(int code, List<Banner> banners, List<Knowledge> kls) {
				adBanner.setBanner(getChildFragmentManager(), banners);
				initialKnowledge(kls);
			}
		});
	}

	private void initialKnowledge(List<Knowledge> kls) {
		// Clearing first means each reply replaces the rows rather than appending to those from an
		// earlier load. An empty list leaves the section blank.
		newFounds.removeAllViews();
		BitmapUtils bu = BitmapHelp.getBitmapUtils();
		// The same placeholder is set for loading and for failure, so a failed image looks the
		// same as one still loading.
		bu.configDefaultLoadingImage(R.drawable.loading_img_674x314);
		bu.configDefaultLoadFailedImage(R.drawable.loading_img_674x314);
		for (int i = 0; i < kls.size(); i++) {
			// kl is final, so each row's click listener keeps its own entry and passes that
			// entry's id, not the id of the last entry in the loop.
			final Knowledge kl = kls.get(i);
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_found, null);
			ImageView found_image = (ImageView) view.findViewById(R.id.found_image);
			// The stored picture path is appended to a fixed image host, so a pictureUrl of
			// "a/b.jpg" is fetched as that host followed by "a/b.jpg". The path must therefore be
			// relative.
			bu.display(found_image, "http://images.carservice.example/" + kl.getPictureUrl());
			TextView found_titile = (TextView) view.findViewById(R.id.found_titile);
			found_titile.setText(kl.getTitle());
			TextView found_titile_sec = (TextView) view.findViewById(R.id.found_titile_sec);
			found_titile_sec.setText(kl.getSummary());
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), FoundDetailActivity.class);
					intent.putExtra("id", kl.getId());
					startActivity(intent);
				}
			});
			newFounds.addView(view);
		}
	}
}
