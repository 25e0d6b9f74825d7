/*
 * Binds each member card, given as a string map, into an item_mymembercard row. It draws the card
 * face, lists the card's terms as colored HTML text, and enables the off-shelf, edit and delete
 * buttons according to flags in the map. Edit opens VipCardAddAty with a VipCardBean built from
 * the map. Off-shelf and delete first ask for confirmation in a dialog, then send a request with
 * the card code and an operation code, and reopen VipCardListAty in manage mode once the server
 * answers successfully. Tapping the row itself opens VipCardListAty for the row's applyCode.
 */
package com.galnovia.jcnsyh.seller.vip.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.seller.vip.bean.VipCardBean;
import com.galnovia.jcnsyh.seller.vip.ui.VipCardAddAty;
import com.galnovia.jcnsyh.seller.vip.ui.VipCardListAty;
import com.galnovia.jcnsyh.uicommon.adapter.BaseListAdapter;
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.CommonDialog;
import com.galnovia.jcnsyh.view.vip.VIPView2;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberCardAdapter extends BaseListAdapter<HashMap<String, String>> {

    public MemberCardAdapter(Context context) {
        super(context, R.layout.item_mymembercard);
    }

    @Override
    public void bindView(View convertView, List<HashMap<String, String>> items,
                         int position) {

        VIPView2 vipView = (VIPView2) findCachedView(convertView, R.id.v_vipcard);
        Button btnOn = (Button) findCachedView(convertView, R.id.btn_on);
        Button btnOff = (Button) findCachedView(convertView, R.id.btn_off);
        Button editBtn = (Button) findCachedView(convertView, R.id.btn_edit);
        Button deleteBtn = (Button) findCachedView(convertView, R.id.btn_del);
        TextView descView = (TextView) findCachedView(convertView, R.id.desc);
        TextView statusView = (TextView) findCachedView(convertView, R.id.status);
        // cardCode and the bean are final so the click listeners below can capture them. They are
        // rebuilt on each bind, so a recycled row acts on its current card, not the one it showed
        // before.
        final String cardCode = getItem(position).get("cardCode");
        statusView.setText(getItem(position).get("cardStatusVal")); // 上架状态
        // The bean copies the fields the edit screen is given. Note that cardType takes the
        // display value cardLevelVal, not cardLevel.
        final VipCardBean vipCardBean = new VipCardBean();
        vipCardBean.cardCode = getItem(position).get("cardCode"); // cardCode
        vipCardBean.cardLevel = getItem(position).get("cardLevel");       //cardLevel
        vipCardBean.cardType = getItem(position).get("cardLevelVal");
        vipCardBean.discount = getItem(position).get("discountRate");
        vipCardBean.chargeAmt = getItem(position).get("chargeAmt");
        vipCardBean.rewardAmt = getItem(position).get("rewardAmt");
        vipCardBean.conRewardAmt = getItem(position).get("conRewardAmt");
        vipCardBean.conRewardScore = getItem(position).get("conRewardScore");
        vipCardBean.consumeTotalMoney = getItem(position).get("consumeTotalMoney");
        vipCardBean.cardSummary = getItem(position).get("cardSummary");


        // Each button is set both ways because rows are recycled: a row that last showed an
        // enabled button must be disabled and grayed again. Only the exact string "1" enables a
        // button; a missing key or any other value disables it. A disabled button delivers no
        // clicks even though a listener is still attached.
        if ("1".equals(getItem(position).get("canOffShelf"))) {
            btnOff.setEnabled(true);
            btnOff.setTextColor(ColorUtils.getColorCompat(R.color.textblack));
        } else {
            btnOff.setTextColor(ColorUtils.getColorCompat(R.color.textgray_));
            btnOff.setEnabled(false);
        }
        btnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performCardAction("下架", cardCode, null);
            }
        });
        if ("1".equals(getItem(position).get("canEdit"))) {
            editBtn.setEnabled(true);
            editBtn.setTextColor(ColorUtils.getColorCompat(R.color.textblack));
        } else {
            editBtn.setTextColor(ColorUtils.getColorCompat(R.color.textgray_));
            editBtn.setEnabled(false);
        }
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performCardAction("编辑", cardCode, vipCardBean);
            }
        });
        if ("1".equals(getItem(position).get("canDel"))) {
            deleteBtn.setEnabled(true);
            deleteBtn.setTextColor(ColorUtils.getColorCompat(R.color.textblack));
        } else {
            deleteBtn.setTextColor(ColorUtils.getColorCompat(R.color.textgray_));
            deleteBtn.setEnabled(false);
        }
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performCardAction("删除", cardCode, null);
            }
        });
        // cardLevel must be a decimal integer string; a missing or non-numeric value makes
        // parseInt throw NumberFormatException during binding.
        int res = Integer.parseInt(getItem(position).get("cardLevel"));
        vipView.setCardInfo(getItem(position).get("cardName"), getItem(position).get("discountRate"),
                getItem(position).get("cardNo"), res, getItem(position).get("cardImage"));
        // Each term is added only when its value is non-empty, and every one of these keys must be
        // present because isEmpty is called on the value directly. For example, chargeAmt "500",
        // discountRate "8.8", rewardAmt "20" and the other two empty give 起存金额￥500，打8.8折，商户奖励20,
        // with the three numbers shown in red.
        String desc = "";
        if (!getItem(position).get("chargeAmt").isEmpty()) {
            desc += "起存金额<font color='#FE4D3D'>￥" + getItem(position).get("chargeAmt") + "</font>，";
        }
        if (!getItem(position).get("discountRate").isEmpty()) {
            desc += "打<font color='#FE4D3D'>" + getItem(position).get("discountRate") + "</font>折，";
        }
        if (!getItem(position).get("interestRate").isEmpty()) {
            desc += "年化收益率<font color='#FE4D3D'>" + getItem(position).get("interestRate") + "</font>，";
        }
        if (!getItem(position).get("lockupPeriod").isEmpty()) {
            desc += "锁定期限<font color='#FE4D3D'>" + getItem(position).get("lockupPeriod") + "</font>，";
        }
        if (!getItem(position).get("rewardAmt").isEmpty()) {
            desc += "商户奖励<font color='#FE4D3D'>" + getItem(position).get("rewardAmt") + "</font>";
        }
        descView.setText(Html.fromHtml(desc));
        bindClickListener(convertView);
    }

    // opType：03-删除；05-下架
    private void performCardAction(final String editType, final String cardCode, VipCardBean vipCardBean) {
        // The action name doubles as the command. 编辑 goes straight to the edit screen with
        // editType 3. Any other name shows a confirmation dialog whose message is 确定 followed by
        // the name.
        if ("编辑".equals(editType)) {
            Intent intent = new Intent(context, VipCardAddAty.class);
            intent.putExtra("editType", 3);
            intent.putExtra("vipCardAddBean", vipCardBean);
            context.startActivity(intent);
        } else {
            CommonDialog.Builder builder = new CommonDialog.Builder(context);
            builder.setMessage("确定" + editType);
            builder.setPositiveButton("确 定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only 删除 and 下架 map to a request; for any other name the confirm
                            // button just closes the dialog. The dialog is dismissed right after
                            // the request is started, without waiting for the reply.
                            if ("删除".equals(editType))
                                sendCardOperation(cardCode, "03", "删除成功");
                            else if ("下架".equals(editType)) {
                                sendCardOperation(cardCode, "05", "下架成功");
                            }
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton("取 消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    }

    private void sendCardOperation(String cardCode, String opType, final String tip) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cardCode", cardCode); // 卡片编号
        params.put("opType", opType); // 操作类型

        // Only onSuccess is overridden here, so this adapter shows no toast and opens no screen
        // when the request fails. On success, the list screen is started again in manage mode
        // rather than this adapter's data being changed.
        HttpHelper.get(ServerUrls.OrderUrls.queryHotCityRequest, params, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject obj) throws JSONException {
                ToastUtils.show(context, tip);
                Intent intent = new Intent(context, VipCardListAty.class);
                intent.putExtra("status", "manage");
                context.startActivity(intent);
            }
        });

    }

    @Override
    protected void onItemClick2(View v, int position) {
        // editType 2 is passed along with the row's applyCode, distinct from the 3 used when
        // editing a card.
        Intent intent = new Intent(context, VipCardListAty.class);
        intent.putExtra("applyCode", getItem(position).get("applyCode"));
        intent.putExtra("editType", 2);
        context.startActivity(intent);

    }
}
