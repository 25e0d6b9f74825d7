/*
 * Shows one already-bound bank card and lets the user unbind it. onCreate calls initView, initData
 * and addEvent in that order: initData writes into the views that initView looks up, and
 * addEvent's dialog uses the cardNo that initData stores. The bank name, card type, colour, icon
 * URL and number all come from intent extras, and the screen fetches nothing to display.
 * Confirming the title bar's right-hand action sends the card number to the remove endpoint and,
 * on success, closes the screen.
 */
package com.galnovia.jcnsyh.user.account.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.ImageUtils;
import com.galnovia.jcnsyh.utils.ParamUtils;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.ValidateCodeUtils;
import com.galnovia.jcnsyh.utils.url.UrlUtils;
import com.galnovia.jcnsyh.view.CommonDialog;
import com.galnovia.jcnsyh.view.TitleView;
import com.galnovia.jcnsyh.view.drawable.BankCardBgDrawable;

import org.json.JSONObject;

/**
 * 银行卡详情
 */
public class BankCardDetailAty extends BaseActivity {
    private Context context;

    private TitleView tit;

    private ImageView iv_bank_bg;

    private ImageView iv_bank_icon;

    private TextView tv_bank_name;

    private TextView tv_bankcard_type;

    private TextView tv_bankcard_number;

    private HttpServ httpServ;

    /**
     * Full card number as received from the intent. Only the on-screen text is masked, and this
     * raw value is what the unbind request sends.
     */
    private String cardNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_card_detail);
        context = this;
        initView();
        initData();
        addEvent();
    }

    private void initView() {
        tit = (TitleView) findViewById(R.id.tit);
        iv_bank_bg = (ImageView) findViewById(R.id.iv_bank_bg);
        iv_bank_icon = (ImageView) findViewById(R.id.iv_bank_icon);
        tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
        tv_bankcard_type = (TextView) findViewById(R.id.tv_bankcard_type);
        tv_bankcard_number = (TextView) findViewById(R.id.tv_bankcard_number);
    }

    private void initData() {
        httpServ = new HttpServ(context);
        ValidateCodeUtils.getCheckNum(context);
        String bankName = getIntent().getStringExtra("bankName");
        String cardType = getIntent().getStringExtra("cardType");
        String bgColor = getIntent().getStringExtra("bgColor");
        String icoUrl = getIntent().getStringExtra("icoUrl");
        cardNo = getIntent().getStringExtra("cardNo");
        tv_bank_name.setText(bankName);
        tv_bankcard_type.setText(cardType);
        tv_bankcard_number.setText(ParamUtils.maskBankCard(cardNo));
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, such as
        // anything other than a "#RRGGBB"-style value. A bad bgColor extra therefore ends onCreate
        // here.
        iv_bank_bg.setImageDrawable(new BankCardBgDrawable(context, Color
                .parseColor(bgColor)));
        ImageUtils.displayImageWithPlaceholder(icoUrl, iv_bank_icon, R.drawable.nonghang_ico);
    }

    private void addEvent() {
        tit.setListener(new TitleView.TitleListener() {
            @Override
            public void onRightClick(Context context) {
                CommonDialog.Builder builder = new CommonDialog.Builder(context);
                builder.setMessage("你确定要解除绑定该银行卡吗？");
                // The confirm label is on the negative button and the cancel label on the positive
                // one, so the negative handler is the one that unbinds.
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCard(cardNo);
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        });
    }

    /**
     * Appends cardNo to the remove-card URL as a plain query parameter. Only success is handled
     * here: it shows a "解绑成功" (unbound) toast and finishes the activity.
     */
    private void deleteCard(String cardNo) {
        String url = UrlUtils.getInstance().removeBankCard() + "?cardNo=" + cardNo;
        httpServ.getHttp2(url, new HttpResponse() {
            @Override
            public void success(int what, JSONObject data) {
                T.showShort(BankCardDetailAty.this.context, "解绑成功");
                BankCardDetailAty.this.finish();
            }
        });
    }

}
