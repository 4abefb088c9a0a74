/*
 * Shows a grid of emoticon names, passed in as the "faces" argument, and reports taps to a
 * listener. The last grid cell acts as a delete key. Tapping it reports a null name with isDelete
 * true. Any other cell reports its name with isDelete false.
 */
package com.valneria.aichegoUser.Consultation;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valneria.aichegoUser.Consultation.adapter.FaceAdapter;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseFragment;
import com.lidroid.xutils.view.annotation.ViewInject;

public class IMessageFaceFragment extends BaseFragment {
	@ViewInject(R.id.gridView1)
	private GridView gridView;
	private FaceAdapter faceAdapter;

	/**
	 * The names are kept in the fragment arguments, so they are still available when the fragment
	 * is recreated.
	 */
	public static IMessageFaceFragment newInstance(String[] facePNGs) {
		IMessageFaceFragment fragment = new IMessageFaceFragment();
		Bundle arg = new Bundle();
		arg.putStringArray("faces", facePNGs);
		fragment.setArguments(arg);
		return fragment;
	}

	@Override
	protected int getFragmentView() {
		return R.layout.fragment_im_face_chose;
	}

	/**
	 * While no listener is set, taps are ignored.
	 */
	private OnFaceInputListener onFaceInputListener;

	public void setOnFaceInputListener(OnFaceInputListener onFaceInputListener) {
		this.onFaceInputListener = onFaceInputListener;
	}

	@Override
	protected void initial(Bundle savedInstanceState, View view) {
		String[] faceNames = this.getArguments().getStringArray("faces");
		gridView.setAdapter(faceAdapter = new FaceAdapter(getActivity(),
				faceNames));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (onFaceInputListener != null) {
					// the last cell is the delete key
					String faceName = null;
					// Example: with 21 cells, positions 0 to 19 yield a face name and position 20
					// yields null.
					if (position < faceAdapter.getCount() - 1) {
						faceName = (String) parent.getAdapter().getItem(
								position);
					}
					onFaceInputListener.onFaceInput(faceName,
							position == faceAdapter.getCount() - 1);
				}
			}
		});
	}

	public interface OnFaceInputListener {
		public void onFaceInput(String faceName, boolean isDelete);
	}
}
