/*
 * Shows the user's e-treasure deposit bills in two lists: holdings, and bills requested with
 * billStatus=03, which sit under a header that collapses or expands them. Each resume fires both
 * depositBills requests separately with no order between them, and each success rebuilds its own
 * list of DepositItem and a fresh adapter, DepositListAdapter for holdings and
 * DepositDetailAdapter for the other list. This class extends the support Fragment directly rather
 * than BaseFragment2, so the getString, getArray and getValue helpers called in the callbacks
 * resolve to ResponseCallback members.
 */
package com.galnovia.jcnsyh.seller.etreasure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.utils.AppLogger;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.ApiConfig;
import com.galnovia.jcnsyh.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EtreasureHoldingFragment extends android.support.v4.app.Fragment {

    /**
     * Replaced as a whole by each successful loadHoldings; it is null until the first one.
     */
    private List<DepositItem> holdings;
    private ListViewForScrollView holdingList;
    private DepositListAdapter holdingAdapter;
    private DepositDetailAdapter settledAdapter;
    /**
     * Replaced as a whole by each successful loadSettledBills; it is null until the first one.
     */
    private List<DepositItem> settled;
    private LinearLayout expandLayout;
    private ListViewForScrollView settledList;

    private ImageView arrowImage;
    /**
     * Only settledList's visibility and the arrow follow this state; the holdings list is never
     * toggled.
     */
    private int expandState = 0;//0展开，1闭合

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_etreasurenew, container, false);
        findViews(view);
        bindToggle();
        return view;
    }

    private void bindToggle() {
        expandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads in onResume replace only the adapters, so the collapsed or expanded
                // state carries over from one resume to the next.
                if (expandState == 0) {
                    settledList.setVisibility(View.GONE);
                    arrowImage.setImageResource(R.drawable.up_arrow2);
                    expandState = 1;
                } else {
                    expandState = 0;
                    settledList.setVisibility(View.VISIBLE);
                    arrowImage.setImageResource(R.drawable.drop_arrow2);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        loadHoldings();
        loadSettledBills();
    }

    private void loadSettledBills() {
        // billStatus=03 selects the second list; loadHoldings calls the same endpoint with
        // billStatus given no value.
        String url = ApiConfig.CardUrls.depositBills + "?billStatus=03";
        HttpHelper.get(url, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                AppLogger.warnTagged("", response.toString());
                try {
                    JSONArray dataList = getArray(response, "dataList");
                    settled = new ArrayList<>();
                    // The JSON-to-DepositItem mapping is identical in loadHoldings, so change both
                    // together. Several fields differ from their keys: title comes from bankName,
                    // subject from cardCode, money from depositMoney, capitalAmount from
                    // bigDepositMoney, term from depositTypeValue and holderName from userName.
                    for (int i = 0; i < dataList.length(); i++) {
                        DepositItem item = new DepositItem();
                        JSONObject itemObj = dataList.getJSONObject(i);
                        item.setLogoUrl(getString(itemObj, "bankLogo"));
                        item.setTitle(getString(itemObj, "bankName"));
                        item.setStartDate(getString(itemObj, "begInterestDate"));
                        item.setCapitalAmount(getString(itemObj, "bigDepositMoney"));
                        item.setDepositCode(getString(itemObj, "billCode"));
                        item.setStatus(getString(itemObj, "billStatus"));
                        item.setSubject(getString(itemObj, "cardCode"));
                        item.setProductName(getString(itemObj, "cardName"));
                        item.setMoney(getString(itemObj, "depositMoney"));
                        item.setTerm(getString(itemObj, "depositTypeValue"));
                        item.setDueDate(getString(itemObj, "endInterestDate"));
                        item.setInterest(getString(itemObj, "interestMoney"));
                        item.setInterestRate(getString(itemObj, "interestRate"));
                        item.setHolderName(getString(itemObj, "userName"));
                        // isWithdrawal为"1"时，可提现，否则不可提现
                        item.withdrawable = (getValue(0, itemObj, "isWithdrawal") == 1);

                        settled.add(item);

                    }
                    // An empty dataList still sets an adapter with no rows; there is no separate
                    // empty view in this fragment.
                    settledAdapter = new DepositDetailAdapter(getActivity(), settled);
                    settledList.setAdapter(settledAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadHoldings() {
        // Same endpoint and mapping as loadSettledBills, but with billStatus left without a value.
        String url = ApiConfig.CardUrls.depositBills + "?billStatus=";
        HttpHelper.get(url, new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                AppLogger.warnTagged("e财富持有产品", response.toString());
                try {
                    JSONArray dataList = getArray(response, "dataList");
                    holdings = new ArrayList<>();
                    for (int i = 0; i < dataList.length(); i++) {
                        DepositItem item = new DepositItem();
                        JSONObject itemObj = dataList.getJSONObject(i);
                        item.setLogoUrl(getString(itemObj, "bankLogo"));
                        item.setTitle(getString(itemObj, "bankName"));
                        item.setStartDate(getString(itemObj, "begInterestDate"));
                        item.setCapitalAmount(getString(itemObj, "bigDepositMoney"));
                        item.setDepositCode(getString(itemObj, "billCode"));
                        item.setStatus(getString(itemObj, "billStatus"));
                        item.setSubject(getString(itemObj, "cardCode"));
                        item.setProductName(getString(itemObj, "cardName"));
                        item.setMoney(getString(itemObj, "depositMoney"));
                        item.setTerm(getString(itemObj, "depositTypeValue"));
                        item.setDueDate(getString(itemObj, "endInterestDate"));
                        item.setInterest(getString(itemObj, "interestMoney"));
                        item.setInterestRate(getString(itemObj, "interestRate"));
                        item.setHolderName(getString(itemObj, "userName"));
                        // isWithdrawal为"1"时，可提现，否则不可提现
                        item.withdrawable = (getValue(0, itemObj, "isWithdrawal") == 1);

                        holdings.add(item);

                    }
                    // Replaces the adapter on each success, even when the list is empty.
                    holdingAdapter = new DepositListAdapter(getActivity(), holdings);
                    holdingList.setAdapter(holdingAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void findViews(View view) {
        // These ids must exist in fragment_etreasurenew, because bindToggle and the load callbacks
        // use these fields without null checks.
        holdingList = (ListViewForScrollView) view.findViewById(R.id.lv_etreasure);
        settledList = (ListViewForScrollView) view.findViewById(R.id.lv_etreasure2);
        expandLayout = (LinearLayout) view.findViewById(R.id.ll_lishi);
        arrowImage = (ImageView) view.findViewById(R.id.iv_images);
    }

}
