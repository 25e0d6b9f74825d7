/*
 * Shows the result screen after a bill check. The fragment reads a numeric type, and for type 1
 * also a date, from its arguments. It fills a title and a description from them and closes its
 * host activity when the left button is tapped. initViews looks up the views first, then fills the
 * text, then wires the listener, because both later steps need the views.
 */
package com.galnovia.jcnsyh.seller.checking.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseFragment;

public class ReconcileResultFrgm extends BaseFragment implements
        View.OnClickListener {

    private TextView tv_result, tv_desc, tbtn_left;
    private int type;

    @Override
    public int getLayoutId() {
        return R.layout.frgm_reconcileresult;
    }

    @Override
    public void initViews() {
        initView();
        initdata();
        addEvent();
    }

    private void initView() {
        tv_result = (TextView) findView(R.id.tv_result);
        tv_desc = (TextView) findView(R.id.tv_desc);
        tbtn_left = (TextView) findView(R.id.tbtn_left);
    }

    private void initdata() {
        Bundle bundle = getArguments();
        // Type 1 means the bill for the given date was checked, and type 2 means an error report
        // was submitted. Any other value leaves both text views with their layout text.
        type = bundle.getInt("type");
        if (type == 1) {
            tv_result.setText("完成对账");
            String date = bundle.getString("date");
            tv_desc.setText("您已完成" + date + "日账单的核对！");
        } else if (type == 2) {
            tv_result.setText("提交成功");
            tv_desc.setText("我行会尽快与您联系，完成差错账单核对！");
        }
    }

    private void addEvent() {
        tbtn_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finishActivity();
    }

}
