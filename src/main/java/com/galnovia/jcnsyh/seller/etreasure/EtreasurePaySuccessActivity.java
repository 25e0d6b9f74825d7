/*
 * Shows the result of a completed purchase: the amount passed in as totalMoney fills three money
 * fields and createTime fills the time field. Back and the right button close this screen together
 * with any open confirm-payment screen and deposit screen, reached through their static instance
 * fields. The left button opens pay details through PayHelper and closes only this screen.
 */
package com.galnovia.jcnsyh.seller.etreasure;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity2;
import com.galnovia.jcnsyh.utils.FormatUtils;

/**
 * 申购交易成功界面
 */
public class EtreasurePaySuccessActivity extends BaseActivity2 implements View.OnClickListener
{
    private Intent intent;

    private LinearLayout backLayout;
    private ImageView resultIcon;
    private TextView resultText;
    private TextView moneyText;
    private TextView leftButton;
    private TextView rightButton;
    private TextView electronicMoneyText;
    private TextView payMoneyText;
    private TextView timeText;

    /**
     * Replaced in initViews by the totalMoney intent extra before anything is drawn, so this
     * default is never displayed.
     */
    private String totalMoney = "0.00";

    private String createTime;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_etreasure_paysuccsee);
        initViews();
        bindListeners();
    }

    private void initViews()
    {
        intent = getIntent();
        // The same string is formatted into the total, electronic-money and paid-money fields
        // below.
        totalMoney = intent.getStringExtra("totalMoney");

        createTime = intent.getStringExtra("createTime");
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        resultIcon = (ImageView) findViewById(R.id.iv_result);
        resultText = (TextView) findViewById(R.id.tv_result);
        moneyText = (TextView) findViewById(R.id.tv_money);
        leftButton = (TextView) findViewById(R.id.tbtn_left);
        rightButton = (TextView) findViewById(R.id.tbtn_right);
        electronicMoneyText = (TextView) findViewById(R.id.tv_emoney);
        payMoneyText = (TextView) findViewById(R.id.tv_paymoney);
        timeText = (TextView) findViewById(R.id.tv_time);
        moneyText.setText("¥" + FormatUtils.formatMoney(totalMoney));
        electronicMoneyText.setText("¥" + FormatUtils.formatMoney(totalMoney));
        payMoneyText.setText("¥" + FormatUtils.formatMoney(totalMoney));

        timeText.setText(createTime);
    }

    private void bindListeners()
    {
        backLayout.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Both cases share this branch; each static reference is checked for null because
            // those screens may already be gone.
            case R.id.ll_back:
            case R.id.tbtn_right:
                finish();
                if (EtreasureSurePayActivity.currentInstance != null)
                {
                    EtreasureSurePayActivity.currentInstance.finish();
                }
                if (EtreasureDepositActivity.instance != null)
                {
                    EtreasureDepositActivity.instance.finish();
                }
                break;
            case R.id.tbtn_left:
                // Opens the detail view first and then finishes; this branch leaves the earlier
                // payment screens open.
                PayHelper.openPayDetail();
                finish();
                break;
            default:
                break;
        }
    }
}
