/*
 * Binds each shop row of a list and wires its buttons. Rows show name with area, a score with star
 * bar, a card-holder or consumption count, distance, and two discount bars filled by
 * setBillVipView. A row click opens the shop detail. The bill button passes login and user-type
 * checks, then calls getVipAccountByShopCode, whose server reply either opens order confirmation
 * or goes through getVipCardInfo to the card collection screen. The constructor's type and the
 * user read at construction decide which counts and bars appear, and setSize controls the footer.
 */
package com.galnovia.jcnsyh.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.bill.ui.BillConfirmOrderActivity;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpResponseOld;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.mmbcard.ui.MemberCardGoodsDetailAty;
import com.galnovia.jcnsyh.mmbcard.ui.SellerCardCollectionActivity;
import com.galnovia.jcnsyh.model.FavorableShopBean;
import com.galnovia.jcnsyh.model.VIPCardBean;
import com.galnovia.jcnsyh.model.user.User;
import com.galnovia.jcnsyh.serv.action.StartAtyServ;
import com.galnovia.jcnsyh.serv.data.UserServ;
import com.galnovia.jcnsyh.uicommon.adapter.BaseAdapter;
import com.galnovia.jcnsyh.user.account.ui.LoginActivity;
import com.galnovia.jcnsyh.utils.DensityUtil;
import com.galnovia.jcnsyh.utils.ImageUtils;
import com.galnovia.jcnsyh.utils.JSONHelper;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.DebounceUtils;
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.TextUtil;
import com.galnovia.jcnsyh.utils.url.UrlUtils;
import com.galnovia.jcnsyh.view.OnMultiClickListener;
import com.galnovia.jcnsyh.view.StarBar;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopMainListAdapter extends BaseAdapter<FavorableShopBean> {

	/**
	 * Row mode: 4 switches the discounted-shop count to consumptions, 2 hides the bill bar; the
	 * one-argument constructor uses 1.
	 */
	private int type = 1;
	private final int mainColor = ColorUtils.getColorCompat(R.color.mainColor) ;
	private final int _14sp = DensityUtil.sp2px(mContext, 16);
	private StartAtyServ sas;

	public ShopMainListAdapter(Context context, int type) {
		super(context, R.layout.shop_mainlist_item);
		this.type = type;
		sas = new StartAtyServ(mContext);
		// The user is read once here and reused by the button handlers, so later changes to the
		// stored user do not reach this field.
		user = new UserServ(context).getUser();
	}

	public ShopMainListAdapter(Context context) {
		this(context, 1);
	}

	/**
	 * -1 leaves image, right panel and footer visibility untouched in getItemView; 0 shows only
	 * the footer; a positive count shows the footer on the last row alone.
	 */
	private int mSize = -1;

	public void setSize(int size) {
		this.mSize = size;
	}

	@Override
	public void getItemView(View v, List<FavorableShopBean> list, int position) {
		ImageView iv = (ImageView) findView(v, R.id.iv);
		TextView tv_name = (TextView) findView(v, R.id.tv_name);

		StarBar ratingbar = (StarBar) findView(v, R.id.ratingbar);

		TextView tv_mark = (TextView) findView(v, R.id.tv_mark);

		TextView tv_totalnum = (TextView) findView(v, R.id.tv_totalnum);

		TextView tv_distance = (TextView) findView(v, R.id.tv_distance);

		LinearLayout ll_bill_btnbar = (LinearLayout) findView(v, R.id.ll_bill_btnbar);
		TextView tv_bill_discount = (TextView) findView(v, R.id.tv_bill_discount);
		Button btn_bill = (Button) findView(v, R.id.btn_bill);

		LinearLayout ll_vip_btnbar = (LinearLayout) findView(v,
				R.id.ll_vip_btnbar);
		TextView tv_vip_discount = (TextView) findView(v, R.id.tv_vip_discount);
		Button btn_vip = (Button) findView(v, R.id.btn_vip);
		
		View vDivider = findView(v, R.id.vDivider) ;

		if (mSize == 0) {
			iv.setVisibility(View.GONE);
			findView(v, R.id.llRight).setVisibility(View.GONE) ;
			findView(v, R.id.tvFooter).setVisibility(View.VISIBLE) ;
		} else if (mSize > 0) {
			iv.setVisibility(View.VISIBLE);
			findView(v, R.id.llRight).setVisibility(View.VISIBLE) ;
			// With setSize(5), only position 4 satisfies 5 == position + 1, so only that row shows
			// the footer.
			findView(v, R.id.tvFooter).setVisibility(mSize == position + 1 ? View.VISIBLE : View.GONE) ;
		}
		
		final FavorableShopBean item = list.get(position);
		ImageUtils.displayImage(item.getImg_name(), iv);
		iv.setTag(item.getImg_name());
		if (item.abbreviation != null && item.abbreviation.length() > 0){
			tv_name.setText(item.abbreviation+"("+item.getArea_name()+")");
		}else{
			tv_name
			.setText(
					item.
					getName()+"("+item.getArea_name()+")");
		}
			

		// A missing or unparsable mark falls back to 5.0; the value is shown with one decimal plus
		// 分 and fed to the star bar.
		double mark = MathUtils.parse(5.0, item.getMark());
		tv_mark.setText(MathUtils.format(mark, "0.0")+"分");
		ratingbar.setStarMark((float)mark);

		// Rates are fractions of the full price: a parsed 0.85 gives 8.5, below 10, so the shop
		// counts as discounted; a missing rate defaults to 1.0, giving 10 and the consumption
		// count.
		if (MathUtils.parse(1.0, item.getVip_discount_rate()) * 10 < 10) { // 会员优惠
			if(type!=4){
				int total = MathUtils.parse(0, item.getHold_num());
				tv_totalnum.setText(TextUtil.getText(total+" ", -1, mainColor));
				tv_totalnum.append("人办卡");
			}else{
				int total = MathUtils.parse(0, item.getConsume_count());
				tv_totalnum.setText(TextUtil.getText(total+" ", -1, mainColor));
				tv_totalnum.append("人次消费");
			}
		} else {
			int total = MathUtils.parse(0, item.getConsume_count());
			tv_totalnum.setText(TextUtil.getText(total+" ", -1, mainColor));
			tv_totalnum.append("人次消费");
		}
		
		String distance;
		// Distance is in metres: 2500 exceeds 1000 and is shown as 2500 / 1000 = 2.5 with km,
		// while exactly 1000 stays in m.
		if (MathUtils.str2dou(item.getDistance()) > 1000) {
			distance = MathUtils.format(MathUtils.str2dou(item.getDistance())/1000)+"km";
		}else{
			distance = MathUtils.format(MathUtils.str2dou(item.getDistance()))+"m";
		}
		tv_distance.setText(distance);

		setBillVipView(tv_bill_discount, btn_bill, item, true);

		setBillVipView(tv_vip_discount, btn_vip, item, false);

		Log.i("Johnny", "position = " + position);
		// Same scaling as the VIP rate; with no rate the default 1.0 gives 10, which the check
		// below hides.
		double dBillRate = MathUtils.parse(1.0, item.getBill_rate())*10;
		if (type != 2 ){
			// Type 2 never shows the bill bar; otherwise it needs a positive rate, and the next
			// check also hides a rate of exactly 10.
			ll_bill_btnbar.setVisibility(dBillRate > 0 ? View.VISIBLE : View.GONE);
		} else {
			ll_bill_btnbar.setVisibility(View.GONE);
		}
		if (dBillRate == 10){//优惠买单为0隐藏
			ll_bill_btnbar.setVisibility(View.GONE);
		}

		boolean showVip = true;
		// The literal text null from the server is treated like an empty value.
		if (item.getDiscount_info() == null || item.getDiscount_info().length() == 0 || item.getDiscount_info().equals("null")){
			showVip = false;
		}
		ll_vip_btnbar.setVisibility(showVip ? View.VISIBLE : View.GONE);
		
		// The divider goes only when both bars are hidden.
		if (ll_vip_btnbar.getVisibility() != View.VISIBLE && ll_bill_btnbar.getVisibility() != View.VISIBLE) {
			vDivider.setVisibility(View.GONE);
		} else {
			vDivider.setVisibility(View.VISIBLE);
		}

		//跳转到商家详情页
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!DebounceUtils.isRapidClick()){
					sas.goShopDetail(item.getCode());
				}
			}
		});

	}

	private User user;

	/**
	 * @param isBill true: 优惠买单， false:会员
	 */
	private void setBillVipView(TextView tv, Button btn,
			final FavorableShopBean bean, boolean isBill) {

		// Formats the rate times ten with one decimal, e.g. 0.85 becomes 8.5, then reparses it
		// with default 10, so an unparsable result reads as no discount; 10 or more, or a negative
		// value, also gives 暂无优惠.
		String discount = MathUtils.format(
				MathUtils.parse(1.0, isBill ? bean.getBill_rate() : bean
						.getVip_discount_rate()) * 10, "0.0");
		double rate = MathUtils.parse(10.0, discount);
		if (rate >= 10 || rate < 0) {
			tv.setText("暂无优惠");
		} else {
			// The part before the dot is drawn at the larger _14sp size and the rest at default
			// size, both in the main colour: 8.5 becomes a large 8, then .5 and 折起！. The discount
			// text is only written when the string contains a dot.
			int i = discount.indexOf(".");
			if (i != -1) {
				tv.setText(isBill ? "优惠买单，" : "会员价，");
				tv.append(TextUtil.getText(discount.substring(0, i), _14sp,
						mainColor));
				tv.append(TextUtil.getText(discount.substring(i), -1, mainColor));
				tv.append("折起！");
			}
		}

		// One listener serves both buttons and branches on the view id, so the same helper fills
		// either bar.
		btn.setOnClickListener(new OnMultiClickListener(){

			@Override
			public void onMultiClick(View v) {
				switch (v.getId()) {
					case R.id.btn_bill:
						// Users not logged in go to login; among logged-in users only userType 01
						// reaches the account lookup, any other type gets a toast.
						if(!User.isLogin){
							mContext.startActivity(new Intent(mContext,LoginActivity.class));
						}else{
							if(user.userType.equals("01")){
								getVipAccountByShopCode(bean );
							}else{
								T.showShort(mContext,"商户账户不能进行购买操作");
							}
						}
						break;
				case R.id.btn_vip:
					Bundle bundle = new Bundle() ;
					bundle.putString("cardCode", bean.getCard_code()) ;
					bundle.putString("shopCode", bean.getCode()) ;
					Intent intent = new Intent(mContext,MemberCardGoodsDetailAty.class) ;
					intent.putExtras(bundle) ;
					mContext.startActivity(intent) ;
				break;
				default:
					break;
			}
			}
		});

	}


	/**
	 * Result 1 opens order confirmation for the shop code; result 0 either rejects userType 03 or
	 * passes data.accountNo to getVipCardInfo; other results do nothing. A reply that fails JSON
	 * parsing, including result 0 without a data object, also opens order confirmation. The cast
	 * requires an Activity context.
	 */
	private void getVipAccountByShopCode(final FavorableShopBean bean) {
		String getVipAccountByShopCode = UrlUtils.getInstance().getVipAccountByShopCode();
		String url = getVipAccountByShopCode + "?shopCode=" + bean.getCode();


		HttpServ httpServ = new HttpServ(mContext);
		httpServ.getHttp2(url,new HttpResponseOld() {
			@Override
			public void successOld(int what, String t) {
				try {
					JSONObject obj = new JSONObject(t);
					int result = obj.optInt("result");
					if(result == 1){
						BillConfirmOrderActivity.actionStart((Activity)mContext,null,bean.getCode());
					}
					else if(result == 0){
						if (user.userType.equals("03")) {
							T.showShort(mContext,"当前用户是商家用户!");
						}else {
							JSONObject data = obj.getJSONObject("data");
							String accountNo = data.optString("accountNo");
							getVipCardInfo(accountNo);
						}
					}
				} catch (JSONException e) {
					BillConfirmOrderActivity.actionStart((Activity)mContext,null,bean.getCode());
					e.printStackTrace();
				}
			}
		}) ;
	}


	/**
	 * Loads the card for the account number and opens the card collection screen with the card,
	 * state 1 and the account number as extras.
	 */
	private void getVipCardInfo(final String accountNo) {
		String getShopVipAccByNo = UrlUtils.getInstance().getShopVipAccByNo();
		String url = getShopVipAccByNo + "?accountNo=" + accountNo;

		HttpServ httpServ = new HttpServ(mContext);
		httpServ.getHttp2(url,false,new HttpResponse() {
			@Override
			public void success(int what, JSONObject response) {
				// If parsing fails, bean stays null and the check below returns before the activity
				// starts.
				VIPCardBean bean = null;
				try {
					bean = JSONHelper.parseVIPCard(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(mContext, SellerCardCollectionActivity.class);
				intent.putExtra("vipCard",bean);
				intent.putExtra("state",1);
				if (accountNo != null){
					intent.putExtra("accountNo",accountNo);
				}
				if (bean == null){
					T.showShort(mContext, "联名卡为空");
					return;
				}
				mContext.startActivity(intent);
			}
		}) ;
	}
}
