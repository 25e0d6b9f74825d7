/*
 * Shows a set of product icons, greys out the ones the server does not list as active, and opens
 * the matching marketing screen when an icon is tapped. initDatas requests the active product type
 * codes, and its callback fills the shared types list and swaps images on the icon fields that
 * initViews assigns. onClick reads that same list, so until a successful response arrives, taps on
 * product icons do nothing. Back is handled before the login check, and every other tap goes to
 * LoginActivity while User.isLogin is false.
 */
package com.galnovia.jcnsyh.trash.marketing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.model.user.User;
import com.galnovia.jcnsyh.user.account.ui.LoginActivity;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.url.UrlUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled", "JavascriptInterface" })
public class FragmentEarnExtraMoney extends Fragment implements View.OnClickListener {
	private Context context;
	private ImageView iv_loan, iv_zwk_more, iv_bank_card, iv_deposit, iv_net_bank, iv_phone_bank, iv_invitefriends;
	private RelativeLayout rl_invitefriends;
	// Product type codes from the most recent successful response, cleared and refilled by the
	// callback. onClick reads them to decide whether a tap opens a screen, so an empty list makes
	// every product icon inert.
	private ArrayList<String> types = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The host activity; onClick later casts this to Activity to finish it when back is
		// tapped.
		context = getActivity();
		View view = inflater.inflate(R.layout.fragment_earnextramoney, container, false);
		// The callback started here writes to the image view fields, so those fields must be set
		// by initViews before the response is handled.
		initDatas();
		initViews(view);
		initListeners();
		return view;
	}

	
	private void initDatas() {
		HttpServ hs = new HttpServ(context);
		String url = UrlUtils.getInstance().queryActivatyProductsType();
		hs.getHttp2(url, true, new HttpResponse() {
			@Override
			public void success(int what, JSONObject data) {
				try {
					// Each dataList entry adds its productType string. Duplicates are kept, which
					// has no effect because the list is only queried with contains.
					JSONArray array = getJArray(data, "dataList");
					types.clear();
					for (int i = 0; i < array.length(); i++) {
						types.add(getValue(array.getJSONObject(i), "productType"));
					}
					// Icons are only switched to their disabled image here; nothing in this class
					// sets an enabled image back.
					if (!types.contains("01")) {
						iv_loan.setImageResource(R.drawable.loan_disable);
					}
					if (!types.contains("03")) {
						iv_bank_card.setImageResource(R.drawable.open_card_disable);
					}
					if (!types.contains("08")) {
						iv_net_bank.setImageResource(R.drawable.net_disable);
					}
					if (!types.contains("07")) {
						iv_phone_bank.setImageResource(R.drawable.mobile_disable);
					}
					if (!types.contains("11")) {
						iv_deposit.setImageResource(R.drawable.deposit_disable);
					}
					// The more icon is greyed if either "09" or "10" is missing. For example,
					// types ["01", "09"] greys it, and onClick then refuses the tap as well.
					if (!types.contains("09")) {
						iv_zwk_more.setImageResource(R.drawable.more_disable);
					}
					if (!types.contains("10")) {
						iv_zwk_more.setImageResource(R.drawable.more_disable);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initViews(View v) {
		rl_invitefriends = (RelativeLayout) v.findViewById(R.id.rl_invitefriends);
		iv_invitefriends = (ImageView) v.findViewById(R.id.iv_invitefriends);
		iv_loan = (ImageView) v.findViewById(R.id.iv_loan);
		iv_bank_card = (ImageView) v.findViewById(R.id.iv_bank_card);
		iv_net_bank = (ImageView) v.findViewById(R.id.iv_net_bank);
		iv_deposit = (ImageView) v.findViewById(R.id.iv_deposit);
		iv_phone_bank = (ImageView) v.findViewById(R.id.iv_phone_bank);
		iv_zwk_more = (ImageView) v.findViewById(R.id.iv_zwk_more);
		// The back container gets its listener here rather than in initListeners.
		v.findViewById(R.id.ll_back).setOnClickListener(this);
	}

	private void initListeners() {
		iv_loan.setOnClickListener(this);
		iv_bank_card.setOnClickListener(this);
		iv_net_bank.setOnClickListener(this);
		iv_deposit.setOnClickListener(this);
		iv_phone_bank.setOnClickListener(this);
		iv_zwk_more.setOnClickListener(this);
		rl_invitefriends.setOnClickListener(this);
		iv_invitefriends.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		// Checked before the login test so back works even when the user is logged out.
		if(v.getId() == R.id.ll_back){
			((Activity)context).finish();
			return;
		}
		
		// While logged out, a tap on any other view opens LoginActivity, whichever icon was
		// tapped.
		if(!User.isLogin){
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}else{
			switch (v.getId()) {
			case R.id.iv_loan:// 贷款
				// Each product opens its screen only when its code is in types; otherwise the tap
				// is ignored without feedback. The tag extra differs per screen.
				if (types.contains("01")) {
					startActivity(new Intent(context, MarketingLoanActivity.class).putExtra("tag", 2));
				}
				break;
			case R.id.iv_zwk_more:// 更多
				// Both codes must be present, so the kft and pos extras are always true whenever
				// this screen is started.
				if (types.contains("09") && types.contains("10")) {
					startActivity(new Intent(context, MarketingMoreProductAty.class).putExtra("kft", types.contains("09")).putExtra("pos", types.contains("10")));
				}
				break;
			case R.id.rl_invitefriends:// 邀请朋友
				T.showShort(context, "即将上线，敬请期待");
				break;
			case R.id.iv_bank_card:// 开银行卡
				if (types.contains("03")) {
					startActivity(new Intent(context, MarketingBankCardActivity.class).putExtra("tag", 3));
				}
				break;
			case R.id.iv_deposit:// 存款
				if (types.contains("11")) {
					startActivity(new Intent(context, MarketingSavingsActivity.class).putExtra("tag", 1));
				}
				break;
			case R.id.iv_net_bank:// 网上银行
				// Online banking and phone banking open the same activity and differ only by tag,
				// 5 versus 4.
				if (types.contains("08")) {
					startActivity(new Intent(context, MarketingMobileNetActivity.class).putExtra("tag", 5));
				}
				break;
			case R.id.iv_phone_bank:// 手机银行
				if (types.contains("07")) {
					startActivity(new Intent(context, MarketingMobileNetActivity.class).putExtra("tag", 4));
				}
				break;
			// Gives the same toast as the invite-friends container and starts nothing.
			case R.id.iv_invitefriends:// 邀请朋友
				T.showShort(context, "即将上线，敬请期待");
				break;
			default:
				break;
			}
		}
	}

}
