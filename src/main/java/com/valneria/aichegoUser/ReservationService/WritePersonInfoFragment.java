/*
 * Collects the car owner's name, phone number, arrival time and chosen car model into a
 * CreateOrder, and shows the Next button only once all of them are filled in. Text watchers on the
 * three inputs and on the car button request a completeness check after every change. The car
 * picker's result and the date-time dialog feed their values into those same views. The order is
 * saved in and restored from the instance state under "data_create_order". Next passes it on to
 * WriteServiceInfoActivity, and a login-status event wipes the typed fields.
 */
package com.valneria.aichegoUser.ReservationService;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valneria.aichegoUser.CarChose.CarChoseActivity;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseFragment;
import com.valneria.aichegoUser.base.EventReceiver;
import com.valneria.aichegoUser.entity.CarModel;
import com.valneria.aichegoUser.entity.CreateOrder;
import com.valneria.aichegoUser.utils.Constant;
import com.valneria.aichegoUser.utils.MyUtils;
import com.valneria.aichegoUser.utils.T;
import com.valneria.aichegoUser.view.DateTimePickerDialog;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class WritePersonInfoFragment extends BaseFragment implements TextWatcher {
	/**
	 * Event ids handled in messageEvent: EVENT_CAR_SELECTED carries a CarModel in msg.obj, while
	 * EVENT_INFO_COMPLETE_CHECK carries nothing.
	 */
	private static int EVENT_CAR_SELECTED = 1;
	private static int EVENT_INFO_COMPLETE_CHECK = 2;
	@ViewInject(R.id.et_car_owner)
	private EditText carOwner;
	@ViewInject(R.id.et_phonenumber)
	private EditText phone;
	@ViewInject(R.id.et_time)
	private TextView arriveTime;
	@ViewInject(R.id.btn_chose_car)
	private Button choseCarBtn;
	@ViewInject(R.id.btn_next)
	private Button nextBtn;
	/**
	 * Order under construction: selectedCar is set as soon as a car is picked, but name, phone and
	 * date are only copied from the views in goNextStep and onSaveInstanceState.
	 */
	private CreateOrder co = null;
	/**
	 * Kept in a field so onDestroy can unregister the exact callback registered in initial.
	 */
	private EventReceiver.EventCallback loginStatusCallback = null;

	public WritePersonInfoFragment() {
		super();
	}

	public static WritePersonInfoFragment newInstance() {
		return new WritePersonInfoFragment();
	}

	@Override
	protected int getFragmentView() {
		return R.layout.fragment_yuyue;
	}

	@Override
	protected void initial(Bundle savedInstanceState, View view) {
		// Hidden at start and shown again only by infoCompleteCheck.
		nextBtn.setVisibility(View.GONE);
		if (savedInstanceState != null) {
			// The restored car is replayed through EVENT_CAR_SELECTED so the button's icon and
			// label are redrawn as well.
			co = (CreateOrder) savedInstanceState.getSerializable("data_create_order");
			phone.setText(co.usermobile);
			arriveTime.setText(co.exp_date);
			carOwner.setText(co.name);
			sendMessage(EVENT_CAR_SELECTED, co.selectedCar);
		} else
			co = new CreateOrder();
		// Listeners are attached after the restore, so the setText calls above trigger no checks;
		// the replayed car event still requests one.
		choseCarBtn.addTextChangedListener(this);
		carOwner.addTextChangedListener(this);
		phone.addTextChangedListener(this);
		arriveTime.addTextChangedListener(this);
		EventReceiver.registEvent(loginStatusCallback = new EventReceiver.EventCallback(this, Constant.EVENT_LOGIN_STATUS_CHANGED));
	}

	@OnClick(R.id.btn_chose_car)
	public void choseCar(View v) {
		// The picked model comes back through onActivityResult under REQUEST_GET_CAR_MODEL.
		startActivityForResult(new Intent(getActivity(), CarChoseActivity.class), Constant.REQUEST_GET_CAR_MODEL);
	}

	@Override
	protected void messageEvent(int event, Message msg) {
		if (event == EVENT_CAR_SELECTED) {
			CarModel cm = (CarModel) msg.obj;
			// A missing car, for example a result without a "data_car_model" extra, leaves the
			// button and order unchanged.
			if (cm == null)
				return;
			Drawable d = getResources().getDrawable(R.drawable.icon_car);
			// Bounds must be set explicitly because setCompoundDrawables draws nothing for a
			// drawable whose bounds are empty.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			choseCarBtn.setCompoundDrawables(null, d, null, null);
			co.selectedCar = cm;
			choseCarBtn.setText(cm.getSeryname());
			sendMessage(EVENT_INFO_COMPLETE_CHECK);
		} else if (event == EVENT_INFO_COMPLETE_CHECK) {
			infoCompleteCheck();
		} else if (event == Constant.EVENT_LOGIN_STATUS_CHANGED) {
			// 登录状态变化时清空已填写的信息
			phone.setText("");
			arriveTime.setText("");
			carOwner.setText("");
		}
		// The base class also sees every event, including those handled here.
		super.messageEvent(event, msg);
	}

	private void infoCompleteCheck() {
		// Fields are tested in order (name, phone, selected car, arrival time), and the first
		// empty one stops the chain; for example, a name and phone with no car picked yet keep
		// Next hidden.
		boolean isComplete = true;
		if (TextUtils.isEmpty(carOwner.getText().toString()))
			isComplete = false;
		else if (TextUtils.isEmpty(phone.getText().toString()))
			isComplete = false;
		else if (TextUtils.isEmpty(phone.getText().toString()))
			isComplete = false;
		else if (co.selectedCar == null)
			isComplete = false;
		else if (TextUtils.isEmpty(arriveTime.getText().toString()))
			isComplete = false;
		nextBtn.setVisibility(isComplete ? View.VISIBLE : View.GONE);
	}

	@OnClick({ R.id.et_time, R.id.time_image })
	public void choseTime(View v) {
		DateTimePickerDialog dialog = new DateTimePickerDialog(getActivity()) {
			@Override
			public void onDateTimeSelected(String datetime) {
				arriveTime.setText(datetime);
			}
		};
		dialog.show();

	}

	@OnClick(R.id.btn_next)
	public void goNextStep(View view) {
		co.name = carOwner.getText().toString();
		co.usermobile = phone.getText().toString();
		co.exp_date = arriveTime.getText().toString();
		// With an invalid number the toast is shown and the screen stays, but the copied fields
		// remain in co.
		if (!MyUtils.isMobileNO(co.usermobile)) {
			T.showShort(getActivity(), "手机号码格式不正确");
		} else {
			Intent intent = new Intent(getActivity(), WriteServiceInfoActivity.class);
			intent.putExtra("data_create_order", co);
			startActivity(intent);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Syncs the views into co so the serialized order matches what is on screen when it is
		// restored.
		co.name = carOwner.getText().toString();
		co.usermobile = phone.getText().toString();
		co.exp_date = arriveTime.getText().toString();
		outState.putSerializable("data_create_order", co);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// A cancelled picker leaves the previous car in place.
		if (requestCode == Constant.REQUEST_GET_CAR_MODEL && resultCode == Activity.RESULT_OK) {
			sendMessage(EVENT_CAR_SELECTED, data.getSerializableExtra("data_car_model"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any edit in the four watched views, including the label change on the car button,
		// triggers a fresh check.
		sendMessage(EVENT_INFO_COMPLETE_CHECK);
	}

	@Override
	public void onDestroy() {
		EventReceiver.unregistEvent(loginStatusCallback);
		super.onDestroy();
	}
}
