/*
 * Collects the fields for a new coupon campaign and sends them as query parameters to couponAdd.
 * Both dates come from one CalendarPopup, with pickerTarget recording which field opened it.
 * Numeric fields clear a lone "0", the two amount fields pass through AmountInputFilter, and
 * CouponInputWatcher enables the submit button only when all eight inputs are non-empty. Pressing
 * submit copies the inputs into fields, checks the date order and shows a confirmation dialog; its
 * positive button calls submitCoupon, and a successful response finishes the screen.
 */
package com.galnovia.jcnsyh.seller.coupon;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.ApiConfig;
import com.galnovia.jcnsyh.utils.DateUtil;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.view.CommonDialog;
import com.galnovia.jcnsyh.view.FormView;
import com.galnovia.jcnsyh.view.calendar.CalendarPopup;
import com.galnovia.jcnsyh.view.calendar.OnDateSelectListener;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券添加
 */
public class CouponAddActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout llBack;
	private LinearLayout startTimeLayout;
	private LinearLayout endTimeLayout;
	private EditText denominationEdit;
	private EditText usableMoneyEdit;
	private EditText numberEdit;
	private EditText startTimeEdit;
	private EditText validDaysEdit;
	private EditText endTimeEdit;
	private FormView singleCountForm;
	private FormView singleNumForm;
	private Button sureButton;
	private CalendarPopup timePicker;
	/**
	 * 0 until a date field is tapped, 1 for the start date and 2 for the end date. onClick sets it
	 * before showing the popup, and onDateSelected reads it.
	 */
	private int pickerTarget = 0;

	/**
	 * Read from the two FormView fields on submit; they stay null until then.
	 */
	private String maxGetNum;
	private String todayScanNum;

	/**
	 * Values sent by submitCoupon. The amounts, count and days are copied from the inputs on
	 * submit, while startTime and endTime are set only when a date is picked.
	 */
	private String parValue = "";
	private String consumeAmount = "";
	private String totalNum = "";
	private String startTime = "";
	private String endTime = "";
	private String canUseDays = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_add);
		initViews();
		bindClickListeners();
	}

	private void bindClickListeners() {
		sureButton.setOnClickListener(this);
		llBack.setOnClickListener(this);
		startTimeLayout.setOnClickListener(this);
		endTimeLayout.setOnClickListener(this);
		startTimeEdit.setOnClickListener(this);
		endTimeEdit.setOnClickListener(this);
		// The chosen date goes to the field picked by pickerTarget. It is also written into that
		// edit text, which triggers CouponInputWatcher so the submit button state updates.
		timePicker = new CalendarPopup(context,
				new OnDateSelectListener() {
					@Override
					public void onDateSelected(String date) {
						switch (pickerTarget) {
						case 1:
							startTime = date;
							startTimeEdit.setText(startTime);
							break;

						case 2:
							endTime = date;
							endTimeEdit.setText(endTime);
							break;

						default:
							break;
						}
					}
				});

		// A field whose whole text is "0" is emptied. Typing 0 first leaves it blank, while 10 is
		// kept. afterTextChanged delegates to a CouponInputWatcher so the submit check still runs.
		singleCountForm.setChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				if (cs.toString().length() == 1 && "0".equals(cs.toString())) {
					singleCountForm.setText("");
				}

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				new CouponInputWatcher().afterTextChanged(arg0);
			}
		});

		singleNumForm.setChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				if (cs.toString().length() == 1 && "0".equals(cs.toString())) {
					singleNumForm.setText("");
				}

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				new CouponInputWatcher().afterTextChanged(arg0);
			}
		});

		// validDaysEdit and numberEdit get the same lone-zero clearing as an extra listener. The
		// CouponInputWatcher from initViews stays attached, because addTextChangedListener adds a
		// listener rather than replacing one.
		validDaysEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				if (cs.toString().length() == 1 && "0".equals(cs.toString())) {
					validDaysEdit.setText("");
				}

			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		
		numberEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				if (cs.toString().length() == 1 && "0".equals(cs.toString())) {
					numberEdit.setText("");
				}

			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		
	}

	private void initViews() {
		llBack = (LinearLayout) findViewById(R.id.ll_back);

		denominationEdit = (EditText) findViewById(R.id.et_denomination);
		usableMoneyEdit = (EditText) findViewById(R.id.et_usable_money);
		numberEdit = (EditText) findViewById(R.id.et_number);
		startTimeEdit = (EditText) findViewById(R.id.et_starttime);
		validDaysEdit = (EditText) findViewById(R.id.et_youxiaoqi);
		endTimeEdit = (EditText) findViewById(R.id.et_endtime);
		singleCountForm = (FormView) findViewById(R.id.fv_single_zhang);
		singleNumForm = (FormView) findViewById(R.id.fv_single_ci);

		sureButton = (Button) findViewById(R.id.btn_sure);
		startTimeLayout = (LinearLayout) findViewById(R.id.ll_starttime);
		endTimeLayout = (LinearLayout) findViewById(R.id.ll_endtime);

		// One instance serves every input because it reads all the fields itself rather than the
		// edited text.
		CouponInputWatcher watcher = new CouponInputWatcher();

		denominationEdit.addTextChangedListener(watcher);
		usableMoneyEdit.addTextChangedListener(watcher);
		validDaysEdit.addTextChangedListener(watcher);
		numberEdit.addTextChangedListener(watcher);
		startTimeEdit.addTextChangedListener(watcher);
		endTimeEdit.addTextChangedListener(watcher);
		singleCountForm.setChangedListener(watcher);
		singleNumForm.setChangedListener(watcher);
		// Only the two amount fields get the decimal filter; counts and days take no filter here.
		denominationEdit
				.setFilters(new InputFilter[] { new AmountInputFilter(denominationEdit) });
		usableMoneyEdit
				.setFilters(new InputFilter[] { new AmountInputFilter(usableMoneyEdit) });

		// Both FormView counts start at "1", so they already count as filled for
		// CouponInputWatcher.
		singleCountForm.setText("1");
		singleNumForm.setText("1");
	}

	private void submitCoupon() {
		// Sends the values stored on submit. On success the screen finishes; when it was opened
		// from CouponActivity, that list reloads in its onResume.
		HttpHelper.get(ApiConfig.ServerUrls.UserUrls.couponAdd
				+ "?parValue=" + parValue + "&consumeAmount=" + consumeAmount
				+ "&totalNum=" + totalNum + "&startTime=" + startTime
				+ "&endTime=" + endTime + "&canUseDays=" + canUseDays
				+ "&maxGetNum=" + maxGetNum + "&todayScanNum=" + todayScanNum,
				new ResponseCallback() {
					@Override
					public void onSuccess(JSONObject jo) throws JSONException {
						finish();
					}
				});
	}

	@Override
	protected void onViewClicked(View v, int viewType) {
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_starttime:
		case R.id.et_starttime:
			pickerTarget = 1;
			// The same popup drops below the title bar for either date.
			timePicker.showAsDropDown(findViewById(R.id.rl_title));
			break;

		case R.id.ll_endtime:
		case R.id.et_endtime:
			pickerTarget = 2;
			timePicker.showAsDropDown(findViewById(R.id.rl_title));
			break;

		case R.id.btn_sure:
			// Inputs are copied into fields before validation, so showConfirmDialog can show
			// totalNum and submitCoupon can send every value.
			parValue = denominationEdit.getText().toString();
			consumeAmount = usableMoneyEdit.getText().toString();
			totalNum = numberEdit.getText().toString();
			canUseDays = validDaysEdit.getText().toString();
			maxGetNum = singleCountForm.getText();
			todayScanNum = singleNumForm.getText();
			try {
				// A positive result from DateUtil.compareDate is treated as the end date being
				// later, which opens the dialog. Zero or a negative result shows the toast
				// instead. The edit texts compared here hold the same strings as startTime and
				// endTime.
				if (DateUtil.compareDate(startTimeEdit.getText().toString(), endTimeEdit.getText().toString())>0) {
					showConfirmDialog();
				}else {
					ToastUtils.show(context, "活动结束时间应大于活动开始时间");
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 所有必填项都有内容时才可提交
	 */
	class CouponInputWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			// For example, with every field filled except the end date, the button stays disabled
			// until a date is picked; clearing any field disables it again.
			if (denominationEdit.length() > 0 && usableMoneyEdit.length() > 0
					&& numberEdit.length() > 0 && validDaysEdit.length() > 0
					&& startTimeEdit.length() > 0 && endTimeEdit.length() > 0
					&& singleCountForm.getText().length() > 0
					&& singleNumForm.getText().length() > 0) {
				sureButton.setEnabled(true);
			} else {
				sureButton.setEnabled(false);
			}
		}

	}

	private void showConfirmDialog() {
		CommonDialog.Builder builder = new CommonDialog.Builder(context);
		// 取消按钮
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// 确认按钮
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						submitCoupon();
						dialog.dismiss();
					}
				});
		// totalNum is the value copied when submit was pressed.
		builder.setTitle("本次促销活动合计发放" + totalNum + "个红包，是否确定发放？");
		builder.buildDialog(
				R.layout.dialog_certificate_layout, R.id.ivContent,
				R.id.sure_tv, R.id.cancel_tv).show();
	}

	/**
	 * 金额输入：以"."开头时补"0"，小数最多两位
	 */
	private class AmountInputFilter implements InputFilter {
		private final EditText target;

		AmountInputFilter(EditText target) {
			this.target = target;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// A "." typed at the very start is rewritten. With "5" already in the field, the text
			// becomes "0.5" and the cursor goes after "0.". The checks below then still run.
			if (source.toString().equals(".") && dstart == 0 && dend == 0) {
				target.setText("0" + source + dest);
				target.setSelection(2);
			}

			// With two digits already after the dot, input in the last two positions is dropped.
			// For "12.34" the length is 5 and the dot is at 2, so 5 - 2 = 3 > 2; typing at dstart
			// 5 gives 0 < 3 and returns "", while typing at dstart 2 gives 3 and is kept. For
			// "12.3", 4 - 2 = 2, so a second decimal is allowed.
			if (dest.toString().indexOf(".") != -1) {
				if ((dest.length() - dest.toString().indexOf(".")) > 2) {
					if ((dest.length() - dstart) < 3) {
						return "";
					}
				}
			}
			// null keeps the typed text unchanged.
			return null;
		}
	}

}
