/*
 * Lets the user pick an e-treasure product, accept its agreement and, if they have not signed yet,
 * confirm with an SMS code before EtreasureDepositActivity opens with the chosen card code. Every
 * resume reloads the product list and agreement state from productList, which sets agreeState and
 * signedFlag and rebuilds products and its adapter. The confirm button is enabled only once a
 * product is selected and agreeState is 1, and both list clicks and the agreement check keep to
 * that rule. Confirming then goes straight to the deposit page when signedFlag is 1, or through
 * showSmsDialog and verifySmsCode when it is 0.
 */
package com.galnovia.jcnsyh.seller.etreasure;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseFragment2;
import com.galnovia.jcnsyh.user.account.ui.CertificationAty;
import com.galnovia.jcnsyh.utils.AppLogger;
import com.galnovia.jcnsyh.utils.SafeClickListener;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.ValidateUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.ApiConfig;
import com.galnovia.jcnsyh.view.CommonDialog;
import com.galnovia.jcnsyh.view.FormView;
import com.galnovia.jcnsyh.view.LoadFrameLayout;
import com.galnovia.jcnsyh.view.TimeButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买E财富产品页面
 */
public class EtreasureBuyFragment extends BaseFragment2 implements View.OnClickListener {

    private ListView productListView;
    private EtreasureAdapter productAdapter;
    private TimeButton codeButton;
    /**
     * Rebuilt on each successful loadAgreementData; list click positions index into it, so it must
     * stay the list that backs the current adapter.
     */
    private List<AccountInfo> products;
    private TextView confirmButton;
    private Intent intent;
    /**
     * Card code of the chosen product, read back through AccountInfo.getAmount, which
     * loadAgreementData fills from "cardCode"; an empty value means nothing is selected, and both
     * tv_sure and iv_xieyi check for that.
     */
    private String selectedCardCode = "";
    /**
     * Raw flag from the productList response; any nonzero value is treated as both ticked and
     * already signed.
     */
    private int agreeFlag;
    private ImageView agreementCheck;
    private LinearLayout agreementLayout;
    /**
     * 1 while the agreement is ticked, 0 otherwise; set from the server flag, toggled by the check
     * image and cleared when the certification dialog is cancelled.
     */
    private int agreeState;
    private String agreementUrl = "";
    private String agreementName = "";
    private LoadFrameLayout loadLayout;
    private TextView agreementText;
    /**
     * Only loadAgreementData sets it to 1, and no code in this class sets it back to 0.
     */
    private int signedFlag = 0;//是否签过约：0未签，1已签
    /**
     * Built once by showSmsDialog and then reused; once it is non-null, later calls only send the
     * code again.
     */
    private CommonDialog smsDialog;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_etreasure;
    }

    @Override
    public void initView() {
        findViews();
        bindListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume disables confirm until a product is tapped again; selectedCardCode itself
        // keeps its last value.
        confirmButton.setBackgroundResource(R.color.mainColoralpha20);
        confirmButton.setEnabled(false);
        loadAgreementData();
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(this);
        agreementCheck.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The position indexes products, which backs the adapter set in loadAgreementData;
                // if the agreement is not ticked yet, ticking iv_xieyi later does the enabling
                // instead.
                selectedCardCode = products.get(position).getAmount();
                productAdapter.setSelectedPosition(position);
                productAdapter.notifyDataSetChanged();
                if (agreeState == 1) {
                    confirmButton.setBackgroundResource(R.color.mainColor);
                    confirmButton.setEnabled(true);
                }
            }
        });
    }

    private void findViews() {
        productListView = (ListView) findView(R.id.lv_etreasure);
        confirmButton = (TextView) findView(R.id.tv_sure);
        confirmButton.setEnabled(false);
        agreementLayout = (LinearLayout) findView(R.id.ll_xieyi);
        agreementCheck = (ImageView) findView(R.id.iv_xieyi);
        agreementText = (TextView) findView(R.id.tv_xieyi);
        loadLayout = (LoadFrameLayout) findView(R.id.lfl);
        // The empty view is built and its text set here, and loadLayout.showEmpty displays it when
        // dataList has no items.
        View emptyView = View.inflate(getActivity(), R.layout.load_empty, null);
        loadLayout.setEmptyView(emptyView);
        TextView tvContent = (TextView) emptyView.findViewById(R.id.sorry);
        tvContent.setText("暂无可投资的e财富产品");
    }

    private void loadAgreementData() {
        // Fills the agreement fields and the product list from one response; it runs on every
        // onResume, so each return to the page refetches and replaces the list.
        HttpHelper.get(ApiConfig.CardUrls.productList, new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                AppLogger.warnTagged("", response.toString());
                try {
                    agreementUrl = getString(response, "agreementUrl");
                    // A nonzero flag sets both agreeState and signedFlag, so tv_sure skips the SMS
                    // step; a zero flag leaves signedFlag unchanged.
                    agreeFlag = getValue(0, response);
                    if (agreeFlag == 0) {
                        agreeState = 0;
                        agreementCheck.setImageResource(R.drawable.uncheck);
                    } else {
                        agreeState = 1;
                        signedFlag = 1;
                        agreementCheck.setImageResource(R.drawable.selected);
                    }
                    agreementName = getString(response, "agreementName");
                    agreementText.setText("" + agreementName + "");
                    JSONArray dataList = getArray(response, "dataList");
                    // An empty list shows the empty view and also hides the agreement row.
                    if (dataList.length() == 0) {
                        loadLayout.showEmpty();
                        agreementLayout.setVisibility(View.GONE);
                    } else {
                        loadLayout.showContent();
                        agreementLayout.setVisibility(View.VISIBLE);
                    }
                    products = new ArrayList<>();


                    for (int i = 0; i < dataList.length(); i++) {
                        // AccountInfo fields hold other data than their names: name holds
                        // interestRate, code holds chargeMoney, type holds cardName, amount holds
                        // cardCode, date holds bankName and status holds depositTypeValue; the
                        // item click reads the card code back through getAmount.
                        AccountInfo info = new AccountInfo();
                        JSONObject dataListItem = dataList.getJSONObject(i);
                        info.setName(getString(dataListItem, "interestRate"));
                        info.setCode(getString(dataListItem, "chargeMoney"));
                        info.setType(getString(dataListItem, "cardName"));
                        info.setAmount(getString(dataListItem, "cardCode"));

                        info.setDate(getString(dataListItem, "bankName"));

                        int cardType = getValue(0, dataListItem);
                        String canWithdraw = cardType == 1 ? "" : "";
                        info.setBalance(canWithdraw);
                        info.setStatus(getString(dataListItem, "depositTypeValue"));
                        products.add(info);
                    }
                    // The adapter is replaced on every successful load, not updated in place.
                    productAdapter = new EtreasureAdapter(getActivity(), products);
                    productListView.setAdapter(productAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the code as the authCode query value on signContract, appended to the URL as it is. On
     * success the SMS dialog closes and the deposit page opens; on error code 41015 the dialog
     * closes and the certification prompt appears; other errors get only the default handleError.
     */
    private void verifySmsCode(String code) {
        HttpHelper.get(ApiConfig.CardUrls.signContract + "?" + "authCode=" + code,
                new ResponseCallback() {

                    @Override
                    public void handleError(String errcode, String errmsg) {
                        super.handleError(errcode, errmsg);
                        // Calls equals on errcode, so this assumes handleError always receives a
                        // non-null code.
                        if (errcode.equals("41015")) {
                            smsDialog.dismiss();
                            showCertificateDialog();
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject response) throws JSONException {
                        AppLogger.warnTagged("", response.toString());
                        try {
                            String contractNo = getString(response, "contractNo");
                            smsDialog.dismiss();
                            openDepositPage();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Cancel unticks the agreement and Confirm starts CertificationAty. Cancel does not disable
     * confirmButton, but tv_sure still refuses because agreeState is then 0.
     */
    private void showCertificateDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
        builder.setNegativeButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                dialog.dismiss();
                agreeState = 0;
                agreementCheck.setImageResource(R.drawable.uncheck);
            }
        });
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                // open the certification page
                startActivity(new Intent(getActivity(), CertificationAty.class));
                dialog.dismiss();
            }
        });
        builder.setTitle("");
        builder.buildDialog(R.layout.dialog_certificate_layout, R.id.ivContent,
                R.id.sure_tv, R.id.cancel_tv).show();
    }

    /**
     * The first call builds the dialog and sends a code; later calls reuse smsDialog and
     * codeButton and only send again.
     */
    private void showSmsDialog() {
        if (smsDialog != null) {
            codeButton.onClick(codeButton);
        } else {
            //获取验证码
            CommonDialog.Builder builder = new CommonDialog.Builder(context);
            View dialogLayout = View.inflate(context, R.layout.dialog_gosign, null);
            TextView message = (TextView) dialogLayout.findViewById(R.id.message);
            final FormView fvCode = (FormView) dialogLayout.findViewById(R.id.fv_code);
            codeButton = (TimeButton) dialogLayout.findViewById(R.id.tb);
            final Button btn_positive = (Button) dialogLayout.findViewById(R.id.btn_positive);
            final Button btn_negative = (Button) dialogLayout.findViewById(R.id.btn_negative);

            // The message shows the login phone number masked by ValidateUtils.maskPhone.
            String msg = String.format("已发送验证短信到\n您的登录手机号%s", ValidateUtils.maskPhone(requestHelper.mobile));
            message.setText(msg);

            codeButton.setCountdownText("s后重新获取验证码").setFinishText("");
            // Each debounced tap requests a new code from sendSignCode with contType=02; on an
            // error the default handling runs and then codeButton.reset() is called.
            codeButton.setOnClickListener(new SafeClickListener() {

                @Override
                protected void onDebouncedClick(View v, int viewId) {
                    // on click again
                    HttpHelper.get(ApiConfig.OrderUrls.sendSignCode + "?contType=02", new ResponseCallback() {

                        @Override
                        public void handleError(String errcode, String errmsg) {
                            super.handleError(errcode, errmsg);
                            codeButton.reset();
                        }

                        @Override
                        public void onSuccess(JSONObject response) throws JSONException {
                            int needExport = getValue(0, response);
                            // The dialog is shown only from here, only when the returned value is
                            // 0, and only if it is not already showing, so resends never stack
                            // dialogs.
                            if (needExport == 0) {
                                if (!smsDialog.isShowing()) smsDialog.show();
                            } else {
                                verifySmsCode(null);
                            }
                        }
                    });
                }
            });

            // btn_positive only closes the dialog without verifying; btn_negative below is the one
            // that submits the code.
            btn_positive.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onDebouncedClick(View v, int viewId) {
                    smsDialog.dismiss();
                }
            });

            btn_negative.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onDebouncedClick(View v, int viewId) {
                    String validateCode = fvCode.getText();
                    // A null, empty or whitespace-only entry shows a toast and sends no request.
                    if (validateCode == null || validateCode.trim().length() <= 0) {
                        ToastUtils.show(context, "");
                        return;
                    }
                    verifySmsCode(validateCode);
                }
            });

            // smsDialog must be assigned before the first send, because the send's success
            // callback calls smsDialog.isShowing.
            smsDialog = builder.createWithView(dialogLayout);
            // Starts the first send through codeButton; the dialog appears only once that request
            // succeeds.
            codeButton.onClick(codeButton);
        }
    }

    /**
     * Reached from tv_sure when already signed, or from verifySmsCode's success; the selected code
     * travels under the "CardCode" extra.
     */
    private void openDepositPage() {
        intent = new Intent();
        intent.putExtra("CardCode", selectedCardCode);
        intent.setClass(getActivity(), EtreasureDepositActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                // The checks run in order: a product must be selected, then the agreement ticked,
                // and only then does signedFlag pick SMS signing or the direct deposit page.
                if ("".equals(selectedCardCode)) {
                    ToastUtils.show(getActivity(), "");
                } else {
                    if (agreeState == 0) {
                        ToastUtils.show(getActivity(), "您还未同意协议！");
                    } else {
                        if (signedFlag == 0) {
                            showSmsDialog();
                        } else {
                            openDepositPage();
                        }
                    }
                }
                break;
            case R.id.iv_xieyi:
                // Unticking always disables confirm, and ticking requires a selected product, so
                // confirm is never enabled without a card code.
                if (agreeState == 1) {
                    agreeState = 0;
                    agreementCheck.setImageResource(R.drawable.uncheck);
                    confirmButton.setBackgroundResource(R.color.mainColoralpha20);
                    confirmButton.setEnabled(false);
                } else {
                    if ("".equals(selectedCardCode)) {
                        ToastUtils.show(context, "");
                    } else {
                        agreeState = 1;
                        agreementCheck.setImageResource(R.drawable.selected);
                        confirmButton.setBackgroundResource(R.color.mainColor);
                        confirmButton.setEnabled(true);
                    }
                }
                break;
            case R.id.tv_xieyi:
                // Uses the agreement URL and name from the last successful load.
                AgreementPage.open(agreementUrl, agreementName);
                break;
        }
    }

}
