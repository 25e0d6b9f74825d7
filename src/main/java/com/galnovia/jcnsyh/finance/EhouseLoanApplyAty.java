/*
 * Runs the first step of a housing mortgage application, which covers the borrower, ID number,
 * phone, district, residential community, house area and remaining mortgage balance. initData
 * fills the bean from an intent extra when editing (editType 3) or starts a new bean. It also
 * requests the county list, whose reply builds the district picker and, for a new application,
 * preselects the first entry. Tapping the house address fetches the communities of the currently
 * chosen district and shows them in a second picker, and both pickers write the chosen name and
 * code into the shared bean. The button checks the ID number's checksum, then nextStep validates
 * area and balance and hands the bean to EhouseLoanApplyNextStepAty.
 */
package com.galnovia.jcnsyh.finance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.model.finance.EhouseLoanApplyBean;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.EmojiFilter;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.url.UrlUtils;
import com.galnovia.jcnsyh.view.FormView;
import com.galnovia.jcnsyh.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 住房按揭贷款申请（按揭）第一步
 * 
 */
public class EhouseLoanApplyAty extends BaseActivity implements
		View.OnClickListener, TextWatcher {
	private TitleView tit;
	private FormView fv_man_address;
	private FormView fv_type;
	private FormView fv_man;
	private FormView fv_idnumber;
	private FormView fv_man_phone;
	private FormView fv_house_addr;
	private FormView fv_house_square;
	private FormView fv_mortgage_balance;

	private Button btn;

	private Context context;

	private int editType = 1;// 操作类型，3为更新
	private boolean fromMine = false;// 标识位，判断是从我的贷款模块跳转到贷款申请模块，还是直接进去贷款申请

	private HttpServ hs;

	private EhouseLoanApplyBean bean;

	private AlertDialog dialog; // 借贷人所在地对话框
	private AlertDialog houseDialog; // house对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_ehouse_loan_apply);
		context = this;
		initView();
		initData();
		addEvent();
	}

	private void initView() {
		tit = (TitleView) findViewById(R.id.tit);
		fv_type = (FormView) findViewById(R.id.fv_type);
		fv_man = (FormView) findViewById(R.id.fv_man);
		fv_idnumber = (FormView) findViewById(R.id.fv_idnumber);
		fv_man_phone = (FormView) findViewById(R.id.fv_man_phone);
		fv_house_addr = (FormView) findViewById(R.id.fv_house_addr);
		fv_house_square = (FormView) findViewById(R.id.fv_house_square);
		fv_mortgage_balance = (FormView) findViewById(R.id.fv_mortgage_balance);
		fv_man_address = (FormView) findViewById(R.id.fv_man_address);
		btn = (Button) findViewById(R.id.btn);
	}

	// 获取房产小区名
	private void getHouseName() {
		// Uses the district currently held in the bean, whether picked or preselected, and every
		// tap rebuilds the picker from a fresh response.
		String url = UrlUtils.getInstance().queryCommunity() + "?address="
				+ bean.areaName + "&areaCode=" + bean.areaCode;

		hs.getHttp2(url, new HttpResponse() {

			@Override
			public void success(int what, JSONObject data) {
				try {
					JSONArray array = new JSONArray(getValue(data, "community"));
					List<String> houseName = new ArrayList<String>();
					List<String> houseId = new ArrayList<String>();

					// Names and ids are collected in the same loop, so an index chosen in the
					// dialog maps to the matching id.
					for (int i = 0; i < array.length(); i++) {
						JSONObject j = array.getJSONObject(i);
						houseName.add(getValue(j, "communityName"));
						houseId.add(getValue(j, "communityId"));
					}

					initPopHouse(houseName, houseId);

					if (houseDialog != null) {
						houseDialog.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initData() {
		hs = new HttpServ(context);

		editType = getIntent().getIntExtra("editType", 1);
		fromMine = getIntent().getBooleanExtra("fromMine", false);

		// 过滤表情特殊字符
		fv_house_addr.addInputFilter(new EmojiFilter());

		fv_mortgage_balance.setMaxMoney(10000d);

		if (editType == 3) {
			bean = (EhouseLoanApplyBean) getIntent().getSerializableExtra(
					"EhouseLoanApplyBean");

			fv_man.setText(bean.contact);
			fv_man_address.setText(bean.areaName);
			fv_idnumber.setText(bean.personId);
			fv_man_phone.setText(bean.telephone);
			fv_house_addr.setText(bean.communityName);
			fv_house_square.setText(bean.houseArea);
			// The balance is stored as text in full units and shown divided by 10000, so "350000"
			// appears as MathUtils.format(35.0); nextStep multiplies it back.
			fv_mortgage_balance.setText(MathUtils.format(MathUtils.parse(0d, bean.mortgageAmt).doubleValue()/10000.0));// 按揭余额
			// The button is enabled directly because the change listeners are attached only later
			// in addEvent, so the prefilled text does not run the enable check.
			btn.setEnabled(true);
		} else {
			bean = new EhouseLoanApplyBean();

			bean.pdtCode = getIntent().getStringExtra("pdtCode");

			// A new application takes its name and phone from the logged-in user, and its district
			// is filled in once the county list arrives.
			fv_man.setText(user.userName);
			fv_man_phone.setText(user.telephone);
		}

		String url = UrlUtils.getInstance().countyList();
		hs.getHttp2(url, new HttpResponse() {

			@Override
			public void success(int what, JSONObject data) {
				try {
					JSONArray array = new JSONArray(getValue(data, "countyList"));

					List<String> names = new ArrayList<String>();
					List<String> codes = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject j = array.getJSONObject(i);
						names.add(getValue(j, "areaName"));
						codes.add(getValue(j, "areaCode"));

						// Only the first county is applied, and only for a new application, so an
						// edited application keeps its stored district.
						if (i == 0 && editType != 3) {
							bean.areaName = names.get(0);
							bean.areaCode = codes.get(0);
							fv_man_address.setText(bean.areaName);
						}
					}
					initPop(names, codes);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void addEvent() {
		btn.setOnClickListener(this);
		fv_house_addr.setOnClickListener(this);
		fv_man.setChangedListener(this);
		fv_idnumber.setChangedListener(this);
		fv_man_phone.setChangedListener(this);
		fv_house_addr.setChangedListener(this);
		fv_house_square.setChangedListener(this);
		fv_mortgage_balance.setChangedListener(this);
		fv_man_address.setOnClickListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// District and community are not part of this check, because the district is set by the
		// picker or by the first county.
		if (fv_man.isOK() == true && fv_idnumber.isOK() == true
				&& fv_man_phone.isOK() == true &&
				fv_house_addr.isOK() == true &&
				fv_house_square.isOK() == true
				&& fv_mortgage_balance.isOK() == true
		) {
			btn.setEnabled(true);
		} else {
			btn.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			// The ID number must pass isCorrectIdCard before nextStep runs; otherwise only a toast
			// is shown.
			if (isCorrectIdCard(fv_idnumber.getText())) {
				nextStep();
			} else {
				T.showShort(mContext, "身份证号码不正确！");
			}

			break;
		case R.id.fv_man_address:
			// dialog stays null until the county list reply has called initPop, so taps before
			// that do nothing.
			if (dialog != null)
				dialog.show();
			break;
		case R.id.fv_house_addr:
			getHouseName();
			break;
		}
	}


	 /**
     * 校验18位身份证号码
     * @param idCard 身份证号码
     * @return 校验通过返回true
     */
    public static boolean isCorrectIdCard(String idCard){  
    	boolean flag=false;
    	// The pattern admits both a 15-digit and an 18-digit layout, but the length test below
    	// keeps only 18-character numbers.
    	String regIdCard="^(^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$)|(^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])((\\d{4})|\\d{3}[Xx])$)$";
    if(idCard.matches(regIdCard)&&idCard.length()==18){
        int idCardWiSum=0; // 用来保存前17位各自乘以加权因子后的总和
        int idCardMod=0; // 用来保存加权总和模以11所得到的数字
        int idCardLast=0; // 用来保存身份证最后一位校验位
        
        int idCardWi[]={7,9,10,5,8,4,2,1,6,3,7,9,10,5,8,4,2}; //将前17位加权因子保存在数组里
        
        int idCardY[]={1,0,10,9,8,7,6,5,4,3,2}; // 这是除以11后，可能产生的11位余数、验证码，也保存成数组
        
        // Each of the first 17 digits is multiplied by its weight, and the sum modulo 11 indexes
        // idCardY; a sum of 190 gives remainder 3, which requires a final digit of 9.
        for(int i=0;i<17;i++){  
          idCardWiSum+=Integer.parseInt(idCard.substring(i,i+1))*idCardWi[i];  
        }
        
        idCardMod=idCardWiSum%11;//计算出校验码所在数组的位置

        // Remainder 2 maps to 10 in idCardY, which is written as X; a sum of 189 gives remainder
        // 2, so the number must end in x or X.
        if(idCardMod==2){//如果等于2，则说明校验位是10，身份证的最后一位是X
          if(idCard.endsWith("x")||idCard.endsWith("X")){//如果最后一位是x则通过验证
          	flag=true;
          }
        } else{//用计算出的验证码与最后一位身份证号码匹配，如果一致，说明通过，否则是无效的身份证号码
        	// A final X paired with any other remainder fails, which leaves flag false.
        	if(!idCard.endsWith("x")&&!idCard.endsWith("X")){
          idCardLast=Integer.parseInt(idCard.substring(17));
          if(idCardLast==idCardY[idCardMod]){
          	flag=true;
          }}
        }
       
        }
		return flag;
        
  }

	// 跳转到下一步
	private void nextStep() {

		fv_type.getText();
		bean.contact = fv_man.getText();
		bean.personId = fv_idnumber.getText();
		bean.telephone = fv_man_phone.getText();

		// communityName is taken from the field text, while communityCode is set only by picking
		// from the community dialog.
		bean.communityName = fv_house_addr.getText();

		bean.houseArea = fv_house_square.getText();
		// A house area that parses to 0 stops the step with a toast.
		if(MathUtils.parse(0d, bean.houseArea).doubleValue()==0){
			T.showShort(mContext, "房产面积不能为0");
			return;
		}
		
		double balance=MathUtils.parse(0d, fv_mortgage_balance.getText()).doubleValue();
		// This reverses the display scaling: 35 typed is stored as MathUtils.format(350000.0). The zero
		// test checks the stored text.
		bean.mortgageAmt = MathUtils.format(balance * 10000);//按揭余额
		if(MathUtils.parse(0d, bean.mortgageAmt).doubleValue()==0){
			T.showShort(mContext, "按揭余额不能为0");
			return;
		}
		
		// The bean, the edit mode and the origin flag go to the second step, and this activity
		// stays open beneath it.
		Intent i = new Intent(context, EhouseLoanApplyNextStepAty.class);
		i.putExtra("editType", editType);
		i.putExtra("EhouseLoanApplyBean", bean);

		i.putExtra("fromMine", fromMine);// 是否从我的贷款跳转

		startActivity(i);

	}

	/**
	 * In the district picker, a selection writes the name and code at the same index into the bean
	 * and shows the name in the field.
	 */
	private void initPop(final List<String> names, final List<String> codes) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				R.layout.dialog_text_item, names);

		dialog = new AlertDialog.Builder(this)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						bean.areaName = names.get(which);
						bean.areaCode = codes.get(which);
						fv_man_address.setText(bean.areaName);
						dialog.dismiss();
					}
				}).create();
	}

	/**
	 * The community picker replaces any earlier one and is shown as soon as it is built.
	 */
	private void initPopHouse(final List<String> names, final List<String> codes) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				R.layout.dialog_text_item, names);

		houseDialog = new AlertDialog.Builder(this)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						bean.communityName = names.get(which);
						bean.communityCode = codes.get(which);
						fv_house_addr.setText(bean.communityName);
						houseDialog.dismiss();
					}
				}).create();

		if (houseDialog != null)
			houseDialog.show();
	}
}
