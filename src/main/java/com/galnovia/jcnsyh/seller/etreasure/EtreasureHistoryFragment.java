/*
 * Shows the user's withdrawal records from withdrawRecordList in a pull-to-refresh list with
 * pulling turned off, and reloads them on every resume. Each dataList entry becomes a
 * WithdrawRecord whose fields are copied from the JSON keys of the same names, and a new
 * WithdrawRecordAdapter then replaces the old one. An empty dataList only switches loadLayout to
 * its empty view and leaves the previous adapter in place.
 */
package com.galnovia.jcnsyh.seller.etreasure;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseFragment2;
import com.galnovia.jcnsyh.utils.AppLogger;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.ApiConfig;
import com.galnovia.jcnsyh.view.LoadFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EtreasureHistoryFragment extends BaseFragment2 {
	private LoadFrameLayout loadLayout;
	private PullToRefreshListView historyList;
	private WithdrawRecordAdapter historyAdapter;

	@Override
	public int getLayoutId() {
		return R.layout.frgm_stickynavlayout_inner_listview;
	}

	@Override
	public void initView() {
		historyList = (PullToRefreshListView) findView(R.id.id_stickynavlayout_innerscrollview);
		// With pulling disabled, onResume is the only trigger for a reload.
		historyList.setMode(PullToRefreshBase.Mode.DISABLED);
		loadLayout = (LoadFrameLayout) findView(R.id.lfl);
		loadLayout.setEmptyView(R.layout.load_empty);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadHistory();
	}


	private void loadHistory() {
		HttpHelper.get(ApiConfig.CardUrls.withdrawRecordList, new ResponseCallback() {
			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				AppLogger.warnTagged("e财富持有产品", response.toString());
				// There is no try/catch here, so a JSONException, for example from a dataList
				// entry that is not an object, propagates out of onSuccess, which declares it.
				JSONArray dataList = getArray(response, "dataList");
				if (dataList.length() == 0) {
					loadLayout.showEmpty();
				} else {
					loadLayout.showContent();
					List<WithdrawRecord> items = new ArrayList<>();
					for (int i = 0; i < dataList.length(); i++) {
						WithdrawRecord record = new WithdrawRecord();
						JSONObject obj = dataList.getJSONObject(i);
						record.setAfterMoney(getString(obj, "afterMoney"));
						record.setAvailCashAmt(getString(obj, "availCashAmt"));
						record.setBillCode(getString(obj, "billCode"));
						record.setBillStatus(getString(obj, "billStatus"));
						record.setBillStatusValue(getString(obj, "billStatusValue"));
						record.setDepositCode(getString(obj, "depositCode"));
						record.setDepositType(getString(obj, "depositType"));
						record.setInterestMoney(getString(obj, "interestMoney"));
						record.setSubmitDate(getString(obj, "submitDate"));
						record.setWithdrawMoney(getString(obj, "withdrawMoney"));

						items.add(record);
					}
					// A new adapter is built only for a non-empty list.
					historyAdapter = new WithdrawRecordAdapter(getActivity(), items);
					historyList.setAdapter(historyAdapter);
				}
			}
		});
	}
}
