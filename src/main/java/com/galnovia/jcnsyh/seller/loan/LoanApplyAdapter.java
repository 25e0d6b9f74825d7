/*
 * Binds loan application rows to the item_financemall_list layout, reusing its three columns. The
 * left column shows the loan amount in units of 10,000 (万元), the middle shows the term in months,
 * and the right shows the application time. On every bind the submit area is hidden and the
 * status, description and rl_none views are shown. A click opens SellerLoanApplyFinishAty for that
 * application's applyCode with editType 2.
 */
package com.galnovia.jcnsyh.seller.loan;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.seller.ui.SellerLoanApplyFinishAty;
import com.galnovia.jcnsyh.uicommon.adapter.BaseListAdapter;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.ValidateUtils;

import java.util.HashMap;
import java.util.List;

public class LoanApplyAdapter extends BaseListAdapter<HashMap<String, String>> {

	public LoanApplyAdapter(Context context) {
        super(context, R.layout.item_financemall_list);
    }

    @Override
    public void bindView(View view, List<HashMap<String, String>> list, int pos) {

        TextView tvFinancialName = (TextView) findView(R.id.tv_finance_name);
        TextView tvLeftValue = (TextView) findView(R.id.tv_left_value);
        TextView tvLeftMonad = (TextView) findView(R.id.tv_left_monad);
        TextView tvLeftKey = (TextView) findView(R.id.tv_left_key);

        TextView tvMiddleValue = (TextView) findView(R.id.tv_middle_value);
        TextView tvMiddleMonad = (TextView) findView(R.id.tv_middle_monad);
        TextView tvMiddleKey = (TextView) findView(R.id.tv_middle_key);

        TextView tvRightValue = (TextView) findView(R.id.tv_right_value);
        TextView tvRightMonad = (TextView) findView(R.id.tv_right_monad);
        TextView tvRightKey = (TextView) findView(R.id.tv_right_key);


        // The show and hide calls run on every bind, so each row comes out in the application form
        // no matter what state its view was in before.
        view.findViewById(R.id.ll_finance_submit).setVisibility(View.GONE);
        TextView financeStatus=(TextView)view.findViewById(R.id.finance_status);
        financeStatus.setVisibility(View.VISIBLE);
        financeStatus.setText(getItem(pos).get("applyStatus"));
        view.findViewById(R.id.rl_none).setVisibility(View.VISIBLE);

        TextView bottomTipsTv=(TextView) view.findViewById(R.id.bottom_tips_tv);
        bottomTipsTv.setVisibility(View.VISIBLE);
        bottomTipsTv.setText(getItem(pos).get("applyDesc"));

        tvFinancialName.setText(getItem(pos).get("pdtName"));//产品名称
        // loanMoney is divided by 10000 to match the 万元 unit label; for example, "250000" becomes
        // 25.0 before formatMoney.
        double _temp= FormatUtils.parseValue(0.0, getItem(pos).get("loanMoney"))/10000;
        tvLeftValue.setText(FormatUtils.formatMoney(_temp));//金额
        tvLeftMonad.setText("万元");//金额
        tvLeftKey.setText("申贷金额");//金额


        String timeLimit = getItem(pos).get("timeLimit");//期限
        // "12个月" is shown as "12", a bare "6" stays "6", and anything else, such as "0" or "一年",
        // shows "-".
        if(ValidateUtils.matchesRegex(timeLimit, "^[1-9]\\d*个月$")){
            timeLimit = timeLimit.replace("个月","");
            tvMiddleValue.setText(timeLimit);
        }else if(ValidateUtils.matchesRegex(timeLimit, "^[1-9]\\d*$")){
            tvMiddleValue.setText(timeLimit);
        }else{
            tvMiddleValue.setText("-");
        }

        // The unit label stays "个月" even when the value shown is "-".
        tvMiddleMonad.setText("个月");//期限
        tvMiddleKey.setText("期限");//期限

        // The right value is hidden, and the right unit view holds the raw createTime string
        // instead.
        tvRightValue.setVisibility(View.GONE);

        tvRightMonad.setText(getItem(pos).get("createTime"));//时间
        tvRightKey.setText("申请时间");//申请时间

        bindClickListener(view);
    }

    @Override
    protected void onItemClick2(View view, int pos) {
        Intent intent = new Intent(context, SellerLoanApplyFinishAty.class);
        intent.putExtra("applyCode", getItem(pos).get("applyCode"));
        // editType is passed as an int extra, not a string.
        intent.putExtra("editType", 2);
        context.startActivity(intent);

    }
}
