/*
 * Shows the outcome of a payment from the intent extras payResult, payTarget and payWay. 65536
 * shows the success layout, 131072 shows the failure layout, and any other value shows a neutral
 * "支付完成". The bundle in PayUtils.pendingBundle is captured into payData when the instance is
 * built. onDestroy clears the shared slot unless the activity is only being recreated. setButton
 * is the common helper that styles the bottom buttons and attaches their listeners.
 */
package com.galnovia.jcnsyh.pay.ui;

import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.base.actions.Navigator;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.utils.PayUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.view.ListViewForScrollView;
import com.galnovia.jcnsyh.view.TitleView;

/**
 * @category 支付完成，显示付款信息
 */
public class PayFinishActivity extends BaseActivity {

	/*****************************************************************************
	 * 变量初始化
	 *****************************************************************************/

	private TitleView titleView;
	/** 状态图标 */
	private ImageView resultIcon;
	/** 结果 */
	private TextView resultText;
	/** 支付金额 */
	private TextView moneyText;
	/** 文字描述 */
	private TextView descText;

	/** 按钮1 */
	private TextView leftButton;
	/** 按钮2 */
	private TextView rightButton;
	/** 分隔线 */
	private View divider;

	/** 收支详情 */
	private ListViewForScrollView infoList;

	/*****************************************************************************
	 * 其他变量
	 *****************************************************************************/

	/** 控制界面转向 */
	private Navigator resultController;
	private PayFinishActivity self = this;

	private FragmentManager fragmentManager;

	/** 支付方式 */
	private int payWay;

	/** 支付结果 */
	private int payResult;

	/** 支付目标 */
	private int payTarget;

	private int colorDark = Color.parseColor("#22222d");
	private int colorMain = ColorUtils.getColorCompat(R.color.mainColor);
	private int colorRed = Color.parseColor("#ff3c00");

	private int bgBlack = R.drawable.border_black_4pix_corners;
	private int bgRed = R.drawable.border_red_4pix_orange_corners;
	private int bgRedPlain = R.drawable.border_red_4pix_corners;

	/**
	 * Field initializers run before onCreate, so this captures whatever PayActivity left in the
	 * shared slot at the moment this screen is constructed.
	 */
	private Bundle payData = PayUtils.pendingBundle;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pay_finish);
		this.initViews();
		// initFromIntent writes into the views, so initViews has to run first.
		this.initFromIntent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared bundle so a later payment does not see this one's data. This instance
		// keeps its own payData reference; a recreated screen still needs the bundle.
		if (!isChangingConfigurations()) {
			PayUtils.pendingBundle = null;
		}
	}

	private void initFromIntent() {
		resultController = new Navigator(self);

		// getExtras can return null when the intent has no extras, and the reads below would then
		// throw.
		Bundle resultData = getIntent().getExtras();
		// getInt returns 0 for a missing key. A launch without "payResult" therefore falls into
		// the neutral branch.
		payResult = resultData.getInt("payResult");
		payTarget = resultData.getInt("payTarget");
		payWay = resultData.getInt("payWay");

		if (payResult == 65536) {// 支付成功状态
			this.showSuccess();
		} else if (payResult == 131072) {// 支付失败
			this.showFailure();
		} else {
			titleView.setName("支付完成");
			resultText.setText("支付完成");
			resultIcon.setImageResource(R.drawable.icon_pay_success);
			ToastUtils.show(self, "支付完成");
		}

	}

	/**
	 * @category 显示成功支付
	 */
	private void showSuccess() {

		// With no captured bundle, a success result changes nothing on screen, and the layout's
		// defaults stay visible.
		if (null != this.payData) {
			// This switch has only a default case, so every payTarget gets the same success
			// screen.
			switch (payTarget) {
			default:
				showSuccessButtons();
				titleView.setName("支付成功");
				resultText.setText("支付成功");
				resultIcon.setImageResource(R.drawable.icon_pay_success);
				ToastUtils.show(self, "支付成功");
				break;
			}
		}

	}

	/**
	 * 控制成功支付的按钮显示
	 */
	private void showSuccessButtons() {
		this.descText.setVisibility(View.VISIBLE);

		// leftButton
		setButton(leftButton, "返回首页", colorDark, bgBlack, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultController.openHome();
				finish();
			}
		});

		// The "查看订单" button is made visible and styled, but its listener does nothing.
		setButton(rightButton, "查看订单", colorMain, bgRed, new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	/**
	 * @category 显示失败支付
	 */
	private void showFailure() {
		// leftButton
		setButton(leftButton, "返回首页", colorDark, bgBlack, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultController.openHome();
				finish();
			}
		});

		// In the failure layout only the left button is configured, and the right button keeps
		// whatever the layout gives it.
		resultText.setTextColor(this.getResources().getColor(R.color.mainColor));
		switch (payTarget) {
		default:
			titleView.setName("支付失败");
			resultText.setText("支付失败");
			resultIcon.setImageResource(R.drawable.icon_pay_fail);
			ToastUtils.show(self, "支付失败");
			break;
		}
	}

	/**
	 * 设置按钮的text，visibility，textColor，bgResId，onClickListener
	 * 
	 * @param button
	 *            按钮
	 * @param text
	 *            文字
	 * @param txtColor
	 *            文字颜色
	 * @param bgResId
	 *            背景
	 */
	private void setButton(TextView button, String text, int txtColor, int bgResId, View.OnClickListener onClickListener) {

		// A null button is ignored. Null or empty text leaves the current text and visibility
		// alone, a bgResId of -1 keeps the current background, and a null listener keeps any
		// existing one.
		if (button != null) {

			if (text != null && !text.equals("")) {
				button.setText(text);
				button.setVisibility(View.VISIBLE);
			}

			try {
				button.setTextColor(txtColor);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (bgResId != -1) {
				button.setBackgroundResource(bgResId);
			}

			if (onClickListener != null) {
				button.setOnClickListener(onClickListener);
			}
		}

	}

	/*****************************************************************************
	 * initViews
	 *****************************************************************************/
	private void initViews() {

		titleView = (TitleView) findViewById(R.id.tit);

		resultIcon = (ImageView) findViewById(R.id.iv_result);

		resultText = (TextView) findViewById(R.id.tv_result);

		moneyText = (TextView) findViewById(R.id.tv_money);
		descText = (TextView) findViewById(R.id.tv_desc);

		leftButton = (TextView) findViewById(R.id.tbtn_left);
		rightButton = (TextView) findViewById(R.id.tbtn_right);

		divider = findViewById(R.id.v_divider);

		infoList = (ListViewForScrollView) findViewById(R.id.lv_info);

		fragmentManager = getFragmentManager();
	}

}
