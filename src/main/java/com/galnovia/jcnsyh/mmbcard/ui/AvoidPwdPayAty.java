/*
 * Loads the card's current setting from getAvoidPwdPay.app and shows it as a checkbox and a limit.
 * Saving sends isOpen as Y or N, adding the formatted limit only when the box is on, to
 * setAvoidPwdPay.app and then finishes. The limit field is editable only while the box is checked,
 * which both the listener and loadSetting keep in step.
 */
package com.galnovia.jcnsyh.mmbcard.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.Config;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.view.TitleView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联名卡免密支付设置：开启后单笔不超过限额的消费无需输入支付密码
 */
public class AvoidPwdPayAty extends BaseActivity {

	private CheckBox cb_avoid_pwd;
	private EditText et_limit_amt;
	private Button btn_save;
	private String accountNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_avoid_pwd_pay);
		((TitleView) findViewById(R.id.title)).setName("免密支付");
		cb_avoid_pwd = (CheckBox) findViewById(R.id.cb_avoid_pwd);
		et_limit_amt = (EditText) findViewById(R.id.et_limit_amt);
		btn_save = (Button) findViewById(R.id.btn_save);
		accountNo = getIntent().getStringExtra("accountNo");

		cb_avoid_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				et_limit_amt.setEnabled(isChecked);
			}
		});
		btn_save.setOnClickListener(this);
		loadSetting();
	}

	// 读取当前免密设置
	private void loadSetting() {
		String url = Config.subUrl + "/getAvoidPwdPay.app?accountNo=" + accountNo;
		new HttpServ(this).getHttp2(url, new HttpResponse() {
			@Override
			public void success(int what, JSONObject data) {
				try {
					// Any value other than "Y", including a missing one, counts as closed.
					boolean open = "Y".equals(getValue(data, "isOpen"));
					cb_avoid_pwd.setChecked(open);
					et_limit_amt.setEnabled(open);
					double limit = getValue(0d, data, "limitAmt");
					// A limit of 0 or less leaves the field as it is.
					if (limit > 0) {
						et_limit_amt.setText(FormatUtils.formatMoney(limit));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onViewClicked(View v, int viewId) {
		if (viewId == R.id.btn_save) {
			save();
		}
	}

	private void save() {
		boolean open = cb_avoid_pwd.isChecked();
		// Read even when switching off, but sent only when switching on.
		double limit = FormatUtils.parseValue(0d, et_limit_amt.getText().toString());
		// Switching off needs no limit; switching on with a limit of 0 or less is refused.
		if (open && limit <= 0) {
			ToastUtils.show(this, "请输入免密支付限额");
			return;
		}
		// Opening with 200 sends isOpen=Y plus limitAmt=formatMoney(200); closing sends only
		// isOpen=N.
		String url = Config.subUrl + "/setAvoidPwdPay.app?accountNo=" + accountNo
				+ "&isOpen=" + (open ? "Y" : "N")
				+ (open ? "&limitAmt=" + FormatUtils.formatMoney(limit) : "");
		new HttpServ(this).getHttp2(url, new HttpResponse() {
			@Override
			public void success(int what, JSONObject data) {
				// The message follows the checkbox as it is when the reply arrives, not as it was
				// when the request was sent.
				ToastUtils.show(context, cb_avoid_pwd.isChecked() ? "免密支付已开启" : "免密支付已关闭");
				finish();
			}
		});
	}
}
