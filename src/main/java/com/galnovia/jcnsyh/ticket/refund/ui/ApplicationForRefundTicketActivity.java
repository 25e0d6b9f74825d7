/*
 * Lets the user request a refund for some or all coupons of one order, identified by the
 * goodsCategory and orderCode extras. onCreate binds views and listeners and then calls initData,
 * which loads the order's refundable cash, virtual-account balance, points, red-packet count and
 * coupons, and fills ticketList with a leading "全部" row followed by one row per coupon. Row clicks
 * update selectedItem, recompute selectedTotal and have handleRefundValue split it across the
 * refund sources. submitApplication turns the selected rows into serial numbers, sends them with
 * the reason and method, and on success opens the refund detail page.
 */
package com.galnovia.jcnsyh.ticket.refund.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpResponseOld;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.uicommon.web.ui.UrlJumpActivity;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.url.UrlUtils;
import com.galnovia.jcnsyh.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请退款界面
 */
public class ApplicationForRefundTicketActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Refers to this activity so the anonymous callbacks and the adapter can use it as a Context
     * and finish it.
     */
    private ApplicationForRefundTicketActivity instance = this;

    private EditText et_refund_method;//退款方式
    private EditText et_refund_reason;//退款原因
    private TextView tv_refund_money;//退款金额
    private TextView tv_refund_member_points;//积分
    private TextView tv_refund_red;//红包
    private TextView tv_refund_account;//账户
    private TextView tv_name;//商品名称

    private ListViewForScrollView lv_tickets;

    private Button btn_submit;//提交

    private ListAdapter adapter;

    private TextView tv_refund_red0;

    /**
     * Refund type code sent on submit; "02" matches the original-route text that initViews shows
     * by default.
     */
    private String refundMethod = "02";
    private String serialNos = "";

    /**
     * Index 0 is always the "全部" row, so coupon i of serialNoList appears at row i + 1.
     */
    private ArrayList<String> ticketList = new ArrayList<String>();
    private ArrayList<String> serialNoList = new ArrayList<String>();

    /**
     * Keys are selected row positions (values repeat the key); key 0 being present means the "全部"
     * row is ticked.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Integer> selectedItem = new HashMap<Integer, Integer>();

    /**
     * Set in initData to discountPrice times the number of coupons, so it equals selectedTotal
     * only when every coupon is selected.
     */
    private double totalMoney;
    private double discountPrice;
    private double money = 0.0;
    private double score = 0.0;
    private double account = 0.0;
    /**
     * Value of one point in money; used when the response has no "socrePrice" field.
     */
    private double scoreRate = 0.01;
    private int bonusNum;
    private String ticketName;

    /**
     * Price of the currently selected coupons, excluding the "全部" row.
     */
    private double selectedTotal;

    private boolean yuanlutuiflag = true;
    private String goodsCategory;
    private String orderCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_for_refund_ticket);

        Bundle bundle = getIntent().getExtras();
        goodsCategory = bundle.getString("goodsCategory");
        orderCode = bundle.getString("orderCode");
        initViews();
        initListeners();
        initData();
    }

    private void initViews() {
        et_refund_method = (EditText) findViewById(R.id.et_refund_method);
        et_refund_reason = (EditText) findViewById(R.id.et_refund_reason);
        tv_refund_money = (TextView) findViewById(R.id.tv_refund_money);
        tv_refund_member_points = (TextView) findViewById(R.id.tv_refund_member_points);
        tv_refund_red = (TextView) findViewById(R.id.tv_refund_red);
        tv_refund_account = (TextView) findViewById(R.id.tv_refund_account);
        tv_name = (TextView) findViewById(R.id.tv_name);
        lv_tickets = (ListViewForScrollView) findViewById(R.id.lv_tickets);
        btn_submit = (Button) findViewById(R.id.btn_submit);

        tv_refund_red0 = (TextView) findViewById(R.id.tv_refund_red0);
        String method = "原路退（3~10个工作日内退回您的原支付方，无手续费）";
        et_refund_method.setText(method);
    }

    private void initListeners() {
        et_refund_method.setOnClickListener(this);
        et_refund_reason.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

        adapter = new ListAdapter();
        lv_tickets.setAdapter(adapter);
        lv_tickets.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 toggles everything: if it is already ticked, every row is cleared,
                // otherwise every row including 0 is ticked.
                if (position == 0) {
                    if (selectedItem.containsKey(position)) {
                        for (int i = 0; i < ticketList.size(); i++) {
                            if (selectedItem.containsKey(i)) {
                                selectedItem.remove(i);
                            }
                        }
                    } else {
                        for (int i = 0; i < ticketList.size(); i++) {
                            selectedItem.put(i, i);
                        }
                    }
                } else {
                    // A single coupon row: ticking it also ticks row 0 once rows 1..n are all
                    // selected; unticking it always clears row 0.
                    if (!selectedItem.containsKey(position)) {
                        selectedItem.put(position, position);
                        boolean isAllSelect = true;
                        for (int i = 1; i < ticketList.size(); i++) {
                            if (!selectedItem.containsKey(i)) {
                                isAllSelect = false;
                                break;
                            }
                        }
                        if (!isAllSelect) {
                            selectedItem.remove(0);
                        } else {
                            selectedItem.put(0, 0);
                        }
                    } else {
                        selectedItem.remove(position);
                        selectedItem.remove(0);
                    }
                }
                adapter.notifyDataSetChanged();

                // Row 0 is not a coupon, so it is left out of the count; with 3 coupons all ticked
                // the map holds 4 keys, total is 3 and selectedTotal is 3 * discountPrice.
                int total = selectedItem.size();
                if (selectedItem.containsKey(0)) {
                    total = selectedItem.size() - 1;
                }
                selectedTotal = total * discountPrice;
                handleRefundValue();
            }
        });
    }

    /**
     * Splits selectedTotal over the sources in order: cash (money), then virtual account, then
     * points worth score * scoreRate, then red packets. Example: money 30, account 20,
     * selectedTotal 45 gives cash 30, account 15 and 0 points and 0 red packets.
     */
    protected void handleRefundValue() {
        if (selectedTotal <= money) {
            tv_refund_money.setText(String.valueOf(selectedTotal));
            tv_refund_account.setText(String.valueOf((0.0)));
            tv_refund_member_points.setText("0");
            tv_refund_red.setText("0");
        } else {
            if (money > 0) {
                tv_refund_money.setText(String.valueOf(money));
            }
            if ((selectedTotal - money) <= account) {
                tv_refund_account.setText(MathUtils.format((selectedTotal - money)));
                tv_refund_member_points.setText("0");
                tv_refund_red.setText("0");
            } else {
                if (account > 0) {
                    tv_refund_account.setText(MathUtils.format((account)));
                }
                // The remainder after cash and account is covered by points, converted at
                // scoreRate points per unit of money.
                if ((selectedTotal - money - account) <= (score * scoreRate)) {
                    int point = 0;
                    double dpoint = (selectedTotal - money - account) / scoreRate;
                    // Rounds the point count up when it has a fraction: dpoint 123.4 gives 124,
                    // while 123.0 stays 123.
                    if ((Integer.valueOf((int) (dpoint * 100)) / 100) != dpoint) {
                        point = ((int) dpoint) + 1;
                    } else {
                        point = (int) dpoint;
                    }
                    tv_refund_member_points.setText(String.valueOf(point));
                    tv_refund_red.setText("0");
                } else {
                    if (score > 0) {
                        tv_refund_member_points.setText(String.valueOf((int) score));
                    }
                    if ((selectedTotal - money - account - (score * scoreRate)) > 0) {

                    }
                    // Red packets are shown only when every row, including "全部", is ticked.
                    if (selectedItem.size() == ticketList.size()) {
                        tv_refund_red.setText(String.valueOf(bonusNum));
                    }
                }
            }

        }
        // Sources with a zero balance always show zero, whatever the branches above wrote.
        if (money == 0.0) {
            tv_refund_money.setText("0.0");
        }
        if (account == 0.0) {
            tv_refund_account.setText("0.0");
        }
        if (score == 0.0) {
            tv_refund_member_points.setText("0.0");
        }

        // Overrides the red-packet figure whenever fewer than all coupons are selected or there
        // are no red packets.
        if (bonusNum == 0 || totalMoney > selectedTotal) {
            tv_refund_red.setText("0");
        }
    }

    /**
     * Requests the refund-application data for this order; the callback fills the balances, the
     * coupon rows and the initial full selection.
     */
    private void initData() {
        String mUrl = UrlUtils.getInstance().refundOrderApply() + "&goodsCategory=" + goodsCategory + "&orderCode=" + orderCode;
        HttpServ httpServ = new HttpServ(instance);
        httpServ.getHttp2(mUrl, new HttpResponseOld() {
            @Override
            public void successOld(int what, String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    JSONObject ordersJ = json.getJSONObject("orders");
                    money = ordersJ.getDouble("remainCashTransfer");
                    score = ordersJ.getDouble("untransferScore");
                    bonusNum = ordersJ.getInt("bonusNum");
                    account = ordersJ.getDouble("remainVirtualTransfer");
                    if (money > 0 && score <= 0 && bonusNum <= 0 && account <= 0) {

                    }

                    // A positive pfBonusNum replaces bonusNum and relabels the red-packet line.
                    if (ordersJ.has("pfBonusNum") && ordersJ.optInt("pfBonusNum") > 0) {
                        tv_refund_red0.setText("蓝鲸红包退还");
                        bonusNum = ordersJ.optInt("pfBonusNum");
                    }
                    // The first display shows the full balances directly; handleRefundValue runs
                    // only after a row click.
                    tv_refund_money.setText(MathUtils.format(money));
                    tv_refund_member_points.setText(String.valueOf(score));
                    tv_refund_red.setText(String.valueOf(bonusNum));
                    tv_refund_account.setText(MathUtils.format(account));


                    JSONArray goodsJA = json.getJSONArray("orderGoods");
                    String name = "全部";
                    ticketList.add(name);
                    // discountPrice and ticketName are overwritten on each pass, so they end up
                    // holding the values of the last orderGoods entry.
                    for (int i = 0; i < goodsJA.length(); i++) {
                        ticketName = goodsJA.getJSONObject(i).getString("goodsName");

                        String serialNo = goodsJA.getJSONObject(i).getString("serialNo");
                        String number = "优惠券 " + goodsJA.getJSONObject(i).getString("usePasswords");
                        ticketList.add(number);
                        serialNoList.add(serialNo);
                        discountPrice = goodsJA.getJSONObject(i).getDouble("discountPrice");
                    }
                    totalMoney = discountPrice * (ticketList.size() - 1);
                    tv_name.setText(ticketName);

                    // Starts with every row selected, including "全部", matching the full balances
                    // shown above.
                    for (int i = 0; i < ticketList.size(); i++) {
                        selectedItem.put(i, i);
                    }

                    // Points-to-money rate from the response, if present; otherwise the 0.01
                    // default is kept.
                    if (json.has("socrePrice")) {
                        scoreRate = json.optDouble("socrePrice");
                    }

                    adapter.notifyDataSetChanged();
                    // Same value as totalMoney, since serialNoList has one entry per coupon row.
                    selectedTotal = discountPrice * serialNoList.size();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void back(View v) {
        instance.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Picks a reason from a fixed list; the chosen text is what submitApplication checks
            // and sends.
            case R.id.et_refund_reason:
                final String[] reasons = {"买多了/买错了", "计划有变，没时间消费", "预约不上", "去过了，不太满意", "朋友/网上评价不好", "后悔了，不想要了", "商家说可以直接以 优惠价到店消费", "其他"};
                new AlertDialog.Builder(this).setItems(reasons, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        et_refund_reason.setText(reasons[which]);
                    }
                }).show();
                break;
            case R.id.et_refund_method:

                final String[] describe = {"原路退（3~10个工作日内退回您的原支付方，无手续费）", "退至电子钱包（退款更快捷，无手续费）"};
                final String[] yuanluDescribe = {"原路退（3~10个工作日内退回您的原支付方，无手续费）"};
                AlertDialog.Builder describeBuilder = new AlertDialog.Builder(this);
                // While yuanlutuiflag is true only the original-route option is listed, so which
                // can only be 0 and refundMethod stays "02".
                describeBuilder.setItems(!yuanlutuiflag ? describe : yuanluDescribe, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        et_refund_method.setText(describe[which]);
                        // Index 0 (original route) maps to "02", the wallet option to "01".
                        refundMethod = (which == 0 ? "02" : "01");
                    }
                }).show();
                break;
            case R.id.btn_submit:
                submitApplication();
                break;
            default:
                break;
        }
    }

    /**
     * 提交申请退款
     */
    private void submitApplication() {
        // Reset on every submit so serials from a previous attempt are not carried over.
        serialNos = "";
        // With "全部" ticked all serials are taken; otherwise row i maps to serialNoList[i - 1].
        // Example: rows 1 and 3 with serials A, B, C give "A,C,".
        if (selectedItem.containsKey(0)) {
            for (int i = 0; i < serialNoList.size(); i++) {
                serialNos += serialNoList.get(i) + ",";
            }
        } else {
            for (int i = 1; i < ticketList.size(); i++) {
                if (selectedItem.containsKey(i)) {
                    serialNos += serialNoList.get(i - 1) + ",";
                }
            }
        }
        // An empty string means no coupon row was selected; the request is not sent.
        if (serialNos.length() == 0) {
            T.showShort(instance, "请选择您要退掉的券");
            return;
        }
        if (refundMethod == null || refundMethod.length() == 0) {
            T.showShort(instance, "请选择您的退款方式");
            return;
        }
        if (et_refund_reason.getText().toString().trim() == null
                || et_refund_reason.getText().toString().trim().length() == 0) {
            T.showShort(instance, "请选择您的退款原因");
            return;
        }
        // Drops the trailing comma; safe here because the empty case returned above.
        serialNos = serialNos.substring(0, serialNos.length() - 1);
        // Only the reason text is URL-encoded; the serial list and refund type are appended as
        // they are.
        String mUrl = UrlUtils.getInstance().orderRefund() + "?reasons=" + Uri.encode(et_refund_reason.getText().toString().trim()) + "&orderGoodsCodes=" + serialNos + "&refundType=" + refundMethod;
        HttpServ httpServ = new HttpServ(instance);
        httpServ.getHttp2(mUrl, new HttpResponseOld() {
            @Override
            public void successOld(int what, String data) {
                try {
                    JSONObject obj = new JSONObject(data);
                    int code = obj.optInt("err");
                    String refundNo = HttpResponse.getValue(obj, "refundNo");
                    // Success requires err 0 and a non-empty refund number, which is then used to
                    // open the detail page before this screen closes.
                    if (code == 0 && !"".equals(refundNo)) {
                        T.showShort(instance, "申请退款成功");
                        gotoRefundDetail(refundNo);
                        instance.finish();
                    } else {
                        // Shows the server's message when present, or a generic failure text.
                        String msg = obj.optString("msg");
                        if (msg != null && msg.length() > 0) {
                            T.showLong(instance, msg);
                        } else {
                            T.showLong(instance, "申请退款失败");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(int what, int errorCode, String errorMsg) {
                super.error(what, errorCode, errorMsg);
                T.showShort(instance, "申请退款失败");
            }
        });

    }

    /**
     * Opens the refund detail page for the given refund number in UrlJumpActivity, passing the
     * page URL and title as extras.
     */
    private void gotoRefundDetail(String refundNo) {
        String url = UrlUtils.getInstance().refundDetail() + "?refundOrderIds=" + refundNo;
        Intent it = new Intent(this, UrlJumpActivity.class);
        Bundle b = new Bundle();
        b.putString("url", url);
        b.putString("title", "退款详情");
        it.putExtras(b);
        startActivity(it);
    }

    /**
     * Caches the two child views of a row so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView tv_ticket_number;
        ImageView iv_selected;
    }

    /**
     * Shows one row per ticketList entry; each row's tick state is read from selectedItem, so
     * notifyDataSetChanged is needed after every change to the map.
     */
    private class ListAdapter extends BaseAdapter {

        public ListAdapter() {
        }

        @Override
        public int getCount() {
            return ticketList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; rows are identified only by position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given and creates the holder only for new rows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (null == convertView) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(instance).inflate(R.layout.item_refund_ticket, null);
                vh.iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
                vh.tv_ticket_number = (TextView) convertView.findViewById(R.id.tv_ticket_number);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            String item = ticketList.get(position);
            vh.tv_ticket_number.setText(item);
            // The image tag "1" or "0" mirrors whether the row is ticked.
            if (selectedItem.containsKey(position)) {
                vh.iv_selected.setTag("1");
                vh.iv_selected.setImageResource(R.drawable.shoppingcart_selected);
            } else {
                vh.iv_selected.setTag("0");
                vh.iv_selected.setImageResource(R.drawable.shoppingcart_unselected);
            }
            return convertView;
        }
    }
}
