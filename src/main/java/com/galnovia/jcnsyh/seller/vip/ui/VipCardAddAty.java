/*
 * Form for creating or editing a VIP card type. The intent's editType picks the mode: 3 prefills
 * the fields from a serialized VipCardBean and keeps its cardCode, and any other value starts from
 * an empty bean. Every form field reports text changes to afterTextChanged, which enables submit
 * only when all fields are valid and the discount lies in (0, 10]. Submitting copies the fields
 * into the bean and builds a GET URL with each value as a query parameter. On success it opens
 * VipCardListAty and closes this screen.
 */
package com.galnovia.jcnsyh.seller.vip.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.seller.vip.bean.VipCardBean;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.FormView;
import com.galnovia.jcnsyh.view.TitleView;
import com.galnovia.jcnsyh.view.popup.ListPopup;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONObject;

/**
 * vip卡
 */
public class VipCardAddAty extends BaseActivity implements TextWatcher, View.OnClickListener {

    private Context context;

    private TitleView titleView;
    private FormView cardTypeView;
    private FormView discountView;
    private FormView chargeMoneyView;
    private FormView shopGiveMoneyView;
    private FormView consumeMoneyView;
    private FormView scoreGiveView;
    private FormView consumeTotalMoneyView;
    private Button submitButton;

    private VipCardBean vipCardBean;
    private ListPopup popup;
    /**
     * Defaults to 1; 3 means editing an existing card and switches the request to opType 02 with
     * the card code.
     */
    private int editType = 1;
    /**
     * Level sent to the server: set from the chosen card name in updateCardLevel or from the bean
     * when editing, and replaced by 99 at submit when it is 0.
     */
    private int cardLevel = 10;
    private String cardCode = "";
    /**
     * Turns the entered discount, given out of 10, into a rate; 8.5 becomes 0.85.
     */
    private BigDecimal divisor = new BigDecimal(10);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_vipcard);
        context = this;
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.tit);
        cardTypeView = (FormView) findViewById(R.id.fv_card_type);
        discountView = (FormView) findViewById(R.id.fv_discount);
        chargeMoneyView = (FormView) findViewById(R.id.fv_charge_money);
        shopGiveMoneyView = (FormView) findViewById(R.id.fv_shop_give_money);
        consumeMoneyView = (FormView) findViewById(R.id.fv_consume_money);
        scoreGiveView = (FormView) findViewById(R.id.fv_score_give);
        consumeTotalMoneyView = (FormView) findViewById(R.id.fv_consume_total_money);
        submitButton = (Button) findViewById(R.id.btn);
    }

    private void initData() {
        // The string array passed as cardLeves becomes the popup's list of choices.
        String[] cardLeves = (String[]) getIntent().getSerializableExtra("cardLeves");
        popup = new ListPopup(context);
        popup.showChoices(true, new ListPopup.ItemSelectListener() {

            @Override
            public void onItemSelected(int position, String text) {
                // The position is stored first, but updateCardLevel overwrites it right away based
                // on the chosen text.
                cardLevel = position;
                cardTypeView.setText(text);
                updateCardLevel(cardTypeView.getText());
            }
        }, cardLeves);
    
        editType = getIntent().getIntExtra("editType", 1);
        // 3: edit an existing card
        if (editType == 3) {
            vipCardBean = (VipCardBean) getIntent().getSerializableExtra("vipCardAddBean");
            cardCode = vipCardBean.cardCode;
            // Integer.valueOf throws NumberFormatException if the stored level is not an integer
            // string.
            cardLevel = Integer.valueOf(vipCardBean.cardLevel);
            cardTypeView.setText(vipCardBean.cardType);
            discountView.setText(vipCardBean.discount);
            chargeMoneyView.setText(vipCardBean.chargeAmt);
            shopGiveMoneyView.setText(vipCardBean.rewardAmt);
            consumeMoneyView.setText(vipCardBean.conRewardAmt);
            scoreGiveView.setText(vipCardBean.conRewardScore);
            consumeTotalMoneyView.setText(vipCardBean.consumeTotalMoney);

            // Listeners are attached only after initData, so the setText calls above never reach
            // afterTextChanged; submit is therefore enabled here directly for the prefilled form.
            submitButton.setEnabled(true);
        } else {
            vipCardBean = new VipCardBean();
        }
    }

    private void initListeners() {
        submitButton.setOnClickListener(this);
        cardTypeView.setChangedListener(this);
        discountView.setChangedListener(this);
        chargeMoneyView.setChangedListener(this);
        shopGiveMoneyView.setChangedListener(this);
        consumeMoneyView.setChangedListener(this);
        scoreGiveView.setChangedListener(this);
        consumeTotalMoneyView.setChangedListener(this);

        cardTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the card type field toggles the popup: a second click while it is
                // showing dismisses it.
                if (popup.isShowing()) {
                    popup.dismiss();
                } else {
                    popup.showDimmed(cardTypeView, cardTypeView);
                }
            }
        });

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Because && short-circuits, the discount is parsed only after discountView.isValid()
        // passes; e.g. 8.5 and 10 enable submit, while 0 and 12 keep it disabled.
        if (cardTypeView.isValid() && discountView.isValid() && (Float.parseFloat(discountView.getText()) > 0
                && Float.parseFloat(discountView.getText()) <= 10.0) && chargeMoneyView.isValid()
                && shopGiveMoneyView.isValid() && consumeMoneyView.isValid()
                && scoreGiveView.isValid() && consumeTotalMoneyView.isValid()) {

            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn:
                fillBeanFromForm();
                break;
            default:
                break;
        } 
    }

    private void fillBeanFromForm() {
        // The bean's cardLevel receives the card type text, but submit sends the cardLevel field
        // instead.
        vipCardBean.cardLevel = cardTypeView.getText();
        vipCardBean.discount = discountView.getText();
        vipCardBean.chargeAmt = chargeMoneyView.getText();
        vipCardBean.rewardAmt = shopGiveMoneyView.getText();// 开卡赠送金额
        vipCardBean.conRewardAmt = consumeMoneyView.getText();// 消费赠送金额
        vipCardBean.conRewardScore = scoreGiveView.getText();// 消费赠送积分
        vipCardBean.consumeTotalMoney = consumeTotalMoneyView.getText();

        submit();
    }

    private void updateCardLevel(String cardType) {
        // Maps the card name to a level: 钻石卡 gives 3, 铂金卡 2, 黄金卡 1, and any other name 99.
        if ("钻石卡".equals(cardType)) {
            cardLevel = 3;
        } else if ("铂金卡".equals(cardType)) {
            cardLevel = 2;
        } else if ("黄金卡".equals(cardType)) {
            cardLevel = 1;
        } else {
            cardLevel = 99;
        }
    }

    private void submit() {
        StringBuffer url = new StringBuffer();
        url.append(ServerUrls.OrderUrls.queryHotCityRequest);

        // opType 02 edits the card given by cardCode; 01 creates a new one.
        if (editType == 3) {
            url.append("?opType=02");
            url.append("&cardCode=" + cardCode);
        } else {
            url.append("?opType=01");
        }
        // A level of 0 is sent as 99, the same value updateCardLevel gives to unknown names.
        if (cardLevel == 0) {
            cardLevel = 99;
        }

        url.append("&cardLevel=").append(cardLevel);
        // The discount is divided by 10 and rounded half-up to two places: 8.5 gives 0.85, 9 gives
        // 0.90, 8.55 gives 0.86.
        url.append("&discountRate=").append(new BigDecimal(vipCardBean.discount).divide(divisor, 2, RoundingMode.HALF_UP).toString());
        // The remaining amounts are appended exactly as typed, without conversion.
        url.append("&chargeAmt=").append(vipCardBean.chargeAmt);
        url.append("&rewardAmt=").append(vipCardBean.rewardAmt);
        url.append("&conRewardAmt=").append(vipCardBean.conRewardAmt);
        url.append("&conRewardScore=").append(vipCardBean.conRewardScore);
        url.append("&consumeTotalMoney=").append(vipCardBean.consumeTotalMoney);
        HttpHelper.get(url.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                ToastUtils.show(context, "操作成功");
                Intent intent = new Intent(context, VipCardListAty.class);
                // editType is passed on to the list screen, which is started fresh while this form
                // finishes.
                intent.putExtra("editType", editType);
                startActivity(intent);
                finish();
            }
        });
    }

}
