/*
 * Withdraws money from a deposit whose code and amount arrive as intent extras. On start it shows
 * the balance, caps the input at that amount and loads the bound bank card, opening the bank card
 * screen if the server answers with error 40036. The withdraw button stays disabled while the
 * input is empty; on click it checks the amount rule and then asks for the pay password.
 * onActivityResult passes the returned payAuthId to submitWithdraw, which sends the deposit code,
 * amount and that id, then closes the screen on success.
 */
package com.galnovia.jcnsyh.seller.etreasure;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity2;
import com.galnovia.jcnsyh.user.account.ui.MyBankCardAty;
import com.galnovia.jcnsyh.utils.ApiConfig;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.ImageUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.view.CommonDialog;
import com.galnovia.jcnsyh.view.FormView;
import com.galnovia.jcnsyh.uicommon.ui.CheckPhonePasswrodActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class EtreasureWithdrawActivity extends BaseActivity2 implements View.OnClickListener
{
    private Intent intent;

    private String depositCode = ""; //存单代码
    private String depositAmount = ""; //存单金额

    private LinearLayout backLayout;
    private ImageView bankIcon;
    private TextView bankNameText;
    private TextView cardNumberText;
    private FormView withdrawInput;
    private TextView balanceText;
    private TextView allWithdrawText;
    private Button withdrawButton;
    private TextView helpText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_etreasure_withdraw);
        initViews();
        loadBankCard();
        bindListeners();
    }

    private void initViews()
    {
        intent = getIntent();
        depositCode = intent.getStringExtra("depositCode");
        depositAmount = intent.getStringExtra("depositAmt");
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        bankIcon = (ImageView) findViewById(R.id.iv_bank_ico);
        bankNameText = (TextView) findViewById(R.id.tv_bank_name);
        cardNumberText = (TextView) findViewById(R.id.tv_card_number);
        withdrawInput = (FormView) findViewById(R.id.fv_withraw_cash);
        balanceText = (TextView) findViewById(R.id.tv_balances_money);
        allWithdrawText = (TextView) findViewById(R.id.tvbtn_all_withdraw);
        withdrawButton = (Button) findViewById(R.id.btn);
        helpText = (TextView) findViewById(R.id.tvbtn_withdraw_help);

        balanceText.setText("存单余额¥" + FormatUtils.formatMoney(depositAmount));

        // The cap is the formatted deposit amount turned back into a double, so the input's
        // maximum matches the balance shown above it.
        withdrawInput.setMaxMoney(Double.valueOf(FormatUtils.formatMoney(depositAmount)));
    }

    private void bindListeners()
    {
        backLayout.setOnClickListener(this);
        allWithdrawText.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
        helpText.setOnClickListener(this);

        withdrawInput.setChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Enables the button whenever the field has any text; the amount itself is checked
                // only on click.
                if (s.length() > 0)
                {
                    withdrawButton.setEnabled(true);
                }
                else
                {
                    withdrawButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tvbtn_all_withdraw:
                // Filling the field with the whole balance lets the user use the exception in the
                // click rule that allows amounts under 1000 when they equal the full deposit.
                withdrawInput.setText(FormatUtils.formatMoney(depositAmount));
                break;
            case R.id.btn:
                double transAmt = FormatUtils.parseValue(0.00D, withdrawInput.getText());
                // A withdrawal passes when it is at least 1000 or exactly the whole deposit.
                // Example with a deposit of 800: entering 500 gives 500-1000 < 0 and 500 ≠ 800, so
                // the toast shows; entering 800 matches the deposit and proceeds; 1000 passes
                // because 1000-1000 is not below zero.
                if ((transAmt - 1000.00D < 0) && (transAmt != FormatUtils.parseValue(0.00D, depositAmount)))
                {
                    ToastUtils.show(activityContext, "提现金额需大于1000元或者全部提现");
                    return;
                }
                // 先校验支付密码，结果在 onActivityResult 中返回
                PayHelper.verifyPayPassword();
                break;
            case R.id.tvbtn_withdraw_help:
                showHelpDialog();
                break;
            default:
                break;
        }
    }

    private void showHelpDialog()
    {
        CommonDialog.Builder builder = new CommonDialog.Builder(activityContext);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        // The dialog only informs; both buttons just dismiss it.
        builder.setTitle("预计3个工作日内到账，有时因系统维护到账时间会有所延迟。");
        builder.buildDialog(R.layout.dialog_certificate_layout, R.id.ivContent, R.id.sure_tv, R.id.cancel_tv).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                String str = data.getStringExtra("payAuthId");//str即为回传的值
                // CANCELED_AUTH_ID means the password step was abandoned, so nothing is sent.
                if (CheckPhonePasswrodActivity.CANCELED_AUTH_ID.equals(str)) {
                    break;
                }
                submitWithdraw(str);
                break;
            default:
                break;
        }
    }

    private void loadBankCard()
    {
        HttpHelper.get(ApiConfig.ServerUrls.CardUrls.craditPhonoCover, new ResponseCallback()
        {

            @Override
            public void handleError(String code, String message)
            {
                super.handleError(code, message);
                // The base error handling runs first, and code 40036 then also opens
                // MyBankCardAty.
                if ("40036".equals(code))
                {
                    startActivity(new Intent(activityContext, MyBankCardAty.class));
                }
            }

            @Override
            public void onSuccess(JSONObject response) throws JSONException
            {
                String bankLogo = getString(response, "bankLogo");
                String bankName = getString(response, "bankName");
                String cardNo = getString(response, "cardNo");
                ImageUtils.displayImageWithPlaceholder(bankLogo, bankIcon, R.drawable.my_defult_banklogo);
                int length = cardNo.length();
                // Shows only the last four characters, e.g. a card number ending in 1234 becomes
                // 尾号1234; numbers shorter than four characters are shown whole.
                cardNumberText.setText("尾号" + (length >= 4 ? cardNo.substring(length - 4) : cardNo));
                bankNameText.setText(bankName);
            }
        });
    }

    /**
     * 提交提现
     */
    private void submitWithdraw(String taskKey)
    {
        // The amount sent is the raw input text, not a formatted value, and the payAuthId from the
        // password screen goes with it; a successful reply shows a toast and closes the screen.
        HttpHelper.get(ApiConfig.ServerUrls.CardUrls.sendCaptcha + "?depositCode=" + depositCode + "&withdrawMoney=" +
                withdrawInput.getText() + "&payAuthId=" + taskKey, new ResponseCallback()
        {
            @Override
            public void onSuccess(JSONObject response) throws JSONException
            {
                ToastUtils.show(activityContext, "提现成功");
                finish();
            }
        });
    }
}
