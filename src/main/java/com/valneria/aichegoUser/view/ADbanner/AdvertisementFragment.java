/*
 * Shows one banner image loaded from a URL and, when tapped, opens the banner's link in
 * AddDetailActivity. newInstance stores both strings in the arguments bundle, and initial reads
 * them back from it once the layout named by getFragmentView is available.
 */
package com.valneria.aichegoUser.view.ADbanner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valneria.aichegoUser.AddDetailActivity;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseFragment;
import com.valneria.aichegoUser.utils.BitmapHelp;
import com.valneria.aichegoUser.utils.T;
import com.lidroid.xutils.BitmapUtils;

public class AdvertisementFragment extends BaseFragment {
	public static AdvertisementFragment newInstance(String url, String link) {
		AdvertisementFragment f = new AdvertisementFragment();
		Bundle b = new Bundle();
		b.putString("URL", url);
		b.putString("link", link);

		f.setArguments(b);
		return f;
	}

	@Override
	protected int getFragmentView() {
		return R.layout.fragment_advertisement;
	}

	@Override
	protected void initial(Bundle savedInstanceState, View layout) {
		ImageView image = (ImageView) layout.findViewById(R.id.ad_image);
		BitmapUtils bu = BitmapHelp.getBitmapUtils();
		// The same placeholder image shows while loading and when loading fails.
		bu.configDefaultLoadingImage(R.drawable.loading_img_674x314);
		bu.configDefaultLoadFailedImage(R.drawable.loading_img_674x314);
		bu.display(image, getArguments().getString("URL"));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = getArguments().getString("link");
				// A null or empty link only calls T.showShort with a message and does not
				// navigate.
				if (url == null || "".equals(url)) {
					T.showShort(getActivity(), "链接地址错误");
				} else {
					if (!url.startsWith("http://")&&!url.startsWith("https://")) {
						url = "http://" + url;
					}
					Intent it=new Intent(getActivity(),AddDetailActivity.class);
					it.putExtra("url",url);
					startActivity(it);
				}
			}
		});
	}
}
