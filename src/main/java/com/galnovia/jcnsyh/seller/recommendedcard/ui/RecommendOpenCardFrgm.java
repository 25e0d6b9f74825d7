/*
 * Shows the VIP cards that the current user's shop can recommend, one list row per card. initViews
 * runs three steps in order: it finds the ListView, attaches an adapter, and then requests the
 * cards through VIPServ using the user's shop code. The callback replaces the adapter's list. For
 * each row, getItemView fills a VIPView with the card's face, draws a QR code for a marketing URL
 * built from the card code and the user code, and writes the opening amount, the interest rate and
 * the holder count in the main color.
 */
package com.galnovia.jcnsyh.seller.recommendedcard.ui;

import android.view.View;
import android.webkit.ValueCallback;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.karics.library.zxing.encode.CodeCreator;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.model.VIPCardBean;
import com.galnovia.jcnsyh.serv.data.VIPServ;
import com.galnovia.jcnsyh.uicommon.adapter.BaseAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseFragment;
import com.galnovia.jcnsyh.utils.Config;
import com.galnovia.jcnsyh.utils.DensityUtil;
import com.galnovia.jcnsyh.utils.ImageUtils;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.ParamUtils;
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.utils.TextUtil;
import com.galnovia.jcnsyh.utils.url.UrlUtils;
import com.galnovia.jcnsyh.view.vip.VIPView;

import java.util.List;

/**
 * 商家推荐开通卡 列表
 */
public class RecommendOpenCardFrgm extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Created in initdata and refilled by setList each time the card query's callback fires.
     */
    private BaseAdapter<VIPCardBean> adapter;
    private ListView lv;

    @Override
    public int getLayoutId() {
        return R.layout.frgm_recommendopencard;
    }

    /**
     * initView must run first, because initdata and addEvent both use lv.
     */
    @Override
    public void initViews() {
        initView();
        initdata();
        addEvent();
    }

    private void initView() {
        lv = (ListView) findView(R.id.lv);
    }

    private void initdata() {
        // Each row is inflated from shopperrecommendopencard_item and bound by getItemView with
        // the card at that position.
        adapter = new BaseAdapter<VIPCardBean>(mContext,R.layout.shopperrecommendopencard_item) {

            @Override
            public void getItemView(View v, List<VIPCardBean> list, final int position) {
                VIPView vip_view = (VIPView) findView(v, R.id.vip_view);
                ImageView iv = (ImageView) findView(v, R.id.iv);
                TextView tv_qicunjine = (TextView) findView(v, R.id.tv_qicunjine);
                TextView tv_nianhuashouyilv = (TextView) findView(v, R.id.tv_nianhuashouyilv);
                TextView tv_bankarenshu = (TextView) findView(v, R.id.tv_bankarenshu);
                int level = Integer.valueOf(list.get(position).getCard_level());
                // The image URL stays empty when the card has no image name. Otherwise it is built
                // from Config.fileUrl, the shop code, the card code and the image name.
                String urlStr = "";
                if(!ParamUtils.isEmpty(list.get(position).getCard_img())){
                    urlStr = Config.fileUrl + "/upload/bank/shop/"+list.get(position).getShop_code()+"/vipcard/"+list.get(position).getCard_code()+"/imgs/"+list.get(position).getCard_img();
                }
                // The discount rate is multiplied by 10.0 and turned into a string, so 0.9 gives
                // "9.0". Only the first "VIP_" in the card code becomes "NO.", so "VIP_12" shows
                // as "NO.12".
                vip_view.init(list.get(position).getShop_name(), 10.0 * list.get(position).getDiscount_rate()+"",
                        list.get(position).getCard_code().replaceFirst("VIP_", "NO."), level, urlStr);
                try {
                    // The QR code encodes the marketing card URL with cardCode and userCode query
                    // parameters, so each scan carries both the card and the recommending user.
                    String url = UrlUtils.getInstance().marketingtShopVipCard()+"?cardCode="+list.get(position).getCard_code()+"&userCode="+user.code;
                    // 106 dp is converted to pixels and used for both sides, which makes the QR
                    // bitmap square.
                    int wh = DensityUtil.dip2px(106);
                    iv.setImageBitmap(CodeCreator.createQRCode(url, wh, wh));
                    iv.setTag("QR_" + url);
                    ImageUtils.previewImage(iv);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                int color = ColorUtils.getColorCompat(R.color.mainColor);
                tv_qicunjine.setText("充值金额");
                tv_qicunjine.append(TextUtil.getText("¥" + MathUtils.format(list.get(position).getMin_open_amt()), -1, color));
                String rate = MathUtils.format(list.get(position).getInterest_rate());
                // The rate line appears only when the formatted rate is not zero. Otherwise the
                // text is set to empty, so no rate label shows.
                if (!MathUtils.isZero(rate)) {
                    tv_nianhuashouyilv.setText("预期年化收益率");
                    tv_nianhuashouyilv.append(TextUtil.getText(rate + "%", -1, color));
                } else {
                    tv_nianhuashouyilv.setText("");
                }
                // The holder count is the colored part, followed by the plain suffix "人办卡".
                tv_bankarenshu.setText(TextUtil.getText(list.get(position).getHold_num()+"", -1, color));
                tv_bankarenshu.append("人办卡");
            }
        };
        lv.setAdapter(adapter);
        //查询店长可推荐会员卡
        VIPServ servvip = new VIPServ(mContext);
        // The list stays empty until this asynchronous query returns. Its result then replaces
        // whatever the adapter held.
        servvip.getOtherVipCard(user.shopCode, new ValueCallback<List<VIPCardBean>>() {
            @Override
            public void onReceiveValue(List<VIPCardBean> list) {
                adapter.setList(list);
            }
        });
    }

    private void addEvent() {
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

}
