/*
 * Confirmation screen after certification: it shows the bank name and logo from
 * AppConfig.BankInfo, plus a back link that opens the home screen through apiClient.
 */
package com.galnovia.jcnsyh.user.account.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.AppConfig;
import com.galnovia.jcnsyh.utils.ImageUtils;

public class CertificationSuccessAty extends BaseActivity {

	private TextView backText;
	private TextView bankNameText;
	private ImageView bankLogoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.certification_success);
		initViews();
		fillData();
		bindListeners();
	}

	private void initViews() {
		backText = (TextView) findViewById(R.id.tvBack);
		bankNameText = (TextView) findViewById(R.id.tvBankName);
		bankLogoView = (ImageView) findViewById(R.id.ivBankLogo);
	}

	private void fillData() {
		// Users of type 01, compared ignoring case, get link text pointing back to the personal
		// center; others keep the layout's text.
		if (currentUser.userType.equalsIgnoreCase("01")) {
			backText.setText("返回个人中心");
		}
		bankNameText.setText(AppConfig.BankInfo.bankName);
		ImageUtils.displayImage(AppConfig.BankInfo.bankLogoUrl, bankLogoView);
	}

	private void bindListeners() {
		backText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back link does not call finish; it leaves navigation to apiClient.openHome.
				apiClient.openHome();
			}
		});
	}
}
