/*
 * Shows a score balance passed in the fragment arguments under "score". getLayoutId and initViews
 * override BaseFragment; initViews finds the views, builds the text and then wires the left
 * button, which finishes the activity.
 */
package com.galnovia.jcnsyh.user.account.ui;

import android.view.View;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseFragment;
import com.galnovia.jcnsyh.utils.DensityUtil;
import com.galnovia.jcnsyh.utils.SpannableUtils;

public class ScoreResultFragment extends BaseFragment implements
		View.OnClickListener {
	private TextView moneyView;
	private TextView leftButton;

	@Override
	public int getLayoutId() {
		return R.layout.frgm_bundintegralresult;
	}

	@Override
	public void initViews() {
		findViews();
		showScore();
		bindListeners();
	}

	private void findViews() {
		moneyView = (TextView) findView(R.id.tv_money);
		leftButton = (TextView) findView(R.id.tbtn_left);
	}

	/**
	 * The text is two spans: the label at 14sp and the score appended at 24sp, each converted to
	 * pixels; getArguments() must hold "score".
	 */
	private void showScore() {
		moneyView.setText(SpannableUtils.buildSpannableWithSize("积分余额", DensityUtil.spToPx(activity, 14.0F)));
		String score = getArguments().getString("score");
		moneyView.append(SpannableUtils.buildSpannableWithSize(score, DensityUtil.spToPx(activity, 24.0F)));
	}

	private void bindListeners() {
		leftButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only leftButton is registered, so any click here closes the host activity.
		finishActivity();
	}
}
