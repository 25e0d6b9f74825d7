/*
 * Shows the result of a withdrawal, using the JSON string in the "data" extra and the logo URL in
 * the "bankLogo" extra that WithdrawCashAty puts there. initData parses the bank name, the amount
 * and a paramList array of name/value entries, which a KeyValueAdapter lists. Every view is filled
 * only after parsing has finished. If a JSONException is thrown, the stack trace is printed and
 * the views stay as the layout left them.
 */
package com.galnovia.jcnsyh.user.account.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.adapter.pair.KeyValue;
import com.galnovia.jcnsyh.uicommon.adapter.pair.KeyValueAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.ImageUtils;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawSuccessAty
        extends BaseActivity {
    private TextView moneyView, bankNameView;
    private ImageView logoView;
    private ListViewForScrollView infoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_withdraw_success);
        this.initViews();
        this.initData();
        this.initListeners();
    }

    private void initViews() {
        logoView = (ImageView) findViewById(R.id.iv_ico);
        bankNameView = (TextView) findViewById(R.id.tv_bank_name);
        moneyView = (TextView) findViewById(R.id.tv_money);
        infoList = (ListViewForScrollView) findViewById(R.id.lv_info);
    }

    private void initData() {
        try {
            String jsonText = getIntent().getStringExtra("data");
            String bankLogoUrl = getIntent().getStringExtra("bankLogo");
            JSONObject json = new JSONObject(jsonText);
            String bankName = ResponseCallback.getString(json,
                    "cardBankName");//开户行名称
            // "¥0.00" is passed as the first argument of getValue, alongside the withdrawMoney
            // key.
            String money = ResponseCallback.getValue("¥0.00",
                    json, "withdrawMoney");//提现金额

            JSONArray paramList = ResponseCallback.getArray(json,
                    "paramList");
            List<KeyValue> listData = new ArrayList<KeyValue>();
            // Rows keep the array's order, one per entry, built from its "name" and "value"
            // strings; two entries give two rows.
            for (int i = 0; i < paramList.length(); i++) {
                String name = ResponseCallback.getString(paramList.getJSONObject(i),
                        "name");
                String value = ResponseCallback.getString(paramList.getJSONObject(i),
                        "value");
                listData.add(new KeyValue(name, value));
            }
            KeyValueAdapter adapter = new KeyValueAdapter(context, listData);
            infoList.setAdapter(adapter);

            moneyView.setText(money);
            ImageUtils.displayImageWithPlaceholder(bankLogoUrl,
                    logoView, R.drawable.my_defult_banklogo);
            bankNameView.setText(bankName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initListeners() {

    }
}
