/*
 * Shows one shop's detail screen: header, rating, image slideshow, bill-discount banner, goods
 * list, member cards and text info sections, each filled by its own HTTP request. The screen is
 * opened either with a serialized FavorableShopBean or with just a shop code. With a bean, the
 * goods, card and favorite requests start at once; otherwise they wait until the shop-detail reply
 * supplies the shop id and a bean is built from it. Fields such as shopCode, bean, name, the phone
 * number and the coordinates are shared between the request callbacks and the click handlers, and
 * the inner goods adapter reads goodsData directly. Taps lead to the map, the dialer, favoriting,
 * goods and card details, or a payment flow that first checks whether the user holds a member
 * account at this shop, and a broadcast receiver reloads the cards after a purchase here.
 */
package com.galnovia.jcnsyh.shop.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.galnovia.jcnsyh.shop.adapter.VipCardInShopAdapter;
import com.galnovia.jcnsyh.uicommon.adapter.pair.KeyValue;
import com.galnovia.jcnsyh.uicommon.adapter.pair.KeyValueAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseFragmentActivity;
import com.galnovia.jcnsyh.uicommon.ui.ShowLocationOnMapActivity;
import com.galnovia.jcnsyh.user.account.ui.LoginActivity;
import com.galnovia.jcnsyh.utils.DensityUtil;
import com.galnovia.jcnsyh.utils.ImageUtils;
import com.galnovia.jcnsyh.utils.JSONHelper;
import com.galnovia.jcnsyh.utils.ListViewUtils;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.DebounceUtils;
import com.galnovia.jcnsyh.utils.ParamUtils;
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.TextUtil;
import com.galnovia.jcnsyh.utils.url.UrlUtils;
import com.galnovia.jcnsyh.view.StarBar;
import com.galnovia.jcnsyh.view.TitleView;
import com.galnovia.jcnsyh.view.advertisement.SlideShowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    LinearLayout   telephone;
    LinearLayout   address;
    TextView telephone_text;
    TextView address_text;
    StarBar  ratingbar;

    TextView tv_rate;
    TextView tv_shop_name;
    TextView tv_score;
    TextView tv_find_more;
    ImageView iv_find_more;


    ListView lv_mygoods;
    ListView lv_mycrads;
    ListView lv_shopinfo;


    TextView tv_goto_pay2;


    /**
     * Whether the goods list is expanded; false limits GoodsAdapter to two rows, and each tap on
     * rl_find_more flips it.
     */
    private boolean tag = false;
    private ScrollView svMain;
    /**
     * Value handed back to the caller under RESPONSE after a favorite toggle: "-1" once the shop
     * is favorited, "1" once it is removed.
     */
    protected String favOrNot = "-1";
    private GoodsAdapter adapter;

    private LinearLayout ll_card;
    private LinearLayout ll_goods;
    private RelativeLayout rl_fav_info;
    private LinearLayout ll_goods_info;
    private LinearLayout ll_shopinfo;
    private LinearLayout ll_card_top;
    private RelativeLayout rl_find_more;
    private FragmentManager fm;
    private GoodsEvalutionFrgm f_evalution;
    private SlideShowView slideShowView;
    private TitleView tit;
    private Context mContext;

    View line_1;


    View line_4;
    private String shopTelephone;
    private String latitude;
    private String longitude;
    private String addresstext;
    /**
     * Shop identity whose id is used by the goods, favorite and collection requests; it is either
     * passed in or built in shopDetailResult.
     */
    private FavorableShopBean bean;


    /**
     * True when the bean came with the intent, which lets onCreate start the id-based requests
     * without waiting for the shop details.
     */
    private boolean hasFavBean = false;
    private String shopCode = "";
    private VipCardInShopAdapter cardAdapter;

    /**
     * Rows for GoodsAdapter, one map of string fields per goods item, appended to by
     * shopGoodsResult.
     */
    private ArrayList<HashMap<String, String>> goodsData = new ArrayList<HashMap<String, String>>();
    private String name;
    /**
     * Broadcast action the receiver listens for; its buy_success extra carries the shop name of a
     * purchase.
     */
    private static final String DYNAMICACTION = "com.yinfeng.123";
    /**
     * Extra key under which favOrNot is put in the result intent.
     */
    public static final String RESPONSE = "reponse_shops";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_shopdetail);
        // The receiver is registered before the intent is checked, so the unregister in onDestroy
        // still has a matching registration when the activity finishes early below.
        registerReceiver();
        // A bean extra takes priority, and the plain shopCode string is read only when it is
        // absent. Example: actionStart(activity, null, "S1") puts only shopCode "S1", so the else
        // branch runs.
        bean = (FavorableShopBean) getIntent().getExtras().getSerializable("bean");
        if (null != bean) {
            hasFavBean = true;
            shopCode = bean.getCode();
            name = bean.getName();
        } else {
            shopCode = this.getIntent().getExtras().getString("shopCode");
            // With neither a bean nor a non-empty code there is nothing to load, so the screen
            // closes with an error toast.
            if (shopCode == null || shopCode.length() == 0) {
                T.showShort(this, "抱歉，数据错误");
                this.finish();
                return;
            }
        }
        mContext = this;
        // Views and listeners must exist before any request is sent, because the callbacks write
        // to these views and getOtherVipCard fills the cardAdapter created in initListener.
        initView();
        initListener();
        // These requests need bean.getId(); when no bean was passed they are started from
        // shopDetailResult instead.
        if (hasFavBean) {
            getShopGoods();
            getOtherVipCard();
            initListener();
            initData();
            isFavorite();
        }

        // Both run in every case because they need only shopCode.
        findBillDiscountRuleByCode();
        initShopInfo();


    }

    private void initData() {

    }

    /**
     * Writes before, then the rate in the main color, then after into tv, with the whole-number
     * part enlarged to 16sp and the part from the point on left at the default size. Example: rate
     * 8.5 formats to "8.5", giving before + "8" (16sp) + ".5" + after. Rates outside 0 up to just
     * under 10, such as 10, show err instead; if the formatted text has no point, tv keeps its
     * earlier text.
     */
    private void setRateText(TextView tv, String before, double rate, String after, String err) {
        String discount = MathUtils.format(rate, "0.0");
        if (rate < 10 && rate >= 0) {
            int i = discount.indexOf(".");
            if (i != -1) {
                tv.setText(before);
                tv.append(TextUtil.getText(discount.substring(0, i), DensityUtil.sp2px(mContext, 16), ColorUtils.getColorCompat(R.color.mainColor)));
                tv.append(TextUtil.getText(discount.substring(i), -1, ColorUtils.getColorCompat(R.color.mainColor)));
                tv.append(after);
            }
        } else {
            tv.setText(err);
        }
    }


    @SuppressWarnings("static-access")
    private void initShopInfo() {
        String url = UrlUtils.getInstance().shopDetail() + "&shopCode=" + shopCode;

        HttpServ httpServ = new HttpServ(mContext);
        httpServ.getHttp2(url, new HttpResponseOld() {
            @Override
            public void successOld(int what, String response) {

                try {
                    JSONObject j = new JSONObject(response);
                    int result = j.optInt("result");
                    // A result of 1 means the shop was not found, so the screen closes; any other
                    // result, including a missing one that optInt reads as 0, is treated as
                    // success.
                    if (1 == result) {
                        T.showShort(mContext, "商户信息不存在");
                        finish();
                    } else {
                        shopDetailResult(j);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply also closes the screen.
                    finish();
                }
            }

        });
    }


    /**
     * Fills the header from the shop-detail JSON, builds the slideshow and info sections, passes
     * shopCode and mark to the evaluation fragment and, for screens opened by code only, creates
     * the bean and starts the id-based requests. The scroll view is revealed last, so the page
     * appears only once its header is filled.
     */
    private void shopDetailResult(JSONObject j) throws JSONException {
        // Coordinates default to "0.0" and are later sent to the map as longitude,latitude.
        latitude = HttpResponse.getValue("0.0", j, "tLatitude");
        longitude = HttpResponse.getValue("0.0", j, "tLongitude");

        shopTelephone = HttpResponse.getValue(j, "telephone");
        addresstext = HttpResponse.getValue(j, "address");
        name = HttpResponse.getValue(j, "name");

        address_text.setText(addresstext);
        telephone_text.setText(shopTelephone);
        tv_shop_name.setText(name);

        // mark falls back to 0.0 for the star bar; for example "4.5" shows as 4.5 分.
        double mark = MathUtils.parse(0.0, HttpResponse.getValue(j, "mark"));
        ratingbar.setStarMark((float) mark);
        tv_score.setText(MathUtils.format(mark, "0.0") + " 分");


        ArrayList<String> goodsImgUrls = new ArrayList<String>();

        try {
            // Each image URL is imgDir + "/" + name. When imgDir is empty, headUrl is just "/" and
            // no images are collected, so the slideshow is left uninitialized. Example: imgDir
            // "d", imgName "a.jpg" and imgs ["b.jpg", ""] give "d/a.jpg" and "d/b.jpg", skipping
            // the blank entry.
            String headUrl = HttpResponse.getValue(j, "imgDir") + "/";
            String imgName = HttpResponse.getValue(j, "imgName");
            if (!"/".equals(headUrl)) {
                if (!"".equals(imgName)) {
                    goodsImgUrls.add(headUrl + imgName);
                }

                JSONArray jArray = HttpResponse.getValue(new JSONArray(), j, "imgs");
                for (int i = 0; i < jArray.length(); i++) {
                    String imgName2 = jArray.getString(i);
                    if (!"".equals(imgName2)) {
                        goodsImgUrls.add(headUrl + imgName2);
                    }
                }
                if (goodsImgUrls != null && goodsImgUrls.size() > 0) {
                    slideShowView.init(goodsImgUrls, null);
                }
            }

        } catch (JSONException e) {
            // An image parse error is only logged, so the info sections, the fragment update and
            // the remaining steps still run.
            e.printStackTrace();
        }

        setShopInfo(j);
        Bundle bundle = new Bundle();
        bundle.putString("shopCode", shopCode);
        bundle.putString("mark", HttpResponse.getValue(j, "mark"));
        // The evaluation fragment is looked up again at this point and is sent the values only
        // when the layout holds it.
        if (null != fm.findFragmentById(R.id.f_evalution)) {
            ((GoodsEvalutionFrgm) fm.findFragmentById(R.id.f_evalution)).onReceiveValue(bundle);
        }

        // Opened by code only: the shop id comes from this reply, so the bean is built here and
        // the requests that need it start now.
        if (!hasFavBean) {
            bean = new FavorableShopBean();
            bean.setCode(shopCode);
            bean.setId(HttpResponse.getValue(j, "id"));
            getShopGoods();
            getOtherVipCard();
            isFavorite();
        }

        svMain.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the shop's bill discount rule. When data has discountRate, the discount banner and the
     * card header are shown and the rate is rendered in tv_rate. The stored rate is a fraction
     * multiplied by 10 for display: "0.85" becomes 8.5, shown as 优惠买单，8.5折起！. ll_card_top is also
     * set by getOtherVipCard, so whichever reply arrives last decides its visibility.
     */
    private void findBillDiscountRuleByCode() {
        String url = UrlUtils.getInstance().findBillDiscountRuleByCode() + "?shopCode=" + shopCode;
        HttpServ httpServ = new HttpServ(mContext);
        httpServ.getHttp2(url, new HttpResponseOld() {

            @Override
            public void successOld(int what, String response) {
                try {
                    JSONObject obj = new JSONObject(response).getJSONObject("data");
                    rl_fav_info.setVisibility(obj.has("discountRate") ? View.VISIBLE : View.GONE);
                    ll_card_top.setVisibility(obj.has("discountRate") ? View.VISIBLE : View.GONE);

                    String discountRate = "";
                    if (obj.has("discountRate"))
                        discountRate = obj.optString("discountRate");
                    // A missing rate leaves discountRate empty and passes 1.0 as the fallback; if
                    // that fallback is used the value is 10, which setRateText shows as 暂无优惠.
                    double dBillRate = MathUtils.parse(1.0, discountRate) * 10;

                    setRateText(tv_rate, "优惠买单，", dBillRate, "折起！", "暂无优惠");

                } catch (JSONException e) {
                    // A parse failure, such as a reply without a data object, records bill rate
                    // "1" on the bean if one exists and hides the banner.
                    if (bean != null) {
                        bean.setBill_rate("1");
                    }
                    rl_fav_info.setVisibility(View.GONE);
                    e.printStackTrace();
                } finally {
                    initData();
                }
            }

        });

    }

    /**
     * Requests the goods by shop id, so bean must already hold the id when this is called; a reply
     * that is not a JSON array is only logged.
     */
    private void getShopGoods() {

        String shopGoodsURL = UrlUtils.getInstance().shopGoods() + "&id=" + bean.getId();

        HttpServ httpServ = new HttpServ(mContext);
        httpServ.getHttp2(shopGoodsURL, new HttpResponseOld() {

            @Override
            public void successOld(int what, String response) {

                try {
                    JSONArray j = new JSONArray(response);
                    shopGoodsResult(j);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Converts each goods object into a map of strings and appends it to goodsData, then shows the
     * more row only for more than two items, matching the two-row limit in GoodsAdapter.getCount.
     * Example: five items show two rows plus the more row, while two items show both rows and hide
     * it. discountNow is stored as "true" or "false" and counts as false when absent.
     */
    @SuppressLint("NewApi")
    private void shopGoodsResult(JSONArray jArray) throws JSONException {
        if (jArray.length() == 0) {
            ll_goods_info.setVisibility(View.GONE);
        } else {
            ll_goods_info.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject j = jArray.getJSONObject(i);

            HashMap<String, String> hMap = new HashMap<String, String>();

            hMap.put("imgUrl", HttpResponse.getValue(j, "imgDir") + "/" + HttpResponse.getValue(j, "imgName"));
            hMap.put("name", HttpResponse.getValue(j, "name"));
            hMap.put("id", HttpResponse.getValue(j, "id"));
            hMap.put("discountNow", HttpResponse.getValue(false, j, "discountNow") ? "true" : "false");
            hMap.put("goodsDesc", HttpResponse.getValue(j, "goodsDesc"));
            hMap.put("discountPrice", HttpResponse.getValue(j, "discountPrice"));
            hMap.put("salePrice", HttpResponse.getValue(j, "salePrice"));
            hMap.put("tradeCount", HttpResponse.getValue(j, "tradeCount"));

            goodsData.add(hMap);
        }

        if (goodsData.size() > 2) {
            rl_find_more.setVisibility(View.VISIBLE);
        } else {
            rl_find_more.setVisibility(View.GONE);
        }
        // The find-more click calls notifyDataSetChanged on this adapter, so that click depends on
        // this reply having arrived first.
        adapter = new GoodsAdapter();
        lv_mygoods.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Height is recomputed after each data change; onClick does the same when the list is
        // expanded or collapsed.
        ListViewUtils.setListViewHeightBasedOnChildren(lv_mygoods);
    }





    /**
     * Builds up to four label/text rows from shopDesc, trafficGuide, topService and openTime,
     * skipping empty ones and prefixing each text with a bullet. The section is made visible only
     * when at least one row exists; with none it stays as the layout defines it.
     */
    private void setShopInfo(JSONObject j) throws JSONException {
        List<KeyValue> list = new ArrayList<KeyValue>();

        String sh = HttpResponse.getValue(j, "shopDesc");
        if (!sh.equals("")) {
            list.add(new KeyValue("商家介绍：", "・ " + sh));
        }

        String tr = HttpResponse.getValue(j, "trafficGuide");
        if (!tr.equals("")) {
            list.add(new KeyValue("交通指南：", "・ " + tr));
        }

        String to = HttpResponse.getValue(j, "topService");
        if (!to.equals("")) {
            list.add(new KeyValue("门店服务：", "・ " + to));
        }


        String op = HttpResponse.getValue(j, "openTime");
        if (!op.equals("")) {
            list.add(new KeyValue("营业时间：", "・ " + op));
        }

        if (list.size() > 0) {
            ll_shopinfo.setVisibility(View.VISIBLE);
            KeyValueAdapter adapter = new KeyValueAdapter(mContext, list, R.layout.shopinfo_item);
            lv_shopinfo.setAdapter(adapter);
        }
    }

    /**
     * Fetches the member cards offered at this shop into cardAdapter and hides the card header
     * when the list is empty. It runs on load and again from the broadcast receiver after a
     * purchase, and each call hands cardAdapter a freshly built list.
     */
    @SuppressWarnings("static-access")
    private void getOtherVipCard() {
        String url = UrlUtils.getInstance().getOtherVipCard() + "?shopCode=" + shopCode;

        HttpServ httpServ = new HttpServ(mContext);
        httpServ.getHttp2(0, url, false, new HttpResponse() {
            @Override
            public void success(int what, JSONObject data) {
                try {
                    JSONArray jArray = data.getJSONArray("dataList");
                    if (jArray.length() == 0) {
                        ll_card_top.setVisibility(View.GONE);
                    } else {
                        ll_card_top.setVisibility(View.VISIBLE);
                    }
                    ArrayList<VIPCardBean> mListDatas = new ArrayList<VIPCardBean>();
                    for (int i = 0; i < jArray.length(); i++) {
                        // This local bean shadows the activity's bean field inside the loop.
                        VIPCardBean bean = new VIPCardBean();
                        JSONObject jo = jArray.getJSONObject(i);

                        String id = getValue(jo, "id");
                        // discount_rate and hold_num fall back to 0.0 and 0 when missing; the
                        // other fields are read as strings.
                        double discount_rate = getValue(0.0, jo, "discount_rate");
                        String card_summary = getValue(jo, "card_summary");
                        int hold_num = getValue(0, jo, "hold_num");
                        String card_code = getValue(jo, "card_code");
                        String min_open_amt = getValue(jo, "min_open_amt");
                        String discount_info = getValue(jo, "discount_info");
                        String card_name = getValue(jo, "card_name");
                        String card_level = getValue(jo, "card_level");
                        String card_img = getValue(jo, "card_img");
                        String shop_code = getValue(jo, "shop_code");
                        String interest_rate = getValue(jo, "interest_rate");

                        bean.setInterest_rate(interest_rate);
                        bean.setShop_name(getValue(jo, "shop_name"));
                        bean.setCard_code(card_code);
                        bean.setCard_level(card_level);
                        bean.setCard_name(card_name);
                        bean.setCard_summary(card_summary);
                        bean.setMin_open_amt(min_open_amt);
                        bean.setHold_num(hold_num);
                        bean.setDiscount_info(discount_info);
                        bean.setDiscount_rate(discount_rate);
                        bean.setCard_img(card_img);
                        bean.setShop_code(shop_code);
                        bean.setId(id);
                        bean.deposit_type_value = getValue(jo, "deposit_type_value");
                        mListDatas.add(bean);
                    }

                    cardAdapter.setList(mListDatas);
                    ListViewUtils.setListViewHeightBasedOnChildren(lv_mycrads);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Toggles the shop as a favorite (favorType 02) by its id and updates the title icon from the
     * reply. isFav "1" means the shop is now favorited, so collection_1 is shown and "-1" is
     * returned; a msg of 取消收藏 means it was removed, so collection is shown and "1" is returned.
     * Both cases set result code 2 with favOrNot under RESPONSE, and other replies change nothing
     * beyond the toast.
     */
    private void handleCollection() {
        if (null != bean) {
            final Intent intent = new Intent();
            String url = UrlUtils.getInstance().favoriteManage() + "?favorId=" + bean.getId() + "&favorType=02";

            HttpServ httpServ = new HttpServ(mContext);
            httpServ.getHttp2(url, new HttpResponseOld() {

                @Override
                public void successOld(int what, String response) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        String favorite = HttpResponse.getValue(jObj,"isFav");
                        String msg1 = HttpResponse.getValue(jObj,"msg");
                        // msg is toasted whenever it is non-null.
                        if (msg1 != null) {
                            T.showLong(mContext, msg1);
                        }
                        if ("1".equalsIgnoreCase(favorite)) {
                            tit.setImgRes(R.drawable.collection_1);
                            favOrNot = "-1";
                            intent.putExtra(RESPONSE, favOrNot);
                            ShopDetailActivity.this.setResult(2,
                                    intent);
                        } else if ("取消收藏".equalsIgnoreCase(msg1)) {
                            tit.setImgRes(R.drawable.collection);
                            favOrNot = "1";
                            intent.putExtra(RESPONSE, favOrNot);
                            ShopDetailActivity.this.setResult(2,
                                    intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void error(int what, int errorCode, String msg) {
                    super.error(what, errorCode, msg);
                    //收藏失败和异常的关闭页面
                    ShopDetailActivity.this.finish();
                }
            });
        }
    }

    /**
     * Attaches the click handlers and creates cardAdapter; it must run before getOtherVipCard's
     * reply, which writes into that adapter.
     */
    private void initListener() {

        address.setOnClickListener(this);
        telephone.setOnClickListener(this);
        tv_goto_pay2.setOnClickListener(this);
        rl_find_more.setOnClickListener(this);
        // The title's right button favorites the shop: guests are sent to login, only userType
        // "01" may favorite, and other account types get a toast.
        tit.setListener(new TitleView.TitleListener() {
            @Override
            public void onRightClick(Context context) {
                if (!User.isLogin) {
                    ShopDetailActivity.this.startActivity(new Intent(
                            ShopDetailActivity.this, LoginActivity.class));
                }else{
                    if(user.userType.equals("01")){
                        handleCollection();

                    }else{
                        T.showShort(mContext,"商家无法收藏自己");
                    }
                }
            }
        });

        cardAdapter = new VipCardInShopAdapter(mContext);
        lv_mycrads.setAdapter(cardAdapter);
        // Card taps open the card detail by its card_code, and rapid repeat taps are ignored.
        lv_mycrads.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!DebounceUtils.isRapidClick()) {
                    Intent intent = new Intent(ShopDetailActivity.this, MemberCardGoodsDetailAty.class);
                    intent.putExtra("cardCode", ((VIPCardBean) cardAdapter.getList().get(position)).getCard_code());
                    startActivity(intent);
                }
            }

        });
    }

    /**
     * Lists goodsData rows, limited to two unless tag is set, and opens the goods detail on tap.
     */
    private class GoodsAdapter extends BaseAdapter {

        private class ViewHolder {
            ImageView goods_icon;
            TextView goods_name;
            TextView goods_content;
            TextView goods_presentPrice;
            TextView goods_originalPrice;
            TextView goods_sold;
            TextView tv_distance;
        }

        @Override
        public int getCount() {
            // Example: five goods with tag false give 2, the same five after expanding give 5, and
            // one item gives 1 either way.
            int size = goodsData != null ? goodsData.size() : 0;
            // collapsed list shows at most two goods
            return (size > 2 && !tag) ? 2 : size;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses rows through ViewHolder; the strike-through on the original price is set once
         * when a row is inflated and stays with the recycled view.
         */
        @SuppressWarnings("static-access")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ShopDetailActivity.this).inflate(R.layout.item_goods_list, null);
                holder.goods_icon = (ImageView) convertView.findViewById(R.id.goods_icon);
                holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
                holder.goods_content = (TextView) convertView.findViewById(R.id.goods_content);
                holder.goods_presentPrice = (TextView) convertView.findViewById(R.id.goods_presentPrice);
                holder.goods_originalPrice = (TextView) convertView.findViewById(R.id.goods_originalPrice);
                holder.goods_originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.goods_sold = (TextView) convertView.findViewById(R.id.goods_sold);
                holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_distance.setVisibility(View.GONE);

            HashMap<String, String> goods = goodsData.get(position);

            String urlStr = goods.get("imgUrl");
            holder.goods_icon.setTag(urlStr);
            ImageUtils.displayImage(urlStr, holder.goods_icon);
            holder.goods_name.setText(goods.get("name"));

            // Discounted goods show discountPrice with the crossed-out salePrice beside it; other
            // goods show only salePrice and hide the crossed-out view.
            boolean discountNow = goods.get("discountNow").equals("true");
            if (discountNow) {
                holder.goods_content.setMaxLines(2);
                holder.goods_content.setText(goods.get("goodsDesc"));
                holder.goods_presentPrice.setVisibility(View.VISIBLE);
                holder.goods_originalPrice.setVisibility(View.VISIBLE);
                holder.goods_sold.setVisibility(View.VISIBLE);
                holder.goods_presentPrice.setText("¥" + MathUtils.format(goods.get("discountPrice")));
                holder.goods_originalPrice.setText("¥" + MathUtils.format(goods.get("salePrice")));
                holder.goods_sold.setText("已售:" + goods.get("tradeCount"));
            } else {
                holder.goods_content.setMaxLines(2);
                holder.goods_content.setText(goods.get("goodsDesc"));
                holder.goods_presentPrice.setVisibility(View.VISIBLE);
                holder.goods_originalPrice.setVisibility(View.GONE);
                holder.goods_sold.setVisibility(View.VISIBLE);
                holder.goods_presentPrice.setText("¥" + MathUtils.format(goods.get("salePrice")));
                holder.goods_sold.setText("已售:" + goods.get("tradeCount"));
            }

            // A new listener is set on every bind, so a recycled row opens the goods at its
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!DebounceUtils.isRapidClick()) {

                        Intent it = new Intent(ShopDetailActivity.this, GoodsDetailActivity.class);
                        Bundle bundle = new Bundle();
                        String id = goodsData.get(position).get("id");
                        bundle.putString("goodsId", id);
                        it.putExtras(bundle);
                        ShopDetailActivity.this.startActivity(it);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Binds the layout's views into fields; it must run before initListener and before any
     * response handler, since they all use these fields.
     */
    private void initView() {

        tit = (TitleView) findViewById(R.id.tit);

        svMain = (ScrollView) findViewById(R.id.svMain);
        slideShowView = (SlideShowView) findViewById(R.id.slideShowView);


        tv_rate = (TextView) findViewById(R.id.tv_rate);
        tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
        ratingbar = (StarBar) findViewById(R.id.ratingbar);
        tv_score = (TextView) findViewById(R.id.tv_score);
        address_text = (TextView) findViewById(R.id.address_text);
        telephone_text = (TextView) findViewById(R.id.telephone_text);

        ll_card = (LinearLayout) findViewById(R.id.ll_card);
        ll_goods = (LinearLayout) findViewById(R.id.ll_goods);
        rl_find_more = (RelativeLayout) findViewById(R.id.rl_find_more);
        tv_find_more = (TextView) findViewById(R.id.tv_find_more);
        iv_find_more = (ImageView) findViewById(R.id.iv_find_more);

        fm = getSupportFragmentManager();
        f_evalution = (GoodsEvalutionFrgm) fm.findFragmentById(R.id.f_evalution);
        tv_goto_pay2 = (TextView) findViewById(R.id.tv_goto_pay2);
        address = (LinearLayout) findViewById(R.id.address);
        telephone = (LinearLayout) findViewById(R.id.telephone);

        ll_goods_info = (LinearLayout) findViewById(R.id.ll_goods_info);
        rl_fav_info = (RelativeLayout) findViewById(R.id.rl_fav_info);
        ll_shopinfo = (LinearLayout) findViewById(R.id.ll_shopinfo);
        ll_card_top = (LinearLayout) findViewById(R.id.ll_card_top);

        lv_mygoods = (ListView) findViewById(R.id.lv_mygoods);
        lv_mycrads = (ListView) findViewById(R.id.lv_mycrads);
        lv_shopinfo = (ListView) findViewById(R.id.lv_shopinfo);


        line_4 = findViewById(R.id.line_4);
    }

    /**
     * Asks whether the shop, by id and type 02, is already a favorite and sets the title icon to
     * match, with collection_1 marking a favorite. Only a result of 0 changes the icon.
     */
    private void isFavorite() {
        String url = UrlUtils.getInstance().isFavorite() + "?type=02&id=" + bean.getId();

        HttpServ httpServ = new HttpServ(mContext);
        httpServ.getHttp2(url, new HttpResponseOld() {

            @Override
            public void successOld(int what, String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.optInt("result") == 0) {
                        if (obj.getJSONObject("data").optBoolean("isFavorite")) {
                            tit.setImgRes(R.drawable.collection_1);
                        } else {
                            tit.setImgRes(R.drawable.collection);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        // All taps here are debounced, so rapid repeats are ignored.
        if (!DebounceUtils.isRapidClick()) {
            switch (v.getId()) {
                case R.id.address:
                    // 在地图上显示商户位置："ll" 为 经度,纬度
                    Intent map = new Intent(mContext, ShowLocationOnMapActivity.class);
                    map.putExtra("ll", longitude + "," + latitude);
                    map.putExtra("name", name);
                    map.putExtra("address", addresstext);
                    startActivity(map);
                    break;
                case R.id.telephone:

                    // A missing or blank number shows a toast; otherwise the dialer opens with the
                    // number filled in, which places no call by itself.
                    if (shopTelephone == null || "".equals(shopTelephone.trim())) {
                        T.showShort(mContext, "电话号码有误");
                    } else {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + shopTelephone);
                        intent.setData(data);
                        startActivity(intent);
                    }

                    break;
                case R.id.tv_goto_pay2:
                case R.id.tv_goto_pay:
                    gotoPay();

                    break;
                case R.id.rl_find_more:
                    // Toggling tag changes GoodsAdapter.getCount, so the list is refreshed and its
                    // height recomputed to show either all goods or only two.
                    tag = !tag;
                    tv_find_more.setText((tag ? "收起" : "查看更多"));
                    iv_find_more.setImageResource((tag ? R.drawable.up_arrow : R.drawable.downward_arrow));
                    adapter.notifyDataSetChanged();
                    ListViewUtils.setListViewHeightBasedOnChildren(lv_mygoods);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Payment is for logged-in users of type "01" only; guests go to login and other account types
     * get a toast.
     */
    private void gotoPay() {
        if (!User.isLogin) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            startActivity(intent);
        } else {
            if (!"01".equals(user.userType)) {
                T.showShort(mContext, "商户账户不能进行购买操作");
            } else {
                hasVipInfoOrNot();
            }
        }
    }

    /**
     * Looks up the user's member account at this shop. With an accountNo the card screen follows
     * through getVipCardInfo; if the reply lacks accountNo or the request fails, the plain bill
     * order screen opens for shopCode with no card.
     */
    private void hasVipInfoOrNot() {
        String url = UrlUtils.getInstance().getVipAccountByShopCode() + "?shopCode=" + shopCode;
        HttpServ httpServ = new HttpServ(mContext);
        httpServ.getHttp2(url, new HttpResponse() {

            @Override
            public void success(int what, JSONObject data) {
                try {
                    String accountNo = getValue(data, "accountNo");
                    getVipCardInfo(accountNo);

                } catch (JSONException e) {
                    // mContext was set to this activity in onCreate, so the cast holds.
                    BillConfirmOrderActivity.actionStart((ShopDetailActivity) mContext, null, shopCode);
                    e.printStackTrace();
                }
            }

            @Override
            public void error(int what, int errorCode, String msg) {
                BillConfirmOrderActivity.actionStart((ShopDetailActivity) mContext, null, shopCode);
            }

        });
    }

    /**
     * Loads the card by accountNo and opens SellerCardCollectionActivity with the card, state 1
     * and the account number. If parsing fails the bean stays null, so only a toast is shown and
     * that screen does not open.
     */
    protected void getVipCardInfo(final String accountNo) {
        String url = UrlUtils.getInstance().getShopVipAccByNo() + "?accountNo=" + accountNo;
        HttpServ httpServ = new HttpServ(mContext);
        httpServ.getHttp2(url, false, new HttpResponse() {

            @Override
            public void success(int what, JSONObject data) {
                VIPCardBean bean = null;
                try {
                    bean = JSONHelper.parseVIPCard(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(mContext, SellerCardCollectionActivity.class);
                intent.putExtra("vipCard", bean);
                intent.putExtra("state", 1);

                if (accountNo != null) {
                    intent.putExtra("accountNo", accountNo);
                }
                if (bean == null) {
                    T.showShort(mContext, "联名卡为空");
                    return;
                }
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Opens the screen for a known shop bean, passing no code.
     */
    public static void actionStart(Activity activity, FavorableShopBean bean) {
        actionStart(activity, bean, null);
    }

    /**
     * Sends the bean or, when bean is null, only the code; onCreate prefers the bean and closes
     * the screen when both are missing.
     */
    public static void actionStart(Activity activity, FavorableShopBean bean, String code) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(activity, ShopDetailActivity.class);
        if (null == bean) {
            bundle.putString("shopCode", code);
        } else {
            bundle.putSerializable("bean", bean);
        }
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }


    /**
     * Registers dynamicReceiver for DYNAMICACTION; it is paired with the unregister in onDestroy.
     */
    private void registerReceiver() {
        IntentFilter filter_dynamic = new IntentFilter();
        filter_dynamic.addAction(DYNAMICACTION);
        registerReceiver(dynamicReceiver, filter_dynamic);
    }

    /**
     * 通过registerReceiver注册动态广播接收器
     */
    private BroadcastReceiver dynamicReceiver = new BroadcastReceiver() {
        @SuppressWarnings("static-access")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DYNAMICACTION)) {
                Bundle bundle = intent.getExtras();
                String msg = bundle.getString("buy_success");
                // name may still be null when no bean was passed and the shop details have not
                // arrived, so it is checked before comparing; only a purchase whose buy_success
                // equals this shop's name reloads the cards.
                if (!ParamUtils.isEmpty(name) && name.equals(msg)) {
                    getOtherVipCard();
                }
            }
        }
    };
    @Override
	protected void onDestroy() {
		super.onDestroy();
        // Unregisters the receiver that was registered at the start of onCreate.
        unregisterReceiver(dynamicReceiver);
	}
}
