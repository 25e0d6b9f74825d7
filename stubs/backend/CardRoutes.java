// 银行服务端替身（stand-in of the bank's server）的接口：见 Routes。
// 顾客的联名卡（旧接口）：我的卡、卡产品与充值规则、开卡与充值订单（支付后入账）、付款码与确认扣款、免密支付、
// 提现、流水、升级。卡账户 memberAccounts 与商户的会员同用（accountMoney 余额，cashMoney 其中可提现的现金，
// shopScore 商户积分，noCheckAmt 免密限额）；卡产品 vipCardTemplates；流水 memberCharges / memberConsumes；
// 付款码 cardQrCodes 与收款单 cardConsumes 见 SellerHomeRoutes；电子钱包、积分、红包 voucherAccounts。
// 本文件的数据：cardOrders 开卡/充值订单，cardWithdrawals 提现，cardWithdrawRule 提现手续费（每月前 freeTimes 次免费）。
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.BankServer.Fail;
import static backend.BankServer.find;
import static backend.BankServer.need;

class CardRoutes {

    static void register(final BankServer b) throws Exception {
        final JSONObject d = b.data;
        final JSONArray accounts = d.getJSONArray("memberAccounts");
        final JSONArray orders = d.getJSONArray("cardOrders");
        final JSONArray withdrawals = d.getJSONArray("cardWithdrawals");

        // ---------------------------------------------------------------- 我的联名卡
        b.legacy("/userVipAccountList.app", (p, s) -> {
            String mobile = need(s).user.getString("mobile");
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject m : rows(accounts)) {
                if (m.getString("userMobile").equals(mobile)) {
                    JSONObject tpl = template(d, m.getString("cardCode"));
                    mine.add(new JSONObject().put("accountNo", m.getString("accountNo")).put("cardCode", m.getString("cardCode"))
                            .put("shopCode", m.getString("shopCode")).put("shopName", shopName(d, m.getString("shopCode")))
                            .put("cardName", levelName(d, tpl)).put("cardLevel", tpl.getInt("cardLevel"))
                            .put("availAmt", m.getString("accountMoney")));
                }
            }
            return new JSONObject().put("dataList", slice(mine, p));
        });
        // 卡产品：开卡页只卖启用的卡，卡详情也显示已停用的卡
        b.legacy("/getVipCardByCode.app", (p, s) -> product(d, active(d, p.get("cardCode"))));
        b.legacy("/getVipCardInfo.app", (p, s) -> product(d, template(d, p.get("cardCode"))));
        // 开卡、充值确认页：赠送额与起送金额、存取方式
        b.legacy("/getVipDeadlineRateByCode.app", (p, s) -> {
            JSONObject tpl = template(d, p.get("cardCode"));
            return new JSONObject().put("reward_amt", tpl.getString("rewardAmt")).put("charge_amt", tpl.getString("chargeAmt"))
                    .put("deposit_type_value", deposit(tpl));
        });
        // 充值规则（原文 data.dataList）：充值满 chargeAmt 赠送 rewardAmt
        b.legacy("/getMemberCardRecharge.app", (p, s) -> {
            JSONObject tpl = template(d, p.get("cardCode"));
            JSONArray list = new JSONArray();
            if (dec(tpl.getString("rewardAmt")).signum() > 0) {
                list.put(new JSONObject().put("card_code", tpl.getString("cardCode")).put("card_name", levelName(d, tpl))
                        .put("card_level", tpl.getInt("cardLevel")).put("charge_amt", dec(tpl.getString("chargeAmt")))
                        .put("reward_amt", dec(tpl.getString("rewardAmt"))).put("interest_rate", dec(tpl.optString("interestRate")))
                        .put("discount_rate", dec(tpl.getString("discountRate"))).put("amt_hold_days", holdDays(tpl))
                        .put("deposit_type_value", deposit(tpl)).put("ruleRemark", rewardRule(tpl)));
            }
            return new JSONObject().put("dataList", list);
        });
        // 提现到的主卡（原文 cards）
        b.legacy("/bankCardList.app", (p, s) -> {
            JSONObject card = find(d.getJSONArray("bankCards"), "mobile", need(s).user.getString("mobile"));
            JSONArray cards = new JSONArray();
            if (card != null) {
                JSONObject bank = find(d.getJSONArray("banks"), "bankCode", card.getString("bankCode"));
                cards.put(new JSONObject().put("cardBankName", bank.getString("bankName")).put("cardType", bank.getString("cardTypeValue"))
                        .put("isMainCard", "Y").put("cardNo", card.getString("cardNo")).put("cardBank", bank.getString("bankCode")));
            }
            return new JSONObject().put("result", "0").put("cards", cards).toString();
        });

        // ---------------------------------------------------------------- 开卡、充值：下单，支付后入账（payCardOrder）
        b.legacy("/buyShopVipCard.app", (p, s) -> {
            JSONObject user = consumer(s);
            JSONObject tpl = active(d, p.get("cardCode"));
            BigDecimal charge = amount(p.get("chargeAmt"), "请输入开卡金额");
            if (charge.compareTo(dec(tpl.getString("chargeAmt"))) < 0) {
                throw new Fail("41003", "开卡金额不能低于" + money(dec(tpl.getString("chargeAmt"))) + "元");
            }
            String accountNo;
            do {
                accountNo = "88" + b.digits(8);
            } while (find(accounts, "accountNo", accountNo) != null || find(orders, "accountNo", accountNo) != null);
            return reply(d, order(b, user, null, tpl, charge, p).put("type", "open").put("accountNo", accountNo));
        });
        b.legacy("/vipRecharge.app", (p, s) -> {
            JSONObject user = consumer(s);
            JSONObject m = own(d, user, p.get("accountNo"));
            JSONObject tpl = template(d, m.getString("cardCode"));
            if (!"01".equals(tpl.getString("cardStatus"))) {
                throw new Fail("41004", "该联名卡暂停充值");
            }
            BigDecimal charge = amount(p.get("chargeAmt"), "请输入充值金额");
            return reply(d, order(b, user, m, tpl, charge, p).put("type", "add").put("accountNo", m.getString("accountNo")));
        });

        // ---------------------------------------------------------------- 付款码、确认扣款、分享、评价
        // 新码（原文顶层 vipQrCodeId）：本卡之前未被扫用的码作废
        b.legacy("/getVipQrCodeId.app", (p, s) -> {
            JSONObject m = own(d, need(s).user, p.get("accountNo"));
            JSONArray qrs = d.getJSONArray("cardQrCodes");
            for (int i = qrs.length() - 1; i >= 0; i--) {
                JSONObject q = qrs.getJSONObject(i);
                if (q.getString("accountNo").equals(m.getString("accountNo")) && !q.has("consumeCode")) {
                    qrs.remove(i);
                }
            }
            String id = "VQ" + b.digits(14);
            qrs.put(new JSONObject().put("vipQrCodeId", id).put("accountNo", m.getString("accountNo")));
            return new JSONObject().put("result", "0").put("vipQrCodeId", id).toString();
        });
        // 商户是否已用此码发起扣款（message 为收款单号）；金额在免密限额内的直接扣款
        b.legacy("/getConsumeStatusByVipQrCodeId.app", (p, s) -> {
            JSONObject user = need(s).user;
            JSONObject qr = find(d.getJSONArray("cardQrCodes"), "vipQrCodeId", p.get("vipQrCodeId"));
            JSONObject m = qr == null ? null : own(d, user, qr.getString("accountNo"));
            JSONObject c = qr == null ? null : find(d.getJSONArray("cardConsumes"), "vipQrCodeId", qr.getString("vipQrCodeId"));
            if (c != null && "02".equals(c.getString("consumeStatus"))
                    && dec(c.getString("realMoney")).compareTo(dec(m.optString("noCheckAmt", "0"))) <= 0) {
                confirm(b, c, user.getString("mobile"));
            }
            return new JSONObject().put("isSuccess", c != null).put("message", c == null ? "" : c.getString("consumeCode"));
        });
        // 收款单：currentStatus 1 待顾客确认，3 已支付
        b.legacy("/userVipCardConsumeDetail.app", (p, s) -> {
            JSONObject c = consume(d, need(s).user, p.get("consumeCode"));
            JSONObject tpl = template(d, find(accounts, "accountNo", c.getString("accountNo")).getString("cardCode"));
            boolean paid = "03".equals(c.getString("consumeStatus"));
            return new JSONObject().put("currentStatus", paid ? 3 : 1).put("shopName", shopName(d, c.getString("shopCode")))
                    .put("realAmt", c.getString("realMoney")).put("totalAmt", c.getString("consumeMoney"))
                    .put("discount", tpl.getString("discountRate")).put("consumeCode", c.getString("consumeCode"))
                    .put("code", c.getString("consumeCode")).put("createShopScore", String.valueOf(score(c, tpl)))
                    .put("opTime", paid ? time(c.getString("opTime")) : JSONObject.NULL);
        });
        // 顾客输入支付密码后确认扣款（原文 status/rewardMsg/message）
        b.legacy("/userShopVipAccountReciveCfm.app", (p, s) -> {
            JSONObject out = new JSONObject();
            try {
                JSONObject c = consume(d, need(s).user, p.get("consumeCode"));
                return out.put("status", "OK").put("rewardMsg", confirm(b, c, s.user.getString("mobile"))).toString();
            } catch (Fail f) {
                return out.put("status", "FAIL").put("message", f.getMessage()).toString();
            }
        });
        b.legacy("/vipConsumeSucShare.app", (p, s) -> {
            JSONObject m = own(d, need(s).user, p.get("accountNo"));
            JSONObject tpl = template(d, m.getString("cardCode"));
            String shop = shopName(d, m.getString("shopCode"));
            return new JSONObject().put("paySucDescribe", "支付成功，感谢您使用" + shop + levelName(d, tpl) + "。")
                    .put("shareTitle", shop + levelName(d, tpl)).put("shareDescribe", tpl.getString("cardSummary"))
                    .put("shareUrl", d.getString("shopQrCodeBase").replace("shopQrCode.h5?code=", "marketingtShopVipCard.h5?cardCode=")
                            + tpl.getString("cardCode"));
        });
        // 已支付、未退款、未评价的消费可评价（评价见 ConsumerRoutes）
        b.legacy("/isCanCommentConsumeList.app", (p, s) -> {
            JSONObject c = consume(d, need(s).user, p.get("consumeCode"));
            return new JSONObject().put("isCanComment", "03".equals(c.getString("consumeStatus")) && !c.has("commented")
                    && !c.optBoolean("refunded"));
        });
        // 免密支付：限额内的扣款无需顾客确认
        b.legacy("/getAvoidPwdPay.app", (p, s) -> {
            BigDecimal limit = dec(own(d, need(s).user, p.get("accountNo")).optString("noCheckAmt", "0"));
            return new JSONObject().put("isOpen", limit.signum() > 0 ? "Y" : "N").put("limitAmt", limit);
        });
        b.legacy("/setAvoidPwdPay.app", (p, s) -> {
            JSONObject m = own(d, need(s).user, p.get("accountNo"));
            m.put("noCheckAmt", "Y".equals(p.get("isOpen")) ? money(amount(p.get("limitAmt"), "请输入免密支付限额")) : "0");
            return null;
        });

        // ---------------------------------------------------------------- 升级（原文 result/msg）
        b.legacy("/updateShopVipCard.app", (p, s) -> {
            JSONObject m = own(d, need(s).user, p.get("accountNo"));
            JSONObject up = next(d, template(d, m.getString("cardCode")));
            if (up == null) {
                throw new Fail("41011", "noUpdateRule");
            }
            if (dec(m.getString("totalConsumeMoney")).compareTo(dec(up.getString("consumeTotalMoney"))) < 0) {
                throw new Fail("41012", "noUpdate");
            }
            m.put("cardCode", up.getString("cardCode"));
            return null;
        });

        // ---------------------------------------------------------------- 提现（原文 result/msg/data）
        b.legacy("/getWithDrawData.app", (p, s) -> {
            String mobile = need(s).user.getString("mobile");
            own(d, s.user, p.get("accountCode"));
            JSONObject card = find(d.getJSONArray("bankCards"), "mobile", mobile);
            if (card == null) {
                return new JSONObject().put("error", "尚未绑定银行卡，请先绑定银行卡！");
            }
            JSONObject rule = d.getJSONObject("cardWithdrawRule");
            return new JSONObject().put("cardBankName", find(d.getJSONArray("banks"), "bankCode", card.getString("bankCode")).getString("bankName"))
                    .put("cardBank", card.getString("bankCode")).put("cardNo", card.getString("cardNo")).put("cardLogo", "")
                    .put("feeRate", rule.getString("feeRate")).put("monthCount", rule.getInt("freeTimes"))
                    .put("withdrawCount", thisMonth(withdrawals, mobile));
        });
        b.legacy("/vipWithDraw.app", (p, s) -> {
            String mobile = need(s).user.getString("mobile");
            JSONObject m = own(d, s.user, p.get("accountNo"));
            JSONObject card = find(d.getJSONArray("bankCards"), "mobile", mobile);
            if (card == null || !card.getString("cardNo").equals(p.get("cardNo"))) {
                throw new Fail("41013", "请先绑定提现银行卡");
            }
            BigDecimal amt = amount(p.get("cashAmt"), "输入金额有误！");
            if (amt.compareTo(drawAmt(m)) > 0) {
                throw new Fail("41014", "可提现余额不足");
            }
            JSONObject rule = d.getJSONObject("cardWithdrawRule");
            BigDecimal fee = thisMonth(withdrawals, mobile) < rule.getInt("freeTimes") ? BigDecimal.ZERO
                    : amt.multiply(dec(rule.getString("feeRate"))).setScale(2, RoundingMode.HALF_UP);
            m.put("accountMoney", money(dec(m.getString("accountMoney")).subtract(amt)));
            m.put("cashMoney", money(dec(m.getString("cashMoney")).subtract(amt)));
            String tradeNo = "WD" + b.digits(16);
            withdrawals.put(new JSONObject().put("accountNo", m.getString("accountNo")).put("mobile", mobile)
                    .put("cardNo", card.getString("cardNo")).put("totalAmt", money(amt)).put("feeAmount", money(fee))
                    .put("tradeNo", tradeNo).put("payChannel", p.getOrDefault("drawChannel", "03")).put("time", now()));
            return new JSONObject().put("tradeNo", tradeNo).put("feeAmount", money(fee));
        });

        // ---------------------------------------------------------------- 流水与提现记录（新的在前，begin/length 分页）
        // flowType 01 充值，02 消费，03 退款（商户退回卡内的消费）
        b.legacy("/vipAccountFlowList.app", (p, s) -> {
            String accountNo = own(d, need(s).user, p.get("accountNo")).getString("accountNo");
            String type = p.getOrDefault("flowType", "01");
            boolean charge = "01".equals(type);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject r : rows(d.getJSONArray(charge ? "memberCharges" : "memberConsumes"))) {
                if (r.getString("accountNo").equals(accountNo) && ("03".equals(type) == r.optBoolean("refunded") || charge)) {
                    String at = charge ? r.getString("chargeDate") : "03".equals(type) ? r.getString("refundTime") : r.getString("consumeDate");
                    list.add(new JSONObject().put("accountNo", accountNo)
                            .put("amount", dec(r.getString(charge ? "chargeMoney" : "consumeMoney"))).put("opTime", time(at)));
                }
            }
            list.sort((x, y) -> Long.compare(y.optJSONObject("opTime").optLong("time"), x.optJSONObject("opTime").optLong("time")));
            return new JSONObject().put("dataList", slice(list, p));
        });
        // 提现记录：指定卡的，或本人所有卡的
        b.legacy("/getDrawCashRecord.app", (p, s) -> {
            String mobile = need(s).user.getString("mobile");
            String accountNo = p.getOrDefault("accountNo", "");
            if (!accountNo.isEmpty()) {
                own(d, s.user, accountNo);
            }
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject w : rows(withdrawals)) {
                if (w.getString("mobile").equals(mobile) && (accountNo.isEmpty() || accountNo.equals(w.getString("accountNo")))) {
                    list.add(new JSONObject().put("cardNo", w.getString("cardNo"))
                            .put("paySubmitTime", time(w.getString("time"))).put("payChannel", w.getString("payChannel"))
                            .put("totalAmt", dec(w.getString("totalAmt"))));
                }
            }
            list.sort((x, y) -> Long.compare(y.optJSONObject("paySubmitTime").optLong("time"), x.optJSONObject("paySubmitTime").optLong("time")));
            return new JSONObject().put("dataList", slice(list, p));
        });
    }

    // ---------------------------------------------------------------- 供其他接口使用

    /** 卡账户的余额、积分、免密限额、可提现额、可否升级与充值（ConsumerRoutes 的 getShopVipAccByNo 同用） */
    static JSONObject account(JSONObject d, JSONObject m, JSONObject out) throws Exception {
        JSONObject tpl = template(d, m.getString("cardCode"));
        JSONObject profile = find(d.getJSONObject("consumer").getJSONArray("shops"), "code", m.getString("shopCode"));
        return out.put("availAmt", m.getString("accountMoney")).put("availCashAmt", m.getString("cashMoney"))
                .put("drawAmt", money(drawAmt(m))).put("availScore", m.getString("shopScore"))
                .put("noCheckAmt", dec(m.optString("noCheckAmt", "0")).intValue()).put("shopId", profile == null ? "" : profile.getString("id"))
                .put("amtHoldDays", holdDays(tpl)).put("depositTypeValue", deposit(tpl)).put("isUpdate", next(d, tpl) != null)
                .put("isCharge", "01".equals(tpl.getString("cardStatus")));
    }

    /**
     * 开卡/充值订单已付清（收银台的无现金支付或第三方支付成功时调用）：扣电子钱包、积分、红包与商户积分，
     * 开卡或给卡入账（充值额、赠送额与所用积分、红包；现金与钱包支付的部分可提现），记充值流水。不是联名卡订单时返回 false。
     */
    public static boolean payCardOrder(BankServer b, String orderTradeNo, String mobile) throws Exception {
        JSONObject d = b.data;
        JSONObject o = find(d.getJSONArray("cardOrders"), "payTradeNo", orderTradeNo);
        if (o == null) {
            return false;
        }
        if (!o.getString("mobile").equals(mobile)) {
            throw new Fail("41020", "订单不存在");
        }
        if (!"unpaid".equals(o.getString("status"))) {
            throw new Fail("41021", "该订单已支付");
        }
        JSONObject wallet = wallet(d, mobile);
        JSONArray accounts = d.getJSONArray("memberAccounts");
        JSONObject m = find(accounts, "accountNo", o.getString("accountNo"));
        covered(wallet, m, dec(o.getString("vaccAmt")), o.getInt("scoreNum"), o.getString("bonusCodes"), o.getInt("shopScoreNum"));
        JSONObject money = wallet.getJSONObject("moneyAccount"), score = wallet.getJSONObject("scoreAccount");
        money.put("availMoney", money(dec(money.getString("availMoney")).subtract(dec(o.getString("vaccAmt")))));
        score.put("availScore", String.valueOf(Integer.parseInt(score.getString("availScore")) - o.getInt("scoreNum")));
        JSONArray bonus = wallet.getJSONArray("bonusList");
        for (String code : o.getString("bonusCodes").split(",")) {
            for (int i = bonus.length() - 1; i >= 0; i--) {
                if (bonus.getJSONObject(i).getString("code").equals(code)) {
                    bonus.remove(i);
                }
            }
        }
        if (m == null) {
            m = new JSONObject().put("shopCode", o.getString("shopCode")).put("accountNo", o.getString("accountNo"))
                    .put("cardCode", o.getString("cardCode")).put("userMobile", mobile).put("shopScore", "0").put("accountMoney", "0.00")
                    .put("cashMoney", "0.00").put("totalConsumeMoney", "0.00").put("recommCashierMobile", "");
            accounts.put(m);
        }
        m.put("shopScore", String.valueOf(Integer.parseInt(m.getString("shopScore")) - o.getInt("shopScoreNum")));
        BigDecimal charge = dec(o.getString("chargeAmt"));
        m.put("accountMoney", money(dec(m.getString("accountMoney")).add(credit(o))));
        m.put("cashMoney", money(dec(m.getString("cashMoney")).add(dec(o.getString("cashAmt"))).add(dec(o.getString("vaccAmt")))));
        d.getJSONArray("memberCharges").put(new JSONObject().put("shopCode", o.getString("shopCode")).put("accountNo", o.getString("accountNo"))
                .put("chargeDate", now()).put("chargeMoney", money(charge)));
        o.put("status", "paid");
        return true;
    }

    // ---------------------------------------------------------------- 工具

    /** 新订单：各项抵扣不超过账户所有，现金与电子钱包合计等于充值额；赠送额按卡的充值规则 */
    private static JSONObject order(BankServer b, JSONObject user, JSONObject card, JSONObject tpl, BigDecimal charge,
                                    Map<String, String> p) throws Exception {
        BigDecimal cash = dec(p.get("cashAmt")), vacc = dec(p.get("vaccAmt")), scoreAmt = dec(p.get("scoreAmt"));
        BigDecimal bonusAmt = dec(p.get("bonusAmt")), shopScoreAmt = dec(p.get("shopScoreAmt"));
        int scoreNum = (int) dec(p.get("scoreNum")).doubleValue(), shopScoreNum = (int) dec(p.get("shopScoreNum")).doubleValue();
        if (cash.compareTo(new BigDecimal(50000)) > 0) {
            throw new Fail("41005", "现金支付金额不能超过5万元");
        }
        String codes = p.getOrDefault("bonusCodes", "");
        if (cash.signum() < 0 || bonusAmt.compareTo(covered(wallet(b.data, user.getString("mobile")), card, vacc, scoreNum, codes, shopScoreNum)) > 0) {
            throw new Fail("41007", "账户余额不足");
        }
        // 积分、红包、商户积分加在卡值之上（App 的联名卡模式），现金与电子钱包合计为充值额；积分按比率折价
        JSONObject rule = b.data.getJSONObject("scoreImportRules").optJSONObject(tpl.getString("shopCode"));
        BigDecimal scoreValue = dec(wallet(b.data, user.getString("mobile")).optString("scoreRate", "0")).multiply(BigDecimal.valueOf(scoreNum));
        BigDecimal shopScoreValue = dec(rule == null ? "0" : rule.getString("shopScorePrice")).multiply(BigDecimal.valueOf(shopScoreNum));
        if (cash.add(vacc).subtract(charge).abs().compareTo(new BigDecimal("0.01")) > 0
                || scoreAmt.compareTo(scoreValue.add(new BigDecimal("0.01"))) > 0 || shopScoreAmt.compareTo(shopScoreValue.add(new BigDecimal("0.01"))) > 0) {
            throw new Fail("41008", "支付金额有误");
        }
        BigDecimal reward = charge.compareTo(dec(tpl.getString("chargeAmt"))) >= 0 ? dec(tpl.getString("rewardAmt")) : BigDecimal.ZERO;
        JSONObject o = new JSONObject().put("payTradeNo", "VT" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + b.digits(8))
                .put("mobile", user.getString("mobile")).put("cardCode", tpl.getString("cardCode")).put("shopCode", tpl.getString("shopCode"))
                .put("chargeAmt", money(charge)).put("rewardAmt", money(reward)).put("cashAmt", money(cash)).put("vaccAmt", money(vacc))
                .put("scoreNum", scoreNum).put("scoreAmt", money(scoreAmt)).put("bonusCodes", codes).put("bonusAmt", money(bonusAmt))
                .put("shopScoreNum", shopScoreNum).put("shopScoreAmt", money(shopScoreAmt)).put("status", "unpaid").put("createTime", now());
        b.data.getJSONArray("cardOrders").put(o);
        return o;
    }

    /** 抵扣不超过账户所有（电子钱包、积分、所选红包、本卡商户积分）；返回所选红包的面值合计 */
    private static BigDecimal covered(JSONObject wallet, JSONObject card, BigDecimal vacc, int scoreNum, String codes, int shopScoreNum)
            throws Exception {
        BigDecimal bonusHeld = BigDecimal.ZERO;
        for (String code : codes.split(",")) {
            JSONObject bonus = find(wallet.getJSONArray("bonusList"), "code", code);
            if (!code.isEmpty() && bonus == null) {
                throw new Fail("41006", "红包不可用");
            }
            bonusHeld = bonus == null ? bonusHeld : bonusHeld.add(dec(bonus.getString("parValue")));
        }
        if (vacc.signum() < 0 || scoreNum < 0 || shopScoreNum < 0
                || vacc.compareTo(dec(wallet.getJSONObject("moneyAccount").getString("availMoney"))) > 0
                || scoreNum > Integer.parseInt(wallet.getJSONObject("scoreAccount").getString("availScore"))
                || shopScoreNum > (card == null ? 0 : Integer.parseInt(card.getString("shopScore")))) {
            throw new Fail("41007", "账户余额不足");
        }
        return bonusHeld;
    }

    /** 订单给卡的入账：充值额、赠送额，及加在其上的积分、红包、商户积分 */
    private static BigDecimal credit(JSONObject o) throws Exception {
        return dec(o.getString("chargeAmt")).add(dec(o.getString("rewardAmt"))).add(dec(o.getString("scoreAmt")))
                .add(dec(o.getString("bonusAmt"))).add(dec(o.getString("shopScoreAmt")));
    }

    /** 下单的回复：收银台与充值成功页显示的各项 */
    private static JSONObject reply(JSONObject d, JSONObject o) throws Exception {
        JSONObject tpl = template(d, o.getString("cardCode"));
        return new JSONObject().put("accountNo", o.getString("accountNo")).put("cardCode", o.getString("cardCode"))
                .put("payTradeNo", o.getString("payTradeNo")).put("shopName", shopName(d, o.getString("shopCode")))
                .put("shopCode", o.getString("shopCode")).put("cardName", levelName(d, tpl))
                .put("totalAmt", money(credit(o)))
                .put("rewardAmt", o.getString("rewardAmt")).put("subsidyAmt", "0.00").put("shopScoreAmt", o.getString("shopScoreAmt"))
                .put("scoreAmt", o.getString("scoreAmt")).put("bonusAmt", o.getString("bonusAmt")).put("pfBonusAmt", "0.00")
                .put("vaccAmt", o.getString("vaccAmt"));
    }

    /** 确认扣款，按卡的积分规则给商户积分；返回奖励说明 */
    private static String confirm(BankServer b, JSONObject c, String mobile) throws Exception {
        JSONObject m = find(b.data.getJSONArray("memberAccounts"), "accountNo", c.getString("accountNo"));
        if ("02".equals(c.getString("consumeStatus")) && dec(c.getString("realMoney")).compareTo(dec(m.getString("accountMoney"))) > 0) {
            throw new Fail("41010", "卡内余额不足");
        }
        SellerHomeRoutes.confirmCardConsume(b, c.getString("consumeCode"), mobile);
        int score = score(c, template(b.data, m.getString("cardCode")));
        m.put("shopScore", String.valueOf(Integer.parseInt(m.getString("shopScore")) + score));
        return score > 0 ? "本次消费获得" + score + "积分" : "";
    }

    /** 消费所得商户积分：实付每满 1 元积 conRewardScore 分 */
    private static int score(JSONObject c, JSONObject tpl) throws Exception {
        return dec(c.getString("realMoney")).intValue() * dec(tpl.optString("conRewardScore")).intValue();
    }

    /** 本人卡上的收款单 */
    private static JSONObject consume(JSONObject d, JSONObject user, String consumeCode) throws Exception {
        JSONObject c = find(d.getJSONArray("cardConsumes"), "consumeCode", consumeCode);
        if (c == null) {
            throw new Fail("41009", "消费记录不存在");
        }
        own(d, user, c.getString("accountNo"));
        return c;
    }

    /** 本人的卡账户 */
    private static JSONObject own(JSONObject d, JSONObject user, String accountNo) throws Exception {
        JSONObject m = find(d.getJSONArray("memberAccounts"), "accountNo", accountNo);
        if (m == null || !m.getString("userMobile").equals(user.getString("mobile"))) {
            throw new Fail("41001", "联名卡账户不存在");
        }
        return m;
    }

    private static JSONObject consumer(BankServer.Session s) {
        if (!"01".equals(need(s).user.optString("userType"))) {
            throw new Fail("41002", "商户账户不能进行购买操作");
        }
        return s.user;
    }

    private static JSONObject template(JSONObject d, String cardCode) throws Exception {
        JSONObject tpl = find(d.getJSONArray("vipCardTemplates"), "cardCode", cardCode);
        if (tpl == null) {
            throw new Fail("41015", "联名卡不存在");
        }
        return tpl;
    }

    private static JSONObject active(JSONObject d, String cardCode) throws Exception {
        JSONObject tpl = template(d, cardCode);
        if (!"01".equals(tpl.getString("cardStatus"))) {
            throw new Fail("41016", "该联名卡已停止发行");
        }
        return tpl;
    }

    /** 同店高一级的启用的卡 */
    private static JSONObject next(JSONObject d, JSONObject tpl) throws Exception {
        for (JSONObject t : rows(d.getJSONArray("vipCardTemplates"))) {
            if (t.getString("shopCode").equals(tpl.getString("shopCode")) && "01".equals(t.getString("cardStatus"))
                    && t.getInt("cardLevel") == tpl.getInt("cardLevel") + 1) {
                return t;
            }
        }
        return null;
    }

    /** 卡产品（开卡页、卡面、卡说明与各项规则） */
    private static JSONObject product(JSONObject d, JSONObject tpl) throws Exception {
        int hold = 0;
        for (JSONObject m : rows(d.getJSONArray("memberAccounts"))) {
            hold += m.getString("cardCode").equals(tpl.getString("cardCode")) ? 1 : 0;
        }
        JSONObject up = next(d, tpl);
        return new JSONObject().put("id", tpl.getString("cardCode")).put("card_code", tpl.getString("cardCode"))
                .put("card_name", levelName(d, tpl)).put("card_level", tpl.getInt("cardLevel")).put("card_img", "")
                .put("card_summary", tpl.getString("cardSummary")).put("discount_info", rewardRule(tpl))
                .put("shop_code", tpl.getString("shopCode")).put("shop_name", shopName(d, tpl.getString("shopCode")))
                .put("min_open_amt", dec(tpl.getString("chargeAmt"))).put("discount_rate", dec(tpl.getString("discountRate")))
                .put("interest_rate", dec(tpl.optString("interestRate"))).put("hold_num", hold).put("deposit_type_value", deposit(tpl))
                .put("score_rule", "消费每满1元积" + tpl.getString("conRewardScore") + "分")
                .put("upgrade_rule", up == null ? "" : "累计消费满" + up.getString("consumeTotalMoney") + "元可升级为" + levelName(d, up));
    }

    private static String rewardRule(JSONObject tpl) throws Exception {
        return dec(tpl.getString("rewardAmt")).signum() > 0
                ? "充值满" + tpl.getString("chargeAmt") + "元赠送" + tpl.getString("rewardAmt") + "元" : "";
    }

    /** 存取方式：有锁定期的卡锁定期内不能提现 */
    private static String deposit(JSONObject tpl) {
        return holdDays(tpl) > 0 ? "锁定" + holdDays(tpl) + "天" : "随存随取";
    }

    private static int holdDays(JSONObject tpl) {
        return dec(tpl.optString("lockupPeriod")).intValue();
    }

    private static String levelName(JSONObject d, JSONObject tpl) throws Exception {
        return d.getJSONArray("vipCardLevels").optString(tpl.getInt("cardLevel") - 1, "会员卡");
    }

    private static String shopName(JSONObject d, String code) throws Exception {
        JSONObject shop = find(d.getJSONArray("shops"), "shopCode", code);
        JSONObject profile = find(d.getJSONObject("consumer").getJSONArray("shops"), "code", code);
        return shop != null ? shop.getString("shopName") : profile != null ? profile.getString("name") : "";
    }

    /** 可提现：现金部分，不超过余额 */
    private static BigDecimal drawAmt(JSONObject m) throws Exception {
        return dec(m.getString("cashMoney")).min(dec(m.getString("accountMoney"))).max(BigDecimal.ZERO);
    }

    private static JSONObject wallet(JSONObject d, String mobile) throws Exception {
        JSONObject w = d.getJSONObject("voucherAccounts").optJSONObject(mobile);
        if (w == null) {
            w = new JSONObject().put("moneyAccount", new JSONObject().put("availMoney", "0.00"))
                    .put("scoreAccount", new JSONObject().put("availScore", "0")).put("bonusList", new JSONArray());
            d.getJSONObject("voucherAccounts").put(mobile, w);
        }
        return w;
    }

    private static int thisMonth(JSONArray withdrawals, String mobile) throws Exception {
        String month = now().substring(0, 7);
        int n = 0;
        for (JSONObject w : rows(withdrawals)) {
            n += w.getString("mobile").equals(mobile) && w.getString("time").startsWith(month) ? 1 : 0;
        }
        return n;
    }

    /** 大于 0、至多两位小数的金额 */
    private static BigDecimal amount(String v, String msg) {
        if (v == null || !v.matches("^\\d+(\\.\\d{1,2})?$") || new BigDecimal(v).signum() <= 0) {
            throw new Fail("41000", msg);
        }
        return new BigDecimal(v);
    }

    private static BigDecimal dec(String v) {
        return v == null || v.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(v.trim());
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static JSONObject time(String dateTime) throws Exception {
        return new JSONObject().put("time", Timestamp.valueOf(dateTime).getTime());
    }

    private static JSONArray slice(List<JSONObject> all, Map<String, String> p) {
        int begin = Integer.parseInt(p.getOrDefault("begin", "0"));
        int length = Integer.parseInt(p.getOrDefault("length", "10"));
        JSONArray out = new JSONArray();
        for (int i = Math.max(begin, 0); i < Math.min(all.size(), begin + length); i++) {
            out.put(all.get(i));
        }
        return out;
    }

    private static List<JSONObject> rows(JSONArray arr) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            list.add(arr.getJSONObject(i));
        }
        return list;
    }
}
