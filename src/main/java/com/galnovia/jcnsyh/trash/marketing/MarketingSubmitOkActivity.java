/*
 * Confirms a saved marketing record and shows its customer and time. onCreate reads way, tag and
 * url from the extras and calls loadDetail. loadDetail accepts two reply shapes and fills the
 * contact, phone and creation time. Either button closes the page. The performance button first
 * opens the matching category in MyMarketingPerformance.
 */
package com.galnovia.jcnsyh.trash.marketing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponseOld;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.trash.MyMarketingPerformance;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 营销提交成功：显示提交结果（way 1 新增、3 修改）和刚登记的客户信息（extra url 为该记录详情），
 * 可继续营销或查看该类产品的营销业绩
 */
public class MarketingSubmitOkActivity extends BaseActivity {

	private TextView tv_contact, tv_telephone, tv_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marketing_submit_ok);
		// Requires extras to be present; url must point to the saved record's detail.
		Bundle b = getIntent().getExtras();
		((TextView) findViewById(R.id.tv_submit_state)).setText(b.getInt("way", 1) == 3 ? "修改成功!" : "提交成功!");
		tv_contact = (TextView) findViewById(R.id.tv_contact);
		tv_telephone = (TextView) findViewById(R.id.tv_telephone);
		tv_time = (TextView) findViewById(R.id.tv_time);
		findViewById(R.id.btn_continue).setOnClickListener(this);
		findViewById(R.id.btn_performance).setOnClickListener(this);
		loadDetail(b.getString("url"));
	}

	private void loadDetail(String url) {
		new HttpServ(this).getHttp2(url, false, new HttpResponseOld() {
			@Override
			public void successOld(int what, String response) {
				try {
					// 贷款详情与金融申请同一接口，原文为 [{"loanDetail": 详情}]；其余营销为 {"data": 详情}
					Object parsed = new JSONTokener(response).nextValue();
					JSONObject data;
					if (parsed instanceof JSONArray) {
						JSONObject item = ((JSONArray) parsed).getJSONObject(0);
						// Takes the value under the first key of the first element, so
						// [{"loanDetail":{...}}] yields the inner object.
						data = item.getJSONObject(item.keys().next());
					} else {
						JSONObject jo = (JSONObject) parsed;
						// An object without "data" is used as the detail itself.
						data = jo.has("data") ? jo.getJSONObject("data") : jo;
					}
					tv_contact.setText(data.optString("contact"));
					tv_telephone.setText(data.optString("telephone"));
					JSONObject createTime = data.optJSONObject("createTime");
					if (createTime != null) {
						// createTime.time is read as epoch milliseconds and shown as "yyyy-MM-dd
						// HH:mm"; without createTime the time stays blank.
						tv_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(createTime.optLong("time"))));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 营销类型对应营销业绩页的分类：1存款 2贷款 3开卡 4手机银行 5网上银行 6快付通 7POS */
	private int performancePosition(int tag) {
		// Returns an index into MyMarketingPerformance's category arrays; tag 3 maps to 4, the
		// card category. The default covers tag 7, mapping to 8 (POS), and any unknown tag.
		switch (tag) {
		case 1:
			return 0;
		case 2:
			return 1;
		case 3:
			return 4;
		case 4:
			return 6;
		case 5:
			return 7;
		case 6:
			return 9;
		default:
			return 8;
		}
	}

	@Override
	protected void onViewClicked(View v, int viewId) {
		if (viewId == R.id.btn_performance) {
			startActivity(new Intent(this, MyMarketingPerformance.class).putExtra(
					MyMarketingPerformance.MARKETING_DETAIL_POSITION,
					performancePosition(getIntent().getIntExtra("tag", 2))));
		}
		// Any click closes the page. When opened from the marketing form, which has already
		// closed, continuing returns to the screen before the form.
		finish();
	}
}
