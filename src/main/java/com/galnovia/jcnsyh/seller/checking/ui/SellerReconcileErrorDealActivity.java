/*
 * Shows one bill's money breakdown, loaded by the bill code passed in the intent extras. Lets the
 * user write a description and attach up to five photos from the camera or the album through a
 * bottom popup. Submitting sends feedback with resultType "02". On success it closes itself and
 * any SellerReconciliationDetailActivity, opens CommonFrgmAty with type 2 and the bill date, and
 * broadcasts so SellerReconcileActivity reloads its list. Selected images live in the static
 * photosByIndex map under key 0, which loadBillDetail creates; the grid, popup buttons and
 * activity results all read that list.
 */
package com.galnovia.jcnsyh.seller.checking.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.application.BaseApplication;
import com.galnovia.jcnsyh.uicommon.adapter.BaseListAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.uicommon.ui.AlbumActivity;
import com.galnovia.jcnsyh.uicommon.ui.CommonFrgmAty;
import com.galnovia.jcnsyh.utils.DateUtil;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.ImageItem;
import com.galnovia.jcnsyh.utils.KeyboardUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SellerReconcileErrorDealActivity extends BaseActivity {
	/**
	 * Used inside anonymous listeners, where this would refer to the listener rather than the
	 * activity.
	 */
	private SellerReconcileErrorDealActivity activity = this;
	/**
	 * Taken from the "code" extra; keys both the detail request and the feedback submission.
	 */
	private String billCode = null;
	
	private TextView arrivedMoneyView;
	private TextView transingMoneyView;
	private TextView tradeMoneyView;
	private TextView sevfeeMoneyView;
	private TextView noArriveMoneyView;
	private TextView ecMoneyView;
	private TextView prevMoneyView;
	private TextView prevEcMoneyView;
	private TextView tradeNumView;
	private TextView submitButton;
	private LinearLayout uploadLayout;
	private GridView imageGrid;
	
	/**
	 * Filled from the detail response as yyyy-MM-dd and passed to CommonFrgmAty after submit; it
	 * is still empty if the detail request has not returned by then.
	 */
	private String billDate = "";
	private EditText descEdit = null;
	/**
	 * Key 0 holds the selected images. It is static, so it is shared by every instance, and
	 * loadBillDetail replaces it with an empty list each time the screen is created.
	 */
	public static HashMap<Integer, ArrayList<ImageItem>> photosByIndex;
	private BaseListAdapter<ImageItem> imageAdapter;
	private PopupWindow popupWindow = null;
	private LinearLayout popupLayout;
	private View rootView;
	/**
	 * Sent as the photos parameter of the feedback request.
	 */
	private String photos = "";
	/**
	 * Chooses what submit does: 0 sends the feedback, while 1 and 2 only show a toast.
	 */
	private int uploadState = 0;
	private String tradeNum = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = View.inflate(this, R.layout.activity_seller_reconcile_error, null);
		setContentView(rootView);
		// The starting intent must carry extras; getExtras returns null without them, and reading
		// "code" would then throw.
		Bundle bundle = getIntent().getExtras();
		this.billCode = bundle.getString("code");
		this.tradeNum = bundle.getString("tradeNum");// 交易笔数
		bindViews();
		bindListeners();
		// Besides starting the request, this creates photosByIndex synchronously, so it must run
		// before the popup or grid can touch the map.
		loadBillDetail();
		initPopupWindow();
		initImageGrid();
	}

	private void bindViews() {
		arrivedMoneyView = (TextView) findViewById(R.id.tab_seller_reconcilization_a_num1);
		transingMoneyView = (TextView) findViewById(R.id.tab_seller_reconcilization_a_num2);
		tradeMoneyView = (TextView) findViewById(R.id.tab_seller_reconcilization_a_num3);
		sevfeeMoneyView = (TextView) findViewById(R.id.tab_seller_reconcilization_a_num4);
		noArriveMoneyView = (TextView) findViewById(R.id.tab_seller_reconcilization_a_num5);
		ecMoneyView = (TextView) findViewById(R.id.tab_seller_reconcilization_a_num6);
		prevMoneyView = (TextView) findViewById(R.id.tab_seller_reconcilization_a_num7);
		prevEcMoneyView = (TextView) findViewById(R.id.tab_seller_reconcilization_a_num8);
		tradeNumView = (TextView) findViewById(R.id.tab_seller_reconcilization_a_numxxx);
		submitButton = (TextView) findViewById(R.id.tv_btn);
		descEdit = (EditText)findViewById(R.id.et_desc);
		uploadLayout = (LinearLayout)findViewById(R.id.ll_uploadimage);
		imageGrid = (GridView)findViewById(R.id.gv);
	}

	private void bindListeners() {
		// 提交反馈
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String text = descEdit.getText().toString();
				// A description is required; an empty field only shows a toast.
				if (text!=null && text.length()!=0) {
					// The list under key 0 created in loadBillDetail; prepareUpload runs only when
					// at least one photo is attached.
					ArrayList<ImageItem> itemsList = photosByIndex.get(0);
					if (itemsList.size()!=0) {
						prepareUpload();
					} 
					if (uploadState == 0) {
						submitFeedback(text);
					} else if (uploadState == 1){
						ToastUtils.show(context, "正在上传图片请稍等...");
					} else if (uploadState == 2){
						ToastUtils.show(context, "");
					}
				} else {
					Toast.makeText(activity, "", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		uploadLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Closes the soft keyboard first so it is not left open over the popup anchored at
				// the bottom of rootView.
				KeyboardUtils.hideSoftInput(activity);
				popupLayout.startAnimation(AnimationUtils.loadAnimation(
						activity, R.anim.activity_translate_in));
				popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
			}
		});
	}
	
	/**
	 * The request carries the bill code, resultType "02", the typed description and the photos
	 * string.
	 */
	private void submitFeedback(String inputed ) {
		HashMap<String,String> queryMap = new HashMap<String, String>();
		queryMap.put("billCode", this.billCode);
		queryMap.put("resultType", "02");
		queryMap.put("feedbackDesc", inputed);
		queryMap.put("photos", photos);
		HttpHelper.get(ServerUrls.OrderUrls.queryOrderUserInfoRequest, queryMap, new ResponseCallback() {

			@Override
			public void onSuccess(JSONObject jsonObject)
					throws JSONException {
				
				// Order on success: finish this screen, close the detail screens, open
				// CommonFrgmAty page 6 with type 2 and billDate, then send the broadcast that
				// SellerReconcileActivity registered to reload its list.
				ToastUtils.show(context, "");
				((Activity)context).finish();
				BaseApplication.getInstance().finishActivitiesByClass(SellerReconciliationDetailActivity.class);
				Bundle b = new Bundle();
				b.putInt("type", 2);
				b.putString("date", billDate);
				CommonFrgmAty.startWithData(((Activity)context), 6, b);
				((Activity)context).sendBroadcast(new Intent(SellerReconcileActivity.class.getName()));
			}
		});
	}

	private void loadBillDetail() {
		//单个详情
		HashMap<String,String> urlParams = new HashMap<String, String>();
		urlParams.put("billCode", this.billCode);
		HttpHelper.get(ServerUrls.OrderUrls.queryOherOrderDetailRequest, urlParams, new ResponseCallback() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) throws JSONException {
				
				// 获取后台返回的日期，并转换为后面需要的格式
				String createTime = getString(jsonObject,"billDate");
				// The raw billDate is converted to a date string first, then reformatted as
				// yyyy-MM-dd.
				String string = DateUtil.toDateString(createTime);
				billDate = DateUtil.format(string, "yyyy-MM-dd");

				arrivedMoneyView.setText(formatMoney(getString(jsonObject,"arrivedMoney")));
				transingMoneyView.setText(formatMoney(getString(jsonObject,"transingMoney")));
				tradeMoneyView.setText(formatMoney(getString(jsonObject,"tradeMoney")));
				sevfeeMoneyView.setText(formatMoney(getString(jsonObject,"sevfeeMoney")));
				noArriveMoneyView.setText(formatMoney(getString(jsonObject,"noArriveMoney")));
				ecMoneyView.setText(formatMoney(getString(jsonObject,"ecMoney")));
				prevMoneyView.setText(formatMoney(getString(jsonObject,"prevMoney")));
				prevEcMoneyView.setText(formatMoney(getString(jsonObject,"prevEcMoney")));

				// Falls back to "0" when tradeNum is missing.
				tradeNumView.setText(getValue("0", jsonObject,"tradeNum"));
			}
		});
		// Built right after the request is queued rather than in the callback, so the map exists
		// before the first click.
		photosByIndex = new HashMap<Integer, ArrayList<ImageItem>>();
		ArrayList<ImageItem>  itemsList = new ArrayList<ImageItem>();
		photosByIndex.put(0, itemsList);
	}
	private String formatMoney(String text) {
		return "" + FormatUtils.formatMoney(text);
	}
	
	
	// 返回
	public void back(View v) {
		finish();
	}

	/**
	 * 弹出popwindow，设置按钮并设置监听
	 * 
	 */
	private void initPopupWindow() {
		popupWindow = new PopupWindow(this);
		View view = LayoutInflater.from(activity).inflate( R.layout.item_popupwindows,
																	null);
		popupLayout = (LinearLayout) view.findViewById(R.id.ll_popup);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// A non-null background lets outside touches and Back dismiss the PopupWindow.
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view .findViewById(R.id.parent);
		Button bt1 = (Button) view .findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view .findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view .findViewById(R.id.item_popupwindows_cancel);
		// The outer layout fills the popup, so tapping outside the button panel dismisses it.
		parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});
		bt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The five-photo cap is checked before launching; onActivityResult checks it again
				// before adding.
				if (photosByIndex.get(0).size() >= 5) {
					ToastUtils.showLong("最多上传五张图片");
				} else {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Request code 1 is the only case onActivityResult adds an image for.
					startActivityForResult(intent, 1);
					popupWindow.dismiss();
					popupLayout.clearAnimation();
				}
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (photosByIndex.get(0).size() >= 5) {
					ToastUtils.showLong("最多上传五张图片");
				} else {
					Intent intent = new Intent(activity,
							AlbumActivity.class);
					// Tells AlbumActivity which screen started it.
					intent.putExtra("type", "SellerReconcileErrorDealActivity");
					startActivityForResult(intent, 2);
					overridePendingTransition(R.anim.activity_translate_in,
							R.anim.activity_translate_out);
					popupWindow.dismiss();
					popupLayout.clearAnimation();
				}
			}
		});
		bt3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});
	}
	private void initImageGrid() {
		imageAdapter = new BaseListAdapter<ImageItem>(activity,
				R.layout.item_evalute_orders_showedimage) {
			@Override
			public void bindView(View convertView, List<ImageItem> list,
					final int position) {
				ImageView imageView = (ImageView) findCachedView(convertView,
						R.id.item_evalute_orders_image);
				imageView.setImageBitmap(list.get(position).getBitmap());
				ImageView deleteImage = (ImageView) findCachedView(convertView,
						R.id.item_evalute_orders_delete);
				deleteImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ArrayList<ImageItem> itemsList = photosByIndex.get(0);
						// Removes the image at this row's bound position, re-puts the list under
						// key 0 and rebinds the grid; e.g. with three photos, deleting position 1
						// leaves two.
						itemsList.remove(position);
						photosByIndex.clear();
						photosByIndex.put(0, itemsList);
						imageAdapter.setItems(itemsList);
					}
				});
			}

		};
		imageGrid.setAdapter(imageAdapter);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Whatever the request code or result, the grid is made visible and rebound to the current
		// list afterwards.
		super.onActivityResult(requestCode, resultCode, data);
		ArrayList<ImageItem> itemsList = null;
		switch (requestCode) {
		case 1:
			itemsList = photosByIndex.get(0);
			if (photosByIndex.get(0).size() < 5 && resultCode == RESULT_OK) {
				// Without EXTRA_OUTPUT, ACTION_IMAGE_CAPTURE returns a small thumbnail Bitmap in
				// the "data" extra.
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				ImageItem item = new ImageItem();
				item.setBitmap(bitmap);
				// The bitmap's hashCode builds both the name and the url, since a camera thumbnail
				// has no file path.
				item.setName("_take_photo_" + bitmap.hashCode());
				item.setPath("");
				item.setUrl("_take_photo_" + bitmap.hashCode());
				itemsList.add(item);
				photosByIndex.put(0, itemsList);
			}
			break;
		default:
			break;
		}
		imageGrid.setVisibility(View.VISIBLE);
		imageAdapter.setItems(photosByIndex.get(0));
	}
	/**
	 * Called from the submit handler only when at least one photo is attached, before uploadState
	 * is checked.
	 */
	private void prepareUpload() {
		// 目前不上传图片
	}

}
