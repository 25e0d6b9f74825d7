/*
 * Starts the app's screens from whatever Context it was built with. Main, shop detail, card goods
 * detail and loan application get explicit intents. Shop lists and the recommend-open-card page
 * all open CommonFrgmAty, chosen by a "TAG" extra with an optional "frgmData" bundle. Login and
 * web pages are handed to Navigator. Every intent built here goes through start, which adds
 * NEW_TASK when the context is not an Activity, because Android needs that flag to launch from a
 * non-Activity context.
 */
package com.galnovia.jcnsyh.serv.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galnovia.jcnsyh.base.actions.Navigator;
import com.galnovia.jcnsyh.finance.CarLoanApplyAty;
import com.galnovia.jcnsyh.mmbcard.ui.MemberCardGoodsDetailAty;
import com.galnovia.jcnsyh.serv.BaseServ;
import com.galnovia.jcnsyh.shop.ui.ShopDetailActivity;
import com.galnovia.jcnsyh.uicommon.base.ui.MainActivity;
import com.galnovia.jcnsyh.uicommon.ui.CommonFrgmAty;

/**
 * 界面跳转Serv
 */
public class StartAtyServ extends BaseServ {

	/** CommonFrgmAty 中商家列表的 TAG */
	private static final int TAG_SHOP_LIST = 4;
	/** CommonFrgmAty 中店长推荐开卡的 TAG */
	private static final int TAG_RECOMMEND_OPEN_CARD = 5;

	/** 全市场联盟商家 */
	private static final int SHOP_LIST_ALL = 1;
	/** 车生活商家 */
	private static final int SHOP_LIST_CAR = 3;

	public StartAtyServ(Context context) {
		super(context);
	}

	/**
	 * 回到主页
	 *
	 * @param tab 要显示的页签，以 "tab" 传给主页
	 */
	public void goMain(int tab) {
		Intent intent = new Intent(mContext, MainActivity.class);
		intent.putExtra("tab", tab);
		// CLEAR_TOP closes any screens above an existing MainActivity, so returning home does not
		// pile up another main screen above the old ones.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		start(intent);
	}

	/**
	 * 登录
	 *
	 * @param loginRole 登录身份，01 个人，03 商户
	 */
	public void goLogin(String loginRole) {
		new Navigator(mContext).openLogin(loginRole);
	}

	/**
	 * 网页
	 */
	public void goWebView(String url, String title) {
		new Navigator(mContext).openUrl(url, title);
	}

	/**
	 * 商家详情
	 */
	public void goShopDetail(String shopCode) {
		Intent intent = new Intent(mContext, ShopDetailActivity.class);
		Bundle bundle = new Bundle();
		// The shop code goes in as the "shopCode" string extra, which ShopDetailActivity reads to
		// know which shop to show.
		bundle.putString("shopCode", shopCode);
		intent.putExtras(bundle);
		start(intent);
	}

	/**
	 * 联名卡商品详情
	 */
	public void goVipGoodsDetail(String cardCode) {
		Intent intent = new Intent(mContext, MemberCardGoodsDetailAty.class);
		intent.putExtra("cardCode", cardCode);
		start(intent);
	}

	/**
	 * 商家列表
	 *
	 * @param type  1 全市场联盟商家，2 市民卡商家，3 车生活，4 在线缴费
	 * @param title 标题，为空时用列表默认标题
	 */
	public void goShopList(int type, String title) {
		Bundle data = new Bundle();
		data.putInt("type", type);
		data.putString("title", title);
		// The type and title go into the bundle unchanged; the list fragment behind TAG_SHOP_LIST
		// reads them from the "frgmData" extra.
		goFragment(TAG_SHOP_LIST, data);
	}

	/**
	 * 车生活商家列表
	 *
	 * @param carSvrShopTab 车服务类别：01 洗车，02 维修保养，03 换轮胎，04 加油，"" 全部
	 */
	public void goShopListCarFriend(String carSvrShopTab, String title) {
		Bundle data = new Bundle();
		// Same as goShopList(3, title), plus the car service category under "carSvrShopTab"; for
		// example "01" would limit the list to car-wash shops.
		data.putInt("type", SHOP_LIST_CAR);
		data.putString("title", title);
		data.putString("carSvrShopTab", carSvrShopTab);
		goFragment(TAG_SHOP_LIST, data);
	}

	/**
	 * 搜索商家：本版本没有单独的搜索页，打开全市场联盟商家列表
	 */
	public void goSearch() {
		// Opens the full alliance list (type 1) with an empty title.
		goShopList(SHOP_LIST_ALL, "");
	}

	/**
	 * 快速申请贷款
	 *
	 * @param applyType 1 快速贷款，3 汽车按揭贷款
	 * @param editType  1 新申请，3 修改申请
	 */
	public void goFastApplyLoan(int applyType, int editType) {
		Intent intent = new Intent(mContext, CarLoanApplyAty.class);
		intent.putExtra("applyType", applyType);
		intent.putExtra("editType", editType);
		start(intent);
	}

	/**
	 * 店长推荐开卡
	 */
	public void goShopperRecommendOpenCard() {
		// Passing null data makes goFragment leave out the "frgmData" extra altogether.
		goFragment(TAG_RECOMMEND_OPEN_CARD, null);
	}

	private void goFragment(int tag, Bundle data) {
		Intent intent = new Intent(mContext, CommonFrgmAty.class);
		intent.putExtra("TAG", tag);
		// The bundle is attached only when present, so a caller that needs no data sends only the
		// TAG.
		if (data != null) {
			intent.putExtra("frgmData", data);
		}
		start(intent);
	}

	private void start(Intent intent) {
		// Only a non-Activity context gets NEW_TASK; launching from an Activity keeps the new
		// screen in the caller's task.
		if (!(mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mContext.startActivity(intent);
	}
}
