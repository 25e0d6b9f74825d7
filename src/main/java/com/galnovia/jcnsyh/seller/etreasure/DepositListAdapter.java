/*
 * Shows DepositItem rows in item_etreasure2. Compared with DepositDetailAdapter, each row also has
 * an expiry-state icon and a withdraw link. getView binds each item through a cached holder, picks
 * the icon from the status code and shows the withdraw link only for withdrawable items. It binds
 * both click listeners again on every call. The detail link opens showWithdrawDialog, which
 * fetches the deposit's withdrawal records and lists them with WithdrawRecordAdapter. The withdraw
 * link starts EtreasureWithdrawActivity with the deposit code and amount as extras.
 */
package com.galnovia.jcnsyh.seller.etreasure;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.utils.DensityUtil;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.ImageUtils;
import com.galnovia.jcnsyh.utils.ScreenUtil;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.CommonDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	private List<DepositItem> depositItems = new ArrayList<DepositItem>();
	/**
	 * Replaced by a new list in each successful record response, so it holds only the last
	 * deposit's records.
	 */
	private List<WithdrawRecord> withdrawRecords;
	/**
	 * Mirrors the ListView of the most recent dialog; the response callback itself writes to its
	 * own captured local, not to this field.
	 */
	private ListView recordList;
	private WithdrawRecordAdapter withdrawAdapter;
	
	/**
	 * Holds the most recently shown dialog; each close button dismisses its own captured dialog,
	 * not this field.
	 */
	private CommonDialog dialog;
	

	// 构造方法
	public DepositListAdapter(Context context, List<DepositItem> list) {
		this.context = context;
		this.depositItems = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return depositItems.size();
	}

	@Override
	public Object getItem(int position) {
		return depositItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// 通过ViewHolder显示控件
		DepositListViewHolder holder = null;
		// Caches fifteen views per inflated row: the logo and state images and thirteen text
		// views, so recycled rows skip findViewById.
		if (convertView == null) {
			holder = new DepositListViewHolder();
			convertView = inflater.inflate(R.layout.item_etreasure2, null);
			holder.logoView = (ImageView) convertView.findViewById(R.id.iv_logo);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.withdrawView = (TextView) convertView.findViewById(R.id.tv_tixain);
			holder.holderView = (TextView) convertView.findViewById(R.id.tv_huming);
			holder.depositCodeView = (TextView) convertView.findViewById(R.id.tv_danhao);
			holder.productView = (TextView) convertView.findViewById(R.id.tv_chanpin);
			holder.capitalView = (TextView) convertView.findViewById(R.id.daxie);
			holder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
			holder.termView = (TextView) convertView.findViewById(R.id.cunqi);
			holder.rateView = (TextView) convertView.findViewById(R.id.tv_nianlilv);
			holder.startDateView = (TextView) convertView.findViewById(R.id.tv_crrq);
			holder.dueDateView = (TextView) convertView.findViewById(R.id.daoqiri);
			holder.interestView = (TextView) convertView.findViewById(R.id.tv_lixi);
			holder.detailView = (TextView) convertView.findViewById(R.id.tv_detail);
			holder.stateView = (ImageView) convertView.findViewById(R.id.iv_state);
			convertView.setTag(holder);
		} else {
			holder = (DepositListViewHolder) convertView.getTag();
		}
		
		
		holder.nameView.setText(depositItems.get(position).getTitle());
		holder.holderView.setText(depositItems.get(position).getHolderName());
		holder.depositCodeView.setText(depositItems.get(position).getDepositCode());
		holder.productView.setText(depositItems.get(position).getProductName());
		holder.capitalView.setText(depositItems.get(position).getCapitalAmount());
		holder.moneyView.setText("¥" + FormatUtils.formatMoney(depositItems.get(position).getMoney()));
		holder.termView.setText(depositItems.get(position).getTerm());
		holder.rateView.setText(depositItems.get(position).getInterestRate());
		holder.startDateView.setText(depositItems.get(position).getStartDate());
		holder.dueDateView.setText(depositItems.get(position).getDueDate());
		holder.interestView.setText("¥" + FormatUtils.formatMoney(depositItems.get(position).getInterest()));
		ImageUtils.displayImage(depositItems.get(position).getLogoUrl(), holder.logoView);
		
		
		//Status 02 04 表示已到期
		if(depositItems.get(position).getStatus().equals("04") 
				||depositItems.get(position).getStatus().equals("02") ){
			// Both branches set the icon, so a recycled row never keeps the previous item's state.
			// Example: status "04" gives yidaoqi_ico; "03" gives weidaoqi_ico.
			holder.stateView.setImageResource(R.drawable.yidaoqi_ico);
		}else{
			holder.stateView.setImageResource(R.drawable.weidaoqi_ico);
		}
		
		// Bound again on each getView call so a recycled row's listener uses the position it now
		// displays.
		holder.detailView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String depositCode = depositItems.get(position).getDepositCode();
				String productName = depositItems.get(position).getProductName();
				showWithdrawDialog(depositCode, productName);
			}
		});
		// INVISIBLE rather than GONE keeps the link's space in the layout, so rows keep the same
		// arrangement whether or not the deposit is withdrawable.
		holder.withdrawView.setVisibility(depositItems.get(position).withdrawable ? View.VISIBLE : View.INVISIBLE);
		holder.withdrawView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Code and amount are read when the link is tapped and passed under the keys
				// "depositCode" and "depositAmt"; the amount is the raw money string, not the
				// formatted "¥" text.
				String depositCode = depositItems.get(position).getDepositCode();
				String depositAmt = depositItems.get(position).getMoney();
				Intent intent = new Intent(context, EtreasureWithdrawActivity.class);
				intent.putExtra("depositCode", depositCode);
				intent.putExtra("depositAmt", depositAmt);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}

	private static class DepositListViewHolder {
		ImageView logoView;
		TextView nameView;
		TextView withdrawView;
		TextView holderView;
		TextView depositCodeView;
		TextView productView;
		TextView capitalView;
		TextView moneyView;
		TextView termView;
		TextView rateView;
		TextView startDateView;
		TextView dueDateView;
		TextView interestView;
		TextView detailView;
		ImageView stateView;
	}
	
	
	/**
	 * Builds a dialog for one deposit in this order. It inflates etreasure_dialog and fills the
	 * name and code. It then requests that deposit's withdrawal records, wires the close button to
	 * this call's dialog and sets the size and background before showing the dialog.
	 */
	private void showWithdrawDialog(String depositCode, String productName){
		
		View view = View.inflate(context,R.layout.etreasure_dialog,null);
		CommonDialog.Builder builder = new CommonDialog.Builder(context);
		// Final so the response callback fills this call's list even if another dialog is opened
		// before the response arrives.
		final ListView shownList = (ListView) view.findViewById(R.id.lv);
		recordList = shownList;
		
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_code = (TextView) view.findViewById(R.id.tv_code);
		
		ImageView close = (ImageView) view.findViewById(R.id.close);
		tv_name.setText(productName);
		tv_code.setText(depositCode);
		
		HttpHelper.get(ServerUrls.CardUrls.withdrawRecordList + "?depositCode=" + depositCode , new ResponseCallback() {

			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				// Here dataList is read directly as an array through the callback's getArray
				// helper, rather than parsed from a string.
				JSONArray jsonArray = getArray(response, "dataList");
				withdrawRecords = new ArrayList<WithdrawRecord>();
				// Each element becomes one WithdrawRecord with ten fields copied by key; an empty
				// array gives an empty list.
				for(int i = 0; i< jsonArray.length(); i++) {
					WithdrawRecord record = new WithdrawRecord();
					
					JSONObject tmp_item = jsonArray.getJSONObject(i);
					record.setAfterMoney(getString(tmp_item, "afterMoney"));
					record.setAvailCashAmt(getString(tmp_item, "availCashAmt"));
					record.setBillCode(getString(tmp_item, "billCode"));
					record.setBillStatus(getString(tmp_item, "billStatus"));
					record.setBillStatusValue(getString(tmp_item, "billStatusValue"));
					record.setDepositCode(getString(tmp_item, "depositCode"));
					record.setDepositType(getString(tmp_item, "depositType"));
					record.setInterestMoney(getString(tmp_item, "interestMoney"));
					record.setSubmitDate(getString(tmp_item, "submitDate"));
					record.setWithdrawMoney(getString(tmp_item, "withdrawMoney"));

					withdrawRecords.add(record);
				}
				
				withdrawAdapter = new WithdrawRecordAdapter(context,withdrawRecords);
				
				shownList.setAdapter(withdrawAdapter);
			}
		});
		
		// The listener dismisses the dialog built for this call, so each close button closes its
		// own dialog.
		final CommonDialog shownDialog = builder.createWithView(view);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shownDialog.dismiss();
			}
		});
		
		dialog = shownDialog;
		// Touching outside the dialog also closes it; the dismiss listener below does nothing, so
		// closing leaves all fields as they were.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
			}
		});
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Example: if ScreenUtil.screenWidth is 1080 and dp2px(40.0F) yields 120, the dialog is
		// 960 pixels wide; its height is the screen height less dp2px(200.0F).
		lp.width = ScreenUtil.screenWidth - DensityUtil.dp2px(40.0F);
		lp.height = ScreenUtil.screenHeight - DensityUtil.dp2px(200.0F);
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_corner8);
		dialog.show();
	}


}
