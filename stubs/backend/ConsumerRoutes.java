// 银行服务端替身（stand-in of the bank's server）的接口：见 Routes。
// 顾客一方（旧接口）：首页广告与数据、商户列表与分类、商户详情（商品、优惠买单、收藏）、评价、扫码（商户码、券码）。
// 数据：consumer.shops 商户的展示资料（S0001/S0002 的名称取 shops），consumer.comments 评价，consumer.favorites 收藏；
// 会员卡取 vipCardTemplates/memberAccounts，商品取 sellerGoods，城市取 cities。
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.BankServer.Fail;
import static backend.BankServer.find;
import static backend.BankServer.need;
import static backend.BankServer.page;

class ConsumerRoutes {

    private static final String SHOP = "02";

    static void register(final BankServer b) throws Exception {
        final JSONObject d = b.data;
        final JSONObject c = d.getJSONObject("consumer");
        final JSONArray profiles = c.getJSONArray("shops");
        final JSONArray comments = c.getJSONArray("comments");
        final JSONArray favorites = c.getJSONArray("favorites");

        // ---------------------------------------------------------------- 首页
        // 广告（原文为 JSON 数组）
        b.legacy("/getBankActivityList.app", (p, s) -> c.getJSONArray("activities").toString());
        // 首页数据：消息提示、持卡数、客服电话、城市、精选商户
        b.legacy("/getHomeData.app", (p, s) -> {
            JSONArray cities = new JSONArray();
            for (JSONObject city : rows(d.getJSONArray("cities"))) {
                cities.put(new JSONObject().put("code", city.getString("code")).put("name", city.getString("name")));
            }
            JSONArray shops = new JSONArray();
            for (JSONObject o : rows(profiles)) {
                if (o.optBoolean("featured")) {
                    JSONObject row = row(d, c, o, 0, 0);
                    boolean bill = rate(o.getString("billRate")).compareTo(BigDecimal.ONE) < 0;
                    boolean vip = row.has("vip_discount_rate");
                    shops.put(new JSONObject().put("code", o.getString("code")).put("name", row.getString("name"))
                            .put("imgUrl", c.getString("shopImgBase") + "/" + o.getString("code") + "/" + o.getString("imgName"))
                            .put("discount", bill ? o.getString("billRate") : vip ? row.getString("vip_discount_rate") : "")
                            .put("discountTypeDesc", bill ? "01" : vip ? "02" : ""));
                }
            }
            String mobile = s == null ? null : s.user.getString("mobile");
            int cards = 0;
            for (JSONObject m : rows(d.getJSONArray("memberAccounts"))) {
                cards += m.getString("userMobile").equals(mobile) ? 1 : 0;
            }
            boolean newMsg = false;
            for (JSONObject m : rows(d.optJSONArray("messages"))) {
                newMsg |= m.optString("to").equals(mobile) && "01".equals(m.optString("readStatus"));
            }
            return new JSONObject().put("hasNewMsg", newMsg ? "Y" : "N").put("mbNum", cards)
                    .put("telephone", c.getString("telephone")).put("cityList", cities).put("shopList", shops);
        });

        // ---------------------------------------------------------------- 商户列表
        // begin/length 分页；分类、店名、会员卡商户(vipCard)/优惠买单商户(bill)、车服务类别过滤；按距离、评分、人气排序
        b.legacy("/shopMainList.app", (p, s) -> {
            double lat = Double.parseDouble(p.getOrDefault("latitude", "0"));
            double lon = Double.parseDouble(p.getOrDefault("longitude", "0"));
            String type = p.getOrDefault("typeCode", ""), name = p.getOrDefault("shopName", "");
            String dataType = p.getOrDefault("dataType", ""), tab = p.getOrDefault("carSvrShopTab", "");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject o : rows(profiles)) {
                JSONObject row = row(d, c, o, lat, lon);
                if ((type.isEmpty() || type.equals(o.getString("typeCode")) || type.equals(parentType(c, o.getString("typeCode"))))
                        && row.getString("name").contains(name) && (tab.isEmpty() || tab.equals(o.optString("carSvrShopTab")))
                        && (!"vipCard".equals(dataType) || row.has("vip_discount_rate"))
                        && (!"bill".equals(dataType) || rate(o.getString("billRate")).compareTo(BigDecimal.ONE) < 0)) {
                    list.add(row);
                }
            }
            String column = p.getOrDefault("sortColumn", "");
            if (!column.isEmpty()) {
                Comparator<JSONObject> by = Comparator.comparingDouble(o -> o.optDouble(column, 0));
                list.sort("asc".equals(p.get("sortType")) ? by : by.reversed());
            }
            int begin = Integer.parseInt(p.getOrDefault("begin", "0"));
            int length = Integer.parseInt(p.getOrDefault("length", "10"));
            JSONArray out = new JSONArray();
            for (int i = begin; i < Math.min(list.size(), begin + length); i++) {
                out.put(list.get(i));
            }
            return new JSONObject().put("dataList", out);
        });
        // 全部分类
        b.legacy("/shopTypeList.app", (p, s) -> new JSONObject().put("dataList", c.getJSONArray("shopTypes")));

        // ---------------------------------------------------------------- 商户详情
        // 原文：字段在顶层，result 1 为商户不存在
        b.legacy("/shopDetail.app", (p, s) -> {
            JSONObject o = find(profiles, "code", p.get("shopCode"));
            if (o == null) {
                return new JSONObject().put("result", "1").put("msg", "商户信息不存在").toString();
            }
            JSONObject out = new JSONObject().put("result", "0").put("id", o.getString("id")).put("name", name(d, o))
                    .put("tLatitude", String.valueOf(o.getDouble("latitude"))).put("tLongitude", String.valueOf(o.getDouble("longitude")))
                    .put("mark", mark(comments, o)).put("imgDir", c.getString("shopImgBase") + "/" + o.getString("code"))
                    .put("imgName", o.getString("imgName")).put("imgs", o.getJSONArray("imgs"));
            for (String k : new String[]{"telephone", "address", "shopDesc", "trafficGuide", "topService", "openTime"}) {
                out.put(k, o.getString(k));
            }
            return out.toString();
        });
        // 商户在售的商品（原文为数组）
        b.legacy("/shopGoods.app", (p, s) -> {
            JSONObject o = find(profiles, "id", p.get("id"));
            JSONArray out = new JSONArray();
            for (JSONObject g : rows(d.getJSONArray("sellerGoods"))) {
                if (o != null && o.getString("code").equals(g.getString("shopCode")) && "01".equals(g.getString("goodsStatus"))) {
                    out.put(goods(d, g));
                }
            }
            return out.toString();
        });
        // 商品详情
        b.legacy("/goodsDetail.app", (p, s) -> {
            JSONObject g = find(d.getJSONArray("sellerGoods"), "goodsCode", p.get("id"));
            if (g == null || !"01".equals(g.getString("goodsStatus"))) {
                throw new Fail("40001", "商品已下架");
            }
            return goods(d, g).put("shopName", name(d, find(profiles, "code", g.getString("shopCode"))));
        });
        // 优惠买单规则：未入驻（未开通）的商户 40097
        b.legacy("/findBillDiscountRuleByCode.app", (p, s) -> {
            JSONObject shop = find(d.getJSONArray("shops"), "shopCode", p.get("shopCode"));
            JSONObject o = find(profiles, "code", p.get("shopCode"));
            if (o == null || (shop != null && !"1".equals(shop.getString("shopStatus")))) {
                throw new Fail("40097", "该商户暂未开通优惠买单");
            }
            JSONObject out = new JSONObject().put("shopName", name(d, o)).put("shopCode", o.getString("code"));
            StringBuilder info = new StringBuilder();
            if (rate(o.getString("billRate")).compareTo(BigDecimal.ONE) < 0) {
                out.put("discountRate", o.getString("billRate"));
                info.append("买单享").append(rate(o.getString("billRate")).movePointRight(1).stripTrailingZeros().toPlainString()).append("折");
            }
            // 银行补贴（payment.billSubsidies）：按比率，有上限；满 minConsumeAmt 才享折扣或补贴
            JSONObject sub = d.getJSONObject("payment").getJSONObject("billSubsidies").optJSONObject(o.getString("code"));
            if (sub != null) {
                info.append(info.length() > 0 ? "，" : "").append("银行补贴").append(rate(sub.getString("rate")).movePointRight(2)
                        .stripTrailingZeros().toPlainString()).append("%，每笔最高").append(sub.getString("max")).append("元");
                out.put("subsidyType", "01").put("subsidyMinConsumeAmt", sub.optString("minConsumeAmt", "0"));
            }
            return out.put("minConsumeAmt", o.optString("minConsumeAmt", "0")).put("disAndSubInfo", info.toString());
        });
        // 收藏：type/favorType 02 为商户，id 为商户 id
        b.legacy("/isFavorite.app", (p, s) -> new JSONObject().put("isFavorite",
                favorite(favorites, need(s), p.get("type"), p.get("id")) != null));
        b.legacy("/favoriteManage.app", (p, s) -> {
            String type = p.get("favorType"), id = need(p, "favorId", "收藏失败");
            JSONObject f = favorite(favorites, need(s), type, id);
            JSONObject out = new JSONObject().put("result", "0");
            if (f == null) {
                favorites.put(new JSONObject().put("mobile", s.user.getString("mobile")).put("favorType", type).put("favorId", id));
                return out.put("isFav", "1").put("msg", "收藏成功").toString();
            }
            favorites.remove(index(favorites, f));
            return out.put("isFav", "0").put("msg", "取消收藏").toString();
        });
        // 顾客在该商户持有的联名卡：有则 result 0 + accountNo，没有则 result 1（走优惠买单）
        b.legacy("/getVipAccountByShopCode.app", (p, s) -> {
            String mobile = need(s).user.getString("mobile");
            for (JSONObject m : rows(d.getJSONArray("memberAccounts"))) {
                if (m.getString("userMobile").equals(mobile) && m.getString("shopCode").equals(p.get("shopCode"))) {
                    return new JSONObject().put("accountNo", m.getString("accountNo"));
                }
            }
            throw new Fail("E40098", "未持有该商户的联名卡");
        });
        // 顾客自己的联名卡账户
        b.legacy("/getShopVipAccByNo.app", (p, s) -> {
            JSONObject m = find(d.getJSONArray("memberAccounts"), "accountNo", p.get("accountNo"));
            if (m == null || !m.getString("userMobile").equals(need(s).user.getString("mobile"))) {
                throw new Fail("E40099", "联名卡账户不存在");
            }
            JSONObject tpl = find(d.getJSONArray("vipCardTemplates"), "cardCode", m.getString("cardCode"));
            int level = Integer.parseInt(tpl.getString("cardLevel"));
            return CardRoutes.account(d, m, new JSONObject().put("accountNo", m.getString("accountNo")).put("cardCode", m.getString("cardCode"))
                    .put("cardName", d.getJSONArray("vipCardLevels").getString(level - 1)).put("cardLevel", tpl.getString("cardLevel"))
                    .put("shopCode", m.getString("shopCode")).put("shopName", name(d, find(profiles, "code", m.getString("shopCode"))))
                    .put("discountRate", tpl.getString("discountRate")).put("accountMoney", m.getString("accountMoney"))
                    .put("depositTypeValue", ""));
        });

        // ---------------------------------------------------------------- 评价
        b.api("102303", (p, s) -> {
            JSONArray all = new JSONArray();
            for (JSONObject o : rows(comments)) {
                if (o.getString("commObjType").equals(p.get("commObjType")) && o.getString("commObjCode").equals(p.get("commObjCode"))) {
                    all.put(o);
                }
            }
            JSONObject o = SHOP.equals(p.get("commObjType")) ? find(profiles, "code", p.get("commObjCode")) : null;
            return new JSONObject().put("commentNum", String.valueOf(all.length())).put("mark", o == null ? "" : mark(comments, o))
                    .put("imgServerUrl", c.getString("commentImgServerUrl")).put("commentList", page(all, p));
        });
        // 对一笔联名卡消费评价（评价的是该消费的商户），每笔只评一次
        b.legacy("/uploadGoodsCommentImgs.app", (p, s) -> {
            JSONObject consume = find(d.getJSONArray("cardConsumes"), "consumeCode", p.get("consumeCode"));
            JSONObject account = consume == null ? null : find(d.getJSONArray("memberAccounts"), "accountNo", consume.getString("accountNo"));
            if (account == null || !account.getString("userMobile").equals(need(s).user.getString("mobile"))) {
                throw new Fail("E40100", "消费记录不存在");
            }
            if (consume.has("commented")) {
                throw new Fail("E40101", "该笔消费已评价");
            }
            int mark = Integer.parseInt(need(p, "commentMark", "请选择评分"));
            if (mark < 1 || mark > 5) {
                throw new Fail("E40102", "请选择评分");
            }
            String user = s.user.getString("userName");
            comments.put(new JSONObject().put("commObjType", SHOP).put("commObjCode", consume.getString("shopCode"))
                    .put("userName", user.substring(0, 1) + "**").put("commentMark", String.valueOf(mark))
                    .put("commentDesc", need(p, "commentDesc", "请输入评价内容")).put("commentImgs", new JSONArray())
                    .put("createDate", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
            consume.put("commented", true);
            return null;
        });

        // ---------------------------------------------------------------- 商户扫顾客的券码（原文：code、result、msg 与券信息）
        b.legacy("/newShopTicket.app", (p, s) -> {
            String shopCode = need(s).shop == null ? "" : s.shop.getString("shopCode");
            JSONObject o = find(d.getJSONArray("voucherOrders"), "captchaCode", p.get("usePassword"));
            String error = o == null || !"paid".equals(o.optString("status")) ? "验证码无效"
                    : !shopCode.equals(o.getString("shopCode")) ? "该券不能在本店使用"
                    : LocalDate.now().isAfter(LocalDate.parse(o.getString("expiredDate"))) ? "该券已过期" : null;
            int left = 0;
            for (JSONObject t : o == null ? new ArrayList<JSONObject>() : rows(o.getJSONArray("tickets"))) {
                left += "0".equals(t.getString("status")) ? 1 : 0;
            }
            if (error == null && left == 0) {
                error = "该券已使用";
            }
            if (error != null) {
                return new JSONObject().put("code", "1").put("result", error).toString();
            }
            JSONObject g = find(d.getJSONArray("voucherGoods"), "goodsCode", o.getString("goodsCode"));
            return new JSONObject().put("code", "0").put("result", "OK").put("msg", "验证码有效")
                    .put("captchCode", o.getString("captchaCode")).put("goodsName", g.getString("name"))
                    .put("ticketMoney", g.getString("realPrice")).put("ticketCode", o.getString("orderCode")).put("ticketNum", left)
                    .put("createDate", o.getString("createDate")).put("expiredDate", o.getString("expiredDate")).toString();
        });
    }

    /** 列表中的一行：距离按经纬度算（米），会员卡取该商户启用的最低折扣卡 */
    private static JSONObject row(JSONObject d, JSONObject c, JSONObject o, double lat, double lon) throws Exception {
        String code = o.getString("code");
        JSONObject row = new JSONObject().put("id", o.getString("id")).put("code", code).put("name", name(d, o))
                .put("area_name", o.getString("areaName")).put("img_name", o.getString("imgName"))
                .put("latitude", String.valueOf(o.getDouble("latitude"))).put("longitude", String.valueOf(o.getDouble("longitude")))
                .put("distance", Math.round(distance(lat, lon, o.getDouble("latitude"), o.getDouble("longitude"))))
                .put("mark", mark(c.getJSONArray("comments"), o)).put("consume_count", o.getInt("consumeCount"))
                .put("bill_rate", o.getString("billRate")).put("abbreviation", "");
        int marks = 0;
        for (JSONObject m : rows(c.getJSONArray("comments"))) {
            marks += code.equals(m.getString("commObjCode")) ? 1 : 0;
        }
        row.put("mark_count", marks);
        JSONObject best = null;
        for (JSONObject t : rows(d.getJSONArray("vipCardTemplates"))) {
            if (code.equals(t.getString("shopCode")) && "01".equals(t.getString("cardStatus"))
                    && (best == null || rate(t.getString("discountRate")).compareTo(rate(best.getString("discountRate"))) < 0)) {
                best = t;
            }
        }
        if (best != null) {
            int hold = 0;
            for (JSONObject m : rows(d.getJSONArray("memberAccounts"))) {
                hold += code.equals(m.getString("shopCode")) ? 1 : 0;
            }
            row.put("card_code", best.getString("cardCode")).put("vip_discount_rate", best.getString("discountRate"))
                    .put("discount_info", best.getString("cardSummary")).put("hold_num", hold);
        }
        return row;
    }

    /** 商户名称：已入驻的商户以 shops 中的为准 */
    static String name(JSONObject d, JSONObject o) throws Exception {
        JSONObject shop = find(d.getJSONArray("shops"), "shopCode", o.getString("code"));
        return shop != null ? shop.getString("shopName") : o.getString("name");
    }

    /** 评分：有评价时为评价的平均分（一位小数），否则为资料中的分数 */
    private static String mark(JSONArray comments, JSONObject o) throws Exception {
        int n = 0, sum = 0;
        for (JSONObject m : rows(comments)) {
            if (SHOP.equals(m.getString("commObjType")) && o.getString("code").equals(m.getString("commObjCode"))) {
                n++;
                sum += Integer.parseInt(m.getString("commentMark"));
            }
        }
        return n == 0 ? o.getString("mark") : BigDecimal.valueOf(sum).divide(BigDecimal.valueOf(n), 1, RoundingMode.HALF_UP).toPlainString();
    }

    private static String parentType(JSONObject c, String code) throws Exception {
        for (JSONObject t : rows(c.getJSONArray("shopTypes"))) {
            if (find(t.getJSONArray("children"), "code", code) != null) {
                return t.getString("code");
            }
        }
        return null;
    }

    private static JSONObject goods(JSONObject d, JSONObject g) throws Exception {
        boolean discount = rate(g.getString("disPrice")).compareTo(rate(g.getString("salePrice"))) < 0;
        return new JSONObject().put("id", g.getString("goodsCode")).put("name", g.getString("goodsName"))
                .put("imgDir", d.getString("goodsImgServerUrl") + "/" + g.getString("shopCode")).put("imgName", g.getString("goodsImage"))
                .put("goodsDesc", g.getString("goodsDesc")).put("salePrice", g.getString("salePrice"))
                .put("discountPrice", g.getString("disPrice")).put("discountNow", discount).put("tradeCount", g.getString("goodsBuyNum"));
    }

    private static JSONObject favorite(JSONArray favorites, BankServer.Session s, String type, String id) throws Exception {
        for (JSONObject f : rows(favorites)) {
            if (f.getString("mobile").equals(s.user.getString("mobile")) && f.getString("favorType").equals(type)
                    && f.getString("favorId").equals(id)) {
                return f;
            }
        }
        return null;
    }

    static int index(JSONArray arr, Object o) {
        for (int i = 0; i < arr.length(); i++) {
            if (arr.opt(i) == o) {
                return i;
            }
        }
        return -1;
    }

    private static BigDecimal rate(String text) {
        return text == null || text.isEmpty() ? BigDecimal.ONE : new BigDecimal(text);
    }

    /** 两点间的距离（米） */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), bb = Math.sin((lon2 - lon1) * r / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * bb * bb));
    }

    private static List<JSONObject> rows(JSONArray arr) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; arr != null && i < arr.length(); i++) {
            list.add(arr.getJSONObject(i));
        }
        return list;
    }
}
