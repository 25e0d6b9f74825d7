/*
 * Collects a loan-marketing record, either a new one or an edit of an existing one (chosen by the
 * "update" extra), checks it and sends it to the server as a GET query string, then opens
 * MarketingSubmitOkActivity on success. onCreate runs initView, initData and addEvent in that
 * order: initData fills views and addEvent attaches listeners, and both need the views that
 * initView looks up. getWebSite fills webSiteDatas and adapter, and the branch dialog later reads
 * them by the same index. strOrgCode carries the chosen branch code into submit. The submit button
 * is enabled only while judgeSubmitBtnEnable finds the required fields filled and a signing choice
 * made.
 */
package com.galnovia.jcnsyh.trash.marketing;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.db.QueryDataDic;
import com.galnovia.jcnsyh.http.HttpResponseOld;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.model.user.User;
import com.galnovia.jcnsyh.serv.data.MarketingServ;
import com.galnovia.jcnsyh.serv.data.UserServ;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.DictUtils;
import com.galnovia.jcnsyh.utils.EditTextUtils;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.ParamUtils;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.url.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 贷款营销
 */
@SuppressLint("NewApi")
public class MarketingLoanActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * 申请贷款营销信息录入页面
	 */
	private Button submit_marketing;
	private EditText customername_marketing;// 客户姓名
	private EditText customertype_marketing;// 客户证件类型
	private EditText idnumber_marketing;// 证件号
	private EditText phonenumber_marketing;// 手机号码
	private EditText et_orgCode_marketing;//营销网点
	private EditText money_marketing_daikuan;// 预计金额
	private EditText time_marketing_daikuan;// 贷款期限
	private EditText purpose_marketing_daikuan;// 贷款目的
	private EditText name_recommended_marketing;// 推荐人姓名
	private EditText phone_recommended_marketing;// 推荐人手机号
	private TextView rewardrule_tv;
	private TextView marketing_title;
	
	private String strContact;
	private String strIdNum;
	private String strTelephone;
	private RadioButton rb_left;
	private RadioButton rb_right;
	private String strOrgCode;
	private String strLoanAmount;
	private String strTimeLimit;
	private String strLoanTarget;
	private String strUsername;
	private String strUserMobile;
	private Context context;
	private UserServ us;
	private MarketingServ ms;
	private ArrayAdapter<String> adapter;
	private List<HashMap<String,String>> webSiteDatas;
	
	
	/**
	 * Holds the last request URL built by submit, which is also the string passed to the HTTP
	 * call.
	 */
	private String test = "error";
	private TextWatcher watcher;
	
	private TextView tv_type_key;
	private QueryDataDic qdd;
	/**
	 * Read from the "update" extra in initData; it selects edit mode, which changes the button
	 * label, how the form is filled, the request URL base and the "way" value sent on success.
	 */
	private boolean updateTag = false;
	private String updateUrl;
	
	
	/**
	 * The constructor default is later replaced by the ID-type picker, and submit derives it again
	 * from the displayed type text.
	 */
	private String strIdType;
	public MarketingLoanActivity() {
		webSiteDatas = new ArrayList<HashMap<String,String>>();
		strIdType = "001";//默认证件为身份证
	}

	/**
	 * Reads the server reply. A reply starting with "OK" opens the success screen. A reply longer
	 * than six characters that starts with "ERROR" shows its text from index 6 on, for example
	 * "ERROR:bad id" shows "bad id". Any other reply shows the generic failure toast.
	 */
	private void forGetResult(String string){
		// Replies shorter than two characters get an empty code, so substring cannot throw and
		// they fall into the failure branch.
		String code = string.length() >= 2 ? string.substring(0, 2) : "";
		if(!code.equals("OK")){
			if (string.length()>6) {
				String string1 = string.substring(0,5);
				if (string1.equalsIgnoreCase("ERROR")) {
					T.showShort(context, string.substring(6));
				}else {
					T.showShort(context, "提交失败，请稍后重试");
				}
			}else {
				T.showShort(context, "提交失败，请稍后重试");
			}
		}else{
			Intent mIntent = new Intent();
			Bundle mBundle = new Bundle();
			if (!updateTag) {
				mBundle.putInt("way", 1);
			}else {
				mBundle.putInt("way", 3);
			}
			mBundle.putInt("tag", 2); // 营销类型 1存款 2贷款 3理财
			// The record id is everything after the "OK" prefix and one separator character, for
			// example "OK:123" gives "123"; it is also appended to the loan detail URL.
			mBundle.putString("id", string.substring(3));
			mBundle.putString("url", UrlUtils.getInstance().loanDetail()+"?id="+string.substring(3));
			mIntent.putExtras(mBundle);
			mIntent.setClass(MarketingLoanActivity.this,
					MarketingSubmitOkActivity.class);
			startActivity(mIntent);
			finish();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marketing_load);
		context = this;
		initView();
		initData();
		addEvent();
	}
	
	// 加载控件
	private void initView() {
		marketing_title = (TextView)findViewById(R.id.marketing_title);
		TextView tvStar = (TextView) findViewById(R.id.tvStar);
		tvStar.setVisibility(View.VISIBLE);
		customername_marketing = (EditText)findViewById(R.id.customername_marketing);
		customertype_marketing = (EditText)findViewById(R.id.customertype_marketing);
		idnumber_marketing = (EditText)findViewById(R.id.idnumber_marketing);
		phonenumber_marketing = (EditText)findViewById(R.id.phonenumber_marketing);
		et_orgCode_marketing = (EditText)findViewById(R.id.et_orgCode_marketing);
		money_marketing_daikuan = (EditText)findViewById(R.id.money_marketing_daikuan);
		time_marketing_daikuan = (EditText)findViewById(R.id.time_marketing_daikuan);
		purpose_marketing_daikuan = (EditText)findViewById(R.id.purpose_marketing_daikuan);
		name_recommended_marketing = (EditText)findViewById(R.id.name_recommended_marketing);
		phone_recommended_marketing = (EditText)findViewById(R.id.phone_recommended_marketing);
		rewardrule_tv = (TextView)findViewById(R.id.rewardrule_tv);
		submit_marketing = (Button) findViewById(R.id.submit_marketing);
		tv_type_key = (TextView) findViewById(R.id.tv_type_key);
		rb_left = (RadioButton) findViewById(R.id.rb_left);
		rb_right = (RadioButton) findViewById(R.id.rb_right);
		TextView tvStarRb = (TextView) findViewById(R.id.tvStarRb);
		tvStarRb.setVisibility(View.VISIBLE);
	}
	// 初始化数据
	private void initData() {
		ms = new MarketingServ(context);
		qdd = new QueryDataDic(context);
		us = new UserServ(context);
		
		Bundle mBundle = getIntent().getExtras();
		// The edit-mode flag defaults to false when the extra is absent.
		updateTag = mBundle.getBoolean("update", false);
		
		if (updateTag) {
			updateUrl = mBundle.getString("url");
			submit_marketing.setText("修改");
		}else {
			submit_marketing.setText("确认");
		}
		marketing_title.setText("贷款营销");
		
		EditTextUtils.setMaxMoney(money_marketing_daikuan, 10000.0);
		if(updateTag){
			@SuppressWarnings("unchecked")
			HashMap<String, String> map = (HashMap<String, String>) mBundle.getSerializable("map");
			
			customername_marketing.setText(map.get("contact"));
			// The stored ID-type code is turned into its display name through the data dictionary
			// before it is shown.
			String idType = qdd.getStatusValue("idType", map.get("idType"));
			customertype_marketing.setText(idType);
			idnumber_marketing.setText(map.get("idNum"));
			phonenumber_marketing.setText(map.get("telephone"));
			strOrgCode = map.get("orgCode");
			// Amounts are stored in base units and edited in units of ten thousand, for example a
			// stored 250000 shows as "25.00"; submit multiplies by 10000 to convert back.
			money_marketing_daikuan.setText(MathUtils.format(Double.valueOf(map.get("loanAmount"))/10000, "0.00"));
			time_marketing_daikuan.setText(map.get("timeLimit"));
			purpose_marketing_daikuan.setText(map.get("loanTarget"));
			name_recommended_marketing.setText(map.get("userName"));
			phone_recommended_marketing.setText(map.get("userMobile"));
		}else {
			customertype_marketing.setText("身份证");
			// When the inherited user already has a name and telephone, these prefill the
			// recommender fields directly. Otherwise the user data is fetched asynchronously and
			// fills them in the callback.
			if(user.userName.length() > 0 && user.telephone.length() > 0){
				name_recommended_marketing.setText(user.userName);
				phone_recommended_marketing.setText(user.telephone);
			}else {
				us.getUserData(new ValueCallback<User>() {

					@Override
					public void onReceiveValue(
							User user) {
						name_recommended_marketing.setText(user.userName);
						phone_recommended_marketing.setText(user.telephone);
					}
				});
			}
		}
		// Both requests finish asynchronously, so the branch list and the reward rule appear after
		// the form has been drawn.
		getWebSite();
		getRewardRule();
	}
	private void getRewardRule() {
		String _reward_url = UrlUtils.getInstance().getWardRule()+"?" +
				 "code=DK";
		HttpServ hs = new HttpServ(context);
		hs.getHttp2(_reward_url, false, new HttpResponseOld() {
			
			@Override
			public void successOld(int what, String response) {
				
				try {
					JSONObject jo = new JSONObject(response);
					int result = jo.optInt("result");
					// Only a reply whose result is not 1 is read for the "data.reward_rule" text,
					// and an empty rule leaves the view unchanged.
					if(result != 1){
						JSONObject jData = jo.optJSONObject("data");
						String reward_rule = jData.optString("reward_rule");
						if(!ParamUtils.isEmpty(reward_rule)){
							rewardrule_tv.setText(reward_rule);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	private void getWebSite() {
		ms.getWebSite(new ValueCallback<ArrayList<HashMap<String,String>>>() {

			@Override
			public void onReceiveValue(
					ArrayList<HashMap<String, String>> value) {
				// The first branch is preselected, so strOrgCode has a value even if the user
				// never opens the branch picker.
				if(value.size() > 0){
					et_orgCode_marketing.setText(value.get(0).get("bankName"));
					strOrgCode = value.get(0).get("code");
				}
				webSiteDatas = value;
				// Names are added in the same order as value, so the dialog's item index "which"
				// points at the matching map in webSiteDatas.
				ArrayList<String> lists = new ArrayList<String>();
				for(HashMap<String, String> map : value){
					lists.add(map.get("bankName"));
				}
				adapter = new ArrayAdapter<String>(context,R.layout.dialog_text_item,lists);
				adapter.notifyDataSetChanged();
			}
		});
	}

	//绑定监听器
	private void addEvent() {
		// A single watcher shared by five fields reruns the submit-button check after each text
		// change.
		watcher = new TextWatcher() {
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				judgeSubmitBtnEnable();
			}
		};

		customername_marketing.addTextChangedListener(watcher);
		idnumber_marketing.addTextChangedListener(watcher);
		phonenumber_marketing.addTextChangedListener(watcher);
		et_orgCode_marketing.addTextChangedListener(watcher);
		money_marketing_daikuan.addTextChangedListener(watcher);
		
		// The ID-type and branch fields open picker dialogs on click instead of being typed into.
		customertype_marketing.setOnClickListener(this);
		et_orgCode_marketing.setOnClickListener(this);
		
		submit_marketing.setOnClickListener(this);
		
		//监听单选按钮
		rb_left.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				judgeSubmitBtnEnable();
			}
		});
		rb_right.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				judgeSubmitBtnEnable();
			}
		});
	}
	public void back(View v) {
		this.finish();
	}
	/**
	 * 判断提交按钮的状态
	 */
	private void judgeSubmitBtnEnable() {
		submit_marketing.setEnabled(false);
		// Required: customer name, ID number, phone, ID type and amount, each non-blank after
		// trimming, plus one of the two signing radio buttons. Term, purpose and recommender
		// fields are optional here.
		boolean sign = judgeNotNull(customername_marketing)
				&& judgeNotNull(idnumber_marketing)
				&& judgeNotNull(phonenumber_marketing)
				&& judgeNotNull(customertype_marketing)
				&& judgeNotNull(money_marketing_daikuan)
				&&(rb_left.isChecked() || rb_right.isChecked());

		submit_marketing.setEnabled(sign);
	}

	private boolean judgeNotNull(EditText mEditText) {
		String str = mEditText.getText().toString().trim();
		if (str != null && str != "" && !str.equals(null) && !str.equals("")) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_marketing://提交
			submit();
			break;
		case R.id.et_orgCode_marketing://营销网点
			// With no branches loaded, the list is requested again. The dialog still opens at once
			// with the current adapter, and the new data arrives later through the callback.
			if(webSiteDatas.size() == 0){
				getWebSite();
			}
			AlertDialog mAlertDialog = new AlertDialog.Builder(MarketingLoanActivity.this).setAdapter(adapter, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					et_orgCode_marketing.setText(webSiteDatas.get(which).get("bankName"));
					strOrgCode = webSiteDatas.get(which).get("code");
					dialog.dismiss();
				}
			}).show();
			break;
		case R.id.customertype_marketing://客户证件类型
			// Display names and type codes are parallel arrays, so the same index gives both the
			// label shown and the code stored.
			final String[] ss = ms.IDTYPE_VALUES;
			final String[] type = ms.IDTYPE_IDS;
			AlertDialog mAlertDialog1 = new AlertDialog.Builder(MarketingLoanActivity.this).setItems(ss, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					strIdType = type[which];
					customertype_marketing.setText(ss[which]);
					dialog.dismiss();
				}
			}).show();
			break;
		default:
			break;
		}
	}
	/**
	 * 提交请求
	 */
	private void submit() {
		// The checks run in this order: phone pattern, then the ID number (only for type "001"),
		// signing choice, non-zero amount and non-zero term. The first failure shows a toast and
		// nothing is sent.
		strContact = customername_marketing.getText().toString().trim();
		// This replaces any code set by the picker with one derived from the text now in the type
		// field.
		strIdType = DictUtils.getIdType(customertype_marketing.getText().toString());
		strIdNum = idnumber_marketing.getText().toString();
		strLoanAmount = money_marketing_daikuan.getText().toString();
		strTimeLimit = time_marketing_daikuan.getText().toString();
		strLoanTarget = purpose_marketing_daikuan.getText().toString();
		strUsername = name_recommended_marketing.getText().toString();
		strUserMobile = phone_recommended_marketing.getText().toString();
		if (ParamUtils.isMatched(phonenumber_marketing.getText().toString(), 1)) {
			strTelephone = phonenumber_marketing.getText().toString();
			if(strIdType.equalsIgnoreCase("001") && !ParamUtils.isMatched(strIdNum, 6)){
				T.showShort(MarketingLoanActivity.this, "身份证号码输入有误");
			}else {
				if (!rb_left.isChecked() && !rb_right.isChecked()) {
					T.showShort(MarketingLoanActivity.this, "请勾选是否已签约");
					return;
				}
				float fLoanAmount = Float.valueOf(strLoanAmount);
				if(MathUtils.isZero(fLoanAmount)){
					T.showShort(MarketingLoanActivity.this, "贷款金额不能为0");
					return;
				}
				
				if(MathUtils.isZero(strTimeLimit)){
					T.showShort(MarketingLoanActivity.this, "贷款期限不能为0");
					return;
				}
				
				StringBuffer url = new StringBuffer();
				// An edit appends to the URL handed in by the caller, which already has a query,
				// so it adds "&". A new record starts a query on the SaveLoan endpoint.
				if (updateTag) {
					url.append(updateUrl).append("&");
				}else {
					url.append(UrlUtils.getInstance().SaveLoan()).append("?");
				}
				// Only the free-text name, recommender name and purpose are percent-encoded; the
				// other values are appended as typed.
				url.append("&contact=").append(Uri.encode(strContact));
				url.append("&idType=").append(strIdType);
				url.append("&idNum=").append(strIdNum);
				url.append("&telephone=").append(strTelephone);
				url.append("&orgCode=").append(strOrgCode);
				url.append("&username=").append(Uri.encode(strUsername));
				url.append("&userMobile=").append(strUserMobile);
				url.append("&isSignContract=").append(rb_left.isChecked()?"Y":"N");
				// The amount entered in ten-thousands is sent in base units, for example 25
				// becomes 250000.0, since float times int gives a float.
				url.append("&loanAmount=").append(fLoanAmount*10000);
				url.append("&timeLimit=").append(strTimeLimit);
				url.append("&loanTarget=").append(Uri.encode(strLoanTarget));
				
				if (url != null) {
					test = url.toString();
					HttpServ httpServ = new HttpServ(MarketingLoanActivity.this);
					// start and end disable and then re-enable the whole form and the button, so
					// the request cannot be sent twice while it is in flight.
					httpServ.getHttp2(test, new HttpResponseOld() {
						
						@Override
						public void start(int what) {
							findViewById(R.id.all_view).setEnabled(false);
							submit_marketing.setEnabled(false);
						}

						@Override
						public void successOld(int what, String response) {
							// The exact reply "ERROR_REPEATED" is checked here, before
							// forGetResult, and gets its own message.
							if ("ERROR_REPEATED".equals(response)) {
								T.showShort(context, "该客户在近期内已被营销过");
							}else {
								forGetResult(response);
							}
						}

						@Override
						public void error(int what, int errorCode, String msg) {
							T.showShort(context, "提交失败，请稍后重试");
						}
						
						@Override
						public void end(int what) {
							findViewById(R.id.all_view).setEnabled(true);
							submit_marketing.setEnabled(true);
						}
					});
				}
			}
		}else {
			T.showShort(MarketingLoanActivity.this, "手机号码输入有误！");
		}
	}

}
