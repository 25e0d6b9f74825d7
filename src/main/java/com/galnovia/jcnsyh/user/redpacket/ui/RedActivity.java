/*
 * Shows the user's red packets in one list, grouped by status. inits binds the list to MyAdapter
 * and opens RedPackgeDetail with the tapped bean. It then requests the bonusMain URL, and its
 * success callback appends five status arrays into mData in a fixed order: unused, frozen, used,
 * expired, disused. After each of the first four arrays it records the running size in tagSize1 to
 * tagSize4. getView compares a row's position against those sizes to choose its background and
 * colours, so the append order and the boundaries must change together.
 */
package com.galnovia.jcnsyh.user.redpacket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponseOld;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.user.redpacket.model.RedPackageBean;
import com.galnovia.jcnsyh.utils.C;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.url.UrlUtils;
import com.galnovia.jcnsyh.view.LoadFrameLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	/**
	 * Used as the Context inside the anonymous listener and callback, where this would mean the
	 * inner object.
	 */
	private RedActivity instance = this;
	/**
	 * Holds every bonus from all five statuses back to back in append order. The shown code only
	 * appends to it and fills it once per inits call.
	 */
	private ArrayList<RedPackageBean> mData = new ArrayList<RedPackageBean>();
	private ListView red_lv;
	private BaseAdapter adapter;
	private LoadFrameLayout lfl;
	/**
	 * End-exclusive boundaries of the first four status sections in mData. Positions at or past
	 * tagSize4 are disused. They stay 0 until the response arrives, while mData is still empty.
	 */
	private int tagSize1,tagSize2,tagSize3,tagSize4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red);
		inits();
	}
	private void inits(){
		red_lv = (ListView) findViewById(R.id.red_lv);
		lfl = (LoadFrameLayout) findViewById(R.id.lfl);
		adapter = new MyAdapter();
		red_lv.setAdapter(adapter);
		// This inline listener handles taps. The position indexes mData directly, and the bean
		// goes out as a Serializable extra under the key "bean", which RedPackgeDetail reads back.
		red_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RedPackageBean red = mData.get(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("bean", red);
				Intent intent = new Intent(instance,RedPackgeDetail.class);
				intent.putExtras(bundle);
				instance.startActivity(intent);
			}
		});
		String url = UrlUtils.getInstance().bonusMain();
		HttpServ httpServ = new HttpServ(this);
		httpServ.getHttp2(url, new HttpResponseOld() {
			
			@Override
			public void successOld(int what, String response) {
				Gson gson = new Gson();
				String jsonStr = response;
				try {
					// Each status key is optional. A missing key adds nothing, but the size after
					// that section is still recorded, so an empty section gives two equal
					// boundaries.
					JSONObject json = new JSONObject(jsonStr);
					if (json.has("unUseBonus")) {
						JSONArray jArray = json.getJSONArray("unUseBonus");
						for (int i = 0; i < jArray.length(); i++) {
							RedPackageBean bonus = gson.fromJson(jArray.getJSONObject(i).toString(), RedPackageBean.class);
							// The status is stamped here from the array it came from, not read
							// from the item's JSON. The detail screen styles itself by this value.
							bonus.type = "unUseBonus";
							mData.add(bonus);
						}
					}
					tagSize1 = mData.size();
					if (json.has("frozenBonus")) {
						JSONArray jArray = json.getJSONArray("frozenBonus");
						for (int i = 0; i < jArray.length(); i++) {
							RedPackageBean bonus = gson.fromJson(jArray.getJSONObject(i).toString(), RedPackageBean.class);
							bonus.type = "frozenBonus";
							mData.add(bonus);
						}
					}
					tagSize2 = mData.size();
					if (json.has("usedBonus")) {
						JSONArray jArray = json.getJSONArray("usedBonus");
						for (int i = 0; i < jArray.length(); i++) {
							RedPackageBean bonus = gson.fromJson(jArray.getJSONObject(i).toString(), RedPackageBean.class);
							bonus.type = "usedBonus";
							mData.add(bonus);
						}
					}
					tagSize3 = mData.size();
					if (json.has("expiredBonus")) {
						JSONArray jArray = json.getJSONArray("expiredBonus");
						for (int i = 0; i < jArray.length(); i++) {
							RedPackageBean bonus = gson.fromJson(jArray.getJSONObject(i).toString(), RedPackageBean.class);
							bonus.type = "expiredBonus";
							mData.add(bonus);
						}
					}
					tagSize4 = mData.size();
					if (json.has("disusedBonus")) {
						JSONArray jArray = json.getJSONArray("disusedBonus");
						for (int i = 0; i < jArray.length(); i++) {
							RedPackageBean bonus = gson.fromJson(jArray.getJSONObject(i).toString(), RedPackageBean.class);
							bonus.type = "disusedBonus";
							mData.add(bonus);
						}
					}
					// Runs only after all five sections parse. A JSONException partway leaves the
					// earlier sections in mData, prints the trace and passes its text to
					// T.testShow.
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					T.testShow(instance, e.toString());
				}
				
			}
			
			@Override
			public void error(int what, int errorCode, String msg) {
				// Leaves failures to the default handling in HttpResponseOld, and mData stays as
				// it was.
				super.error(what, errorCode, msg);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	public void back(View v){
		finish();
	}
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Besides counting, this switches lfl between its empty and content views every time
			// the ListView asks. For example, before the response arrives the count is 0 and the
			// empty view shows.
			int count = mData != null ? mData.size() : 0;
			if (count == 0) {
				lfl.showEmptyView();
			} else {
				lfl.showContentView();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the bean, so callers read mData directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Standard view recycling: a new row inflates and caches its child views in a
			// ViewHolder tag, and a recycled row reuses them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(RedActivity.this).inflate(R.layout.item_red, null);
				holder.llRedPckgBg = (LinearLayout) convertView.findViewById(R.id.llRedPckgBg);
				holder.tvMoneySign = (TextView) convertView.findViewById(R.id.tvMoneySign);
				holder.ivMoney = (TextView) convertView.findViewById(R.id.ivMoney);
				holder.tvRedPckgName = (TextView) convertView.findViewById(R.id.tvRedPckgName);
				holder.tvAmt = (TextView) convertView.findViewById(R.id.tvAmt);
				holder.tvRuleTitle = (TextView) convertView.findViewById(R.id.tvRuleTitle);
				holder.ivRightArrow = (ImageView) convertView.findViewById(R.id.ivRightArrow);
				holder.tvRedPckgType = (TextView) convertView.findViewById(R.id.tvRedPckgType);
				holder.tvExpireTime = (TextView) convertView.findViewById(R.id.tvExpireTime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			RedPackageBean bonus = mData.get(position);
			holder.ivMoney.setText(MathUtils.format(bonus.parValue));
			holder.tvRedPckgName.setText(bonus.bonusName);
			String amount = bonus.consumeAmount;
			// Null, empty or numeric zero hides the spend-threshold line. Otherwise the text must
			// be numeric for Double.valueOf; for example, "100" shows 满, the formatted 100, then
			// 元可用.
			if (amount != null && ! amount.equals("") && Double.valueOf(amount) != 0) {
				holder.tvAmt.setVisibility(View.VISIBLE);
				holder.tvAmt.setText("满"+MathUtils.format(amount)+"元可用");
			} else {
				holder.tvAmt.setVisibility(View.GONE);
			}
			// disusedTime must have at least 10 characters. Only its first 10, such as a
			// yyyy-MM-dd prefix, are shown.
			holder.tvExpireTime.setText("有效期至："+bonus.disusedTime.substring(0,10));
			// A bonusType that parses to 2 shows a fixed issuer label. Any other value shows
			// C.info.bankName.
			if (MathUtils.parse(1,bonus.bonusType) == 2) {
				holder.tvRedPckgType.setText("示例企业");
			} else {
				holder.tvRedPckgType.setText(C.info.bankName);
			}
			// 设置背景图
			if (position < tagSize1) {
				// The checks run in ascending order. With boundaries 2, 3, 3, 6, position 3 fails
				// the tests against 2 and against 3 twice, then passes the test against 6 and
				// lands in expired, which skips the empty used section.
				holder.llRedPckgBg.setBackgroundResource(R.drawable.red_unuse);
			} else if (position < tagSize2) {
				holder.llRedPckgBg.setBackgroundResource(R.drawable.red_frozen);
			} else if (position < tagSize3) {
				holder.llRedPckgBg.setBackgroundResource(R.drawable.red_used);
			} else if (position < tagSize4) {
				holder.llRedPckgBg.setBackgroundResource(R.drawable.red_expired);
			} else {
				holder.llRedPckgBg.setBackgroundResource(R.drawable.red_disused);
			}
			// Only unused rows get the highlight colours and the blue arrow. Each branch sets
			// every styled view, so a recycled row never keeps colours from its previous status.
			if (position < tagSize1) {
				holder.tvMoneySign.setTextColor(ColorUtils.getColorCompat(R.color.mainColor));
				holder.ivMoney.setTextColor(ColorUtils.getColorCompat(R.color.mainColor));
				holder.tvRedPckgName.setTextColor(ColorUtils.getColorCompat(R.color.maintextColor));
				holder.tvRuleTitle.setTextColor(ColorUtils.getColorCompat(R.color.blueTextColor2));
				holder.ivRightArrow.setImageResource(R.drawable.rightarrow_blue);
				holder.tvAmt.setTextColor(ColorUtils.getColorCompat(R.color.thirdTextColor));
				holder.tvRedPckgType.setTextColor(ColorUtils.getColorCompat(R.color.thirdTextColor));
				holder.tvExpireTime.setTextColor(ColorUtils.getColorCompat(R.color.thirdTextColor));
			} else {
				holder.tvMoneySign.setTextColor(ColorUtils.getColorCompat(R.color.secondtextColor));
				holder.ivMoney.setTextColor(ColorUtils.getColorCompat(R.color.secondtextColor));
				holder.tvRedPckgName.setTextColor(ColorUtils.getColorCompat(R.color.secondtextColor));
				holder.tvRuleTitle.setTextColor(ColorUtils.getColorCompat(R.color.secondtextColor));
				holder.ivRightArrow.setImageResource(R.drawable.rightarrow_28_ico);
				holder.tvAmt.setTextColor(ColorUtils.getColorCompat(R.color.secondtextColor));
				holder.tvRedPckgType.setTextColor(ColorUtils.getColorCompat(R.color.secondtextColor));
				holder.tvExpireTime.setTextColor(ColorUtils.getColorCompat(R.color.secondtextColor));
			}
			return convertView;
		}
		/**
		 * Caches child lookups per row so getView avoids repeated findViewById calls.
		 */
		private class ViewHolder{
			LinearLayout llRedPckgBg;
			TextView tvMoneySign,ivMoney;
			TextView tvRedPckgName,tvAmt,tvRuleTitle,tvRedPckgType,tvExpireTime;
			ImageView ivRightArrow;
		}
	}
}
