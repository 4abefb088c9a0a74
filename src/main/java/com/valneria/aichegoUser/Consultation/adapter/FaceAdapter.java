/*
 * Backs a grid of emoticon cells. Each face name is loaded as a bitmap through FaceManager, and
 * one extra trailing cell past the data shows a delete icon.
 */
package com.valneria.aichegoUser.Consultation.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valneria.aichegoUser.Consultation.FaceManager;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseHolderAdapter;
import com.valneria.aichegoUser.base.ViewHolder;

public class FaceAdapter extends BaseHolderAdapter<String>{
	private int paddingV = 0;
	
	public FaceAdapter(Context context,String []faces){
		super(context);
		// A null array leaves the data empty, so the adapter then shows only the delete cell.
		if( faces != null){
			for(int i = 0;i < faces.length;i++){
				getData().add(faces[i]);
			}
		}
		
		paddingV = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,5,context.getResources().getDisplayMetrics());
	}
	@Override
	protected View createViewByType(LayoutInflater inflater, int itemtype) {
		return inflater.inflate(R.layout.layout_im_face_item,null);
	}
	
	// one extra trailing item for the delete button
	@Override
	public int getCount() {
		return super.getCount() + 1;
	}
	protected View getView(int position,ViewHolder holder,ViewGroup parent){
		ImageView image = holder.getImageView(R.id.face);
		// super.getCount() is the data size without the extra cell. With 3 faces, positions 0 to 2
		// show faces and position 3 shows the delete icon.
		if(position < super.getCount()){
			image.setImageBitmap(FaceManager.getInstance().openStaticFace(getItem(position)));
		}else{
			image.setImageResource(R.drawable.icon_face_delete);
		}
		return holder.convertView;
	}
}
