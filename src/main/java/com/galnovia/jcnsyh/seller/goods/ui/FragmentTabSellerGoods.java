/*
 * Shows a seller's goods as a paged ListView, picked by the sign argument, and lets the seller
 * select rows in manage mode and send their ids to a take-down or put-up request. newInstance
 * stores sign in the arguments, and onCreateView reads it back, builds the views, picks the list
 * URL, wires the listeners and loads page 1. initData creates one shared httpServ/httpCallBack
 * pair that search and the scroll listener reuse, so every page goes through the same success
 * handler and initData must run first. Rows live in arrayList, and selected maps each row position
 * to 1 or 0; the adapter, the select-all toggle and the submit button all read and write it.
 */
package com.galnovia.jcnsyh.seller.goods.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.shop.ui.GoodsDetailActivity;
import com.galnovia.jcnsyh.utils.ImageUtils;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.ParamUtils;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.url.UrlUtils;
import com.galnovia.jcnsyh.view.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @descrption:商品管理
 */
@SuppressLint("ValidFragment")
public class FragmentTabSellerGoods extends Fragment {
	/**
	 * Read from the "key" argument in onCreateView; it picks the list URL and, in the notice
	 * dialog, which action the submit button runs.
	 */
	public int sign = 1;//1：商城商品！2：未售商品！3：待审商品

	private LayoutInflater layoutInflater;
	/**
	 * Shared with the adapter by reference; each map holds id, imgUrl, name, typeName, salePrice,
	 * tradeCount and mark as strings.
	 */
	private ArrayList<HashMap<String, String>> arrayList;
	private ListView list_goods;// 商品listview
	private BaseAdapter goodsListAdapter;// 商品适配器
	private LinearLayout nodata_ll;
	/**
	 * Holds the loading text that is shown while a next-page request is running.
	 */
	private View footerView;

	/**
	 * Next page to request; handleJsonData sets it to -1 when a page has fewer than 10 rows, which
	 * stops the scroll listener from loading more.
	 */
	private int pageIndex = 1;

	/**
	 * Base list URL for the current sign; page and name parameters are added to it with "&".
	 */
	private String firstHalfSegmentUrl;

	/**
	 * Blocks overlapping page requests: it is cleared when a request is sent and set back in both
	 * list callbacks.
	 */
	private boolean isRefresh = true;
	/**
	 * Built in initData and reused by search and the scroll listener, so all list pages reach the
	 * same success handler.
	 */
	private HttpServ.HttpCallBack httpCallBack;
	private HttpServ httpServ;

	private RelativeLayout manage_layout;
	private TextView goods_edittype;
	private LinearLayout shoppingcart_selectlayout;
	private ImageView shoppingcart_select;
	private RelativeLayout shoppingcart_submit;
	/**
	 * Row position mapped to 1 for selected or 0 for not; created in initData.
	 */
	private HashMap<Integer, Integer> selected;
	/**
	 * True while manage mode is off; manage() flips it, and getView shows or hides the row
	 * selectors from it.
	 */
	private boolean manageIsDefaultState = true;
	private String soldOutUrl = UrlUtils.getInstance().SoldOutGoods();
	private String soldUpUrl = UrlUtils.getInstance().SoldUpGoods();
	/**
	 * Encoded keyword added as the name parameter on later pages; initData resets it to empty so
	 * paging uses the bare URL.
	 */
	private String searchContent = null;

	/**
	 * Only sign goes into the arguments Bundle, which outlives fragment recreation; onCreateView
	 * reads it back under the same "key".
	 */
	public static final Fragment newInstance(final int sign) {
		Fragment fragment = new FragmentTabSellerGoods();
		Bundle bundle = new Bundle();
		bundle.putInt("key", sign);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Must run after initViews, because sign 2 also relabels goods_edittype. Any sign other than
	 * 1, 2 or 3 leaves the URL unset.
	 */
	private void initListUrl() {
		switch (sign) {
			case 1:
				firstHalfSegmentUrl = UrlUtils.getInstance().NewshopGoods();
				break;
			case 2:
				firstHalfSegmentUrl = UrlUtils.getInstance().NewUnsoldShopGoods();
				goods_edittype.setText("上架申请");
				break;
			case 3:
				firstHalfSegmentUrl = UrlUtils.getInstance().NewAuditShopGoods();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Needs arguments to be set, as newInstance does.
		sign = getArguments().getInt("key");
		layoutInflater = inflater;
		View v = inflater.inflate(R.layout.fragment_seller_tab_goods, container, false);

		// Order matters: the views must exist before initListUrl relabels one, and the URL must be
		// set before initData sends the first request.
		initViews(v);
		initListUrl();
		initListeners();
		initData();
		return v;
	}

	@SuppressLint("InflateParams")
    private void initViews(final View v) {
		list_goods = (ListView) v.findViewById(R.id.tab_orders_lv);
		list_goods.setDividerHeight(0);
		nodata_ll = (LinearLayout) v.findViewById(R.id.nodata_ll);
		arrayList = new ArrayList<>();
		goodsListAdapter = new GoodsListAdapter(getActivity(), arrayList);
		footerView = layoutInflater.inflate(R.layout.listview_footer, null);
		list_goods.addFooterView(footerView);
		list_goods.setAdapter(goodsListAdapter);
		manage_layout = (RelativeLayout) v.findViewById(R.id.manage_layout);
		goods_edittype = (TextView) v.findViewById(R.id.goods_edittype);
		shoppingcart_selectlayout = (LinearLayout) v.findViewById(R.id.shoppingcart_selectlayout);
		shoppingcart_select = (ImageView) v.findViewById(R.id.shoppingcart_select);
		shoppingcart_submit = (RelativeLayout) v.findViewById(R.id.shoppingcart_submit);
	}

	private void initListeners() {

		// 监视滚动事件条（到底部）
		list_goods.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Runs on each change of scroll state while the last position is visible; getCount
				// includes the footer, so that position is the footer row. A pageIndex of -1 means
				// the last page has already arrived.
				if (view.getLastVisiblePosition() == (view.getCount() - 1) && (pageIndex > -1)) {
					if (isRefresh) {
						isRefresh = false;
						TextView loading = (TextView) footerView.findViewById(R.id.loading);
						loading.setVisibility(View.VISIBLE);
						String url1;
						// initData sets searchContent to empty, so only after a search does paging
						// add the name filter.
						if ("".equalsIgnoreCase(searchContent)) {
							url1 = firstHalfSegmentUrl;
						} else {
							url1 = firstHalfSegmentUrl + "&name=" + searchContent;
						}
						// The shared callback appends these rows, because pageIndex is above 1
						// after the first page.
						httpServ.getHttpPlain(url1 + "&pageNum=" + pageIndex, true, httpCallBack);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		//全选或全不选
		shoppingcart_selectlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The tag holds "0" or "1" and matches the select-all image; this branch marks
				// every row position 1, and the else branch marks every one 0.
				if (shoppingcart_select.getTag() == "0" || shoppingcart_select.getTag().equals("0")) {
					selected.clear();
					for (int i = 0; i < arrayList.size(); i++) {
						selected.put(i, 1);
					}
					goodsListAdapter.notifyDataSetChanged();
					shoppingcart_select.setTag("1");
					shoppingcart_select.setImageResource(R.drawable.shoppingcart_selected);
				} else {
					shoppingcart_select.setTag("0");
					shoppingcart_select.setImageResource(R.drawable.shoppingcart_unselected);
					selected.clear();
					for (int i = 0; i < arrayList.size(); i++) {
						selected.put(i, 0);
					}
					goodsListAdapter.notifyDataSetChanged();
				}
			}
		});

		//提示执行操作
		shoppingcart_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (arrayList == null) {
					Toast.makeText(getActivity(), "没有商品", Toast.LENGTH_LONG).show();
				} else if (selected != null && selected.size() != 0) {
					// ids is sized to the row count, and j counts the selected ids packed at its
					// front. Example: with selected {0:1, 1:0, 2:1}, ids starts with the ids of
					// rows 0 and 2 and j ends at 2.
					int j = 0;
					String[] ids = new String[arrayList.size()];
					for (int i = 0; i < selected.size(); i++) {
						if (selected.get(i) == 1) {
							String id = arrayList.get(i).get("id");
							ids[j] = id;
							j++;
						}
					}
					// A map that is not empty but holds only 0 values still counts as nothing
					// selected.
					if (j == 0) {
						Toast.makeText(getActivity(), "未选择商品", Toast.LENGTH_LONG).show();
						return;
					}
					// Joins the first j ids with commas and no trailing comma, e.g. "12,15" for
					// two ids.
					String idsStr = "";
					for (int index = 0; index < j; index++) {
						if ((index + 1) == j) {
							idsStr += ids[index];
						} else {
							idsStr += (ids[index] + ",");
						}
					}
					showNoticeDialog(sign, idsStr);
				} else {
					Toast.makeText(getActivity(), "未选择商品", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * A failure shows a toast. Success counts only when the body is exactly "OK", which sends the
	 * "SellerGoodsActivityBC" broadcast with status "manage" and then reloads the list from page
	 * 1.
	 */
	private void downGoods(String idsStr) {
		// A fresh HttpServ and callback are used here, so the shared list callback keeps its own
		// listeners.
		String url = soldOutUrl + "&ids=" + idsStr;
		HttpServ httpServ = new HttpServ(getActivity());
		HttpServ.HttpCallBack httpCallBack = httpServ.new HttpCallBack();
		httpCallBack.setFailurePlainListener(new HttpServ.FailurePlainListener() {
			@Override
			public void onFailurePlain(int arg0, String arg1) {
				Toast.makeText(getActivity(), "下架失败", Toast.LENGTH_LONG).show();
			}
		});
		httpCallBack.setSuccessPlainListener(new HttpServ.SuccessPlainListener() {
			@Override
			public void onSuccessPlain(int arg0, String result) {
				if ("OK".equals(result)) {
					Toast.makeText(getActivity(), "下架成功", Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.setAction("SellerGoodsActivityBC");
					intent.putExtra("status", "manage");
					getActivity().sendBroadcast(intent);
					initData();
				}
			}
		});
		httpServ.getHttpPlain(url, true, httpCallBack);
	}

	/**
	 * Follows the same flow as downGoods but uses the put-up URL and its own toast texts.
	 */
	private void putawayGoods(String idsStr) {
		String url = soldUpUrl + "&ids=" + idsStr;
		HttpServ httpServ = new HttpServ(getActivity());
		HttpServ.HttpCallBack httpCallBack = httpServ.new HttpCallBack();
		httpCallBack.setFailurePlainListener(new HttpServ.FailurePlainListener() {
			@Override
			public void onFailurePlain(int arg0, String arg1) {
				Toast.makeText(getActivity(), "上架申请失败", Toast.LENGTH_LONG).show();
			}
		});
		httpCallBack.setSuccessPlainListener(new HttpServ.SuccessPlainListener() {
			@Override
			public void onSuccessPlain(int arg0, String result) {
				if ("OK".equals(result)) {
					Toast.makeText(getActivity(), "上架申请成功", Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.setAction("SellerGoodsActivityBC");
					intent.putExtra("status", "manage");
					getActivity().sendBroadcast(intent);
					initData();
				}
			}
		});
		httpServ.getHttpPlain(url, true, httpCallBack);
	}

	/**
	 * sign 1 counts as take-down and every other sign as put-up, both in the texts and in the
	 * action. The confirming button is set as the negative button and the cancel button as the
	 * positive one.
	 */
	private void showNoticeDialog(final int sign, final String idsStr) {
		CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
		builder.setTitle("确定" + (sign == 1 ? "下架" : "上架"));
		String message = "确定" + (sign == 1 ? "下架" : "上架") + "吗？";
		builder.setMessage(message);
		builder.setNegativeButton("确 定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (sign == 1) {
					downGoods(idsStr);
				} else {
					putawayGoods(idsStr);
				}

				dialog.dismiss();
			}
		});

		builder.setPositiveButton("取 消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		CommonDialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * @descrption: 刷新数据
	 */
	public void initData() {
		if (selected == null) {
			selected = new HashMap<>();
		} else {
			selected.clear();
		}
		arrayList.clear();
		goodsListAdapter.notifyDataSetChanged();
		manageIsDefaultState = true;
		manage_layout.setVisibility(View.GONE);
		pageIndex = 1;
		searchContent = "";
		String url1 = firstHalfSegmentUrl;
		isRefresh = false;
		httpServ = new HttpServ(getActivity());
		httpCallBack = httpServ.new HttpCallBack();
		httpCallBack.setFailurePlainListener(new HttpServ.FailurePlainListener() {
			@Override
			public void onFailurePlain(int arg0, String arg1) {
				isRefresh = true;
				footerView.findViewById(R.id.loading).setVisibility(View.GONE);
			}
		});
		httpCallBack.setSuccessPlainListener(new HttpServ.SuccessPlainListener() {
			@Override
			public void onSuccessPlain(int arg0, String arg1) {
				isRefresh = true;
				footerView.findViewById(R.id.loading).setVisibility(View.GONE);
				try {
					// A first page replaces the shown rows; a later page is added after them.
					if (pageIndex == 1) {
						arrayList.clear();
						selected.clear();
					}
					goodsListAdapter.notifyDataSetChanged();
					String result = arg1;
					// A body containing "ERRER_EXCEPTION" is treated as no data. On a first page the
					// list was just cleared, so the empty view is shown.
					if (result.contains("ERRER_EXCEPTION")) {
						if (arrayList.size() == 0) {
							nodata_ll.setVisibility(View.VISIBLE);
						} else {
							nodata_ll.setVisibility(View.GONE);
						}
					} else {
						// Any other body must be a JSON array of goods; a parse error is caught
						// below, and the rows stay as they were after the clear.
						JSONArray json = new JSONArray(result);
						handleJsonData(json);
						goodsListAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					T.testShow(getActivity(), e.toString());
					e.printStackTrace();
				}
			}
		});
		httpServ.getHttpPlain(url1, true, httpCallBack);
	}

	/**
	 * Moves the page counter before adding rows, with 10 as the page size: a page of 10 or more
	 * adds one to pageIndex, and a shorter page sets -1 to end paging. Example: a first page of 10
	 * rows sets pageIndex to 2, and a next page of 4 rows sets it to -1. A missing required field
	 * throws JSONException after the page's earlier rows were already added.
	 */
	private void handleJsonData(final JSONArray json) throws JSONException {
		if (json.length() < 10) {
			pageIndex = -1;
		} else {
			pageIndex++;
		}
		for (int i = 0; i < json.length(); i++) {
			JSONObject jObject = json.getJSONObject(i);
			HashMap<String, String> goods = new HashMap<>();
			goods.put("id", jObject.getString("id"));
			String imgUrl;
			try {
				// If imgDir or imgName is missing, imgUrl is left empty and the row is still
				// added.
				imgUrl = jObject.getString("imgDir") + "/" + jObject.getString("imgName");
				goods.put("imgUrl", imgUrl);
			} catch (Exception e) {
				goods.put("imgUrl", "");
			}
			goods.put("name", jObject.getString("name"));
			goods.put("typeName", jObject.getString("typeName"));
			goods.put("salePrice", jObject.getString("salePrice"));
			goods.put("tradeCount", jObject.getString("tradeCount"));
			goods.put("mark", jObject.getString("mark"));
			arrayList.add(goods);
			// The selection key is the row's list position.
			selected.put(arrayList.size() - 1, 0);
		}

		if (arrayList.size() == 0) {
			nodata_ll.setVisibility(View.VISIBLE);
		} else {
			nodata_ll.setVisibility(View.GONE);
		}

	}

	/**
	 * @descrption: 商品搜索
	 */
	public void search(final String keyword) {
		// Reuses the shared callback, so initData must have run first. With pageIndex at 1 the
		// result replaces the shown rows, and searchContent keeps the keyword for later pages.
		pageIndex = 1;
		searchContent = ParamUtils.encode(keyword);
		String url1 = firstHalfSegmentUrl + "&name=" + searchContent;
		isRefresh = false;
		httpServ.getHttpPlain(url1, true, httpCallBack);
	}

	/**
	 * Toggles manage mode; refreshing the adapter makes getView show or hide each row's selector
	 * to match.
	 */
	public void manage() {
		if (manageIsDefaultState) {
			manageIsDefaultState = false;
			manage_layout.setVisibility(View.VISIBLE);
		} else {
			manageIsDefaultState = true;
			manage_layout.setVisibility(View.GONE);
		}
		goodsListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Reads arrayList through mDatas and uses the fragment's selected map and manage flag, so the
	 * fragment must notify it after it changes any of them.
	 */
	private class GoodsListAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private ArrayList<HashMap<String, String>> mDatas;

		public GoodsListAdapter(final Context context, final ArrayList<HashMap<String, String>> data) {
			mDatas = data;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(final int position) {
			// Returns the position, not the row map; row data is read from mDatas directly.
			return position;
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		@SuppressLint("NewApi")
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			ViewHolder holder;
			View v = convertView;
			if (v == null) {
				holder = new ViewHolder();
				v = layoutInflater.inflate(R.layout.item_seller_goods, null);
				holder.goods_selector_layout = (LinearLayout) v.findViewById(R.id.goods_selector_layout);
				holder.goods_selector_img = (ImageView) v.findViewById(R.id.goods_selector_img);
				holder.goods_icon = (ImageView) v.findViewById(R.id.goods_icon);
				holder.goods_name = (TextView) v.findViewById(R.id.goods_name);
				holder.goods_type = (TextView) v.findViewById(R.id.goods_type);
				holder.goods_price_text = (TextView) v.findViewById(R.id.goods_price_text);
				holder.goods_sold_text = (TextView) v.findViewById(R.id.goods_sold_text);
				holder.goods_mark = (TextView) v.findViewById(R.id.goods_mark);
				v.setTag(holder);
			} else {
				// A recycled view keeps its holder in the tag, so every field below is set again
				// for the new position.
				holder = (ViewHolder) v.getTag();
			}

			// Every bound row also sets manage_layout's visibility, which keeps the bar in step
			// with the flag.
			if (!manageIsDefaultState) {
				manage_layout.setVisibility(View.VISIBLE);
				holder.goods_selector_layout.setVisibility(View.VISIBLE);
				// A position missing from selected is shown as unselected.
				int isSelect = -1;
				if (selected.get(position) != null) {
					isSelect = selected.get(position);
				}
				if (isSelect == 1) {
					holder.goods_selector_img.setTag("1");
					holder.goods_selector_img.setImageResource(R.drawable.shoppingcart_selected);
				} else {
					holder.goods_selector_img.setTag("0");
					holder.goods_selector_img.setImageResource(R.drawable.shoppingcart_unselected);
				}

				final ViewHolder holderTmp = holder;
				// A new listener on each bind captures the current position, so a recycled view
				// toggles the row it now shows.
				holder.goods_selector_layout.setOnClickListener(new View.OnClickListener() {
					@SuppressLint("UseSparseArrays")
					@Override
					public void onClick(final View v) {

						String tag = holderTmp.goods_selector_img.getTag().toString();
						if (tag == "0" || tag.equals("0")) {

							holderTmp.goods_selector_img.setTag("1");
							holderTmp.goods_selector_img.setImageResource(R.drawable.shoppingcart_selected);
							selected.put(position, 1);
						} else {
							holderTmp.goods_selector_img.setTag("0");
							holderTmp.goods_selector_img.setImageResource(R.drawable.shoppingcart_unselected);
							selected.put(position, 0);
						}
						// After a toggle, the select-all icon is cleared if any row is 0 and set
						// otherwise. Example: if the tap makes all three rows 1, the select-all
						// icon turns selected.
						Boolean allSelect = true;
						for (int i = 0; i < arrayList.size(); i++) {
							if (selected.get(i) == 0) {
								allSelect = false;
								shoppingcart_select.setTag("0");
								shoppingcart_select.setImageResource(R.drawable.shoppingcart_unselected);
								break;
							}
						}
						if (allSelect) {
							shoppingcart_select.setTag("1");
							shoppingcart_select.setImageResource(R.drawable.shoppingcart_selected);
							for (int i = 0; i < arrayList.size(); i++) {
								selected.put(i, 1);
							}
						}
					}
				});
			} else {
				manage_layout.setVisibility(View.GONE);
				holder.goods_selector_layout.setVisibility(View.GONE);
			}

			// goods is captured by the click listener below, which opens that row's detail page by
			// its id.
			HashMap<String, String> goods = mDatas.get(position);

			String urlStr = goods.get("imgUrl");
			holder.goods_icon.setTag(urlStr);
			ImageUtils.displayImage(urlStr, holder.goods_icon);
			holder.goods_name.setText(goods.get("name"));
			holder.goods_type.setText((goods.get("typeName")));
			holder.goods_price_text.setText(MathUtils.format((goods.get("salePrice"))));
			holder.goods_sold_text.setText(goods.get("tradeCount"));
			// mark is converted with MathUtils.str2flo, and "分" is appended to the result.
			holder.goods_mark.setText(MathUtils.str2flo(goods.get("mark")) + "分");

			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
					intent.putExtra("goodsId", goods.get("id"));
					startActivity(intent);
				}
			});

			return v;
		}

		/**
		 * Caches one row item's child views; getView stores it in the item's tag.
		 */
		private class ViewHolder {
			LinearLayout goods_selector_layout;
			ImageView goods_selector_img;
			ImageView goods_icon;
			TextView goods_name;
			TextView goods_type;
			TextView goods_price_text;
			TextView goods_sold_text;
			TextView goods_mark;
		}
	}
}
