/*
 * Shows a pull-to-refresh, paged list of loan applications and lets the seller open a new
 * application form. onCreate binds the views, then initList links the adapter to a PagedListLoader
 * that reads each page's "applyList" array and starts the first load. A registered action restarts
 * that same loader, and the confirm button opens SellerCarLoanApplyAty.
 */
package com.galnovia.jcnsyh.seller.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.seller.loan.LoanApplyAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.paging.PageDataSource;
import com.galnovia.jcnsyh.utils.paging.PagedListLoader;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.LoadFrameLayout;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerLoanAty extends BaseActivity {
	private PullToRefreshListView productListView;// 数据显示
	private LoadFrameLayout loadFrame;// 加载框
	private LoanApplyAdapter sellerAdapter;// 适配器
	private PagedListLoader listLoader; //数据加载
	private TextView sureButton;//确定按钮
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_seller_loan);
		initViews();
		initList();
		// The callback uses listLoader, so it must be registered after initList has built it; each
		// delivery of this action starts the loader again and reloads the list.
		registerAction(new Intent("com.galnovia.jcnsyh.seller.ui.SellerLoanAty"), new ActionCallback() {
			@Override
			public void onAction(Intent intent) {
				listLoader.start();
			}
		});
	}
	
	private void initViews(){
		sureButton = (TextView) findViewById(R.id.tv_sure);
		productListView = (PullToRefreshListView) findViewById(R.id.lv_production);
		loadFrame = (LoadFrameLayout) findViewById(R.id.lfl);
	}

	private void initList() {
		sellerAdapter = new LoanApplyAdapter(context);
		productListView.setAdapter(sellerAdapter);
		
		// The data source only turns each response's "applyList" array into a list of maps; paging
		// and requests stay inside PagedListLoader.
		listLoader = PagedListLoader.create(productListView, sellerAdapter, new PageDataSource() {
			@Override
			public List parseList(JSONObject respObj) throws JSONException {
				JSONArray array = ResponseCallback.getArray(respObj, "applyList");
				return ResponseCallback.toMapList(array);
			}
		});
		listLoader.setUrl(ServerUrls.OrderUrls.changeBookInfo);
		// The load frame is handed to the loader before start so the first request can already
		// drive its loading state.
		listLoader.setLoadFrame(loadFrame);
		listLoader.start();
		
		// The activity itself is the listener; the tap is matched by id in onViewClicked.
		sureButton.setOnClickListener(this);
	}
	
	@Override
	protected void onViewClicked(View v, int id) {
		if(id == R.id.tv_sure){
			Intent loan = new Intent();
			// editType 1 is passed through unchanged for the apply screen to read.
			loan.putExtra("editType", 1);
			loan.setClass(context, SellerCarLoanApplyAty.class);
			context.startActivity(loan);
		}
	}
}
