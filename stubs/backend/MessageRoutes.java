// 银行服务端替身（stand-in of the bank's server）的接口：见 Routes。
// 消息中心（data.json 的 messages，按收件人手机号）、红包（redPackets）、H5 页面。
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;

import static backend.BankServer.Fail;
import static backend.BankServer.find;
import static backend.BankServer.need;
import static backend.BankServer.page;

class MessageRoutes {

    static void register(final BankServer b) throws Exception {
        final JSONArray messages = b.data.getJSONArray("messages");
        final JSONArray redPackets = b.data.getJSONArray("redPackets");

        // ------------------------------------------------------------ 消息：按类型分页，01 未读 / 02 已读
        b.api("101304", (p, s) -> {
            String mobile = need(s).user.getString("mobile");
            String type = need(p, "msgType", "消息类型为空");
            JSONArray mine = new JSONArray();
            for (int i = 0; i < messages.length(); i++) {
                JSONObject m = messages.getJSONObject(i);
                if (m.getString("to").equals(mobile) && m.getString("msgType").equals(type)) {
                    mine.put(new JSONObject().put("msgId", m.getString("msgId")).put("title", m.getString("title"))
                            .put("content", m.getString("content")).put("time", m.getString("time"))
                            .put("readStatus", m.getString("readStatus")));
                }
            }
            return new JSONObject().put("messges", page(mine, p));
        });
        // 标为已读
        b.api("101230", (p, s) -> {
            JSONObject m = find(messages, "msgId", need(p, "msgId", "消息编号为空"));
            if (m == null || !m.getString("to").equals(need(s).user.getString("mobile"))) {
                throw new Fail("E30001", "消息不存在");
            }
            m.put("readStatus", "02");
            return null;
        });

        // ------------------------------------------------------------ 我的红包（旧接口，App 读原文顶层的五个数组）
        b.legacy("/bonusMain.app", (p, s) -> {
            if (s == null) {
                throw new Fail("10001", "请先登录");
            }
            String today = LocalDate.now().toString();
            JSONObject out = new JSONObject().put("result", "0");
            for (String k : new String[]{"unUseBonus", "frozenBonus", "usedBonus", "expiredBonus", "disusedBonus"}) {
                out.put(k, new JSONArray());
            }
            for (int i = 0; i < redPackets.length(); i++) {
                JSONObject r = redPackets.getJSONObject(i);
                if (r.getString("owner").equals(s.user.getString("mobile"))) {
                    String status = r.getString("status");
                    // 未使用的红包过了有效期即为已过期
                    if ("unUse".equals(status) && r.getString("disusedTime").substring(0, 10).compareTo(today) < 0) {
                        status = "expired";
                    }
                    JSONObject bonus = new JSONObject(r.toString());
                    bonus.remove("owner");
                    bonus.remove("status");
                    out.getJSONArray(status + "Bonus").put(bonus);
                }
            }
            return out.toString();
        });

        // ------------------------------------------------------------ H5 页面（地址去掉 baseUrl 后的路径）
        b.legacy("/shop_helpList.h5", (p, s) -> {
            JSONArray topics = b.data.getJSONArray("helpTopics");
            StringBuilder body = new StringBuilder("<h1>商家帮助</h1><ul>");
            for (int i = 0; i < topics.length(); i++) {
                body.append("<li>").append(topics.getJSONObject(i).getString("title")).append("</li>");
            }
            return html("商家帮助", body.append("</ul>").toString());
        });
        // 联名卡使用帮助：卡的等级与提现规则
        b.legacy("/vipCardHelp.app", (p, s) -> {
            JSONObject rule = b.data.getJSONObject("cardWithdrawRule");
            String levels = b.data.getJSONArray("vipCardLevels").join("、").replace("\"", "");
            return html("使用帮助", "<h1>联名卡使用帮助</h1><ul><li>卡等级：" + levels + "，累计消费达到条件可升级</li><li>每月前"
                    + rule.getInt("freeTimes") + "次提现免手续费，之后按" + new java.math.BigDecimal(rule.getString("feeRate")).movePointRight(2)
                    .stripTrailingZeros().toPlainString() + "%收取</li></ul>");
        });
        b.legacy("/shopSignPage.h5", (p, s) -> {
            JSONObject shop = need(s).shop;
            if (shop == null || !shop.getString("shopCode").equals(p.get("shopCode"))) {
                throw new Fail("10002", "商户不存在");
            }
            return html("商户入驻协议", "<h1>商户入驻协议</h1><p>甲方：" + shop.getString("shopName") + "（" + shop.getString("shopCode")
                    + "）</p><p>乙方：" + b.data.getJSONObject("bankInfo").optString("bank_name") + "</p>");
        });
        b.legacy("/html/bindWechatTemp.html", (p, s) -> html("绑定公众号", "<h1>关注“" + need(p, "officialName", "公众号为空")
                + "”</h1><p>以手机号 " + need(s).user.getString("mobile") + " 绑定后，收款到账将由公众号通知</p>"));
        // 地址中的双斜杠照 App 的写法
        b.legacy("//html/annualBill.html", (p, s) -> {
            JSONObject shop = need(s).shop;
            int year = LocalDate.now().getYear();
            JSONArray trades = b.data.getJSONObject("backOffice").getJSONArray("trades");
            int count = 0;
            double total = 0;
            for (int i = 0; i < trades.length(); i++) {
                JSONObject t = trades.getJSONObject(i);
                if (t.getString("shopCode").equals(shop.getString("shopCode"))
                        && LocalDate.now().minusDays(t.getInt("daysAgo")).getYear() == year) {
                    count++;
                    total += t.getDouble("money");
                }
            }
            return html(year + "年度账单", "<h1>" + shop.getString("shopName") + " " + year + "年度账单</h1><p>收款 " + count
                    + " 笔，共 " + String.format("%.2f", total) + " 元</p>");
        });
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }
}
