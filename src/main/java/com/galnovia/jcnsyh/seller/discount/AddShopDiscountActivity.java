/*
 * Form for setting a shop-wide discount, where the rate is typed in tenths (8.5 means the price is
 * multiplied by 0.85) together with start and end dates. onCreate looks up the views, pre-fills
 * the form from DiscountCache, then wires the clicks and a single calendar popup shared by both
 * date fields. Before the popup opens, pickerTarget records which field the picked date goes into.
 * submit checks for empty, non-numeric and out-of-range input and start after end, converts the
 * rate to a fraction, and sends it with the dates. The form closes only when the request succeeds.
 */
package com.galnovia.jcnsyh.seller.discount;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.DateUtil;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.FormView;
import com.galnovia.jcnsyh.view.calendar.CalendarPopup;
import com.galnovia.jcnsyh.view.calendar.OnDateSelectListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddShopDiscountActivity extends BaseActivity implements View.OnClickListener {

    private FormView discountView;
    private Button addButton;
    private EditText startTimeEdit, endTimeEdit;
    private LinearLayout startTimeLayout, endTimeLayout;
    private CalendarPopup datePopup;

    private int defaultMode = 1;
    /**
     * 1 routes the picked date to the start field and 2 to the end field. It is set in onClick
     * just before the popup opens. At 0 a picked date changes nothing.
     */
    private int pickerTarget = 0;

    /**
     * Factor between the tenths the user types and the fractional rate that is stored and sent.
     */
    private BigDecimal ten = new BigDecimal(10);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_shop_discount);

        findViews();
        fillForm();
        setListeners();
    }

    private void findViews() {
        discountView = (FormView) findViewById(R.id.fv_discount);
        startTimeLayout = (LinearLayout) findViewById(R.id.ll_starttime);
        endTimeLayout = (LinearLayout) findViewById(R.id.ll_endtime);
        startTimeEdit = (EditText) findViewById(R.id.fv_start_time);
        endTimeEdit = (EditText) findViewById(R.id.fv_end_time);
        addButton = (Button) findViewById(R.id.btn_add);
    }

    private void setListeners() {
        addButton.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        datePopup = new CalendarPopup(context, new OnDateSelectListener() {
            @Override
            public void onDateSelected(String dateStr) {
                switch (pickerTarget) {
                    case 1:
                        startTimeEdit.setText(dateStr);
                        break;
                    case 2:
                        endTimeEdit.setText(dateStr);
                        break;
                }
            }
        });
    }

    private void fillForm() {
        // An empty cached rate means no discount exists yet, so the whole form, dates included,
        // stays blank.
        if (!"".equals(DiscountCache.discountRate)) {
            // A cached rate of 1.00 or more shows as 10. A lower rate is scaled back to tenths:
            // "0.85" times 10 gives 8.50, since BigDecimal keeps the scale of 2.
            if (new BigDecimal(DiscountCache.discountRate).compareTo(new BigDecimal("1.00")) >= 0) {
                discountView.setText("10");
            } else {
                discountView.setText("" + new BigDecimal(DiscountCache.discountRate).multiply(ten));
            }

            startTimeEdit.setText(DiscountCache.beginDate);
            endTimeEdit.setText(DiscountCache.endDate);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_starttime:
                pickerTarget = 1;
                // Both date fields open the same popup below the title view. Only pickerTarget
                // tells the callback where the date belongs.
                datePopup.showAsDropDown(findViewById(R.id.tit));
                break;
            case R.id.ll_endtime:
                pickerTarget = 2;
                datePopup.showAsDropDown(findViewById(R.id.tit));
                break;
            case R.id.btn_add:
                submit();
                break;
        }
    }

    private void submit() {
        String startTime = startTimeEdit.getText().toString();
        String endTime = endTimeEdit.getText().toString();
        BigDecimal discount;

        if ("".equals(discountView.getText())) {
            ToastUtils.show(this, "请输入折扣信息和时间");
            return;
        }

        if ("".equals(startTime) || "".equals(endTime)) {
            ToastUtils.show(this, "请输入折扣信息和时间");
            return;
        }

        try {
            // Converts tenths to a fraction rounded half-up to two places. "8.5" gives 0.85 and
            // "8.55" gives 0.86. Text that is not a number throws NumberFormatException and is
            // rejected.
            discount = new BigDecimal(discountView.getText()).divide(ten, 2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            ToastUtils.show(this, "请输入有效的折扣");
            return;
        }
        // Only fractions strictly between 0.01 and 1 pass. "10" gives 1.00 and is refused, "0.1"
        // gives 0.01 and is refused, and "0.2" gives 0.02 and is accepted.
        if (!(discount.compareTo(new BigDecimal("1")) < 0 && discount.compareTo(new BigDecimal("0.01")) > 0)) {
            ToastUtils.show(this, "请输入有效的折扣");
            return;
        }


        Date firstTime = DateUtil.parse(startTimeEdit.getText().toString(), "yyyy-MM-dd");
        Date lastTime = DateUtil.parse(endTimeEdit.getText().toString(), "yyyy-MM-dd");
        // Only a start strictly after the end is refused, so a single-day discount with equal
        // dates passes.
        if (firstTime.after(lastTime)) {
            ToastUtils.show( "截止时间不得早于起始时间");
            return;
        }

        HashMap<String, String> params = new HashMap<>();

        // The rate is sent as a fraction string such as "0.85", not in the tenths the user typed.
        params.put("disRate", discount.toString());
        params.put("disBegDate", startTime);
        params.put("disEndDate", endTime);

        HttpHelper.get(ServerUrls.OrderUrls.liveChangeOrder,
                params, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject json) throws JSONException {

                        ToastUtils.show(context, "添加成功");
                        // Only on success does the activity close. Otherwise the user stays on the
                        // filled form.
                        finish();
                        apiClient.release();
                    }

                    @Override
                    protected void endRequest() {
                        super.endRequest();
                    }
                });
    }
}
