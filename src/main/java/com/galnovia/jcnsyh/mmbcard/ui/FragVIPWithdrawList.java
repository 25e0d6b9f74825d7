/*
 * Turns the inherited record list into the withdrawal page. It swaps in the draw-cash record URL
 * and parses each item into a Record labelled 提现 with a minus sign. Unlike the consumption page,
 * it overrides pageUrl and parse rather than flowType.
 */
package com.galnovia.jcnsyh.mmbcard.ui;

import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.url.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联名卡提现记录（ChargeConsumeRecordAty 第四页），与 CardWithdrawHistoryAty 同一接口：
 * dataList 每条 cardNo 提现到的银行卡，paySubmitTime.time 提交时间，totalAmt 金额
 */
public class FragVIPWithdrawList extends FragVIPChargeList {

	@Override
	protected String typeName() {
		return "提现";
	}

	@Override
	protected String sign() {
		return "-";
	}

	@Override
	protected String pageUrl(int begin, int length) {
		// accountNo is the inherited account field; begin and length are the paging offset and
		// page size handed in by the caller.
		return UrlUtils.getInstance().getDrawCashRecord() + "?accountNo=" + accountNo
				+ "&begin=" + begin + "&length=" + length;
	}

	@Override
	protected Record parse(JSONObject jo) throws JSONException {
		Record r = new Record();
		r.type = typeName();
		r.money = FormatUtils.formatMoney(HttpResponse.getValue(0d, jo, "totalAmt"));
		r.cardNo = HttpResponse.getValue(jo, "cardNo");
		// paySubmitTime is a nested object, so the timestamp is read from its time key, with 0 as
		// the default passed in.
		r.time = formatTime(HttpResponse.getValue(0L, jo, "paySubmitTime", "time"));
		return r;
	}
}
