/*
 * Links the user to a points account using name, ID number, card number and phone, or shows an
 * existing link read-only. The int extra "type" picks the mode. With 0, which is also the default
 * when the extra is absent, all four fields are locked, the submit button is hidden, and stored
 * details are loaded from the server. Any other value leaves the form editable, with the phone
 * prefilled from the logged-in user. Submitting sends the four encoded fields and, on result 0,
 * opens the common fragment host on page 7 with the returned score.
 */
package com.galnovia.jcnsyh.user.account.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpResponseOld;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.uicommon.ui.CommonFrgmAty;
import com.galnovia.jcnsyh.utils.ParamUtils;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.url.UrlUtils;
import com.galnovia.jcnsyh.view.FormView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定积分
 */

public class BundIntegralAty extends BaseActivity implements View.OnClickListener {

    private FormView fv_name;

    private FormView fv_id_number;

    private FormView fv_cardnumber;

    private FormView fv_phone;

    private Button btn;

    private String name;

    private String idNo;

    private String cardNo;

    private String telephone;

    private int type;// 绑定类型，0是查看绑定信息，1是添加绑定信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_bundintegral);
        initView();
        initData();
        addEvent();
    }

    private void initView() {
        fv_cardnumber = (FormView) findViewById(R.id.fv_cardnumber);
        fv_id_number = (FormView) findViewById(R.id.fv_id_number);
        fv_name = (FormView) findViewById(R.id.fv_name);
        fv_phone = (FormView) findViewById(R.id.fv_phone);
        btn = (Button) findViewById(R.id.btn);

    }

    private void initData() {

        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            fv_cardnumber.setEnabled(false);
            fv_id_number.setEnabled(false);
            fv_name.setEnabled(false);
            fv_phone.setEnabled(false);
            btn.setVisibility(View.GONE);
            // Only view mode fetches data. In edit mode the form starts empty except for the
            // phone.
            getBundData();
        } else {
            fv_phone.setText(user.telephone);
        }

    }

    private void getBundData() {

        String url = UrlUtils.getInstance().getBindSaCombineUserInfo();
        hs.getHttp2(url, new HttpResponse() {

            @Override
            public void success(int what, JSONObject data) {

                try {
                    // Values are kept unmasked in the fields and masked only for display. A
                    // JSONException on any key skips the remaining setText calls, leaving the form
                    // partly filled.
                    cardNo = getValue(data, "cardNo");
                    idNo = getValue(data, "idNo");
                    name = getValue(data, "name");
                    telephone = getValue(data, "telephone");

                    fv_cardnumber
                            .setText(ParamUtils.maskBankCard(cardNo));
                    fv_id_number
                            .setText(ParamUtils.maskIdNumber(idNo));
                    fv_name.setText(name);
                    fv_phone.setText(ParamUtils.maskPhone(telephone));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void addEvent() {
        btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // The button is hidden in view mode, so this handler only runs in edit mode, where the
        // fields hold typed text rather than masked values. Nothing is validated locally before
        // sending.
        name = fv_name.getText();
        idNo = fv_id_number.getText();
        cardNo = fv_cardnumber.getText();
        telephone = fv_phone.getText();

        StringBuffer url = new StringBuffer();
        url.append(UrlUtils.getInstance().bindSaCombineUser());
        url.append("?name=").append(ParamUtils.encode(name));
        url.append("&idNo=").append(ParamUtils.encode(idNo));
        url.append("&cardNo=").append(ParamUtils.encode(cardNo));
        url.append("&telephone=").append(ParamUtils.encode(telephone));

        // HttpResponseOld hands over the raw body, which is parsed here so that both the success
        // and the failure result can be read from it.
        hs.getHttp2(url.toString(), new HttpResponseOld() {

            @Override
            public void successOld(int what, String response) {
                try {
                    JSONObject data = new JSONObject(response);
                    int result = HttpResponse.getValue(Integer.valueOf(1), data, "result").intValue();
                    // Result 0 passes the score string under the bundle key "score" to page 7 and
                    // finishes. Result 1 toasts the server's msg, so a body such as
                    // {"result":1,"msg":"..."} keeps the form open for correction. Any other value
                    // gives no feedback.
                    if (result == 0) {

                        Bundle bundle = new Bundle();
                        String score = HttpResponse.getValue(data, "score");
                        bundle.putString("score", score);
                        CommonFrgmAty.startWithData(BundIntegralAty.this, 7,
                                bundle);
                        BundIntegralAty.this.finish();
                    } else if (result == 1) {
                        String msg = HttpResponse.getValue(data, "msg");
                        T.showShort(BundIntegralAty.this.mContext, msg);
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON, or that lacks a key getValue needs, ends here
                    // with a "绑定失败" (binding failed) toast.
                    e.printStackTrace();
                    T.showShort(BundIntegralAty.this.mContext, "绑定失败");
                }
            }
        });

    }

}
