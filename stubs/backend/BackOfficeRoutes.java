// 银行服务端替身（stand-in of the bank's server）的接口：见 Routes。
// 商户后台：结算、提现、日账单、对账、经营分析、子商户流水、收银员与POS、签约、旧版商户首页。
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import static backend.BankServer.Fail;
import static backend.BankServer.find;
import static backend.BankServer.need;
import static backend.BankServer.page;

class BackOfficeRoutes {

    static void register(final BankServer b) throws Exception {
        final JSONObject bo = b.data.getJSONObject("backOffice");
        final JSONArray users = b.data.getJSONArray("users");
        final JSONArray trades = bo.getJSONArray("trades");
        final JSONArray bills = bo.getJSONArray("bills");
        final JSONArray subShops = bo.getJSONArray("subShops");
        final JSONArray posAccounts = bo.getJSONArray("posAccounts");
        final JSONObject bizNames = bo.getJSONObject("bizNames");
        // 数据中的日期按距今天数给出，载入时换算
        for (int i = 0; i < trades.length(); i++) {
            JSONObject t = trades.getJSONObject(i);
            t.put("tradeDate", day(-t.getInt("daysAgo")));
        }
        for (int i = 0; i < bills.length(); i++) {
            JSONObject o = bills.getJSONObject(i);
            o.put("billDate", day(-o.getInt("daysAgo")));
        }

        // ------------------------------------------------------------ 结算管理
        // 按日结算列表：begDate/endDate 为空时不限
        b.api("102321", (p, s) -> {
            JSONObject shop = shop(s);
            JSONArray list = new JSONArray();
            for (Map.Entry<String, List<JSONObject>> e : byDate(trades, code(shop)).entrySet()) {
                String date = e.getKey();
                if (inRange(date, p.get("begDate"), p.get("endDate"))) {
                    list.put(new JSONObject().put("tradeDate", date).put("tradeMoney", money(net(e.getValue())))
                            .put("tradeNum", String.valueOf(e.getValue().size())));
                }
            }
            return new JSONObject().put("squareName", bo.getString("squareName"))
                    .put("accountMoney", shop.optDouble("walletBalance", 0)).put("squareList", page(list, p));
        });
        // 平台商户某日各子商户的结算
        b.api("102320", (p, s) -> {
            String date = need(p, "tradeDate", "请选择日期");
            JSONArray list = new JSONArray();
            double sum = 0;
            for (JSONObject sub : subShopsOf(subShops, code(shop(s)))) {
                List<JSONObject> day = byDate(trades, sub.getString("shopCode")).get(date);
                if (day != null) {
                    sum += net(day);
                    list.put(new JSONObject().put("shopCode", sub.getString("shopCode")).put("shopName", sub.getString("shopName"))
                            .put("dayMoney", money(net(day))).put("dayDate", date).put("dayNum", String.valueOf(day.size())));
                }
            }
            return new JSONObject().put("daySumMoney", money(sum)).put("shopList", page(list, p));
        });

        // ------------------------------------------------------------ 提现到绑定的银行卡
        b.api("102119", (p, s) -> {
            JSONObject user = need(s).user, card = card(b, user), rule = bo.getJSONObject("withdrawRule");
            return new JSONObject().put("cardBankName", card.getString("bankName")).put("cardNo", card.getString("cardNo"))
                    .put("bankLogo", card.optString("bankLogo")).put("monthWithdrawCount", monthWithdrawals(bo, user))
                    .put("monthNoFeeCount", rule.getInt("monthNoFeeCount")).put("feeRate", rule.getDouble("feeRate"))
                    .put("maxDrawAmt", rule.getDouble("maxDrawAmt")).put("drawDesc", rule.getString("drawDesc"));
        });
        b.api("102110", (p, s) -> {
            JSONObject user = need(s).user, shop = shop(s), card = card(b, user), rule = bo.getJSONObject("withdrawRule");
            if (!user.getString("mobile").equals(b.authIds.remove(p.get("payAuthId")))) {
                throw new Fail("E20002", "支付密码验证已失效，请重新验证");
            }
            double amount = Double.parseDouble(need(p, "withdrawMoney", "请输入提现金额"));
            if (amount < 0.01) {
                throw new Fail("E20003", "请输入提现金额");
            }
            if (amount > rule.getDouble("maxDrawAmt")) {
                throw new Fail("E20004", "单次提现金额应低于" + money(rule.getDouble("maxDrawAmt")) + "元");
            }
            double balance = shop.optDouble("walletBalance", 0);
            if (amount > balance) {
                throw new Fail("E20005", "您的余额不足，无法进行提现操作");
            }
            int count = monthWithdrawals(bo, user);
            double fee = count < rule.getInt("monthNoFeeCount") ? 0 : Math.round(amount * rule.getDouble("feeRate") * 100) / 100.0;
            shop.put("walletBalance", Math.round((balance - amount) * 100) / 100.0);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            bo.getJSONArray("withdrawals").put(new JSONObject().put("mobile", user.getString("mobile"))
                    .put("shopCode", code(shop)).put("money", amount).put("fee", fee).put("time", time));
            String no = card.getString("cardNo");
            return new JSONObject().put("cardBankName", card.getString("bankName")).put("withdrawMoney", "¥" + money(amount))
                    .put("paramList", new JSONArray()
                            .put(pair("提现金额", money(amount) + "元"))
                            .put(pair("手续费", money(fee) + "元"))
                            .put(pair("到账银行卡", card.getString("bankName") + "(尾号" + no.substring(Math.max(0, no.length() - 4)) + ")"))
                            .put(pair("提现时间", time)));
        });

        // ------------------------------------------------------------ 日账单 / 对账单列表（同一接口）
        b.api("102323", (p, s) -> {
            JSONObject shop = shop(s);
            String type = p.get("type");
            if (type == null) {
                // 某日账单：次日生成
                String date = need(p, "dateStr", "请选择日期");
                if (date.compareTo(day(0)) >= 0) {
                    return new JSONObject().put("rltCode", 0);
                }
                List<JSONObject> list = byDate(trades, code(shop)).get(date);
                JSONArray rows = new JSONArray();
                double total = 0, fees = 0;
                Map<String, List<JSONObject>> byType = new TreeMap<>();
                for (JSONObject t : list == null ? new ArrayList<JSONObject>() : list) {
                    byType.computeIfAbsent(t.getString("bizType"), k -> new ArrayList<>()).add(t);
                    total += t.getDouble("money");
                    fees += t.getDouble("fee");
                }
                for (Map.Entry<String, List<JSONObject>> e : byType.entrySet()) {
                    rows.put(new JSONObject().put("bizType", bizNames.getString(e.getKey())).put("num", String.valueOf(e.getValue().size()))
                            .put("money", money(sum(e.getValue(), "money"))).put("serverFee", money(sum(e.getValue(), "fee"))));
                }
                int num = list == null ? 0 : list.size();
                return new JSONObject().put("rltCode", 1).put("totalTradeMoney", money(total))
                        .put("billDesc", "交易" + num + "笔，合计" + money(total) + "元；手续费" + money(fees) + "元；结算" + money(total - fees) + "元")
                        .put("billList", rows);
            }
            // type 0 待核对的账单；1 某月已处理的账单
            JSONArray list = new JSONArray();
            String month = "1".equals(type) ? need(p, "dateStr", "请选择日期").substring(0, 7) : null;
            for (int i = bills.length() - 1; i >= 0; i--) {
                JSONObject bill = bills.getJSONObject(i);
                boolean pending = "01".equals(bill.getString("status"));
                if (bill.getString("shopCode").equals(code(shop)) && (month == null ? pending
                        : !pending && bill.getString("billDate").startsWith(month))) {
                    JSONObject sums = billSums(trades, bill);
                    list.put(new JSONObject().put("billCode", bill.getString("billCode")).put("billDate", bill.getString("billDate"))
                            .put("tradeMoney", sums.getString("tradeMoney")).put("squareMoney", money(sums.getDouble("square")))
                            .put("tradeNum", sums.getString("tradeNum")).put("isClick", bill.getInt("isClick"))
                            .put("status", bill.getString("status")));
                }
            }
            return new JSONObject().put("billList", sort(list, "billDate", p));
        });
        // 对账单详情
        b.api("102324", (p, s) -> {
            JSONObject bill = bill(bills, shop(s), p);
            JSONObject sums = billSums(trades, bill);
            double arrived = sums.getDouble("square") - bill.getDouble("transingMoney") - bill.getDouble("noArriveMoney");
            JSONObject o = new JSONObject().put("billDate", bill.getString("billDate")).put("arrivedMoney", money(arrived))
                    .put("tradeMoney", sums.getString("tradeMoney")).put("sevfeeMoney", sums.getString("fee"))
                    .put("tradeNum", sums.getString("tradeNum")).put("billStatus", bill.getString("status"));
            for (String k : new String[]{"transingMoney", "noArriveMoney", "ecMoney", "prevMoney", "prevEcMoney"}) {
                o.put(k, money(bill.getDouble(k)));
            }
            return o;
        });
        // 对账单的交易明细
        b.api("102325", (p, s) -> {
            JSONObject bill = bill(bills, shop(s), p);
            JSONArray list = new JSONArray();
            List<JSONObject> day = byDate(trades, bill.getString("shopCode")).get(bill.getString("billDate"));
            for (JSONObject t : day == null ? new ArrayList<JSONObject>() : day) {
                list.put(new JSONObject().put("tradeDesc", bizNames.getString(t.getString("bizType")))
                        .put("tradeDate", t.getString("tradeDate") + " " + t.getString("time")).put("tradeMoney", t.getDouble("money")));
            }
            return new JSONObject().put("tradeFlowList", page(list, p));
        });
        // 核对结果：03 确认无误，02 差错（说明必填）
        b.api("102112", (p, s) -> {
            JSONObject bill = bill(bills, shop(s), p);
            if (!"01".equals(bill.getString("status"))) {
                throw new Fail("E22002", "该账单已核对");
            }
            String result = need(p, "resultType", "请选择核对结果");
            if ("02".equals(result)) {
                bill.put("feedbackDesc", need(p, "feedbackDesc", "请填写差错说明")).put("photos", p.get("photos"));
            } else if (!"03".equals(result)) {
                throw new Fail("E22003", "核对结果有误");
            }
            bill.put("status", result);
            return null;
        });

        // ------------------------------------------------------------ 经营分析
        b.named("sellerSalesAnalysis", (p, s) -> {
            String code = code(shop(s)), date = need(p, "dateStr", "请选择日期"), biz = p.getOrDefault("bizType", "0");
            double total = 0, dayMoney = 0, monthMoney = 0;
            Map<String, Double> months = new TreeMap<>();
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
            for (int i = 0; i < 6; i++) {
                months.put(new SimpleDateFormat("yyyyMM", Locale.CHINA).format(c.getTime()), 0d);
                c.add(Calendar.MONTH, -1);
            }
            for (int i = 0; i < trades.length(); i++) {
                JSONObject t = trades.getJSONObject(i);
                if (t.getString("shopCode").equals(code) && !t.optBoolean("refunded") && ("0".equals(biz) || biz.equals(t.getString("bizType")))) {
                    String d = t.getString("tradeDate");
                    double m = t.getDouble("money");
                    total += m;
                    dayMoney += d.equals(date) ? m : 0;
                    monthMoney += d.startsWith(date.substring(0, 7)) ? m : 0;
                    String ym = d.substring(0, 4) + d.substring(5, 7);
                    if (months.containsKey(ym)) {
                        months.put(ym, months.get(ym) + m);
                    }
                }
            }
            JSONArray list = new JSONArray();
            for (Map.Entry<String, Double> e : months.entrySet()) {
                list.put(new JSONObject().put("sumDate", e.getKey()).put("sumMoney", money(e.getValue())));
            }
            return new JSONObject().put("totalMoney", money(total)).put("dayMoney", money(dayMoney))
                    .put("monthMoney", money(monthMoney)).put("salesList", list);
        });

        // ------------------------------------------------------------ 子商户流水
        b.named("subShopList", (p, s) -> {
            JSONArray list = new JSONArray();
            for (JSONObject sub : subShopsOf(subShops, code(shop(s)))) {
                list.put(new JSONObject().put("shopName", sub.getString("shopName")).put("shopCode", sub.getString("shopCode")));
            }
            return new JSONObject().put("subShopList", page(list, p));
        });
        b.named("subShopFlow", (p, s) -> {
            String only = p.getOrDefault("subShopCode", "");
            JSONArray list = new JSONArray();
            for (JSONObject sub : subShopsOf(subShops, code(shop(s)))) {
                if (only.isEmpty() || only.equals(sub.getString("shopCode"))) {
                    for (Map.Entry<String, List<JSONObject>> e : byDate(trades, sub.getString("shopCode")).entrySet()) {
                        if (inRange(e.getKey(), p.get("begDate"), p.get("endDate"))) {
                            list.put(new JSONObject().put("shopName", sub.getString("shopName")).put("tradeDate", e.getKey())
                                    .put("tradeMoney", Double.parseDouble(money(net(e.getValue())))));
                        }
                    }
                }
            }
            return new JSONObject().put("squareList", sort(list, "tradeDate", p));
        });

        // ------------------------------------------------------------ 收银员 / POS 登录账号
        b.api("102327", (p, s) -> {
            JSONObject shop = owner(s);
            JSONArray list = new JSONArray();
            for (JSONObject u : cashiers(users, shop)) {
                list.put(new JSONObject().put("isMeLogin", u == s.user ? "1" : "0").put("userName", u.getString("userName"))
                        .put("mobile", u.getString("mobile")).put("statusDesc", "正常").put("userType", "12"));
            }
            return new JSONObject().put("cashierList", page(list, p));
        });
        b.named("cashierList", (p, s) -> {
            JSONObject shop = owner(s);
            JSONArray list = new JSONArray();
            for (int i = 0; i < posAccounts.length(); i++) {
                JSONObject pos = posAccounts.getJSONObject(i);
                if (pos.getString("shopCode").equals(code(shop))) {
                    list.put(new JSONObject().put("isMeLogin", "0").put("userName", pos.getString("userName"))
                            .put("userCode", pos.getString("userCode")).put("statusDesc", "正常").put("userType", "21")
                            .put("bindCashierName", pos.getString("bindCashierName")).put("bindCashierTel", pos.getString("bindCashierTel")));
                }
            }
            return new JSONObject().put("cashierList", page(list, p));
        });
        // 尚未绑定POS的收银员
        b.api("102339", (p, s) -> {
            JSONObject shop = owner(s);
            JSONArray list = new JSONArray();
            for (JSONObject u : cashiers(users, shop)) {
                if (find(posAccounts, "bindCashierCode", u.getString("mobile")) == null) {
                    list.put(new JSONObject().put("cashierName", u.getString("userName")).put("cashierTel", u.getString("mobile"))
                            .put("cashierCode", u.getString("mobile")));
                }
            }
            return new JSONObject().put("noBindCashierList", list);
        });
        // 添加收银员（验证码发到收银员手机），或 userType 21 添加绑定收银员的POS账号
        b.api("102106", (p, s) -> {
            JSONObject shop = owner(s);
            String name = need(p, "cashierName", "请输入收银员姓名"), pwd = need(p, "password", "请输入有效的登录密码");
            if (!pwd.matches("^(?=.*\\d)(?=.*[A-Za-z])[A-Za-z\\d]{8,20}$")) {
                throw new Fail("E23001", "请输入有效的登录密码");
            }
            if ("21".equals(p.get("userType"))) {
                if (!name.matches("^[A-Za-z\\d]{8}$")) {
                    throw new Fail("E23002", "请输入有效的用户账号（8位）");
                }
                if (find(posAccounts, "userName", name) != null) {
                    throw new Fail("E23003", "该账号已存在");
                }
                String cashier = need(p, "bindCashierCode", "请选择收银员");
                JSONObject u = find(users, "mobile", cashier);
                if (u == null || !cashiers(users, shop).contains(u) || find(posAccounts, "bindCashierCode", cashier) != null) {
                    throw new Fail("E23004", "该收银员不可绑定");
                }
                posAccounts.put(new JSONObject().put("userCode", "P" + b.digits(7)).put("userName", name).put("password", pwd)
                        .put("shopCode", code(shop)).put("bindCashierCode", cashier)
                        .put("bindCashierName", u.getString("userName")).put("bindCashierTel", cashier));
                return null;
            }
            String mobile = need(p, "cashierMobile", "请输入正确的手机号码...");
            b.checkCode(mobile, p.get("verifyCode"));
            JSONObject u = find(users, "mobile", mobile);
            if (u != null && !"12".equals(u.getString("userType"))) {
                throw new Fail("E23005", "该手机号已注册，不能添加为收银员");
            }
            if (u == null) {
                u = new JSONObject().put("mobile", mobile).put("userType", "12").put("certified", false).put("shopCodes", new JSONArray());
                users.put(u);
            }
            JSONArray codes = u.getJSONArray("shopCodes");
            for (int i = 0; i < codes.length(); i++) {
                if (codes.getString(i).equals(code(shop))) {
                    throw new Fail("E23006", "该收银员已添加");
                }
            }
            u.put("userName", name).put("password", pwd);
            codes.put(code(shop));
            return null;
        });
        // 删除收银员（cashierMobile）或POS账号（cashierCode）
        b.api("102107", (p, s) -> {
            JSONObject shop = owner(s);
            if (p.containsKey("cashierCode")) {
                for (int i = 0; i < posAccounts.length(); i++) {
                    JSONObject pos = posAccounts.getJSONObject(i);
                    if (pos.getString("userCode").equals(p.get("cashierCode")) && pos.getString("shopCode").equals(code(shop))) {
                        posAccounts.remove(i);
                        return null;
                    }
                }
                throw new Fail("E23007", "该POS账号不存在");
            }
            JSONObject u = find(users, "mobile", p.get("cashierMobile"));
            if (u == null || !cashiers(users, shop).contains(u)) {
                throw new Fail("E23008", "该收银员不存在");
            }
            JSONArray codes = u.getJSONArray("shopCodes");
            for (int i = codes.length() - 1; i >= 0; i--) {
                if (codes.getString(i).equals(code(shop))) {
                    codes.remove(i);
                }
            }
            return null;
        });

        // ------------------------------------------------------------ 在线签约商户入驻协议
        // 未签约时向登录手机发送验证码（hasAuth 0）
        b.named("signAuthQuery", (p, s) -> {
            JSONObject shop = owner(s);
            if (contract(b, shop, p.getOrDefault("contType", "01")) != null) {
                throw new Fail("E24002", "您已完成签约");
            }
            b.issueCode(s.user.getString("mobile"));
            return new JSONObject().put("hasAuth", 0);
        });
        b.api("102115", (p, s) -> {
            JSONObject shop = owner(s);
            if (contract(b, shop, "01") != null) {
                throw new Fail("E24002", "您已完成签约");
            }
            b.checkCode(s.user.getString("mobile"), p.get("authCode"));
            b.data.getJSONArray("contracts").put(new JSONObject().put("shopCode", code(shop)).put("contType", "01")
                    .put("contractUrl", "https://www.bank.example/contract/" + code(shop) + "-01.pdf"));
            return null;
        });

        // ------------------------------------------------------------ 旧版商户首页（旧接口）
        b.legacy("/getShopInfoData.app", (p, s) -> {
            JSONObject shop = legacyShop(s), user = s.user;
            JSONObject stats = bo.getJSONObject("shopStats").getJSONObject(code(shop));
            return new JSONObject().put("userName", user.getString("userName")).put("shopName", shop.getString("shopName"))
                    .put("mobile", user.getString("mobile")).put("userType", user.getString("userType"))
                    .put("shopType", shop.getString("shopType")).put("hasLoginPwd", user.has("password") ? "1" : "0")
                    .put("hasPayPW", user.has("payPassword") ? "1" : "0").put("squareType", "01")
                    .put("isReceiveMsg", user.optBoolean("isTradeTip", true) ? "1" : "0").put("isPush", user.optBoolean("isPush", true) ? "1" : "0")
                    .put("bankTel", shop.optString("bankTelephone")).put("idNum", user.optString("idNum"))
                    .put("realName", user.optString("realName")).put("isUserCert", user.optBoolean("certified") ? "1" : "0")
                    .put("shopId", String.valueOf(stats.getInt("shopId"))).put("shopCode", code(shop))
                    .put("shopModules", bo.getJSONObject("shopModules").getJSONObject(code(shop))).put("shopAdvertList", new JSONArray());
        });
        b.legacy("/getShopStatisData.app", (p, s) -> {
            JSONObject shop = legacyShop(s);
            JSONObject stats = bo.getJSONObject("shopStats").getJSONObject(code(shop));
            List<JSONObject> today = byDate(trades, code(shop)).get(day(0));
            int pending = 0, unread = 0;
            for (int i = 0; i < bills.length(); i++) {
                JSONObject bill = bills.getJSONObject(i);
                pending += bill.getString("shopCode").equals(code(shop)) && "01".equals(bill.getString("status")) ? 1 : 0;
            }
            // 未读消息（messages 中发给本人、readStatus 01 的）
            JSONArray messages = b.data.getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject m = messages.getJSONObject(i);
                unread += m.getString("to").equals(s.user.getString("mobile")) && "01".equals(m.getString("readStatus")) ? 1 : 0;
            }
            return new JSONObject().put("walletAvailMoney", money(shop.optDouble("walletBalance", 0)))
                    .put("operateMoney", money(today == null ? 0 : sum(today, "money")))
                    .put("vipTotalMoney", money(stats.getDouble("vipTotalMoney"))).put("vipCount", String.valueOf(stats.getInt("vipCount")))
                    .put("unReadMsgNum", String.valueOf(unread)).put("shopMark", String.valueOf(stats.getDouble("shopMark")))
                    .put("reconciliation", pending > 0 ? "1" : "0");
        });
        // 余额消息（原文顶层 msgList）：当日交易次日结算前计为冻结
        b.legacy("/getSanmiao.app", (p, s) -> {
            JSONObject shop = legacyShop(s);
            List<JSONObject> today = byDate(trades, code(shop)).get(day(0));
            double frozen = today == null ? 0 : net(today), total = shop.optDouble("walletBalance", 0) + frozen;
            JSONArray msgs = new JSONArray().put(new JSONObject().put("msgType", "02")
                    .put("msgContent", new JSONObject().put("totalMoney", money(total)).put("frozenMoney", money(frozen)).toString()));
            return new JSONObject().put("result", "0").put("msgList", msgs.toString()).toString();
        });
    }

    // ---------------------------------------------------------------- 工具

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static JSONObject pair(String name, String value) throws Exception {
        return new JSONObject().put("name", name).put("value", value);
    }

    private static String code(JSONObject shop) throws Exception {
        return shop.getString("shopCode");
    }

    /** 当前登录的店铺 */
    private static JSONObject shop(BankServer.Session s) {
        if (need(s).shop == null) {
            throw new Fail("E01002", "请以商户身份登录");
        }
        return s.shop;
    }

    /** 店主才能管理收银员、POS与签约 */
    private static JSONObject owner(BankServer.Session s) throws Exception {
        JSONObject shop = shop(s);
        if (!"03".equals(s.user.getString("userType"))) {
            throw new Fail("E01003", "仅店主可以操作");
        }
        return shop;
    }

    /** 旧接口的错误码须为数字 */
    private static BankServer.Session legacySession(BankServer.Session s) {
        if (s == null) {
            throw new Fail("10001", "请先登录");
        }
        return s;
    }

    private static JSONObject legacyShop(BankServer.Session s) {
        if (legacySession(s).shop == null) {
            throw new Fail("10002", "请以商户身份登录");
        }
        return s.shop;
    }

    private static boolean inRange(String date, String beg, String end) {
        return (beg == null || beg.isEmpty() || date.compareTo(beg) >= 0) && (end == null || end.isEmpty() || date.compareTo(end) <= 0);
    }

    /** 某店的交易（已退款的不计）按日期分组，新的在前 */
    private static Map<String, List<JSONObject>> byDate(JSONArray trades, String shopCode) throws Exception {
        Map<String, List<JSONObject>> days = new TreeMap<>(java.util.Collections.reverseOrder());
        for (int i = 0; i < trades.length(); i++) {
            JSONObject t = trades.getJSONObject(i);
            if (t.getString("shopCode").equals(shopCode) && !t.optBoolean("refunded")) {
                days.computeIfAbsent(t.getString("tradeDate"), k -> new ArrayList<>()).add(t);
            }
        }
        return days;
    }

    private static double sum(List<JSONObject> list, String key) throws Exception {
        double v = 0;
        for (JSONObject o : list) {
            v += o.getDouble(key);
        }
        return v;
    }

    /** 结算金额：交易额减手续费 */
    private static double net(List<JSONObject> list) throws Exception {
        return sum(list, "money") - sum(list, "fee");
    }

    /** 按日期新的在前排序后分页 */
    private static JSONArray sort(JSONArray list, String key, Map<String, String> p) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            l.add(list.getJSONObject(i));
        }
        l.sort((a, c) -> c.optString(key).compareTo(a.optString(key)));
        return page(new JSONArray(l), p);
    }

    private static List<JSONObject> subShopsOf(JSONArray subShops, String parent) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < subShops.length(); i++) {
            if (subShops.getJSONObject(i).getString("parent").equals(parent)) {
                l.add(subShops.getJSONObject(i));
            }
        }
        return l;
    }

    private static JSONObject bill(JSONArray bills, JSONObject shop, Map<String, String> p) throws Exception {
        JSONObject bill = find(bills, "billCode", need(p, "billCode", "账单编号为空"));
        if (bill == null || !bill.getString("shopCode").equals(code(shop))) {
            throw new Fail("E22001", "账单不存在");
        }
        return bill;
    }

    private static JSONObject billSums(JSONArray trades, JSONObject bill) throws Exception {
        List<JSONObject> day = byDate(trades, bill.getString("shopCode")).get(bill.getString("billDate"));
        List<JSONObject> list = day == null ? new ArrayList<JSONObject>() : day;
        return new JSONObject().put("tradeMoney", money(sum(list, "money"))).put("fee", money(sum(list, "fee")))
                .put("square", net(list)).put("tradeNum", String.valueOf(list.size()));
    }

    /** 提现卡：用户绑定的银行卡与其开户行 */
    private static JSONObject card(BankServer b, JSONObject user) throws Exception {
        JSONObject card = find(b.data.getJSONArray("bankCards"), "mobile", user.getString("mobile"));
        if (card == null) {
            throw new Fail("E20001", "请先绑定银行卡");
        }
        JSONObject bank = find(b.data.getJSONArray("banks"), "bankCode", card.getString("bankCode"));
        return new JSONObject().put("cardNo", card.getString("cardNo")).put("bankName", bank == null ? "" : bank.getString("bankName"));
    }

    private static int monthWithdrawals(JSONObject bo, JSONObject user) throws Exception {
        JSONArray list = bo.getJSONArray("withdrawals");
        String month = day(0).substring(0, 7);
        int n = 0;
        for (int i = 0; i < list.length(); i++) {
            JSONObject w = list.getJSONObject(i);
            n += w.getString("mobile").equals(user.getString("mobile")) && w.getString("time").startsWith(month) ? 1 : 0;
        }
        return n;
    }

    private static List<JSONObject> cashiers(JSONArray users, JSONObject shop) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            JSONArray codes = u.optJSONArray("shopCodes");
            for (int j = 0; codes != null && "12".equals(u.optString("userType")) && j < codes.length(); j++) {
                if (codes.getString(j).equals(code(shop))) {
                    l.add(u);
                }
            }
        }
        return l;
    }

    private static JSONObject contract(BankServer b, JSONObject shop, String type) throws Exception {
        JSONArray list = b.data.getJSONArray("contracts");
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            if (c.getString("shopCode").equals(code(shop)) && c.getString("contType").equals(type)) {
                return c;
            }
        }
        return null;
    }
}
