/*
 * Shows the amount just collected, formatted after a "¥" sign, from the "money" extra that
 * GatheringActivity sets. Its confirm button closes open GatheringActivity screens through the
 * application's finishActivitiesByClass and then closes this screen.
 */
package com.galnovia.jcnsyh.seller.gathering;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.application.BaseApplication;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.FormatUtils;

public class GatheringPayFinishActivity extends BaseActivity{
	private TextView moneyText,confirmButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gather_pay_finish);
		bindViews();
		showMoney();
	}

	private void showMoney() {
		Bundle extras = getIntent().getExtras();
		String money = extras.getString("money");
		moneyText.setText("¥"+FormatUtils.formatMoney(money));		
	}

	@Override
	protected void onViewClicked(View v, int id) {
		if (id == R.id.tbtn_right) {
			// Finishing the collection screen first means this screen's own finish does not return
			// the user to it.
			BaseApplication.getInstance().finishActivitiesByClass(GatheringActivity.class);
			finish();
		}
	}

	private void bindViews() {
		moneyText = (TextView) findViewById(R.id.tv_money);
		confirmButton = (TextView) findViewById(R.id.tbtn_right);
		confirmButton.setOnClickListener(this);
	}
}
