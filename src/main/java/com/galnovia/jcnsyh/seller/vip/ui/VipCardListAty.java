/*
 * Lists member cards page by page and opens the card-adding screen on request. initData builds a
 * PagedListLoader from the list view, the adapter and a data source. The data source's parseList
 * returns the vipCards rows and, as a side effect, fills cardLevelNames from cardLevels. That
 * array is handed to VipCardAddAty when the add button is tapped, so it carries the levels from
 * the latest parsed response. A registered action restarts the loader, reloading the list whenever
 * that intent is received.
 */
package com.galnovia.jcnsyh.seller.vip.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.seller.vip.adapter.MemberCardAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.paging.PageDataSource;
import com.galnovia.jcnsyh.utils.paging.PagedListLoader;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.LoadFrameLayout;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipCardListAty extends BaseActivity {

    private RelativeLayout titleLayout;
    private ImageButton backButton;
    private TextView addCardView;
    private PullToRefreshListView cardListView;
    private LoadFrameLayout loadFrameLayout;

    private MemberCardAdapter cardAdapter;
    private PagedListLoader pageLoader;
    /**
     * cardLevels array from the most recent parsed response.
     */
    private JSONArray levelArray = null;
    /**
     * Level names passed to the add screen; null until the first response is parsed, then an array
     * that may be empty.
     */
    String[] cardLevelNames =null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_vipcard_list);
        initViews();
        initData();

        // When an intent with this action arrives, the loader is restarted to fetch the list
        // again.
        registerAction(new Intent("com.galnovia.jcnsyh.seller.vip.ui.VipCardListAty"), new ActionCallback() {
            @Override
            public void onAction(Intent intent) {
                pageLoader.start();
            }
        });
    }

    public void back(View view){
        finish();
    }

    private void initViews(){
        titleLayout = (RelativeLayout) findViewById(R.id.ll_tit);
        backButton = (ImageButton) findViewById(R.id.capture_imageview_back);
        addCardView = (TextView) findViewById(R.id.tv_sure);

        cardListView = (PullToRefreshListView) findViewById(R.id.lv_production);
        loadFrameLayout = (LoadFrameLayout) findViewById(R.id.lfl);// 中间加载
    }

    private void initData(){
        cardAdapter = new MemberCardAdapter(context);
        cardListView.setAdapter(cardAdapter);

        // The loader issues the requests and handles paging; it calls parseList with each response
        // and uses the returned list as the adapter's rows.
        pageLoader = PagedListLoader.create(cardListView, cardAdapter, new PageDataSource() {
            @Override
            public List parseList(JSONObject response) throws JSONException {
                JSONArray vipCards = ResponseCallback.getArray(response,"vipCards");
                levelArray = ResponseCallback.getArray(response,"cardLevels");

                // Covers both a null result and an empty array; in either case the add screen
                // receives an empty array.
                if (levelArray != null && levelArray.length() > 0) {
                    cardLevelNames = new String[levelArray.length()];

                    // Any failure, such as an entry whose cardLevelValue is missing or not a
                    // String, ends the loop and leaves the later slots null.
                    try {
                        for (int i = 0; i < levelArray.length(); i++) {

                            JSONObject jo = levelArray.getJSONObject(i);
                            cardLevelNames[i] = (String) jo.get("cardLevelValue");
                        }
                    } catch (Exception e) {
                    }

                }else {
                    cardLevelNames = new String[0];
                }


                // Only the vipCards rows go to the adapter; the level data stays in the fields.
                return ResponseCallback.toMapList(vipCards);
            }
        });
        pageLoader.setUrl(ServerUrls.OrderUrls.queryServiceTypePaymentRequest);
        pageLoader.setLoadFrame(loadFrameLayout);
        // start issues the first request; the registered action in onCreate calls it again later.
        pageLoader.start();

        // The activity itself is the listener for both buttons, and onViewClicked tells them apart
        // by id.
        addCardView.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }

    @Override
    protected void onViewClicked(View v, int id) {
        if (id == R.id.tv_sure) {

            Intent intent = new Intent();
            intent.setClass(context, VipCardAddAty.class);
            // The names travel under the key cardLeves, exactly as spelled here, so the reader
            // must use the same key.
            intent.putExtra("cardLeves", cardLevelNames);
            context.startActivity(intent);
        }else if (id == R.id.capture_imageview_back){

            apiClient.release();
            finish();
        }
    }
}
