/*
 * Shows a list of shops handed in by the launching screen so the user can pick one. The shop maps
 * and a login authorization id are read from the intent and passed to ShopChooseAdapter, which
 * renders the rows. The title's back button is hidden. Views are looked up before initData binds
 * the list.
 */
package com.galnovia.jcnsyh.user.account.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;

public class AtyMerchantsChooseActivity extends BaseActivity implements View.OnClickListener{
    private ShopChooseAdapter merchantsAdapter;

    public ArrayList<HashMap<String, String>> shopList; // 商家列表
    public ListView shopListView;//选择商家列表
    private String loginAuthId;

    private TitleView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_merchants_choose);
        initViews();
        initData();
	}

    private void initData() {
        // Both extras come from the starting intent, and the adapter receives the id after its
        // items.
        shopList = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("shopList");
        loginAuthId = getIntent().getStringExtra("loginAuthId");
        merchantsAdapter = new ShopChooseAdapter(context);
        shopListView.setAdapter(merchantsAdapter);
        merchantsAdapter.setItems(shopList);
        merchantsAdapter.setLoginAuthId(loginAuthId);
    }

    private void initViews() {
        shopListView = (ListView) findViewById(R.id.listview);
        titleView = (TitleView) findViewById(R.id.tit);
        titleView.hideBackButton();
    }
}
