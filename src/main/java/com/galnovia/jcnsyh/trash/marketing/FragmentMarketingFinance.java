/*
 * Shows a marketing summary as rows of text views, one row per product category, and opens a
 * performance detail screen when a row is tapped. initData fetches a JSON array as a raw string,
 * and handleDatas passes each row's text views to showDatas together with an array index and a key
 * prefix. showDatas reads numbered keys from that array element into the views. A network error
 * shows a toast and finishes the host activity, so a failed load closes the screen.
 */
package com.galnovia.jcnsyh.trash.marketing;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponseOld;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.trash.MyMarketingPerformance;
import com.galnovia.jcnsyh.uicommon.ui.BaseFragmentold;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.url.UrlUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMarketingFinance extends BaseFragmentold {
	
	/**
	 * Intent extra key that carries the tapped row's index to MyMarketingPerformance.
	 */
	private static final String MARKETING_DETAIL_POSITION = "MARKETING_DETAIL_POSITION";

	private LinearLayout mLlLoan, mLlDeposit, mLlFinance, mLlFund, mLlCard, mLlAssurance, mLlMobile, mLlOnlineBanking,
			mLlPos, mLlKuai;

	private TextView mTvDeposit0, mTvDeposit1, mTvDeposit2, mTvDeposit3;
	private TextView mTvLoan0, mTvLoan1, mTvLoan2, mTvLoan3;
	private TextView mTvFinance0, mTvFinance1, mTvFinance2, mTvFinance3;
	private TextView mTvFund0, mTvFund1, mTvFund2, mTvFund3;
	/**
	 * The rows from card onward have three value views; deposit, loan, finance and fund have four.
	 */
	private TextView mTvCard0, mTvCard1, mTvCard2;
	private TextView mTvAssurance0, mTvAssurance1, mTvAssurance2;
	private TextView mTvMobile0, mTvMobile1, mTvMobile2;
	private TextView mTvOnlineBanking0, mTvOnlineBanking1, mTvOnlineBanking2;
	private TextView mTvPos0, mTvPos1, mTvPos2;
	private TextView mTvKuai0, mTvKuai1, mTvKuai2;

	@Override
	public int getLayoutResID() {
		return R.layout.fragment_marketing_finance;
	}

	@Override
	public void initView() {
		initIncludeView();
	}

	private void initIncludeView() {
		
		mLlDeposit = (LinearLayout) findView(R.id.ll_deposit);
		mTvDeposit0 = (TextView) findView(R.id.tv_deposit_0);
		mTvDeposit1 = (TextView) findView(R.id.tv_deposit_1);
		mTvDeposit2 = (TextView) findView(R.id.tv_deposit_2);
		mTvDeposit3 = (TextView) findView(R.id.tv_deposit_3);
		
		mLlLoan = (LinearLayout) findView(R.id.ll_loan);
		mTvLoan0 = (TextView) findView(R.id.tv_loan_0);
		mTvLoan1 = (TextView) findView(R.id.tv_loan_1);
		mTvLoan2 = (TextView) findView(R.id.tv_loan_2);
		mTvLoan3 = (TextView) findView(R.id.tv_loan_3);

		mLlFinance = (LinearLayout) findView(R.id.ll_finance);
		mTvFinance0 = (TextView) findView(R.id.tv_finance_0);
		mTvFinance1 = (TextView) findView(R.id.tv_finance_1);
		mTvFinance2 = (TextView) findView(R.id.tv_finance_2);
		mTvFinance3 = (TextView) findView(R.id.tv_finance_3);

		mLlFund = (LinearLayout) findView(R.id.ll_fund);
		mTvFund0 = (TextView) findView(R.id.tv_fund_0);
		mTvFund1 = (TextView) findView(R.id.tv_fund_1);
		mTvFund2 = (TextView) findView(R.id.tv_fund_2);
		mTvFund3 = (TextView) findView(R.id.tv_fund_3);

		mLlCard = (LinearLayout) findView(R.id.ll_card);
		mTvCard0 = (TextView) findView(R.id.tv_card_0);
		mTvCard1 = (TextView) findView(R.id.tv_card_1);
		// In the card, assurance, mobile, online banking and pos rows, the third view is bound to
		// the id ending in _3.
		mTvCard2 = (TextView) findView(R.id.tv_card_3);

		mLlAssurance = (LinearLayout) findView(R.id.ll_assurance);
		mTvAssurance0 = (TextView) findView(R.id.tv_assurance_0);
		mTvAssurance1 = (TextView) findView(R.id.tv_assurance_1);
		mTvAssurance2 = (TextView) findView(R.id.tv_assurance_3);

		mLlMobile = (LinearLayout) findView(R.id.ll_mobile);
		mTvMobile0 = (TextView) findView(R.id.tv_mobile_0);
		mTvMobile1 = (TextView) findView(R.id.tv_mobile_1);
		mTvMobile2 = (TextView) findView(R.id.tv_mobile_3);

		mLlOnlineBanking = (LinearLayout) findView(R.id.ll_onlinebanking);
		mTvOnlineBanking0 = (TextView) findView(R.id.tv_onlinebanking_0);
		mTvOnlineBanking1 = (TextView) findView(R.id.tv_onlinebanking_1);
		mTvOnlineBanking2 = (TextView) findView(R.id.tv_onlinebanking_3);

		mLlPos = (LinearLayout) findView(R.id.ll_pos);
		mTvPos0 = (TextView) findView(R.id.tv_pos_0);
		mTvPos1 = (TextView) findView(R.id.tv_pos_1);
		mTvPos2 = (TextView) findView(R.id.tv_pos_3);

		mLlKuai = (LinearLayout) findView(R.id.ll_kuai);
		mTvKuai0 = (TextView) findView(R.id.tv_kuai_0);
		mTvKuai1 = (TextView) findView(R.id.tv_kuai_1);
		mTvKuai2 = (TextView) findView(R.id.tv_kuai_2);
	}

	@Override
	public void initListener() {
		mLlDeposit.setOnClickListener(this);
		mLlLoan.setOnClickListener(this);
		mLlFinance.setOnClickListener(this);
		mLlFund.setOnClickListener(this);
		mLlCard.setOnClickListener(this);
		mLlAssurance.setOnClickListener(this);
		mLlMobile.setOnClickListener(this);
		mLlOnlineBanking.setOnClickListener(this);
		mLlPos.setOnClickListener(this);
		mLlKuai.setOnClickListener(this);
		// Also attaches the listener to every direct LinearLayout child of rootView. Containers
		// without an explicit case then reach onClick and fall through to default.
		initLinearLayoutListener(rootView, this);
	}

	/**
	 * Only direct children are visited, not deeper descendants. A view that is not a ViewGroup
	 * gets no listeners.
	 */
	private void initLinearLayoutListener(View view, View.OnClickListener listener) {

		if (view instanceof ViewGroup) {
			ViewGroup temp = (ViewGroup) view;

			for (int i = 0; i < temp.getChildCount(); i++) {
				View v = temp.getChildAt(i);
				if (v instanceof LinearLayout) {
					v.setOnClickListener(listener);
				}
			}
		}
	}

	@Override
	public void initData() {
		marketingUrl = UrlUtils.getInstance().marketingList();
		getDataFromNet(marketingUrl);
	}

	private void getDataFromNet(String url) {
		final HttpServ httpServ = new HttpServ(getActivity());
		// Success hands over the raw response string. A parse failure is only printed, and the
		// views already filled keep their text.
		httpServ.getHttp2(url, new HttpResponseOld() {

			@Override
			public void successOld(int what, String response) {
				try {
					handleDatas(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void error(int what, int errorCode, String msg) {
				super.error(what, errorCode, msg);
				T.showShort(getActivity(), getResources().getString(R.string.network_failure));
				// Finishing the host activity after the toast means a network failure closes the
				// whole screen, not just this fragment.
				getActivity().finish();

			}

		});
	}

	private void handleDatas(String result) throws JSONException {

		// For example, position 0 with name "deposit" reads the keys deposit1 to deposit4 from
		// element 0 of the array. Each call parses the full response string again.
		showDatas(0, result, "deposit", mTvDeposit0, mTvDeposit1, mTvDeposit2, mTvDeposit3);
		showDatas(1, result, "loan", mTvLoan0, mTvLoan1, mTvLoan2, mTvLoan3);
		showDatas(2, result, "money", mTvFinance0, mTvFinance1, mTvFinance2, mTvFinance3);
		showDatas(3, result, "card", mTvCard0, mTvCard1, mTvCard2);
		showDatas(4, result, "insurance", mTvAssurance0, mTvAssurance1, mTvAssurance2);
		showDatas(5, result, "mb", mTvMobile0, mTvMobile1, mTvMobile2);
		showDatas(6, result, "nb", mTvOnlineBanking0, mTvOnlineBanking1, mTvOnlineBanking2);
		showDatas(7, result, "pos", mTvPos0, mTvPos1, mTvPos2);
		showDatas(8, result, "kft", mTvKuai0, mTvKuai1, mTvKuai2);
	}

	private void showDatas(int position, String result, String name, TextView... tv) throws JSONException {
		JSONArray ja = new JSONArray(result);
		// get throws JSONException when the array has no element at this index. Because
		// handleDatas does not catch it, that row and every later row stay unfilled.
		JSONObject object = (JSONObject) ja.get(position);
		for (int i = 0; i < tv.length; i++) {
			// Keys are one-based: for "card" with i = 2 the key is "card3".
			String ss = new StringBuffer(name).append((i + 1)).toString();
			// getString throws if the key is absent, which stops this row and all later rows.
			String text = object.getString(ss);
			// Only the third and later values go through MathUtils.format. The first two are shown
			// exactly as received.
			if (i > 1) {
				tv[i].setText(MathUtils.format(text));
			} else {
				tv[i].setText(text);
			}
		}
	}

	/**
	 * Position extras are deposit 0, loan 1, finance 2, card 4, mobile 6, online banking 7, pos 8
	 * and kuai 9. These are not the array indexes used in handleDatas; for example, card is
	 * element 3 there and 4 here. The Intent is built on every tap but started only for these
	 * rows.
	 */
	@Override
	public void onClick(View v, int id) {
		Intent i = new Intent(getActivity(),MyMarketingPerformance.class);
		switch (v.getId()) {
		case R.id.ll_deposit:
			i.putExtra(MARKETING_DETAIL_POSITION, 0);
			startActivity(i);
			break;
		case R.id.ll_loan:
			i.putExtra(MARKETING_DETAIL_POSITION, 1);
			startActivity(i);
			break;
		case R.id.ll_finance:
			i.putExtra(MARKETING_DETAIL_POSITION, 2);
			startActivity(i);
			break;
		case R.id.ll_fund:
			// Fund and assurance show a short toast and start nothing.
			T.showShort(getActivity(), "暂未开放！");
			break;
		case R.id.ll_card:
			i.putExtra(MARKETING_DETAIL_POSITION, 4);
			startActivity(i);
			break;
		case R.id.ll_assurance:
			T.showShort(getActivity(), "暂未开放！");
			break;
		case R.id.ll_mobile:
			i.putExtra(MARKETING_DETAIL_POSITION, 6);
			startActivity(i);
			break;
		case R.id.ll_onlinebanking:
			i.putExtra(MARKETING_DETAIL_POSITION, 7);
			startActivity(i);
			break;
		case R.id.ll_pos:
			i.putExtra(MARKETING_DETAIL_POSITION, 8);
			startActivity(i);
			break;
		case R.id.ll_kuai:
			i.putExtra(MARKETING_DETAIL_POSITION, 9);
			startActivity(i);
			break;
		default:
			break;
		}
	}

	/**
	 * Set by initData and read only there to request the summary.
	 */
	private String marketingUrl;
}
