/*
 * Shows a paged, pull-to-refresh list of one category's applications, with the category passed in
 * extras by MyFinanceActivity. applyType maps applyName to the server type for userApplyList.app.
 * getData(false) reloads from offset 0, which also happens on every onResume, and getData(true)
 * asks for the next 12 rows. begin holds the last loaded offset, or -1 once a short page has
 * arrived. Tapping a row opens MyFinanceDetailActivity at detailUrl plus ?id= and the record id.
 */
package com.galnovia.jcnsyh.finance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.uicommon.adapter.BaseAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.Config;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.view.TitleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的金融产品申请记录列表（贷款、银行卡、理财、保险、快付通、手机银行、网上银行、POS机）。
 * 点击一条记录进入 MyFinanceDetailActivity，地址为 detailUrl + "?id=" + 记录id。
 */
public class MyFinanceListActivity extends BaseActivity {

	private PullToRefreshListView lv;
	private TextView tv_nodata;
	private BaseAdapter<Apply> adapter;

	private String detailUrl;
	private String applyName;
	private boolean fromMine;

	/** 已请求的偏移，-1 表示最后一页已到 */
	private int begin = 0;
	/**
	 * Page size; a reply with fewer rows than this marks the last page.
	 */
	private final int length = 12;

	/**
	 * One row ready for display: status is already turned into text and time is already formatted.
	 */
	private static class Apply {
		String id;
		String name;
		String serialNo;
		String status;
		String time;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_finance_list);

		Bundle bundle = getIntent().getExtras();
		detailUrl = bundle.getString("detailUrl");
		applyName = bundle.getString("applyName");
		fromMine = bundle.getBoolean("fromMine");
		((TitleView) findViewById(R.id.title)).setName(bundle.getString("applyTitle"));

		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		lv = (PullToRefreshListView) findViewById(R.id.lv_finance_list);
		// BOTH lets a pull down reload from the start and a pull up load the next page.
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new BaseAdapter<Apply>(this, R.layout.item_my_finance_list) {
			@Override
			public void getItemView(View v, List<Apply> list, int position) {
				Apply item = list.get(position);
				((TextView) findView(v, R.id.tv_pdt_name)).setText(item.name);
				((TextView) findView(v, R.id.tv_status)).setText(item.status);
				((TextView) findView(v, R.id.tv_serial_no)).setText("编号：" + item.serialNo);
				((TextView) findView(v, R.id.tv_time)).setText(item.time);
			}
		};
		lv.setAdapter(adapter);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(true);
			}
		});
		lv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh list adds header views that shift click positions; with one
				// header, position 3 maps to list item 2.
				Apply item = adapter.getList().get(position - ((ListView) parent).getHeaderViewsCount());
				Intent i = new Intent(MyFinanceListActivity.this, MyFinanceDetailActivity.class);
				i.putExtra("url", detailUrl + "?id=" + item.id);
				i.putExtra("applyName", applyName);
				i.putExtra("fromMine", fromMine);
				startActivity(i);
			}
		});
	}

	@Override
	protected void onResume() {
		// onResume also runs when the page is first shown, so the first load happens here rather
		// than in onCreate.
		super.onResume();
		// 详情页修改或撤销后返回时重新加载
		getData(false);
	}

	/** applyName 对应服务端的申请类型，与 UpdateUserApply/DeleteUserApply 的 type 一致 */
	private String applyType() {
		if ("BankCardApply".equals(applyName)) {
			return "card";
		} else if ("MoneyApply".equals(applyName)) {
			return "money";
		} else if ("InsuranceApply".equals(applyName)) {
			return "insurance";
		} else if ("KftApply".equals(applyName)) {
			return "kft";
		} else if ("MobileBankApply".equals(applyName)) {
			return "mobilebank";
		} else if ("NetBankApply".equals(applyName)) {
			return "netbank";
		} else if ("PosApply".equals(applyName)) {
			return "pos";
		}
		// Any other name, including "LoanApply" and null, maps to loan.
		return "loan";
	}

	private void getData(final boolean next) {
		// Once the last page has been reached, a pull up only shows a toast and makes no request;
		// a pull down still reloads.
		if (begin < 0 && next) {
			ToastUtils.show(this, "已经是最后一页了！");
			lv.onRefreshComplete();
			return;
		}
		// With begin at 12, a pull up asks for offset 24; a pull down always asks for 0, and begin
		// then becomes 0 again.
		final int offset = next ? begin + length : 0;
		String url = Config.subUrl + "/userApplyList.app?type=" + applyType()
				+ "&begin=" + offset + "&length=" + length;
		new HttpServ(this).getHttp2(url, new HttpResponse() {
			@Override
			public void success(int what, JSONObject data) {
				try {
					JSONArray array = getJArray(data, "dataList");
					List<Apply> items = new ArrayList<Apply>();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jo = array.getJSONObject(i);
						Apply item = new Apply();
						item.id = getValue(jo, "id");
						item.name = getValue(jo, "pdtName");
						item.serialNo = getValue(jo, "serialNo");
						item.status = statusText(getValue(jo, "currentStatus"));
						// createTime.time is read as epoch milliseconds; a missing value falls
						// back to the 0L passed here.
						item.time = sdf.format(new Date(getValue(0L, jo, "createTime", "time")));
						items.add(item);
					}
					if (next) {
						adapter.addAll(items);
					} else {
						adapter.setList(items);
					}
					// For example 12 rows at offset 24 set begin to 24; 5 rows then set it to -1,
					// so the next pull up stops at the check above.
					begin = offset;
					if (array.length() < length) {
						begin = -1;
					}
					// The empty view depends on the whole adapter, so an empty extra page does not
					// hide loaded rows.
					tv_nodata.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// In finally so that the refresh indicator stops even when parsing throws.
					lv.onRefreshComplete();
				}
			}

			@Override
			public void error(int what, int code, String msg) {
				super.error(what, code, msg);
				lv.onRefreshComplete();
			}
		});
	}

	/** 状态码与 MyFinanceDetailActivity 的显示一致 */
	private static String statusText(String status) {
		if ("01".equals(status)) {
			return "受理中";
		} else if ("02".equals(status)) {
			return "驳回修改";
		} else if ("03".equals(status)) {
			return "已受理";
		} else if ("04".equals(status)) {
			return "已安排专属客户经理";
		} else if ("05".equals(status)) {
			return "审评成功";
		} else if ("06".equals(status)) {
			return "审评失败";
		} else if ("07".equals(status)) {
			return "已取消";
		}
		// Codes other than 01 to 07 are shown as they come.
		return status;
	}
}
