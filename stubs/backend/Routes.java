// 银行服务端替身的接口表（stand-in of the bank's server）：每个接口按 App 读取的字段作答。
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

import static backend.BankServer.Fail;
import static backend.BankServer.find;
import static backend.BankServer.need;

class Routes {

    static void register(final BankServer b) throws Exception {
        final JSONArray users = b.data.getJSONArray("users");
        final JSONArray shops = b.data.getJSONArray("shops");
        final Map<String, String> loginAuth = b.authIds;
        // 各业务的接口
        AccountRoutes.register(b);
        SellerHomeRoutes.register(b);
        BackOfficeRoutes.register(b);
        MemberRoutes.register(b);
        MarketingRoutes.register(b);
        VoucherRoutes.register(b);
        ConsumerRoutes.register(b);
        CardRoutes.register(b);
        PaymentRoutes.register(b);
        MessageRoutes.register(b);

        // 登录：密码(loginType 1) 或短信验证码(2)；多个店铺时先选店
        b.api("102101", (p, s) -> {
            String phone = need(p, "userName", "请输入手机号");
            JSONObject user = find(users, "mobile", phone);
            if (user == null) {
                throw new Fail("E10001", "用户不存在");
            }
            if ("1".equals(p.get("loginType"))) {
                if (!user.getString("password").equals(p.get("password"))) {
                    throw new Fail("E10002", "用户名或密码错误");
                }
            } else if (!p.containsKey("loginAuthId")) {
                b.checkCode(phone, p.get("password"));
            }
            JSONArray codes = user.getJSONArray("shopCodes");
            String shopCode = p.get("shopCode");
            if (shopCode != null) {
                if (!phone.equals(loginAuth.remove(p.get("loginAuthId")))) {
                    throw new Fail("E10004", "登录已失效，请重新登录");
                }
            } else if (codes.length() > 1) {
                JSONArray list = new JSONArray();
                for (int i = 0; i < codes.length(); i++) {
                    JSONObject shop = find(shops, "shopCode", codes.getString(i));
                    list.put(new JSONObject().put("shopName", shop.getString("shopName")).put("shopCode", shop.getString("shopCode")));
                }
                String authId = b.digits(16);
                loginAuth.put(authId, phone);
                return new JSONObject().put("chooseShop", "1").put("shopList", list).put("loginAuthId", authId);
            } else if (codes.length() == 1) {
                shopCode = codes.getString(0);
            }
            user.put("pushId", p.get("pushId"));
            BankServer.Session session = b.login(user, find(shops, "shopCode", shopCode));
            user.put("loginResult", new JSONObject().put("loginStatus", user.optBoolean("certified") ? "0" : "1"));
            return session;
        });
        // 退出登录
        b.api("101132", (p, s) -> {
            b.logout(need(s));
            return null;
        });
        // 发送短信验证码
        b.api("101203", (p, s) -> {
            String phone = need(p, "telephone", "请填写正确的手机号码");
            if (!phone.matches("^1\\d{10}$")) {
                throw new Fail("E10005", "请填写正确的手机号码");
            }
            b.issueCode(phone);
            return new JSONObject();
        });
        // 校验短信验证码
        b.api("101324", (p, s) -> {
            b.checkCode(need(p, "telephone", "请填写正确的手机号码"), p.get("captcha"));
            String authId = b.digits(16);
            loginAuth.put(authId, p.get("telephone"));
            return new JSONObject().put("payAuthId", authId);
        });
        // 上传推送ids（isQuery=1 只查询已登记的）
        b.api("102122", (p, s) -> {
            if ("1".equals(p.get("isQuery"))) {
                return need(s).user.optJSONObject("pushIds");
            }
            JSONObject pushIds = new JSONObject();
            for (String k : new String[]{"pushId", "huaWeiPushId", "xiaoMiPushId", "geTuiPushId"}) {
                pushIds.put(k, p.get(k));
            }
            need(s).user.put("pushIds", pushIds);
            return null;
        });
        // 旧接口：上报推送 id（已登录时记下），答服务端登记的版本号（App 比本机新时提示更新）
        b.legacy("/getCheckUpdatePushId.app", (p, s) -> {
            if (s != null) {
                s.user.put("pushId", p.get("pushId"));
            }
            return new JSONObject().put("versionName", b.data.getJSONObject("appConfig").getString("versionName"));
        });
        // 旧接口：手机号与密码登录（原始报文：result 0 + needCache，或 result 1 + msg）
        b.legacy("/loginPerson.app", (p, s) -> {
            JSONObject user = find(users, "mobile", p.get("userName"));
            if (user == null || !user.getString("password").equals(p.get("password"))) {
                return new JSONObject().put("result", "1").put("msg", "用户名或密码错误").toString();
            }
            user.put("loginResult", new JSONObject().put("result", "0").put("needCache", new JSONObject()
                    .put("userCode", AccountRoutes.userCode(b, user)).put("userId", String.valueOf(ConsumerRoutes.index(users, user) + 1))
                    .put("userType", user.getString("userType"))).toString());
            return b.login(user, null);
        });
        // 旧接口：银行信息（开屏页按原始文本读取 bank_name、code、shop_card_logo）
        b.legacy("/getBankInfo.app", (p, s) -> b.data.getJSONObject("bankInfo").toString());
        // 检查本地配置（渠道名、极光 AppKey、微信 AppId）与服务端登记的是否一致：一致为 T
        b.api("111118", (p, s) -> {
            JSONObject config = b.data.getJSONObject("appConfig");
            boolean same = true;
            for (String k : new String[]{"appName", "jpushAppKey", "wxAppId"}) {
                same &= config.getString(k).equals(p.get(k));
            }
            return new JSONObject().put("isDifferent", same ? "T" : "F");
        });
        // 商户首页：当前登录用户与店铺（funModules 的 key 按 App 所读为空）
        b.named("shopInfo", (p, s) -> {
            JSONObject u = need(s).user, shop = s.shop;
            JSONObject o = new JSONObject().put("userType", u.getString("userType")).put("userName", u.getString("userName"))
                    .put("mobile", u.getString("mobile")).put("realName", u.optString("realName")).put("idNum", u.optString("idNum"))
                    .put("shopAdverts", new JSONArray()).put("funModules", new JSONArray().put(new JSONObject().put("key", "").put("value", 1)));
            if (shop != null) {
                for (String k : new String[]{"shopName", "shopType", "shopCode", "shopStatus", "bankTelephone", "disEndDate"}) {
                    o.put(k, shop.optString(k));
                }
            }
            return o;
        });
        // 商户二维码是否可注册
        b.api("102306", (p, s) -> {
            JSONObject shop = find(shops, "shopCode", p.get("shopCode"));
            return new JSONObject().put("isAvailable", shop != null && !shop.has("owner") ? 1 : 0);
        });
    }
}
