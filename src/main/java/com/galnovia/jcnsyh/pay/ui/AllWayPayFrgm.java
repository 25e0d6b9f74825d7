/*
 * Runs the checkout panel where the payer combines a red packet (bonus), points, shopping points
 * and account balance to cut the amount still to pay. Account data is fetched once a URL is known
 * and parsed into totals and row states. Every later change (an icon tap, typed points, a
 * red-packet pick, a new total) goes through notifyDataSetChanged, which recomputes the deductions
 * in a fixed order and reports them to a DataChangeListener as a Bundle. Each choice icon keeps
 * its state in its view tag: -1 none, 1 selected, 2 unselected, 3 disabled because nothing is left
 * to pay, 4 disabled because nothing is available.
 */
package com.galnovia.jcnsyh.pay.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.bill.ui.BillConfirmOrderActivity;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpResponseOld;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.mmbcard.ui.ConfirmOrderForMemberCardAty;
import com.galnovia.jcnsyh.model.ConfirmOrderBeans;
import com.galnovia.jcnsyh.uicommon.adapter.BaseAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseFragment;
import com.galnovia.jcnsyh.utils.DensityUtil;
import com.galnovia.jcnsyh.utils.EditTextUtils;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.utils.TextUtil;
import com.galnovia.jcnsyh.view.drawable.FootballFieldBg;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 收银台的红包、积分、余额、购物积分框 决定了实付金额
 */
public class AllWayPayFrgm extends BaseFragment implements OnClickListener
{
    /**
     * tv_bounds shows the "no red packet" text and tv_bounds2 the count badge; mathBounds keeps
     * exactly one of them visible.
     */
    private TextView tv_bounds;
    private TextView tv_bounds2;
    private ImageView iv_bounds;
    private TextView tv_integral;
    private ImageView iv_integral;
    private TextView tv_shopintegral;
    private ImageView iv_shopintegral;
    private TextView tv_ele_money;
    private ImageView iv_ele_money;

    /**
     * Row shown only in VIP mode with points available, where the payer types how many points to
     * spend.
     */
    private RelativeLayout rl_integral_edit;
    private EditText et_integral;
    private TextView tv_integral2;

    private RelativeLayout rl_bounds;
    private RelativeLayout rl_shopintegral;

    /**
     * Filled from the "moneyAccount" and "scoreAccount" objects of the account response.
     */
    private ConfirmOrderBeans.MoneyAccount moneyAccount;
    private ConfirmOrderBeans.ScoreAccount scoreAccount;

    /**
     * Used only as the outer instance needed to create a Bonus.
     */
    private ConfirmOrderBeans cob = new ConfirmOrderBeans();

    private double totalValue = 0;//总的票面金额
    private double inputValue = 0;//输入额度
    /**
     * Set through setInputValue; when true, red packets are filtered against inputValue instead of
     * totalValue.
     */
    private boolean isBill = false;
    /**
     * Stays at MAX_VALUE until the first recompute; reported values are clamped to zero with
     * Math.max.
     */
    private double needValue = Double.MAX_VALUE;//需要支付的金额

    /**
     * Each use* amount is reset to 0 at the start of every recompute, so none carries over between
     * passes.
     */
    private double useRed = 0;//使用红包额度
    private double useIntegral = 0;//使用现有积分支付的额度
    private double useShopIntegral = 0;//使用现有购物积分支付的额度
    private double useEleBalance = 0;//使用余额

    /**
     * Raw point count; totalIntegral holds its money value (count × scoreRate).
     */
    private int iTotalIntegral = 0;

    private double scoreRate = 0;//积分转换钱的比率

    private double totalEleBalance;//余额
    private double totalIntegral;//积分
    private double totalShopIntegral;//购物积分
    private double shopScoreRate = 0;//购物积分转换钱的比率
    private boolean needShopIntegral = false;//是否需要购物积分支付

    //这个属性决定 积分 这个框是否显示
    private boolean useForVIP = false;
    /**
     * Set in getLayoutId when the host is a BillConfirmOrderActivity.
     */
    private boolean userForBill = false;

    /**
     * Popup list of red packets, built once in initRedPop; lv_red and iv_red live inside its
     * content view.
     */
    private PopupWindow redPop;
    private ListView lv_red;
    private RedAdapter redAdapter;

    private Context context;
    private HttpServ httpServ;
    private String userAllAccountUrl;

    /**
     * Every parsed bonus; the adapter only holds the ones whose spend threshold the current amount
     * meets.
     */
    private ArrayList<ConfirmOrderBeans.Bonus> allRedList;
    /**
     * Null means no red packet is applied.
     */
    private ConfirmOrderBeans.Bonus selectedRed = null;
    private DataChangeListener dataChangeListener;

    /**
     * Configured in initData: at most two decimals, rounding away from zero and no grouping, so
     * 1234.561 becomes "1234.57".
     */
    private DecimalFormat formater = new DecimalFormat();
    /**
     * Icon of the "不使用红包" (no red packet) option inside the popup.
     */
    private ImageView iv_red;

    /**
     * getLayoutId turns VIP mode on for a member-card host, so a false set before it runs does not
     * stick.
     */
    public void setUseForVIP(boolean useForVIP)
    {
        this.useForVIP = useForVIP;
    }

    /**
     * Runs before initViews. It captures the host activity, creates the HttpServ that later
     * requests use, and derives the VIP and bill flags from the host's class.
     */
    @Override
    public int getLayoutId()
    {
        context = getActivity();
        httpServ = new HttpServ(context);
        if (context instanceof ConfirmOrderForMemberCardAty)
        {
            useForVIP = true;
        }
        if (context instanceof BillConfirmOrderActivity)
        {
            userForBill = true;
        }
        if (useForVIP)
        {

        }
        return R.layout.all_way_pay;
    }

    /**
     * Order matters: initData needs the views and builds the popup list first, and the listeners
     * are attached only after that.
     */
    @Override
    public void initViews()
    {
        initView();
        initData();
        addEvent();
    }

    public void initView()
    {
        tv_bounds = (TextView) findView(R.id.tv_bounds);
        tv_bounds2 = (TextView) findView(R.id.tv_bounds2);
        iv_bounds = (ImageView) findView(R.id.iv_bounds);

        tv_integral = (TextView) findView(R.id.tv_integral);
        iv_integral = (ImageView) findView(R.id.iv_integral);

        tv_shopintegral = (TextView) findView(R.id.tv_shopintegral);
        iv_shopintegral = (ImageView) findView(R.id.iv_shopintegral);

        tv_ele_money = (TextView) findView(R.id.tv_ele_money);
        iv_ele_money = (ImageView) findView(R.id.iv_ele_money);

        rl_integral_edit = (RelativeLayout) findView(R.id.rl_integral_edit);
        et_integral = (EditText) findView(R.id.et_integral);
        tv_integral2 = (TextView) findView(R.id.tv_integral2);

        rl_bounds = (RelativeLayout) findView(R.id.rl_bounds);
        rl_shopintegral = (RelativeLayout) findView(R.id.rl_shopintegral);

        if (userForBill)
        {

        }
    }

    /**
     * Builds the popup and adapter, reads the "totalValue" and "url" arguments, and starts the
     * account request.
     */
    public void initData()
    {
        initRedPop();
        formater.setMaximumFractionDigits(2);
        formater.setGroupingSize(0);
        formater.setRoundingMode(RoundingMode.UP);
        Bundle data = getArguments();
        if (data != null)
        {
            totalValue = data.getDouble("totalValue", 0);
            userAllAccountUrl = data.getString("url");
        }
        redAdapter = new RedAdapter();
        lv_red.setAdapter(redAdapter);
        // Panel stays hidden until the account response arrives. Both the success and the error
        // callback of getHttpData make it visible again.
        rootView.setVisibility(View.GONE);
        getHttpData();
    }

    /**
     * Replaces the account URL and fetches again; the response recomputes everything.
     */
    public void setUrl(String url)
    {
        this.userAllAccountUrl = url;
        getHttpData();
    }

    private void getHttpData()
    {
        // With a null or empty URL no request is made, so the panel stays hidden.
        if (userAllAccountUrl != null && !userAllAccountUrl.equals(""))
        {
            httpServ.getHttp2(userAllAccountUrl, new HttpResponseOld()
            {
                @Override
                public void successOld(int what, String response)
                {
                    // Each setter catches its own missing keys. The outer catch is reached only
                    // when the response is not a JSON object; then nothing is recomputed, but the
                    // panel is still shown.
                    try
                    {
                        Gson gson = new Gson();
                        JSONObject jsonObj = new JSONObject(response);
                        // The setters only fill totals and row states; notifyDataSetChanged
                        // afterwards turns them into deductions and labels.
                        setEleBalanceData(gson, jsonObj);
                        setBonusData(gson, jsonObj);
                        setIntegralData(gson, jsonObj);
                        setShopIntegralData(jsonObj);
                        notifyDataSetChanged();
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        rootView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void error(int what, int errorCode, String msg)
                {
                    super.error(what, errorCode, msg);
                    rootView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Reads the available balance. A missing "moneyAccount" leaves the balance at 0.
     */
    private void setEleBalanceData(Gson gson, JSONObject jsonObj)
    {
        try
        {
            moneyAccount =
                    gson.fromJson(jsonObj.getJSONObject("moneyAccount")
                                          .toString(),
                            ConfirmOrderBeans.MoneyAccount.class);
            totalEleBalance = Double.valueOf(moneyAccount.availMoney);
            tv_ele_money.setText("余额¥" + f(totalEleBalance));
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
            totalEleBalance = 0;
        }
        finally
        {
            // Passing the current tag as "from" forces the change, so a zero balance always ends
            // at tag 4 (disabled) and any other value at tag 2 (unselected).
            if (totalEleBalance == 0)
            {
                updateImageView(iv_ele_money,
                        getTag(iv_ele_money), 4);
            }
            else
            {
                updateImageView(iv_ele_money,
                        getTag(iv_ele_money), 2);
            }
        }
    }

    /**
     * Rebuilds allRedList from "bonusList". If the key is missing, the red-packet row is hidden
     * and the previous list is kept, which is null on the first load.
     */
    private void setBonusData(Gson gson, JSONObject jsonObj)
    {
        try
        {
            JSONArray jArray = jsonObj.getJSONArray("bonusList");
            allRedList = new ArrayList<ConfirmOrderBeans.Bonus>();
            for (int i = 0; i < jArray.length(); i++)
            {
                JSONObject jObject = jArray.getJSONObject(i);
                ConfirmOrderBeans.Bonus b = cob.new Bonus();
                b = gson.fromJson(jObject.toString(), ConfirmOrderBeans.Bonus.class);
                allRedList.add(b);
            }
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
            rl_bounds.setVisibility(View.GONE);
        }
        finally
        {}
    }

    /**
     * Reads the point balance and its money rate, then sets up either the VIP edit row or a
     * read-only label.
     */
    private void setIntegralData(Gson gson, JSONObject jsonObj)
    {
        try
        {
            scoreAccount = gson.fromJson(jsonObj.getJSONObject("scoreAccount").toString(),
                    ConfirmOrderBeans.ScoreAccount.class);
            scoreRate = Double.valueOf(jsonObj.getString("scoreRate"));
            if (scoreRate != 0)
            {
                iTotalIntegral = Integer.valueOf(scoreAccount.availScore);
                // Example: 500 points at rate 0.01 give totalIntegral 5.0.
                totalIntegral = iTotalIntegral * scoreRate;
                if (iTotalIntegral != 0)
                {
                    if (useForVIP)
                    {
                        rl_integral_edit.setVisibility(View.VISIBLE);
                        tv_integral2.setVisibility(View.VISIBLE);

                        tv_integral.setText("可用积分 " + iTotalIntegral + ", 本次使用");
                        EditTextUtils.setRegion(et_integral, 0, iTotalIntegral);
                        tv_integral2.setText(", 价值¥" + MathUtils.format(0));
                        // The maximum is captured as a final local so the watcher below can clamp
                        // typed values against it.
                        final int MAX_MARK = iTotalIntegral;
                        et_integral.addTextChangedListener(new TextWatcher()
                        {

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count)
                            {
                                // Clamps only when the change starts past index 1, that is once
                                // the text has three or more characters. Values above the maximum
                                // become the maximum, values of 0 or below become 0, and the
                                // cursor moves to the end.
                                if ((start > 1) && (MAX_MARK != -1))
                                {
                                    int num = Integer.parseInt(s.toString());
                                    if (num > MAX_MARK)
                                    {
                                        s = String.valueOf(MAX_MARK);
                                        et_integral.setText(s);
                                    }
                                    else if (num <= 0)
                                    {
                                        s = String.valueOf(0);
                                        et_integral.setText(s);
                                    }
                                    et_integral.setSelection(s.length());
                                }
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after)
                            {

                            }

                            @Override
                            public void afterTextChanged(Editable s)
                            {
                                // Unparseable text counts as 0. A value above the maximum is
                                // rewritten, which fires this watcher again. Every edit then
                                // triggers a full recompute.
                                if ((s != null) && (!s.equals("")))
                                {
                                    if (MAX_MARK != -1)
                                    {
                                        int markVal = 0;
                                        try
                                        {
                                            markVal = Integer.parseInt(s.toString());
                                        }
                                        catch (NumberFormatException e)
                                        {
                                        }

                                        if (markVal > MAX_MARK)
                                        {
                                            et_integral.setText(String.valueOf(MAX_MARK));
                                            et_integral.setSelection(String.valueOf(MAX_MARK).length());
                                        }
                                    }
                                }
                                notifyDataSetChanged();
                            }
                        });
                    }
                    else
                    {
                        // Outside VIP mode the row only shows the count and its money value;
                        // selection happens through the icon.
                        tv_integral.setText("可用积分 " + iTotalIntegral + " 抵扣¥ "
                                + MathUtils.format(formater.format(totalIntegral)));
                    }
                }
                else
                {
                    if (useForVIP)
                    {
                        tv_integral.setText("可用积分 0 价值¥ 0.00");
                    }
                    else
                    {
                        tv_integral.setText("可用积分 0 抵扣¥ 0.00");
                    }
                }
            }
            else
            {
                // A rate of 0 makes points worth nothing, so the row shows zeros and the icon is
                // disabled in finally.
                totalIntegral = 0;
                iTotalIntegral = Integer.valueOf(scoreAccount.availScore);
                tv_integral.setText("可用积分 0 抵扣¥ 0.00");
            }
        }
        catch (JSONException e1)
        {
            // A missing key falls back to rate 0.1 with no usable points.
            scoreRate = 0.1;
            totalIntegral = 0;
        }
        finally
        {
            // With no money value, the VIP edit row is hidden and the icon is forced to tag 4.
            // Otherwise it is forced to tag 2, unselected.
            if (totalIntegral == 0)
            {
                if (useForVIP)
                {
                    rl_integral_edit.setVisibility(View.GONE);
                    tv_integral2.setVisibility(View.GONE);
                }
                updateImageView(iv_integral,
                        getTag(iv_integral), 4);
            }
            else
            {
                updateImageView(iv_integral,
                        getTag(iv_integral), 2);
            }
        }
    }

    /**
     * Reads the shopping-point count and rate, with defaults of 0 from HttpResponse.getValue. The
     * flag is set before parsing, so backResult adds the shop keys after any response, even when
     * parsing failed.
     */
    private void setShopIntegralData(JSONObject jsonObj)
    {
        try
        {
            needShopIntegral = true;
            int availScore = HttpResponse.getValue(Integer.valueOf(0), jsonObj, "shopScoreNum").intValue();
            shopScoreRate = HttpResponse.getValue(Double.valueOf(0.0), jsonObj, "shopScoreRate").doubleValue();
            totalShopIntegral = availScore * shopScoreRate;
            tv_shopintegral.setText("可用积分 " + availScore + " 价值¥ " + formater.format(totalShopIntegral));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            totalShopIntegral = 0;
            useShopIntegral = 0;
        }
        finally
        {
            // The row is hidden when the shopping points have no value. Otherwise the row is shown
            // and its icon is forced to tag 2.
            if (totalShopIntegral == 0)
            {
                rl_shopintegral.setVisibility(View.GONE);
            }
            else
            {
                rl_shopintegral.setVisibility(View.VISIBLE);
                updateImageView(iv_shopintegral,
                        getTag(iv_shopintegral), 2);
            }
        }
    }

    /**
     * Balance and point icons toggle through onClick. The red-packet row opens the popup only when
     * at least one packet qualifies.
     */
    public void addEvent()
    {
        iv_shopintegral.setOnClickListener(this);
        iv_integral.setOnClickListener(this);
        iv_ele_money.setOnClickListener(this);
        rl_bounds.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (redAdapter.getCount() > 0)
                {
                    showRedPop();
                }
            }
        });
    }

    /**
     * Toggles the tapped icon between selected (1) and unselected (2); icons at tags 3 or 4 do not
     * change. Then it recomputes.
     */
    @Override
    public void onClick(View v)
    {
        updateImageView((ImageView) v);
        // In VIP mode, selecting points fills the edit box with every available point and
        // deselecting clears it. setText fires the watcher, which recomputes as well.
        if ((totalIntegral > 0) && useForVIP && (iv_integral.getId() == v.getId()))
        {
            if (getTag((ImageView) v) == 1)
            {
                et_integral.setText("" + iTotalIntegral);
            }
            else if (getTag((ImageView) v) == 2)
            {
                et_integral.setText("");
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Recomputes the deductions in order: red packet, shopping points, points, then balance, each
     * from what remains. Example outside VIP mode: total 100, red 10 → 90; shopping points 30
     * selected → 60; points 20 selected → 40; balance 50 selected → min(40, 50) = 40, leaving 0.
     */
    public void notifyDataSetChanged()
    {
        // Filtering runs first because it may drop a red packet that no longer qualifies.
        updateRedAdapter();
        useRed = 0;
        useShopIntegral = 0;
        useIntegral = 0;
        useEleBalance = 0;

        needValue = totalValue;
        // 必须支付的金额 为总额  - 红包使用的金额  - VIP卡使用的金额
        if (selectedRed != null)
        {
            // Outside VIP mode the red packet is capped at the total, so a 30 packet on a 20 order
            // deducts 20.
            useRed = MathUtils.parse(0d, selectedRed.parValue);
            if (!useForVIP)
            {
                useRed = Math.min(useRed, totalValue);
            }
        }
        needValue = MathUtils.sub(needValue, useRed);

        // 购物积分抵扣的金额 , ¥0.00
        useShopIntegral = mathValue(totalShopIntegral, iv_shopintegral);
        needValue = MathUtils.sub(needValue, useShopIntegral);

        // 现有积分抵扣的金额 , ¥0.00
        double dmayuse = totalIntegral;//可以抵扣的金额
        // In VIP mode the deduction follows the typed count, clamped to the balance. Example: 300
        // points at 0.01 give 3.0. The icon follows the count: 0 means unselected, anything else
        // selected.
        if ((totalIntegral > 0) && useForVIP)
        {//可以抵扣的金额与输入的值有关
            String str = et_integral.getText().toString();
            int i = MathUtils.parse(0, str);
            i = Math.min(iTotalIntegral, i);
            dmayuse = (double) i * scoreRate;
            if (i == 0)
            {
                updateImageView(iv_integral,
                        getTag(iv_integral), 2);
            }
            else
            {
                updateImageView(iv_integral,
                        getTag(iv_integral), 1);
            }
        }
        useIntegral = mathValue(dmayuse, iv_integral);
        needValue = MathUtils.sub(needValue, useIntegral);

        //ele 的钱

        useEleBalance = mathValue(totalEleBalance, iv_ele_money);
        needValue = MathUtils.sub(needValue, useEleBalance);

        // Reports the amounts to the listener before icons and labels are refreshed.
        backResult();
        mathBounds();

        // Outside VIP mode, once nothing is left to pay, every unselected icon becomes tag 3 so it
        // cannot be picked. It returns to tag 2 as soon as an amount is due again. VIP mode never
        // disables icons.
        updateImageView(needValue > 0 || useForVIP, iv_shopintegral, iv_integral, iv_ele_money);
        if (needShopIntegral)
        {
            // Converts the money used back into a point count, rounded up. Example: 2.5 used at
            // rate 0.1 → 25 points.
            double dUseShopIntegral = Math.max(shopScoreRate == 0 ? 0 : useShopIntegral / shopScoreRate, 0);
            double dTotalShopIntegral = Math.max(shopScoreRate == 0 ? 0 : (totalShopIntegral / shopScoreRate), 0);
            int uIntegral = MathUtils.ceil(dUseShopIntegral);
            if (totalShopIntegral != 0)
            {
                if (uIntegral == 0)
                {//不使用抵扣
                    tv_shopintegral.setText("可用积分 " + MathUtils.ceil(dTotalShopIntegral) + " 价值¥ "
                            + formater.format(totalShopIntegral));
                }
                else
                {
                    tv_shopintegral.setText("本次使用积分" + uIntegral + " 价值¥" + formater.format(useShopIntegral));
                }
            }
        }
        // Same conversion for regular points. In VIP mode only the value suffix is updated,
        // because the count lives in the edit box.
        double dUseIntegral = Math.max(scoreRate == 0 ? 0 : useIntegral / scoreRate, 0);
        double dTotalIntegral = Math.max(scoreRate == 0 ? 0 : (totalIntegral / scoreRate), 0);
        int uIntegral = MathUtils.ceil(dUseIntegral);
        if (totalIntegral != 0)
        {
            if ((totalIntegral > 0) && useForVIP)
            {
                tv_integral2.setText(", 价值¥" + formater.format(useIntegral));
            }
            else if (uIntegral == 0)
            {//不使用抵扣
                tv_integral.setText("可用积分 " + MathUtils.ceil(dTotalIntegral) + " 抵扣¥ "
                        + formater.format(totalIntegral));
            }
            else
            {
                tv_integral.setText("本次使用积分" + uIntegral + " 抵扣¥" + formater.format(useIntegral));
            }
        }

        // Shows the amount used and what would remain, or only the available amount when the
        // balance is not used.
        if (totalEleBalance != 0)
        {
            if (useEleBalance != 0)
            {
                tv_ele_money.setText("本次使用¥" + f(Math.max(useEleBalance, 0)) + "，"
                        + "余额¥" + f(Math.max(totalEleBalance - useEleBalance, 0)));
            }
            else
            {
                tv_ele_money.setText("可用¥" + f(totalEleBalance));
            }
        }
    }

    /**
     * Returns the amount one source deducts given its icon state. In VIP mode it first resets
     * needValue to totalValue, so the caller's subtraction starts from the full total. For every
     * source except the balance, VIP mode takes the whole total when selected.
     */
    private double mathValue(double total, ImageView iv)
    {
        if (useForVIP)
        {
            needValue = totalValue;
            if (!iv.equals(iv_ele_money))
            {
                if (getTag(iv) == 1)
                {
                    return total;
                }
                else
                {
                    return 0;
                }
            }
        }
        // A selected source gives the smaller of what is still due and what it holds; any other
        // tag gives 0.
        return (getTag(iv) == 1) ? Math.min(needValue, total) : 0;
    }

    private String f(double d)
    {
        return MathUtils.format(d);
    }

    /**
     * Keeps the red packets whose spend threshold is 0 or at most the compared amount. Example:
     * threshold 50 qualifies at 50 but not at 40.
     */
    private void updateRedAdapter()
    {
        if (allRedList != null)
        {
            if (allRedList.size() > 0)
            {
                boolean has = false;
                ArrayList<ConfirmOrderBeans.Bonus> list = new ArrayList<ConfirmOrderBeans.Bonus>();
                for (int i = 0; i < allRedList.size(); i++)
                {
                    ConfirmOrderBeans.Bonus item = allRedList.get(i);
                    String consumeAmount = item.consumeAmount;
                    double maxAmt = MathUtils.parse(0d, consumeAmount);
                    if (maxAmt == 0 || !((isBill ? inputValue : totalValue) < maxAmt))
                    {
                        list.add(item);
                        if (selectedRed != null
                                && item.id.equals(selectedRed.id))
                        {
                            has = true;
                        }
                    }
                }
                redAdapter.setList(list);
                // A selection that no longer qualifies is dropped, and the popup's "no red packet"
                // option is marked instead.
                if (!has)
                {
                    selectedRed = null;
                    iv_red.setImageResource(R.drawable.red_selected);
                }
            }
        }
    }

    /**
     * Updates the red-packet row from the filtered count: a "none" text with a disabled icon, or a
     * white count badge with the icon reflecting the selection.
     */
    @SuppressLint("NewApi")
    private void mathBounds()
    {
        int count = redAdapter.getCount();
        if (count == 0)
        {
            tv_bounds.setVisibility(View.VISIBLE);
            tv_bounds2.setVisibility(View.GONE);
            tv_bounds.setText("没有可用红包");
            updateImageView(iv_bounds,
                    getTag(iv_bounds), 4);
        }
        else
        {
            tv_bounds2.setVisibility(View.VISIBLE);
            tv_bounds.setVisibility(View.GONE);
            tv_bounds2.setText(TextUtil
                    .getText(count + "个红包可用",
                            DensityUtil.sp2px(mContext, 10),
                            Color.WHITE));
            // Badge padding is 2dp top and bottom and twice that on the sides.
            int p = DensityUtil.dip2px(2);
            tv_bounds2.setPadding(p << 1, p, p << 1, p);
            tv_bounds2.setBackground(new FootballFieldBg(mContext,
                    ColorUtils.getColorCompat(R.color.mainColor)));
            if (selectedRed == null)
            {
                updateImageView(iv_bounds,
                        getTag(iv_bounds), 2);
            }
            else
            {
                updateImageView(iv_bounds,
                        getTag(iv_bounds), 1);
            }
        }
    }

    /**
     * Packs the current result into a Bundle for the listener, with amounts as formatted strings
     * clamped at 0. Nothing is built when no listener is set.
     */
    private void backResult()
    {
        if (dataChangeListener != null)
        {
            Bundle bundle = new Bundle();
            bundle.putString("needValue", f(Math.max(needValue, 0)));
            bundle.putString("useRed", f(Math.max(useRed, 0)));
            double dUseIntegral = Math.max(scoreRate == 0 ? 0 : useIntegral / scoreRate, 0);
            bundle.putDouble("scoreRate", scoreRate);
            // Money used is converted back to points and rounded up. Example: 5.00 at rate 0.01 →
            // 500.
            bundle.putInt("useIntegral", MathUtils.ceil(dUseIntegral));
            bundle.putString("useIntegralAmount", MathUtils.format(formater.format(Math.max(useIntegral, 0))));
            bundle.putString("useEleBalance", f(Math.max(useEleBalance, 0)));
            // offsetValue is the total deducted from all sources together.
            bundle.putString("offsetValue", f(Math.max(totalValue - needValue, 0)));
            // Unlike useIntegralAmount, this key holds a point count rather than money.
            bundle.putString("totalIntegral",
                    f(Math.max(scoreRate == 0 ? 0 : (totalIntegral / scoreRate), 0)));
            bundle.putString("totalEleBalance", f(Math.max(totalEleBalance, 0)));
            // Each list holds the chosen red packet's field, or is empty when none is chosen.
            bundle.putStringArrayList("useBoundsId", getBounds("id"));
            bundle.putStringArrayList("useBoundsCode", getBounds("code"));
            bundle.putStringArrayList("useBoundsValue", getBounds("value"));
            bundle.putStringArrayList("useBoundsType", getBounds("type"));
            if (needShopIntegral)
            {
                bundle.putInt("useShopIntegral", MathUtils
                        .ceil(Math.max(shopScoreRate == 0 ? 0 : useShopIntegral / shopScoreRate, 0)));
                bundle.putString("useShopIntegralAmount", MathUtils.format(formater.format(Math.max(useShopIntegral, 0))));
                bundle.putDouble("shopScoreRate", shopScoreRate);
                bundle.putString("totalShopIntegral",
                        f(Math.max(shopScoreRate == 0 ? 0 : (totalShopIntegral / shopScoreRate), 0)));
            }
            dataChangeListener.resultNeedRealValue(bundle);
        }
    }

    /**
     * Returns the requested field of the selected red packet in a one-element list. An unknown key
     * or no selection gives an empty list.
     */
    private ArrayList<String> getBounds(String key)
    {
        ArrayList<String> array = new ArrayList<String>();
        if (selectedRed != null)
        {
            if ("id".equals(key))
            {
                array.add(selectedRed.id);
            }
            else if ("code".equals(key))
            {
                array.add(selectedRed.code);
            }
            else if ("value".equals(key))
            {
                array.add(selectedRed.parValue);
            }
            else if ("type".equals(key))
            {
                array.add(selectedRed.bonusType);
            }
        }
        return array;
    }

    public double getTotalValue()
    {
        return totalValue;
    }

    /**
     * Changing the total recomputes at once and may change which red packets qualify.
     */
    public void setTotalValue(double totalValue)
    {
        this.totalValue = totalValue;
        notifyDataSetChanged();
    }

    /**
     * Triggers no recompute; the new amount takes effect on the next notifyDataSetChanged.
     */
    public void setInputValue(double inputValue, boolean isBill)
    {
        this.inputValue = inputValue;
        this.isBill = isBill;
    }

    public void setDataChangeListener(DataChangeListener dataChangeListener)
    {
        this.dataChangeListener = dataChangeListener;
    }

    /**
     * Receives the Bundle built by backResult after every recompute.
     */
    public static interface DataChangeListener
    {
        public void resultNeedRealValue(Bundle value);

    }

    /**
     * true moves disabled icons (3) back to unselected (2); false moves unselected icons to
     * disabled (3). Selected (1) and no-funds (4) icons are left alone.
     */
    private void updateImageView(boolean selected, ImageView... ivs)
    {
        for (ImageView iv : ivs)
        {
            if (selected)
            {//不可选 -> 未选中
                updateImageView(iv, 3, 2);
            }
            else
            {//未选中 -> 不可选
                updateImageView(iv, 2, 3);
            }
        }
    }

    /**
     * Changes an icon only when it has no tag yet, or when its tag equals "from" and "from"
     * differs from "to". Passing getTag(iv) as "from" therefore forces the change. Tags 3 and 4
     * share the not-selectable image.
     */
    private void updateImageView(ImageView iv, int from, int to)
    {
        if (getTag(iv) == -1 || from == getTag(iv) && from != to)
        {//从XX->YY
            iv.setTag(to);
            switch (to)
            {
                case 1:
                    iv.setImageResource(R.drawable.red_selected);
                    break;
                case 2:
                    iv.setImageResource(R.drawable.red_unselected);
                    break;
                case 3:
                case 4:
                    iv.setImageResource(R.drawable.confirm_order_notselect);
                    break;
            }
        }
    }

    /**
     * Gives -1 when the tag is missing or is not an Integer, so untagged icons count as unset.
     */
    private int getTag(ImageView iv)
    {
        Integer tag = -1;
        try
        {
            tag = (Integer) iv.getTag();
            if (tag == null)
            {
                tag = -1;
            }
        }
        catch (Exception e)
        {
            tag = -1;
        }
        return tag;
    }

    /**
     * Flips only between 1 and 2.
     */
    private void updateImageView(ImageView iv)
    {

        switch (getTag(iv))
        {
            case 1:
                updateImageView(iv, 1, 2);
                break;
            case 2:
                updateImageView(iv, 2, 1);
                break;
        }
    }

    /**
     * Builds the popup once. Its dismiss override recomputes and syncs the red-packet row icon
     * with the selection, whichever way the popup is closed.
     */
    private void initRedPop()
    {
        if (redPop == null)
        {
            redPop = new PopupWindow()
            {
                @Override
                public void dismiss()
                {
                    super.dismiss();
                    notifyDataSetChanged();
                    if (selectedRed == null)
                    {
                        updateImageView(iv_bounds,
                                1, 2);
                    }
                    else
                    {
                        updateImageView(iv_bounds,
                                2, 1);
                    }
                }
            };
            View view = View.inflate(context, R.layout.select_paybonus, null);
            view.setFocusable(true);
            ((TextView) view.findViewById(R.id.tv)).setText("不使用红包");
            OnClickListener popListener = new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    switch (v.getId())
                    {
                        // No break: choosing "no red packet" clears the selection and then falls
                        // through to close the popup.
                        case R.id.iv:
                            selectedRed = null;
                            iv_red.setImageResource(R.drawable.red_selected);
                        case R.id.v_bg:
                        case R.id.btn_redclose:
                            redPop.dismiss();
                            break;
                        default:
                            break;
                    }

                }
            };
            iv_red = (ImageView) view.findViewById(R.id.iv);
            lv_red = (ListView) view.findViewById(R.id.lv_red);
            iv_red.setImageResource(R.drawable.red_selected);
            Button btn_redclose = (Button) view.findViewById(R.id.btn_redclose);
            View v_bg = view.findViewById(R.id.v_bg);
            iv_red.setOnClickListener(popListener);
            btn_redclose.setOnClickListener(popListener);
            v_bg.setOnClickListener(popListener);
            // Full-screen popup with a transparent background; focusable and outside-touchable, so
            // a touch outside it closes it.
            redPop.setWidth(LayoutParams.MATCH_PARENT);
            redPop.setHeight(LayoutParams.MATCH_PARENT);
            redPop.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            redPop.setFocusable(true);
            redPop.setOutsideTouchable(true);
            redPop.setContentView(view);
        }
    }

    /**
     * Hides the keyboard, shows the popup at the bottom of the window and recomputes so the list
     * is filtered.
     */
    private void showRedPop()
    {
        if (!redPop.isShowing())
        {
            EditTextUtils.hideKeyBoard(getActivity());
            redPop.showAtLocation(rootView.getRootView(),
                    Gravity.BOTTOM, 0, 0);
            notifyDataSetChanged();
        }
    }

    /**
     * Lists the qualifying red packets. Each row's icon shows whether it is the current selection.
     */
    private class RedAdapter extends BaseAdapter<ConfirmOrderBeans.Bonus>
    {
        public RedAdapter()
        {
            super(AllWayPayFrgm.this.context, R.layout.pay_red_item);
        }

        @Override
        public void getItemView(View v, List<ConfirmOrderBeans.Bonus> list,
                                final int position)
        {
            ImageView iv = (ImageView) findView(v, R.id.iv);
            TextView tv = (TextView) findView(v, R.id.tv);
            String parValue = list.get(position).parValue;
            String bonusName = list.get(position).bonusName;
            String consumeAmount = list.get(position).consumeAmount;
            Double maxAmt = MathUtils.parse(0d, consumeAmount);
            // The "满…元可用" suffix is added only when the packet has a spend threshold above 0.
            if (maxAmt > 0)
            {
                consumeAmount = " 满" + MathUtils.format(consumeAmount) + "元可用";
            }
            else
            {
                consumeAmount = "";
            }
            String tvStr = "¥" + MathUtils.format(parValue)
                    + bonusName + consumeAmount;
            tv.setText(tvStr);
            if (selectedRed != null
                    && ((ConfirmOrderBeans.Bonus) getItem(position)).id.equals(selectedRed.id))
            {
                iv.setImageResource(R.drawable.red_selected);
            }
            else
            {
                iv.setImageResource(R.drawable.red_unselected);
            }
            iv.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Picking a row selects it, recomputes and unmarks the "no red packet" option.
                    // Closing the popup then recomputes again through the dismiss override.
                    selectedRed = (ConfirmOrderBeans.Bonus) getItem(position);
                    AllWayPayFrgm.this.notifyDataSetChanged();
                    iv_red.setImageResource(R.drawable.red_unselected);
                    redPop.dismiss();
                }
            });
        }
    }
}
