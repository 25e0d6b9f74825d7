// 银行服务端替身（stand-in of the bank's server）的接口：见 Routes。
// 商户的会员与充值/消费记录、导入积分、会员卡模板、商品与代金券（含图片上传）、订单、红包、店铺折扣、推荐开卡。
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import static backend.BankServer.Fail;
import static backend.BankServer.find;
import static backend.BankServer.need;
import static backend.BankServer.page;

/**
 * Registers handlers on the given BankServer for a shop's members, card templates, goods and
 * vouchers, image upload, orders, red-packet coupons and shop discount, all reading and changing
 * the shared JSON arrays in b.data in place. Most handlers get the logged-in shop through shop(s),
 * which throws Fail unless the session has a shop, and keep only that shop's records through
 * ofShop. An image must be uploaded before a goods edit: authId.port issues a one-use authId, the
 * upload spends it and records a temp path, and a goods edit naming that imgPath removes the
 * record and must match goodsImgs.
 */
class MemberRoutes {

    static void register(final BankServer b) throws Exception {
        final JSONObject d = b.data;
        final JSONArray members = d.getJSONArray("memberAccounts");
        final JSONArray cards = d.getJSONArray("vipCardTemplates");
        final JSONArray goods = d.getJSONArray("sellerGoods");
        final JSONArray coupons = d.getJSONArray("sellerCoupons");
        // 已上传的临时图片：tempFilePath -> fileName；authId 用一次即作废
        final Map<String, String> uploads = new HashMap<>();
        final java.util.Set<String> uploadAuth = new java.util.HashSet<>();

        // ---------------------------------------------------------------- 会员
        b.api("102310", (p, s) -> manualPage("accountList", ofShop(members, shop(s)), p));
        b.api("102316", (p, s) -> manualPage("chargeList", ofShop(d.getJSONArray("memberCharges"), shop(s)), p));
        b.api("102317", (p, s) -> manualPage("consumeList", ofShop(d.getJSONArray("memberConsumes"), shop(s)), p));
        // 旧版会员列表与记录（begin/length 分页）
        b.legacy("/shopVipAccounts.app", (p, s) -> {
            JSONArray out = new JSONArray();
            for (JSONObject m : rows(slice(ofShop(members, shop(s)), p))) {
                out.put(new JSONObject().put("accountNo", m.getString("accountNo")).put("telephone", m.getString("userMobile"))
                        .put("recomdMobile", m.getString("recommCashierMobile")).put("availScore", m.getInt("shopScore"))
                        .put("consumeGetScore", 0).put("availAmt", m.getString("accountMoney"))
                        .put("availCashAmt", m.getString("cashMoney")).put("consumeAmt", m.getString("totalConsumeMoney")));
            }
            return new JSONObject().put("dataList", out);
        });
        b.legacy("/shopVipCardConsumeList.app", (p, s) -> {
            JSONArray out = new JSONArray();
            for (JSONObject c : rows(slice(ofShop(d.getJSONArray("memberConsumes"), shop(s)), p))) {
                out.put(new JSONObject().put("currentStatus", 2).put("accountNo", c.getString("accountNo"))
                        .put("money", c.getString("consumeMoney")).put("opTime", time(c.getString("consumeDate"))));
            }
            return new JSONObject().put("dataList", out);
        });
        b.legacy("/getShopDepositBill.app", (p, s) -> {
            JSONArray out = new JSONArray();
            for (JSONObject c : rows(slice(ofShop(d.getJSONArray("memberCharges"), shop(s)), p))) {
                out.put(new JSONObject().put("payTypeValue", "充值").put("accountNo", c.getString("accountNo"))
                        .put("totalAmt", c.getDouble("chargeMoney")).put("subsidyAmt", 0).put("rewardAmt", 0)
                        .put("createTime", time(c.getString("chargeDate"))));
            }
            return new JSONObject().put("dataList", out);
        });
        // 我的顾客：原文解析 {"list":[...]}
        b.legacy("/shopUser.app", (p, s) -> {
            JSONArray out = new JSONArray();
            JSONArray consumes = ofShop(d.getJSONArray("memberConsumes"), shop(s));
            for (JSONObject m : rows(page(ofShop(members, shop(s)), p))) {
                int count = 0;
                for (JSONObject c : rows(consumes)) {
                    count += m.getString("accountNo").equals(c.getString("accountNo")) ? 1 : 0;
                }
                out.put(new JSONObject().put("userName", m.getString("userMobile"))
                        .put("consumeMoney", m.getString("totalConsumeMoney")).put("consumeCount", String.valueOf(count)));
            }
            return new JSONObject().put("list", out).toString();
        });

        // ---------------------------------------------------------------- 导入积分
        b.api("102318", (p, s) -> {
            JSONObject rule = d.getJSONObject("scoreImportRules").optJSONObject(shop(s));
            return rule == null ? new JSONObject().put("shopScorePrice", "0") : rule;
        });
        // 102104：带 goodsCode 为商品上下架，否则为导入积分
        b.api("102104", (p, s) -> {
            String shopCode = shop(s);
            if (p.containsKey("goodsCode")) {
                return changeGoods(goods, shopCode, need(p, "goodsCode", "未选择商品"), need(p, "opType", "操作类型有误"));
            }
            String mobile = need(p, "mobile", "请输入正确的手机号码");
            int score;
            try {
                score = Integer.parseInt(need(p, "scoreNum", "请输入有效的积分数量"));
            } catch (NumberFormatException e) {
                score = 0;
            }
            if (score <= 0) {
                throw new Fail("E30002", "请输入有效的积分数量");
            }
            JSONObject m = find(ofShop(members, shopCode), "userMobile", mobile);
            if (m == null) {
                throw new Fail("E30001", "该客户还不是本店会员");
            }
            m.put("shopScore", String.valueOf(m.getInt("shopScore") + score));
            return new JSONObject().put("accountScoreNum", m.getString("shopScore"));
        });

        // ---------------------------------------------------------------- 会员卡模板
        b.api("102311", (p, s) -> {
            String shopCode = shop(s);
            JSONArray out = new JSONArray();
            for (JSONObject o : rows(page(ofShop(cards, shopCode), p))) {
                out.put(cardView(o, s.shop.optString("shopName")));
            }
            JSONArray levels = new JSONArray();
            for (int i = 0; i < d.getJSONArray("vipCardLevels").length(); i++) {
                levels.put(new JSONObject().put("cardLevelValue", d.getJSONArray("vipCardLevels").getString(i)));
            }
            return new JSONObject().put("vipCards", out).put("cardLevels", levels);
        });
        // opType 01 新增、02 修改、03 删除、05 下架
        b.api("116105", (p, s) -> {
            String shopCode = shop(s);
            String op = need(p, "opType", "操作类型有误");
            JSONObject card = "01".equals(op) ? null : find(ofShop(cards, shopCode), "cardCode", need(p, "cardCode", "会员卡不存在"));
            if (!"01".equals(op) && card == null) {
                throw new Fail("E31001", "会员卡不存在");
            }
            if ("03".equals(op)) {
                cards.remove(indexOf(cards, card));
                return null;
            }
            if ("05".equals(op)) {
                if (!"01".equals(card.getString("cardStatus"))) {
                    throw new Fail("E31002", "该会员卡已下架");
                }
                card.put("cardStatus", "02");
                return null;
            }
            if (!"01".equals(op) && !"02".equals(op)) {
                throw new Fail("E31003", "操作类型有误");
            }
            BigDecimal rate = number(p, "discountRate", "请输入有效的折扣");
            if (rate.signum() <= 0 || rate.compareTo(BigDecimal.ONE) > 0) {
                throw new Fail("E31004", "请输入有效的折扣");
            }
            String level = need(p, "cardLevel", "请选择会员卡类型");
            for (JSONObject c : rows(ofShop(cards, shopCode))) {
                if (c != card && level.equals(c.getString("cardLevel")) && "01".equals(c.getString("cardStatus"))) {
                    throw new Fail("E31005", "本店已有该类型的会员卡");
                }
            }
            if (card == null) {
                card = new JSONObject().put("shopCode", shopCode).put("cardCode", "VC" + b.digits(6))
                        .put("interestRate", "").put("lockupPeriod", "").put("cardStatus", "01");
                cards.put(card);
            }
            card.put("cardLevel", level).put("discountRate", rate.toPlainString());
            for (String k : new String[]{"chargeAmt", "rewardAmt", "conRewardAmt", "consumeTotalMoney"}) {
                card.put(k, number(p, k, "请输入正确的金额").toPlainString());
            }
            card.put("conRewardScore", number(p, "conRewardScore", "请输入正确的积分").toPlainString());
            card.put("cardSummary", "充值" + card.getString("chargeAmt") + "元起，消费享" + zhe(rate) + "折");
            return new JSONObject().put("cardCode", card.getString("cardCode"));
        });
        // 店长可推荐开通的其他商户的会员卡（旧接口）
        b.legacy("/getOtherVipCard.app", (p, s) -> {
            need(s);
            JSONArray out = new JSONArray();
            for (JSONObject c : rows(cards)) {
                if (c.getString("shopCode").equals(p.get("shopCode")) || !"01".equals(c.getString("cardStatus"))) {
                    continue;
                }
                int hold = 0;
                for (JSONObject m : rows(members)) {
                    hold += c.getString("cardCode").equals(m.optString("cardCode")) ? 1 : 0;
                }
                out.put(new JSONObject().put("id", c.getString("cardCode")).put("card_code", c.getString("cardCode"))
                        .put("card_name", levelName(c.getString("cardLevel"))).put("card_level", c.getString("cardLevel"))
                        .put("card_summary", c.getString("cardSummary")).put("card_img", "")
                        .put("shop_code", c.getString("shopCode"))
                        .put("shop_name", find(d.getJSONArray("shops"), "shopCode", c.getString("shopCode")).getString("shopName"))
                        .put("min_open_amt", c.getString("chargeAmt")).put("discount_info", c.getString("cardSummary"))
                        .put("discount_rate", c.getString("discountRate")).put("interest_rate", c.getString("interestRate"))
                        .put("hold_num", hold));
            }
            return new JSONObject().put("dataList", out);
        });

        // ---------------------------------------------------------------- 商品与代金券
        b.api("102309", (p, s) -> {
            String status = p.getOrDefault("goodsStatus", "");
            String name = p.getOrDefault("searchName", "").trim();
            JSONArray list = new JSONArray();
            for (JSONObject g : rows(ofShop(goods, shop(s)))) {
                if (status.equals(g.getString("goodsStatus")) && g.getString("goodsName").contains(name)) {
                    list.put(goodsView(g));
                }
            }
            return new JSONObject().put("imgServerUrl", d.getString("goodsImgServerUrl")).put("goodsList", page(list, p));
        });
        // 新增(01)或修改(02)商品(02)/代金券(05)；新增与修改后的都待审核
        b.api("102103", (p, s) -> {
            String shopCode = shop(s);
            String op = need(p, "opType", "操作类型有误");
            JSONObject g;
            if ("02".equals(op)) {
                g = find(ofShop(goods, shopCode), "goodsCode", p.get("goodsCode"));
                if (g == null) {
                    throw new Fail("E32001", "商品不存在");
                }
            } else if ("01".equals(op)) {
                g = new JSONObject().put("shopCode", shopCode).put("goodsCode", "G" + b.digits(8)).put("goodsImage", "")
                        .put("goodsBuyNum", "0").put("receiveNum", "0").put("goodsMark", "");
            } else {
                throw new Fail("E32002", "操作类型有误");
            }
            String category = need(p, "goodsCategory", "商品类别有误");
            BigDecimal sale = number(p, "salePrice", "请输入正确的金额");
            BigDecimal dis = number(p, "disPrice", "请输入正确的金额");
            if (sale.signum() <= 0 || dis.signum() <= 0) {
                throw new Fail("E32003", "请输入正确的金额");
            }
            if ("05".equals(category)) {
                int days = number(p, "validPeriod", "请输入有效天数").intValue();
                if (days <= 0) {
                    throw new Fail("E32004", "请输入有效天数");
                }
                g.put("goodsName", sale.stripTrailingZeros().toPlainString() + "元代金券").put("goodsType", "代金券")
                        .put("validPeriod", String.valueOf(days)).put("startDate", "").put("endDate", "");
            } else if ("02".equals(category)) {
                LocalDate start = date(p, "startDate"), end = date(p, "endDate");
                if (start.isAfter(end)) {
                    throw new Fail("E32005", "截止时间不得早于起始时间");
                }
                g.put("goodsName", need(p, "goodsName", "请输入商品名称")).put("goodsType", g.optString("goodsType", "商品"))
                        .put("validPeriod", "").put("startDate", start.toString()).put("endDate", end.toString());
                if (p.containsKey("goodsImgs")) {
                    String temp = p.getOrDefault("imgPath", "");
                    if (!temp.isEmpty() && !p.get("goodsImgs").equals(uploads.remove(temp))) {
                        throw new Fail("E32006", "图片已失效，请重新上传");
                    }
                    g.put("goodsImage", p.get("goodsImgs"));
                }
            } else {
                throw new Fail("E32007", "商品类别有误");
            }
            g.put("goodsCategory", category).put("salePrice", sale.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString())
                    .put("disPrice", dis.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString())
                    .put("goodsDesc", need(p, "goodsDesc", "请输入描述")).put("goodsStatus", "03");
            if ("01".equals(op)) {
                goods.put(g);
            }
            return new JSONObject().put("goodsCode", g.getString("goodsCode"));
        });
        // 文件服务（fileBaseUrl）：先取 authId，再以 authId 上传图片（multipart，字段 upfile）
        b.legacy("/weicore/authId.port", (p, s) -> {
            need(s);
            String authId = b.digits(16);
            uploadAuth.add(authId);
            return new JSONObject().put("authId", authId);
        });
        b.legacy("/weicore/wc_tempFileUpload.dofile", (p, s) -> {
            if (!uploadAuth.remove(p.get("authId"))) {
                throw new Fail("E33001", "上传授权已失效");
            }
            String fileName = "img" + b.digits(10) + ".png";
            String temp = "/temp/" + p.getOrDefault("tempType", "") + "/" + fileName;
            uploads.put(temp, fileName);
            return new JSONObject().put("tempFilePath", temp).put("fileName", fileName);
        });

        // ---------------------------------------------------------------- 订单
        b.named("sellerOrderNum", (p, s) -> {
            int[] n = new int[4];
            for (JSONObject o : rows(ofShop(d.getJSONArray("sellerOrders"), shop(s)))) {
                String st = o.getString("orderStatus");
                int i = "03".equals(st) ? 1 : "01".equals(st) ? 2 : "09".equals(st) ? 3 : 0;
                n[0]++;
                n[i] += i > 0 ? 1 : 0;
            }
            return new JSONObject().put("totalNum", String.valueOf(n[0])).put("successNum", String.valueOf(n[1]))
                    .put("waitNum", String.valueOf(n[2])).put("refundNum", String.valueOf(n[3]));
        });
        b.named("sellerOrderList", (p, s) -> {
            String status = p.getOrDefault("orderStatus", "");
            JSONArray list = new JSONArray();
            for (JSONObject order : rows(ofShop(d.getJSONArray("sellerOrders"), shop(s)))) {
                String st = order.getString("orderStatus");
                if (status.isEmpty() || status.equals(st)) {
                    list.put(new JSONObject(order.toString()).put("statusDesc",
                            "03".equals(st) ? "交易成功" : "01".equals(st) ? "待付款" : "09".equals(st) ? "退款/售后" : "已关闭"));
                }
            }
            return new JSONObject().put("imgServerUrl", d.getString("goodsImgServerUrl") + "/").put("orderList", page(list, p));
        });

        // ---------------------------------------------------------------- 红包
        // status 01 进行中，02 历史（已撤销或活动已结束）
        b.named("couponList", (p, s) -> {
            boolean history = "02".equals(p.get("status"));
            String today = LocalDate.now().toString();
            JSONArray list = new JSONArray();
            for (JSONObject c : rows(ofShop(coupons, shop(s)))) {
                boolean ended = "02".equals(c.getString("status")) || c.getString("endTime").compareTo(today) < 0;
                if (ended == history) {
                    list.put(new JSONObject().put("code", c.getString("code")).put("parValue", c.getString("parValue"))
                            .put("consumeAmount", c.getString("consumeAmount")).put("getNum", c.getString("getNum"))
                            .put("surplusNum", String.valueOf(c.getInt("totalNum") - c.getInt("getNum")))
                            .put("activeTime", c.getString("startTime") + "至" + c.getString("endTime"))
                            .put("canUseDays", c.getString("canUseDays")).put("grantTime", c.getString("grantTime")));
                }
            }
            return manualPage("ticketList", list, p);
        });
        b.named("couponAdd", (p, s) -> {
            String shopCode = shop(s);
            BigDecimal par = number(p, "parValue", "请输入红包面值");
            BigDecimal consume = number(p, "consumeAmount", "请输入使用条件");
            if (par.signum() <= 0 || consume.compareTo(par) <= 0) {
                throw new Fail("E34001", "使用条件须大于红包面值");
            }
            LocalDate start = date(p, "startTime"), end = date(p, "endTime");
            if (!end.isAfter(start)) {
                throw new Fail("E34002", "活动结束时间应大于活动开始时间");
            }
            JSONObject c = new JSONObject().put("shopCode", shopCode).put("code", "HB" + b.digits(8))
                    .put("parValue", par.toPlainString()).put("consumeAmount", consume.toPlainString())
                    .put("getNum", "0").put("startTime", start.toString()).put("endTime", end.toString()).put("status", "01")
                    .put("grantTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            for (String k : new String[]{"totalNum", "canUseDays", "maxGetNum", "todayScanNum"}) {
                int n = number(p, k, "请填写完整的红包信息").intValue();
                if (n <= 0) {
                    throw new Fail("E34003", "请填写完整的红包信息");
                }
                c.put(k, String.valueOf(n));
            }
            coupons.put(c);
            return new JSONObject().put("code", c.getString("code"));
        });
        b.named("couponCancel", (p, s) -> {
            JSONObject c = find(ofShop(coupons, shop(s)), "code", p.get("code"));
            if (c == null || !"01".equals(c.getString("status"))) {
                throw new Fail("E34004", "该红包活动不存在或已撤销");
            }
            c.put("status", "02");
            return null;
        });

        // ---------------------------------------------------------------- 店铺折扣
        b.api("102124", (p, s) -> {
            shop(s);
            BigDecimal rate = number(p, "disRate", "请输入有效的折扣");
            if (rate.compareTo(new BigDecimal("0.01")) <= 0 || rate.compareTo(BigDecimal.ONE) >= 0) {
                throw new Fail("E35001", "请输入有效的折扣");
            }
            LocalDate start = date(p, "disBegDate"), end = date(p, "disEndDate");
            if (start.isAfter(end)) {
                throw new Fail("E35002", "截止时间不得早于起始时间");
            }
            s.shop.put("disRate", rate.toPlainString()).put("disBegDate", start.toString()).put("disEndDate", end.toString());
            return null;
        });
    }

    /** 当前登录的商户（店铺编号） */
    private static String shop(BankServer.Session s) {
        if (need(s).shop == null) {
            throw new Fail("E01002", "请以商户身份登录");
        }
        return s.shop.optString("shopCode");
    }

    private static JSONArray ofShop(JSONArray all, String shopCode) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject o : rows(all)) {
            if (shopCode.equals(o.optString("shopCode"))) {
                out.put(o);
            }
        }
        return out;
    }

    private static java.util.List<JSONObject> rows(JSONArray arr) throws Exception {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            out.add(arr.getJSONObject(i));
        }
        return out;
    }

    /** 手动翻页的列表：本页为空时回 {}（App 据此提示“数据已全部加载”） */
    private static JSONObject manualPage(String key, JSONArray all, Map<String, String> p) throws Exception {
        JSONArray rows = page(all, p);
        return rows.length() == 0 ? new JSONObject() : new JSONObject().put(key, rows);
    }

    /** 旧接口的 begin/length 分页 */
    private static JSONArray slice(JSONArray all, Map<String, String> p) throws Exception {
        int begin = Integer.parseInt(p.getOrDefault("begin", "0"));
        int length = Integer.parseInt(p.getOrDefault("length", "10"));
        JSONArray out = new JSONArray();
        for (int i = begin; i < Math.min(all.length(), begin + length); i++) {
            out.put(all.get(i));
        }
        return out;
    }

    private static int indexOf(JSONArray arr, Object o) {
        for (int i = 0; i < arr.length(); i++) {
            if (arr.opt(i) == o) {
                return i;
            }
        }
        return -1;
    }

    private static BigDecimal number(Map<String, String> p, String key, String msg) {
        try {
            return new BigDecimal(need(p, key, msg));
        } catch (NumberFormatException e) {
            throw new Fail("E00002", msg);
        }
    }

    private static LocalDate date(Map<String, String> p, String key) {
        try {
            return LocalDate.parse(need(p, key, "请选择日期"));
        } catch (java.time.format.DateTimeParseException e) {
            throw new Fail("E00003", "日期格式有误");
        }
    }

    /** 旧接口的时间对象 {time: 毫秒} */
    private static JSONObject time(String dateTime) throws Exception {
        return new JSONObject().put("time", java.sql.Timestamp.valueOf(dateTime).getTime());
    }

    private static String levelName(String level) {
        return "1".equals(level) ? "黄金卡" : "2".equals(level) ? "铂金卡" : "3".equals(level) ? "钻石卡" : "会员卡";
    }

    /** 0-1 的折扣率以“折”表示，如 0.85 为 8.5 */
    private static String zhe(BigDecimal rate) {
        return rate.multiply(BigDecimal.TEN).stripTrailingZeros().toPlainString();
    }

    private static JSONObject cardView(JSONObject c, String shopName) throws Exception {
        boolean on = "01".equals(c.getString("cardStatus"));
        JSONObject v = new JSONObject(c.toString());
        return v.put("cardLevelVal", levelName(c.getString("cardLevel"))).put("cardName", shopName + levelName(c.getString("cardLevel")))
                .put("cardNo", c.getString("cardCode")).put("cardImage", "").put("applyCode", c.getString("cardCode"))
                .put("discountRate", zhe(new BigDecimal(c.getString("discountRate"))))
                .put("cardStatusVal", on ? "已上架" : "已下架").put("canEdit", "1").put("canDel", on ? "0" : "1")
                .put("canOffShelf", on ? "1" : "0");
    }

    private static JSONObject goodsView(JSONObject g) throws Exception {
        String st = g.getString("goodsStatus");
        return new JSONObject(g.toString())
                .put("goodsStatusVal", "01".equals(st) ? "已上架" : "02".equals(st) ? "已下架" : "03".equals(st) ? "审核中" : "审核未通过")
                .put("canDel", "01".equals(st) ? "0" : "1").put("canEdit", "01".equals(st) ? "0" : "1")
                .put("canOffShelf", "01".equals(st) ? "1" : "0").put("canOnShelf", "02".equals(st) ? "1" : "0");
    }

    /** 商品上下架：02/04 下架（须为已上架），03 上架申请（须为已下架），05 删除（上架中的不能删）；goodsCode 可为逗号分隔的多个 */
    private static Object changeGoods(JSONArray goods, String shopCode, String codes, String op) throws Exception {
        for (String code : codes.split(",")) {
            JSONObject g = find(ofShop(goods, shopCode), "goodsCode", code);
            if (g == null) {
                throw new Fail("E32001", "商品不存在");
            }
            String st = g.getString("goodsStatus");
            if (("02".equals(op) || "04".equals(op)) && !"01".equals(st) || "03".equals(op) && !"02".equals(st)
                    || "05".equals(op) && "01".equals(st) || !op.matches("0[2-5]")) {
                throw new Fail("E32008", g.getString("goodsName") + "当前状态不能进行此操作");
            }
        }
        for (String code : codes.split(",")) {
            JSONObject g = find(ofShop(goods, shopCode), "goodsCode", code);
            if ("05".equals(op)) {
                goods.remove(indexOf(goods, g));
            } else {
                g.put("goodsStatus", "03".equals(op) ? "03" : "02");
            }
        }
        return null;
    }
}
