/*
 * Confirmation screen at the end of a flow. It can replace the heading with the "tv_head_title"
 * extra. Tapping the success area opens the activity class passed in the "class" extra, if there
 * is one, and then finishes this screen.
 */
package com.galnovia.jcnsyh.user.account.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;

public class StepSuccessAty extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_step_success);
		String  tv_head_title_text = getIntent().getStringExtra("tv_head_title");
		if (tv_head_title_text != null && !tv_head_title_text.equals("")) {
			TextView tv_head_title = (TextView) findViewById(R.id.tv_head_title);
			tv_head_title.setText(tv_head_title_text);
		}
		
		@SuppressWarnings("unchecked")
		final Class<? extends Activity> targetClass = (Class<? extends Activity>) getIntent().getSerializableExtra("class");
		findViewById(R.id.ll_success).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (targetClass != null) {
					startActivity(new Intent(StepSuccessAty.this, targetClass));
				}
				finish();
			}
		});
	}
}
