/*
 * Shows a paged, pull-to-refresh list of shops whose query depends on the "type" fragment
 * argument, with a header pager of category buttons and a sort popup. initViews binds the views,
 * reads the arguments to choose the title bar, pager visibility and fixed filters, then loads the
 * first page. Every reload goes through getData, which builds a query URL from the shared fields
 * typeCode, dataType, sortColumn, sortType, carSvrShopTab and the paging offset, then hands it to
 * ShopServ; the callback replaces or appends the adapter rows. Category buttons, car service
 * buttons, sort choices and results from AllSortActivity all restart the query from offset 0.
 */
package com.galnovia.jcnsyh.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.model.FavorableShopBean;
import com.galnovia.jcnsyh.serv.data.ShopServ;
import com.galnovia.jcnsyh.shop.ui.AllSortActivity;
import com.galnovia.jcnsyh.uicommon.adapter.BaseAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseFragment;
import com.galnovia.jcnsyh.utils.DebounceUtils;
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.Utils;
import com.galnovia.jcnsyh.utils.url.UrlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 全市场联盟商户
 */
public class ShopListFrgm extends BaseFragment implements View.OnClickListener, ValueCallback<String> {

    /**
     * Request code for AllSortActivity; onActivityResult reacts only to this value.
     */
    public static final int REQUEST_CODE = 100;
    /**
     * Offset of the first row requested: getData resets it to 0 for a fresh query and adds length
     * for each next page, so pages start at 0, 10, 20 and so on.
     */
    private int begin = 0;
    private final int length = 10;
    /**
     * Set to -1 once a reply has fewer than length rows, which makes a pull-up show a message
     * instead of sending a request; every fresh query sets it back to 0.
     */
    private int pageIndex = 0;
    /**
     * Category filter sent as typeCode; getData overwrites it with its own argument, so later
     * refreshes and page loads keep the last chosen category.
     */
    private String typeCode = "";
    /**
     * Fixed per type in initData ("vipCard" for 2, "bill" for 4, empty otherwise); an empty value
     * leaves the parameter out of the URL.
     */
    private String dataType = "";
    /**
     * Search text reused by pull-down refresh and page loads; getData clears it whenever isSearch
     * is false, as it is for every call through the four-argument overload.
     */
    private String tvSearch = "";
    private LinearLayout ll_title1;
    private TextView tv_order1;
    private EditText et_search1;
    private ImageView iv_search1;
    private LinearLayout ll_title2;
    private LinearLayout ll_back;
    private TextView tv_tit2;
    private ImageView iv_search2;
    private TextView tv_order2;
    private ViewPager vp;
    private ShopListPagerAdapter pagerAdapter;
    private PullToRefreshListView pLV;
    private ListView lv;
    private LinearLayout list_foot;
    private ImageView iv_gotop;  //回到顶部
    private ShopMainListAdapter adapter;
    private ShopServ ss;
    /**
     * Both coordinates are copied once, when the fragment object is built, so later changes to
     * Utils.latlon do not reach the query.
     */
    private final double LAT = Utils.latlon[0];
    private final double LON = Utils.latlon[1];
    /**
     * 区分不同的查询项
     * 1--全市场联盟商家   2--市民 卡   3--车生活   4--在线缴费(账单)
     */
    private int type = 1;
    private PopupWindow pop;
    /**
     * Sort column and direction chosen in the popup; while they are empty, no sort parameters are
     * sent.
     */
    private String sortColumn = "";
    private String sortType = "";

    /**
     * Car service tab code, appended to the query only when type is 3; it comes from the arguments
     * and is replaced by the car service buttons in onClick.
     */
    private String carSvrShopTab = "";
    private View v_bg;
    private LinearLayout llCarStore; // 车商城
    private LinearLayout llCarWashing; // 车洗美
    private LinearLayout llCarMaintenance; // 汽车维修
    private LinearLayout llCarPreferential; // 车优惠
    private LinearLayout llCarTire; // 轮胎
    private LinearLayout llCarFuelUp; // 加油充值
    private LinearLayout llCarRoadRescue; // 道路救援

    @Override
    public int getLayoutId() {
        return R.layout.frgm_shoplist;
    }

    @Override
    public void initViews() {
        // Order matters: initData uses views bound by initView, and addEvent registers on
        // pagerAdapter, which initData creates.
        initView();
        initData();
        addEvent();
    }

    private void initView() {
        ll_title1 = findView(R.id.ll_title1);
        tv_order1 = findView(R.id.tv_order1);
        et_search1 = findView(R.id.et_search1);
        iv_search1 = findView(R.id.iv_search1);
        ll_title2 = findView(R.id.ll_title2);
        ll_back = findView(R.id.ll_back);
        tv_tit2 = findView(R.id.tv_tit2);
        iv_search2 = findView(R.id.iv_search2);
        tv_order2 = findView(R.id.tv_order2);
        vp = findView(R.id.vp);
        pLV = findView(R.id.lv);
        lv = pLV.getRefreshableView();
        v_bg = findView(R.id.v_bg);
        list_foot = findView(R.id.list_foot);
        iv_gotop = findView(R.id.iv_gotop);
        llCarPreferential = findView(R.id.llCarPreferential);
        llCarWashing = findView(R.id.llCarWashing);
        llCarMaintenance = findView(R.id.llCarMaintenance);
        llCarTire = findView(R.id.llCarTire);
        llCarFuelUp = findView(R.id.llCarFuelUp);
        llCarRoadRescue = findView(R.id.llCarRoadRescue);
        llCarStore = findView(R.id.llCarStore);

        llCarStore.setOnClickListener(this);
        llCarWashing.setOnClickListener(this);
        llCarMaintenance.setOnClickListener(this);
        llCarTire.setOnClickListener(this);
        llCarFuelUp.setOnClickListener(this);
        llCarRoadRescue.setOnClickListener(this);
    }

    private void initData() {
        // Without arguments, type stays 1 and the market-wide layout with the first title bar is
        // used.
        Bundle b = getArguments();
        if (b != null) {
            type = b.getInt("type", 1);
            String title = b.getString("title", "");
            if (!"".equals(title)) {
                tv_tit2.setText(title);
            }
        }
        ss = new ShopServ(mContext);
        adapter = new ShopMainListAdapter(mContext, type);
        pLV.setAdapter(adapter);
        pagerAdapter = new ShopListPagerAdapter(mContext);
        vp.setAdapter(pagerAdapter);
        vp.setCurrentItem(0);
        pop = initPop();

        // type chooses the visible title bar and whether the category pager shows; a value outside
        // 1 to 4 keeps the layout as inflated and adds no filters.
        switch (type) {
            case 1: //全市场联盟商家
                ll_title1.setVisibility(View.VISIBLE);
                ll_title2.setVisibility(View.GONE);
                vp.setVisibility(View.VISIBLE);
                break;
            case 2: //市民卡
                dataType = "vipCard";
                ll_title1.setVisibility(View.GONE);
                ll_title2.setVisibility(View.VISIBLE);
                vp.setVisibility(View.VISIBLE);
                break;
            case 3: //车生活
                ll_title1.setVisibility(View.GONE);
                ll_title2.setVisibility(View.VISIBLE);
                vp.setVisibility(View.GONE);
                llCarPreferential.setVisibility(View.VISIBLE);
                typeCode = "GT_142018225105485";

                // Only type 3 reads a tab code from the arguments; for the other types it stays
                // empty and is never sent.
                carSvrShopTab = b.getString("carSvrShopTab");
                break;
            case 4: //在线缴费
                dataType = "bill";
                ll_title1.setVisibility(View.GONE);
                ll_title2.setVisibility(View.VISIBLE);
                vp.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
        // First load: offset 0, the filters set by the switch, and no search text.
        getData(typeCode, "", dataType, false);
    }

    private void addEvent() {

        tv_order1.setOnClickListener(this);
        iv_search1.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        iv_search2.setOnClickListener(this);
        et_search1.setOnClickListener(this);
        tv_order2.setOnClickListener(this);
        iv_gotop.setOnClickListener(this);
        pagerAdapter.setOnItemClickListener(this);

        // 下拉刷新、上拉加载下一页
        pLV.setMode(PullToRefreshBase.Mode.BOTH);
        pLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
        	@Override
        	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        	    adapter.setSize(-1);
        		getData(typeCode, tvSearch, dataType, false);
        	}
        	@Override
        	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        		// When the last reply was short no request is made; the spinner is closed after
        		// one second with a toast so the pull-up gesture still ends.
        		if(pageIndex == -1){
        			pLV.postDelayed(new Runnable() {
        				@Override
        				public void run() {
        					pLV.onRefreshComplete();
        					T.showShort(mContext, "已经加载全部了");
        				}
        			}, 1000);
        		}else getData(typeCode, tvSearch, dataType, true);
        	}
        });
        pLV.setOnScrollListener(new AbsListView.OnScrollListener() {
            // True when the first visible row index is at least one screenful down; with 8 rows
            // visible, the button shows once row 8 is at the top, but only at the next
            // scroll-state change.
            private boolean flag;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                iv_gotop.setVisibility(flag? View.VISIBLE : View.GONE);
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                flag = (firstVisibleItem >= visibleItemCount);
            }
        });
    }

    /**
     * isLoad true appends the page at begin + length; false clears the list at once, resets paging
     * and replaces the rows when the reply comes. isSearch false also clears the search text and
     * box, and the typeCode argument becomes the stored category.
     */
    private void getData(String typeCode, String shopName, String dataType, boolean isLoad, boolean isSearch) {
        list_foot.setVisibility(View.GONE);
        iv_gotop.setVisibility(View.GONE);
        // Clearing before the request leaves the list empty while a fresh query is pending.
        if(!isLoad && adapter.getList() != null){ adapter.getList().clear(); adapter.notifyDataSetChanged();}
        this.typeCode = typeCode;
        // After the first page begin is 0; one pull-up makes it 10 and the next 20.
        if(isLoad) begin += length; 
        else{begin = 0; pageIndex = 0;}
        if(!isSearch){
        	tvSearch = "";
        	et_search1.setText("");
        }
        // For type 2 with no category or sort the URL is the shopMainList address plus
        // "?begin=0&length=10&dataType=vipCard&latitude=…&longitude=…"; null or empty filters are
        // skipped.
        StringBuffer url = new StringBuffer();
        url.append(UrlUtils.getInstance().shopMainList());
        url.append("?begin=").append(begin);
        url.append("&length=").append(length);
        if(typeCode != null && typeCode.length() > 0){
            url.append("&typeCode=").append(typeCode);
        }
        if(shopName != null && shopName.length() > 0){
            url.append("&shopName=").append(shopName);
        }
        if(dataType != null && dataType.length() > 0){
            url.append("&dataType=").append(dataType);
        }
        url.append("&latitude=").append(LAT);
        url.append("&longitude=").append(LON);
        if(sortColumn != null && sortColumn.length() > 0){
        	url.append("&sortColumn=").append(sortColumn);
        }
        if(sortType != null && sortType.length() > 0){
            url.append("&sortType=").append(sortType);
        }
        if (type == 3){
            if (carSvrShopTab != null && carSvrShopTab.length() > 0) {
                url.append("&carSvrShopTab=").append(carSvrShopTab);
            }
        }
        ss.getShopListData(url.toString(), !isLoad, new ValueCallback<List<FavorableShopBean>>() {
        	@Override
        	public void onReceiveValue(List<FavorableShopBean> list) {
        		// Closes the refresh indicator whether the request was a refresh or a page load.
        		pLV.onRefreshComplete();
        		if(isLoad) adapter.addAll(list);
        		else adapter.setList(list);
        		// With 7 rows for a length of 10, pageIndex becomes -1 and further pull-ups stop;
        		// a full page of 10 keeps paging until an empty or short reply arrives, and a null
        		// list leaves paging unchanged.
        		if(list != null && list.size() < length) pageIndex = -1;
        	}
        });
    }
    /**
     * Every caller in this class uses this overload, so each call also clears the search text.
     */
    private void getData(String typeCode, String shopName, String dataType, boolean isLoad) {
    	getData(typeCode, shopName, dataType, isLoad,false);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated clicks are dropped before any handling.
        if (DebounceUtils.isRapidClick()) return;

        switch (v.getId()) {
            case R.id.ll_back:
                ((Activity)mContext).finish();
                break;
            case R.id.tv_order1:
                // Skips showing when the popup is already visible or was cleared in onDestroy;
                // v_bg is the backdrop, which the dismiss listener hides again.
                if(pop != null && !pop.isShowing()){
                    pop.showAsDropDown(findView(R.id.ll_title1));
                    v_bg.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.et_search1:
            case R.id.iv_search1:
            case R.id.iv_search2:
                sas.goSearch();
                break;
            case R.id.tv_order2:
                if(pop != null && !pop.isShowing()){
                    pop.showAsDropDown(findView(R.id.ll_title2));
                    v_bg.setVisibility(View.VISIBLE);
                }
                break;
            // Each car service button stores its tab code and restarts from the first page with
            // the current category and no search text.
            case R.id.llCarWashing:
                carSvrShopTab = "01";
                getData(typeCode, "", dataType, false);
                break;
            case R.id.llCarMaintenance:
                carSvrShopTab = "02";
                getData(typeCode, "", dataType, false);
                break;
            case R.id.llCarFuelUp:
                carSvrShopTab = "04";
                getData(typeCode, "", dataType, false);
                break;
            case R.id.llCarTire:
                carSvrShopTab = "03";
                getData(typeCode, "", dataType, false);
                break;
            case R.id.llCarRoadRescue:
                carSvrShopTab = "05";
                getData(typeCode, "", dataType, false);
                break;
            case R.id.llCarStore:
                carSvrShopTab = "06";
                getData(typeCode, "", dataType, false);
                break;
            case R.id.iv_gotop:
        	pLV.post(new Runnable() {
            		@Override
            		public void run() {
            			ListView lv = pLV.getRefreshableView();
            			lv.setSelection(0);
            		}
        	});
        	// The button is hidden immediately rather than waiting for the next scroll-state
        	// change.
        	iv_gotop.setVisibility(View.GONE);
        	break;

            // These ids belong to buttons in the pager's page, whose clicks ShopListPagerAdapter
            // forwards here; each passes a fixed category code that getData then keeps as
            // typeCode.
            case R.id.foods:
                getData("GT_142016235641052", "", dataType, false);
                break;
            case R.id.entertainment:
                getData("GT_142016241749753", "", dataType, false);
                break;
            case R.id.life_service:
                getData("GT_142016242515736", "", dataType, false);
                break;
            case R.id.supermarket:
                getData("GT_143468203490219", "", dataType, false);
                break;
            case R.id.nearby_trip:
                getData("GT_142044139100643", "", dataType, false);
                break;
            case R.id.furniture:
                getData("GT_142044387758495", "", dataType, false);
                break;
            case R.id.beauty:
                getData("GT_142044143201811", "", dataType, false);
                break;
            case R.id.all_shop:
                // The category picked there comes back in onActivityResult.
                startActivityForResult(new Intent(mContext, AllSortActivity.class),REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE:
                // Only a result carrying data triggers a reload; the "code" extra becomes the
                // category, and a null or empty code drops the category filter.
                if (data != null) {
                    String typeCode = data.getStringExtra("code");
                    getData(typeCode, "", dataType, false);
                }
                break;
        }
    }

    /**
     * Builds the sort popup once; setOutsideTouchable together with a background drawable lets a
     * touch outside close it.
     */
    private PopupWindow initPop() {
    	PopupWindow pop = new PopupWindow(mContext);
    	View v = View.inflate(mContext, R.layout.shop_list_pop, null);
		ListView lv = (ListView) v.findViewById(R.id.lv);
		View ll_dismiss = v.findViewById(R.id.ll_dismiss);
		
    	pop.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
    	pop.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
    	pop.setTouchable(true);
    	pop.setOutsideTouchable(true);
    	pop.setBackgroundDrawable(new BitmapDrawable());
    	pop.setContentView(v);
    	
    	// The labels line up by index with sortColumns and sortTypes below: 0 sorts by distance
    	// ascending, 1 by mark descending, 2 by consume_count descending.
    	List<String> list = new ArrayList<String>();
		list.add("离我最近");
		list.add("好评优先");
		list.add("人气最高");
		lv.setAdapter(new BaseAdapter<String>(list, mContext, R.layout.shop_list_pop_item) {
			// Index of the row showing the tick and main color; kept in the adapter, it starts at
			// 0.
			private int selected = 0;
			private final String[] sortColumns = {"distance","mark","consume_count"};
			private final String[] sortTypes = {"asc","desc","desc"};
			
			@Override
            public void getItemView(View v, final List<String> list, final int position) {
				ImageView iv = findView(v, R.id.iv);
				TextView tv = findView(v, R.id.tv);
				tv.setText(list.get(position));
				iv.setVisibility(selected == position ? View.VISIBLE : View.INVISIBLE);
				tv.setTextColor(ColorUtils.getColorCompat(selected == position ? R.color.mainColor : R.color.text_black));
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap stores the sort for all later queries, shows its label in both
						// title bars, restarts from the first page with the current category, and
						// closes the popup.
						selected = position;
						sortColumn = sortColumns[position];
						sortType = sortTypes[position];
						tv_order1.setText(list.get(position));
						tv_order2.setText(list.get(position));
						getData(typeCode, "", dataType, false);
						pop.dismiss();
					}
				});
			}
		});
		ll_dismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			private Runnable runnable = new Runnable() {
				@Override
				public void run() {
					v_bg.setVisibility(View.GONE);
				}
			};
			@Override
			public void onDismiss() {
				// The backdrop hides 100 ms after any dismissal: a row tap, ll_dismiss, or a touch
				// outside.
				v_bg.postDelayed(runnable, 100);
			}
		});
		return pop;
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	// Stops a refresh indicator left running when the fragment stops.
    	pLV.onRefreshComplete();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
        // After this, the null checks in onClick skip showing the popup.
        pop = null;
    }

	@Override
	public void onReceiveValue(String value) {
		// Ignores the value and reloads the first page with the current category and filters.
		getData(typeCode, "", dataType, false);
	}
}
