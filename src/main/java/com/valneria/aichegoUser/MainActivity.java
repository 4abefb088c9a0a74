/*
 * Hosts the app's four main tabs, each a fragment added hidden to one container and shown by
 * showFragment when the radio group's checked button changes. It registers for the order-created
 * event, which arrives through onNewIntent, switches to the fourth tab and opens the order list.
 * On start it asks the server whether a newer app version exists, and the message and chat buttons
 * need a stored user or they open login. Activity results are handed to the fourth tab's fragment.
 */
package com.valneria.aichegoUser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.valneria.aichegoUser.Consultation.IMessageActivity;
import com.valneria.aichegoUser.Found.FoundListFragment;
import com.valneria.aichegoUser.ReservationService.OrderListActivity;
import com.valneria.aichegoUser.ReservationService.WritePersonInfoFragment;
import com.valneria.aichegoUser.base.BaseActivity;
import com.valneria.aichegoUser.base.EventReceiver;
import com.valneria.aichegoUser.entity.User;
import com.valneria.aichegoUser.entity.VersionUpdateEntity;
import com.valneria.aichegoUser.my.PersonCenterFragment;
import com.valneria.aichegoUser.net.ApiHelper;
import com.valneria.aichegoUser.pushmessage.PushMessageListActivity;
import com.valneria.aichegoUser.utils.Constant;
import com.valneria.aichegoUser.utils.GsonUtils;
import com.valneria.aichegoUser.utils.MyUtils;
import com.valneria.aichegoUser.utils.T;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.valneria.aichegoUser.view.UpdateVersionDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	@ViewInject(R.id.optionbar)
	private RadioGroup rg;
	
	/**
	 * Time of the last back press in milliseconds; starting at 0 makes the first press always just
	 * show the prompt.
	 */
	private long firstTime = 0;
	private Fragment[] tabFragments = null;
	/**
	 * Index of the visible tab; it stays -1 until a tab is shown, so the first showFragment call
	 * has nothing to hide.
	 */
	private int lastTabIndex = -1;
	/**
	 * Kept in a field so onDestroy can unregister the same callback object that initial
	 * registered.
	 */
	public EventReceiver.EventCallback orderCreateSuccCallback = null;
	
	@Override
	protected int getContentView() {
		return R.layout.activity_main;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Log.i("", this.getClass().getName()+"----onNewIntent");
		// A missing event extra reads as -1 and is ignored; checking radio3 fires the change
		// listener, so the fourth tab is shown before the order list opens over it.
		int event = intent.getIntExtra("event", -1);
		if(event == Constant.EVENT_CREATE_ORDER_SUCCESS){
			rg.check(R.id.radio3);
			Intent it = new Intent(this, OrderListActivity.class);
			startActivity(it);
		}
	}

	@Override
	protected void initial(Bundle savedInstanceState, CustomActionbar actionbar) {
		Log.i("", this.getClass().getName()+"----oncreate");
		actionbar.showIconTitle(true);
		actionbar.showBackBtn(false);
		actionbar.addImageButtonRight(R.drawable.icon_xiaoxi, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// With no stored user the message list is not opened and login is shown instead.
				User user = MyApplication.getInstance().getCurrentUser();
				if(user == null){
					startActivity(new Intent(MainActivity.this, LoginActivity.class));			
				}else{
					Intent intent = new Intent(MainActivity.this, PushMessageListActivity.class);	
					startActivity(intent);					
				}
			}
		});
		
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showFragment(checkedId);
			}
		});
		
		// Array slots 0 to 3 match radio0 to radio3 in showFragment.
		this.tabFragments = new Fragment[4];
		tabFragments[0] = HomeFragment.newInstance();
		tabFragments[1] = WritePersonInfoFragment.newInstance();
		tabFragments[2] = FoundListFragment.newInstance();
		tabFragments[3] = PersonCenterFragment.newInstance();
		
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		for(int i = 0;i < tabFragments.length;i++){
			// Every tab is added hidden in one transaction, so showFragment only ever toggles
			// visibility and never adds or replaces a fragment. Tabs the system restored are
			// reused and hidden instead.
			Fragment restored = this.getSupportFragmentManager().findFragmentByTag("tab" + i);
			if(restored != null){
				tabFragments[i] = restored;
				ft.hide(restored);
			}else{
				ft.add(R.id.fragment_container, tabFragments[i], "tab" + i).hide(tabFragments[i]);
			}
		}
		ft.commit();
		// Checking radio0 after the commit fires the listener, which shows the first tab and sets
		// lastTabIndex to 0.
		rg.check(R.id.radio0);
		orderCreateSuccCallback = new EventReceiver.EventCallback(this, Constant.EVENT_CREATE_ORDER_SUCCESS);
		
		EventReceiver.registEvent(orderCreateSuccCallback);
		checkUpdate();
	}
	
	/**
	 * Expects JSON whose data.android value parses into a VersionUpdateEntity, and shows the
	 * update dialog only when the installed version code is lower than the server's (installed 5
	 * and server 6 shows it, 6 and 6 does not). Missing keys are passed over silently, malformed
	 * JSON and request failures are only logged, and the dialog's finishActivity kills the app
	 * process.
	 */
	private void checkUpdate(){
		HttpUtils http = new HttpUtils();
		String url = ApiHelper.CHECK_UPDATE;
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("CheckUpdate", responseInfo.result);
				
				try {
					JSONObject res = new JSONObject(responseInfo.result);
					JSONObject data = null;
					if(res.has("data")){
						data = res.getJSONObject("data");
						if(data.has("android")){
							VersionUpdateEntity updateInfo = GsonUtils.parseJson(VersionUpdateEntity.class, data.getString("android"));
							if(updateInfo != null){
								int curVersionCode = MyUtils.getVersionCode(MainActivity.this.getApplicationContext());
								int code = updateInfo.getVersion();
								
								if(curVersionCode < code){
									UpdateVersionDialog updateDialog = new UpdateVersionDialog(MainActivity.this, updateInfo) {
										
										@Override
										public void finishActivity() {
											android.os.Process.killProcess(android.os.Process.myPid());
										}
									};
									updateDialog.show();
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i("check update", "return value format is error");
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("check update", "http request error");
			}
		});
	}
	
	@OnClick(R.id.chatBtn)
	private void goInstantMessage(View view){
		User user = MyApplication.getInstance().getCurrentUser();
		if(user == null){
			startActivity(new Intent(MainActivity.this, LoginActivity.class));	
		}else{
			startActivity(new Intent(MainActivity.this, IMessageActivity.class));
		}
	}
	
	/**
	 * Hides the previous tab before showing the chosen one; the icon title is switched off first
	 * and back on only for the first tab, while the others set a text title.
	 */
	private void showFragment(int checkId){
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		if(lastTabIndex != -1)
			ft.hide(tabFragments[lastTabIndex]);
		this.getCustomActionbar().showIconTitle(false);
		switch (checkId) {
		case R.id.radio0:
			getCustomActionbar().showIconTitle(true);
			ft.show(tabFragments[0]);
			lastTabIndex = 0;
			break;

		case R.id.radio1:
			getCustomActionbar().setTitle("预约服务");
			ft.show(tabFragments[1]);
			lastTabIndex = 1;
			break;
		case R.id.radio2:
			getCustomActionbar().setTitle("发现");
			ft.show(tabFragments[2]);
			lastTabIndex = 2;
			break;
		case R.id.radio3:
			getCustomActionbar().setTitle("我的");
			ft.show(tabFragments[3]);
			lastTabIndex = 3;
			break;
		}
		ft.commit();
	}
	
	@Override
	protected void onDestroy() {
		EventReceiver.unregistEvent(orderCreateSuccCallback);
		super.onDestroy();
	}
	
	//连续点击两次退出按钮，退出应用程序
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back presses more than 2000 ms apart only show the prompt and record the time: presses
		// at 10000 and 11500 differ by 1500, so the second exits, while 10000 and 12500 just
		// prompt again. Other keys go to the default handler.
		boolean rtn = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long secondTime = System.currentTimeMillis();	
			if (secondTime - firstTime > 2000) {                                         
				T.showShort(this, "再按一次退出程序");
				firstTime = secondTime;                                  
				rtn = true;                                                   
			} else {                                                      
				System.exit(0); 
			}
			break;
		}
		return rtn ? rtn : super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the fourth tab, whatever its request code.
		tabFragments[3].onActivityResult(requestCode, resultCode, data);
	}
}
