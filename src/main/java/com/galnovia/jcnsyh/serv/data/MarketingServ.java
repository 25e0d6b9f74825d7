/*
 * Marketing data. The constructor loads the "idType" dictionary from the local data dictionary and
 * splits it into two parallel arrays of ids and display names. getWebSite requests the bank branch
 * list and turns each "dataList" entry into a map with "bankName" and "code".
 */
package com.galnovia.jcnsyh.serv.data;

import android.content.Context;
import android.webkit.ValueCallback;

import com.galnovia.jcnsyh.db.QueryDataDic;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.serv.BaseServ;
import com.galnovia.jcnsyh.utils.url.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 营销Serv
 */
public class MarketingServ extends BaseServ {

	/** 证件类型名称，与 IDTYPE_IDS 下标一一对应，取自数据字典 idType */
	public final String[] IDTYPE_VALUES;
	/** 证件类型编号 */
	public final String[] IDTYPE_IDS;

	public MarketingServ(Context context) {
		super(context);
		// Both arrays are sized from the same list and filled at the same index, so IDTYPE_IDS[i]
		// is the key whose display name is IDTYPE_VALUES[i]. An empty dictionary gives two
		// zero-length arrays.
		ArrayList<QueryDataDic.Dict> idTypes = new QueryDataDic(context).getStatusMap("idType");
		IDTYPE_VALUES = new String[idTypes.size()];
		IDTYPE_IDS = new String[idTypes.size()];
		for (int i = 0; i < idTypes.size(); i++) {
			IDTYPE_IDS[i] = idTypes.get(i).key;
			IDTYPE_VALUES[i] = idTypes.get(i).value;
		}
	}

	/**
	 * 银行网点列表，每项含 bankName、code
	 */
	public void getWebSite(final ValueCallback<ArrayList<HashMap<String, String>>> back) {
		mHttpServ.getHttp2(UrlUtils.getInstance().bankWebSite(), false, new HttpResponse() {
			@Override
			public void success(int what, JSONObject data) {
				try {
					JSONArray array = getJArray(data, "dataList");
					ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject jo = array.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("bankName", getValue(jo, "bankName"));
						map.put("code", getValue(jo, "code"));
						list.add(map);
					}
					// The callback fires only after every entry has parsed; a JSONException prints
					// the trace and back is never called.
					setReceiveValue(back, list);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
