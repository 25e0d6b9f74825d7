/*
 * Binds each VIPCardBean to one row of the item_vipcard_in_shop layout. getItemView fills the card
 * name and discount text, the minimum deposit with "¥" in front and "起存" after, the summary, and
 * the holder count followed by "人已开通". It then loads the card image from a path built from shop
 * code, card code and image name.
 */
package com.galnovia.jcnsyh.shop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.model.VIPCardBean;
import com.galnovia.jcnsyh.uicommon.adapter.BaseAdapter;
import com.galnovia.jcnsyh.utils.Config;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.ImageUtils;

import java.util.List;

/**
 * 商家详情页的联名卡列表：卡图、卡名、折扣、起存金额、说明和已开通人数
 */
public class VipCardInShopAdapter extends BaseAdapter<VIPCardBean> {

	public VipCardInShopAdapter(Context context) {
		super(context, R.layout.item_vipcard_in_shop);
	}

	@Override
	public void getItemView(View v, List<VIPCardBean> list, int position) {
		VIPCardBean card = list.get(position);
		((TextView) findView(v, R.id.tv_card_name)).setText(card.getCard_name());
		// A rate of 0 or below also falls through to "暂无折扣", just as 1 and above do.
		double rate = card.getDiscount_rate();
		// 折扣率为小数，0.85 显示为 8.5折；1 及以上为无折扣
		((TextView) findView(v, R.id.tv_discount)).setText(rate > 0 && rate < 1
				? FormatUtils.formatNumber(rate * 10, "0.0#") + "折" : "暂无折扣");
		((TextView) findView(v, R.id.tv_min_open_amt)).setText("¥" + FormatUtils.formatMoney(card.getMin_open_amt()) + "起存");
		((TextView) findView(v, R.id.tv_card_summary)).setText(card.getCard_summary());
		((TextView) findView(v, R.id.tv_hold_num)).setText(card.getHold_num() + "人已开通");
		ImageView iv = (ImageView) findView(v, R.id.iv_card);
		// The image path uses the same folder layout as VIPServ.cardImageUrl: fileUrl, then
		// /upload/bank/shop/{shop_code}/vipcard/{card_code}/imgs/{card_img}.
		ImageUtils.displayImage(Config.fileUrl + "/upload/bank/shop/" + card.getShop_code()
				+ "/vipcard/" + card.getCard_code() + "/imgs/" + card.getCard_img(), iv);
	}
}
