/*
 * Fills a static about screen: onCreate inflates the layout, binds the back button and text views,
 * then sets the version and text built from the configured app name.
 */
package com.galnovia.jcnsyh.user.aboutus.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.AppConfig2;
import com.galnovia.jcnsyh.utils.ScreenUtil;

public class AboutUsActivity extends BaseActivity {
    private TextView titleText;
    private TextView nameText;
    private TextView bottomNameText;
    private TextView contentText;
    /**
     * Read once when the instance is constructed; every string below that includes the name uses
     * this copy.
     */
    private String appName = AppConfig2.AppNames.appName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        // Must precede populateViews, which dereferences the fields assigned here; reversing them
        // throws NullPointerException.
        bindViews();
        populateViews();
    }

    private void populateViews() {
        titleText.setText("关于我们");
        // Shows the version name from ScreenUtil, not the app name.
        nameText.setText(ScreenUtil.getVersionName(this));
        // Four leading tabs indent the paragraph's first line.
        contentText.setText("\t\t\t\t"+appName+"e生活平台为"+appName+"与示例数码公司联手打造，整合了"+appName+"的商户、消费者，" +
                "通过构建本地商圈，为本地居民提供了涵盖扫码支付、积分、消费打折、投资理财、手机申贷等功能的\"一站式\"、\"全透明\"、\"全方位\"的" +
                "综合互联网金融服务。");
        bottomNameText.setText("Copyright©"+appName+"&示例数码");
    }

    private void bindViews() {
        findViewById(R.id.surrounding_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen, returning to the previous activity.
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.title);
        nameText = (TextView) findViewById(R.id.tv_name);
        bottomNameText = (TextView) findViewById(R.id.tv_bottom_name);
        contentText = (TextView) findViewById(R.id.tv_content);
    }
}
