/*
 * Personal center screen: shows the signed-in user's name, avatar and car type, or a login prompt
 * when nobody is signed in, and routes button taps to login or feature screens. On startup it
 * draws from the cached application user, subscribes to login-status events and then fetches fresh
 * details from the server. The fetch callback redraws the views, keeps the result for the profile
 * editor and writes it back into the cached user. Login changes and a successful profile edit
 * trigger the same redraw-and-fetch, and the event subscription is released in onDestroy.
 */
package com.valneria.aichegoUser.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.valneria.aichegoUser.LoginActivity;
import com.valneria.aichegoUser.MyApplication;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.ReservationService.OrderListActivity;
import com.valneria.aichegoUser.base.BaseFragment;
import com.valneria.aichegoUser.base.EventReceiver;
import com.valneria.aichegoUser.base.EventReceiver.EventCallback;
import com.valneria.aichegoUser.entity.User;
import com.valneria.aichegoUser.entity.UserInfo;
import com.valneria.aichegoUser.my.CashAccount.CashAccountActivity;
import com.valneria.aichegoUser.my.MenDian.StoreDetailActivity;
import com.valneria.aichegoUser.my.Setting.SettingActivity;
import com.valneria.aichegoUser.my.YouHui.Daijinquan.MyDaijinquanActivity;
import com.valneria.aichegoUser.my.YouHui.YouHuiChanceActivity;
import com.valneria.aichegoUser.my.YouHui.YouhuiActivity;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.GetUserInfoCallback;
import com.valneria.aichegoUser.servicerecrod.ServiceRecordsAcitivity;
import com.valneria.aichegoUser.utils.BitmapHelp;
import com.valneria.aichegoUser.utils.Constant;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class PersonCenterFragment extends BaseFragment {

	public PersonCenterFragment() {
	}
	public static PersonCenterFragment newInstance() {  
		return new PersonCenterFragment();
    } 
	@Override
	protected int getFragmentView() {
		return R.layout.fragment_personal_center;
	}
	@ViewInject(R.id.user_header)
	private ImageView userHeader;
	@ViewInject(R.id.user_name)
	private TextView userName;
	@ViewInject(R.id.user_carinfo)
	private TextView userCarInfo;
	/**
	 * Ties the profile-edit launch in toModifyProfile to its result handling in onActivityResult.
	 */
	private final int REQUEST_CODE_FOR_PROFILE_EDIT=1111;
	@Override
	protected void initial(Bundle savedInstanceState, View root) {
		// The stock avatar shows both while a remote image loads and if it fails.
		bu.configDefaultLoadingImage(R.drawable.def_img_touxiang);
		bu.configDefaultLoadFailedImage(R.drawable.def_img_touxiang);
		
		// Drawing the cached user first shows something at once, before the network reply arrives.
		updateUserInfoUI(MyApplication.getInstance().getCurrentUser());
		EventReceiver.registEvent(loginStatusCallback=new EventCallback(this, Constant.EVENT_LOGIN_STATUS_CHANGED));
		getUserInfo(MyApplication.getInstance().getCurrentUser());
	}
	@SuppressWarnings("deprecation")
	private void updateUserInfoUI(User userinfo) {
		if(userinfo == null){
			userName.setText("点击登录");
			userHeader.setImageResource(R.drawable.def_img_touxiang);
			userCarInfo.setText("车型");
		}else{
			String username=userinfo.getUsername();
			String nickName=userinfo.getNickname();
			// The nickname wins when present. A null or empty nickname falls back to the login
			// username.
			if (nickName!=null && !"".equals(nickName)) {
				userName.setText(nickName);
			}else {
				userName.setText(username);
			}
			bu.display(userHeader,"http://"+userinfo.getHeadimg());
			if(userinfo.getCarType()!=null&&!"".equals(userinfo.getCarType())){
				userCarInfo.setText(userinfo.getCarType());
			}else{
				userCarInfo.setText("车型");
			}
		}
	}
	/**
	 * Holds the last server result. It stays null until the first fetch succeeds, and
	 * toModifyProfile passes it to the editor as it is at that moment.
	 */
	private UserInfo info;
	/**
	 * Does nothing when signed out. Otherwise it sends a GET to system/getUserById with the user's
	 * id and token as query parameters.
	 */
	private void getUserInfo(final User user){
		
		if(user != null){
				RequestParams params = new  RequestParams();
				params.addQueryStringParameter("id",user.getId());
				params.addQueryStringParameter("token", user.getToken());
				MyHttpUtils.newIns().get("system/getUserById", params, new GetUserInfoCallback() {
					@SuppressWarnings("deprecation")
					@Override
					public void onResult(
							UserInfo userinfo) {
						// A null result leaves the views and the cache as they were.
						if(userinfo != null){
							info = userinfo;
							String username=userinfo.getUsername();
							String nickName=userinfo.getNickname();
							if(nickName!=null&&!"".equals(nickName)){
								userName.setText(nickName);
							}else{
								userName.setText(username);
							}
							bu.display(userHeader,"http://"+info.getHeadimg());
							String car=info.getCarType();
							if(car!=null&&!"".equals(car)){
								userCarInfo.setText(info.getCarType());
							}else{
								userCarInfo.setText("车型");
							}
							// Copying the server fields into the cached User and storing it in the
							// application means later cache-only redraws, such as the one in
							// initial, show the fresh values.
							user.setUsername(info.getUsername());
							user.setNickname(info.getNickname());
							user.setHeadimg(info.getHeadimg());
							user.setCarType(info.getCarType());
							MyApplication.getInstance().setUser(user);
						}	
					}
					
					
				});
			
		}
	} 
	@Override
	protected void messageEvent(int messageType, Message msg) {
		super.messageEvent(messageType, msg);
		// Logging out shows the placeholder state. Logging in redraws from the cache and then
		// refetches from the server.
		if(messageType==Constant.EVENT_LOGIN_STATUS_CHANGED){
			User userinfo=MyApplication.getInstance().getCurrentUser();
			if (userinfo==null) {
				updateUserInfoUI(null);
			}else{
				updateUserInfoUI(userinfo);
				getUserInfo(MyApplication.getInstance().getCurrentUser());
			}
		}
	}
	
	/**
	 * Behaves the same as login: it opens the login screen when signed out and the profile editor
	 * when signed in.
	 */
	@OnClick(R.id.btn_editprofile)
	public void editProfile(View v){
		User user=MyApplication.getInstance().getCurrentUser();
		if(user==null){
			startActivity(new Intent(getActivity(),LoginActivity.class));
		}else{
			toModifyProfile();
		}
		
	}
	
	@OnClick(R.id.btn_login)
	public void login(View v){
		User user=MyApplication.getInstance().getCurrentUser();
		if(user==null){
			startActivity(new Intent(getActivity(),LoginActivity.class));
		}else{
			toModifyProfile();
		}
	}
	
	private void toModifyProfile(){
		Intent intent=new Intent(getActivity(),PersonProfileEditAcitivity.class);
		intent.putExtra("userInfo", info);
		startActivityForResult(intent, REQUEST_CODE_FOR_PROFILE_EDIT);	
	}
	
	/**
	 * Settings opens even when signed out. Every other item sends a signed-out user to the login
	 * screen instead.
	 */
	@OnClick({R.id.btn_youhuijihui,R.id.btn_mendian,R.id.btn_daijinquan,
		R.id.btn_zhanghu,R.id.btn_dingdan,R.id.btn_jilu,R.id.btn_shezhi,R.id.btn_youhui})
	private void itemClick(View v){
		if(MyApplication.getInstance().getCurrentUser()==null&&v.getId()!=R.id.btn_shezhi){
			startActivity(new Intent(getActivity(),LoginActivity.class));
		}else{
			switch (v.getId()) {
			case R.id.btn_zhanghu:
				startActivity(new Intent(getActivity(),CashAccountActivity.class));
				break;
			case R.id.btn_dingdan:
				startActivity(new Intent(getActivity(),OrderListActivity.class));
				break;
			case R.id.btn_daijinquan:
				startActivity(new Intent(getActivity(),MyDaijinquanActivity.class));
				break;
			case R.id.btn_youhuijihui:
				startActivity(new Intent(getActivity(),YouHuiChanceActivity.class));
				break;
			case R.id.btn_youhui:
				startActivity(new Intent(getActivity(),YouhuiActivity.class));
				break;
			case R.id.btn_jilu:
				startActivity(new Intent(getActivity(),ServiceRecordsAcitivity.class));
				break;
			case R.id.btn_shezhi:
				startActivity(new Intent(getActivity(),SettingActivity.class));
				break;
			case R.id.btn_mendian:
				startActivity(new Intent(getActivity(),StoreDetailActivity.class));
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Field initializers run at construction, before initial is called, so bu is ready when
	 * initial configures it.
	 */
	private BitmapUtils bu = BitmapHelp.getBitmapUtils();
	private EventCallback loginStatusCallback = null;
	
	@OnClick(R.id.btn_rexian_call)
	public void callRexian(View v){
		// Either dialog button closes it. Only the confirm button places the call, with
		// ACTION_CALL dialing the number from the rexian string resource directly rather than
		// opening the dialer.
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog_translucent_black);
		dialog.setContentView(R.layout.dialog_rexian_call);
		OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_ok:
					Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+getResources().getString(R.string.rexian)));
					startActivity(callIntent);
					break;

				default:
					break;
				}
				dialog.cancel();
			}
		};
		TextView tvTitle = (TextView) dialog.findViewById(R.id.title);
		tvTitle.setText("热线服务 "+getResources().getString(R.string.rexian));
		dialog.findViewById(R.id.btn_ok).setOnClickListener(listener);
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(listener);
		dialog.show();
	}
	
	@Override
	public void onDestroy() {
		// Releases the subscription made in initial so the event receiver no longer calls back
		// into this fragment.
		EventReceiver.unregistEvent(loginStatusCallback);
		super.onDestroy();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_FOR_PROFILE_EDIT:
			// A cancelled edit changes nothing. A confirmed one refetches so the header shows the
			// saved profile.
			if(resultCode==Activity.RESULT_OK){
				getUserInfo(MyApplication.getInstance().getCurrentUser());
			}
			break;

		default:
			break;
		}
	}
	
}
