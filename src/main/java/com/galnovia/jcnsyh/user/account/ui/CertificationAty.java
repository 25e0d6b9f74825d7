/*
 * Collects a user's real name, ID number, bank card and, when the card's bank requires it, the
 * card's province, city and branch, then sends them in one GET request to certify the account.
 * When the card field loses focus, or the bank row is tapped, the card is looked up on the server:
 * a single match fills the bank and shows or hides the branch fields, and otherwise a searchable
 * dialog lists candidate banks. One dialog is reused for four selectors keyed by dialogType, and
 * each selector's adapter writes the picked value and its code into shared fields (provinceCode,
 * cityCode, bankIndex, subBankId) that submit() later reads. Province and city data come from
 * AreaLoader at start-up, with the first province and its first city preselected. On success the
 * stored user is updated and saved, and the next screen depends on the launch extras.
 */
package com.galnovia.jcnsyh.user.account.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.account.AreaLoader;
import com.galnovia.jcnsyh.uicommon.adapter.BaseListAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.utils.DensityUtil;
import com.galnovia.jcnsyh.utils.ScreenUtil;
import com.galnovia.jcnsyh.utils.SpannableUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.ValidateUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.CommonDialog;
import com.galnovia.jcnsyh.view.FormView;
import com.galnovia.jcnsyh.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证
 */
public class CertificationAty extends BaseActivity implements TextWatcher, View.OnClickListener {
	private TitleView titleView;

	private FormView realNameView;

	private FormView idNumberView;

	private FormView phoneView;

	private EditText cardNumberEdit;

	/**
	 * Filled from the card field only when submit() runs.
	 */
	private String cardNumber = "";

	private String idNumber;

	private String realName;

	private Button submitButton;

	CommonDialog dialog;

	private TextView dialogTitle;

	FormView searchView;

	/**
	 * Which selector the shared dialog shows: 1 province, 2 city, 3 bank, 4 branch. The search
	 * watcher reads it to choose which full list to filter.
	 */
	private int dialogType;

	private Button confirmButton;

	FormView bankNameView;

	FormView subBankView;

	FormView provinceView;

	FormView cityView;

	private LinearLayout provinceCityLayout;

	private ListView listView;

	private DialogTextAdapter provinceAdapter;

	private DialogTextAdapter cityAdapter;

	private DialogTextAdapter bankAdapter;

	private DialogTextAdapter subBankAdapter;

	/**
	 * Starts true and is overwritten by a card lookup or a bank pick. When false, submit() omits
	 * province, city and branch, and the submit button no longer needs a branch.
	 */
	boolean needBranchBank = true;

	/**
	 * Position in bankList of the chosen bank. submit() and queryBranchBanks() read
	 * bankList.get(bankIndex), so bankList must be non-empty by then.
	 */
	int bankIndex = 0;
	private boolean bankFound = false;

	/**
	 * Empty means the branch name matched no server entry; submit() then sends 0 as the id
	 * alongside the name.
	 */
	String subBankId = "";

	String provinceCode = "";

	String cityCode = "";

	/**
	 * Each province map holds "add" (display name), "code", and "include", a list of city maps
	 * with the same "add" and "code" keys.
	 */
	ArrayList<HashMap<String, Object>> provinceList = new ArrayList<>();
	private ArrayList<CharSequence> provinceNames = new ArrayList<>();
	ArrayList<CharSequence> cityNames = new ArrayList<>();
	/**
	 * Each entry holds "bankName", "bankCode" and "needBranchBank" as strings, filled by
	 * queryBankCard().
	 */
	ArrayList<HashMap<String, Object>> bankList = new ArrayList<>();
	ArrayList<HashMap<String, Object>> subBankList = new ArrayList<>();

	/**
	 * The branch request is sent only when the new query URL differs from this value.
	 */
	private String lastSubBankUrl = "";

	private boolean fromRegister = false;

	private boolean fromLogin = false;

	/**
	 * Incremented only for result code "E99999" in submit(); it selects which of three failure
	 * messages is shown.
	 */
	private int failCount = 0;  //验证失败次数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.certification);
		// initViews runs first because initData and bindListeners use the views it looks up, and
		// it builds the dialog that every selector adapter later dismisses.
		initViews();
		initData();
		bindListeners();
	}

	private void initViews() {
		titleView = (TitleView) findViewById(R.id.tit);
		realNameView = (FormView) findViewById(R.id.fv_real_name);
		idNumberView = (FormView) findViewById(R.id.fv_id_number);
		bankNameView = (FormView) findViewById(R.id.fv_bank_name);
		subBankView = (FormView) findViewById(R.id.fv_open_webpoint);
		provinceView = (FormView) findViewById(R.id.fv_province);
		cityView = (FormView) findViewById(R.id.fv_city);
		phoneView = (FormView) findViewById(R.id.fv_phone);
		provinceCityLayout = (LinearLayout) findViewById(R.id.ll_provincecity);
		cardNumberEdit = (EditText) findViewById(R.id.fv_cardnumber);
		submitButton = (Button) findViewById(R.id.btn_sure);


		initDialog();

		// The hint gets an absolute 15dp size span so its size stays fixed whatever text size the
		// edit field uses.
		SpannableString s = new SpannableString(" 银行卡号");
		AbsoluteSizeSpan span = new AbsoluteSizeSpan(15, true);
		s.setSpan(span, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		cardNumberEdit.setHint(new SpannedString(s));

	}

	private void initDialog() {
		View contentView = View.inflate(context, R.layout.certification_dialog, null);
		dialogTitle = (TextView) contentView.findViewById(R.id.tv_dialog_title);
		searchView = (FormView) contentView.findViewById(R.id.fv_search);
		listView = (ListView) contentView.findViewById(R.id.lv);
		confirmButton = (Button) contentView.findViewById(R.id.btn);
		confirmButton.setOnClickListener(this);
		// On every keystroke the full list for the current dialogType is rebuilt and filtered, so
		// deleting search text restores hidden items. The list's adapter is whichever one
		// showSelector last installed.
		searchView.setChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				DialogTextAdapter adapter = (DialogTextAdapter) listView.getAdapter();
				ArrayList<CharSequence> items = new ArrayList<>();
				switch (dialogType) {
				case 1:
					items.addAll(provinceNames);
					break;
				case 2:
					items.addAll(cityNames);
					break;
				case 3:
					items.addAll(getBankNames());
					break;
				case 4:
					items.addAll(getSubBankNames());
					break;
				}
				adapter.setItems(filterList(items, searchView.getText()));
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Built once and reused for all four selectors; showSelector swaps only the title, hint,
		// adapter and confirm button.
		dialog = new CommonDialog.Builder(context).createWithView(contentView);
		dialog.setCanceledOnTouchOutside(true);
		// Clearing the search on dismiss means the next selector opens with no leftover filter
		// text.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				searchView.setText("");
			}
		});

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// Sized from the screen minus margins: for example, if 40dp is 120px on a 1080px-wide
		// screen, the dialog is 960px wide.
		params.width = ScreenUtil.screenWidth - DensityUtil.dpToPx(40.0F);
		params.height = ScreenUtil.screenHeight - DensityUtil.dpToPx(200.0F);
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_corner8);
	}

	// type: 1 省份, 2 城市, 3 银行, 4 网点
	@SuppressLint("NewApi")
	private void showSelector(int type) {
		// dialogType is set before the dialog shows so the search watcher filters the matching
		// list.
		dialogType = type;
		switch (type) {
		case 1:
			dialogTitle.setText("开户省份");
			searchView.setHint("请输入开户行省份名称");
			provinceAdapter.setItems(provinceNames);
			listView.setAdapter(provinceAdapter);
			confirmButton.setVisibility(View.GONE);
			break;
		case 2:
			dialogTitle.setText("开户城市");
			searchView.setHint("请输入开户行城市名称");
			cityAdapter.setItems(cityNames);
			listView.setAdapter(cityAdapter);
			confirmButton.setVisibility(View.GONE);
			break;
		case 3:
			dialogTitle.setText("开户银行");
			searchView.setHint("请输入开户银行名称");
			bankAdapter.setItems(getBankNames());
			listView.setAdapter(bankAdapter);
			confirmButton.setVisibility(View.GONE);
			break;
		case 4:
			dialogTitle.setText("开户网点");
			searchView.setHint("请输入开户网点名称");
			subBankAdapter.setItems(getSubBankNames());
			listView.setAdapter(subBankAdapter);
			// Only the branch selector shows the confirm button: tapping a branch just copies its
			// name into the search field, and confirm commits whatever text is there, including a
			// name not in the list.
			confirmButton.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		dialog.show();
	}

	private void initData() {
		// When opened from registration, the back button is hidden and onKeyDown swallows the back
		// key, so neither leaves this screen.
		fromRegister = getIntent().getBooleanExtra("fromRegisterActivity", false);
		fromLogin = getIntent().getBooleanExtra("fromLoginActivity", false);
		if (fromRegister) {
			titleView.hideBackButton();
		}
		phoneView.setText(currentUser.mobile);
		// Adapters must exist before loadProvinces, whose callback calls provinceAdapter.setItems.
		initAdapters();
		loadProvinces();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key, so the activity is not closed.
			if (fromRegister) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initAdapters() {
		provinceAdapter = new DialogTextAdapter() {
			@Override
			public void fillItem(int position, View convertView) {
				// Finds the tapped province by display name. Only when it differs from the current
				// one are the branch choice and provinceCode replaced, since a branch belongs to
				// one location.
				if (provinceList != null) {
					cityNames.clear();
					for (HashMap<String, Object> province : provinceList) {
						if (getItem(position).toString().equals(province.get("add").toString())) {
							if (!provinceView.getText().toString().equals(getItem(position).toString())) {
								subBankView.setText("");
								subBankId = "";
								provinceView.setText(getItem(position).toString());
								provinceCode = province.get("code").toString();
							}
							// cityNames is rebuilt from the matched province's cities, and
							// cityNames.get(0) below requires that province to have at least one
							// city.
							for (HashMap<String, Object> city : (ArrayList<HashMap<String, Object>>) province.get("include")) {
								cityNames.add(city.get("add").toString());
							}
							break;
						}
					}
					cityView.setText(cityNames.get(0).toString());
				}
				dialog.dismiss();
			}
		};

		cityAdapter = new DialogTextAdapter() {
			@Override
			public void fillItem(int position, View view) {
				if (provinceList != null) {
					for (HashMap<String, Object> province : provinceList) {
						// Looks up cities under the province whose code is provinceCode, then the
						// tapped city by name; picking the same city again keeps the branch.
						if (province.get("code").toString().equals(provinceCode)) {
							ArrayList<HashMap<String, Object>> cityList = ((ArrayList<HashMap<String, Object>>) province.get("include"));
							for (HashMap<String, Object> city : cityList) {
								if (city.get("add").toString().equals(getItem(position).toString())) {
									if (!cityView.getText().toString().equals(getItem(position).toString())) {
										subBankView.setText("");
										subBankId = "";
										cityView.setText(getItem(position).toString());
										cityCode = city.get("code").toString();
									}
									break;
								}
							}
							break;
						}
					}
				}
				dialog.dismiss();
			}
		};

		bankAdapter = new DialogTextAdapter() {
			@Override
			public void fillItem(int position, View view) {
				for (int i = 0; i < bankList.size(); i++) {
					String name = bankList.get(i).get("bankName").toString();
					// needBranchBank is overwritten on each visited entry, so after the break it
					// holds the matched bank's flag. With banks [A "1", B "0"], tapping B sets
					// true at i=0, then false at i=1 and breaks.
					needBranchBank = "1".equals(bankList.get(i).get("needBranchBank").toString());
					if (name.equals(getItem(position).toString())) {
						// A different bank invalidates the chosen branch, so the branch text and
						// id are cleared.
						if (bankIndex != i) {
							subBankView.setText("");
							subBankId = "";
							bankIndex = i;
						}
						break;
					}
				}
				bankNameView.setText(getItem(position).toString());
				dialog.dismiss();
			}
		};

		subBankAdapter = new DialogTextAdapter() {
			@Override
			public void fillItem(int position, View view) {
				// Tapping a branch only fills the search field and resolves its id by exact name;
				// the dialog stays open until confirm is pressed.
				searchView.setText(getItem(position).toString());
				subBankId = "";
				for (int j = 0; j < subBankList.size(); j++) {
					if ((searchView.getText()).equals(subBankList.get(j).get("subBankName"))) {
						subBankId = subBankList.get(j).get("subBankId").toString();
						break;
					}
				}
			}
		};
	}

	private void loadProvinces() {
		AreaLoader areaLoader = new AreaLoader(context);
		areaLoader.loadAreas(new ValueCallback() {
			@Override
			public void onReceiveValue(Object value) {
				// The loader hands back an untyped value that is cast to the province list
				// structure.
				handleAreas((ArrayList<HashMap<String, Object>>) value);
			}

			public void handleAreas(ArrayList<HashMap<String, Object>> list) {
				provinceList = list;
				provinceNames.clear();
				// The first province is preselected with its code, so provinceCode is set before
				// any city lookup.
				for (int i = 0; i < provinceList.size(); i++) {
					provinceNames.add(provinceList.get(i).get("add").toString());
					if (i == 0) {
						provinceView.setText(provinceList.get(i).get("add").toString());
						provinceCode = provinceList.get(i).get("code").toString();
					}
				}
				provinceAdapter.setItems(provinceNames);
				cityNames.clear();
				cityAdapter.clear();
				// The first province's cities become the city list, with the first city and its
				// code preselected; this needs a non-empty province list whose first entry has
				// cities.
				ArrayList<HashMap<String, Object>> aList = (ArrayList<HashMap<String, Object>>) provinceList.get(0).get("include");
				for (int i = 0; i < aList.size(); i++) {
					cityNames.add(aList.get(i).get("add").toString());
					if (i == 0) {
						cityView.setText(aList.get(i).get("add").toString());
						cityCode = aList.get(i).get("code").toString();
					}
				}
				cityAdapter.setItems(cityNames);
				cityView.setText(cityNames.get(0).toString());
			}
		});
	}

	/**
	 * Built fresh on each call in bankList order, so filtering always starts from the full set.
	 */
	private ArrayList<CharSequence> getBankNames() {
		ArrayList<CharSequence> bankNames = new ArrayList<>();
		for (int i = 0; i < bankList.size(); i++) {
			bankNames.add(bankList.get(i).get("bankName").toString());
		}
		return bankNames;
	}

	private ArrayList<CharSequence> getSubBankNames() {
		ArrayList<CharSequence> subBankNames = new ArrayList<>();
		for (int i = 0; i < subBankList.size(); i++) {
			subBankNames.add(subBankList.get(i).get("subBankName").toString());
		}
		return subBankNames;
	}

	private void queryBranchBanks() {
		// A bank must be chosen first, because the query is keyed by the chosen bank's name.
		if (bankNameView.isEmpty()) {
			ToastUtils.show(context, "请先选择开户银行");
			return;
		}
		// The dialog opens at once with the current branch list; the adapter is refreshed when the
		// response arrives.
		showSelector(4);
		String bankName = bankList.get(bankIndex).get("bankName").toString();
		// The query combines the bank name with the province and city text currently shown.
		final String url = ServerUrls.TradeUrls.updateFeedBackWay + "?bankName=" + bankName + "&province=" + provinceView.getText() + "&city=" + cityView.getText();
		if (!url.equals(lastSubBankUrl)) {
			HttpHelper.get(url, new ResponseCallback() {
				@Override
				public void onSuccess(JSONObject resultObject) throws JSONException {
					// The response replaces the branch list, keeping each entry's name and id for
					// later exact-name lookup.
					subBankList.clear();
					JSONArray bankArray = getArray(resultObject, "bankList");
					for (int i = 0; i < bankArray.length(); i++) {
						HashMap<String, Object> subBankMap = new HashMap<>();
						subBankMap.put("subBankName", bankArray.getJSONObject(i).getString("bankName"));
						subBankMap.put("subBankId", bankArray.getJSONObject(i).getString("id"));
						subBankList.add(subBankMap);
					}
					subBankAdapter.setItems(getSubBankNames());
				}
			});
		}
	}

	private void bindListeners() {
		bankNameView.setOnClickListener(this);
		// The branch row reacts only to its right-hand image, which routes to the fv_open_webpoint
		// case in onViewClicked.
		subBankView.setOnClickRightImageListener(this);
		provinceView.setOnClickListener(this);
		cityView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// This activity's afterTextChanged re-evaluates the submit button whenever these form
		// fields change.
		idNumberView.setChangedListener(this);
		realNameView.setChangedListener(this);
		// Leaving the card field triggers a lookup once the text has at least 12 characters;
		// shorter input only shows a toast.
		cardNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String cardNum = cardNumberEdit.getText().toString();
					if (!"".equals(cardNum) && cardNum.length() >= 12) {
						queryBankCard(cardNum);
					} else {
						ToastUtils.show(context, "请先输入正确的银行卡号");
					}
				}
			}
		});
		bankNameView.setChangedListener(this);
		subBankView.setChangedListener(this);
	}

	@Override
	public void onViewClicked(View view, int id) {
		switch (id) {
		case R.id.btn_sure:
			submit();
			break;
		case R.id.btn:
			// Confirm commits the typed branch text; the id is resolved by exact name match and
			// left empty when nothing matches.
			if (dialogType == 4) {
				subBankId = "";
				for (int j = 0; j < subBankList.size(); j++) {
					if ((searchView.getText()).equals(subBankList.get(j).get("subBankName"))) {
						subBankId = subBankList.get(j).get("subBankId").toString();
						break;
					}
				}
				subBankView.setText(searchView.getText());
				dialog.dismiss();
			}
			break;
		case R.id.fv_bank_name:
			// The bank row re-runs the card lookup instead of opening a selector directly; the
			// response opens the bank selector when the card maps to no single bank.
			String cardNum = cardNumberEdit.getText().toString();
			if (!"".equals(cardNum) && cardNum.length() >= 12) {
				queryBankCard(cardNum);
			} else {
				ToastUtils.show(context, "请先输入正确的银行卡号");
				return;
			}
			if (!needBranchBank) {

			}
			break;
		case R.id.fv_province:
			showSelector(1);
			break;
		case R.id.fv_city:
			showSelector(2);
			break;
		case R.id.fv_open_webpoint:
			queryBranchBanks();
			break;
		}
	}

	private void submit() {
		// Each check below shows a toast and stops at the first failure, in the order name, ID,
		// card, phone.
		String subBankName = subBankView.getText();
		String bankTelephone = phoneView.getText();
		realName = realNameView.getText();
		if ("".equals(realName)) {
			ToastUtils.show(context, "真实姓名不能为空");
			return;
		}
		// Spaces are removed only after the emptiness check.
		realName = realName.replaceAll(" ", "");
		idNumber = idNumberView.getText();
		if ("".equals(idNumber)) {
			ToastUtils.show(context, "身份证号码不能为空");
			return;
		}
		// The ID number, card number and phone use ValidateUtils pattern ids 6, 7 and 1.
		if (!ValidateUtils.matchesPattern(idNumber, 6)) {
			ToastUtils.show(context, "身份证号码有误");
			return;
		}
		cardNumber = cardNumberEdit.getText().toString();
		if ("".equals(cardNumber)) {
			ToastUtils.show(context, "银行卡号码不能为空");
			return;
		}
		if (!ValidateUtils.matchesPattern(cardNumber, 7)) {
			ToastUtils.show(context, "银行卡号码有误");
			return;
		}
		if (!ValidateUtils.matchesPattern(bankTelephone, 1)) {
			ToastUtils.show(context, "手机号码不正确");
			return;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(ServerUrls.TradeUrls.queryChargeInfoRequest);
		sb.append("?cardNo=").append(cardNumber);
		sb.append("&realName=").append(realName);
		sb.append("&idNum=").append(idNumber);
		sb.append("&bankTelephone=").append(bankTelephone);
		// The bank code comes from bankList at bankIndex, so a card lookup must have filled
		// bankList.
		sb.append("&bankCode=").append(bankList.get(bankIndex).get("bankCode"));
		// Location and branch parameters are sent only for banks that need a branch.
		if (needBranchBank) {
			sb.append("&cardProvince=").append(provinceView.getText());
			sb.append("&cardCity=").append(cityView.getText());
			// A typed branch name that matched no entry is sent with id 0.
			if (subBankId.equals("")) {
				sb.append("&subBankName=").append(subBankName);
				sb.append("&subBankId=").append(0);
			} else {
				sb.append("&subBankName=").append(subBankName);
				sb.append("&subBankId=").append(subBankId);
			}
		}
		HttpHelper.get(sb.toString(), new ResponseCallback() {
			@Override
			public void onSuccess(JSONObject resultObject) throws JSONException {
				// The stored user is marked certified with a bound card, and the name and ID sent
				// are saved locally.
				currentUser.certified = true;
				currentUser.bankCardBound = true;
				currentUser.idNum = idNumber;
				currentUser.realName = realName;
				userLoader.saveUser(currentUser);
				// For user type "03" a broadcast with this action string goes out after saving.
				if ("03".equals(currentUser.userType)) {
					sendBroadcast(new Intent("com.galnovia.jcnsyh.common.ui.CommonFrgmAty"));
				}
				// Registration and login launches continue to MyBankCardAty with the same flag;
				// other launches go to CertificationSuccessAty, and each path finishes this
				// screen.
				if (fromRegister) {
					startActivity(new Intent(context, MyBankCardAty.class).putExtra("fromRegisterActivity", true));
					finish();
				} else if (fromLogin) {
					startActivity(new Intent(context, MyBankCardAty.class).putExtra("fromLoginActivity", true));
					finish();
				} else {
					startActivity(new Intent(CertificationAty.this, CertificationSuccessAty.class));
					finish();
				}
			}

			@Override
			public void handleError(String resultCode, String resultMsg) {
				// Code "E99999" escalates the message: first failure, second failure, then the
				// same message for every later failure. Other codes go to the default handler.
				if ("E99999".equals(resultCode)) {
					failCount++;
					if (failCount == 1) {
						showToast("验证失败，请再次尝试验证！");
					} else if (failCount == 2) {
						showToast("验证失败，请更换银行卡后再次尝试验证！");
					} else {
						showToast("验证失败，请推广人员协助完成！");
					}
				} else {
					super.handleError(resultCode, resultMsg);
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

	private String lastQueriedCard = "";

	@Override
	public void afterTextChanged(Editable s) {
		// Enabled only when name, ID, card, bank and the branch (unless not needed) are all
		// non-empty.
		if (!realNameView.isEmpty() && !idNumberView.isEmpty() && !cardNumberEdit.getText().toString().isEmpty()
				&& !bankNameView.isEmpty() && (!subBankView.isEmpty() || !needBranchBank)) {
			submitButton.setEnabled(true);
		} else {
			submitButton.setEnabled(false);
		}
	}

	private void queryBankCard(String cardNo) {
		HttpHelper.get(ServerUrls.TradeUrls.tradeDetailList + "?cardNo=" + cardNo, new ResponseCallback(4) {
			@Override
			public void onSuccess(JSONObject resultObject) throws JSONException {
				JSONArray bankArray = null;
				// A result of "1" means the card maps to one bank: bankList becomes that single
				// entry at index 0, and the branch fields are shown or hidden by its flag.
				if ("1".equals(getString(resultObject, "result"))) {
					if ("1".equals(getString(resultObject, "needBranchBank"))) {
						provinceCityLayout.setVisibility(View.VISIBLE);
						subBankView.setVisibility(View.VISIBLE);
					} else {
						provinceCityLayout.setVisibility(View.GONE);
						subBankView.setVisibility(View.GONE);
					}
					needBranchBank = "1".equals(getString(resultObject, "needBranchBank"));
					bankList.clear();
					HashMap<String, Object> bankMap = new HashMap<>();
					bankMap.put("bankName", getString(resultObject, "bankName"));
					bankMap.put("bankCode", getString(resultObject, "bankCode"));
					bankMap.put("needBranchBank", getString(resultObject, "needBranchBank"));
					bankList.add(bankMap);
					bankIndex = 0;
					bankNameView.setText(getString(resultObject, "bankName"));

					bankFound = true;
				} else {
					// Otherwise the bank name is cleared and bankList is refilled from the
					// returned candidates, for the user to pick from.
					bankFound = false;
					bankList.clear();
					bankIndex = 0;
					bankNameView.setText("");
					bankArray = getArray(resultObject, "bankList");
					for (int i = 0; i < bankArray.length(); i++) {
						HashMap<String, Object> bankMap = new HashMap<>();
						bankMap.put("bankName", bankArray.getJSONObject(i).getString("bankName"));
						bankMap.put("bankCode", bankArray.getJSONObject(i).getString("bankCode"));
						bankMap.put("needBranchBank", bankArray.getJSONObject(i).getString("needBranchBank"));
						bankList.add(bankMap);
					}
					// The bank selector opens only when the card did not resolve to a single bank and
					// the candidate list just received is not empty.
					if (!bankFound && bankList != null && bankList.size() > 0) {
						if (!cardNumberEdit.getText().toString().isEmpty()) {
							showSelector(3);
						} else {
							ToastUtils.show(CertificationAty.this.context, "请先输入正确的银行卡号");
						}
					}
				}
			}
		});
	}

	private ArrayList<CharSequence> filterList(ArrayList<CharSequence> list, String param) {
		// An empty filter returns the input list itself, with no highlighting.
		if (!"".equals(param)) {
			ArrayList<CharSequence> resultList = new ArrayList<>();
			for (int i = 0; i < list.size(); i++) {
				CharSequence textSequence = list.get(i);
				if (textSequence != null) {
					String text = textSequence.toString();
					// Matching is case-sensitive and non-matching or null items are dropped. Each
					// match is split at the first occurrence into before, colored match, and
					// after: "中国银行" with "银行" gives "中国", a colored "银行", and "".
					if (text.contains(param)) {
						ArrayList<HashMap<String, Object>> aList = new ArrayList<>();
						HashMap<String, Object> map1 = new HashMap<>();
						map1.put("string", text.substring(0, text.indexOf(param)));
						aList.add(map1);
						HashMap<String, Object> map2 = new HashMap<>();
						map2.put("string", text.substring(text.indexOf(param), text.indexOf(param) + param.length()));
						map2.put("color", ColorUtils.getColorCompat(R.color.auxiliary));
						aList.add(map2);
						HashMap<String, Object> map3 = new HashMap<>();
						map3.put("string", text.substring(text.indexOf(param) + param.length()));
						aList.add(map3);
						CharSequence spannedString = SpannableUtils.buildSpannable(aList);
						resultList.add(spannedString);
					}
				}
			}
			return resultList;
		}
		return list;
	}

	/**
	 * Shared row adapter for all four selectors; each subclass defines fillItem to apply the
	 * tapped item.
	 */
	abstract class DialogTextAdapter extends BaseListAdapter<CharSequence> {
		public DialogTextAdapter() {
			super(CertificationAty.this.context, R.layout.certification_dialog_text);
		}

		@Override
		public void bindView(View view, List<CharSequence> items, int position) {
			TextView textView = (TextView) findCachedView(view, R.id.tv);
			// Items can be highlighted spans from filterList, so the adapters compare them by
			// toString().
			textView.setText((CharSequence) getItem(position));
			bindClickListener(view);
		}

		@Override
		protected void onItemClick2(View view, int position) {
			// Row taps are routed to the selector-specific fillItem.
			fillItem(position, view);
		}

		public abstract void fillItem(int position, View view);
	}
}
