/*
 * Edits an order remark of at most WORD_MAX_NUMBER characters and returns it to the caller. The
 * starting text comes from the "data_remark" extra, a counter shows how many characters are left,
 * and Save returns the text under the same key with RESULT_OK.
 */
package com.valneria.aichegoUser.ReservationService;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseActivity;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class WriteRemarkActivity extends BaseActivity {

	@ViewInject(R.id.edit_remark)
	private EditText editRemark;
	@ViewInject(R.id.write_word_number)
	private TextView wordNumber;
	
	private final int WORD_MAX_NUMBER = 300;
	
	@Override
	protected int getContentView() {
		return R.layout.activity_write_remark;
	}

	@Override
	protected void initial(final Bundle savedInstanceState,
			final CustomActionbar actionbar) {
		actionbar.showBackBtn(true);
        actionbar.setTitle("修改备注");
        
        editRemark.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				
				// Pasting 310 characters cuts the text to the first 300 and moves the cursor to
				// the end; setText re-enters this watcher with exactly 300 characters, so the
				// counter shows 0.
				if (s.toString().length()>WORD_MAX_NUMBER) {
					editRemark.setText(s.subSequence(0, WORD_MAX_NUMBER));
					editRemark.setSelection(WORD_MAX_NUMBER);
				}
				wordNumber.setText(String.valueOf(WORD_MAX_NUMBER-editRemark.getText().toString().length()));
			}
		});
        
        // Filled in after the watcher is attached so the counter already reflects the prefilled
        // remark.
        editRemark.setText(getIntent().getStringExtra("data_remark"));
	}
	
	@OnClick(R.id.btn_save)
	public void save(final View view){
		Intent data = new Intent();
	    data.putExtra("data_remark", editRemark.getText().toString());
		// Only Save returns RESULT_OK; leaving any other way sends no remark back.
		setResult(Activity.RESULT_OK, data);
		finish();
	}
}
