// 银行服务端替身（stand-in of the bank's server）的接口：见 Routes。
// 商户收款：动态收款码、扫付款码、联名卡收款、收银台流水与退款、支付密码授权。
// 交易记在 backOffice.trades（结算、对账同用）；收款码在 payQrCodes；顾客出示的联名卡码在 cardQrCodes，
// 联名卡收款单在 cardConsumes。顾客一方的动作（扫码付款、在手机上确认联名卡扣款）由 payQrCode、confirmCardConsume 完成。
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static backend.BankServer.Fail;
import static backend.BankServer.find;
import static backend.BankServer.need;
import static backend.BankServer.page;

public class SellerHomeRoutes {

    /** 微信、支付宝等收单的手续费率（与 backOffice.trades 中的数据一致） */
    private static final double FEE_RATE = 0.006;

    static void register(final BankServer b) throws Exception {
        final JSONObject d = b.data;
        final JSONArray payQrCodes = d.getJSONArray("payQrCodes");
        final JSONArray cardQrCodes = d.getJSONArray("cardQrCodes");
        final JSONArray cardConsumes = d.getJSONArray("cardConsumes");

        // ------------------------------------------------------------ 动态收款码
        // 生成收款码；oldCode 为上一张（刷新时作废）
        b.named("createQrCode", (p, s) -> {
            JSONObject shop = shop(s);
            String money = amount(p.get("money"), "请输入正确的收款金额");
            JSONObject old = find(payQrCodes, "code", p.get("oldCode"));
            if (old != null && "01".equals(old.getString("status"))) {
                old.put("status", "04");
            }
            String code = b.digits(20);
            String url = "https://www.bank.example/ifp/qrPay.h5?code=" + code;
            payQrCodes.put(new JSONObject().put("code", code).put("url", url).put("shopCode", shop.getString("shopCode"))
                    .put("money", money).put("remark", p.getOrDefault("remark", "")).put("status", "01"));
            return new JSONObject().put("url", url).put("newCode", code);
        });
        // 收款码状态：01 待支付，03 已支付，04 已失效
        b.named("queryQrPayStatus", (p, s) -> {
            JSONObject qr = find(payQrCodes, "code", p.get("code"));
            if (qr == null || !qr.getString("shopCode").equals(shop(s).getString("shopCode"))) {
                throw new Fail("E20002", "收款码不存在");
            }
            return new JSONObject().put("status", qr.getString("status"));
        });

        // ------------------------------------------------------------ 扫顾客付款码
        b.named("scanCodePay", (p, s) -> {
            JSONObject shop = shop(s);
            if (!shop.getString("shopCode").equals(p.get("shopCode"))) {
                throw new Fail("E20003", "商户信息有误，请重新登录");
            }
            String money = amount(p.get("totalMoney"), "请输入正确的收款金额");
            String authCode = need(p, "authCode", "请扫描有效的付款码");
            String bizType = channel(authCode);
            JSONArray trades = trades(b);
            if (find(trades, "authCode", authCode) != null) {
                throw new Fail("E20005", "付款码已使用，请顾客刷新付款码");
            }
            JSONObject t = addTrade(b, shop.getString("shopCode"), bizType, money, p.getOrDefault("payDesc", ""), "付款码收款");
            t.put("authCode", authCode);
            return new JSONObject().put("tradeCode", t.getString("tradeCode"));
        });

        // ------------------------------------------------------------ 联名卡收款
        // 商户扫顾客的联名卡码：本店的卡、码未用过才有效
        b.api("103208", (p, s) -> {
            JSONObject qr = find(cardQrCodes, "vipQrCodeId", p.get("vipQrCodeId"));
            JSONObject card = qr == null ? null : find(d.getJSONArray("memberAccounts"), "accountNo", qr.getString("accountNo"));
            if (card == null || !card.getString("shopCode").equals(shop(s).getString("shopCode")) || qr.has("consumeCode")) {
                return new JSONObject().put("isValid", 0);
            }
            JSONObject tpl = find(d.getJSONArray("vipCardTemplates"), "cardCode", card.getString("cardCode"));
            if (tpl == null) {
                tpl = new JSONObject();
            }
            return new JSONObject().put("isValid", 1).put("accountNo", card.getString("accountNo"))
                    .put("cardName", d.getJSONArray("vipCardLevels").optString(tpl.optInt("cardLevel", 1) - 1, "会员卡"))
                    .put("discountRate", tpl.optDouble("discountRate", 1)).put("availMoney", card.getString("accountMoney"))
                    .put("shopScore", card.getString("shopScore"));
        });
        // 发起扣款：金额按卡的折扣由服务端重算，状态 02 等待顾客在手机上确认
        b.api("103209", (p, s) -> {
            JSONObject shop = shop(s);
            JSONObject qr = find(cardQrCodes, "vipQrCodeId", p.get("vipQrCodeId"));
            JSONObject card = qr == null ? null : find(d.getJSONArray("memberAccounts"), "accountNo", qr.getString("accountNo"));
            if (card == null || !card.getString("shopCode").equals(shop.getString("shopCode")) || qr.has("consumeCode")) {
                throw new Fail("E20006", "请扫描有效的农商银行联名卡");
            }
            BigDecimal consume = new BigDecimal(amount(p.get("consumeMoney"), "请输入消费金额"));
            String noDiscountText = p.getOrDefault("noDiscountMoney", "");
            BigDecimal noDiscount = noDiscountText.isEmpty() ? BigDecimal.ZERO : new BigDecimal(noDiscountText);
            if (noDiscount.signum() < 0 || noDiscount.compareTo(consume) > 0) {
                throw new Fail("E20007", "不参与优惠金额不得大于消费金额");
            }
            JSONObject tpl = find(d.getJSONArray("vipCardTemplates"), "cardCode", card.getString("cardCode"));
            BigDecimal rate = new BigDecimal(tpl == null ? "1" : tpl.optString("discountRate", "1")).min(BigDecimal.ONE);
            BigDecimal real = consume.subtract(noDiscount).multiply(rate).setScale(2, RoundingMode.UP).add(noDiscount);
            if (real.compareTo(new BigDecimal(card.getString("accountMoney"))) > 0) {
                throw new Fail("E20008", "卡内余额不足");
            }
            String consumeCode = b.digits(16);
            qr.put("consumeCode", consumeCode);
            cardConsumes.put(new JSONObject().put("consumeCode", consumeCode).put("vipQrCodeId", qr.getString("vipQrCodeId"))
                    .put("accountNo", card.getString("accountNo")).put("shopCode", shop.getString("shopCode"))
                    .put("consumeMoney", money(consume)).put("noDiscountMoney", money(noDiscount)).put("realMoney", money(real))
                    .put("consumeStatus", "02"));
            return new JSONObject().put("consumeStatus", "02").put("consumeCode", consumeCode);
        });
        // 商户轮询收款状态
        b.api("103211", (p, s) -> {
            shop(s);
            JSONObject c = find(cardConsumes, "vipQrCodeId", p.get("vipQrCodeId"));
            if (c == null) {
                throw new Fail("E20009", "收款单不存在");
            }
            return new JSONObject().put("consumeStatus", c.getString("consumeStatus")).put("consumeCode", c.getString("consumeCode"));
        });
        // 收款完成的时间
        b.api("103314", (p, s) -> {
            JSONObject c = find(cardConsumes, "consumeCode", p.get("consumeCode"));
            if (c == null || !c.getString("shopCode").equals(shop(s).getString("shopCode"))) {
                throw new Fail("E20009", "收款单不存在");
            }
            return new JSONObject().put("opTime", c.optString("opTime"));
        });

        // ------------------------------------------------------------ 收银台
        // 子商户列表（平台商户）
        b.api("102333", (p, s) -> {
            JSONArray list = new JSONArray();
            for (JSONObject sub : subShops(b, shop(s).getString("shopCode"))) {
                list.put(new JSONObject().put("shopName", sub.getString("shopName")).put("shopCode", sub.getString("shopCode")));
            }
            return new JSONObject().put("subShopList", page(list, p));
        });
        // 某日的交易：bizType 0 全部，1~5 各渠道，6 退款；subShopCode 为空时是本店（平台商户含子商户）
        b.named("cashierConsumeList", (p, s) -> {
            JSONObject shop = shop(s);
            String date = need(p, "dateStr", "请选择日期");
            String bizType = p.getOrDefault("bizType", "0");
            List<String> scope = scope(b, shop, p.get("subShopCode"));
            List<JSONObject> rows = new ArrayList<>();
            JSONArray trades = trades(b);
            for (int i = 0; i < trades.length(); i++) {
                JSONObject t = trades.getJSONObject(i);
                boolean refunded = t.optBoolean("refunded");
                if (scope.contains(t.getString("shopCode")) && date.equals(t.getString("tradeDate"))
                        && ("0".equals(bizType) || ("6".equals(bizType) ? refunded : bizType.equals(t.getString("bizType"))))) {
                    rows.add(t);
                }
            }
            rows.sort((x, y) -> y.optString("time").compareTo(x.optString("time")));
            double total = 0, fees = 0;
            JSONArray list = new JSONArray();
            JSONObject bizNames = d.getJSONObject("backOffice").getJSONObject("bizNames");
            for (JSONObject t : rows) {
                boolean refunded = t.optBoolean("refunded");
                if (refunded == "6".equals(bizType)) {
                    total += t.getDouble("money");
                    fees += t.getDouble("fee");
                }
                JSONObject tradeShop = find(d.getJSONArray("shops"), "shopCode", t.getString("shopCode"));
                if (tradeShop == null) {
                    tradeShop = find(d.getJSONObject("backOffice").getJSONArray("subShops"), "shopCode", t.getString("shopCode"));
                }
                list.put(new JSONObject().put("bizName", bizNames.optString(t.getString("bizType"))).put("bizType", t.getString("bizType"))
                        .put("tradeDesc", t.optString("tradeDesc", tradeShop == null ? "" : tradeShop.getString("shopName")))
                        .put("tradeMoney", money(BigDecimal.valueOf(t.getDouble("money")))).put("tradeTime", t.getString("time"))
                        .put("tradeCode", tradeCode(b, t)).put("remark", t.optString("remark"))
                        .put("refundInfo", refunded ? "已退款" : "").put("refundStatus", refunded ? 3 : refundable(t) ? 2 : 1));
            }
            return new JSONObject().put("todayMoney", money(BigDecimal.valueOf(total))).put("serviceMoney", money(BigDecimal.valueOf(fees)))
                    .put("consumeDesc", "共" + rows.size() + "笔").put("consumeList", page(list, p));
        });

        // ------------------------------------------------------------ 退款（先校验支付密码）
        // 交易授权：支付密码正确时签发一次性的 payAuthId（退款、提现等使用）
        b.api("101209", (p, s) -> {
            JSONObject user = need(s).user;
            if (!user.getString("payPassword").equals(p.get("payPassword"))) {
                throw new Fail("E20010", "支付密码错误，请重新输入");
            }
            String authId = b.digits(16);
            b.authIds.put(authId, user.getString("mobile"));
            return new JSONObject().put("payAuthId", authId);
        });
        b.api("102105", (p, s) -> {
            JSONObject shop = shop(s);
            if (!s.user.getString("mobile").equals(b.authIds.remove(p.get("payAuthId")))) {
                throw new Fail("E20011", "支付密码校验已失效，请重新输入");
            }
            JSONObject t = find(trades(b), "tradeCode", p.get("bizCode"));
            if (t == null || !scope(b, shop, null).contains(t.getString("shopCode"))) {
                throw new Fail("E20012", "交易不存在");
            }
            if (t.optBoolean("refunded") || !refundable(t)) {
                throw new Fail("E20013", "该交易不能退款");
            }
            t.put("refunded", true).put("refundTime", now("yyyy-MM-dd HH:mm:ss"));
            return null;
        });
    }

    // ---------------------------------------------------------------- 顾客一方

    /** 顾客用微信(1)或支付宝(2)扫商户的收款码并付款 */
    public static void payQrCode(BankServer b, String code, String bizType) throws Exception {
        JSONObject qr = find(b.data.getJSONArray("payQrCodes"), "code", code);
        if (qr == null || !"01".equals(qr.getString("status"))) {
            throw new Fail("E20002", "收款码已失效");
        }
        qr.put("status", "03");
        addTrade(b, qr.getString("shopCode"), bizType, qr.getString("money"), qr.getString("remark"), "收款码收款");
    }

    /** 顾客在手机上输入支付密码后确认联名卡扣款（顾客付款码的确认接口同用）：扣卡内余额，记消费与交易 */
    public static JSONObject confirmCardConsume(BankServer b, String consumeCode, String mobile) throws Exception {
        JSONObject c = find(b.data.getJSONArray("cardConsumes"), "consumeCode", consumeCode);
        JSONObject card = c == null ? null : find(b.data.getJSONArray("memberAccounts"), "accountNo", c.getString("accountNo"));
        if (card == null || !card.getString("userMobile").equals(mobile)) {
            throw new Fail("E20009", "收款单不存在");
        }
        if (!"02".equals(c.getString("consumeStatus"))) {
            throw new Fail("E20014", "该笔消费已确认");
        }
        BigDecimal real = new BigDecimal(c.getString("realMoney"));
        card.put("accountMoney", money(new BigDecimal(card.getString("accountMoney")).subtract(real)));
        card.put("totalConsumeMoney", money(new BigDecimal(card.optString("totalConsumeMoney", "0")).add(real)));
        String time = now("yyyy-MM-dd HH:mm:ss");
        c.put("consumeStatus", "03").put("opTime", time);
        b.data.getJSONArray("memberConsumes").put(new JSONObject().put("shopCode", c.getString("shopCode"))
                .put("accountNo", card.getString("accountNo")).put("consumeDate", time).put("consumeMoney", money(real))
                .put("consumeDesc", "会员卡消费"));
        JSONObject t = addTrade(b, c.getString("shopCode"), "4", money(real), "", "联名卡收款");
        t.put("fee", 0.0);
        return c;
    }

    // ---------------------------------------------------------------- 工具

    private static JSONObject shop(BankServer.Session s) {
        if (need(s).shop == null) {
            throw new Fail("E01002", "请以商户身份登录");
        }
        return s.shop;
    }

    /** 大于 0、至多两位小数的金额 */
    private static String amount(String v, String msg) {
        if (v == null || !v.matches("^\\d+(\\.\\d{1,2})?$") || new BigDecimal(v).signum() <= 0) {
            throw new Fail("E20001", msg);
        }
        return v;
    }

    /** 付款码的渠道：10~15 开头为微信，25~30 开头为支付宝（18位数字） */
    private static String channel(String authCode) {
        if (authCode.matches("^1[0-5]\\d{16}$")) {
            return "1";
        }
        if (authCode.matches("^(2[5-9]|30)\\d{14,22}$")) {
            return "2";
        }
        throw new Fail("E20004", "请扫描有效的付款码");
    }

    private static JSONArray trades(BankServer b) throws Exception {
        return b.data.getJSONObject("backOffice").getJSONArray("trades");
    }

    private static List<JSONObject> subShops(BankServer b, String parent) throws Exception {
        JSONArray all = b.data.getJSONObject("backOffice").getJSONArray("subShops");
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("parent").equals(parent)) {
                l.add(all.getJSONObject(i));
            }
        }
        return l;
    }

    /** 查询范围内的店铺：指定的子商户，或本店（平台商户另含其子商户） */
    private static List<String> scope(BankServer b, JSONObject shop, String subShopCode) throws Exception {
        List<String> codes = new ArrayList<>();
        for (JSONObject sub : subShops(b, shop.getString("shopCode"))) {
            if (sub.getString("shopCode").equals(subShopCode) || (subShopCode == null || subShopCode.isEmpty())
                    && "03".equals(shop.optString("shopType"))) {
                codes.add(sub.getString("shopCode"));
            }
        }
        if (subShopCode == null || subShopCode.isEmpty()) {
            codes.add(shop.getString("shopCode"));
        } else if (codes.isEmpty()) {
            throw new Fail("E20015", "子商户不存在");
        }
        return codes;
    }

    /** 微信、支付宝的收款可退 */
    private static boolean refundable(JSONObject t) throws Exception {
        return "1".equals(t.getString("bizType")) || "2".equals(t.getString("bizType"));
    }

    /** 交易流水号：数据中的交易第一次列出时编号 */
    private static String tradeCode(BankServer b, JSONObject t) throws Exception {
        if (!t.has("tradeCode")) {
            t.put("tradeCode", b.digits(20));
        }
        return t.getString("tradeCode");
    }

    private static JSONObject addTrade(BankServer b, String shopCode, String bizType, String money, String remark, String desc)
            throws Exception {
        double m = Double.parseDouble(money);
        JSONObject t = new JSONObject().put("shopCode", shopCode).put("daysAgo", 0).put("tradeDate", now("yyyy-MM-dd"))
                .put("time", now("HH:mm:ss")).put("bizType", bizType).put("money", m)
                .put("fee", BigDecimal.valueOf(m * FEE_RATE).setScale(2, RoundingMode.HALF_UP).doubleValue())
                .put("tradeCode", b.digits(20)).put("remark", remark).put("tradeDesc", desc);
        trades(b).put(t);
        return t;
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }
}
