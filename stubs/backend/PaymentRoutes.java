// 银行服务端替身（stand-in of the bank's server）的接口：见 Routes。
// 顾客付款：优惠买单（规则见 ConsumerRoutes 的 findBillDiscountRuleByCode，银行补贴 payment.billSubsidies）、
// 抵扣（电子钱包、积分、红包 voucherAccounts，商户积分 memberAccounts）、收银台（微信、支付宝、银联下单，无现金支付）、
// 红包订单付款；贷款与金融商城的申请（finance.applies，贷款以 serialNo 为申请编号，新旧接口同查）。
// 订单：买单 payment.billOrders、红包 payment.hongbaoOrders、买券 voucherOrders（VoucherRoutes）、联名卡 cardOrders
// （CardRoutes.payCardOrder 入账）。第三方支付的结果由支付机构通知银行：见 notifyPaid。
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.BankServer.Fail;
import static backend.BankServer.find;
import static backend.BankServer.need;
import static backend.BankServer.page;

public class PaymentRoutes {

    /** 申请状态（金融各页同用）：01 受理中 … 07 已取消 */
    private static final String[] STATUS = {"", "受理中", "驳回修改", "已受理", "已安排专属客户经理", "审评成功", "审评失败", "已取消"};

    /** 金融商城各类申请：type、提交地址、详情地址、详情中的键、进度反馈页 */
    private static final String[][] APPLY_TYPES = {
            {"loan", "/loanReqSuc.app", "/loanDetail.app", "loanDetail", "/loanFeedback.app"},
            {"card", "/cardReqSuc.app", "/cardDetail.app", "cardDetail", "/cardFeedback.app"},
            {"money", "/moneyReqSuc.app", "/moneyDetail.app", "moneyDetail", "/moneyFeedback.app"},
            {"insurance", "/insureReqSuc.app", "/insuranceDetail.app", "InsuranceDetail", "/insuranceFeedback.app"},
            {"kft", "/saveKft.apx", "/kftDetail.app", "KftDetail", "/kftFeedback.app"},
            {"mobilebank", "/saveMb.apx", "/mbDetail.app", "MbDetail", "/mbFeedback.app"},
            {"netbank", "/saveNb.apx", "/nbDetail.app", "NbDetail", "/nbFeedback.app"},
            {"pos", "/savePos.apx", "/posDetail.app", "posDetail", "/posFeedback.app"}};

    static void register(final BankServer b) throws Exception {
        final JSONObject d = b.data;
        final JSONObject pay = d.getJSONObject("payment");
        final JSONObject fin = d.getJSONObject("finance");
        final JSONArray applies = fin.getJSONArray("applies");

        // ------------------------------------------------------------ 优惠买单与抵扣（旧接口）
        // 可用的抵扣：电子钱包、积分、红包（bonusUse 为该业务可用的），以及本店的商户积分（原始报文）
        b.legacy("/getVipUserBonusAndScore.app", (p, s) -> {
            JSONObject w = wallet(d, need(s).user.getString("mobile"));
            JSONArray bonus = new JSONArray();
            for (JSONObject x : rows(w.getJSONArray("bonusList"))) {
                if (!x.has("bonusUse") || x.getString("bonusUse").equals(p.get("bonusUse"))) {
                    bonus.put(x);
                }
            }
            JSONObject card = card(d, s.user.getString("mobile"), p.get("shopCode"));
            JSONObject rule = d.getJSONObject("scoreImportRules").optJSONObject(p.getOrDefault("shopCode", ""));
            return new JSONObject().put("moneyAccount", w.getJSONObject("moneyAccount")).put("scoreAccount", w.getJSONObject("scoreAccount"))
                    .put("scoreRate", w.optString("scoreRate", "0")).put("bonusList", bonus)
                    .put("shopScoreNum", card == null ? 0 : card.getInt("shopScore"))
                    .put("shopScoreRate", rule == null ? "0" : rule.getString("shopScorePrice")).toString();
        });
        // 按消费总额算商户折扣与银行补贴
        b.legacy("/calculatePayAmt.app", (p, s) -> {
            BigDecimal total = dec(p.get("totalAmt"));
            BigDecimal[] off = billOff(d, p.get("shopCode"), total);
            return new JSONObject().put("msg", "OK").put("discountAmt", money(off[0])).put("bankSubsidyAmt", money(off[1]));
        });
        // 下单（原始报文）：折扣、补贴由服务端重算，各项抵扣不超过账户所有，合计等于消费总额
        b.legacy("/createFrozenBillDiscount.app", (p, s) -> {
            if (s == null) {
                return refuse("请先登录");
            }
            String mobile = s.user.getString("mobile");
            BigDecimal total = dec(p.get("totalAmt"));
            // 商户列表（consumer.shops）中的商户都可优惠买单
            JSONObject shop = find(d.getJSONObject("consumer").getJSONArray("shops"), "code", p.get("shopCode"));
            if (shop == null || total.signum() <= 0) {
                return refuse("请输入消费金额");
            }
            BigDecimal cash = dec(p.get("cashAmt")), vacc = dec(p.get("vaccAmt")), scoreAmt = dec(p.get("scoreAmt"));
            BigDecimal bonusAmt = dec(p.get("bonusAmt")), shopScoreAmt = dec(p.get("shopScoreAmt"));
            int scoreNum = dec(p.get("scoreNum")).intValue(), shopScoreNum = dec(p.get("shopScoreNum")).intValue();
            if (cash.compareTo(new BigDecimal(50000)) > 0) {
                return refuse("现金支付金额不能超过5万元");
            }
            String codes = p.getOrDefault("bonusCodes", "");
            if (!enough(d, mobile, p.get("shopCode"), vacc, scoreNum, codes, bonusAmt, shopScoreNum)
                    || cash.signum() < 0 || vacc.signum() < 0 || scoreNum < 0 || shopScoreNum < 0) {
                return refuse("账户余额不足");
            }
            BigDecimal[] off = billOff(d, shop.getString("code"), total);
            BigDecimal sum = off[0].add(off[1]).add(cash).add(vacc).add(scoreAmt).add(bonusAmt).add(shopScoreAmt);
            if (sum.subtract(total).abs().compareTo(new BigDecimal("0.01")) > 0) {
                return refuse("支付金额有误");
            }
            JSONArray orders = pay.getJSONArray("billOrders");
            String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
            JSONObject o = new JSONObject().put("payTradeNo", "BT" + day + b.digits(8)).put("code", String.format("B%04d", orders.length() + 1))
                    .put("mobile", mobile).put("shopCode", shop.getString("code")).put("shopName", ConsumerRoutes.name(d, shop))
                    .put("totalAmt", money(total)).put("discountAmt", money(off[0])).put("subsidyAmt", money(off[1]))
                    .put("cashAmt", money(cash)).put("vaccAmt", money(vacc)).put("scoreNum", scoreNum).put("scoreAmt", money(scoreAmt))
                    .put("bonusCodes", codes).put("bonusAmt", money(bonusAmt)).put("shopScoreNum", shopScoreNum)
                    .put("shopScoreAmt", money(shopScoreAmt)).put("status", "unpaid").put("createTime", now("yyyy-MM-dd HH:mm:ss"));
            orders.put(o);
            JSONObject bill = new JSONObject().put("cashAmt", o.getString("cashAmt")).put("payTradeNo", o.getString("payTradeNo"))
                    .put("bankSubsidyAmt", o.getString("subsidyAmt")).put("vaccAmt", o.getString("vaccAmt"))
                    .put("bonusAmt", o.getString("bonusAmt")).put("pfBonusAmt", "0.00").put("code", o.getString("code"));
            return new JSONObject().put("result", 0).put("data", new JSONObject().put("msg", "OK").put("bill", bill)).toString();
        });

        // ------------------------------------------------------------ 收银台（旧接口）
        // 第三方支付下单：微信（预支付参数）、支付宝（订单串）、银联（网页支付表单）
        b.legacy("/payOrder.app", (p, s) -> {
            Order o = unpaid(b, p.get("orderTradeNo"), need(s));
            if (o.cash.signum() <= 0) {
                throw new Fail("40022", "该订单无需现金支付");
            }
            String way = p.getOrDefault("payWay", "");
            o.json.put("payWay", way);
            return new JSONObject().put("orderInfo", orderInfo(b, pay, way, o.tradeNo, o.cash, o.subject));
        });
        // 无现金支付：全额由电子钱包、积分、红包抵扣，凭支付密码授权（payAuthId，见 SellerHomeRoutes 的 101209）
        b.legacy("/payNoCash.app", (p, s) -> {
            Order o = unpaid(b, p.get("orderTradeNo"), need(s));
            if (o.cash.signum() > 0) {
                throw new Fail("40023", "该订单需现金支付");
            }
            if (o.amount.signum() > 0 && !o.mobile.equals(b.authIds.remove(p.get("payAuthId")))) {
                throw new Fail("40024", "支付密码校验已失效，请重新输入");
            }
            paid(b, o, "0");
            return null;
        });

        // ------------------------------------------------------------ 红包订单（当前接口）
        // 不带 payAuthId：可选的支付方式；带 payAuthId（支付密码授权）：为待付的红包订单下单
        b.api("107310", (p, s) -> {
            if (!p.containsKey("payAuthId")) {
                return new JSONObject().put("payWayList", pay.getJSONArray("hongbaoPayWays"));
            }
            String mobile = need(s).user.getString("mobile");
            if (!mobile.equals(b.authIds.remove(p.get("payAuthId")))) {
                throw new Fail("E20011", "支付密码校验已失效，请重新输入");
            }
            JSONObject h = null;
            for (JSONObject x : rows(pay.getJSONArray("hongbaoOrders"))) {
                if (x.getString("mobile").equals(mobile) && "unpaid".equals(x.getString("status"))) {
                    h = x;
                }
            }
            if (h == null) {
                throw new Fail("E30001", "没有待支付的红包订单");
            }
            BigDecimal third = dec(h.getString("thirdPayMoney"));
            h.put("payWay", "1");
            // 请求不带所选的支付方式：下发微信预支付参数（支付宝 SDK 原样收下整串）
            return new JSONObject().put("thirdPayMoney", third.doubleValue())
                    .put("orderInfo", orderInfo(b, pay, "1", h.getString("orderNo"), third, h.getString("shopName")));
        });

        // ------------------------------------------------------------ 商户贷款（当前接口），贷款（旧接口）
        b.api("109301", (p, s) -> {
            String mobile = need(s).user.getString("mobile");
            JSONArray mine = new JSONArray();
            for (int i = applies.length() - 1; i >= 0; i--) {
                JSONObject a = applies.getJSONObject(i);
                if ("loan".equals(a.getString("type")) && a.getString("mobile").equals(mobile)) {
                    mine.put(new JSONObject().put("applyCode", a.getString("serialNo")).put("pdtName", a.getString("pdtName"))
                            .put("applyStatus", status(a)).put("applyDesc", a.optString("remark")).put("loanMoney", a.getString("loanAmount"))
                            .put("timeLimit", a.getString("timeLimit")).put("createTime", a.getString("createTime").substring(0, 16)));
                }
            }
            return new JSONObject().put("applyList", page(mine, p));
        });
        b.api("109302", (p, s) -> {
            JSONObject a = loan(applies, need(s), p.get("applyCode"));
            return new JSONObject().put("applyCode", a.getString("serialNo")).put("currentStatus", a.getString("currentStatus"))
                    .put("applyStatus", status(a)).put("createTime", a.getString("createTime").substring(0, 16))
                    .put("applyUser", a.getString("contact")).put("applyUserTel", a.getString("telephone"))
                    .put("loanMoney", a.getString("loanAmount")).put("actualMoney", a.getString("actualAmount"))
                    .put("timeLimit", a.getString("timeLimit")).put("loanUse", a.getString("loanTarget"))
                    .put("donetime", a.has("donetime") ? a.getString("donetime").substring(0, 16) : "待定");
        });
        // opType 01 申请，02 修改，03 撤销
        b.api("109101", (p, s) -> {
            String op = p.getOrDefault("opType", "");
            if ("03".equals(op)) {
                JSONObject a = changeable(loan(applies, need(s), p.get("applyCode")));
                a.put("currentStatus", "07").put("remark", "已取消").put("donetime", now("yyyy-MM-dd HH:mm:ss"));
                return new JSONObject().put("applyCode", a.getString("serialNo"));
            }
            JSONObject a = "02".equals(op) ? changeable(loan(applies, need(s), p.get("applyCode"))) : null;
            JSONObject fields = loanFields(p.get("loanMoney"), p.get("timeLimit"), p.getOrDefault("loanUse", ""), false);
            if (a == null) {
                if (!"01".equals(op)) {
                    throw new Fail("E30002", "操作类型有误");
                }
                a = newLoan(b, applies, need(s), "shopLoan", fin).put("contact", s.user.getString("userName"))
                        .put("telephone", s.user.getString("mobile"));
            }
            copy(fields, a);
            return new JSONObject().put("applyCode", a.getString("serialNo"));
        });
        // 快速贷款、汽车按揭、住房按揭：opType 1 申请，3 修改（applyCode）
        b.legacy("/loan.app", (p, s) -> {
            String tel = p.getOrDefault("telephone", "");
            if (p.getOrDefault("contact", "").isEmpty() || !tel.matches("^1\\d{10}$")) {
                throw new Fail("40030", "请填写正确的联系人和手机号码");
            }
            String loanType = p.getOrDefault("loanType", "");
            if (!fin.getJSONObject("loanNames").has(loanType)) {
                throw new Fail("40031", "贷款类型有误");
            }
            JSONObject fields = loanFields(p.get("loanAmount"), p.get("timeLimit"), p.getOrDefault("loanTarget", ""), true)
                    .put("contact", p.get("contact")).put("telephone", tel);
            if ("houseLoan".equals(loanType)) {
                JSONObject c = community(fin, p.get("communityCode"));
                BigDecimal loanable = loanable(fin, c, p.get("houseArea"), p.get("mortgageAmt"));
                if (c == null || !isIdNum(p.getOrDefault("personId", ""))) {
                    throw new Fail("40032", "房产信息有误");
                }
                if (dec(fields.getString("loanAmount")).compareTo(loanable) > 0) {
                    throw new Fail("40033", "贷款金额不能超过可贷额度");
                }
                for (String k : new String[]{"personId", "areaCode", "communityCode", "communityName", "houseArea", "mortgageAmt"}) {
                    fields.put(k, p.get(k));
                }
            }
            JSONObject a = "3".equals(p.get("opType")) ? changeable(loan(applies, need(s), p.get("applyCode")))
                    : newLoan(b, applies, need(s), loanType, fin);
            copy(fields, a);
            return new JSONObject().put("serialNo", a.getString("serialNo"));
        });
        // 住房按揭：区县、小区（均为 JSON 数组的字符串），可贷额度 = 面积 × 小区单价 × 抵押率 − 按揭余额
        b.legacy("/countyList.app", (p, s) -> new JSONObject().put("countyList", fin.getJSONArray("counties").toString()));
        b.legacy("/queryCommunity.app", (p, s) -> {
            JSONArray out = new JSONArray();
            for (JSONObject c : rows(fin.getJSONArray("communities"))) {
                if (c.getString("areaCode").equals(p.get("areaCode"))) {
                    out.put(new JSONObject().put("communityName", c.getString("communityName")).put("communityId", c.getString("communityId")));
                }
            }
            return new JSONObject().put("community", out.toString());
        });
        b.legacy("/calculateMortgageForHouse.app", (p, s) -> new JSONObject().put("loanAmount",
                loanable(fin, community(fin, p.get("communityCode")), p.get("houseArea"), p.get("mortgageAmt")).doubleValue()));

        // ------------------------------------------------------------ 金融商城申请（旧接口，纯文本回复）
        for (final String[] t : APPLY_TYPES) {
            // 申请：OK_<id>；同一产品当天已申请过（未撤销）为 ERROR_REPEATED
            b.legacy(t[1], (p, s) -> {
                JSONObject pdt = find(fin.getJSONArray("products"), "code", p.get("pdtCode"));
                if (s == null || pdt == null || !t[0].equals(pdt.getString("type"))) {
                    return "ERROR_PARAM";
                }
                String mobile = s.user.getString("mobile"), today = now("yyyy-MM-dd");
                for (JSONObject a : rows(applies)) {
                    if (a.getString("mobile").equals(mobile) && pdt.getString("code").equals(a.optString("pdtCode"))
                            && a.getString("createTime").startsWith(today) && !"07".equals(a.getString("currentStatus"))) {
                        return "ERROR_REPEATED";
                    }
                }
                JSONObject fields = applyFields(t[0], p);
                if (fields == null) {
                    return "ERROR_PARAM";
                }
                JSONObject a = newApply(b, applies, s, t[0], "loan".equals(t[0]) ? "LA" : "FA").put("loanType", "finance")
                        .put("pdtId", pdt.getString("id")).put("pdtCode", pdt.getString("code")).put("pdtName", pdt.getString("name"))
                        .put("pdtType", pdt.optString("pdtType")).put("contact", s.user.getString("userName"))
                        .put("telephone", s.user.getString("mobile"));
                copy(fields, a);
                return "OK_" + a.getString("id");
            });
            // 详情（原始文本）：[{<键>: 申请, 保险另有 CompanyName、insuType}]
            b.legacy(t[2], (p, s) -> {
                JSONObject a = apply(applies, need(s), t[0], p.get("id"));
                JSONObject o = new JSONObject(a.toString()).put("createTime", new JSONObject().put("time", millis(a.getString("createTime"))))
                        .put("donetime", a.has("donetime") ? new JSONObject().put("time", millis(a.getString("donetime"))) : JSONObject.NULL);
                for (String k : new String[]{"serialNo", "contact", "telephone", "pdtName", "pdtType", "loanAmount", "actualAmount", "timeLimit",
                        "loanTarget", "applyMoney", "actualMoney", "idType", "idNum", "shopName", "opAddress", "mobileBankType", "netBankType"}) {
                    o.put(k, a.optString(k));
                }
                JSONObject item = new JSONObject().put(t[3], o);
                JSONObject pdt = find(fin.getJSONArray("products"), "code", a.optString("pdtCode"));
                if (pdt != null && pdt.has("company")) {
                    item.put("CompanyName", pdt.getString("company")).put("insuType", pdt.getString("insuType"));
                }
                return new JSONArray().put(item).toString();
            });
            // 进度反馈页（网页）
            b.legacy(t[4], (p, s) -> {
                JSONObject a = apply(applies, need(s), t[0], p.get("id"));
                return "<html><body><p>编号：" + a.getString("serialNo") + "</p><p>" + a.optString("pdtName") + "：" + status(a)
                        + "</p><p>" + a.optString("remark") + "</p></body></html>";
            });
        }
        // 我的金融：某类申请的记录（begin、length 分页）
        b.legacy("/userApplyList.app", (p, s) -> {
            String mobile = need(s).user.getString("mobile");
            List<JSONObject> mine = new ArrayList<>();
            for (int i = applies.length() - 1; i >= 0; i--) {
                JSONObject a = applies.getJSONObject(i);
                if (a.getString("mobile").equals(mobile) && a.getString("type").equals(p.get("type"))) {
                    mine.add(new JSONObject().put("id", a.getString("id")).put("pdtName", a.getString("pdtName")).put("serialNo", a.getString("serialNo"))
                            .put("currentStatus", a.getString("currentStatus")).put("createTime", new JSONObject().put("time", millis(a.getString("createTime")))));
                }
            }
            int begin = Integer.parseInt(p.getOrDefault("begin", "0")), length = Integer.parseInt(p.getOrDefault("length", "12"));
            return new JSONObject().put("dataList", new JSONArray(mine.subList(Math.min(begin, mine.size()), Math.min(begin + length, mine.size()))));
        });
        // 修改（受理中、驳回修改的）：OK_<id>
        b.legacy("/updateUserApply.app", (p, s) -> {
            JSONObject a = s == null ? null : apply(applies, s, p.get("type"), p.get("id"));
            JSONObject fields = a == null ? null : applyFields(a.getString("type"), p);
            if (fields == null || Integer.parseInt(a.getString("currentStatus")) > 2) {
                return "ERROR_PARAM";
            }
            copy(fields, a);
            a.put("currentStatus", "01").put("remark", "信息已修改，工作人员将尽快与您联系！");
            return "OK_" + a.getString("id");
        });
        // 撤销：OK
        b.legacy("/deleteUserApply.app", (p, s) -> {
            JSONObject a = s == null ? null : apply(applies, s, p.get("type"), p.get("id"));
            if (a == null || Integer.parseInt(a.getString("currentStatus")) > 2) {
                return "ERROR";
            }
            a.put("currentStatus", "07").put("remark", "已取消").put("donetime", now("yyyy-MM-dd HH:mm:ss"));
            return "OK";
        });
    }

    // ---------------------------------------------------------------- 支付机构一方

    /**
     * 微信、支付宝、银联向银行发来的支付成功通知：下过第三方支付单的订单记为已付（扣抵扣部分，联名卡入账），
     * 待支付的 e财富存单（MarketingRoutes 的 103251）转为持有
     */
    public static void notifyPaid(BankServer b, String tradeNo) throws Exception {
        JSONObject bill = find(b.data.getJSONObject("etreasure").getJSONArray("bills"), "payTradeNo", tradeNo);
        if (bill != null && "01".equals(bill.getString("billStatus"))) {
            bill.put("billStatus", "03");
            return;
        }
        Order o = order(b, tradeNo);
        if (o == null || !"unpaid".equals(o.json.getString("status")) || !o.json.has("payWay")) {
            throw new Fail("40021", "订单不存在");
        }
        paid(b, o, o.json.getString("payWay"));
    }

    // ---------------------------------------------------------------- 订单

    /** 各业务的订单：交易号、付款人、现金部分、订单金额、名称 */
    private static class Order {
        String kind, tradeNo, mobile, subject;
        JSONObject json;
        BigDecimal cash, amount;
    }

    private static Order order(BankServer b, String tradeNo) throws Exception {
        JSONObject d = b.data, pay = d.getJSONObject("payment");
        Order o = new Order();
        o.tradeNo = tradeNo;
        if ((o.json = find(pay.getJSONArray("billOrders"), "payTradeNo", tradeNo)) != null) {
            o.kind = "bill";
            o.mobile = o.json.getString("mobile");
            o.cash = dec(o.json.getString("cashAmt"));
            o.amount = dec(o.json.getString("totalAmt")).subtract(dec(o.json.getString("discountAmt"))).subtract(dec(o.json.getString("subsidyAmt")));
            o.subject = o.json.getString("shopName") + " 优惠买单";
        } else if ((o.json = find(pay.getJSONArray("hongbaoOrders"), "orderNo", tradeNo)) != null) {
            o.kind = "hongbao";
            o.mobile = o.json.getString("mobile");
            o.cash = dec(o.json.getString("thirdPayMoney"));
            o.amount = dec(o.json.getString("totalMoney"));
            o.subject = o.json.getString("shopName");
        } else if ((o.json = find(d.getJSONArray("voucherOrders"), "orderTradeNo", tradeNo)) != null) {
            o.kind = "voucher";
            o.mobile = o.json.getString("buyer");
            o.cash = dec(o.json.optString("cashMoney"));
            o.amount = dec(o.json.optString("totalMoney"));
            o.subject = "商品订单 " + o.json.getString("orderCode");
        } else if ((o.json = find(d.getJSONArray("cardOrders"), "payTradeNo", tradeNo)) != null) {
            o.kind = "card";
            o.mobile = o.json.getString("mobile");
            o.cash = dec(o.json.getString("cashAmt"));
            o.amount = dec(o.json.getString("chargeAmt"));
            o.subject = "联名卡充值";
        } else {
            return null;
        }
        return o;
    }

    /** 本人未付的订单 */
    private static Order unpaid(BankServer b, String tradeNo, BankServer.Session s) throws Exception {
        Order o = order(b, tradeNo);
        if (o == null || !o.mobile.equals(s.user.getString("mobile"))) {
            throw new Fail("40021", "订单不存在");
        }
        if (!"unpaid".equals(o.json.getString("status"))) {
            throw new Fail("40025", "该订单已支付");
        }
        return o;
    }

    /** 订单付清：扣除抵扣部分，记为已付（联名卡订单由 CardRoutes 入账） */
    private static void paid(BankServer b, Order o, String payWay) throws Exception {
        JSONObject j = o.json;
        if ("card".equals(o.kind)) {
            CardRoutes.payCardOrder(b, o.tradeNo, o.mobile);
            return;
        }
        if ("bill".equals(o.kind)) {
            if (!enough(b.data, o.mobile, j.getString("shopCode"), dec(j.getString("vaccAmt")), j.getInt("scoreNum"), j.getString("bonusCodes"),
                    dec(j.getString("bonusAmt")), j.getInt("shopScoreNum"))) {
                throw new Fail("40026", "账户余额不足");
            }
            deduct(b.data, o.mobile, dec(j.getString("vaccAmt")), j.getInt("scoreNum"), j.getString("bonusCodes"));
            JSONObject card = card(b.data, o.mobile, j.getString("shopCode"));
            if (card != null) {
                card.put("shopScore", String.valueOf(card.getInt("shopScore") - j.getInt("shopScoreNum")));
            }
        } else if ("voucher".equals(o.kind)) {
            deduct(b.data, o.mobile, dec(j.optString("virtualMoney")), j.optInt("score"), j.optString("bonusCodes"));
        }
        j.put("status", "paid").put("payWay", payWay).put("paidTime", now("yyyy-MM-dd HH:mm:ss"));
    }

    /** 下发给 App 的支付信息：1 微信预支付参数（JSON），2 支付宝订单串，3 银联网页支付表单 */
    private static String orderInfo(BankServer b, JSONObject pay, String way, String tradeNo, BigDecimal cash, String subject) throws Exception {
        String amount = money(cash);
        if ("1".equals(way)) {
            JSONObject wx = pay.getJSONObject("wechat");
            // The prepayid is built here from the current time and random digits. In WeChat Pay's
            // APP flow the merchant server gets prepay_id from WeChat's unified-order API, so this
            // id is not one WeChat issued.
            JSONObject o = new JSONObject().put("appid", wx.getString("appid")).put("partnerid", wx.getString("partnerid"))
                    .put("prepayid", "wx" + now("yyyyMMddHHmmss") + b.digits(12)).put("noncestr", b.digits(32))
                    .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            String text = "appid=" + o.getString("appid") + "&noncestr=" + o.getString("noncestr") + "&package=Sign=WXPay&partnerid="
                    + o.getString("partnerid") + "&prepayid=" + o.getString("prepayid") + "&timestamp=" + o.getString("timestamp");
            return o.put("sign", sign(text + "&key=" + wx.getString("key"), "MD5").toUpperCase(Locale.ROOT)).toString();
        }
        if ("2".equals(way)) {
            JSONObject ali = pay.getJSONObject("alipay");
            String text = "app_id=" + ali.getString("appId") + "&biz_content=" + new JSONObject().put("out_trade_no", tradeNo)
                    .put("total_amount", amount).put("subject", subject) + "&method=alipay.trade.app.pay&timestamp=" + now("yyyy-MM-dd HH:mm:ss");
            // Alipay's app payment string is signed with the merchant's RSA private key (sign_type
            // RSA2, Base64 signature) and carries URL-encoded values plus charset, version and
            // sign_type fields. This string has none of those extra fields and leaves biz_content
            // unencoded. Its sign is a hex SHA-256 digest of the text with the key appended.
            return text + "&sign=" + sign(text + ali.getString("key"), "SHA-256");
        }
        if ("3".equals(way)) {
            JSONObject union = pay.getJSONObject("union");
            String req = Base64.getEncoder().encodeToString(new JSONObject().put("orderId", tradeNo).put("txnAmt", amount)
                    .put("orderDesc", subject).toString().getBytes(StandardCharsets.UTF_8));
            return "<form action=\"" + union.getString("gateway") + "\" method=\"post\"><input type=\"hidden\" name=\"ordPayReq\" value=\""
                    + req + "\"/><input type=\"hidden\" name=\"signData\" value=\"" + sign(req + union.getString("key"), "SHA-256") + "\"/></form>";
        }
        throw new Fail("40027", "请选择支付方式");
    }

    private static String sign(String text, String algorithm) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- 账户

    /** 顾客的电子钱包、积分、红包（没有时为空账户，不记入数据） */
    private static JSONObject wallet(JSONObject d, String mobile) throws Exception {
        JSONObject w = d.getJSONObject("voucherAccounts").optJSONObject(mobile);
        return w != null ? w : new JSONObject().put("moneyAccount", new JSONObject().put("availMoney", "0.00"))
                .put("scoreAccount", new JSONObject().put("availScore", "0")).put("scoreRate", "0").put("bonusList", new JSONArray());
    }

    /** 顾客在该店的联名卡（商户积分） */
    private static JSONObject card(JSONObject d, String mobile, String shopCode) throws Exception {
        for (JSONObject m : rows(d.getJSONArray("memberAccounts"))) {
            if (m.getString("userMobile").equals(mobile) && m.getString("shopCode").equals(shopCode)) {
                return m;
            }
        }
        return null;
    }

    /** 各项抵扣不超过账户所有 */
    private static boolean enough(JSONObject d, String mobile, String shopCode, BigDecimal vacc, int scoreNum, String codes,
                                  BigDecimal bonusAmt, int shopScoreNum) throws Exception {
        JSONObject w = wallet(d, mobile);
        BigDecimal held = BigDecimal.ZERO;
        for (String code : codes.split(",")) {
            JSONObject x = code.isEmpty() ? null : find(w.getJSONArray("bonusList"), "code", code);
            if (!code.isEmpty() && x == null) {
                return false;
            }
            held = x == null ? held : held.add(dec(x.getString("parValue")));
        }
        JSONObject card = card(d, mobile, shopCode);
        return vacc.compareTo(dec(w.getJSONObject("moneyAccount").getString("availMoney"))) <= 0
                && scoreNum <= Integer.parseInt(w.getJSONObject("scoreAccount").getString("availScore"))
                && bonusAmt.compareTo(held) <= 0 && shopScoreNum <= (card == null ? 0 : card.getInt("shopScore"));
    }

    private static void deduct(JSONObject d, String mobile, BigDecimal vacc, int scoreNum, String codes) throws Exception {
        JSONObject w = d.getJSONObject("voucherAccounts").optJSONObject(mobile);
        if (w == null) {
            return;
        }
        JSONObject money = w.getJSONObject("moneyAccount"), score = w.getJSONObject("scoreAccount");
        money.put("availMoney", money(dec(money.getString("availMoney")).subtract(vacc)));
        score.put("availScore", String.valueOf(Integer.parseInt(score.getString("availScore")) - scoreNum));
        JSONArray bonus = w.getJSONArray("bonusList");
        for (String code : codes.split(",")) {
            for (int i = bonus.length() - 1; i >= 0; i--) {
                if (bonus.getJSONObject(i).getString("code").equals(code)) {
                    bonus.remove(i);
                }
            }
        }
    }

    /** 优惠买单的商户折扣与银行补贴：折扣 = 总额 ×（1 − 折扣率），补贴 = 折后 × 补贴率，不超过上限；各自满 minConsumeAmt 才有 */
    private static BigDecimal[] billOff(JSONObject d, String shopCode, BigDecimal total) throws Exception {
        JSONObject profile = find(d.getJSONObject("consumer").getJSONArray("shops"), "code", shopCode);
        BigDecimal rate = profile == null || total.compareTo(dec(profile.optString("minConsumeAmt", "0"))) < 0 ? BigDecimal.ONE
                : dec(profile.getString("billRate")).min(BigDecimal.ONE);
        BigDecimal discount = total.multiply(BigDecimal.ONE.subtract(rate)).setScale(2, RoundingMode.HALF_UP);
        JSONObject sub = d.getJSONObject("payment").getJSONObject("billSubsidies").optJSONObject(shopCode);
        BigDecimal subsidy = sub == null || total.compareTo(dec(sub.optString("minConsumeAmt", "0"))) < 0 ? BigDecimal.ZERO
                : total.subtract(discount).multiply(dec(sub.getString("rate"))).setScale(2, RoundingMode.HALF_UP).min(dec(sub.getString("max")));
        return new BigDecimal[]{discount, subsidy.max(BigDecimal.ZERO)};
    }

    // ---------------------------------------------------------------- 金融申请

    private static String status(JSONObject a) throws Exception {
        return STATUS[Integer.parseInt(a.getString("currentStatus"))];
    }

    /** 本人的贷款申请（申请编号即 serialNo） */
    private static JSONObject loan(JSONArray applies, BankServer.Session s, String applyCode) throws Exception {
        JSONObject a = find(applies, "serialNo", applyCode);
        if (a == null || !"loan".equals(a.getString("type")) || !a.getString("mobile").equals(s.user.getString("mobile"))) {
            throw new Fail("40034", "申请不存在");
        }
        return a;
    }

    /** 本人某类申请 */
    private static JSONObject apply(JSONArray applies, BankServer.Session s, String type, String id) throws Exception {
        JSONObject a = find(applies, "id", id);
        if (a == null || !a.getString("type").equals(type) || !a.getString("mobile").equals(s.user.getString("mobile"))) {
            throw new Fail("40034", "申请不存在");
        }
        return a;
    }

    /** 受理中、驳回修改的申请才能修改、撤销 */
    private static JSONObject changeable(JSONObject a) throws Exception {
        if (Integer.parseInt(a.getString("currentStatus")) > 2) {
            throw new Fail("40035", "该申请已" + status(a) + "，不能修改或撤销");
        }
        return a;
    }

    private static JSONObject newApply(BankServer b, JSONArray applies, BankServer.Session s, String type, String prefix) throws Exception {
        int id = 1001;
        for (JSONObject a : rows(applies)) {
            if (a.getString("id").matches("\\d+")) {
                id = Math.max(id, Integer.parseInt(a.getString("id")) + 1);
            }
        }
        JSONObject a = new JSONObject().put("id", String.valueOf(id)).put("type", type).put("mobile", s.user.getString("mobile"))
                .put("serialNo", prefix + now("yyyyMMdd") + b.digits(4)).put("currentStatus", "01")
                .put("remark", "信息已登记，工作人员将尽快与您联系！").put("createTime", now("yyyy-MM-dd HH:mm:ss"));
        applies.put(a);
        return a;
    }

    private static JSONObject newLoan(BankServer b, JSONArray applies, BankServer.Session s, String loanType, JSONObject fin) throws Exception {
        return newApply(b, applies, s, "loan", "LA").put("loanType", loanType).put("pdtName", fin.getJSONObject("loanNames").getString(loanType))
                .put("actualAmount", "0");
    }

    /** 贷款金额（元）、期限（月）、用途 */
    private static JSONObject loanFields(String amount, String months, String target, boolean needTarget) throws Exception {
        BigDecimal money = dec(amount);
        if (money.signum() <= 0) {
            throw new Fail("40036", "贷款金额不能为0");
        }
        if (dec(months).intValue() <= 0) {
            throw new Fail("40037", "贷款期限不能为0");
        }
        if (needTarget ? target.trim().isEmpty() : !target.matches("^[\\u4e00-\\u9fa5A-Za-z0-9]*$")) {
            throw new Fail("40038", needTarget ? "请输入用途" : "用途请不要输入特殊字符噢");
        }
        return new JSONObject().put("loanAmount", money.setScale(0, RoundingMode.HALF_UP).toPlainString())
                .put("timeLimit", String.valueOf(dec(months).intValue())).put("loanTarget", target);
    }

    /** 金融商城各类申请所带的字段；不合要求时为 null */
    private static JSONObject applyFields(String type, Map<String, String> p) throws Exception {
        JSONObject f = new JSONObject();
        switch (type) {
            case "loan":
                if (dec(p.get("loanAmount")).signum() <= 0 || dec(p.get("timeLimit")).intValue() <= 0) {
                    return null;
                }
                return f.put("loanAmount", dec(p.get("loanAmount")).setScale(0, RoundingMode.HALF_UP).toPlainString()).put("actualAmount", "0")
                        .put("timeLimit", String.valueOf(dec(p.get("timeLimit")).intValue())).put("loanTarget", p.getOrDefault("loanTarget", ""));
            case "money":
                return dec(p.get("applyMoney")).signum() <= 0 ? null : f.put("applyMoney", money(dec(p.get("applyMoney")))).put("actualMoney", "0.00");
            case "mobilebank":
            case "netbank":
                String kind = p.getOrDefault("mobilebank".equals(type) ? "mobileBankType" : "netBankType", "");
                return !kind.matches("0[12]") ? null : f.put("mobilebank".equals(type) ? "mobileBankType" : "netBankType", kind);
            case "kft":
            case "pos":
                String idType = p.getOrDefault("idType", ""), idNum = p.getOrDefault("idNum", "");
                if (!idType.matches("10[12]") || idNum.isEmpty() || p.getOrDefault("shopName", "").isEmpty()) {
                    return null;
                }
                return f.put("idType", idType).put("idNum", idNum).put("shopName", p.get("shopName")).put("opAddress", p.getOrDefault("opAddress", ""));
            default:
                return f;
        }
    }

    private static JSONObject community(JSONObject fin, String id) throws Exception {
        return find(fin.getJSONArray("communities"), "communityId", id);
    }

    /** 可贷额度（元）：面积 × 小区单价 × 抵押率 − 按揭余额，不小于 0 */
    private static BigDecimal loanable(JSONObject fin, JSONObject c, String area, String mortgage) throws Exception {
        if (c == null) {
            throw new Fail("40039", "请选择小区");
        }
        return dec(area).multiply(dec(c.getString("unitPrice"))).multiply(dec(fin.getString("mortgageRate")))
                .subtract(dec(mortgage)).max(BigDecimal.ZERO).setScale(0, RoundingMode.DOWN);
    }

    /** 18 位身份证号码（末位校验码） */
    private static boolean isIdNum(String id) {
        if (!id.matches("^\\d{17}[\\dXx]$")) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    // ---------------------------------------------------------------- 工具

    /** 旧接口的业务失败（原始报文 result 1 + msg） */
    private static String refuse(String msg) throws Exception {
        return new JSONObject().put("result", 1).put("msg", msg).toString();
    }

    private static void copy(JSONObject from, JSONObject to) throws Exception {
        for (java.util.Iterator<String> it = from.keys(); it.hasNext(); ) {
            String k = it.next();
            to.put(k, from.get(k));
        }
    }

    private static List<JSONObject> rows(JSONArray arr) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            out.add(arr.getJSONObject(i));
        }
        return out;
    }

    private static BigDecimal dec(String v) {
        try {
            return v == null || v.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail("40040", "金额有误");
        }
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    private static long millis(String time) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
    }
}
