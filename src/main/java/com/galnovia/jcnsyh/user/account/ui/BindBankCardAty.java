/*
 * Binds a bank card to the account after the user verifies a phone number with a code. Tapping the
 * timer button sends a code for scene "06". The user then enters the phone number and the code,
 * which must pass local format checks. The server then verifies the code under the same scene. On
 * success the bind endpoint is called with the cardNo from the intent, the common fragment host
 * opens on page 3, and this screen finishes.
 */
package com.galnovia.jcnsyh.user.account.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.uicommon.ui.CommonFrgmAty;
import com.galnovia.jcnsyh.utils.ParamUtils;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.ValidateCodeUtils;
import com.galnovia.jcnsyh.utils.url.UrlUtils;
import com.galnovia.jcnsyh.view.FormView;
import com.galnovia.jcnsyh.view.TimeButton;

import org.json.JSONObject;

/**
 * 绑定银行卡
 */
public class BindBankCardAty extends BaseActivity {

    private Context context;

    private ImageView iv_bank_bg;

    private ImageView iv_bank_icon;

    private TextView tv_bank_name;

    private TextView tv_bankcard_type;

    private TextView tv_bankcard_number;

    private FormView fv_phonenumber;

    private FormView fv_validate_code;

    private TimeButton tbtn_validate_code;

    private Button btn_sure;

    private HttpServ httpServ;

    private String idType;

    private String idNum;

    private String realName;

    /**
     * Card number to bind, as received. It goes unmasked into the bind URL.
     */
    private String cardNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_bank_card);
        context = this;
        initView();
        initData();
        addEvent();
    }

    private void initView() {
        TextView tv_head_title = (TextView) findViewById(R.id.tv_head_title);
        tv_head_title.setText("绑定银行卡");
        iv_bank_bg = (ImageView) findViewById(R.id.iv_bank_bg);
        iv_bank_icon = (ImageView) findViewById(R.id.iv_bank_icon);
        tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
        tv_bankcard_type = (TextView) findViewById(R.id.tv_bankcard_type);
        tv_bankcard_number = (TextView) findViewById(R.id.tv_bankcard_number);
        fv_phonenumber = (FormView) findViewById(R.id.fv_phonenumber);
        fv_validate_code = (FormView) findViewById(R.id.fv_validate_code);
        tbtn_validate_code = (TimeButton) findViewById(R.id.tbtn_validate_code);
        btn_sure = (Button) findViewById(R.id.btn_sure);
    }

    private void initData() {
        httpServ = new HttpServ(context);
        ValidateCodeUtils.getCheckNum(context);
        idType = getIntent().getStringExtra("idType");
        idNum = getIntent().getStringExtra("idNum");
        realName = getIntent().getStringExtra("realName");
        cardNo = getIntent().getStringExtra("cardNo");
        // TODO 设置控件数据
        iv_bank_bg.setImageResource(R.drawable.nonghang_bg);
        iv_bank_icon.setImageResource(R.drawable.nonghang_ico);
        tv_bank_name.setText("中国农业银行");
        tv_bankcard_type.setText("储蓄卡");
        // The display goes through ParamUtils.maskBankCard, but the field keeps the value
        // exactly as it was passed in.
        tv_bankcard_number.setText(ParamUtils.maskBankCard(cardNo));
    }

    private void addEvent() {
        // 点击获取验证码
        tbtn_validate_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phonenumber = fv_phonenumber.getText();
                // The code is sent without checking the phone format first. "06" is the scene
                // value that checkCode must repeat below.
                ValidateCodeUtils.sendCode(context, phonenumber, "06");
            }
        });
        // 点击下一步
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phonenumber = fv_phonenumber.getText();
                String validate_code = fv_validate_code.getText();
                // The phone is checked with rule 1 and the code with rule 5 of
                // ParamUtils.isMatched. The first check that fails shows its toast, and nothing is
                // sent.
                if (!ParamUtils.isMatched(phonenumber, 1)) {
                    T.showShort(context, "请输入正确的手机号码");
                } else if (!ParamUtils.isMatched(validate_code, 5)) {
                    T.showShort(context, "请输入正确的验证码");
                } else {
                    // user is inherited from BaseActivity. bindCard runs only from the success
                    // callback, so a rejected code never reaches the bind request.
                    ValidateCodeUtils.checkCode(context, user.userType, phonenumber,
                            validate_code,
                            "06", new ValidateCodeUtils.CallBack() {
                                @Override
                                public void success() {
                                    // 绑卡
                                    bindCard();
                                }
                            });
                    // This toast is shown as soon as checkCode returns, without waiting for the
                    // verification result.
                    T.testShow(context, "下一步");
                }
            }
        });
    }

    /**
     * Public with a single View parameter, which is the signature a layout's android:onClick
     * attribute needs. It only closes the screen.
     */
    public void back(View v) {
        finish();
    }

    private void bindCard() {
        String url = UrlUtils.getInstance().bindCardFun() + "?cardNo=" + cardNo;
        httpServ.getHttp2(url, new HttpResponse() {
            @Override
            public void success(int what, JSONObject data) {
                // The cast holds because context was set to this activity. Finishing afterwards
                // means Back from the started page does not return to the bind form.
                CommonFrgmAty.start((Activity) BindBankCardAty.this.context, 3);
                BindBankCardAty.this.finish();
            }
        });
    }
}
