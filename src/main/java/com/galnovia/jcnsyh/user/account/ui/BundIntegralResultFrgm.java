/*
 * Result page that shows the points balance passed in as the "score" argument, and closes its host
 * activity when the left button is tapped. The text is the label "积分余额" at 14sp, followed by the
 * score at 24sp, each converted to pixels for TextUtil.getText.
 */
package com.galnovia.jcnsyh.user.account.ui;

import android.view.View;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseFragment;
import com.galnovia.jcnsyh.utils.DensityUtil;
import com.galnovia.jcnsyh.utils.TextUtil;

/**
 * 绑定积分结果
 */
public class BundIntegralResultFrgm extends BaseFragment implements
        View.OnClickListener {

    private TextView tv_money;

    private TextView tbtn_left;

    @Override
    public int getLayoutId() {
        return R.layout.frgm_bundintegralresult;
    }

    @Override
    public void initViews() {
        initView();
        initdata();
        addEvent();
    }

    private void initView() {
        tv_money = (TextView) findView(R.id.tv_money);
        tbtn_left = (TextView) findView(R.id.tbtn_left);

    }

    private void initdata() {

        tv_money.setText(TextUtil.getText("积分余额",
                DensityUtil.sp2px(mContext, 14.0F)));
        // getArguments() is null when the fragment was created without arguments, and this line
        // would then throw. A missing "score" key gives null.
        String score = getArguments().getString("score");
        tv_money.append(TextUtil.getText(score,
                DensityUtil.sp2px(mContext, 24.0F)));
    }

    private void addEvent() {
        tbtn_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finishActivity();
    }
}
