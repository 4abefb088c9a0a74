/*
 * Shows a swipeable, full-screen set of images whose URI strings arrive in the launching intent,
 * with the action bar title tracking the current page as "第k/N张". Startup fills the adapter's URI
 * list, refreshes it, jumps to the requested start page and sets the first title directly.
 */
package com.valneria.aichegoUser.imageshow;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseActivity;
import com.valneria.aichegoUser.view.CustomActionbar;

public class ImageShowActivity extends BaseActivity{
	
	//消息的key,存放图片uri数组的intent对象
	public static String DATA_URI_ARRAY = "uriArray";
	
	//初始选中的fragment下标
	public static String DATA_SELECTED_INDEX = "selectedIndex";
	private ImageShowFragmentAdapter adapter = null;
	private ViewPager viewpager = null;
	
	@Override
	protected int getContentView() {
		return R.layout.activity_image_show;
	}

	@Override
	protected void initial(Bundle save, CustomActionbar customActionbar) {
		viewpager=(ViewPager) findViewById(R.id.viewpager);
		customActionbar.setBackgroundColor(Color.BLACK);
		adapter=new ImageShowFragmentAdapter(getSupportFragmentManager());
		viewpager.setAdapter(adapter);
		// Keeps up to five pages on each side of the visible one alive, so nearby images are not
		// reloaded when swiping back and forth.
		viewpager.setOffscreenPageLimit(5);
		viewpager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// position is zero-based, so the second page shows 第2/N张.
				getCustomActionbar().setTitle("第"+(position+1)+"/"+adapter.getCount()+"张");
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// Without the array extra the pager stays empty. The title is then never set here.
		String[] uris = getIntent().getStringArrayExtra(DATA_URI_ARRAY);
		if(uris!=null){
			for(int i=0; i<uris.length;i++){
				adapter.getUris().add(uris[i]);
			}
			// The adapter must report the new count before setCurrentItem, because ViewPager
			// clamps the target page to the adapter's current count.
			adapter.notifyDataSetChanged();
			int index=getIntent().getIntExtra(DATA_SELECTED_INDEX, 0);
			viewpager.setCurrentItem(index);	
			// Set by hand because onPageSelected does not fire for the starting page when it is
			// already current, as with the default index 0. For example, index 2 of 5 URIs shows
			// 第3/5张.
			customActionbar.setTitle("第"+(index+1)+"/"+uris.length+"张");	
		}
	}

}
