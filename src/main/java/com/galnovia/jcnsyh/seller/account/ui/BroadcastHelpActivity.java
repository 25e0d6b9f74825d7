/*
 * Guides the user through picking a phone brand and then a series, shows a help image for that
 * brand, and unlocks a confirm action only after a delay. Brands come from a fixed list that
 * onCreate turns into brandDialog. Choosing a brand runs loadSeries, which sets helpImageRes and
 * rebuilds seriesDialog; choosing a series then shows the image held in helpImageRes. A Handler
 * runs runnable twenty seconds after onCreate to enable the confirm text, onDestroy cancels it,
 * and the Back key is swallowed so it does not close this screen.
 */
package com.galnovia.jcnsyh.seller.account.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.uicommon.web.ui.UrlJumpActivity;
import com.galnovia.jcnsyh.utils.ApiConfig;
import com.galnovia.jcnsyh.utils.AppConfig2;
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class  BroadcastHelpActivity extends BaseActivity implements View.OnClickListener {
	private Context activityContext;
	/**
	 * Drawable chosen by the last brand picked; showHelpImage reads it when a series is picked.
	 */
	private int helpImageRes;
	private RelativeLayout sureLayout, imageLayout;
	private LinearLayout brandLayout, seriesLayout;
	private TextView descText, sureText, brandText, seriesText;
	private ImageView tipImage;
	/**
	 * Index of the last pick in each dialog, reset to -1 whenever the matching list is rebuilt.
	 */
	private int brandIndex, seriesIndex;
	/**
	 * brandDialog is created during onCreate; seriesDialog stays null until a brand is picked, and
	 * the series click handler checks for that.
	 */
	private AlertDialog brandDialog = null, seriesDialog = null;
	private JSONArray brandArray = null, seriesArray = null;
	private String brandName = "", seriesName = "";
	private Handler handler = new Handler();
	/**
	 * Catches any exception from enableSureButton, so a failure in the delayed task is printed
	 * rather than thrown out of the Handler callback.
	 */
	private Runnable runnable = new Runnable(){
		@Override
		public void run() {
			try{
				enableSureButton();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_broadcast_help);
		activityContext = this;
		findViews();
		// Builds brandDialog, which the brand click handler then uses without a null check.
		showDeviceInfo();
		initListeners();
		
		//设置定时任务，20秒后启用确定按钮
		handler.postDelayed(runnable, 20000);
	}

	private void showDeviceInfo(){
		// The device name is shown only when it is non-empty; otherwise descText keeps the text it
		// was given by the layout.
		if(!"".equals(AppConfig2.AppNames.deviceName))
			this.descText.setText("您的手机是" + AppConfig2.AppNames.deviceName + "，请选择对应品牌设置");
		//获取品牌列表数据
		loadBrandList();
	}

	private void findViews() {
		descText = (TextView) findViewById(R.id.tv_desc);
		brandText = (TextView) findViewById(R.id.tv_pinpai);
		seriesText = (TextView) findViewById(R.id.tv_xilie);
		sureText = (TextView) findViewById(R.id.tv_sure);
		
		tipImage = (ImageView) findViewById(R.id.iv_tishi);
		
		brandLayout = (LinearLayout) findViewById(R.id.ll_pinpai);
		seriesLayout = (LinearLayout) findViewById(R.id.ll_xilie);
		sureLayout = (RelativeLayout) findViewById(R.id.ll_sure);
		imageLayout = (RelativeLayout) findViewById(R.id.rl_img);
	}

	private void initListeners() {
		brandLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(brandDialog.isShowing())
					brandDialog.dismiss();
				else
					brandDialog.show();
			}
		});
		
		seriesLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Until a brand is chosen there is no series list, so the click shows a toast
				// instead.
				if(null == seriesDialog)
					ToastUtils.show(activityContext, "请先选择手机品牌！");
				else
					seriesDialog.show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
	}

	@Override
	protected void onDestroy() {
		// Removing the pending task keeps enableSureButton from running on a destroyed screen if
		// the screen closes within the twenty seconds.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	private void loadBrandList() {
		this.brandIndex = -1;

		List brandNames = new ArrayList();
		brandNames.add("华为");
		brandNames.add("小米");
		brandNames.add("oppo");
		brandNames.add("vivo");
		brandNames.add("魅族");
		brandNames.add("三星");
		brandNames.add("荣耀");
		brandNames.add("红米");
		// The order here fixes the which index the brand dialog reports, and each name must equal
		// one of the literals in loadSeries to get a series list.
		brandNames.add("通用");

		buildBrandDialog(brandNames);
	}

	private void loadSeries(String brandName) {
		this.seriesIndex = -1;

		// Each brand is tested with a separate if; a name matching none of them leaves
		// helpImageRes and seriesDialog as they were.
		if (brandName.equals("华为")) {
			this.helpImageRes = R.drawable.help_huawei;
			
			List seriesNames = new ArrayList();
			seriesNames.add("P系列");
			seriesNames.add("Mate系列");
			seriesNames.add("Nova系列");
			seriesNames.add("畅享系列");
			seriesNames.add("G系列/麦芒系列");
			seriesNames.add("D系列/Y系列");
			seriesNames.add("其他");

			buildSeriesDialog(seriesNames);
		}

		if (brandName.equals("小米")) {
			this.helpImageRes = R.drawable.help_xiaomi;
			
			List seriesNames = new ArrayList();
			seriesNames.add("max系列");
			seriesNames.add("mix系列");
			seriesNames.add("Note系列");
			seriesNames.add("其他");

			buildSeriesDialog(seriesNames);
		}
		
		if (brandName.equals("红米")) {
			this.helpImageRes = R.drawable.help_redmi;
			
			List seriesNames = new ArrayList();
			seriesNames.add("Note系列");
			seriesNames.add("其他");

			buildSeriesDialog(seriesNames);
		}

		if (brandName.equals("荣耀")) {
			this.helpImageRes = R.drawable.help_honour;
			
			List seriesNames = new ArrayList();
			seriesNames.add("V系列");
			seriesNames.add("荣耀系列");
			seriesNames.add("Note系列");
			seriesNames.add("畅玩系列");
			seriesNames.add("其他");

			buildSeriesDialog(seriesNames);
		}
		
		if (brandName.equals("魅族")) {
			this.helpImageRes = R.drawable.help_meizu;
			
			List seriesNames = new ArrayList();
			seriesNames.add("魅蓝系列");
			seriesNames.add("MX系列");
			seriesNames.add("PRO系列");
			seriesNames.add("其他");

			buildSeriesDialog(seriesNames);
		}
		
		if (brandName.equals("oppo")) {
			this.helpImageRes = R.drawable.help_oppo;
			
			List seriesNames = new ArrayList();
			seriesNames.add("R系列");
			seriesNames.add("A系列");
			seriesNames.add("K系列");
			seriesNames.add("其他");

			buildSeriesDialog(seriesNames);
		}

		if (brandName.equals("vivo")) {
			this.helpImageRes = R.drawable.help_vivo;
			
			List seriesNames = new ArrayList();
			seriesNames.add("X系列");
			seriesNames.add("Y系列");
			seriesNames.add("其他");

			buildSeriesDialog(seriesNames);
		}

		if (brandName.equals("三星")) {
			this.helpImageRes = R.drawable.help_samsung;
			
			List seriesNames = new ArrayList();
			seriesNames.add("A系列");
			seriesNames.add("S系列");
			seriesNames.add("Note系列");
			seriesNames.add("其他");

			buildSeriesDialog(seriesNames);
		}

		// The last brand offers a single series entry with the same name as the brand.
		if (brandName.equals("通用")) {
			this.helpImageRes = R.drawable.help_common;
			
			List seriesNames = new ArrayList();
			seriesNames.add("通用");

			buildSeriesDialog(seriesNames);
		}
	}

	/**
	 * Builds the brand picker from the given names; items is captured so the click handler maps
	 * which back to a name, e.g. which 2 gives the third entry.
	 */
	private void buildBrandDialog(final List<String> items){
		ArrayAdapter myadapt = new ArrayAdapter(this.activityContext, R.layout.dialog_text_item, items);
		this.brandDialog = new AlertDialog.Builder(this).setAdapter(myadapt, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				brandIndex = which;
				brandText.setText(items.get(brandIndex));
				// Loading the series rebuilds seriesDialog and picks the help image before this
				// dialog closes.
				loadSeries(items.get(brandIndex));
				brandText.setTextColor(ColorUtils.getColorCompat(R.color.textblack));
				//关闭窗口
				dialog.dismiss();
			}
		}).create();
	}
	
	/**
	 * Replaces any earlier series dialog with a new one built from this brand's names.
	 */
	private void buildSeriesDialog(final List<String> items){
		ArrayAdapter myadapt = new ArrayAdapter(this.activityContext, R.layout.dialog_text_item, items);
		this.seriesDialog = new AlertDialog.Builder(this).setAdapter(myadapt, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				seriesIndex = which;
				seriesText.setText(items.get(seriesIndex));
				// The image shown depends on the brand chosen earlier, not on the series index.
				showHelpImage();
				seriesText.setTextColor(ColorUtils.getColorCompat(R.color.textblack));
				dialog.dismiss();
			}
		}).create();
	}
	
	private void showHelpImage(){
		this.imageLayout.setVisibility(View.VISIBLE);
		this.tipImage.setImageResource(helpImageRes);
	}
	
	/**
	 * Called by runnable after twenty seconds; until then sureText has no click listener, so
	 * tapping it does nothing.
	 */
	private void enableSureButton(){
		sureText.setBackgroundColor(getResources().getColor(R.color.mainColor));
		sureText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, UrlJumpActivity.class);
				// Opens a web page in UrlJumpActivity, passing a fixed account name as a query
				// parameter and asking that screen to show its button.
				intent.putExtra("url", ApiConfig.ServerUrls.H5PageUrls.bindWechatTempPage+"?officialName=示例公众号");
				intent.putExtra("title", "绑定公众号");
				intent.putExtra("showButton", "Y");
				context.startActivity(intent);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes Back so this key cannot leave the screen; every other key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}
	
}
