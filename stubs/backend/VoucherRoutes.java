// 银行服务端替身（stand-in of the bank's server）的接口：见 Routes。
// 券（电子券）：商户验券（106301/106201）、验证记录（102315/102314）、买券下单（旧接口）、订单详情（107203）、退券。
// 数据：sellerGoods 商户的商品与 voucherGoods 券商品（见 goods），voucherOrders 订单（每张券一个 serialNo，status "0" 未用 "1" 已验 "2" 退款中；
// 一个订单的券共用 captchaCode），voucherRecords 验证记录，voucherAccounts 顾客的余额、积分、红包，voucherRefunds 退款单。
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import static backend.BankServer.Fail;
import static backend.BankServer.find;
import static backend.BankServer.need;
import static backend.BankServer.page;

class VoucherRoutes {

    private static final String UNUSED = "0", USED = "1", REFUNDING = "2";

    static void register(final BankServer b) throws Exception {
        final JSONArray orders = b.data.getJSONArray("voucherOrders");
        final JSONArray records = b.data.getJSONArray("voucherRecords");
        final JSONArray refunds = b.data.getJSONArray("voucherRefunds");
        final JSONObject accounts = b.data.getJSONObject("voucherAccounts");

        // 商户输入（或扫出）验证码：查出本店可验的券
        b.api("106301", (p, s) -> {
            String shopCode = shopOf(s);
            JSONObject o = find(orders, "captchaCode", need(p, "captchaCode", "请输入12位的验证码"));
            if (o == null || !"paid".equals(o.optString("status"))) {
                throw new Fail("E06301", "验证码无效");
            }
            if (!shopCode.equals(o.getString("shopCode"))) {
                throw new Fail("E06302", "该券不能在本店使用");
            }
            if (LocalDate.now().isAfter(LocalDate.parse(o.getString("expiredDate")))) {
                throw new Fail("E06303", "该券已过期");
            }
            int left = count(o, UNUSED);
            if (left == 0) {
                throw new Fail("E06304", "该券已使用");
            }
            JSONObject g = find(goods(b), "goodsCode", o.getString("goodsCode"));
            return new JSONObject().put("captchCode", o.getString("captchaCode")).put("goodsName", g.getString("name"))
                    .put("ticketMoney", g.getString("realPrice")).put("ticketCode", o.getString("orderCode"))
                    .put("ticketNum", left).put("createDate", o.getString("createDate")).put("expiredDate", o.getString("expiredDate"));
        });
        // 验证并消费 consumeNum 张
        b.api("106201", (p, s) -> {
            String shopCode = shopOf(s);
            JSONObject o = find(orders, "orderCode", need(p, "ticketCode", "券不存在"));
            if (o == null || !shopCode.equals(o.getString("shopCode")) || !"paid".equals(o.optString("status"))) {
                throw new Fail("E06201", "券不存在");
            }
            int num = Integer.parseInt(need(p, "consumeNum", "请选择验证张数"));
            if (num < 1 || num > count(o, UNUSED)) {
                throw new Fail("E06202", "可验证的券不足");
            }
            JSONArray tickets = o.getJSONArray("tickets");
            for (int i = 0, done = 0; i < tickets.length() && done < num; i++) {
                if (UNUSED.equals(tickets.getJSONObject(i).getString("status"))) {
                    tickets.getJSONObject(i).put("status", USED);
                    done++;
                }
            }
            JSONObject g = find(goods(b), "goodsCode", o.getString("goodsCode"));
            records.put(new JSONObject().put("shopCode", shopCode).put("captchaCode", o.getString("captchaCode"))
                    .put("goodsCode", g.getString("goodsCode")).put("goodsName", g.getString("name")).put("num", num)
                    .put("ticketMoney", money(Double.parseDouble(g.getString("realPrice")) * num))
                    .put("tradeDate", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
            return null;
        });
        // 验证记录的商品筛选：本店的券商品
        b.api("102315", (p, s) -> {
            String shopCode = shopOf(s);
            JSONArray list = new JSONArray();
            JSONArray goods = goods(b);
            for (int i = 0; i < goods.length(); i++) {
                JSONObject g = goods.getJSONObject(i);
                if (shopCode.equals(g.getString("shopCode"))) {
                    list.put(new JSONObject().put("goodsName", g.getString("name")).put("goodsCode", g.getString("goodsCode")));
                }
            }
            return new JSONObject().put("goodsList", page(list, p));
        });
        // 验证记录：按日期（空为最近）和商品（空为全部），新的在前；dayCaptchaNum 为该日验证的张数
        b.api("102314", (p, s) -> {
            String shopCode = shopOf(s);
            String date = p.getOrDefault("dateStr", ""), goodsCode = p.getOrDefault("goodsCode", "");
            JSONArray list = new JSONArray();
            int dayNum = 0;
            for (int i = records.length() - 1; i >= 0; i--) {
                JSONObject r = records.getJSONObject(i);
                if (shopCode.equals(r.getString("shopCode")) && r.getString("tradeDate").startsWith(date)
                        && (goodsCode.isEmpty() || goodsCode.equals(r.getString("goodsCode")))) {
                    list.put(r);
                    dayNum += r.getInt("num");
                }
            }
            return new JSONObject().put("dayCaptchaNum", date.isEmpty() ? 0 : dayNum).put("ticketList", page(list, p));
        });
        // 订单详情（顾客本人或售出的商户可看）
        b.api("107203", (p, s) -> {
            JSONObject o = find(orders, "orderCode", need(p, "orderCode", "订单不存在"));
            need(s);
            if (o == null || !(s.user.getString("mobile").equals(o.getString("buyer"))
                    || s.shop != null && s.shop.getString("shopCode").equals(o.getString("shopCode")))) {
                throw new Fail("E07203", "订单不存在");
            }
            JSONObject g = find(goods(b), "goodsCode", o.getString("goodsCode"));
            JSONObject shop = find(b.data.getJSONArray("shops"), "shopCode", o.getString("shopCode"));
            JSONArray info = new JSONArray()
                    .put(new JSONObject().put("name", "订单号").put("value", o.getString("orderCode")))
                    .put(new JSONObject().put("name", "下单时间").put("value", o.getString("createDate")))
                    .put(new JSONObject().put("name", "红包抵扣").put("value", money(o.getDouble("bonusMoney"))))
                    .put(new JSONObject().put("name", "积分抵扣").put("value", money(o.getDouble("scoreMoney"))))
                    .put(new JSONObject().put("name", "余额支付").put("value", money(o.getDouble("virtualMoney"))))
                    .put(new JSONObject().put("name", "现金支付").put("value", money(o.getDouble("cashMoney"))));
            if ("paid".equals(o.getString("status"))) {
                info.put(new JSONObject().put("name", "券码").put("value", o.getString("captchaCode")));
            }
            return new JSONObject().put("shopName", shop.getString("shopName")).put("goodsName", g.getString("name"))
                    .put("goodsDesc", g.optString("goodsDesc")).put("goodsPrice", g.getString("realPrice"))
                    .put("goodsNum", o.getInt("number")).put("shopTelephone", shop.optString("bankTelephone"))
                    .put("tradeMoney", money(o.getDouble("totalMoney"))).put("shopCode", o.getString("shopCode"))
                    .put("goodsCode", g.getString("goodsCode")).put("orderCode", o.getString("orderCode"))
                    .put("canLook", g.optBoolean("onSale") ? "1" : "0").put("orderInfo", info.toString());
        });

        // ---------------- 旧接口（顾客买券、退券），多数页面自己解析原始报文
        // 确认订单：商品、限购数、收货地址，以及可用的余额、积分、红包（AllWayPayFrgm 同读此址）
        b.legacy("/getUserBonusAndScore.app", (p, s) -> {
            JSONObject g = find(goods(b), "goodsCode", need(p, "id", "商品不存在"));
            if (g == null || !g.optBoolean("onSale")) {
                throw new Fail("E10101", "商品已下架");
            }
            JSONObject acc = account(accounts, need(s));
            JSONObject user = new JSONObject();
            if (acc.has("address")) {
                user.put("address", acc.getJSONObject("address"));
            }
            return new JSONObject().put("canBuy", g.getInt("canBuy"))
                    .put("goods", new JSONObject().put("name", g.getString("name")).put("goodsCategory", g.getString("goodsCategory"))
                            .put("realPrice", g.getString("realPrice")).put("shopId", g.getString("shopCode")).put("bankCode", g.getString("bankCode")))
                    .put("user", user).put("moneyAccount", acc.getJSONObject("moneyAccount")).put("scoreAccount", acc.getJSONObject("scoreAccount"))
                    .put("scoreRate", acc.getString("scoreRate")).put("bonusList", acc.getJSONArray("bonusList")).toString();
        });
        // 提交订单：成功答 "OK:<orderTradeNo>"，否则答一句提示（页面原样显示）
        b.legacy("/mainGoodsOrderSubmit.app", (p, s) -> {
            if (s == null) {
                return "请先登录";
            }
            String userCode = p.getOrDefault("userCode", "");
            if (!userCode.isEmpty() && !userCode.equals(s.user.optString("code"))) {
                return "用户信息有误";
            }
            JSONObject g = find(goods(b), "goodsCode", p.get("id"));
            if (g == null || !g.optBoolean("onSale")) {
                return "商品已下架";
            }
            int number = Integer.parseInt(p.getOrDefault("number", "0"));
            int canBuy = g.getInt("canBuy");
            if (number < 1 || number > (canBuy > 0 && canBuy < 20 ? canBuy : 20)) {
                return "购买数量超出限购";
            }
            if ("1".equals(g.getString("goodsCategory")) && p.getOrDefault("addressId", "").isEmpty()) {
                return "请选择收货地址";
            }
            JSONObject pay = new JSONObject(need(p, "payInfo", "支付信息有误"));
            JSONObject acc = account(accounts, s);
            double total = Double.parseDouble(g.getString("realPrice")) * number;
            double cash = pay.optDouble("cashPayMoney", 0), virtual = pay.optDouble("virtualPayMoney", 0);
            double score = pay.optDouble("scorePayMoney", 0), bonus = pay.optDouble("bonusPayMoney", 0) + pay.optDouble("pfBonusPayMoney", 0);
            if (cash > 50000) {
                return "现金支付金额不能超过5万元";
            }
            if (virtual > acc.getJSONObject("moneyAccount").getDouble("availMoney") + 0.001
                    || pay.optInt("payScore") > acc.getJSONObject("scoreAccount").getInt("availScore")) {
                return "账户余额不足";
            }
            if (Math.abs(cash + virtual + score + bonus - total) > 0.01) {
                return "支付金额有误";
            }
            String no = String.valueOf(1000 + orders.length() + 1);
            JSONArray tickets = new JSONArray();
            for (int i = 1; i <= number; i++) {
                tickets.put(new JSONObject().put("serialNo", "O" + no + "-" + i).put("status", UNUSED));
            }
            String tradeNo = "T" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + no;
            orders.put(new JSONObject().put("orderCode", "O" + no).put("orderTradeNo", tradeNo).put("buyer", s.user.getString("mobile"))
                    .put("goodsCode", g.getString("goodsCode")).put("shopCode", g.getString("shopCode")).put("number", number)
                    .put("totalMoney", total).put("cashMoney", cash).put("virtualMoney", virtual).put("scoreMoney", score)
                    .put("score", pay.optInt("payScore")).put("bonusMoney", bonus).put("bonusCodes", pay.optString("bonusCodes"))
                    .put("bonusNum", pay.optString("bonusCodes").isEmpty() ? 0 : pay.optString("bonusCodes").split(",").length)
                    .put("status", "unpaid").put("captchaCode", b.digits(12)).put("createDate", LocalDate.now().toString())
                    .put("expiredDate", LocalDate.now().plusYears(1).toString()).put("tickets", tickets));
            return "OK:" + tradeNo;
        });
        // 按交易号取订单（支付界面的显示数据）
        b.legacy("/getOrderByTradeNo.app", (p, s) -> {
            JSONObject o = find(orders, "orderTradeNo", need(p, "orderTradeNo", "订单不存在"));
            if (o == null || !need(s).user.getString("mobile").equals(o.getString("buyer"))) {
                throw new Fail("40001", "订单不存在");
            }
            JSONObject g = find(goods(b), "goodsCode", o.getString("goodsCode"));
            return new JSONObject().put("code", o.getString("orderCode")).put("status", o.getString("status"))
                    .put("shopName", find(b.data.getJSONArray("shops"), "shopCode", o.getString("shopCode")).getString("shopName"))
                    .put("orderName", g.getString("name") + " x" + o.getInt("number")).put("totalMoney", o.getDouble("totalMoney"))
                    .put("bonusMoney", o.getDouble("bonusMoney")).put("pfBonusMoney", 0).put("scoreMoney", o.getDouble("scoreMoney"))
                    .put("virtualMoney", o.getDouble("virtualMoney")).put("cashMoney", o.getDouble("cashMoney"));
        });
        // 申请退款页：订单可退的券与各项可退金额（原始报文）
        b.legacy("/refundOrderApply.app", (p, s) -> {
            JSONObject o = buyersPaidOrder(orders, s, p.get("orderCode"));
            JSONObject g = find(goods(b), "goodsCode", o.getString("goodsCode"));
            if (!g.getString("goodsCategory").equals(p.get("goodsCategory"))) {
                throw new Fail("40002", "订单类别有误");
            }
            JSONArray list = new JSONArray();
            JSONArray tickets = o.getJSONArray("tickets");
            for (int i = 0; i < tickets.length(); i++) {
                JSONObject t = tickets.getJSONObject(i);
                if (UNUSED.equals(t.getString("status"))) {
                    list.put(new JSONObject().put("goodsName", g.getString("name")).put("serialNo", t.getString("serialNo"))
                            .put("usePasswords", o.getString("captchaCode")).put("discountPrice", g.getString("realPrice")));
                }
            }
            JSONObject acc = account(accounts, s);
            return new JSONObject().put("orders", new JSONObject().put("remainCashTransfer", o.getDouble("cashMoney"))
                            .put("untransferScore", o.getInt("score")).put("bonusNum", o.getInt("bonusNum"))
                            .put("remainVirtualTransfer", o.getDouble("virtualMoney")).put("pfBonusNum", 0))
                    .put("orderGoods", list).put("socrePrice", acc.getString("scoreRate")).toString();
        });
        // 提交退款：所选的券转为退款中，按 现金、余额、积分 的顺序退回（原始报文 err/refundNo/msg）
        b.legacy("/orderRefund.app", (p, s) -> {
            if (s == null) {
                return new JSONObject().put("err", 1).put("msg", "请先登录").toString();
            }
            String reasons = p.getOrDefault("reasons", ""), type = p.getOrDefault("refundType", "");
            if (reasons.isEmpty() || !("01".equals(type) || "02".equals(type))) {
                return new JSONObject().put("err", 1).put("msg", "请选择退款方式和原因").toString();
            }
            JSONObject o = null;
            JSONArray picked = new JSONArray();
            for (String serial : p.getOrDefault("orderGoodsCodes", "").split(",")) {
                JSONObject order = find(orders, "orderCode", serial.replaceFirst("-.*", ""));
                JSONObject t = order == null ? null : find(order.getJSONArray("tickets"), "serialNo", serial);
                if (t == null || !UNUSED.equals(t.getString("status")) || !"paid".equals(order.getString("status"))
                        || !s.user.getString("mobile").equals(order.getString("buyer")) || o != null && o != order) {
                    return new JSONObject().put("err", 1).put("msg", "所选的券不能退款").toString();
                }
                o = order;
                picked.put(t);
            }
            double amount = picked.length() * Double.parseDouble(find(goods(b), "goodsCode", o.getString("goodsCode")).getString("realPrice"));
            double cash = Math.min(amount, o.getDouble("cashMoney"));
            double virtual = Math.min(amount - cash, o.getDouble("virtualMoney"));
            o.put("cashMoney", o.getDouble("cashMoney") - cash).put("virtualMoney", o.getDouble("virtualMoney") - virtual);
            for (int i = 0; i < picked.length(); i++) {
                picked.getJSONObject(i).put("status", REFUNDING);
            }
            String refundNo = "R" + (1000 + refunds.length() + 1);
            refunds.put(new JSONObject().put("refundNo", refundNo).put("orderCode", o.getString("orderCode"))
                    .put("serialNos", p.get("orderGoodsCodes")).put("reasons", reasons).put("refundType", type)
                    .put("amount", money(amount)).put("status", "审核中"));
            return new JSONObject().put("err", 0).put("refundNo", refundNo).toString();
        });
        // 退款详情（网页）
        b.legacy("/refundDetail.app", (p, s) -> {
            JSONObject r = find(refunds, "refundNo", p.get("refundOrderIds"));
            if (r == null) {
                return "<html><body>退款单不存在</body></html>";
            }
            return "<html><body><p>退款单号：" + r.getString("refundNo") + "</p><p>退款金额：" + r.getString("amount")
                    + "</p><p>状态：" + r.getString("status") + "</p></body></html>";
        });
    }

    /**
     * 可买的券商品：商户的商品（sellerGoods，顾客从商品详情购买）与 voucherGoods，统一为同样的字段；
     * canBuy 为 0 时不限购（App 上限 20）
     */
    private static JSONArray goods(BankServer b) throws Exception {
        JSONArray all = new JSONArray();
        JSONArray seller = b.data.getJSONArray("sellerGoods");
        for (int i = 0; i < seller.length(); i++) {
            JSONObject g = seller.getJSONObject(i);
            all.put(new JSONObject().put("goodsCode", g.getString("goodsCode")).put("shopCode", g.getString("shopCode"))
                    .put("name", g.getString("goodsName")).put("goodsDesc", g.optString("goodsDesc"))
                    .put("goodsCategory", g.getString("goodsCategory")).put("realPrice", g.getString("disPrice"))
                    .put("bankCode", b.data.getJSONObject("bankInfo").getString("code")).put("canBuy", 0)
                    .put("onSale", "01".equals(g.optString("goodsStatus"))));
        }
        JSONArray vouchers = b.data.getJSONArray("voucherGoods");
        for (int i = 0; i < vouchers.length(); i++) {
            all.put(vouchers.getJSONObject(i));
        }
        return all;
    }

    /** 商户接口：当前登录的店铺 */
    private static String shopOf(BankServer.Session s) throws Exception {
        if (need(s).shop == null) {
            throw new Fail("E01002", "请以商户身份登录");
        }
        return s.shop.getString("shopCode");
    }

    private static int count(JSONObject order, String status) throws Exception {
        JSONArray tickets = order.getJSONArray("tickets");
        int n = 0;
        for (int i = 0; i < tickets.length(); i++) {
            if (status.equals(tickets.getJSONObject(i).getString("status"))) {
                n++;
            }
        }
        return n;
    }

    private static JSONObject account(JSONObject accounts, BankServer.Session s) throws Exception {
        JSONObject acc = accounts.optJSONObject(s.user.getString("mobile"));
        if (acc == null) {
            throw new Fail("E10102", "账户不存在");
        }
        return acc;
    }

    private static JSONObject buyersPaidOrder(JSONArray orders, BankServer.Session s, String orderCode) throws Exception {
        JSONObject o = find(orders, "orderCode", orderCode);
        if (o == null || !need(s).user.getString("mobile").equals(o.getString("buyer")) || !"paid".equals(o.getString("status"))) {
            throw new Fail("40002", "订单不存在");
        }
        return o;
    }

    private static String money(double v) {
        return String.format("%.2f", v);
    }
}
