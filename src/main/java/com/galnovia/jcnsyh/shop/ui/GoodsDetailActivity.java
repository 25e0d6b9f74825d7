/*
 * Shows one goods item fetched by the goodsId extra and lets a personal user go on to order
 * confirmation. onCreate looks up the views, keeps the buy button disabled, checks the id and then
 * calls loadGoods. The response fills in the name, prices, sales count and image, and only then
 * enables buying. onViewClicked checks login and user type before starting ConfirmOrderActivity
 * with the same id.
 */
package com.galnovia.jcnsyh.shop.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.model.user.UserInfo;
import com.galnovia.jcnsyh.ticket.order.ui.ConfirmOrderActivity;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.Config;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.ImageUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.view.TitleView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情（extra goodsId）：图片、名称、价格、销量、描述；个人用户可购买，进入确认订单
 */
public class GoodsDetailActivity extends BaseActivity {

	private ImageView iv_goods;
	private TextView tv_goods_name, tv_present_price, tv_original_price, tv_sold,
			tv_goods_desc, tv_shop_name;
	private Button btn_buy;
	private String goodsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		((TitleView) findViewById(R.id.title)).setName("商品详情");
		iv_goods = (ImageView) findViewById(R.id.iv_goods);
		tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
		tv_present_price = (TextView) findViewById(R.id.tv_present_price);
		tv_original_price = (TextView) findViewById(R.id.tv_original_price);
		// Strikes through the original price, which is shown only while a discount is running.
		tv_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tv_sold = (TextView) findViewById(R.id.tv_sold);
		tv_goods_desc = (TextView) findViewById(R.id.tv_goods_desc);
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		btn_buy = (Button) findViewById(R.id.btn_buy);
		btn_buy.setOnClickListener(this);
		// Stays disabled until loadGoods has filled the page, so a purchase cannot start on an
		// empty screen.
		btn_buy.setEnabled(false);

		goodsId = getIntent().getStringExtra("goodsId");
		// A missing or empty id shows the error toast and closes the page; the return keeps
		// loadGoods from running with no id.
		if (goodsId == null || goodsId.length() == 0) {
			ToastUtils.show(this, "抱歉，数据错误");
			finish();
			return;
		}
		loadGoods();
	}

	private void loadGoods() {
		new HttpServ(this).getHttp2(Config.subUrl + "/goodsDetail.app?id=" + goodsId, new HttpResponse() {
			@Override
			public void success(int what, JSONObject data) {
				try {
					tv_goods_name.setText(getValue(data, "name"));
					tv_goods_desc.setText(getValue(data, "goodsDesc"));
					tv_shop_name.setText(getValue(data, "shopName"));
					// The leading "0" is supplied as the default, so the sales line still reads as
					// a count when tradeCount is absent.
					tv_sold.setText("已售:" + getValue("0", data, "tradeCount"));
					String salePrice = FormatUtils.formatMoney(getValue(data, "salePrice"));
					// 优惠中显示优惠价并划掉原价，否则只显示售价
					if ("true".equals(getValue(data, "discountNow"))) {
						tv_present_price.setText("¥" + FormatUtils.formatMoney(getValue(data, "discountPrice")));
						tv_original_price.setText("¥" + salePrice);
						tv_original_price.setVisibility(View.VISIBLE);
					} else {
						tv_present_price.setText("¥" + salePrice);
						tv_original_price.setVisibility(View.GONE);
					}
					String imgName = getValue(data, "imgName");
					// An empty imgName skips loading and leaves the layout's image in place.
					// Otherwise the URL is imgDir, a slash, then imgName.
					if (imgName.length() > 0) {
						ImageUtils.displayImage(getValue(data, "imgDir") + "/" + imgName, iv_goods);
					}
					// Reached only when every field above was read without a JSONException, so a
					// parse failure leaves buying switched off.
					btn_buy.setEnabled(true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onViewClicked(View v, int viewId) {
		if (viewId != R.id.btn_buy) {
			return;
		}
		// A guest or a session without a user object is sent to login with type "01" instead of
		// ordering.
		if (!UserInfo.loggedIn || currentUser == null) {
			apiClient.openLogin("01");
			return;
		}
		// Only userType "01" may buy; every other account type gets the merchant message and stays
		// on the page.
		if (!"01".equals(currentUser.userType)) {
			ToastUtils.show(this, "商户账户不能进行购买操作");
			return;
		}
		// The goods id travels to order confirmation under the extra name "id".
		startActivity(new Intent(this, ConfirmOrderActivity.class).putExtra("id", goodsId));
	}
}
