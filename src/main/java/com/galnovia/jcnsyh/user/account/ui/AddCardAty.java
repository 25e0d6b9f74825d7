/*
 * Collects a bank card binding form (card number, bank, account province and city, branch, phone)
 * and submits it to the server. Typing the card number looks up the bank by its first eight
 * digits, and the reply either fixes one bank and says whether branch data is needed, or fills
 * bankList for manual choice. Province, city, bank and branch are picked in one shared dialog
 * driven by selectorType, whose search box filters and highlights entries. Areas come from
 * AreaLoader, and branches from a request built from the bank, province and city. On success the
 * card is marked bound, the user is saved and the screen closes.
 */
package com.galnovia.jcnsyh.user.account.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.account.AreaLoader;
import com.galnovia.jcnsyh.uicommon.adapter.BaseListAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.DensityUtil;
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.utils.ScreenUtil;
import com.galnovia.jcnsyh.utils.SpannableUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.ValidateUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.CommonDialog;
import com.galnovia.jcnsyh.view.FormView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the TextWatcher for the card, bank and branch fields, and as the click listener for the
 * form fields, the submit button and the dialog's confirm button.
 */
public class AddCardAty extends BaseActivity implements TextWatcher, View.OnClickListener {

    private FormView realNameView;
    FormView bankNameView;
    FormView subBankView;
    FormView provinceView;
    FormView cityView;
    FormView searchView;
    private FormView cardNumberView;
    private FormView phoneView;
    private Button submitButton;
    private ListView dialogListView;
    private TextView dialogTitleView;
    private Button dialogButton;
    private LinearLayout cityLayout;//银行卡省市区
    private String cardNumber = "";
    private TextOptionAdapter provinceAdapter;
    private TextOptionAdapter cityAdapter;
    private TextOptionAdapter bankAdapter;
    private TextOptionAdapter subBankAdapter;
    /**
     * Which list the shared dialog shows: 1 province, 2 city, 3 bank, 4 branch. The search watcher
     * and the dialog button read it to pick their source list.
     */
    private int selectorType;
    CommonDialog selectorDialog;
    /**
     * Set by the card lookup or by the chosen bank. When false, province, city and branch are left
     * out of the submission and the branch field is not required to enable submit.
     */
    boolean needBranchBank = true;//是否需要开户网点信息
    /**
     * Index into bankList of the bank used for branch queries and submission. It is reset to 0
     * when a lookup returns a single bank.
     */
    int bankIndex = 0;
    /**
     * Id of the branch whose name exactly matched the confirmed text. It stays empty when the
     * branch was typed freely, and then 0 is sent instead.
     */
    private String subBankId = "";
    /**
     * Codes of the selected province and city. cityAdapter finds the current province's cities
     * through provinceCode.
     */
    String provinceCode = "";
    String cityCode = "";

    /**
     * Each province map holds its name under "add", its code under "code", and its cities under
     * "include"; the cities are maps with the same name and code keys.
     */
    ArrayList<HashMap<String, Object>> provinceList = new ArrayList<HashMap<String, Object>>();
    private ArrayList<CharSequence>  provinceNames = new ArrayList<CharSequence>();
    ArrayList<CharSequence> cityNames = new ArrayList<CharSequence>();
    ArrayList<HashMap<String, Object>> bankList = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String, Object>> subBankList = new ArrayList<HashMap<String, Object>>();

    /**
     * A branch request is sent only when its URL differs from this value.
     */
    private String lastQueryUrl = "";
    /**
     * First eight card digits last sent for a bank lookup, so typing further digits does not
     * repeat the request.
     */
    private String lastCardPrefix = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_add_bankcard);
        // Views and the dialog are created first because initData fills them and creates the
        // adapters that showSelector and the area callback use.
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        realNameView = (FormView) findViewById(R.id.fv_real_name);
        cardNumberView = (FormView) findViewById(R.id.fv_cardnumber);
        bankNameView = (FormView) findViewById(R.id.fv_bank_name);
        subBankView = (FormView) findViewById(R.id.fv_open_webpoint);

        provinceView = (FormView) findViewById(R.id.fv_province);
        cityView = (FormView) findViewById(R.id.fv_city);
        phoneView = (FormView) findViewById(R.id.fv_phone);
        cityLayout = (LinearLayout) findViewById(R.id.ll_provincecity);
        submitButton = (Button) findViewById(R.id.btn_sure);
        initDialog();
    }

    private void initDialog() {
        // One dialog layout serves all four selectors. showSelector changes only its title, hint,
        // adapter and button visibility.
        View dialogContentView = View.inflate(context, R.layout.certification_dialog, null);
        dialogTitleView = (TextView) dialogContentView.findViewById(R.id.tv_dialog_title);
        searchView = (FormView) dialogContentView.findViewById(R.id.fv_search);
        dialogListView = (ListView) dialogContentView.findViewById(R.id.lv);
        dialogButton = (Button) dialogContentView.findViewById(R.id.btn);
        dialogButton.setOnClickListener(this);
        searchView.setChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change rebuilds the full list for the current selector and then
                // filters it, so deleting characters brings back entries hidden by a longer query.
                TextOptionAdapter adapter = (TextOptionAdapter) dialogListView.getAdapter();
                ArrayList<CharSequence> beans = new ArrayList<CharSequence>();
                switch (selectorType) {
                    case 1:
                        beans.addAll(provinceNames);
                        break;
                    case 2:
                        beans.addAll(cityNames);
                        break;
                    case 3:
                        beans.addAll(getBankNames());
                        break;
                    case 4:
                        beans.addAll(getSubBankNames());
                        break;
                }
                adapter.setItems(filterList(beans, searchView.getText()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        selectorDialog = new CommonDialog.Builder(context).createWithView(dialogContentView);
        selectorDialog.setCanceledOnTouchOutside(true);
        selectorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the search text on dismiss means the next opening starts with an empty
                // query.
                searchView.setText("");
            }
        });
        WindowManager.LayoutParams params = selectorDialog.getWindow().getAttributes();
        // Dialog size is the screen size minus 40dp in width and minus 200dp in height.
        params.width = ScreenUtil.screenWidth - DensityUtil.dpToPx(40.0F);
        params.height = ScreenUtil.screenHeight - DensityUtil.dpToPx(200.0F);
        selectorDialog.getWindow().setAttributes(params);
        selectorDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_corner8);
    }

    @SuppressLint("NewApi")
    private void showSelector(int selectorType) {
        this.selectorType = selectorType;
        switch (selectorType) {
            case 1:
                dialogTitleView.setText("开户省份");
                searchView.setHint("请输入开户行省份名称");
                provinceAdapter.setItems(provinceNames);
                dialogListView.setAdapter(provinceAdapter);
                dialogButton.setVisibility(View.GONE);
                break;
            case 2:
                dialogTitleView.setText("开户城市");
                searchView.setHint("请输入开户行城市名称");
                cityAdapter.setItems(cityNames);
                dialogListView.setAdapter(cityAdapter);
                dialogButton.setVisibility(View.GONE);
                break;
            case 3:
                dialogTitleView.setText("开户银行");
                searchView.setHint("请输入开户银行名称");
                bankAdapter.setItems(getBankNames());
                dialogListView.setAdapter(bankAdapter);
                dialogButton.setVisibility(View.GONE);
                break;
            case 4:
                dialogTitleView.setText("开户网点");
                searchView.setHint("请输入开户网点名称");
                // The branch adapter keeps whatever items the last branch reply gave it.
                // queryBranches refills it after the dialog is shown.
                dialogListView.setAdapter(subBankAdapter);
                // Only the branch selector shows the confirm button, which lets a typed branch
                // name that is not in the list be accepted.
                dialogButton.setVisibility(View.VISIBLE);
                break;
        }
        selectorDialog.show();
    }

    private void initData() {
        // Name and phone are prefilled from the logged-in user; only the phone is checked at
        // submit.
        realNameView.setText(currentUser.realName);
        phoneView.setText(currentUser.mobile);
        initAdapters();
        loadProvinces();
    }

    private void initAdapters() {
        // A province pick is matched by name. Only when it differs from the current province does
        // it clear the branch and store the new code. The city list is rebuilt from that
        // province's include list in every case, and the city field shows its first city.
        provinceAdapter = new TextOptionAdapter() {
            @Override
            public void onItemClick(int position, View view) {
                if (provinceList != null) {
                    cityNames.clear();
                    for (HashMap<String, Object> bean : provinceList) {
                        if (getItem(position).toString().equals(bean.get("add").toString())) {
                            if (!provinceView.getText().toString().equals(getItem(position).toString())) {
                                subBankView.setText("");
                                provinceView.setText(getItem(position).toString());
                                provinceCode = bean.get("code").toString();
                            }
                            ArrayList<HashMap<String, Object>> citys = (ArrayList<HashMap<String, Object>>) bean.get("include");
                            for (HashMap<String, Object> city : citys) {
                                cityNames.add(city.get("add").toString());
                            }
                            break;
                        }
                    }
                    // Needs at least one city in the chosen province for get(0).
                    cityView.setText(cityNames.get(0).toString());
                }
                selectorDialog.dismiss();
            }
        };
        cityAdapter = new TextOptionAdapter() {

            @Override
            public void onItemClick(int position, View view) {
                if (provinceList != null) {
                    for (HashMap<String, Object> bean : provinceList) {
                        if (bean.get("code").toString().equals(provinceCode)) {
                            ArrayList<HashMap<String, Object>> cities = (ArrayList<HashMap<String, Object>>) bean.get("include");
                            for (HashMap<String, Object> city : cities) {
                                if (city.get("add").toString().equals(getItem(position).toString())) {
                                    if (cityView.getText().toString().equals(getItem(position).toString())) {
                                        break;
                                    } else {
                                        subBankView.setText("");
                                        cityView.setText(getItem(position).toString());
                                        cityCode = city.get("code").toString();
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
                selectorDialog.dismiss();
            }
        };
        bankAdapter = new TextOptionAdapter() {

            @Override
            public void onItemClick(int position, View view) {
                for (int i = 0; i < bankList.size(); i++) {
                    String bankName = bankList.get(i).get("bankName").toString();
                    needBranchBank = "1".equals(bankList.get(i).get("needBranchBank").toString());
                    if (bankName.equals(getItem(position).toString())) {

                        if (bankIndex != i) {
                            subBankView.setText("");
                            bankIndex = i;
                        }
                        break;
                    }
                }
                bankNameView.setText(getItem(position).toString());
                selectorDialog.dismiss();
            }
        };
        subBankAdapter = new TextOptionAdapter() {

            @Override
            public void onItemClick(int position, View view) {
                searchView.setText(getItem(position).toString());
            }
        };
    }

    private void loadProvinces() {
        // Areas arrive through a callback. Until then provinceNames and cityNames are empty, so
        // those selectors show no entries.
        AreaLoader areaLoader = new AreaLoader(context);
        areaLoader.loadAreas(new ValueCallback<ArrayList<HashMap<String, Object>>>() {
            @Override
            public void onReceiveValue(ArrayList<HashMap<String, Object>> value) {
                onAreasLoaded(value);
            }

            public void onAreasLoaded(ArrayList<HashMap<String, Object>> areas) {
                // Defaults to the first province and its first city, setting both names and codes.
                // This needs at least one province and one city.
                provinceList = areas;
                provinceNames.clear();
                for (int j = 0; j < provinceList.size(); j++) {
                    provinceNames.add(provinceList.get(j).get("add").toString());
                    if (j == 0) {
                        provinceView.setText(provinceList.get(j).get("add").toString());
                        provinceCode = provinceList.get(j).get("code").toString();
                    }
                }
                provinceAdapter.setItems(provinceNames);
                cityNames.clear();
                cityAdapter.clear();
                ArrayList<HashMap<String, Object>> cities = (ArrayList<HashMap<String, Object>>) provinceList.get(0).get("include");
                for (int i = 0; i < cities.size(); i++) {
                    cityNames.add(cities.get(i).get("add").toString());
                    if (i == 0) {
                        cityView.setText(cities.get(i).get("add").toString());
                        cityCode = cities.get(i).get("code").toString();
                    }
                }
                cityAdapter.setItems(cityNames);
                cityView.setText(cityNames.get(0).toString());
            }
        });
    }

    /**
     * Bank names in bankList order. bankAdapter resolves a pick by name rather than by position,
     * so filtering does not affect it.
     */
    private ArrayList<CharSequence> getBankNames() {
        ArrayList<CharSequence> result = new ArrayList<CharSequence>();
        for (int i = 0; i < bankList.size(); i++) {
            result.add(bankList.get(i).get("bankName").toString());
        }
        return result;
    }

    /**
     * Branch names in subBankList order, used to refill the list whenever the search text changes.
     */
    private ArrayList<CharSequence> getSubBankNames() {
        ArrayList<CharSequence> result = new ArrayList<CharSequence>();
        for (int i = 0; i < subBankList.size(); i++) {
            result.add(subBankList.get(i).get("subBankName").toString());
        }
        return result;
    }

    /**
     * A bank must be chosen first. The dialog opens at once and its list updates when the reply
     * arrives. The request carries the name of the bank at bankIndex and the province and city
     * text as shown.
     */
    private void queryBranches() {
        if (bankNameView.isEmpty()) {
            ToastUtils.show(context, "请先选择开户银行");
        } else {
            showSelector(4);
            String bankName = bankList.get(bankIndex).get("bankName").toString();
            String url = ServerUrls.TradeUrls.updateFeedBackWay + "?bankName=" + bankName + "&province=" + provinceView.getText() + "&city=" + cityView.getText();
            if (!url.equals(lastQueryUrl)) {
                HttpHelper.get(url, new ResponseCallback() {

                    @Override
                    public void onSuccess(JSONObject object) throws JSONException {
                        // The previous branches are dropped before the new ones are added, each
                        // mapped from its bankName and id.
                        subBankList.clear();
                        JSONArray branchs = getArray(object, "bankList");
                        for (int i = 0; i < branchs.length(); i++) {
                            HashMap<String, Object> branchBank = new HashMap<String, Object>();
                            branchBank.put("subBankName", branchs.getJSONObject(i).getString("bankName"));
                            branchBank.put("subBankId", branchs.getJSONObject(i).getString("id"));
                            subBankList.add(branchBank);
                        }
                        subBankAdapter.setItems(getSubBankNames());
                    }
                });
            }
        }
    }

    /**
     * The same TextWatcher serves the card, bank and branch fields, so afterTextChanged recomputes
     * the submit button after any of them changes.
     */
    private void bindListeners() {
        bankNameView.setOnClickListener(this);
        subBankView.setOnClickListener(this);
        provinceView.setOnClickListener(this);
        cityView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        cardNumberView.setChangedListener(this);
        bankNameView.setChangedListener(this);
        subBankView.setChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                submit();
                break;
            case R.id.btn:
                // Confirm takes the search text as the branch name. Its id comes only from an
                // entry whose name equals that text exactly; otherwise subBankId stays empty.
                if (selectorType == 4) {
                    subBankView.setText(searchView.getText());
                    subBankId = "";
                    for (int i = 0; i < subBankList.size(); i++) {
                        if (searchView.getText().equals(subBankList.get(i).get("subBankName"))) {
                            subBankId = subBankList.get(i).get("subBankId").toString();
                            searchView.setText(subBankList.get(i).get("subBankName").toString());
                            break;
                        }
                    }
                    selectorDialog.dismiss();
                }
                break;
            case R.id.fv_bank_name:
                // The bank list opens only while branch data is needed and a card number is
                // entered. After a lookup fixes a bank without branches, clicking the field does
                // nothing.
                if (needBranchBank) {
                    if (!cardNumberView.isEmpty()) {
                        showSelector(3);
                    } else {
                        ToastUtils.show(context, "请先输入正确的银行卡号");
                    }

                }
                break;
            case R.id.fv_province:
                showSelector(1);
                break;
            case R.id.fv_city:
                showSelector(2);
                break;
            case R.id.fv_open_webpoint:
                queryBranches();
                break;
        }
    }

    private void submit() {
        // Checks run in this order: card present, card format, phone format. The first failure
        // shows a toast and nothing is sent.
        String subBankName = subBankView.getText();
        String phone = phoneView.getText();
        cardNumber = cardNumberView.getText();
        if ("".equals(cardNumber)) {
            ToastUtils.show(context, "银行卡号码不能为空");
        } else if (!ValidateUtils.matchesPattern(cardNumber, 7)) {
            ToastUtils.show(context, "银行卡号码有误");
        } else if (!ValidateUtils.matchesPattern(phone, 1)) {
            ToastUtils.show(context, "手机号码不正确");
        } else {
            StringBuffer api = new StringBuffer();
            api.append(ServerUrls.TradeUrls.createTradeFlow);
            api.append("?cardNo=").append(cardNumber);
            api.append("&telephone=").append(phone);
            // bankCode comes from the bank at bankIndex.
            api.append("&bankCode=").append(bankList.get(bankIndex).get("bankCode"));
            // Province, city and branch are sent only when the bank needs branch data. A branch
            // with no matched id is sent with id 0.
            if (needBranchBank) {
                api.append("&cardProvince=").append(provinceView.getText());
                api.append("&cardCity=").append(cityView.getText());
                if (subBankId.equals("")) {
                    api.append("&subBankName=").append(subBankName);
                    api.append("&subBankId=").append(0);
                } else {
                    api.append("&subBankName=").append(subBankName);
                    api.append("&subBankId=").append(subBankId);
                }
            }
            HttpHelper.get(api.toString(), new ResponseCallback() {

                @Override
                public void onSuccess(JSONObject object) throws JSONException {
                    // On success the user is marked bound and changed and then saved, a broadcast
                    // with that action is sent, and the screen closes.
                    currentUser.bankCardBound = true;
                    currentUser.bankCardChanged = true;
                    userLoader.saveUser(currentUser);
                    sendBroadcast(new Intent("com.galnovia.jcnsyh.common.ui.CommonFrgmAty"));
                    finish();
                }
            });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only edits where the changed text equals the card field's current text pass. This keeps
        // bank and branch changes from triggering a lookup unless their text equals the card
        // number.
        String cardNumber2 = cardNumberView.getText();
        if (!"".equals(cardNumber2) && cardNumber2.equals(s.toString())) {
            cardNumber = cardNumber2;
            // A lookup runs once the card has eight digits and its first eight differ from the
            // last ones queried. For example, typing 62220212 queries, adding a ninth digit does
            // not, and editing the third digit queries again. The bank name is cleared first so an
            // old bank is not kept for a new card.
            if (cardNumber2.length() >= 8 && !cardNumber2.substring(0, 8).equals(lastCardPrefix)) {
                lastCardPrefix = cardNumber2.substring(0, 8);
                if (!"".equals(bankNameView.getText())) {
                    bankNameView.setText("");
                }
                queryBankByCardNo(cardNumber2);
            }
        }
    }

    private void queryBankByCardNo(String cardNo) {
        HttpHelper.get(ServerUrls.TradeUrls.tradeDetailList + "?cardNo=" + cardNo, new ResponseCallback(4) {

            @Override
            public void onSuccess(JSONObject object) throws JSONException {
                // A result of 1 means one bank was identified. It becomes the only entry of
                // bankList, bankIndex goes to 0, and its flag decides whether the province, city
                // and branch rows show.
                if ("1".equals(getString(object, "result"))) {// 搜索到银行
                    if ("1".equals(getString(object, "needBranchBank"))) {
                        cityLayout.setVisibility(View.VISIBLE);
                        subBankView.setVisibility(View.VISIBLE);
                    } else {
                        cityLayout.setVisibility(View.GONE);
                        subBankView.setVisibility(View.GONE);
                    }
                    needBranchBank = "1".equals(getString(object, "needBranchBank"));
                    bankList.clear();
                    HashMap<String, Object> banks = new HashMap<String, Object>();
                    banks.put("bankName", getString(object, "bankName"));
                    banks.put("bankCode", getString(object, "bankCode"));
                    banks.put("needBranchBank", getString(object, "needBranchBank"));
                    bankList.add(banks);
                    bankIndex = 0;
                    bankNameView.setText(getString(object, "bankName"));
                } else {// 未搜索到银行
                    cityLayout.setVisibility(View.VISIBLE);
                    subBankView.setVisibility(View.VISIBLE);
                    needBranchBank = true;
                    bankList.clear();
                    JSONArray bankListObject = getArray(object, "bankList");
                    for (int i = 0; i < bankListObject.length(); i++) {
                        HashMap<String, Object> banks = new HashMap<String, Object>();
                        banks.put("bankName", bankListObject.getJSONObject(i).getString("bankName"));
                        banks.put("bankCode", bankListObject.getJSONObject(i).getString("bankCode"));
                        banks.put("needBranchBank", bankListObject.getJSONObject(i).getString("needBranchBank"));
                        bankList.add(banks);
                    }
                }
            }
        });
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Submit is enabled when card and bank are filled and, if branch data is needed, the
        // branch as well.
        if (cardNumberView.isEmpty() || bankNameView.isEmpty() || (subBankView.isEmpty() && needBranchBank)) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    /**
     * Row adapter shared by all four selectors. It shows each text in R.id.tv and forwards row
     * clicks to onItemClick, which each selector defines.
     */
    abstract class TextOptionAdapter extends BaseListAdapter<CharSequence> {
        public TextOptionAdapter() {
            super(AddCardAty.this, R.layout.certification_dialog_text);
        }

        @Override
        public void bindView(View convertView, List<CharSequence> items, int position) {
            TextView textView = (TextView) findCachedView(convertView, R.id.tv);
            textView.setText((CharSequence) getItem(position));
            bindClickListener(convertView);
        }

        @Override
        protected void onItemClick2(View view, int position) {
            onItemClick(position, view);
        }

        public abstract void onItemClick(int position, View view);
    }

    /**
     * Returns the list itself when the query is empty. Otherwise it keeps entries containing the
     * query and splits each into three spans around the first match, with the match colored. For
     * example, Hangzhou with query zho gives Han, zho in the auxiliary color, and u. Null entries
     * are dropped.
     */
    private ArrayList<CharSequence> filterList(ArrayList<CharSequence> list, String text) {
        if ("".equals(text)) {
            return list;
        }
        ArrayList<CharSequence> result = new ArrayList<CharSequence>();
        for (int i = 0; i < list.size(); i++) {
            CharSequence item = list.get(i);
            if (item != null) {
                String itemText = item.toString();
                if (itemText.contains(text)) {
                    List<HashMap<String, Object>> spans = new ArrayList<HashMap<String, Object>>();
                    HashMap<String, Object> span1 = new HashMap<String, Object>();
                    span1.put("string", itemText.substring(0, itemText.indexOf(text)));
                    spans.add(span1);
                    HashMap<String, Object> span2 = new HashMap<String, Object>();
                    span2.put("string", itemText.substring(itemText.indexOf(text), itemText.indexOf(text) + text.length()));
                    span2.put("color", ColorUtils.getColorCompat(R.color.auxiliary));
                    spans.add(span2);
                    HashMap<String, Object> span3 = new HashMap<String, Object>();
                    span3.put("string", itemText.substring(itemText.indexOf(text) + text.length()));
                    spans.add(span3);
                    result.add(SpannableUtils.buildSpannable(spans));
                }
            }
        }
        return result;
    }
}
