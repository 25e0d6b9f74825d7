/*
 * Shows the seller's promotion publish history and lets them create a new promotion in a popup.
 * onCreate looks up views, binds clicks and fetches the list, and that fetch also decides whether
 * the create button is enabled. The popup gathers content and a date range, then submitPublish
 * sends them with a save or publish op type and, on success, closes the popup and fetches the list
 * again. The list view and back layout are static, so onDestroy clears them only when they still
 * belong to this instance, and the list callback checks listView for null.
 */
package com.galnovia.jcnsyh.seller.marketing.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.seller.marketing.adapter.MemberHistoryAdapter;
import com.galnovia.jcnsyh.seller.marketing.model.PublishRecord;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.DateUtil;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.LoadFrameLayout;
import com.galnovia.jcnsyh.view.calendar.CalendarPopup;
import com.galnovia.jcnsyh.view.calendar.OnDateSelectListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 促销发布记录
 */
public class MemberHistoryActivity extends BaseActivity implements
		OnClickListener {
	private TextView rightText; //已发送
	private List<PublishRecord> publishList; // 促销发布历史
	/**
	 * Static, so shared by every instance of this activity; onDestroy decides when they are
	 * released.
	 */
	public static LinearLayout backLayout; 
	public static ListView listView;
	private MemberHistoryAdapter adapter; // 适配器
	private TextView sendText, publishButton, saveButton; // 创建发布，发布，保存
	private CalendarPopup dateDropdown;
	private PopupWindow popupWindow = null; // 创建发布弹窗
	private LinearLayout endTimeLayout, startTimeLayout;
	private TextView startTimeText, endTimeText; // 开始时间，结束时间
	private EditText contentEdit; // 编辑内容
	/**
	 * Values sent by submitPublish; startDate and endDate begin as the popup's default dates, and
	 * opType is "01" for save or "02" for publish.
	 */
	private String endDate = "", startDate = "", content = "", opType;
	/**
	 * "01" when the start date row was tapped last and "02" for the end date row; tells the
	 * calendar callback which date to update.
	 */
	private String selectedTimeType;
	private LoadFrameLayout loadFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memberhistory);

		findViews();
		bindClickListeners();
		// Runs after findViews because its callback uses sendText, listView and loadFrame.
		loadPublishList();

		// 添加广播
		registerAction(
				new Intent("com.galnovia.jcnsyh.seller.marketing.ui.MemberHistoryActivity"),
				new ActionCallback() {

					@Override
					public void onAction(Intent intent) {
						loadPublishList();
					}
				});
	}

	// 获取促销发布历史
	private void loadPublishList() {

		HttpHelper
				.get(ServerUrls.MessageUrls.publishListUrl + "?publishStatus=01&pageNum=1",
						new ResponseCallback() {

							@Override
							public void onSuccess(JSONObject response)
									throws JSONException {
								// canPublish "1" enables the create button with the main colour;
								// any other value disables it and greys it out.
								if (getString(response, "canPublish").equals("1")) {
									sendText.setBackgroundResource(R.color.mainColor);
									sendText.setClickable(true);

								} else {
									sendText.setClickable(false);
									sendText.setBackgroundResource(R.color.title_gray);
								}
								JSONArray publishListArray = getArray(response,
										"publishList");
								// A fresh list replaces the old one on each load, so repeated
								// loads never add duplicate rows.
								publishList = new ArrayList<PublishRecord>();
								for (int i = 0; i < publishListArray.length(); i++) {
									PublishRecord publishRecord = new PublishRecord();
									JSONObject object = publishListArray
											.getJSONObject(i);
									publishRecord.setId(getString(object, "id"));
									publishRecord
											.setCreateTime(getString(object,
													"createTime"));
									publishRecord.setContent(getString(object,
											"content"));
									publishRecord.setStatus(getString(object,
											"status"));
									publishRecord.setBegDate(getString(object, "begDate"));
								    publishRecord.setEndDate(getString(object, "endDate"));

									publishList.add(publishRecord);
								}

								adapter = new MemberHistoryAdapter(
										context,
										publishList);
								// listView is static and is nulled in onDestroy, so a response
								// that arrives after the screen is gone must not touch it.
								if (listView != null) {
									listView.setAdapter(adapter);
								}
								// loadFrame is hidden when there are records and shown when the
								// array is empty.
								if (publishList.size() > 0) {
									loadFrame.setVisibility(View.GONE);
								} else {
									loadFrame.setVisibility(View.VISIBLE);
								}
							}
						});
	}

	@Override
	protected void onDestroy() {
		// Compares against this instance's own views, so if a newer instance has already
		// overwritten the static fields, its views are left in place.
		if (backLayout == findViewById(R.id.ll_back)) {
			backLayout = null;
		}
		if (listView == findViewById(R.id.listview)) {
			listView = null;
		}
		super.onDestroy();
	}

	private void bindClickListeners() {
		backLayout.setOnClickListener(this);
		rightText.setOnClickListener(this);
		sendText.setOnClickListener(this);
	}

	private void findViews() {
		backLayout = (LinearLayout) findViewById(R.id.ll_back);
		rightText = (TextView) findViewById(R.id.tv_right);
		sendText = (TextView) findViewById(R.id.tv_sent);
		listView = (ListView) findViewById(R.id.listview);
		loadFrame = (LoadFrameLayout) findViewById(R.id.lfl);
	}

	// 弹出创建发布框
	public void showDatePopup() {
		// A new popup and new view references are built on each call; the fields point only at the
		// latest popup.
		popupWindow = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.pop_cuxiao, null);
		popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		ColorDrawable cd = new ColorDrawable(
				context.getResources().getColor(R.color.albumPopColor1));
		popupWindow.setBackgroundDrawable(cd);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(view);
		popupWindow.showAtLocation(listView, Gravity.CENTER, 0, 0);

		startTimeLayout = (LinearLayout) view.findViewById(R.id.ll_time_start);
		endTimeLayout = (LinearLayout) view.findViewById(R.id.ll_time_end);
		startTimeText = (TextView) view.findViewById(R.id.tv_time_start);
		startTimeText.setText(DateUtil.formatNow(
				"yyyy-MM-dd"));
		endTimeText = (TextView) view.findViewById(R.id.tv_time_end);
		// Thirty days ahead in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000, which is
		// larger than an int can hold, so the 30L makes the product long.
		endTimeText.setText(DateUtil.format(
				System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000,
				"yyyy-MM-dd"));

		contentEdit = (EditText) view.findViewById(R.id.et_content);
		saveButton = (TextView) view.findViewById(R.id.tv_baocun);
		publishButton = (TextView) view.findViewById(R.id.tv_fabu);
		// Seeds the submitted dates with the defaults, so a user who never opens the calendar
		// still sends today and today plus 30 days.
		startDate = startTimeText.getText().toString().trim();
		endDate = endTimeText.getText().toString().trim();

		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String editable = s.toString();
				// Keeps & out of the content because submitPublish splices content into the query
				// string, where & begins another parameter. A lone "&" empties the field; longer
				// text loses its last character when that is &, and the cursor moves to the end.
				if ("&".equals(editable)) {
					contentEdit.setText("");
				}
				if (editable.length() > 1) {
					if (editable
							.subSequence(editable.length() - 1, editable.length()).equals("&")) {
						String str = editable.substring(0, editable.length() - 1);
						contentEdit.setText(str);
						contentEdit.setSelection(str.length());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Both rows share one calendar popup shown below the back layout; tapping again while it
		// is open dismisses it.
		startTimeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedTimeType = "01";
				if (!dateDropdown.isShowing()) {
					dateDropdown.showAsDropDown(backLayout);
				} else {
					dateDropdown.dismiss();
				}
			}
		});
		endTimeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedTimeType = "02";
				if (!dateDropdown.isShowing()) {
					dateDropdown.showAsDropDown(backLayout);
				} else {
					dateDropdown.dismiss();
				}
			}
		});
		// Created after the row listeners are set, which works because they read dateDropdown only
		// when clicked.
		dateDropdown = new CalendarPopup(context,
				new OnDateSelectListener() {

					@Override
					public void onDateSelected(String date) {
						// Any type other than "01" updates the end date.
						if ("01".equals(selectedTimeType)) {
							startDate = date;
							startTimeText.setText(date);
						} else {
							endDate = date;
							endTimeText.setText(date);
						}
					}
				});
		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stays disabled until the request finishes; submitPublish re-enables both buttons
				// on success and on error.
				saveButton.setClickable(false);
				// 保存接口
				content = contentEdit.getText().toString().trim();
				opType = "01";
				submitPublish();
			}
		});

		publishButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				publishButton.setClickable(false);
				// 发布接口
				content = contentEdit.getText().toString().trim();
				opType = "02";
				submitPublish();
			}
		});
	}

	// 上传发布促销
	private void submitPublish() {
		// Builds the query from the current field values, so it must run after content and opType
		// are set by the button handlers; the dates carry the yyyy-MM-dd text from the defaults or
		// the calendar.
		String parameters = "?content=" + content + "&opType=" + opType
				+ "&begDate=" + startDate + "&endDate=" + endDate;
		HttpHelper.get(ServerUrls.MessageUrls.publishSubmitUrl + parameters, new ResponseCallback() {

			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				Log.i("促销发布", response.toString());
				publishButton.setClickable(true);
				saveButton.setClickable(true);
				// Closes the popup and fetches again so the new record appears; clearing the old
				// list first does no harm because loadPublishList builds a new one.
				popupWindow.dismiss();
				if (publishList != null) {
					publishList.clear();
				}
				loadPublishList();
			}

			@Override
			public void handleError(String responseStr, String errorMessage) {
				publishButton.setClickable(true);
				saveButton.setClickable(true);
				super.handleError(responseStr, errorMessage);
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back: // 返回
			finish();
			break;
		case R.id.tv_right: // 右上角已发送
			Intent intent = new Intent(context,
					MemberHistorySentActivity.class);
			startActivity(intent);
			break;
		// Opens the create popup; the button is clickable only when the last list load reported
		// canPublish "1".
		case R.id.tv_sent: // 创建发布
			showDatePopup();
			break;
		default:
			break;
		}
	}
}
