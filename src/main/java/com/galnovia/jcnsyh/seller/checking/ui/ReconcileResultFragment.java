/*
 * Shows the outcome screen after a bill check. The integer "type" in the fragment arguments picks
 * the message: type 1 shows the bill "date" argument inside a sentence, and type 2 shows a fixed
 * follow-up notice. The left button closes the host activity.
 */
package com.galnovia.jcnsyh.seller.checking.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseFragment;

public class ReconcileResultFragment extends BaseFragment implements View.OnClickListener {

    /** 对账类型,1对账，2纠错 */
    private int type;

    private TextView resultText;
    private TextView descText;
    private TextView leftButton;

    @Override
    public int getLayoutId() {
        return R.layout.frgm_reconcileresult;
    }

    @Override
    public void initViews() {
        bindViews();
        // Runs after bindViews because it writes into the text views that bindViews looks up.
        showResult();
        bindListeners();
    }

    private void bindViews() {
        resultText = (TextView) findView(R.id.tv_result);
        descText = (TextView) findView(R.id.tv_desc);
        leftButton = (TextView) findView(R.id.tbtn_left);
    }

    private void showResult() {
        // The arguments must be set before the view is built. A type other than 1 or 2 leaves both
        // texts as the layout defines them.
        Bundle bd = getArguments();
        type = bd.getInt("type");
        if (type == 1) {
            resultText.setText("");
            String date = bd.getString("date");
            descText.setText(date + "日账单的核对！");
        } else if (type == 2) {
            resultText.setText("");
            descText.setText("我行会尽快与您联系，完成差错账单核对！");
        }
    }

    private void bindListeners() {
        leftButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finishActivity();
    }
}
