/*
 * Shows DepositItem rows in item_etreasure4. When a row's detail link is tapped, it opens a dialog
 * that fetches that deposit's withdrawal records and lists them with BalanceRecordAdapter. getView
 * fills each row from the item at its position through a cached view holder and binds the detail
 * listener again on every call. showDetailDialog inflates etreasure_dialog and sends a GET to
 * withdrawRecordList with the deposit code. It then wires the close button and builds, sizes and
 * shows the dialog. The record list gets its adapter only inside onSuccess. Each showDetailDialog
 * call overwrites recordList, withdrawRecords, balanceAdapter and dialog.
 */
package com.galnovia.jcnsyh.seller.etreasure;

import android.content.Context;
import android.content.DialogInterface;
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

public class DepositDetailAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	private List<DepositItem> depositItems = new ArrayList<DepositItem>();
	/**
	 * Built anew in each successful response rather than appended to, so it holds only the records
	 * of the last deposit fetched.
	 */
	private List<WithdrawRecord> withdrawRecords;

	private ListView recordList;
	private BalanceRecordAdapter balanceAdapter;
	
	/**
	 * Holds the dialog from the latest showDetailDialog call; the close button's listener reads
	 * this field at click time, not when the listener is created.
	 */
	private CommonDialog dialog;

	// 构造方法
	public DepositDetailAdapter(Context context, List<DepositItem> list) {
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
		DepositDetailViewHolder holder = null;
		// Same holder pattern as the record adapters, caching thirteen views: the logo image and
		// twelve text views.
		if (convertView == null) {
			holder = new DepositDetailViewHolder();
			convertView = inflater.inflate(R.layout.item_etreasure4, null);
			holder.logoView = (ImageView) convertView.findViewById(R.id.iv_logo);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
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
			convertView.setTag(holder);
		} else {
			holder = (DepositDetailViewHolder) convertView.getTag();
		}
		
		
		holder.nameView.setText(depositItems.get(position).getTitle());
		holder.holderView.setText(depositItems.get(position).getHolderName());
		holder.depositCodeView.setText(depositItems.get(position).getDepositCode());
		holder.productView.setText(depositItems.get(position).getProductName());
		// The capital amount is shown exactly as stored, while money and interest go through
		// FormatUtils.formatMoney and get a "¥" prefix.
		holder.capitalView.setText(depositItems.get(position).getCapitalAmount());
		holder.moneyView.setText("¥" + FormatUtils.formatMoney(depositItems.get(position).getMoney()));
		holder.termView.setText(depositItems.get(position).getTerm());
		holder.rateView.setText(depositItems.get(position).getInterestRate());
		holder.startDateView.setText(depositItems.get(position).getStartDate());
		holder.dueDateView.setText(depositItems.get(position).getDueDate());
		holder.interestView.setText("¥" + FormatUtils.formatMoney(depositItems.get(position).getInterest()));
		ImageUtils.displayImage(depositItems.get(position).getLogoUrl(), holder.logoView);

		
		
		// The listener is replaced on every getView call, so a recycled row's link acts on the
		// position it now shows; code and product name are read from that item when the link is
		// clicked.
		holder.detailView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String depositCode = depositItems.get(position).getDepositCode();
				String productName = depositItems.get(position).getProductName();
				showDetailDialog(depositCode, productName);
			}
		});
		
		return convertView;
	}

	
	public void showDetailDialog(String depositCode, String productName){
		
		// The dialog content is inflated without a parent; the list, name and code views are found
		// in it before the dialog exists.
		View view = View.inflate(context,R.layout.etreasure_dialog,null);
		CommonDialog.Builder builder = new CommonDialog.Builder(context);
		recordList = (ListView) view.findViewById(R.id.lv);
		
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_code = (TextView) view.findViewById(R.id.tv_code);
		
		ImageView close = (ImageView) view.findViewById(R.id.close);
		tv_name.setText(productName);
		tv_code.setText(depositCode);
		
		// The request is sent before the dialog is built, and the list shows nothing until
		// onSuccess sets its adapter.
		HttpHelper.get(ServerUrls.CardUrls.withdrawRecordList + "?depositCode=" + depositCode , new ResponseCallback() {

			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				
				// dataList is fetched as a string through the callback's getString helper and
				// parsed into a JSONArray; text that is not a JSON array makes the constructor
				// throw JSONException, which onSuccess declares, and no adapter is set.
				JSONArray jsonArray = new JSONArray(getString(response, "dataList").toString());
				
				withdrawRecords = new ArrayList<WithdrawRecord>();
				// Each array element becomes one WithdrawRecord with ten fields copied by key; an
				// empty array gives an empty list and an empty ListView.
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
				
				balanceAdapter = new BalanceRecordAdapter(context,withdrawRecords);
				
				recordList.setAdapter(balanceAdapter);
			}
		});
		
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// Creating the dialog after the close listener is wired works because the listener reads
		// the dialog field only when clicked.
		dialog = builder.createWithView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
			}
		});
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Example: if ScreenUtil.screenWidth is 1080 and dp2px(40.0F) yields 120, the dialog is
		// 960 pixels wide; height is likewise the screen height less dp2px(200.0F).
		lp.width = ScreenUtil.screenWidth - DensityUtil.dp2px(40.0F);
		lp.height = ScreenUtil.screenHeight - DensityUtil.dp2px(200.0F);
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_corner8);
		dialog.show();
	}
	
	private static class DepositDetailViewHolder {
		ImageView logoView;
		TextView nameView;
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
	}

}
