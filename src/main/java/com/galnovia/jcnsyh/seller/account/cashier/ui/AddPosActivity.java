/*
 * Adds a POS account bound to a cashier who has no POS yet. On create it fetches the unbound
 * cashiers, turns each into a label "name(tel)" and builds a ListPopup from those labels. Tapping
 * the cashier field toggles that popup, and picking an entry stores the entry's cashierCode and
 * shows its label. Submitting checks the account name, the chosen cashier and the passwords, then
 * sends them with userType "21" and closes the screen on success.
 */
package com.galnovia.jcnsyh.seller.account.cashier.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.ValidateUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.FormView;
import com.galnovia.jcnsyh.view.popup.ListPopup;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加Pos机
 */
public class AddPosActivity extends BaseActivity implements View.OnClickListener{
	
	
	private FormView nameView;
	private FormView passwordView;
	private FormView confirmPasswordView;
	private FormView cashierView;
	private Button addButton;

	/**
	 * Stays null until the cashier list has loaded, which is why the field's click listener
	 * ignores taps before then.
	 */
	private ListPopup cashierPopup;
	
	private int stepIndex = 1;
	/**
	 * cashierList and cashierNames are parallel: label i describes cashierList entry i, so the
	 * index the popup reports maps straight back to the entry that supplies cashierCode.
	 */
	private JSONArray cashierList=null;
	String[] cashierNames=null;

	private int selectedIndex=0;
	/**
	 * An empty string means no cashier has been picked yet; submit checks for this before it
	 * checks the passwords.
	 */
	private String cashierCode = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.add_my_pos);
		initViews();
		
		loadUnboundCashiers();
		bindListeners();

	}

	private void loadUnboundCashiers() {
		HttpHelper.get(ServerUrls.OrderUrls.formdelete, new ResponseCallback() {
			@Override
			public void onSuccess(JSONObject obj) throws JSONException {
				// When the array is missing or empty, an empty label array is built, so the popup
				// is still created but offers nothing to choose.
				cashierList = ResponseCallback.getArray(obj,"noBindCashierList");
				if(cashierList!=null&&cashierList.length()>0){
					cashierNames=new String[cashierList.length()];
					try {
						for(int i=0;i<cashierList.length();i++) {
							JSONObject object=cashierList.getJSONObject(i);
							// For example, a cashierName of "A" with a cashierTel of "100" gives
							// the label "A(100)".
							cashierNames[i]=object.optString("cashierName")+"("+object.optString("cashierTel")+")";
						}
					}catch (Exception e){}
				}else{
					cashierNames=new String[0];
				}
				cashierPopup = new ListPopup(context);
				cashierPopup.showChoices(true, new ListPopup.ItemSelectListener() {

					@Override
					public void onItemSelected(int index, String value) {
						try {
							cashierCode= (String) cashierList.getJSONObject(index).get("cashierCode");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						cashierView.setText(value);
					}
				},cashierNames);
			}

			@Override
			protected void endRequest() {
				super.endRequest();
			}
		});
	}

	private void initViews() {
		nameView = (FormView) findViewById(R.id.fv_name);
		passwordView = (FormView) findViewById(R.id.fv_loginpwd);
		confirmPasswordView = (FormView) findViewById(R.id.fv_loginpwd2);
		cashierView=(FormView) findViewById(R.id.fv_cashier);
		addButton = (Button) findViewById(R.id.btn_add);
	}
	
	private void bindListeners() {
		addButton.setOnClickListener(this);
		cashierView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cashierPopup==null){
					return;
				}
				// A tap closes the popup when it is open and otherwise drops it down under the
				// field.
				if(cashierPopup.isShowing()){
					cashierPopup.dismiss();
				}else {
					cashierPopup.showAsDropDown(cashierView);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_add:
			submit();
			break;
		}
	}

	

	
	private void submit() {
		String name = nameView.getText();
		String pwd1 = passwordView.getText();
		String pwd2 = confirmPasswordView.getText();
		
		// The account name must be exactly 8 characters. "ab12cd34" passes on to the next check,
		// while a 6-character name gets the 8-digit message in the else branch.
		if(!"".equals(name)&&name.length()==8){
			// Checks run in a set order (cashier picked, password format, password match), and
			// each failure returns at its own message.
			if("".equals(cashierCode)){
				ToastUtils.show(this, "请选择收银员");
				return ;
			}else
			if(!ValidateUtils.matchesPattern(pwd1, 4) || !ValidateUtils.matchesPattern(pwd2, 4)) {
				ToastUtils.show(this, "请输入有效的登录密码");
				return ;
			}
			if(!pwd1.equals(pwd2)) {
				ToastUtils.show(this, "两次输入不一致");
				return ;
			}
			
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("cashierName", name);
			params.put("password",pwd1);
			// userType is always the fixed value "21", and bindCashierCode is the code chosen from
			// the popup.
			params.put("userType","21");
			params.put("bindCashierCode",cashierCode);
			HttpHelper.get(ServerUrls.OrderUrls.groupPayOrder, params, new ResponseCallback() {
				@Override
				public void onSuccess(JSONObject data) throws JSONException {
					ToastUtils.show(context,"添加成功");
					finish();
				}

				@Override
				protected void endRequest() {
					super.endRequest();
				}
			});
		}else{
			ToastUtils.show(this, "请输入有效的用户账号（8位）");
		}
		
	}
}
