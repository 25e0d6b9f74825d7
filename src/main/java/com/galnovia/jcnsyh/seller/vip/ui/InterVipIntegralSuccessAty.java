/*
 * Shows the outcome of a point import from intent extras: result code, phone, imported amount and
 * balance. The result code picks one of three layouts, and only code 1 fills in the amount and a
 * two-row list of balance and phone. The action text always reopens InterVipIntegralAty and closes
 * this page.
 */
package com.galnovia.jcnsyh.seller.vip.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.adapter.pair.KeyValue;
import com.galnovia.jcnsyh.uicommon.adapter.pair.KeyValueAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 导入积分成功和失败页面
 */
public class InterVipIntegralSuccessAty extends BaseActivity {

    private Context context;

    private ImageView resultImage;
    private TextView resultText;
    private TextView descText;
    private TextView moneyText;
    private TextView actionText;
    private LinearLayout infoLayout;
    private ListView infoList;


    /**
     * 1 means success with details, 2 failure, 3 completed; any other value sets no image or text.
     */
    private int resultType;
    private String telephone;
    private String integral;
    private String score;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_intervipintegral_sueess);
        context = this;

        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        resultImage = (ImageView) findViewById(R.id.iv_result);
        resultText = (TextView) findViewById(R.id.tv_result);
        descText = (TextView) findViewById(R.id.tv_desc);
        moneyText = (TextView) findViewById(R.id.tv_money);
        actionText = (TextView) findViewById(R.id.tbtn);
        infoLayout = (LinearLayout) findViewById(R.id.ll_info);
        infoList = (ListView) findViewById(R.id.lv_info);

    }

    private void initData() {
        // A missing result extra defaults to 3, which shows the completed state without details.
        resultType = getIntent().getIntExtra("result", 3);
        telephone = getIntent().getStringExtra("telephone");
        integral = getIntent().getStringExtra("integral");
        score = getIntent().getStringExtra("score");
        switch (resultType) {
            case 1:// 导入积分 积分余额
                resultImage.setImageResource(R.drawable.icon_pay_success);
                resultText.setText("导入成功");
                actionText.setText("继续导入");
                moneyText.setText(integral);
                // Only this case makes the description, amount and info list visible; cases 2 and
                // 3 leave them as the layout defines them.
                descText.setVisibility(View.VISIBLE);
                moneyText.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.VISIBLE);
                List<KeyValue> list = new ArrayList<>();
                // Balance and phone are wrapped in font tags so that each value renders in its own
                // colour in the key/value rows.
                String scoreHtml = "<font color='#ff9e00'>" + score + "</font>";
                String telephoneHtml2 = "<font color='#88888d'>" + telephone + "</font>";
                list.add(new KeyValue("积分余额", Html.fromHtml(scoreHtml)));
                list.add(new KeyValue("手机号", Html.fromHtml(telephoneHtml2)));

                KeyValueAdapter adapter = new KeyValueAdapter(context, list);
                // 10 dp, converted to pixels, pads all four sides of the list.
                int padding = DensityUtil.dpToPx(10.0F);
                infoList.setPadding(padding, padding, padding, padding);
                infoList.setAdapter(adapter);
                break;
            case 2:// 导入失败
                resultImage.setImageResource(R.drawable.icon_pay_fail);
                resultText.setText("导入失败");
                actionText.setText("重新导入");
                break;
            case 3:// 导入完成
                resultImage.setImageResource(R.drawable.icon_pay_success);
                resultText.setText("导入完成");
                actionText.setText("继续导入");
                break;

            default:
                break;
        }
    }

    private void initListeners() {
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new import form and finishes this page, so pressing back does not
                // return to the result.
                Intent intent = new Intent(context, InterVipIntegralAty.class);
                startActivity(intent);
                finish();
            }
        });
    }

}
