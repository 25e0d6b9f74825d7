/*
 * Shows one red packet that RedActivity passes in under "bean". It rebuilds the same card as the
 * list row, and adds a days-to-expiry note and a bulleted description. onCreate must call initView
 * before initData because initData writes into the views initView binds. Unlike the list, styling
 * here is chosen from the bean's type string, not from a list position.
 */
package com.galnovia.jcnsyh.user.redpacket.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.user.redpacket.model.RedPackageBean;
import com.galnovia.jcnsyh.utils.C;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.utils.Time;

import java.text.ParseException;

public class RedPackgeDetail extends Activity {
	private LinearLayout llRedPckgBg;
	private TextView tvMoneySign,tvDesc,tvDescTitle;
	private TextView ivMoney;
	private TextView tvRedPckgName,tvAmt,tvRuleTitle,tvRedPckgType,tvExpireTime;
	private ImageView ivRightArrow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_packge_detail);
		initView();
		initData();
	}
	void initView(){
		llRedPckgBg = (LinearLayout) findViewById(R.id.llRedPckgBg);
		tvMoneySign = (TextView) findViewById(R.id.tvMoneySign);
		ivMoney = (TextView) findViewById(R.id.ivMoney);
		tvRedPckgName = (TextView) findViewById(R.id.tvRedPckgName);
		tvAmt = (TextView) findViewById(R.id.tvAmt);
		tvRuleTitle = (TextView) findViewById(R.id.tvRuleTitle);
		ivRightArrow = (ImageView) findViewById(R.id.ivRightArrow);
		tvRedPckgType = (TextView) findViewById(R.id.tvRedPckgType);
		tvExpireTime = (TextView) findViewById(R.id.tvExpireTime);
		tvDesc = (TextView) findViewById(R.id.tvDesc);
		tvDescTitle = (TextView) findViewById(R.id.tvDescTitle);
		// The arrow is hidden on this screen, although the styling code later still sets its
		// image.
		ivRightArrow.setVisibility(View.GONE);
	}
	void initData(){
		Bundle extras = getIntent().getExtras();
		// The intent must carry extras with a "bean" entry. Without them this line or the next
		// fails with a NullPointerException.
		RedPackageBean bonus = (RedPackageBean) extras.getSerializable("bean");
		ivMoney.setText(MathUtils.format(bonus.parValue));
		tvRedPckgName.setText(bonus.bonusName);
		String amount = bonus.consumeAmount;
		if (amount != null && ! amount.equals("") && Double.valueOf(amount) != 0) {
			tvAmt.setVisibility(View.VISIBLE);
			tvAmt.setText("满"+MathUtils.format(amount)+"元可用");
		} else {
			tvAmt.setVisibility(View.GONE);
		}
		// Same 10-character precondition on disusedTime as the list row.
		tvExpireTime.setText("有效期至："+bonus.disusedTime.substring(0,10));
		if (MathUtils.parse(1,bonus.bonusType) ==2) {
			tvRedPckgType.setText("示例企业");
		} else {
			tvRedPckgType.setText(C.info.bankName);
		}
		
		String dateString = "";
		try {
			dateString = Time.getCurrentTime("yyyy-MM-dd");
			// Compares today's date with the expiry date. A result of 0 shows "expires today", a
			// positive result shows days left (for example, 3 gives 还有3天过期), and a negative result
			// or a ParseException hides the line.
			int result = Time.daysBetween(dateString, bonus.disusedTime.substring(0,10));
			if (result == 0) {
				tvRuleTitle.setText("今天过期");
			} else if (result < 0) {
				tvRuleTitle.setVisibility(View.GONE);
			} else {
				tvRuleTitle.setText("还有"+result+"天过期");
			}
		} catch (ParseException e) {
			e.printStackTrace();
			tvRuleTitle.setVisibility(View.GONE);
		}
		
		// desc is a semicolon-separated list. For example, "a;b;" becomes "・ a;b;", the trailing
		// ";" at the last index is dropped, and the rest becomes "・ a", a newline, then "・ b".
		// With no semicolon, lastIndexOf returns -1, so the sum 0 never matches the length and
		// nothing is trimmed.
		String desc = "・ "+bonus.desc;
		if (desc.length() == desc.lastIndexOf(";")+1) {
			desc = desc.substring(0, desc.length()-1);
		}
		desc = desc.replace(";", "\n・ ");
		// Null, the literal text "null" or an empty string falls back to "・ 无". This is why the "・
		// null" string built above is never shown.
		if (bonus.desc == null || bonus.desc.equals("null")  || bonus.desc.length() == 0) {
			tvDesc.setText("・ 无");
		} else {
			tvDesc.setText(desc);
		}
		// type must be non-null; RedActivity always stamps it. Any value other than the first four
		// statuses falls through to the disused background.
		if (bonus.type.equals("unUseBonus")) {
			llRedPckgBg.setBackgroundResource(R.drawable.red_unuse);
		} else if (bonus.type.equals("frozenBonus")) {
			llRedPckgBg.setBackgroundResource(R.drawable.red_frozen);
		} else if (bonus.type.equals("usedBonus")) {
			llRedPckgBg.setBackgroundResource(R.drawable.red_used);
		} else if (bonus.type.equals("expiredBonus")) {
			llRedPckgBg.setBackgroundResource(R.drawable.red_expired);
		} else {
			llRedPckgBg.setBackgroundResource(R.drawable.red_disused);
		}
		// Mirrors the list row's colour rules, but the non-unused branch also greys the
		// description and its title, which exist only on this screen.
		if (bonus.type.equals("unUseBonus")) {
			tvMoneySign.setTextColor(ColorUtils.getColorCompat(R.color.mainColor));
			ivMoney.setTextColor(ColorUtils.getColorCompat(R.color.mainColor));
			tvRedPckgName.setTextColor(ColorUtils.getColorCompat(R.color.maintextColor));
			tvRuleTitle.setTextColor(ColorUtils.getColorCompat(R.color.blueTextColor2));
			ivRightArrow.setImageResource(R.drawable.rightarrow_blue);
			tvAmt.setTextColor(ColorUtils.getColorCompat(R.color.thirdTextColor));
			tvRedPckgType.setTextColor(ColorUtils.getColorCompat(R.color.thirdTextColor));
			tvExpireTime.setTextColor(ColorUtils.getColorCompat(R.color.thirdTextColor));
		} else {
			tvMoneySign.setTextColor(ColorUtils.getColorCompat(R.color.secondtextColor));
			ivMoney.setTextColor(ColorUtils.getColorCompat(R.color.secondtextColor));
			tvRedPckgName.setTextColor(ColorUtils.getColorCompat(R.color.secondtextColor));
			tvRuleTitle.setTextColor(ColorUtils.getColorCompat(R.color.secondtextColor));
			ivRightArrow.setImageResource(R.drawable.rightarrow_28_ico);
			tvAmt.setTextColor(ColorUtils.getColorCompat(R.color.secondtextColor));
			tvRedPckgType.setTextColor(ColorUtils.getColorCompat(R.color.secondtextColor));
			tvExpireTime.setTextColor(ColorUtils.getColorCompat(R.color.secondtextColor));
			tvDesc.setTextColor(ColorUtils.getColorCompat(R.color.secondtextColor));
			tvDescTitle.setTextColor(ColorUtils.getColorCompat(R.color.secondtextColor));
		}
	}
}
