/*
 * Drives the home tab: it can show a full-screen welcome guide with a countdown, fills an ad
 * carousel and a grid of featured shops from two HTTP requests, and routes taps on shortcuts and
 * header icons to other screens. getADData() and getHomeData() run from initData() and again after
 * each pull-to-refresh, and the home-data response also refills the shared static Utils.cityList.
 * The chosen area lives in static User.areaName/areaCode, mirrored in the "userArea" preferences
 * file, and location() compares the city list with AppState.address to offer a city switch. A
 * scroll listener fades in a second header bar (ll_title2) once the carousel scrolls away, and
 * several click handlers check that bar's alpha.
 */
package com.galnovia.jcnsyh.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.MyScrollView;
import com.handmark.pulltorefresh.library.MyScrollView.OnScrollListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.karics.library.zxing.android.CaptureActivity;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.home.ui.CitiesActivity;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpResponseOld;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.mmbcard.ui.MyMembershipCardListAty;
import com.galnovia.jcnsyh.model.home.CityModel;
import com.galnovia.jcnsyh.model.user.User;
import com.galnovia.jcnsyh.serv.action.CaptureSaoQRServ;
import com.galnovia.jcnsyh.serv.action.StartAtyServ;
import com.galnovia.jcnsyh.uicommon.adapter.BaseAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseFragment;
import com.galnovia.jcnsyh.uicommon.base.ui.MainActivity;
import com.galnovia.jcnsyh.user.message.ui.MessageActivity;
import com.galnovia.jcnsyh.utils.ApkUpdateManager;
import com.galnovia.jcnsyh.utils.AppState;
import com.galnovia.jcnsyh.utils.C;
import com.galnovia.jcnsyh.utils.DensityUtil;
import com.galnovia.jcnsyh.utils.ImageUtils;
import com.galnovia.jcnsyh.utils.Log;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.DebounceUtils;
import com.galnovia.jcnsyh.utils.NetworkUtils;
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.TextUtil;
import com.galnovia.jcnsyh.utils.Time;
import com.galnovia.jcnsyh.utils.Utils;
import com.galnovia.jcnsyh.utils.url.UrlUtils;
import com.galnovia.jcnsyh.view.CommonDialog;
import com.galnovia.jcnsyh.view.IcoNumberLayout;
import com.galnovia.jcnsyh.view.advertisement.SlideShowView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 *
 */
public class HomeFrgm extends BaseFragment implements OnClickListener {

    /**
     * 扫一扫
     */
    public static final int REQUEST_CODE_SCAN_HOME = 0x01;
    /**
     * Extra key under which onActivityResult reads the scanned text; it has to match the key the
     * capture screen stores its result under.
     */
    private static final String DECODED_CONTENT_KEY = "codedContent";

    /**
     * Resolved once when the fragment object is constructed, then reused for discount spans and
     * the message indicator color.
     */
    private final int mainColor = ColorUtils.getColorCompat(R.color.mainColor);

    /**
     * Header, search and shortcut containers; all except ll_title1, ll_title2 and ll_hot_buttonbar
     * get this fragment as click listener in addEvent(), while those three are only shown, hidden,
     * recolored or measured.
     */
    private LinearLayout ll_title1, ll_title2, ll_addr, ll_search, ll_saosao, ll_vippay, ll_huimai, ll_fast_credit,
            ll_fujin, ll_cheyouhui_more, ll_xiche, ll_weioxiubaoyang, ll_huanluntai, ll_jiayou, ll_qicheanjie,
            ll_jingxuanshangjia_more, ll_hot_buttonbar;
    private TextView tv_addr;
    private EditText et_search;
    /**
     * iv_kefu2, iv_xiaoxi2, iv_search, iv_saoyisao_white and iv_lianmingka are ignored in onClick
     * while ll_title2 is below half alpha and the carousel is not visible.
     */
    private ImageView iv_kefu, iv_xiaoxi, iv_kefu2, iv_xiaoxi2, iv_saoyisao_white, iv_lianmingka,
            iv_search;
    private PullToRefreshScrollView mPullRefreshScrollView;
    private SlideShowView slideShowView;
    private GridView gv_shopper;
    private BaseAdapter<HomeShopperBean> adapter;
    private IcoNumberLayout inl_xiaoxi, inl_vippay, inl_xiaoxi2;
    private RelativeLayout rlGuideView;
    private Button btn, btnGoNow;
    private ImageView imageView;
    /**
     * Customer-service number from the latest home-data response; null until that arrives, and
     * onClick refuses to dial while it is null or blank.
     */
    private String kefuTelephone;

    /**
     * Set by either guide button; once true, the countdown in gotoNextPage() keeps ticking but no
     * longer closes the guide itself.
     */
    private boolean stop = false;
    /**
     * Records whether the guide has switched from the first to the second splash image; it is
     * never reset, so that switch happens at most once per fragment instance.
     */
    private int index = 0;

    @Override
    public int getLayoutId() {
        return R.layout.frgm_home;
    }

    /**
     * The order matters: initData() binds the adapter to gv_shopper and addEvent() registers
     * listeners, and both use the views that initView() looks up first.
     */
    @Override
    public void initViews() {
        Log.d("loginlogin", "HomeFrgm user 信息 telephone = " + us.getUser().telephone + "; userCode = "
                + us.getUser().code + "; isLogin = " + User.isLogin);

        initView();
        initData();
        addEvent();
    }

    /**
     * Restores the chosen area before updating the header label, then repeats the city-switch
     * check and an APK update check every time the tab resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 如果已经定位了，不要清除已定位的城市信息
        SharedPreferences sp = mContext.getSharedPreferences("userArea", Context.MODE_PRIVATE);
        String areaName = sp.getString("areaName", "");
        String areaCode = sp.getString("areaCode", "");
        // Saved preferences only fill the in-memory area when that is empty, so an area already
        // set in this process, for example through the city dialog, wins over the stored one.
        if (areaName != null && areaName.length() > 0 && (User.areaName == null || User.areaName.length() == 0)) {
            User.areaName = areaName;
            User.areaCode = areaCode;
        }
        // Example: nothing stored and nothing in memory leaves both empty, so the label shows "全部"
        // and the code becomes "0", the same pair getHomeData() writes when the server sends no
        // cities.
        if (User.areaName != null && User.areaName.length() > 0) {
            tv_addr.setText(User.areaName);
        } else {
            tv_addr.setText("全部");

            // 初始化备份
            User.areaName = "全部";
            User.areaCode = "0";
        }

        // If Utils.cityList is still null or empty at this point, location() does nothing;
        // getHomeData() calls it again after filling the list.
        this.location();

        new ApkUpdateManager(mContext).checkUpdate();

    }

    /**
     * Looks up every view, then either starts the welcome guide or hides it and restores normal
     * window chrome, depending on MainActivity.splashState.
     */
    private void initView() {
        ll_title1 = (LinearLayout) findView(R.id.ll_title1);
        ll_title2 = (LinearLayout) findView(R.id.ll_title2);
        ll_addr = (LinearLayout) findView(R.id.ll_addr);
        tv_addr = (TextView) findView(R.id.tv_addr);
        ll_search = (LinearLayout) findView(R.id.ll_search);
        et_search = (EditText) findView(R.id.et_search);
        iv_kefu = (ImageView) findView(R.id.iv_kefu);
        iv_xiaoxi = (ImageView) findView(R.id.iv_xiaoxi);
        iv_saoyisao_white = (ImageView) findView(R.id.iv_saoyisao_white);
        iv_lianmingka = (ImageView) findView(R.id.iv_lianmingka);
        iv_search = (ImageView) findView(R.id.iv_search);
        iv_kefu2 = (ImageView) findView(R.id.iv_kefu2);
        iv_xiaoxi2 = (ImageView) findView(R.id.iv_xiaoxi2);
        mPullRefreshScrollView = (PullToRefreshScrollView) findView(R.id.prsv);
        slideShowView = (SlideShowView) findView(R.id.slideShowView);
        ll_hot_buttonbar = (LinearLayout) findView(R.id.ll_hot_buttonbar);
        ll_saosao = (LinearLayout) findView(R.id.ll_saosao); // 扫一扫
        ll_vippay = (LinearLayout) findView(R.id.ll_vippay); // 到店缴费
        ll_huimai = (LinearLayout) findView(R.id.ll_huimai); // 惠买
        ll_fast_credit = (LinearLayout) findView(R.id.ll_fast_credit); // 快速贷款申请
        ll_fujin = (LinearLayout) findView(R.id.ll_fujin); // 附近
        ll_cheyouhui_more = (LinearLayout) findView(R.id.ll_cheyouhui_more); // 车友惠
        // 汽车附属服务分类
        ll_xiche = (LinearLayout) findView(R.id.ll_xiche); // 洗车
        ll_weioxiubaoyang = (LinearLayout) findView(R.id.ll_weioxiubaoyang); // 维修保养
        ll_huanluntai = (LinearLayout) findView(R.id.ll_huanluntai); // 换轮胎
        ll_jiayou = (LinearLayout) findView(R.id.ll_jiayou); // 加油
        ll_qicheanjie = (LinearLayout) findView(R.id.ll_qicheanjie); // 汽车按揭
        ll_jingxuanshangjia_more = (LinearLayout) findView(R.id.ll_jingxuanshangjia_more); // 精选商家
        gv_shopper = (GridView) findView(R.id.gv_shopper); // 商家列表

        inl_xiaoxi = (IcoNumberLayout) findView(R.id.inl_xiaoxi);
        inl_xiaoxi2 = (IcoNumberLayout) findView(R.id.inl_xiaoxi2);
        inl_vippay = (IcoNumberLayout) findView(R.id.inl_vippay);

        rlGuideView = (RelativeLayout) findView(R.id.rlGuideView);
        // The guide is shown only when MainActivity.splashState is 1. It goes fullscreen and
        // broadcasts that the tab bar should be hidden.
        if (MainActivity.splashState == 1) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
            Intent intent = new Intent("MainActivity");
            intent.putExtra("tabBarHidden", true);
            getActivity().sendBroadcast(intent);

            // Both guide buttons start hidden over splash_0; gotoNextPage() reveals them when it
            // switches to splash_1, and their clicks are handled in onClick().
            rlGuideView.setVisibility(View.VISIBLE);
            btnGoNow = (Button) findView(R.id.btnGoNow);
            btn = (Button) findView(R.id.btn);
            btnGoNow.setVisibility(View.GONE);
            btn.setVisibility(View.GONE);
            imageView = (ImageView) findView(R.id.imageView);
            imageView.setBackgroundResource(R.drawable.splash_0);
            btn.setOnClickListener(this);
            btnGoNow.setOnClickListener(this);

            // The proxy and root checks are skipped in debug mode and when the manufacturer
            // reports Genymotion; those cases start the countdown directly.
            if (!C.set.IS_DEBUG_MODE && !Build.MANUFACTURER.equals("Genymotion")) {
                Log.sysStart("Application check proxy host");
                // When showProxyWarning returns true the countdown is never started, so the guide
                // stays on screen with its buttons hidden.
                if (NetworkUtils.showProxyWarning(getActivity())) {
                    // 代理状态下不进入下一页
                } else {
                    Log.sysStart("Application check root");
                    // On a device where isRoot() is true the countdown waits for the dialog: the
                    // "是" button, wired as negative, starts it and the "否" button, wired as
                    // positive, ends the process.
                    if (isRoot()) {
                        CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
                        builder.setMessage("检测到你的手机已经获取root权限，是否继续执行？")
                                .setNegativeButton("是", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        gotoNextPage();
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // System.exit(0) ends the whole app process, not only this screen.
                                System.exit(0);
                            }
                        });
                        CommonDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        gotoNextPage();
                    }
                }
            } else {
                gotoNextPage();
            }
        } else {
            // Without the guide, the tab bar is requested back and fullscreen is cleared, so the
            // window leaves any fullscreen state set earlier.
            rlGuideView.setVisibility(View.GONE);
            Intent intent = new Intent("MainActivity");
            intent.putExtra("tabBarHidden", false);
            getActivity().sendBroadcast(intent);

            // 退出全屏
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 判断是否有root权限
     *
     * @return
     */
    private static boolean isRoot() {
        // Only looks for an su binary at two fixed system paths; any exception from the file
        // checks leaves the result false.
        boolean bool = false;

        try {
            if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())) {
                bool = false;
            } else {
                bool = true;
            }
        } catch (Exception e) {
        }
        return bool;
    }

    /**
     * Runs the guide countdown through Time.executeN with 1000 and 7 as arguments, lowering the
     * callback's own counter now on every run() call.
     */
    private void gotoNextPage() {
        Time.executeN(1000, 7, new Time.CallBack() {

            // now belongs to this callback instance and restarts at 7 for each call of
            // gotoNextPage(), whereas index is a fragment field and keeps its value.
            int now = 7;

            @Override
            public void run() {

                // Trace from now = 7: the first two calls drop it to 6 and 5 and only log; the
                // third sees 5 with index 0, so it drops to 4, reveals both buttons and shows
                // splash_1; later calls label btn "跳过3s", "跳过2s", "跳过1s"; the seventh reaches 0
                // and closes the guide unless stop is set.
                if (index == 0 && now == 5) {
                    index++;
                    now--;
                    btnGoNow.setVisibility(View.VISIBLE);
                    btn.setVisibility(View.VISIBLE);
                    imageView.setBackgroundResource(R.drawable.splash_1);
                } else {
                    now--;
                    // The skip label is only rewritten once now is 4 or less; the call that
                    // reveals the buttons takes the other branch and leaves the label as the
                    // layout set it.
                    if (now <= 4) {
                        btn.setText("跳过" + now + "s");
                    }
                    if (stop == true) {
                        // 点击了“立即前往”、“跳过”按钮
                    } else {
                        if (now < 1) {
                            // The timer can fire after the fragment has left its activity, so the
                            // closing steps are skipped when getActivity() is null.
                            if (getActivity() != null) {
                                Log.sysStart("Application welcome!!!");

                                rlGuideView.setVisibility(View.GONE);
                                // Resetting splashState to 0 means a later initView() takes the
                                // no-guide branch; the guide buttons in onClick do the same.
                                MainActivity.splashState = 0;
                                Intent intent = new Intent("MainActivity");
                                intent.putExtra("tabBarHidden", false);
                                getActivity().sendBroadcast(intent);

                                // 退出全屏
                                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            }
                        } else {
                            Log.sysStart("Application ---" + now + "---");
                        }
                    }
                }
            }
        });
    }

    /**
     * Creates the HTTP and navigation helpers before the two requests that use them, binds the
     * shop grid adapter and starts both loads.
     */
    private void initData() {
        hs = new HttpServ(mContext);
        sas = new StartAtyServ(mContext);
        // Each grid cell shows the shop image and name plus a discount label assembled from styled
        // text spans; tapping a cell opens that shop's detail by its code.
        adapter = new BaseAdapter<HomeShopperBean>(mContext, R.layout.home_selectedshopper_item) {

            // Computed once per adapter instead of per cell: 14sp converted to pixels for the
            // integer part of the discount.
            private final int _14sp = DensityUtil.sp2px(mContext, 14);

            @Override
            public void getItemView(View v, final List<HomeShopperBean> list, final int position) {
                ImageView iv = (ImageView) findView(v, R.id.iv);
                TextView tv_name = (TextView) findView(v, R.id.tv_name);
                TextView tv_discount = (TextView) findView(v, R.id.tv_discount);

                ImageUtils.displayImage(list.get(position).imgUrl, iv);
                tv_name.setText(list.get(position).name);
                String discount = list.get(position).discount;
                int type = list.get(position).type;
                // Type 0 always shows "尽享优惠"; types 1 and 2 show a discount only when the value is
                // not exactly 10, since getHomeData() stores "10" for shops without a discount.
                if (type == 0) {// 尽享优惠
                    tv_discount.setText(TextUtil.getText("尽享优惠", -1, mainColor));
                } else {
                    // 不是10折时才有打折信息
                    if (Double.valueOf(discount) != 10) {
                        // Example: discount "8.5" with type 1 renders "优惠买单", then "8" at 14sp in
                        // the main color, ".5" in the main color at default size, then "折起"; a
                        // value without a dot is appended whole at 14sp.
                        int i = discount.indexOf(".");
                        // 整数部分用大号字体，折扣数字用主题色
                        tv_discount.setText(TextUtil.getText(type == 1 ? "优惠买单" : "联名卡", -1));
                        if (i != -1) {
                            tv_discount.append(TextUtil.getText(discount.substring(0, i), _14sp, mainColor));
                            tv_discount.append(TextUtil.getText(discount.substring(i), -1, mainColor));
                        } else {
                            tv_discount.append(TextUtil.getText(discount, _14sp, mainColor));
                        }
                        tv_discount.append(TextUtil.getText("折起", -1));
                    } else {
                        tv_discount.setText(TextUtil.getText("尽享优惠", -1, mainColor));
                    }
                }
                // setOnClickListener replaces the previous listener on every bind, so a tap always
                // opens the shop last drawn into this view.
                v.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        sas.goShopDetail(list.get(position).code);
                    }
                });
            }
        };
        gv_shopper.setAdapter(adapter);
        // getHomeData() picks the message icon color from the carousel's visibility when its
        // response is handled, and makeAdData() also whitens that icon when there are no ads.
        getADData();
        // 获取用户感信息。比如：消息数量等
        getHomeData();
    }

    /**
     * Registers this fragment as click handler, ties the inner scroll position to the second
     * header's fade, and turns pull-to-refresh into a delayed reload of both requests.
     */
    private void addEvent() {
        ll_addr.setOnClickListener(this);
        et_search.setOnClickListener(this);
        ll_search.setOnClickListener(this);
        iv_kefu.setOnClickListener(this);
        iv_xiaoxi.setOnClickListener(this);
        iv_saoyisao_white.setOnClickListener(this);
        iv_lianmingka.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        iv_kefu2.setOnClickListener(this);
        iv_xiaoxi2.setOnClickListener(this);
        ll_saosao.setOnClickListener(this);
        ll_vippay.setOnClickListener(this);
        ll_huimai.setOnClickListener(this);
        ll_fast_credit.setOnClickListener(this);
        ll_fujin.setOnClickListener(this);
        ll_cheyouhui_more.setOnClickListener(this);
        ll_xiche.setOnClickListener(this);
        ll_weioxiubaoyang.setOnClickListener(this);
        ll_huanluntai.setOnClickListener(this);
        ll_jiayou.setOnClickListener(this);
        ll_qicheanjie.setOnClickListener(this);
        ll_jingxuanshangjia_more.setOnClickListener(this);
        MyScrollView scrollView = mPullRefreshScrollView.getRefreshableView();
        scrollView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
                // The carousel only counts toward the fade threshold while it is visible, so
                // without ads the fade runs over the height of the shortcut bar from the top.
                float ad_view_h;
                if (slideShowView.getVisibility() == View.VISIBLE) {
                    ad_view_h = slideShowView.getHeight();
                } else {
                    ad_view_h = 0;
                }
                float ll_hot_buttonbar_h = ll_hot_buttonbar.getHeight();

                // Example: a 300px carousel and a 200px shortcut bar give no second header for y
                // below 300, alpha (400 - 300) / 200 = 0.5 at y = 400, and full opacity from y =
                // 500.
                if (y < ad_view_h) {
                    ll_title2.setVisibility(View.GONE);
                    ll_title2.setAlpha(0);
                } else if (y < ad_view_h + ll_hot_buttonbar_h) {
                    ll_title2.setVisibility(View.VISIBLE);
                    ll_title2.setAlpha(((y - ad_view_h) / ll_hot_buttonbar_h));
                    // Without a carousel the bar is also hidden while its alpha is under 0.5, the
                    // same condition under which onClick ignores the second header's icons.
                    if (ad_view_h == 0) {
                        // 滑动广告消失，快捷方式向上个移动效果。
                        // 透明度不足一半时隐藏
                        if (ll_title2.getAlpha() < 0.5) {
                            ll_title2.setVisibility(View.GONE);
                        } else {// 否则显示
                            ll_title2.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    ll_title2.setVisibility(View.VISIBLE);
                    ll_title2.setAlpha(1);
                }
            }

        });
        // The refresh callback does not fetch directly; GetDataTask waits first, then ends the
        // refresh animation and reloads.
        mPullRefreshScrollView.setOnRefreshListener(new OnRefreshListener<MyScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<MyScrollView> refreshView) {
                // A new task object is needed for every pull, because an AsyncTask instance can
                // only be executed once.
                new GetDataTask().execute();
            }
        });
    }

    /**
     * Waits about 500 ms on a background thread and returns null; onPostExecute then runs on the
     * main thread, where the view calls and the two reloads have to happen.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        // 后台处理部分
        @Override
        protected String[] doInBackground(Void... params) {
            // Simulates a background job.
            try {
                // An interrupt only ends the wait early; the reload still follows.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            return null;
        }

        // 根据AsyncTask的原理，onPostExecute里的result的值就是doInBackground()的返回值
        @Override
        protected void onPostExecute(String[] result) {
            // 取消正在刷新，并重新加载数据
            mPullRefreshScrollView.onRefreshComplete();
            // The refresh indicator is closed before these requests are sent, so it does not wait
            // for their responses.
            getADData();
            getHomeData();
            super.onPostExecute(result);
        }
    }

    /**
     * Parses the ad JSON array into three parallel lists that share one index per ad, then hands
     * them to the carousel, or hides it when the array is empty. A malformed response is caught
     * and printed, leaving the carousel as it was.
     */
    private void makeAdData(String result) {
        try {
            JSONArray jArray = new JSONArray(result);

            ArrayList<String> goodsImgUrls = new ArrayList<String>();
            ArrayList<String> urls = new ArrayList<String>();
            ArrayList<String> names = new ArrayList<String>();

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObject = jArray.getJSONObject(i);
                String imgUrl = jObject.optString("pic");
                String url = jObject.optString("url");
                if (url == null || url.length() < 12) {
                    url = null;
                }
                goodsImgUrls.add(imgUrl);
                urls.add(url);
                names.add(jObject.optString("name"));
            }
            // With ads the first header turns transparent over the carousel; without them the
            // carousel is removed and the message icon turns white.
            if (jArray.length() > 0) {
                slideShowView.init(goodsImgUrls, urls, names);
                slideShowView.setVisibility(View.VISIBLE);
                ll_title1.setBackgroundResource(android.R.color.transparent);
            } else {
                slideShowView.setVisibility(View.GONE);
                inl_xiaoxi.setColor(Color.WHITE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops carousel playback before each request; makeAdData() initialises it again when the
     * response contains ads.
     */
    private void getADData() {
        if (slideShowView != null) {
            slideShowView.stopPlay();
        }

        String url = UrlUtils.getInstance().GetBankActivityList();
        hs.getHttp2(url, false, new HttpResponseOld() {

            @Override
            public void successOld(int what, String response) {
                makeAdData(response);
            }

            // ll_title1 is made visible from end() rather than successOld(), so showing it does
            // not depend on the ad data parsing.
            @Override
            public void end(int what) {
                super.end(what);
                ll_title1.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 获取用户感信息
     */
    private void getHomeData() {
        // One response carries the message flag, membership-card count, service phone, city list
        // and featured shops; two separate try blocks let the shop list load even when the account
        // and city part throws a JSONException.
        String url = UrlUtils.getInstance().getHomeData();
        hs.getHttp2(url, false, new HttpResponse() {

            @Override
            public void success(int what, JSONObject data) {

                try {
                    boolean hasNewMsg = getValue("N", data, "hasNewMsg").equals("Y");
                    int mbNum = getValue(0, data, "mbNum"); // 会员卡数量

                    // 无广告时消息为白色
                    if (slideShowView.getVisibility() == View.GONE) {
                        inl_xiaoxi.setColor(Color.WHITE);
                    } else {
                        inl_xiaoxi.setColor(mainColor);
                    }

                    // The second header always uses a white indicator, whatever the carousel
                    // state.
                    inl_xiaoxi2.setColor(Color.WHITE);

                    // Both message indicators get the same value, and a new message is only
                    // flagged for a logged-in user; the card count on inl_vippay is likewise shown
                    // only after login.
                    inl_xiaoxi.setNumber(hasNewMsg && User.isLogin ? -2 : -3);
                    inl_xiaoxi2.setNumber(hasNewMsg && User.isLogin ? -2 : -3);
                    // 未登录时不显示会员卡数量
                    inl_vippay.setNumber(User.isLogin ? mbNum : -3);

                    kefuTelephone = getValue(data, "telephone");
                    JSONArray array = getJArray(data, "cityList");
                    // Utils.cityList is a shared static list; it is cleared and refilled in place
                    // rather than replaced, so any holder of the same list object sees the new
                    // cities.
                    if (Utils.cityList == null) {
                        Utils.cityList = new ArrayList<CityModel>();
                    } else {
                        Utils.cityList.clear();
                    }

                    // 先初始化为空，再填充数据
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject j = array.getJSONObject(i);
                        String code = getValue(j, "code");
                        String name = getValue(j, "name");

                        CityModel model = new CityModel();
                        model.code = code;
                        model.name = name;

                        Utils.cityList.add(model);
                    }
                    // 没有返回任何地区时，地区设为“全部”
                    if (array.length() == 0) {
                        // An empty city list resets the area to "全部" with code "0" both in memory
                        // and in "userArea", the same default onResume() falls back to.
                        User.areaName = "全部";
                        User.areaCode = "0";
                        tv_addr.setText("全部");
                        SharedPreferences sp = mContext.getSharedPreferences("userArea",
                                Context.MODE_PRIVATE);
                        Editor editor = sp.edit();
                        editor.putString("areaName", User.areaName);
                        editor.putString("areaCode", User.areaCode);
                        editor.commit();
                    }

                    // Runs after the list is rebuilt, so the switch check compares
                    // AppState.address against the cities from this response.
                    HomeFrgm.this.location();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    List<HomeShopperBean> list = new ArrayList<HomeShopperBean>();
                    JSONArray array = getJArray(data, "shopList");
                    for (int i = 0; i < array.length(); i++) {
                        HomeShopperBean bean = new HomeShopperBean();
                        JSONObject j = array.getJSONObject(i);
                        bean.code = getValue(j, "code");
                        bean.imgUrl = getValue(j, "imgUrl");
                        bean.name = getValue(j, "name");
                        // Example: a server discount of 0.85 becomes 0.85 × 10 = 8.5 and is
                        // formatted with "0.0" to "8.5"; an empty discount stores "10", which the
                        // adapter shows as "尽享优惠".
                        if (getValue("", j, "discount").length() == 0) {
                            bean.discount = "10";
                        } else {
                            bean.discount = MathUtils.format(getValue(1d, j, "discount") * 10, "0.0");
                        }
                        // "01" maps to type 1 and "02" to type 2; an empty code or any other value
                        // falls back to type 0.
                        String discountTypeDesc = getValue(j, "discountTypeDesc");
                        if ("".equals(discountTypeDesc)) {
                            bean.type = 0;
                        } else if ("01".equals(discountTypeDesc)) {
                            bean.type = 1;
                        } else if ("02".equals(discountTypeDesc)) {
                            bean.type = 2;
                        } else {
                            bean.type = 0;
                        }
                        list.add(bean);
                    }
                    // The grid only changes here, after every shop has parsed; a JSONException
                    // part way through leaves the previous list showing.
                    adapter.setList(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Only defers to the base handling; neither the grid nor the city data is touched on
            // error.
            @Override
            public void error(int what, int errorCode, String msg) {
                super.error(what, errorCode, msg);
            }
        });
    }

    /**
     * Handles every registered view behind a rapid-click filter. Icons under the alpha rule do
     * nothing while ll_title2 is below half alpha and the carousel is not visible, and entries
     * that need an account send a logged-out user to login with "01".
     */
    @Override
    public void onClick(View v) {
        if (DebounceUtils.isRapidClick()) {
            // 短时间内快速点击，忽略
        } else {
            Intent intent;
            switch (v.getId()) {
                case R.id.ll_addr:
                    intent = new Intent(getActivity(), CitiesActivity.class);
                    startActivity(intent);
                    break;
                // Both message icons share this case; only iv_xiaoxi2 is subject to the alpha
                // rule.
                case R.id.iv_xiaoxi:
                case R.id.iv_xiaoxi2:
                    if (v.getId() == R.id.iv_xiaoxi2
                            && ((ll_title2.getAlpha() < 0.5) && slideShowView.getVisibility() != View.VISIBLE)) {
                        break;
                    }
                    if (!User.isLogin) {
                        T.showShort(getActivity(), "请登录");
                        sas.goLogin("01");
                        break;
                    }
                    intent = new Intent(getActivity(), MessageActivity.class);
                    startActivity(intent);
                    break;
                // There is no break after the check: a usable iv_search falls through to the same
                // sas.goSearch() as the search box.
                case R.id.iv_search:
                    if (((ll_title2.getAlpha() < 0.5) && slideShowView.getVisibility() != View.VISIBLE)) {
                        break;
                    }
                case R.id.et_search:
                case R.id.ll_search:
                    sas.goSearch();
                    break;
                case R.id.iv_kefu:
                case R.id.iv_kefu2:
                    if (v.getId() == R.id.iv_kefu2
                            && ((ll_title2.getAlpha() < 0.5) && slideShowView.getVisibility() != View.VISIBLE)) {
                        break;
                    }
                    // Before the home-data response has supplied a number, this message is shown
                    // instead of the dialer.
                    if (kefuTelephone == null || "".equals(kefuTelephone.trim())) {
                        T.showShort(mContext, "电话号码有误");
                        break;
                    }
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call.
                    intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + kefuTelephone));
                    startActivity(intent);
                    break;
                // ll_saosao opens the scanner without the alpha rule, while iv_saoyisao_white
                // opens the same scanner only when the rule allows; both use
                // REQUEST_CODE_SCAN_HOME so onActivityResult picks up the result.
                case R.id.ll_saosao:
                    // -->> 扫一扫
                    intent = new Intent(getActivity(), CaptureActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SCAN_HOME);
                    break;
                case R.id.ll_vippay:
                    if (!User.isLogin) {
                        T.showShort(getActivity(), "请登录");
                        sas.goLogin("01");
                        break;
                    }
                    // Accounts whose userType is "03" are turned away with a message asking for a
                    // personal login; iv_lianmingka repeats the same checks and opens the same
                    // MyMembershipCardListAty.
                    if ("03".equals(user.userType)) {
                        T.showShort(getActivity(), "请退出当前商户账户，以个人身份登录");
                        break;
                    }
                    // -->> 到店缴费
                    startActivity(new Intent(getActivity(), MyMembershipCardListAty.class));
                    break;
                case R.id.iv_saoyisao_white:
                    if (((ll_title2.getAlpha() < 0.5) && slideShowView.getVisibility() != View.VISIBLE)) {
                        break;
                    }
                    // -->> 扫一扫
                    intent = new Intent(getActivity(), CaptureActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SCAN_HOME);
                    break;
                case R.id.iv_lianmingka:
                    if (((ll_title2.getAlpha() < 0.5) && slideShowView.getVisibility() != View.VISIBLE)) {
                        break;
                    }
                    if (!User.isLogin) {
                        T.showShort(getActivity(), "请登录");
                        sas.goLogin("01");
                        break;
                    }
                    if ("03".equals(user.userType)) {
                        T.showShort(getActivity(), "请退出当前商户账户，以个人身份登录");
                        break;
                    }
                    // 会员卡
                    startActivity(new Intent(getActivity(), MyMembershipCardListAty.class));
                    break;
                // ll_huimai and ll_cheyouhui_more open the same car-service shop list with an
                // empty category.
                case R.id.ll_huimai:
                    sas.goShopListCarFriend("", "汽车服务商家");
                    break;
                // The two loan entries differ only in the first argument, 1 here and 3 for
                // ll_qicheanjie; both require login.
                case R.id.ll_fast_credit:
                    if (!User.isLogin) {
                        T.showShort(getActivity(), "请登录");
                        sas.goLogin("01");
                        break;
                    }
                    sas.goFastApplyLoan(1, 1);
                    break;
                // ll_fujin and ll_jingxuanshangjia_more both open goShopList(1, "").
                case R.id.ll_fujin:
                    sas.goShopList(1, "");
                    break;
                case R.id.ll_cheyouhui_more:
                    sas.goShopListCarFriend("", "汽车服务商家");
                    break;
                // The four service tiles open the car-service list filtered by category codes "01"
                // to "04".
                case R.id.ll_xiche:
                    sas.goShopListCarFriend("01", "汽车服务商家");
                    break;
                case R.id.ll_weioxiubaoyang:
                    sas.goShopListCarFriend("02", "汽车服务商家");
                    break;
                case R.id.ll_huanluntai:
                    sas.goShopListCarFriend("03", "汽车服务商家");
                    break;
                case R.id.ll_jiayou:
                    sas.goShopListCarFriend("04", "汽车服务商家");
                    break;
                case R.id.ll_qicheanjie:
                    if (!User.isLogin) {
                        T.showShort(getActivity(), "请登录");
                        sas.goLogin("01");
                        break;
                    }
                    sas.goFastApplyLoan(3, 1);
                    break;
                case R.id.ll_jingxuanshangjia_more:
                    sas.goShopList(1, "");
                    break;
                // Both guide buttons set stop first so the running countdown will not close the
                // guide again; btnGoNow additionally opens the joint-card shop list with
                // goShopList(2, ...), and the closing steps mirror gotoNextPage().
                case R.id.btnGoNow:
                    stop = true;
                    sas.goShopList(2, "电子联名卡商家");
                    MainActivity.splashState = 0;
                    rlGuideView.setVisibility(View.GONE);
                    intent = new Intent("MainActivity");
                    intent.putExtra("tabBarHidden", false);
                    getActivity().sendBroadcast(intent);

                    // 退出全屏
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    break;
                case R.id.btn:
                    stop = true;
                    rlGuideView.setVisibility(View.GONE);
                    MainActivity.splashState = 0;
                    intent = new Intent("MainActivity");
                    intent.putExtra("tabBarHidden", false);
                    getActivity().sendBroadcast(intent);

                    // 退出全屏
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    break;
            }
        }
    }


    /**
     * Acts only on a successful result for REQUEST_CODE_SCAN_HOME: the scanned text goes to
     * CaptureSaoQRServ.saoAll, and a false return shows a prompt to scan a valid code. Cancelled
     * scans and other request codes only reach the super call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SCAN_HOME) {

            switch (resultCode) {
                case Activity.RESULT_OK:
                    String codedContent = data.getStringExtra(DECODED_CONTENT_KEY);
                    boolean b = new CaptureSaoQRServ(mContext).saoAll(codedContent);
                    if (!b) {
                        T.showShort(getActivity(), "请扫描有效的二维码");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Row model for the shop grid, filled in getHomeData(); discount holds a string such as "8.5"
     * or the "10" used for no discount, and type selects the label branch in the adapter.
     */
    private class HomeShopperBean {
        public String code;// 商户编号
        public String imgUrl;// 背景图片地址
        public String name;// 名称
        public String discount;// 折扣率
        public int type;// 优惠信息 0 尽享优惠, 1 优惠买单, 2 联名卡
    }

    /**
     * Offers at most one city switch per call: it scans Utils.cityList for the first city whose
     * name occurs in AppState.address and differs from User.areaName, records it in
     * Utils.cityName/cityCode and opens the dialog. Nothing happens while User.cityDialogCanShow
     * is false, the list is empty or no address is known; exceptions are printed.
     */
    private void location() {

        try {
            if (User.cityDialogCanShow && (Utils.cityList != null) && (Utils.cityList.size() > 0)) {
                for (int j = 0; j < Utils.cityList.size(); j++) {
                    if (AppState.address != null) {
                        if (AppState.address.contains(Utils.cityList.get(j).name)) {
                            if (!User.areaName.equals(Utils.cityList.get(j).name)) {
                                Utils.cityName = Utils.cityList.get(j).name;
                                Utils.cityCode = Utils.cityList.get(j).code;
                                // Cleared before the dialog opens so a second location() call,
                                // from the next onResume or home-data response, does not open
                                // another prompt.
                                User.cityDialogCanShow = false;
                                showCertificationDialog();
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirmation dialog for the city found by location(). Cancel keeps cityDialogCanShow false,
     * so no further prompt appears until it is set true again; confirm re-enables prompts,
     * switches the area to Utils.cityName/cityCode, saves it to "userArea" and updates the header
     * label.
     */
    private void showCertificationDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(mContext);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                User.cityDialogCanShow = false;
                dialog.dismiss();
            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                User.cityDialogCanShow = true;
                // 切换地址
                User.areaName = Utils.cityName;
                User.areaCode = Utils.cityCode;

                SharedPreferences sp = mContext.getSharedPreferences("userArea", Context.MODE_PRIVATE);
                Editor editor = sp.edit();
                editor.putString("areaName", User.areaName);
                editor.putString("areaCode", User.areaCode);
                // commit() writes synchronously, so the saved area is stored before the dialog
                // closes.
                editor.commit();

                tv_addr.setText(User.areaName);

                dialog.dismiss();

            }
        });
        String content = "您当前位置发生变化，是否切换到 " + Utils.cityName;

        CommonDialog notice_dialog = builder.setTitle(content).buildDialog(R.layout.dialog_certificate_layout, R.id.ivContent, R.id.sure_tv,
                R.id.cancel_tv);
        notice_dialog.show();
    }

    /**
     * Only delegates to the base class; the guide countdown and pending requests are not stopped
     * here.
     */
    @Override
    public void onStop() {
        super.onStop();
    }
}
