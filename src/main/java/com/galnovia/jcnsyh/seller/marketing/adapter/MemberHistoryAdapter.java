/*
 * A ListView adapter that shows a seller's promotion records and runs the delete, publish and edit
 * actions for each row. getView binds each record and picks the visible buttons from its status
 * code. Delete and publish ask for confirmation through showConfirmDialog, then send a GET
 * request. Edit opens a popup whose date and text choices are stored in adapter fields, and
 * submitPromotion later reads those fields. After a publish or edit succeeds, the adapter sends a
 * broadcast so the host activity reloads; a successful delete removes the row locally.
 */
package com.galnovia.jcnsyh.seller.marketing.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.seller.marketing.model.PublishRecord;
import com.galnovia.jcnsyh.seller.marketing.ui.MemberHistoryActivity;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.CommonDialog;
import com.galnovia.jcnsyh.view.calendar.CalendarPopup;
import com.galnovia.jcnsyh.view.calendar.OnDateSelectListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberHistoryAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds the caller's list after construction, not a copy, so rows removed in delete also
	 * vanish from the caller's list.
	 */
	private List<PublishRecord> promotions = new ArrayList<PublishRecord>();
	/**
	 * The fields from popupWindow to btnPublish belong to the most recent edit popup; each
	 * showEditPopup call overwrites them.
	 */
	private PopupWindow popupWindow = null;
	private LinearLayout layoutTimeStart;
	private LinearLayout layoutTimeEnd;
	private EditText etContent;
	private TextView tvTimeStart;
	private TextView tvTimeEnd;
	private CalendarPopup datePopup;
	private TextView btnSave;
	private TextView btnPublish;
	/**
	 * These fields hold the edit popup's current values. The button handlers and the date callback
	 * write them, and submitPromotion reads them to build its query.
	 */
	private String content = "";
	private String opType;
	private String endDate = "";
	private String beginDate = "";
	/**
	 * Holds "01" while the start date is being chosen and "02" for the end date; the calendar
	 * callback checks it to choose which field to update.
	 */
	private String dateField;

	public MemberHistoryAdapter(Context context, List<PublishRecord> promotions) {
		super();
		this.context = context;
		this.promotions = promotions;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return promotions.size();
	}

	@Override
	public Object getItem(int position) {
		return promotions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the row index as the id, so ids shift when a row is deleted.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and caches child views only for a new row; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_seller_member_history,
					null);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.btnDelete = (TextView) convertView
					.findViewById(R.id.tv_delete);
			holder.btnEdit = (TextView) convertView.findViewById(R.id.tv_edit);
			holder.btnSure = (TextView) convertView.findViewById(R.id.tv_sure);
			holder.llViewShow = (LinearLayout) convertView
					.findViewById(R.id.ll_viewshow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvTime.setText(promotions.get(position).getCreateTime());
		// Builds the row text from the content and the promotion period; content "A", begin "B"
		// and end "C" give "A(促销时间：B至C)".
		holder.tvContent.setText(promotions.get(position).getContent() + "(促销时间："
				+ promotions.get(position).getBegDate() + "至"
				+ promotions.get(position).getEndDate() + ")");

		// Maps the status code to a label, a color and the buttons shown. Only draft ("01") shows
		// publish. Draft and rejected ("04") show edit. Every status except under review ("02")
		// shows delete.
		String status = promotions.get(position).getStatus();
		if ("01".equals(status)) {
			holder.tvState.setText("草稿");
			holder.tvState.setTextColor(0xff333333);
			holder.llViewShow.setVisibility(View.VISIBLE);
			holder.btnDelete.setVisibility(View.VISIBLE);
			holder.btnEdit.setVisibility(View.VISIBLE);
			holder.btnSure.setVisibility(View.VISIBLE);
		} else if ("02".equals(status)) {
			holder.tvState.setText("审核中");
			holder.tvState.setTextColor(0xff31ac00);
			holder.llViewShow.setVisibility(View.GONE);
			holder.btnDelete.setVisibility(View.GONE);
			holder.btnEdit.setVisibility(View.GONE);
			holder.btnSure.setVisibility(View.GONE);
		} else if ("03".equals(status)) {
			holder.tvState.setText("审核通过");
			holder.tvState.setTextColor(0xff31ac00);
			holder.llViewShow.setVisibility(View.VISIBLE);
			holder.btnDelete.setVisibility(View.VISIBLE);
			holder.btnEdit.setVisibility(View.GONE);
			holder.btnSure.setVisibility(View.GONE);
		} else if ("04".equals(status)) {
			holder.tvState.setText("驳回");
			holder.tvState.setTextColor(0xffff4600);
			holder.llViewShow.setVisibility(View.VISIBLE);
			holder.btnDelete.setVisibility(View.VISIBLE);
			holder.btnEdit.setVisibility(View.VISIBLE);
			holder.btnSure.setVisibility(View.GONE);
		} else if ("05".equals(status)) {
			holder.tvState.setText("促销中");
			holder.tvState.setTextColor(0xff31ac00);
			holder.llViewShow.setVisibility(View.VISIBLE);
			holder.btnDelete.setVisibility(View.VISIBLE);
			holder.btnEdit.setVisibility(View.GONE);
			holder.btnSure.setVisibility(View.GONE);
		} else if ("06".equals(status)) {
			holder.tvState.setText("促销结束");
			holder.tvState.setTextColor(0xff999999);
			holder.llViewShow.setVisibility(View.VISIBLE);
			holder.btnDelete.setVisibility(View.VISIBLE);
			holder.btnEdit.setVisibility(View.GONE);
			holder.btnSure.setVisibility(View.GONE);
		}

		// Listeners are set again on every bind, so each one captures the position of the record
		// now in this row.
		holder.btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String begDate = promotions.get(position).getBegDate();
				String endDate = promotions.get(position).getEndDate();
				String content = promotions.get(position).getContent();
				// Type 1 asks the dialog to confirm a delete.
				showConfirmDialog(1, position, begDate, endDate, content);
			}

		});
		holder.btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String begDate = promotions.get(position).getBegDate();
				String endDate = promotions.get(position).getEndDate();
				String actId = promotions.get(position).getId();
				String content = promotions.get(position).getContent();
				showEditPopup(begDate, endDate, actId, content);
			}
		});
		holder.btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String begDate = promotions.get(position).getBegDate();
				String endDate = promotions.get(position).getEndDate();
				String content = promotions.get(position).getContent();
				// Type 2 asks the dialog to confirm a publish.
				showConfirmDialog(2, position, begDate, endDate, content);
			}
		});
		return convertView;
	}

	/**
	 * 进行删除,刷新promotions
	 */
	private void delete(String actId, final int position) {
		PublishRecord record = promotions.get(position);
		// Sends opType "03" for a delete, along with the record's own content and dates. Values
		// are concatenated into the query unencoded.
		String params = "?actId=" + actId + "&content=" + record.getContent() + "&opType="
				+ "03" + "&begDate=" + record.getBegDate() + "&endDate=" + record.getEndDate();
		String url = ServerUrls.MessageUrls.queryMsgList + params;
		HttpHelper.get(url, new ResponseCallback() {

			@Override
			public void handleError(String message, String data) {
				// 编辑弹窗可能尚未打开
				if (btnPublish != null) {
					btnPublish.setClickable(true);
				}
				if (btnSave != null) {
					btnSave.setClickable(true);
				}
				super.handleError(message, data);
			}

			@Override
			public void onSuccess(JSONObject responseObject)
					throws JSONException {
				Log.i("促销删除", responseObject.toString());
				// Removes the row at the position captured when the dialog opened, then redraws
				// the list.
				promotions.remove(position);
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * 进行发布,通知页面刷新
	 */
	private void publish(String actId, final int position, String begDate,
			String endDate, String content) {
		// Sends opType "02" with the record's stored values, unlike submitPromotion, which sends
		// the popup's edited values.
		String params = "?actId=" + actId + "&content=" + content + "&opType="
				+ "02" + "&begDate=" + begDate + "&endDate=" + endDate;
		String url = ServerUrls.MessageUrls.queryMsgList + params;
		HttpHelper.get(url, new ResponseCallback() {

			@Override
			public void handleError(String message, String data) {
				// 编辑弹窗可能尚未打开
				if (btnPublish != null) {
					btnPublish.setClickable(true);
				}
				if (btnSave != null) {
					btnSave.setClickable(true);
				}
				super.handleError(message, data);
			}

			@Override
			public void onSuccess(JSONObject responseObject)
					throws JSONException {
				Log.i("list中的发布促销", responseObject.toString());
				Intent intent = new Intent();
				// Sends a broadcast with this action so the activity can reload the list; the
				// adapter's own list is left unchanged.
				intent.setAction("com.galnovia.jcnsyh.seller.marketing.ui.MemberHistoryActivity");
				context.sendBroadcast(intent);
			}
		});
	}

	private void showConfirmDialog(final int type, final int position,
			final String begDate, final String endDate, final String content) {
		CommonDialog.Builder builder = new CommonDialog.Builder(context);
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reads the id when the user confirms, not when the dialog is built; any
						// type other than 1 leads to publish.
						String actId = promotions.get(position).getId();
						if (type == 1) {
							delete(actId, position);
						} else {
							publish(actId, position, begDate, endDate, content);
						}
						dialog.dismiss();
					}
				});
		// Only types 1 and 2 get a title.
		if (type == 1) {
			builder.setTitle("确定删除吗？");
		} else if (type == 2) {
			builder.setTitle("确定发布吗？");
		}
		builder.buildDialog(R.layout.dialog_certificate_layout, R.id.ivContent,
				R.id.sure_tv, R.id.cancel_tv).show();
	}

	// 弹出保存编辑的促销的popup页面,
	public void showEditPopup(String beginDate, String endDate,
			final String actId, String content) {
		// Casts the context to Activity, so the adapter must be built with an Activity. The popup
		// is anchored to the activity's static listView, which must already be set.
		popupWindow = new PopupWindow(context);
		View view = ((Activity) context).getLayoutInflater().inflate(
				R.layout.pop_cuxiao, null);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(
				R.color.albumPopColor1));
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(view);
		// Replaces the background drawable set a few lines above.
		ColorDrawable dw2 = new ColorDrawable(255);
		this.popupWindow.setBackgroundDrawable(dw2);
		popupWindow.showAtLocation(MemberHistoryActivity.listView,
				Gravity.CENTER, 0, 0);
		this.layoutTimeStart = (LinearLayout) view
				.findViewById(R.id.ll_time_start);
		this.layoutTimeEnd = (LinearLayout) view.findViewById(R.id.ll_time_end);
		this.tvTimeStart = (TextView) view.findViewById(R.id.tv_time_start);
		tvTimeStart.setText(beginDate);
		this.tvTimeEnd = (TextView) view.findViewById(R.id.tv_time_end);
		tvTimeEnd.setText(endDate);
		this.etContent = (EditText) view.findViewById(R.id.et_content);
		etContent.setText(content);
		// Puts the cursor after the existing text; content must not be null.
		etContent.setSelection(content.length());
		this.btnSave = (TextView) view.findViewById(R.id.tv_baocun);
		this.btnPublish = (TextView) view.findViewById(R.id.tv_fabu);
		// Seeds the shared date fields with the record's dates, so fields the user leaves alone
		// are still sent unchanged.
		this.beginDate = beginDate;
		this.endDate = endDate;

		// The start and end listeners use datePopup only when clicked, and it is created later in
		// this method, so it exists by the time a click arrives.
		layoutTimeStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dateField = "01";
				// A second tap on the same row closes the calendar instead of opening it again.
				if (!datePopup.isShowing()) {
					datePopup.showAsDropDown(MemberHistoryActivity.backLayout);
				} else {
					datePopup.dismiss();
				}
			}
		});

		layoutTimeEnd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dateField = "02";
				if (!datePopup.isShowing()) {
					datePopup.showAsDropDown(MemberHistoryActivity.backLayout);
				} else {
					datePopup.dismiss();
				}
			}
		});

		datePopup = new CalendarPopup(context, new OnDateSelectListener() {

			@Override
			public void onDateSelected(String monthAndDay) {
				// Any dateField other than "01" updates the end date.
				if ("01".equals(dateField)) {
					MemberHistoryAdapter.this.beginDate = monthAndDay;
					tvTimeStart.setText(monthAndDay);
				} else {
					MemberHistoryAdapter.this.endDate = monthAndDay;
					tvTimeEnd.setText(monthAndDay);
				}
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trims the text before storing it in the shared field that submitPromotion reads.
				MemberHistoryAdapter.this.content = etContent.getText().toString().trim();
				// "01" saves the draft and "02" publishes it; both use the same request with this
				// code.
				opType = "01";
				submitPromotion(actId);
			}
		});

		btnPublish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MemberHistoryAdapter.this.content = etContent.getText().toString().trim();
				opType = "02";
				submitPromotion(actId);
			}
		});
	}

	/**
	 * 提交保存或发布,关闭弹窗并通知页面刷新
	 */
	private void submitPromotion(String actId) {
		// Reads actId from the call, and content, opType and both dates from the fields the popup
		// last set.
		String params = "?actId=" + actId + "&content=" + content + "&opType="
				+ opType + "&begDate=" + beginDate + "&endDate=" + endDate;
		String url = ServerUrls.MessageUrls.queryMsgList + params;
		HttpHelper.get(url, new ResponseCallback() {

			@Override
			public void handleError(String message, String data) {
				// Unlike delete and publish, these lines skip the null check, because this path
				// only runs after showEditPopup has set both buttons.
				btnPublish.setClickable(true);
				btnSave.setClickable(true);
				super.handleError(message, data);
			}

			@Override
			public void onSuccess(JSONObject responseObject)
					throws JSONException {
				Log.i("促销发布", responseObject.toString());
				// Closes the edit popup only on success, so a failed request leaves the user's
				// input in place.
				popupWindow.dismiss();
				Intent intent = new Intent();
				intent.setAction("com.galnovia.jcnsyh.seller.marketing.ui.MemberHistoryActivity");
				context.sendBroadcast(intent);
			}
		});
	}

	/**
	 * Caches one row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		public TextView tvTime;
		public TextView tvState;
		public TextView tvContent;
		public TextView btnDelete;
		public TextView btnEdit;
		public TextView btnSure;
		public LinearLayout llViewShow;
	}
}
