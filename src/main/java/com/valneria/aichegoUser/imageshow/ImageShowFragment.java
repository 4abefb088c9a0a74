/*
 * newInstance stores the URI in the arguments bundle so it survives the fragment being recreated;
 * initial reads it back and hands it to BitmapUtils, which shows the placeholder while loading and
 * if loading fails.
 */
package com.valneria.aichegoUser.imageshow;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseFragment;
import com.valneria.aichegoUser.utils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

/**
 * One page of the image viewer: shows the image at the URL or local path it was created with.
 */
public class ImageShowFragment extends BaseFragment {
	public static ImageShowFragment newInstance(String uri) {
		ImageShowFragment f = new ImageShowFragment();
		Bundle b = new Bundle();
		// The key must match the one initial reads.
		b.putString("uri", uri);
		f.setArguments(b);
		return f;
	}

	@Override
	protected int getFragmentView() {
		return R.layout.fragment_image_show;
	}

	@Override
	protected void initial(Bundle savedInstanceState, View root) {
		ImageView image = (ImageView) root.findViewById(R.id.image_show_image);
		BitmapUtils bu = BitmapHelp.getBitmapUtils();
		bu.configDefaultLoadingImage(R.drawable.loading_img_674x314);
		bu.configDefaultLoadFailedImage(R.drawable.loading_img_674x314);
		bu.display(image, getArguments().getString("uri"));
	}
}
