/*
 * Shows a store's position, read from the intent extras, as a marker on a Baidu map, and tracks
 * the device's position with a second marker. onCreate reads the extras, builds the map and the
 * store marker, wires the back button and the mode radio group, then starts a background thread
 * that posts a message every 200 ms. The main-thread handler reads the shared Utils.latlon fix and
 * moves the user marker, recentring the map only in follow mode. onDestroy clears isTrue to end
 * that loop and sets Utils.isGpsActivityOver so that messages still queued are ignored.
 */
package com.galnovia.jcnsyh.uicommon.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.Utils;

import java.util.ArrayList;

public class ShowLocationOnMapActivity extends BaseActivity {
    private MapView mMapView;
    private ShowLocationOnMapActivity instance = this;
    private BaiduMap mBaiduMap;
    private Marker mMarkerA;
    /**
     * Icon for the store marker; onDestroy recycles it.
     */
    private BitmapDescriptor bdA = BitmapDescriptorFactory
            .fromResource(R.drawable.map_store);
    /**
     * Created by drawLocation on the first fix and only moved on later fixes.
     */
    private Marker mMarkerFollow = null;
    private BitmapDescriptor bitMapFollow = BitmapDescriptorFactory
            .fromResource(R.drawable.icon_geo);
    /**
     * Set by the radio group: true recentres the map on every fix, false leaves the camera where
     * the user put it.
     */
    private boolean isFollow = false;

    private RadioButton rb_normal;
    private LinearLayout ll_back;
    private RadioGroup.OnCheckedChangeListener radioButtonListener;
    private String outDetailsll;
    /**
     * Parsed from the "ll" extra in initBundle; initOverlay and showDetail need both values set.
     */
    private Double outDetailsLongitude;
    private Double outDetailsLatitude;
    private String outDetailsName;
    private String outDetailsAdrressStr;
    private TextView tv_name;
    private TextView tv_address;
    /**
     * Latest device fix; it stays null until the handler receives one, which location checks for.
     */
    private LatLng locationLL;

    /**
     * 刷新到当前位置的操作
     */
    private boolean isTrue = true;// 运行移动到用户当前位置的runable是否持续运行的标志
    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * activity (the main thread), and drawLocation runs there rather than on the polling thread.
     */
    @SuppressLint("HandlerLeak")
    Handler gpsHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // After onDestroy sets this flag, messages that are already queued fall through here
            // without touching the map.
            if (!Utils.isGpsActivityOver) {
                if (Utils.latlon != null) {
                    // Utils.latlon is read with index 0 as latitude and index 1 as longitude,
                    // which matches LatLng(lat, lng).
                    locationLL = new LatLng(Utils.latlon[0],
                            Utils.latlon[1]);
                    drawLocation(isFollow);
                }
            }
        }

        ;
    };

    public class MyThread implements Runnable {
        @Override
        public void run() {
            // isTrue is checked after each send, so once onDestroy clears it the thread posts at
            // most one more message and then exits.
            while (isTrue) {
                try {
                    Thread.sleep(200);
                    // Only what = 1 is ever sent, and the handler does not inspect what.
                    Message message = new Message();
                    message.what = 1;
                    gpsHandler.sendMessage(message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overlay);

        // initBundle must run first because initView draws the store marker from the parsed
        // coordinates; initListener in turn needs the ll_back view that initView finds.
        initBundle();
        initView();
        initListener();
        initRadioGroup();
        //GPS界面的标志位被设置为false
        Utils.isGpsActivityOver = false;
        new Thread(new MyThread()).start();
    }

    private void initListener() {
        ll_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                instance.finish();
            }
        });
    }

    private void initView() {
        //地图
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // 对地图的缩放比例进行控制
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
        mBaiduMap.setMapStatus(msu);
        mMapView.showScaleControl(false);

        //欲显示商家的名称
        initOverlay();
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(outDetailsName);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_address.setText(outDetailsAdrressStr);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
    }

    private void initBundle() {

        Bundle detailsBundle = getIntent().getExtras();
        // "ll" is expected as "longitude,latitude"; for example "116.40,39.90" gives longitude
        // 116.40 and latitude 39.90, and initOverlay then passes them to LatLng as (39.90,
        // 116.40).
        outDetailsll = detailsBundle.getString("ll");
        outDetailsName = detailsBundle.getString("name");
        outDetailsAdrressStr = detailsBundle.getString("address");
        String[] jw = outDetailsll.split(",");
        if (jw[0] != null) {
            outDetailsLongitude = Double.valueOf(jw[0]);
        }
        if (jw[1] != null) {
            outDetailsLatitude = Double.valueOf(jw[1]);
        }
    }

    private void initRadioGroup() {
        RadioGroup group = (RadioGroup) this.findViewById(R.id.radio_group);
        rb_normal = (RadioButton) findViewById(R.id.rb_normal);

        // Only these two ids change isFollow; any other checked id leaves the mode as it was.
        radioButtonListener = new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_normal) {
                    isFollow = false;
                }
                if (checkedId == R.id.rb_follow) {
                    isFollow = true;
                }
            }
        };
        group.setOnCheckedChangeListener(radioButtonListener);
    }
    /**
     * The first call adds the follow marker at z-index 9, the same as the store marker, and later
     * calls only move it. When update is true, the map centre also pans to locationLL.
     */
    private void drawLocation(boolean update) {
        // 构建Marker图标
        if (mMarkerFollow == null) {
            OverlayOptions ooA = new MarkerOptions().position(locationLL)
                    .icon(bitMapFollow).zIndex(9).draggable(true);
            mMarkerFollow = (Marker) (mBaiduMap.addOverlay(ooA));
        } else {
            mMarkerFollow.setPosition(locationLL);
        }
        if (update) {
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(locationLL);
            mBaiduMap.setMapStatus(u);
        }

    }
    /**
     * 添加点
     */
    public void initOverlay() {
        // add marker overlay

        LatLng llA = new LatLng(outDetailsLatitude, outDetailsLongitude);

        OverlayOptions ooA = new MarkerOptions().position(llA).icon(bdA)
                .zIndex(9).draggable(true);
        mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
        ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
        giflist.add(bdA);

        // 设置覆盖物的位置(商家的经纬度)
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(llA);
        mBaiduMap.setMapStatus(u);
        mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
            public void onMarkerDrag(Marker marker) {
            }

            public void onMarkerDragEnd(Marker marker) {
            }

            public void onMarkerDragStart(Marker marker) {
            }
        });
    }


    private void showDetail() {
        // Does nothing until initOverlay has placed the store marker.
        if (mMarkerA != null) {
            // 设置覆盖物的位置(商家的经纬度)
            LatLng llA = new LatLng(outDetailsLatitude, outDetailsLongitude);
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(llA);
            mBaiduMap.setMapStatus(u);
        }
    }

    public void back(View view) {
        finish();
    }

    public void location(View view) {
        // Ignored until the first fix arrives; after that it redraws the user marker and pans to
        // it whatever the mode is.
        if (locationLL != null) {
            drawLocation(true);
        }
    }

    public void clickShop(View view) {
        // Switching to normal mode first keeps the next 200 ms tick from pulling the camera back
        // to the user after it centres on the store.
        rb_normal.setChecked(true);
        showDetail();
    }

    /**
     * 重新添加overlay
     *
     * @param view
     */
    public void resetOverlay(View view) {
        // Adds another store marker from the same extras coordinates and recentres the map on it.
        initOverlay();
    }

    @Override
    protected void onPause() {
        // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destroy()
        mMapView.onDestroy();
        // 回收 bitmap 资源
        bdA.recycle();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView = null;
        // Makes the handler drop any messages still queued after destruction.
        Utils.isGpsActivityOver = true;
        // Ends the polling loop in MyThread.
        isTrue = false;
        super.onDestroy();
    }

}
