/*
 * Lets a new merchant pick a shop size and a shop type, then forwards both with the incoming
 * shopCode to RegisterActivity. Every click goes through the single onClick switch. The two size
 * rows toggle isSmallShop between "N" and "Y", and the three type rows set shopType to "01", "03"
 * or "04", marking one icon selected and clearing the other two. Size defaults to "N" in
 * initDefaults, but shopType has no default, so the next button will not continue until a type row
 * has been tapped.
 */
package com.galnovia.jcnsyh.seller.account.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.ToastUtils;

public class ChooseShopTypeActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView generalShopIcon, smallShopIcon,generalTypeIcon,platTypeIcon,platSonTypeIcon;
	private LinearLayout generalShopLayout, smallShopLayout,generalTypeLayout,platTypeLayout,platSonTypeLayout;
	private Button nextButton;
	private TextView secondNumText,secondText;
	private Context activityContext;
	/**
	 * shopCode comes unchanged from the launching intent; isSmallShop is always "N" or "Y";
	 * shopType is null until a type is chosen.
	 */
	private String shopCode, isSmallShop,shopType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_shoptype);
		activityContext = this;
		findViews();
		// Must run after findViews because it sets images on the icons that findViews looks up.
		initDefaults();
		initListeners();
	}

	private void initDefaults(){
		shopCode = getIntent().getStringExtra("shopCode");
		isSmallShop = "N";

		generalShopIcon.setImageDrawable(getResources().getDrawable(R.drawable.red_selected));
		smallShopIcon.setImageDrawable(getResources().getDrawable(R.drawable.red_unselected));
	}

	private void findViews(){	
		generalShopLayout = (LinearLayout) findViewById(R.id.ll_general_shop);
		smallShopLayout = (LinearLayout) findViewById(R.id.ll_small_shop);
		generalTypeLayout = (LinearLayout) findViewById(R.id.ll_general_type);
		platTypeLayout = (LinearLayout) findViewById(R.id.ll_plat_type);
		platSonTypeLayout = (LinearLayout) findViewById(R.id.ll_plat_son_type);
		
		secondNumText=(TextView) findViewById(R.id.second_num);
	    secondText=(TextView) findViewById(R.id.second_text);
	    
		nextButton = (Button) findViewById(R.id.btn);
		
		generalShopIcon = (ImageView) findViewById(R.id.iv_general_shop);
		smallShopIcon = (ImageView) findViewById(R.id.iv_small_shop);
		generalTypeIcon = (ImageView) findViewById(R.id.iv_general_type);
		platTypeIcon = (ImageView) findViewById(R.id.iv_plat_type);
		platSonTypeIcon = (ImageView) findViewById(R.id.iv_plat_son_type);
	}

	private void initListeners(){
		// The activity handles all six clicks itself and tells them apart by view id in onClick.
		nextButton.setOnClickListener(this);
		
		generalShopLayout.setOnClickListener(this);
		smallShopLayout.setOnClickListener(this);
		generalTypeLayout.setOnClickListener(this);
		platTypeLayout.setOnClickListener(this);
		platSonTypeLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn:
			// A null or empty shopType means no type row has been tapped yet; size needs no check
			// because it always holds a value.
			if(shopType!=null && !shopType.isEmpty()){
				Intent nextIt = new Intent(context, RegisterActivity.class);
				nextIt.putExtra("shopCode", shopCode);
				nextIt.putExtra("isSmallShop", isSmallShop);
				nextIt.putExtra("shopType", shopType);
				// This screen is not finished, so Back from registration returns here with the
				// choices still set.
				startActivity(nextIt);
			}
			else{
				ToastUtils.show("请选择商户类型");
			}
			break;
		case R.id.ll_general_shop:
			// The size rows act as a pair of radio buttons: one icon is selected and the other
			// cleared.
			this.isSmallShop = "N";
			generalShopIcon.setImageDrawable(getResources().getDrawable(R.drawable.red_selected));
			smallShopIcon.setImageDrawable(getResources().getDrawable(R.drawable.red_unselected));
			break;
		case R.id.ll_small_shop:
			this.isSmallShop = "Y";
			generalShopIcon.setImageDrawable(getResources().getDrawable(R.drawable.red_unselected));
			smallShopIcon.setImageDrawable(getResources().getDrawable(R.drawable.red_selected));
			break;
		case R.id.ll_general_type:
			// Each type row writes its code and redraws all three icons, so exactly one shows as
			// selected; e.g. tapping ll_plat_type after ll_general_type changes shopType from "01"
			// to "03".
			shopType="01";
			// Highlights the second step indicator once any type is chosen; nothing here resets
			// it.
			secondNumText.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_blue));
			secondText.setTextColor(Color.parseColor("#21a9ff"));
			generalTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.red_selected));
			platTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.red_unselected));
			platSonTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.red_unselected));
			break;
		case R.id.ll_plat_type:
			shopType="03";
			secondNumText.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_blue));
			secondText.setTextColor(Color.parseColor("#21a9ff"));
			generalTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.red_unselected));
			platTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.red_selected));
			platSonTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.red_unselected));
			break;
		case R.id.ll_plat_son_type:
			shopType="04";
			secondNumText.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_blue));
			secondText.setTextColor(Color.parseColor("#21a9ff"));
			generalTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.red_unselected));
			platTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.red_unselected));
			platSonTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.red_selected));
			break;
		}
	}

	/**
	 * Adds nothing to the base class teardown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
