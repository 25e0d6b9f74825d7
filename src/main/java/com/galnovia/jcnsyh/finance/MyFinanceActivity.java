/*
 * Lists eight finance application categories. Tapping one opens MyFinanceListActivity with that
 * category's detail URL, apply name and title, and fromMine set to true. TITLES, APPLY_NAMES and
 * the cases in detailUrl are matched only by position, so all three must change together.
 */
package com.galnovia.jcnsyh.finance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.url.UrlUtils;
import com.galnovia.jcnsyh.view.TitleView;

/**
 * 我的金融：按申请类型列出入口，点击进入该类型的申请记录列表
 */
public class MyFinanceActivity extends BaseActivity {

	/** 显示名称，与 APPLY_NAMES 一一对应 */
	private static final String[] TITLES = { "我的贷款", "我的银行卡", "我的理财",
			"我的保险", "我的快付通", "我的手机银行", "我的网上银行", "我的POS机" };
	/** MyFinanceDetailActivity 识别的申请类型 */
	private static final String[] APPLY_NAMES = { "LoanApply", "BankCardApply",
			"MoneyApply", "InsuranceApply", "KftApply", "MobileBankApply",
			"NetBankApply", "PosApply" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_finance);
		((TitleView) findViewById(R.id.title)).setName("我的金融");

		ListView lv = (ListView) findViewById(R.id.lv_my_finance);
		lv.setAdapter(new ArrayAdapter<String>(this, R.layout.dialog_text_item, TITLES));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The same position indexes TITLES, APPLY_NAMES and the switch in detailUrl.
				bundle.putString("detailUrl", detailUrl(position));
				bundle.putString("applyName", APPLY_NAMES[position]);
				bundle.putString("applyTitle", TITLES[position]);
				bundle.putBoolean("fromMine", true);
				startActivity(new Intent(MyFinanceActivity.this, MyFinanceListActivity.class)
						.putExtras(bundle));
			}
		});
	}

	/** 各类申请的详情地址，列表项再拼上 ?id= */
	private String detailUrl(int position) {
		UrlUtils u = UrlUtils.getInstance();
		switch (position) {
		case 0:
			return u.loanDetail();
		case 1:
			return u.cardDetail();
		case 2:
			return u.moneyDetail();
		case 3:
			return u.InsuranceDetail();
		case 4:
			return u.KftDetail();
		case 5:
			return u.MbDetail();
		case 6:
			return u.NbDetail();
		// Position 7, and any higher index, lands here; a new category needs its own case before
		// default.
		default:
			return u.posDetail();
		}
	}
}
