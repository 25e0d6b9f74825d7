/*
 * Shows the ticket details returned for a verification code and lets the seller choose how many
 * tickets to consume. onCreate reads the JSON string passed under "data", looks up the views, and
 * sets listeners with both stepper buttons disabled. bindData then fills the text views and
 * enables the plus button when more than one ticket is available. Plus and minus keep quantity
 * between 1 and maxQuantity, and the confirm area sends ticketCode and quantity to the server. On
 * success a dialog reports the count; its confirm button finishes this screen and asks
 * BaseApplication to finish SellerVerifyActivity too.
 */
package com.galnovia.jcnsyh.ticket.verify.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.application.BaseApplication;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.AppLogger;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.TitleView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SellerVerifyCodeCheckActivity extends BaseActivity implements View.OnClickListener{

	private TextView captchaText;
	private TextView priceText;
	private TextView expiryText;
	private TextView canUseQuantityText;
	private TextView quantityText;
	private TextView nameText;
	private ImageView subtractButton, addButton;
	private String dataJson;
	private String ticketNum;
	private String ticketCodeStr;
	private LinearLayout confirmLayout;
	private TitleView titleView;
	/**
	 * Kept so the dialog's listener can finish this activity, because inside that listener "this"
	 * refers to the listener.
	 */
	private SellerVerifyCodeCheckActivity activity = this;
	/**
	 * Upper bound for quantity, read from ticketNum in bindData. quantity starts at 1.
	 */
	private int maxQuantity = 1;
	private int quantity = 1;
	private String ticketCode = "";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code_check);
        // The activity must be started with an extras bundle. "data" holds the response JSON that
        // SellerVerifyActivity.submitCode put there.
        dataJson = getIntent().getExtras().getString("data");
        findViews();
        // initListeners disables both stepper buttons before bindData runs, so bindData only has
        // to turn plus on when it is needed.
        initListeners();
        bindData();
    }



	private void bindData() {
		try {
			JSONObject jsonObject = new JSONObject(dataJson);
			captchaText.setText(ResponseCallback.getString(jsonObject, "captchCode"));
			nameText.setText(ResponseCallback.getString(jsonObject, "goodsName"));
			priceText.setText("¥ " + FormatUtils.formatMoney(ResponseCallback.getString(jsonObject, "ticketMoney")));
			ticketCodeStr = ResponseCallback.getString(jsonObject, "ticketCode");
			ticketCode = ResponseCallback.getString(jsonObject, "ticketCode");
			ticketNum = ResponseCallback.getString(jsonObject, "ticketNum");
			expiryText.setText("有效期："+ResponseCallback.getString(jsonObject, "createDate")+" 至 "+
			ResponseCallback.getString(jsonObject, "expiredDate"));
			canUseQuantityText.setText(""+ResponseCallback.getString(jsonObject, "ticketNum"));
	    	// With ticketNum 3, maxQuantity is 3 and plus is enabled. With ticketNum 1, plus stays
	    	// disabled and quantity stays at 1.
	    	maxQuantity = ResponseCallback.getValue(0, jsonObject, "ticketNum");
	    	if(maxQuantity > 1) {
                addButton.setImageResource(R.drawable.shoppingcart_plus_enable);
                addButton.setClickable(true);
            }
            subtractButton.setImageResource(R.drawable.shoppingcart_shear_unable);
            subtractButton.setClickable(false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}



	private void findViews() {
		titleView = (TitleView) findViewById(R.id.tit);
		nameText = (TextView) findViewById(R.id.name);
		captchaText = (TextView) findViewById(R.id.password);
		priceText = (TextView) findViewById(R.id.price);
		expiryText = (TextView) findViewById(R.id.expiredate);
		canUseQuantityText = (TextView) findViewById(R.id.can_use_quantity);
		quantityText = (TextView) findViewById(R.id.quantity);
		subtractButton = (ImageView) findViewById(R.id.subtract);
		addButton = (ImageView) findViewById(R.id.add);
		confirmLayout = (LinearLayout) findViewById(R.id.confirm);
	}
	
	private void initListeners() {
		subtractButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		confirmLayout.setOnClickListener(this);
		subtractButton.setImageResource(R.drawable.shoppingcart_shear_unable);
        subtractButton.setClickable(false);
        addButton.setImageResource(R.drawable.shoppingcart_plus_unable);
        addButton.setClickable(false);
        titleView.setListener(new TitleView.TitleListener() {
			@Override
			public void onRightClick(Context context) {
				finish();
			}
		});
	}
	
	public void back(View view){
		finish();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add:
			// Example with maxQuantity 3: the first tap gives 2 and enables minus, and the second
			// tap gives 3, which reaches the bound and disables plus.
			quantity++;
			if (quantity >= maxQuantity) {
                addButton.setImageResource(R.drawable.shoppingcart_plus_unable);
                addButton.setClickable(false);
            }
            subtractButton.setImageResource(R.drawable.shoppingcart_shear_enable);
            subtractButton.setClickable(true);
            quantityText.setText(""+quantity);
			break;
		case R.id.subtract:
			// Going from 3 to 2 re-enables plus; reaching 1 disables minus, so quantity never
			// drops below 1.
			quantity--;
			if (quantity <= 1) {
                subtractButton.setImageResource(R.drawable.shoppingcart_shear_unable);
                subtractButton.setClickable(false);
            }
            addButton.setImageResource(R.drawable.shoppingcart_plus_enable);
            addButton.setClickable(true);
            quantityText.setText(""+quantity);
			break;
		case R.id.confirm:
			consume();
			break;

		default:
			break;
		}
	}
	

	private void consume() {
		HashMap<String, String> param = new HashMap<>();
		// ticketCode comes from bindData, and quantity is sent as a decimal string in consumeNum.
		param.put("ticketCode", ticketCode);
		param.put("consumeNum", ""+quantity);

		HttpHelper.get(ServerUrls.OrderUrls.queryRoutInfo, param, new ResponseCallback() {

			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				AppLogger.warnTagged("券消费", response.toString());
				showSuccessDialog();
			}
		});
	}



	private void showSuccessDialog() {
		// The message uses the quantity current when the dialog opens, which is the amount that
		// was sent.
		String content = "已成功验证 "+quantity+" 张券并消费";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(content);
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				activity.finish();
				// After finishing itself, this also finishes the earlier code-entry screen, so the
				// seller does not return to it.
				BaseApplication.getInstance().finishActivitiesByClass(SellerVerifyActivity.class);
			}
		});
		builder.create().show();
	}
}
