// 银行服务端替身（stand-in of the bank's server）的接口：见 Routes。
// 商户促销发布、电子钱包流水、e财富（申购、持有、支取）、银行员工营销（旧接口）。
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static backend.BankServer.Fail;
import static backend.BankServer.find;
import static backend.BankServer.need;
import static backend.BankServer.page;

class MarketingRoutes {

    private static final long DAY = 24L * 3600 * 1000;

    static void register(final BankServer b) throws Exception {
        final JSONObject d = b.data;
        final JSONArray promotions = d.getJSONArray("promotions");
        final JSONArray flows = d.getJSONArray("walletFlows");
        final JSONObject et = d.getJSONObject("etreasure");
        final JSONArray products = et.getJSONArray("products");
        final JSONArray bills = et.getJSONArray("bills");
        final JSONArray withdrawals = et.getJSONArray("withdrawals");
        final JSONObject mk = d.getJSONObject("marketing");
        final JSONArray records = mk.getJSONArray("records");
        // daysAgo（距今天数）载入时换算为日期
        for (int i = 0; i < flows.length(); i++) {
            ago(flows.getJSONObject(i), "createTime", "yyyy-MM-dd HH:mm:ss");
        }
        for (int i = 0; i < withdrawals.length(); i++) {
            ago(withdrawals.getJSONObject(i), "submitDate", "yyyy-MM-dd HH:mm:ss");
        }
        for (int i = 0; i < bills.length(); i++) {
            JSONObject bill = bills.getJSONObject(i);
            ago(bill, "begInterestDate", "yyyy-MM-dd");
            bill.put("endInterestDate", endDate(bill.getString("begInterestDate"), find(products, "cardCode", bill.getString("cardCode"))));
        }
        for (int i = 0; i < records.length(); i++) {
            JSONObject r = records.getJSONObject(i);
            if (r.has("daysAgo")) {
                r.put("createTime", new JSONObject().put("time", System.currentTimeMillis() - r.getInt("daysAgo") * DAY));
                r.remove("daysAgo");
            }
        }

        // ------------------------------------------------------------ 促销发布
        b.named("publishList", (p, s) -> {
            String shop = shopCode(need(s));
            String status = p.getOrDefault("publishStatus", "01");
            JSONArray list = new JSONArray();
            for (int i = promotions.length() - 1; i >= 0; i--) {
                JSONObject o = promotions.getJSONObject(i);
                if (shop.equals(o.getString("shopCode")) && ("01".equals(status) || status.equals(o.getString("status")))) {
                    list.put(o);
                }
            }
            return new JSONObject().put("canPublish", reviewing(promotions, shop) ? "0" : "1").put("publishList", page(list, p));
        });
        b.named("publishSubmit", (p, s) -> {
            String shop = shopCode(need(s));
            JSONObject o = new JSONObject().put("shopCode", shop).put("id", "P" + b.digits(8))
                    .put("createTime", format(new Date(), "yyyy-MM-dd HH:mm:ss"));
            promotion(promotions, shop, o, p);
            promotions.put(o);
            return new JSONObject().put("id", o.getString("id"));
        });
        // 促销记录操作：opType 01 保存、02 发布、03 删除
        b.api("102114", (p, s) -> {
            String shop = shopCode(need(s));
            JSONObject o = find(promotions, "id", p.get("actId"));
            if (o == null || !shop.equals(o.getString("shopCode"))) {
                throw new Fail("E30003", "促销记录不存在");
            }
            if ("03".equals(p.get("opType"))) {
                if ("02".equals(o.getString("status"))) {
                    throw new Fail("E30004", "促销审核中，不能删除");
                }
                promotions.remove(indexOf(promotions, o));
                return null;
            }
            if (!"01".equals(o.getString("status")) && !"04".equals(o.getString("status"))) {
                throw new Fail("E30005", "该促销已提交，不能修改");
            }
            promotion(promotions, shop, o, p);
            return null;
        });

        // ------------------------------------------------------------ 电子钱包流水
        b.named("walletFlowList", (p, s) -> {
            JSONObject shop = need(s).shop;
            String type = p.getOrDefault("bizType", "0");
            boolean month = "M".equals(p.get("timeSlot"));
            String from = format(new Date(System.currentTimeMillis() - (month ? 30 : 7) * DAY), "yyyy-MM-dd");
            List<JSONObject> list = new ArrayList<>();
            double income = 0;
            for (int i = 0; i < flows.length(); i++) {
                JSONObject f = flows.getJSONObject(i);
                if (f.getString("shopCode").equals(shop.getString("shopCode")) && f.getString("createTime").compareTo(from) >= 0) {
                    income += Math.max(0, Double.parseDouble(f.getString("changeMoney")));
                    if ("0".equals(type) || type.equals(f.getString("bizType"))) {
                        list.add(f);
                    }
                }
            }
            list.sort((x, y) -> y.optString("createTime").compareTo(x.optString("createTime")));
            double avail = shop.optDouble("walletBalance", 0);
            return new JSONObject().put("totalMoney", money(avail)).put("availMoney", avail)
                    .put("totalMoneyDesc", (month ? "近30天" : "近7天") + "收入¥" + money(income))
                    .put("flowList", page(new JSONArray(list), p));
        });

        // ------------------------------------------------------------ e财富
        // 首页：电子账户余额、累计收益、持有产品数
        b.api("103354", (p, s) -> {
            JSONObject shop = need(s).shop;
            double interest = 0;
            int held = 0;
            for (int i = 0; i < bills.length(); i++) {
                JSONObject bill = bills.getJSONObject(i);
                if (bill.getString("shopCode").equals(shop.getString("shopCode")) && "03".equals(bill.getString("billStatus"))) {
                    interest += interest(bill, products);
                    held++;
                }
            }
            for (int i = 0; i < withdrawals.length(); i++) {
                JSONObject w = withdrawals.getJSONObject(i);
                if (w.getString("shopCode").equals(shop.getString("shopCode"))) {
                    interest += Double.parseDouble(w.getString("interestMoney"));
                }
            }
            return new JSONObject().put("availMoney", money(shop.optDouble("walletBalance", 0)))
                    .put("interestMoney", money(interest)).put("totalNum", String.valueOf(held));
        });
        b.named("productList", (p, s) -> {
            need(s);
            JSONArray list = new JSONArray();
            for (int i = 0; i < products.length(); i++) {
                JSONObject o = products.getJSONObject(i);
                list.put(new JSONObject().put("cardCode", o.getString("cardCode")).put("cardName", o.getString("cardName"))
                        .put("bankName", o.getString("bankName")).put("interestRate", o.getString("interestRate"))
                        .put("chargeMoney", o.getString("minChargeMoney")).put("depositTypeValue", o.getString("depositTypeValue")));
            }
            return new JSONObject().put("agreementUrl", et.getString("agreementUrl")).put("agreementName", et.getString("agreementName"))
                    .put("dataList", list);
        });
        // 签约短信验证码发往登录手机号
        b.named("sendSignCode", (p, s) -> {
            b.issueCode(need(s).user.getString("mobile"));
            return null;
        });
        b.named("signContract", (p, s) -> {
            JSONObject u = need(s).user;
            if (!u.optBoolean("certified")) {
                throw new Fail("41015", "您还未实名认证，请先完成实名认证");
            }
            b.checkCode(u.getString("mobile"), p.get("authCode"));
            JSONObject c = contract(d, s);
            if (c == null) {
                String no = "EC" + b.digits(10);
                c = new JSONObject().put("shopCode", shopCode(s)).put("contType", "02").put("contractNo", no)
                        .put("contractUrl", et.getString("agreementUrl") + "?contractNo=" + no);
                d.getJSONArray("contracts").put(c);
            }
            return new JSONObject().put("contractNo", c.getString("contractNo"));
        });
        // 产品详情
        b.api("103355", (p, s) -> {
            JSONObject shop = need(s).shop;
            JSONObject o = product(products, p.get("cardCode"));
            return new JSONObject().put("cardName", o.getString("cardName")).put("minChargeMoney", o.getString("minChargeMoney"))
                    .put("depositTypeValue", o.getString("depositTypeValue")).put("interestRate", o.getString("interestRate"))
                    .put("cardLogo", o.getString("cardLogo")).put("walletAvailMoney", money(shop.optDouble("walletBalance", 0)));
        });
        // 申购：电子账户部分凭支付授权号扣款，其余由微信(07)/支付宝(01)支付；全部电子账户支付为 05
        b.api("103251", (p, s) -> {
            JSONObject shop = need(s).shop;
            JSONObject o = product(products, p.get("cardCode"));
            if (contract(d, s) == null) {
                throw new Fail("E40003", "请先签署e财富协议");
            }
            double wallet = amount(p.get("walletMoney")), third = amount(p.get("thirdPayMoney"));
            if (wallet + third + 0.001 < Double.parseDouble(o.getString("minChargeMoney"))) {
                throw new Fail("E40002", "申购金额不能低于起存金额");
            }
            String channel = p.getOrDefault("payChannel", "");
            if ("05".equals(channel) ? third > 0 : !("07".equals(channel) || "01".equals(channel)) || third <= 0) {
                throw new Fail("E40006", "支付方式有误");
            }
            if (wallet > 0) {
                payAuth(b, s, p.get("payAuthId"));
                walletChange(flows, shop, -wallet, "4", "e财富申购-" + o.getString("cardName"));
            }
            String now = format(new Date(), "yyyy-MM-dd HH:mm:ss");
            JSONObject bill = new JSONObject().put("billCode", "D" + format(new Date(), "yyyyMMdd") + b.digits(6))
                    .put("payTradeNo", "T" + b.digits(18)).put("shopCode", shop.getString("shopCode")).put("cardCode", o.getString("cardCode"))
                    .put("depositMoney", wallet + third).put("walletMoney", wallet).put("userName", s.user.getString("userName"))
                    .put("begInterestDate", now.substring(0, 10)).put("billStatus", third > 0 ? "01" : "03");
            bill.put("endInterestDate", endDate(bill.getString("begInterestDate"), o));
            bills.put(bill);
            JSONObject thirdResp = new JSONObject();
            if (third > 0) {
                thirdResp.put("result", "07".equals(channel) ? wxOrder(et, bill, third) : aliOrder(et, bill, o, third));
            }
            return new JSONObject().put("createTime", now).put("billCode", bill.getString("billCode"))
                    .put("payTradeNo", bill.getString("payTradeNo")).put("thirdResp", thirdResp);
        });
        // 取消未支付的申购：退回电子账户部分，交易关闭（04）
        b.api("103254", (p, s) -> {
            JSONObject shop = need(s).shop;
            JSONObject bill = find(bills, "billCode", p.get("billCode"));
            if (bill == null || !bill.getString("shopCode").equals(shop.getString("shopCode"))
                    || !bill.getString("payTradeNo").equals(p.get("payTradeNo"))) {
                throw new Fail("E40007", "交易不存在");
            }
            if (!"01".equals(bill.getString("billStatus"))) {
                return new JSONObject().put("billStatus", bill.getString("billStatus"));
            }
            if (bill.getDouble("walletMoney") > 0) {
                walletChange(flows, shop, bill.getDouble("walletMoney"), "4", "e财富申购取消退回");
            }
            bills.remove(indexOf(bills, bill));
            return new JSONObject().put("billStatus", "04");
        });
        // 持有存单：billStatus 为空时列出全部已支付的存单
        b.named("depositBills", (p, s) -> {
            String shop = shopCode(need(s));
            String status = p.getOrDefault("billStatus", "");
            JSONArray list = new JSONArray();
            for (int i = bills.length() - 1; i >= 0; i--) {
                JSONObject bill = bills.getJSONObject(i);
                String st = bill.getString("billStatus");
                if (bill.getString("shopCode").equals(shop) && !"01".equals(st) && (status.isEmpty() || status.equals(st))) {
                    JSONObject o = find(products, "cardCode", bill.getString("cardCode"));
                    JSONObject bank = find(d.getJSONArray("banks"), "bankName", o.getString("bankName"));
                    double m = bill.getDouble("depositMoney");
                    list.put(new JSONObject().put("billCode", bill.getString("billCode")).put("billStatus", st)
                            .put("cardCode", o.getString("cardCode")).put("cardName", o.getString("cardName"))
                            .put("bankName", o.getString("bankName")).put("bankLogo", bank == null ? "" : bank.optString("bankLogo"))
                            .put("depositMoney", money(m)).put("bigDepositMoney", upper(m))
                            .put("depositTypeValue", o.getString("depositTypeValue")).put("interestRate", o.getString("interestRate") + "%")
                            .put("begInterestDate", bill.getString("begInterestDate")).put("endInterestDate", bill.getString("endInterestDate"))
                            .put("interestMoney", money(interest(bill, products))).put("userName", bill.getString("userName"))
                            .put("isWithdrawal", "03".equals(st) && m > 0 ? 1 : 0));
                }
            }
            return new JSONObject().put("dataList", list);
        });
        // 支取记录，可按存单号 depositCode 查询
        b.named("withdrawRecordList", (p, s) -> {
            String shop = shopCode(need(s));
            String deposit = p.getOrDefault("depositCode", "");
            JSONArray list = new JSONArray();
            for (int i = withdrawals.length() - 1; i >= 0; i--) {
                JSONObject w = withdrawals.getJSONObject(i);
                if (w.getString("shopCode").equals(shop) && (deposit.isEmpty() || deposit.equals(w.getString("depositCode")))) {
                    list.put(w);
                }
            }
            return new JSONObject().put("dataList", list);
        });
        // 支取到账的银行卡
        b.api("103356", (p, s) -> {
            JSONObject card = find(d.getJSONArray("bankCards"), "mobile", need(s).user.getString("mobile"));
            if (card == null) {
                throw new Fail("40036", "请先绑定银行卡");
            }
            JSONObject bank = find(d.getJSONArray("banks"), "bankCode", card.getString("bankCode"));
            return new JSONObject().put("cardNo", card.getString("cardNo")).put("bankName", bank.getString("bankName"))
                    .put("bankLogo", bank.optString("bankLogo"));
        });
        // 支取：至少1000元或全部，按已存天数付息
        b.api("103252", (p, s) -> {
            String shop = shopCode(need(s));
            JSONObject bill = find(bills, "billCode", p.get("depositCode"));
            if (bill == null || !bill.getString("shopCode").equals(shop) || !"03".equals(bill.getString("billStatus"))) {
                throw new Fail("E40008", "存单不存在或不可支取");
            }
            double balance = bill.getDouble("depositMoney"), m = amount(p.get("withdrawMoney"));
            if (m <= 0 || m > balance + 0.001 || (m < 1000 && Math.abs(m - balance) > 0.001)) {
                throw new Fail("E40009", "提现金额需大于1000元或者全部提现");
            }
            payAuth(b, s, p.get("payAuthId"));
            double interest = interest(bill, products) * m / balance;
            double after = Math.max(0, balance - m);
            bill.put("depositMoney", after);
            if (after == 0) {
                bill.put("billStatus", "04");
            }
            withdrawals.put(new JSONObject().put("billCode", "W" + format(new Date(), "yyyyMMdd") + b.digits(6)).put("shopCode", shop)
                    .put("depositCode", bill.getString("billCode"))
                    .put("depositType", find(products, "cardCode", bill.getString("cardCode")).getString("depositTypeValue"))
                    .put("withdrawMoney", money(m)).put("interestMoney", money(interest)).put("afterMoney", money(after))
                    .put("availCashAmt", money(after)).put("billStatus", "01").put("billStatusValue", "处理中")
                    .put("submitDate", format(new Date(), "yyyy-MM-dd HH:mm:ss")));
            return null;
        });

        // ------------------------------------------------------------ 银行员工营销（旧接口）
        b.legacy("/queryActivatyProductsType.app", (p, s) -> {
            staff(s);
            JSONArray list = new JSONArray();
            JSONArray types = mk.getJSONArray("productTypes");
            for (int i = 0; i < types.length(); i++) {
                list.put(new JSONObject().put("productType", types.getString(i)));
            }
            return new JSONObject().put("dataList", list);
        });
        b.legacy("/getWardRule.app", (p, s) -> {
            String rule = mk.getJSONObject("rewardRules").optString(p.getOrDefault("code", ""));
            if (rule.isEmpty()) {
                throw new Fail("30001", "暂无奖励规则");
            }
            return new JSONObject().put("reward_rule", rule);
        });
        // 营销网点：推广机构
        b.legacy("/bankWebSite.app", (p, s) -> {
            JSONArray orgs = d.getJSONArray("organizeList"), list = new JSONArray();
            for (int i = 0; i < orgs.length(); i++) {
                list.put(new JSONObject().put("code", orgs.getJSONObject(i).getString("id")).put("bankName", orgs.getJSONObject(i).getString("name")));
            }
            return new JSONObject().put("dataList", list);
        });
        // 贷款营销即替客户登记一笔贷款申请，与金融商城的申请同存于 finance.applies（详情由 /loanDetail.app 给出）
        b.legacy("/saveLoan.app", (p, s) -> saveMarketing(b, d, records, staff(s), "loan", p));
        b.legacy("/saveMarketing.app", (p, s) -> saveMarketing(b, d, records, staff(s), p.getOrDefault("type", ""), p));
        b.legacy("/marketingDetail.app", (p, s) -> {
            JSONObject r = find(records, "id", p.get("id"));
            if (r == null || !r.getString("marketer").equals(staff(s)) || !r.getString("type").equals(p.get("type"))) {
                throw new Fail("30002", "营销记录不存在");
            }
            return r;
        });
        b.legacy("/marketingDetailList.app", (p, s) -> {
            List<JSONObject> mine = marketed(d, records, staff(s), p.getOrDefault("type", ""));
            int begin = Integer.parseInt(p.getOrDefault("begin", "0")), length = Integer.parseInt(p.getOrDefault("length", "12"));
            JSONArray list = new JSONArray();
            for (int i = begin; i < Math.min(mine.size(), begin + length); i++) {
                list.put(mine.get(i));
            }
            return new JSONObject().put("dataList", list);
        });
        // 营销业绩汇总：原文为数组，每类为 名称1..名称N（笔数、成功笔数、金额(万元)、奖励）
        b.legacy("/marketingList.app", (p, s) -> {
            String staff = staff(s);
            JSONArray out = new JSONArray();
            for (String type : new String[]{"deposit", "loan", "money", "card", "insurance", "mb", "nb", "pos", "kft"}) {
                int done = 0;
                double amount = 0, award = 0;
                List<JSONObject> mine = marketed(d, records, staff, type);
                for (JSONObject r : mine) {
                    done += "02".equals(r.getString("awardGrant")) ? 1 : 0;
                    amount += r.getDouble("recAmount") / 10000;
                    award += r.getDouble("awardMoney");
                }
                JSONObject o = new JSONObject().put(type + "1", String.valueOf(mine.size())).put(type + "2", String.valueOf(done));
                if (type.equals("deposit") || type.equals("loan") || type.equals("money")) {
                    o.put(type + "3", money(amount)).put(type + "4", money(award));
                } else {
                    o.put(type + "3", money(award));
                }
                out.put(o);
            }
            return out.toString();
        });
    }

    // ---------------------------------------------------------------- 促销

    private static boolean reviewing(JSONArray promotions, String shop) throws Exception {
        for (int i = 0; i < promotions.length(); i++) {
            JSONObject o = promotions.getJSONObject(i);
            if (shop.equals(o.getString("shopCode")) && "02".equals(o.getString("status"))) {
                return true;
            }
        }
        return false;
    }

    /** 校验并写入内容、促销时间；opType 02 提交审核 */
    private static void promotion(JSONArray promotions, String shop, JSONObject o, Map<String, String> p) throws Exception {
        String content = need(p, "content", "请输入促销内容");
        String beg = need(p, "begDate", "请选择开始时间"), end = need(p, "endDate", "请选择结束时间");
        if (end.compareTo(beg) < 0) {
            throw new Fail("E30001", "结束时间不能早于开始时间");
        }
        boolean publish = "02".equals(p.get("opType"));
        if (publish && reviewing(promotions, shop)) {
            throw new Fail("E30002", "已有促销在审核中，请等待审核结果");
        }
        o.put("content", content).put("begDate", beg).put("endDate", end).put("status", publish ? "02" : "01");
    }

    // ---------------------------------------------------------------- 钱包、e财富

    private static String shopCode(BankServer.Session s) throws Exception {
        if (s.shop == null) {
            throw new Fail("E01002", "请以商户身份登录");
        }
        return s.shop.getString("shopCode");
    }

    /** 电子账户余额变动并记一条流水 */
    private static void walletChange(JSONArray flows, JSONObject shop, double change, String bizType, String desc) throws Exception {
        double after = shop.optDouble("walletBalance", 0) + change;
        if (after < -0.001) {
            throw new Fail("E40005", "电子账户余额不足");
        }
        shop.put("walletBalance", Math.round(after * 100) / 100.0);
        flows.put(new JSONObject().put("shopCode", shop.getString("shopCode")).put("bizType", bizType).put("flowDesc", desc)
                .put("changeMoney", (change > 0 ? "+" : "") + money(change)).put("afterMoney", money(after))
                .put("createTime", format(new Date(), "yyyy-MM-dd HH:mm:ss")));
    }

    /** 支付密码校验后所得的一次性授权号 */
    private static void payAuth(BankServer b, BankServer.Session s, String authId) throws Exception {
        if (authId == null || !s.user.getString("mobile").equals(b.authIds.remove(authId))) {
            throw new Fail("E40004", "支付密码校验已失效，请重新输入");
        }
    }

    private static JSONObject contract(JSONObject d, BankServer.Session s) throws Exception {
        JSONArray list = d.getJSONArray("contracts");
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            if (c.getString("shopCode").equals(shopCode(s)) && "02".equals(c.getString("contType"))) {
                return c;
            }
        }
        return null;
    }

    private static JSONObject product(JSONArray products, String cardCode) throws Exception {
        JSONObject o = find(products, "cardCode", cardCode);
        if (o == null) {
            throw new Fail("E40001", "产品不存在");
        }
        return o;
    }

    /** 已存天数的利息（到期日为止） */
    private static double interest(JSONObject bill, JSONArray products) throws Exception {
        JSONObject o = find(products, "cardCode", bill.getString("cardCode"));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        long end = Math.min(System.currentTimeMillis(), f.parse(bill.getString("endInterestDate")).getTime());
        long days = Math.max(0, (end - f.parse(bill.getString("begInterestDate")).getTime()) / DAY);
        return bill.getDouble("depositMoney") * Double.parseDouble(o.getString("interestRate")) / 100 * days / 365;
    }

    private static String endDate(String beg, JSONObject product) throws Exception {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(beg));
        c.add(java.util.Calendar.MONTH, product.getInt("months"));
        return format(c.getTime(), "yyyy-MM-dd");
    }

    /** 微信支付下单参数（App 以之调起微信） */
    private static String wxOrder(JSONObject et, JSONObject bill, double third) throws Exception {
        JSONObject wx = et.getJSONObject("wxPay");
        JSONObject o = new JSONObject().put("appid", wx.getString("appid")).put("partnerid", wx.getString("partnerid"))
                .put("prepayid", "wx" + bill.getString("payTradeNo")).put("noncestr", bill.getString("billCode"))
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        o.put("sign", md5(o.getString("appid") + o.getString("noncestr") + o.getString("partnerid") + o.getString("prepayid")
                + o.getString("timestamp") + money(third)));
        return o.toString();
    }

    /** 支付宝订单串（App 以之调起支付宝） */
    private static String aliOrder(JSONObject et, JSONObject bill, JSONObject product, double third) throws Exception {
        String order = "app_id=" + et.getJSONObject("aliPay").getString("appId") + "&out_trade_no=" + bill.getString("payTradeNo")
                + "&total_amount=" + money(third) + "&subject=" + product.getString("cardName");
        return order + "&sign=" + md5(order);
    }

    // ---------------------------------------------------------------- 营销（旧接口：错误码为数字）

    private static String staff(BankServer.Session s) throws Exception {
        if (s == null) {
            throw new Fail("10001", "请先登录");
        }
        return s.user.getString("mobile");
    }

    /** 登记一条营销：回复原文 OK:<编号>，同一客户30天内营销过同类产品为 ERROR_REPEATED */
    private static String saveMarketing(BankServer b, JSONObject d, JSONArray records, String staff, String type, Map<String, String> p)
            throws Exception {
        String contact = p.getOrDefault("contact", ""), telephone = p.getOrDefault("telephone", "");
        if (contact.isEmpty() || !telephone.matches("^1\\d{10}$") || p.getOrDefault("idNum", "").isEmpty()) {
            return "ERROR:请填写完整的客户信息";
        }
        if (!type.matches("loan|deposit|card|mb|nb|kft|pos")) {
            return "ERROR:不支持的营销产品";
        }
        boolean loan = "loan".equals(type);
        double rec = amount(p.getOrDefault(loan ? "loanAmount" : "amount", "0"));
        if ((loan || "deposit".equals(type)) && rec <= 0) {
            return "ERROR:金额不能为0";
        }
        long now = System.currentTimeMillis();
        for (JSONObject r : marketed(d, records, staff, type)) {
            if (r.getString("telephone").equals(telephone) && now - r.getJSONObject("createTime").getLong("time") < 30 * DAY) {
                return "ERROR_REPEATED";
            }
        }
        JSONObject r = new JSONObject().put("id", "M" + b.digits(8)).put("type", type);
        for (String k : new String[]{"contact", "idType", "idNum", "telephone", "orgCode", "username", "userMobile",
                "isSignContract", "timeLimit", "loanTarget", "shopName", "opAddress"}) {
            r.put(k, p.getOrDefault(k, ""));
        }
        if (loan) {
            r.put("mobile", staff).put("loanType", "marketing").put("serialNo", "LA" + format(new Date(), "yyyyMMdd") + b.digits(4))
                    .put("pdtName", "贷款营销").put("loanAmount", money(rec)).put("actualAmount", "0").put("currentStatus", "01")
                    .put("remark", "信息已登记，工作人员将尽快与您联系！").put("createTime", format(new Date(now), "yyyy-MM-dd HH:mm:ss"));
            d.getJSONObject("finance").getJSONArray("applies").put(r);
        } else {
            r.put("marketer", staff).put("createTime", new JSONObject().put("time", now)).put("statusValue", "待处理")
                    .put("recAmount", rec).put("actualAmount", 0).put("awardMoney", 0).put("awardGrant", "01");
            records.put(r);
        }
        return "OK:" + r.getString("id");
    }

    /** 营销人某类产品的营销记录（新的在前）；贷款取自贷款申请 */
    private static List<JSONObject> marketed(JSONObject d, JSONArray records, String staff, String type) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        if ("loan".equals(type)) {
            JSONArray applies = d.getJSONObject("finance").getJSONArray("applies");
            String[] status = {"", "受理中", "驳回修改", "已受理", "已安排专属客户经理", "审评成功", "审评失败", "已取消"};
            for (int i = applies.length() - 1; i >= 0; i--) {
                JSONObject a = applies.getJSONObject(i);
                if ("marketing".equals(a.optString("loanType")) && staff.equals(a.getString("mobile"))) {
                    list.add(new JSONObject().put("contact", a.getString("contact")).put("telephone", a.getString("telephone"))
                            .put("createTime", new JSONObject().put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(a.getString("createTime")).getTime()))
                            .put("recAmount", amount(a.getString("loanAmount"))).put("actualAmount", amount(a.optString("actualAmount")))
                            .put("statusValue", status[Integer.parseInt(a.getString("currentStatus"))]).put("feedback", a.optString("remark"))
                            .put("awardMoney", a.optDouble("awardMoney", 0)).put("awardGrant", a.optString("awardGrant", "01")));
                }
            }
            return list;
        }
        for (int i = records.length() - 1; i >= 0; i--) {
            JSONObject r = records.getJSONObject(i);
            if (r.getString("marketer").equals(staff) && r.getString("type").equals(type)) {
                list.add(r);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- 通用

    private static void ago(JSONObject o, String key, String pattern) throws Exception {
        if (o.has("daysAgo")) {
            o.put(key, format(new Date(System.currentTimeMillis() - o.getInt("daysAgo") * DAY), pattern));
            o.remove("daysAgo");
        }
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    private static String money(double m) {
        return String.format("%.2f", m);
    }

    private static double amount(String s) {
        try {
            return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new Fail("E40010", "金额格式有误");
        }
    }

    private static int indexOf(JSONArray arr, JSONObject o) throws Exception {
        for (int i = 0; i < arr.length(); i++) {
            if (arr.get(i) == o) {
                return i;
            }
        }
        return -1;
    }

    /** 人民币大写，如 20000 -> 贰万元整 */
    private static String upper(double m) {
        String digits = "零壹贰叁肆伍陆柒捌玖", units = "仟佰拾亿仟佰拾万仟佰拾元";
        long yuan = (long) m;
        int cents = (int) Math.round((m - yuan) * 100);
        String n = String.valueOf(yuan);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n.length(); i++) {
            sb.append(digits.charAt(n.charAt(i) - '0')).append(units.charAt(units.length() - n.length() + i));
        }
        String s = sb.toString().replaceAll("零[仟佰拾]", "零").replaceAll("零+万", "万").replaceAll("零+亿", "亿")
                .replaceAll("亿万", "亿").replaceAll("零+", "零").replaceAll("零元", "元");
        if (yuan == 0) {
            s = "";
        }
        if (cents == 0) {
            return s + "整";
        }
        return s + (cents / 10 > 0 ? digits.charAt(cents / 10) + "角" : "零") + (cents % 10 > 0 ? digits.charAt(cents % 10) + "分" : "");
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
