/*
 * Drives the seller registration screen: it binds the form, fetches choice lists from the server,
 * checks the input and sends the registration request. onCreate binds views, reads intent extras,
 * starts asynchronous loads for the recommOrg, platShop and city lists, then attaches listeners.
 * Each successful load builds an AlertDialog whose row positions index a parallel list or JSON
 * array, and tapping a row stores that position in an index field, where -1 means nothing picked.
 * Picking a city clears the trade area and loads that city's trade areas. submitRegistration turns
 * these indices and codes into request parameters and, on success, stores the shop info and opens
 * the pay-password screen.
 */
package com.galnovia.jcnsyh.seller.account.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.model.user.UserInfo;
import com.galnovia.jcnsyh.base.actions.CommonAction;
import com.galnovia.jcnsyh.seller.account.model.CashierInfo;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.user.account.ui.UpdatePwdActivity;
import com.galnovia.jcnsyh.utils.AppConfig2;
import com.galnovia.jcnsyh.utils.AppLogger;
import com.galnovia.jcnsyh.utils.AppState;
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.ValidateUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.TimeButton;
import com.galnovia.jcnsyh.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//****************************************************************
//                   用户注册
//****************************************************************
public class RegisterActivity extends BaseActivity implements OnClickListener {
    private TitleView titleView;
    private TimeButton verifyCodeButton;
    private EditText shopNameEdit, phoneEdit, verifyCodeEdit, passwordEdit, confirmPasswordEdit, recommPhoneEdit, addressEdit;
    private Button registerButton;
    private TextView recommOrgText, shopTypeText, platShopText, countyText, tradeAreaText;
    private ImageView recommLineIcon, positionIcon, platShopIcon;
    /**
     * Each dialog stays null until its list has loaded with at least one entry, which is why every
     * click path checks for null before showing it.
     */
    private AlertDialog recommOrgDialog = null, shopTypeDialog = null, platShopDialog = null, countyDialog = null, tradeAreaDialog = null;
    private Context activityContext;
    /**
     * Selection positions into the matching dialog's rows; -1 means nothing chosen. The loader for
     * each list sets its index to -1 before requesting, and resetShopType replaces the initializer
     * 0 of shopTypeIndex with -1 during onCreate.
     */
    private int recommOrgIndex, shopTypeIndex = 0, platShopIndex = -1, countyIndex, tradeAreaIndex;
    /**
     * Filled in the same loop order as the dialog rows, so a dialog position indexes straight into
     * these lists. CashierInfo.phone holds the server's "id" value, not a phone number.
     */
    private ArrayList<CashierInfo> recommOrgs, platShops;
    private RelativeLayout shopTypeLayout, platShopLayout, recommOrgLayout, countyLayout, tradeAreaLayout;
    /**
     * Copied from the launching intent's extras and sent with the registration; shopType is used
     * only while no row of the shop type dialog has been picked.
     */
    private String shopCode, smallShopFlag, shopType;

    // 市和商圈数据及所选编码
    private JSONArray cities = null, areas = null;
    /**
     * Codes of the chosen city and trade area; areaCode stays empty until a trade area is picked,
     * and an empty areaCode blocks submission.
     */
    private String cityCode = "", areaCode = "";

    // 定位失败时只提示一次，再次提交时不再拦截
    private boolean locationChecked = true;

    /**
     * Removes every character outside a-z, A-Z and 0-9 as it is typed, for the two password
     * fields.
     */
    private class AlphanumericWatcher implements TextWatcher {
        private EditText editText;

        public AlphanumericWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
            // Reads the field's current text instead of the callback argument, so it sees the full
            // content after the edit.
            String str = editText.getText().toString();
            String str2 = stripNonAlphanumeric(str.toString());

            // setText fires this watcher again; on that pass the text is already clean, so the
            // comparison fails and the recursion stops. For example "ab#1" becomes "ab1" and a
            // second pass leaves it unchanged.
            if (!str.equals(str2)) {
                editText.setText(str2);
                // Without this the cursor would return to the start after setText; it is placed
                // after the last kept character, position 3 in the "ab1" case.
                editText.setSelection(str2.length());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Must run before initFromIntent and setListeners, because both use these fields and would
     * throw on a null view otherwise.
     */
    private void bindViews() {
        shopNameEdit = (EditText) findViewById(R.id.etShopName1);
        phoneEdit = (EditText) findViewById(R.id.registerName);
        verifyCodeEdit = (EditText) findViewById(R.id.registerCode);
        passwordEdit = (EditText) findViewById(R.id.registerPass);
        confirmPasswordEdit = (EditText) findViewById(R.id.registerPass2);
        recommPhoneEdit = (EditText) findViewById(R.id.registerCommand);
        addressEdit = (EditText) findViewById(R.id.registerAddress);

        //设置输入框提示字体大小
        shopNameEdit.setHint(createHint("请输入商家简称", 16));
        phoneEdit.setHint(createHint("请输入手机号码", 16));
        verifyCodeEdit.setHint(createHint("请输入验证码", 16));
        passwordEdit.setHint(createHint("设置密码(由8-20位字符组成)", 16));
        confirmPasswordEdit.setHint(createHint("请再次确认密码", 16));
        addressEdit.setHint(createHint("当前位置即为商家地址", 16));
        recommPhoneEdit.setHint(createHint("请输入推荐人手机号", 16));

        verifyCodeButton = (TimeButton) findViewById(R.id.verifyCodeBtn);
        registerButton = (Button) findViewById(R.id.registerImmediately);
        positionIcon = (ImageView) findViewById(R.id.ivPosition);
        recommLineIcon = (ImageView) findViewById(R.id.ivLineUnderRecomm);
        platShopIcon = (ImageView) findViewById(R.id.iv_pshop_typename);

        recommOrgLayout = (RelativeLayout) findViewById(R.id.rlRecommOrg);
        shopTypeLayout = (RelativeLayout) findViewById(R.id.rl_shop_typename);
        platShopLayout = (RelativeLayout) findViewById(R.id.rl_pshop_typename);
        countyLayout = (RelativeLayout) findViewById(R.id.rl_pshop_county);
        tradeAreaLayout = (RelativeLayout) findViewById(R.id.rl_pshop_trade_area);

        recommOrgText = (TextView) findViewById(R.id.tvRecommOrg);
        shopTypeText = (TextView) findViewById(R.id.tv_shop_typename);
        platShopText = (TextView) findViewById(R.id.tv_pshop_typename);
        countyText = (TextView) findViewById(R.id.tv_pshop_county);
        tradeAreaText = (TextView) findViewById(R.id.tv_pshop_trade_area);

        titleView = (TitleView) findViewById(R.id.tit);
    }

    /**
     * Reads the extras, then starts the server loads; the shop type dialog is built right away
     * because its three entries are fixed, while the other dialogs appear only when their
     * responses arrive.
     */
    private void initFromIntent() {
        shopCode = getIntent().getStringExtra("shopCode");
        smallShopFlag = getIntent().getStringExtra("isSmallShop");
        shopType = getIntent().getStringExtra("shopType");
        // For shop type "04" the platShop row is shown from the start; otherwise it appears only
        // when the third shop type entry is chosen.
        if ("04".equals(shopType)) {
            platShopLayout.setVisibility(View.VISIBLE);
            platShopIcon.setVisibility(View.VISIBLE);
        }

        // Prefills the address from the last stored location text when one exists.
        if (AppState.address != null && !AppState.address.equals("")) {
            addressEdit.setText(AppState.address);
        }

        // 先获取商铺类型
        resetShopType();

        // 获取平台商户
        loadPlatShops();

        // 获取推广机构列表
        loadRecommOrgs();

        // 获取市列表
        loadCities();
    }

    /**
     * Registered after initFromIntent, so the dialogs referred to here may still be null while
     * their requests are in flight.
     */
    private void setListeners() {
        verifyCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        positionIcon.setOnClickListener(this);
        passwordEdit.addTextChangedListener(new AlphanumericWatcher(passwordEdit));
        confirmPasswordEdit.addTextChangedListener(new AlphanumericWatcher(confirmPasswordEdit));

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Both the register and verify code buttons follow the phone field: they are
                // enabled only while the trimmed text matches pattern 1, and are checked again on
                // every keystroke.
                if (ValidateUtils.matchesPattern(phoneEdit.getText().toString().trim(), 1)) {
                    registerButton.setEnabled(true);
                    verifyCodeButton.setEnabled(true);
                } else {
                    registerButton.setEnabled(false);
                    verifyCodeButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        recommOrgLayout.setOnClickListener(this);
        shopTypeLayout.setOnClickListener(this);
        platShopLayout.setOnClickListener(this);
        // Tapping the city row toggles the dialog; a tap before the city list has loaded does
        // nothing.
        countyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 市列表尚未加载成功时对话框还不存在
                if (countyDialog == null) {
                    return;
                }
                if (countyDialog.isShowing()) {
                    countyDialog.dismiss();
                } else {
                    countyDialog.show();
                }
            }
        });
        tradeAreaLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trade area dialog is null until a city with trade areas is chosen, so the
                // user is asked to pick the area first.
                if (tradeAreaDialog == null) {
                    ToastUtils.show(activityContext, "请先选择所在区域！");
                } else {
                    tradeAreaDialog.show();
                }

            }
        });
    }

    /**
     * activityContext is set before the loads start, because their callbacks and the dialog
     * adapters use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        activityContext = this;
        bindViews();
        initFromIntent();
        setListeners();
    }

    @Override
    public void onClick(View v) {

        // Dialog rows ignore taps until their data has loaded, since the dialog fields are null
        // until then.
        switch (v.getId()) {
            case R.id.rlRecommOrg://选择推广机构
                if (recommOrgDialog != null) {
                    recommOrgDialog.show();
                }
                break;
            case R.id.rl_shop_typename:
                if (shopTypeDialog != null) {
                    shopTypeDialog.show();
                }
                break;
            case R.id.rl_pshop_typename:
                if (platShopDialog != null) {
                    platShopDialog.show();
                }
                break;
            case R.id.verifyCodeBtn://获取验证码
                String phone = phoneEdit.getText().toString().trim();
                // Requests a code for the trimmed phone number; the button passes itself so the
                // request can run its countdown.
                CommonAction.getInstance().requestVerifyCode(verifyCodeButton, phone, "01");
                break;
            case R.id.registerImmediately://立即注册
                submitRegistration();
                break;
            case R.id.ivPosition:
                // The position icon copies the current stored address into the field again,
                // overwriting what the user typed, but only when that address is not empty.
                if (AppState.address != null && !AppState.address.equals("")) {
                    addressEdit.setText(AppState.address);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Wraps the hint in an AbsoluteSizeSpan over its whole length so the hint text gets its own
     * size, independent of the field's text size; SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from
     * growing past its bounds.
     */
    private SpannedString createHint(String hint, int size) {
        SpannableString spannableString = new SpannableString(hint);// 定义hint的值
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(size, true);//设置字体大小 true表示单位是sp
        spannableString.setSpan(ass, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return new SpannedString(spannableString);
    }

    /**
     * Deletes, rather than rejects, each character outside ASCII letters and digits, then trims;
     * for example "a b-9" becomes "ab9".
     */
    private static String stripNonAlphanumeric(String paramString) throws PatternSyntaxException {
        return Pattern.compile("[^a-zA-Z0-9]").matcher(paramString).replaceAll("").trim();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the verify code countdown so it does not keep running after the screen is
        // destroyed.
        verifyCodeButton.cancelCountdown();
    }

    //	获取推广机构列表
    private void loadRecommOrgs() {
        // Resets the selection so a stale position cannot index a newly built recommOrgs list.
        recommOrgIndex = -1;
        HttpHelper.get(ServerUrls.OrderUrls.organizeList, new ResponseCallback(4) {

            @Override
            public void handleError(String errorCode, String errorMsg) {
                // On a failed request the recommOrg row and its divider line are hidden, so no
                // selection can be made and the request sends an empty recommChannelId.
                super.handleError(errorCode, errorMsg);
                recommOrgLayout.setVisibility(View.GONE);
                recommLineIcon.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                // recommOrgs is rebuilt from scratch here, keeping its order in step with the list
                // handed to the dialog.
                recommOrgs = new ArrayList<>();
                List<String> list = new ArrayList<>();
                JSONArray array = getArray(response, "organizeList");
                //列表为空时不显示推广机构选项
                if (array.length() == 0) {
                    recommOrgLayout.setVisibility(View.GONE);
                    recommLineIcon.setVisibility(View.GONE);
                } else {

                    for (int i = 0; i < array.length(); i++) {
                        CashierInfo info = new CashierInfo();
                        // The server's id goes into the phone field and is later sent as
                        // recommChannelId.
                        info.phone = array.getJSONObject(i).getString("id");
                        info.name = array.getJSONObject(i).getString("name");
                        recommOrgs.add(info);
                        list.add(info.name);
                    }

                    createRecommOrgDialog(list);
                }
            }
        });
    }

    // 获取市列表
    private void loadCities() {
        // Resets the city selection; with an empty cityList no dialog is built and the city row
        // stays inert.
        countyIndex = -1;
        HttpHelper.get(ServerUrls.FileUrls.cityList, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                // The raw array is kept so the dialog click can read name and code by row
                // position.
                cities = getArray(response, "cityList");
                List<String> list = new ArrayList<>();
                if (cities.length() == 0) {
                    ToastUtils.show(activityContext, "未配置区域授权数据！");
                } else {
                    for (int i = 0; i < cities.length(); i++) {
                        list.add(cities.getJSONObject(i).getString("name"));
                    }
                    createCountyDialog(list);
                }
            }
        });
    }

    // 获取商圈列表
    private void loadAreas(String cityCode) {
        // The city code is appended as a query parameter next to the fixed level=4; tradeAreaIndex
        // is reset so an earlier position is not reused.
        tradeAreaIndex = -1;
        HttpHelper.get(ServerUrls.FileUrls.areaList + "?level=4&areaCode=" + cityCode, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                // Overwrites the previous city's trade areas; an empty list shows a toast and
                // leaves tradeAreaDialog null, so no trade area can be picked.
                areas = getArray(response, "areaList");
                List<String> list = new ArrayList<>();
                if (areas.length() == 0) {
                    ToastUtils.show(activityContext, "未配置区域授权数据！");
                } else {
                    for (int i = 0; i < areas.length(); i++) {
                        list.add(areas.getJSONObject(i).getString("name"));
                    }
                    createTradeAreaDialog(list);
                }
            }
        });
    }

    //	初始化商户类型选择
    private void resetShopType() {

        // -1 makes the registration send the intent's shopType until the user picks an entry.
        shopTypeIndex = -1;
        createShopTypeDialog();
    }

    //	获取平台商户
    private void loadPlatShops() {
        // Only a non-negative platShopIndex makes the registration send a platformId; otherwise an
        // empty string is sent.
        platShopIndex = -1;
        HttpHelper.get(ServerUrls.OrderUrls.platShops, new ResponseCallback(4) {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                platShops = new ArrayList<>();
                List<String> list = new ArrayList<>();
                JSONArray array = getArray(response, "platShops");

                // An empty list hides the platShop row and icon, even when shop type "04" showed
                // them earlier.
                if (array.length() == 0) {
                    platShopLayout.setVisibility(View.GONE);
                    platShopIcon.setVisibility(View.GONE);
                } else {
                    for (int i = 0; i < array.length(); i++) {
                        CashierInfo info = new CashierInfo();
                        info.phone = array.getJSONObject(i).getString("id");
                        info.name = array.getJSONObject(i).getString("name");
                        platShops.add(info);
                        list.add(info.name);
                    }

                    createPlatShopDialog(list);
                }
            }
        });
    }

    /**
     * Checks run in a fixed order and the first failure shows a toast and returns: location, shop
     * name, password match, phone and password format, verify code, recommender phone, then trade
     * area.
     */
    private void submitRegistration() {

        // If either coordinate is exactly 0.0 the first tap only warns and clears the flag; a
        // second tap goes on and sends the zero coordinates.
        if ((AppState.location[0] == 0.0 || AppState.location[1] == 0.0) && locationChecked) {

            locationChecked = false;
            ToastUtils.showLong("无法定位到您的当前位置，请您确认是否已经开启位置权限");
            return;
        }

        String shopName = shopNameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String verifyCode = verifyCodeEdit.getText().toString().trim();
        String pwd = passwordEdit.getText().toString().trim();
        String pwd2 = confirmPasswordEdit.getText().toString().trim();
        String recommMobile = recommPhoneEdit.getText().toString().trim();
        String address = addressEdit.getText().toString().trim();

        if (shopName.length() == 0) {
            ToastUtils.show(activityContext, "请输入您的店铺名称！");
            return;
        }

        if (!ValidateUtils.matchesPattern(shopName, 14)) {
            ToastUtils.show(activityContext, "店铺名请输入中文，英文或数字");
            return;
        }
        // The two passwords are compared before their format is checked, so a mismatch is reported
        // first.
        if (!(pwd == null || pwd.equals(pwd2))) {
            ToastUtils.show(activityContext, "两次密码输入不一致！");
            return;
        }

        // A bad phone or a bad password both give the same password message.
        if (!ValidateUtils.matchesPattern(phone, 1) || !ValidateUtils.matchesPattern(pwd, 4)) {
            ToastUtils.show(activityContext, "请输入密码（由8-20位字符组成）！");
            return;
        }

        if (!ValidateUtils.matchesPattern(verifyCode, 5)) {
            ToastUtils.show(activityContext, "验证码有误！");
            return;
        }

        // An empty recommender phone is rejected here, so the following check always sees a
        // non-empty value.
        if (recommMobile.length() == 0) {
            ToastUtils.show(activityContext, "请输入推荐人手机号！");
            return;
        }

        if (!"".equals(recommMobile) && !ValidateUtils.matchesPattern(recommMobile, 1)) {
            ToastUtils.show(activityContext, "推荐人手机号码不对！");
            return;
        }

        // areaCode is set only by the trade area dialog, so this also requires a city to have been
        // chosen first.
        if ("".equals(areaCode)) {
            ToastUtils.show(activityContext, "请选择所在商圈！");
            return;
        }

        // When no push registration id is cached, it is fetched from JPush and stored in
        // AppConfig2 for later use; both branches log the value.
        if (AppConfig2.registrationId == null || AppConfig2.registrationId.equals("")) {
            AppConfig2.registrationId = JPushInterface.getRegistrationID(RegisterActivity.this);
            AppLogger.warnTagged("Application=no=registrationId", AppConfig2.registrationId);
        } else {
            AppLogger.warnTagged("Application==yes=registrationId", AppConfig2.registrationId);
        }

        // Shop type dialog positions 0, 1 and 2 map to these codes in order.
        final String[] shopTypes = {"01", "03", "04"};
        Map<String, String> params = new HashMap<>();
        params.put("shopName", shopName);
        params.put("shopCode", shopCode);
        params.put("shopType", shopTypeIndex == -1 ? shopType : shopTypes[shopTypeIndex]);
        params.put("isSmallShop", smallShopFlag);
        params.put("mobile", phone);
        params.put("verifyCode", verifyCode);
        params.put("password", pwd);
        // location[1] is sent as longitude and location[0] as latitude.
        params.put("shopLongitude", "" + AppState.location[1]);
        params.put("shopLatitude", "" + AppState.location[0]);
        params.put("shopAddress", address);
        params.put("pushId", AppConfig2.registrationId);
        // Each id is looked up by the stored dialog position; -1 sends an empty string.
        params.put("platformId", platShopIndex == -1 ? "" : platShops.get(platShopIndex).phone);
        params.put("recommChannelId", recommOrgIndex == -1 ? "" : recommOrgs.get(recommOrgIndex).phone);
        params.put("recomendUser", recommMobile);
        params.put("phoneBrand", AppConfig2.AppNames.phoneBrand);
        params.put("phoneModelNum", AppConfig2.AppNames.phoneModelNum);
        params.put("systemVersion", AppConfig2.AppNames.systemVersion);
        params.put("vendorSystemVersion", AppConfig2.AppNames.vendorSystemVersion);
        params.put("isOnlyJpush","N");
        params.put("areaCode", areaCode.trim());
        params.put("huaWeiPushId", AppConfig2.huaWeiPushId);
        params.put("xiaoMiPushId", AppConfig2.xiaoMiPushId);
        params.put("geTuiPushId",AppConfig2.geTuiPushId);
        HttpHelper.get(ServerUrls.OrderUrls.register, params, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                // Marks the user as logged in and saves the returned shopInfo object as a JSON
                // string before leaving the screen.
                UserInfo.loggedIn = true;
                JSONObject shopInfo = getObject(response, "shopInfo");
                // 存储商户信息
                userLoader.saveShopInfo(shopInfo.toString());
                // This screen is finished before the pay-password screen starts, and that screen
                // gets canBack false along with fromRegisterActivity.
                finish();
                ToastUtils.show(RegisterActivity.this.context, "注册成功");
                // 更改支付密码
                Intent intent = new Intent(RegisterActivity.this.context, UpdatePwdActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("tag", "paypwd");
                bundle.putBoolean("fromRegisterActivity", true);
                bundle.putBoolean("canBack", false);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    // 商户类型列表
    private void createShopTypeDialog() {
        // Fixed entries, so this dialog always exists; the position chosen is the index into
        // shopTypes in submitRegistration.
        final String[] list = {"普通商户", "平台商户", "平台子商户"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activityContext, R.layout.dialog_text_item, list);
        shopTypeDialog = new AlertDialog.Builder(this)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        shopTypeIndex = which;
                        shopTypeText.setText(list[which]);
                        shopTypeText.setTextColor(ColorUtils.getColorCompat(R.color.textblack));
                        dialog.dismiss();
                        // Only the third entry shows the platShop row; choosing any other entry
                        // hides it and drops a previously chosen platform, so platformId goes out
                        // empty.
                        platShopLayout.setVisibility(which == 2 ? View.VISIBLE : View.GONE);
                        platShopIcon.setVisibility(which == 2 ? View.VISIBLE : View.GONE);
                        platShopIndex = which == 2 ? platShopIndex : -1;
                    }
                }).create();
    }

    // 平台商户列表
    private void createPlatShopDialog(final List<String> list) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activityContext, R.layout.dialog_text_item, list);
        platShopDialog = new AlertDialog.Builder(this)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The row position is kept as an index into platShops, which was filled in
                        // the same order as this list.
                        platShopIndex = which;
                        platShopText.setText(list.get(which));
                        platShopText.setTextColor(ColorUtils.getColorCompat(R.color.textblack));
                        dialog.dismiss();
                    }
                }).create();
    }

    // 推广机构列表
    private void createRecommOrgDialog(final List<String> list) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activityContext, R.layout.dialog_text_item, list);
        recommOrgDialog = new AlertDialog.Builder(this)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is read from recommOrgs by the same position, since that list
                        // and the dialog rows are parallel.
                        recommOrgIndex = which;
                        recommOrgText.setText(recommOrgs.get(recommOrgIndex).name);
                        recommOrgText.setTextColor(ColorUtils.getColorCompat(R.color.textblack));
                        dialog.dismiss();
                    }
                }).create();
    }

    //创建市列表
    private void createCountyDialog(final List<String> list) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activityContext, R.layout.dialog_text_item, list);
        countyDialog = new AlertDialog.Builder(this)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking a city clears areaCode, the trade area text and the old trade
                        // area dialog before loading new areas, so an area from another city can
                        // never be submitted.
                        countyIndex = which;
                        try {
                            countyText.setText((String) cities.getJSONObject(countyIndex).get("name"));
                            cityCode = (String) cities.getJSONObject(countyIndex).get("code");
                            areaCode = "";
                            tradeAreaText.setText("");
                            tradeAreaDialog = null;
                            loadAreas(cityCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        countyText.setTextColor(ColorUtils.getColorCompat(R.color.textblack));
                        dialog.dismiss();
                    }
                }).create();
    }

    //创建商圈列表
    private void createTradeAreaDialog(final List<String> list) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activityContext, R.layout.dialog_text_item, list);
        tradeAreaDialog = new AlertDialog.Builder(this)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Name and code come from the areas array by row position; areaCode set
                        // here is what unblocks submission.
                        tradeAreaIndex = which;
                        try {
                            tradeAreaText.setText((String) areas.getJSONObject(tradeAreaIndex).get("name"));
                            areaCode = (String) areas.getJSONObject(tradeAreaIndex).get("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        tradeAreaText.setTextColor(ColorUtils.getColorCompat(R.color.textblack));
                        dialog.dismiss();

                    }
                }).create();
    }
}
