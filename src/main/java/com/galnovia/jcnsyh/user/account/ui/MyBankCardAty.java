/*
 * Shows the user's bound bank card and lets them replace it. On creation the layout follows the
 * cached currentUser.bankCardBound flag and two intent extras that mark entry from registration or
 * login. loadCardInfo then fetches the card from the server, and showCardInfo fills in the card
 * views, background colour and notice text. A notice from the server opens a dialog offering to
 * change the card. Confirming either dialog calls unbindCard, which clears the flag, saves the
 * user and opens AddCardAty. A registered action re-runs initFromIntent so the card is reloaded
 * when that action fires.
 */
package com.galnovia.jcnsyh.user.account.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.seller.account.ui.BroadcastHelpActivity;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.AppLogger;
import com.galnovia.jcnsyh.utils.ImageUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.ValidateUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.CommonDialog;
import com.galnovia.jcnsyh.view.TitleView;
import com.galnovia.jcnsyh.view.shapes.RoundRectDrawable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的银行卡
 */
public class MyBankCardAty extends BaseActivity {

	private Context mContext;
	private TitleView titleView;
	/**
	 * Card number from the last card-info response. It is null until showCardInfo runs, and the
	 * transfer-test and unbind requests both send it.
	 */
	private String cardNo;
	private ImageView bankBgImage;
	private ImageView bankIcon;
	private TextView bankName;
	private TextView bankCardType;
	private TextView bankCardNumber;
	private View bankCardLayout;
	private LinearLayout transferStatusLayout;
	private TextView transferStatusText;
	private TextView descriptionText;
	private RelativeLayout bottomBackLayout;
	private LinearLayout goBindLayout;
	private TextView transferTestText;
	private TextView backText;
	private TextView queryTransferStatusText;
	private Button goButton;
	/**
	 * Set from the intent extras in initFromIntent. When either flag is true, the title back
	 * button is hidden and the hardware back key is swallowed, leaving the bottom button as the
	 * way out of this screen.
	 */
	private boolean fromRegisterActivity = false;
	private boolean fromLoginActivity = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_bankcard_list);
		mContext = this;
		titleView = (TitleView) findViewById(R.id.tit);
		bindViews();
		initFromIntent();
		// Must run after initFromIntent, because bindListeners reads fromRegisterActivity to
		// choose what the bottom button does. Called earlier, it would always take the return-home
		// branch.
		bindListeners();
		// Whenever this action is delivered, resultListener re-runs initFromIntent, which re-reads
		// the same extras and reloads the card info.
		registerAction(new Intent(
				"com.galnovia.jcnsyh.common.ui.CommonFrgmAty"), resultListener);
	}

	private void bindViews() {
		bankBgImage = (ImageView) findViewById(R.id.iv_bank_bg);
		bankIcon = (ImageView) findViewById(R.id.iv_bank_icon);
		bankName = (TextView) findViewById(R.id.tv_bank_name);
		bankCardType = (TextView) findViewById(R.id.tv_bankcard_type);
		bankCardNumber = (TextView) findViewById(R.id.tv_bankcard_number);
		bankCardLayout = findViewById(R.id.bankCardLayout);
		transferStatusLayout = (LinearLayout) findViewById(R.id.llTransferStatus);
		transferStatusText = (TextView) findViewById(R.id.tvTransferStatus);
		descriptionText = (TextView) findViewById(R.id.tvDescription);
		bottomBackLayout = (RelativeLayout) findViewById(R.id.rlBottomBack);
		goBindLayout = (LinearLayout) findViewById(R.id.llGoBind);
		transferTestText = (TextView) findViewById(R.id.tvTransferTest);
		backText = (TextView) findViewById(R.id.tvBack);
		queryTransferStatusText = (TextView) findViewById(R.id.tvQueryTransferStatus);
		goButton = (Button) findViewById(R.id.btnGo);
		// 判断是否要绑定银行卡
		if (!currentUser.bankCardBound) {
			// This sets only the initial state from the cached flag. showCardInfo and unbindCard
			// switch this layout again later.
			goBindLayout.setVisibility(View.VISIBLE);
		} else {
			goBindLayout.setVisibility(View.GONE);
		}
		
	}

	private void initFromIntent() {
		fromRegisterActivity = getIntent().getBooleanExtra(
				"fromRegisterActivity", false);
		fromLoginActivity = getIntent().getBooleanExtra("fromLoginActivity",
				false);
		if (fromRegisterActivity || fromLoginActivity) {
			titleView.hideBackButton();
		}
		// Entry from registration leads on to broadcast settings. Every other entry, including
		// login, gets a return-home label.
		if (fromRegisterActivity) {
			bottomBackLayout.setVisibility(View.VISIBLE);
			backText.setText("语音播报设置");
		} else {
			bottomBackLayout.setVisibility(View.VISIBLE);
			backText.setText("返回主界面");
		}
		// 加载卡信息
		loadCardInfo();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 屏蔽手机返回按钮
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (fromRegisterActivity || fromLoginActivity)) {
			// Consuming the key event keeps the activity open when it was reached from
			// registration or login.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void bindListeners() {
		transferTestText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				queryBankCard();
			}
		});
		// 语音播报设置
		if (fromRegisterActivity) {
			// Opens the broadcast help screen and finishes this one so it does not stay below it
			// on the back stack.
			backText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent bhaIntent = new Intent(context,
							BroadcastHelpActivity.class);
					context.startActivity(bhaIntent);
					finish();
				}
			});
		} else {
			// 返回主界面
			backText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					apiClient.openHome();
					MyBankCardAty.this.finish();
				}
			});
		}
		queryTransferStatusText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadCardInfo();
			}
		});
		// The change-card title action is attached only if a card was bound at creation. After
		// unbindCard the right text is set empty, but this listener is not removed.
		if (currentUser.bankCardBound) {
			titleView.setListener(new TitleView.TitleListener() {
				@Override
				public void onRightClick(Context context) {
					showChangeCardDialog();
				}
			});
		}
		goButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, AddCardAty.class));
			}
		});
	}

	// 转账测试
	private void queryBankCard() {
		// Requests the transfer test for the current cardNo with a 60 000 ms timeout. If no card
		// info has loaded yet, string concatenation puts "null" in the query.
		String url = ServerUrls.TradeUrls.preReflect + "?cardNo=" + cardNo;
		HttpHelper.get(url, 60 * 1000L, new ResponseCallback() {
			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				response.put("result",
						ResponseCallback.getString(response, "result"));
				response.put("msg",
						ResponseCallback.getString(response, "returnMsg"));
			}
		});
	}

	/**
	 * 更换银行卡
	 * */
	private void showChangeCardDialog() {
		CommonDialog.Builder builder = new CommonDialog.Builder(context);
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// A card is changed by unbinding the current one. unbindCard opens AddCardAty once
				// the server reports success.
				unbindCard(cardNo);
			}
		});
		builder.setTitle("您确定要更换该银行卡吗？");
		CommonDialog commonDialog = builder.buildDialog(
				R.layout.dialog_certificate_layout, R.id.ivContent,
				R.id.sure_tv, R.id.cancel_tv);
		commonDialog.show();
	}

	/**
	 * 该账户暂不支持划付,请更换银行卡 dialog提示
	 */
	private void showUnbindDialog() {
		CommonDialog.Builder builder = new CommonDialog.Builder(context);
		builder.setNegativeButton("忽略",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton("换卡",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						unbindCard(cardNo);
					}
				});
		builder.setTitle("您绑定的账户暂不支持资金划付,请更换一张银行卡");
		CommonDialog commonDialog = builder.buildDialog(
				R.layout.dialog_certificate_layout, R.id.ivContent,
				R.id.sure_tv, R.id.cancel_tv);
		commonDialog.show();
	}

	/**
	 * 解绑卡
	 */
	private void unbindCard(String cardNo) {
		// On success the local state is brought in line with an unbound card. The flag is cleared
		// and saved through userLoader, the card and notice views are hidden, the bind prompt is
		// shown, and the add-card screen is opened.
		String url = ServerUrls.TradeUrls.queryIntegralRequestV2 + "?cardNo=" + cardNo;
		HttpHelper.get(url, new ResponseCallback() {
			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				ToastUtils.show(mContext, "解绑成功");
				currentUser.bankCardBound = false;
				titleView.setRightText("");
				bankCardLayout.setVisibility(View.GONE);
				transferStatusLayout.setVisibility(View.GONE);
				goBindLayout.setVisibility(View.VISIBLE);
				userLoader.saveUser(currentUser);
				startActivity(new Intent(context, AddCardAty.class));
			}
		});
	}

	/**
	 * Reuses initFromIntent as the refresh path; the delivered intent itself is not read.
	 */
	private final ActionCallback resultListener = new ActionCallback() {
		@Override
		public void onAction(Intent intent) {
			initFromIntent();
		}
	};

	/*
	 * 显示警告信息
	 */
	private void showNotice(String msg) {
		// A null or empty msg hides the notice area. A non-empty msg shows it and at once offers a
		// card change through showUnbindDialog, so each load that returns a message opens a new
		// dialog.
		if (msg != null && !"".equals(msg)) {
			transferStatusLayout.setVisibility(View.VISIBLE);
			descriptionText.setText(msg);
			// 提示换卡
			showUnbindDialog();
		} else {
			transferStatusLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示银行卡信息
	 */
	private void showCardInfo(JSONObject response) throws JSONException {
		// 判断是否要绑定银行卡
		if (!currentUser.bankCardBound) {
			// The card views follow the cached bound flag, not whether the response actually holds
			// card data.
			titleView.setRightText("");
			bankCardLayout.setVisibility(View.GONE);
			goBindLayout.setVisibility(View.VISIBLE);
		} else {
			titleView.setRightText("换卡");
			bankCardLayout.setVisibility(View.VISIBLE);
			goBindLayout.setVisibility(View.GONE);
		}
		final String bankName = ResponseCallback.getString(response,
				"cardBankName");
		// Stored in the field so that later transfer-test and unbind requests use the card just
		// shown.
		cardNo = ResponseCallback.getString(response, "cardNo");
		String logoUrl = ResponseCallback.getString(response, "bankLogo");
		String bgColorS = ResponseCallback.getString(response, "varBgG");
		String bankCardType = ResponseCallback.getString(response,
				"cardTypeValue");
		int bgColor;
		// The server sends the colour without a leading hash, so "1a73e8" becomes "#1a73e8". A
		// null or empty value falls back to "#ff4600".
		if (bgColorS != null && bgColorS.length() > 0) {
			bgColorS = "#" + bgColorS;
		} else {
			bgColorS = "#ff4600";
		}
		// Color.parseColor throws IllegalArgumentException on text it cannot parse, such as "#zz".
		// The failure is only logged, and the background image keeps its previous drawable.
		try {
			bgColor = Color.parseColor(bgColorS);
			bankBgImage.setImageDrawable(new RoundRectDrawable(mContext,
					bgColor));
		} catch (IllegalArgumentException e) {
			AppLogger.debug("背景色值错误");
		}
		ImageUtils.displayImageWithPlaceholder(logoUrl, bankIcon,
				R.drawable.my_defult_banklogo);

		this.bankName.setText(bankName);
		this.bankCardType.setText(bankCardType);
		// Only the masked form of the card number is displayed.
		bankCardNumber.setText(ValidateUtils.maskBankCard(cardNo));
		// 提示解绑或优化的提示文字
		String msg = ResponseCallback.getString(response, "msg");
		showNotice(msg);
	}

	/**
	 * 加载银行卡信息
	 */
	private void loadCardInfo() {
		// Nothing is fetched when no card is bound, so the views keep the state set in bindViews
		// and cardNo stays unchanged. The notice area is hidden before each request so an earlier
		// message does not stay visible.
		if (currentUser.bankCardBound) {
			transferStatusLayout.setVisibility(View.GONE);
			String url = ServerUrls.TradeUrls.regBindBankCard;
			HttpHelper.get(url, 60 * 1000L, new ResponseCallback() {
				@Override
				public void onSuccess(JSONObject response) throws JSONException {
					showCardInfo(response);
				}
			});
		}
	}
}
