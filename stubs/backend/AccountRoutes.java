// 银行服务端替身（stand-in of the bank's server）的接口：见 Routes。
// 账户与设置：注册、登录/交易密码、实名认证、银行卡、用户名、绑定手机、商户设置、积分账户。
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

import static backend.BankServer.Fail;
import static backend.BankServer.find;
import static backend.BankServer.need;

class AccountRoutes {

    static void register(final BankServer b) throws Exception {
        final JSONObject d = b.data;
        final JSONArray users = d.getJSONArray("users");
        final JSONArray shops = d.getJSONArray("shops");
        final JSONArray banks = d.getJSONArray("banks");
        final JSONArray cards = d.getJSONArray("bankCards");
        final JSONArray holders = d.getJSONArray("cardHolders");

        // ------------------------------------------------------------ 注册
        b.named("organizeList", (p, s) -> new JSONObject().put("organizeList", d.getJSONArray("organizeList")));
        // 平台商户：已入驻的 03 类商户
        b.named("platShops", (p, s) -> {
            JSONArray list = new JSONArray();
            for (int i = 0; i < shops.length(); i++) {
                JSONObject shop = shops.getJSONObject(i);
                if ("03".equals(shop.optString("shopType")) && shop.has("owner")) {
                    list.put(new JSONObject().put("id", shop.getString("shopCode")).put("name", shop.getString("shopName")));
                }
            }
            return new JSONObject().put("platShops", list);
        });
        b.named("cityList", (p, s) -> {
            JSONArray list = new JSONArray();
            JSONArray cities = d.getJSONArray("cities");
            for (int i = 0; i < cities.length(); i++) {
                JSONObject c = cities.getJSONObject(i);
                list.put(new JSONObject().put("name", c.getString("name")).put("code", c.getString("code")));
            }
            return new JSONObject().put("cityList", list);
        });
        b.named("areaList", (p, s) -> {
            JSONObject city = find(d.getJSONArray("cities"), "code", p.get("areaCode"));
            return new JSONObject().put("areaList", city == null ? new JSONArray() : city.getJSONArray("areas"));
        });
        b.named("register", (p, s) -> {
            String mobile = need(p, "mobile", "请输入手机号码");
            JSONObject shop = find(shops, "shopCode", p.get("shopCode"));
            if (shop == null || shop.has("owner")) {
                throw new Fail("E20001", "请扫描有效的商户二维码");
            }
            if (find(users, "mobile", mobile) != null) {
                throw new Fail("E20002", "该手机号已注册");
            }
            String password = need(p, "password", "请输入密码（由8-20位字符组成）！");
            if (!password.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,20}$")) {
                throw new Fail("E20003", "请输入密码（由8-20位字符组成）！");
            }
            if (!need(p, "shopName", "请输入您的店铺名称！").matches("^[\u4e00-\u9fa5A-Za-z0-9]+$")) {
                throw new Fail("E20004", "店铺名请输入中文，英文或数字");
            }
            if (areaOf(d, p.get("areaCode")) == null) {
                throw new Fail("E20005", "请选择所在商圈！");
            }
            b.checkCode(mobile, p.get("verifyCode"));
            JSONObject user = new JSONObject().put("mobile", mobile).put("password", password).put("userType", "03")
                    .put("userName", p.get("shopName")).put("certified", false).put("shopCodes", new JSONArray().put(shop.getString("shopCode")))
                    .put("pushId", p.get("pushId"));
            users.put(user);
            for (String k : new String[]{"shopName", "shopType", "isSmallShop", "shopAddress", "shopLongitude", "shopLatitude",
                    "areaCode", "platformId", "recommChannelId", "recomendUser"}) {
                shop.put(k, p.get(k) == null ? "" : p.get(k));
            }
            shop.put("owner", mobile).put("shopStatus", "1");
            BankServer.Session session = b.login(user, shop);
            user.put("loginResult", new JSONObject().put("shopInfo", userInfo(d, session)));
            return session;
        });

        // ------------------------------------------------------------ 密码
        // 登录密码：opType 1 设置 / 2 修改；captcha 为找回密码时短信校验所得的授权号
        b.api("101115", (p, s) -> {
            JSONObject user = authorized(b, users, s, p.get("captcha"));
            String pwd = need(p, "newPassword", "请输入新密码");
            if (!pwd.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,20}$")) {
                throw new Fail("E21001", "登录密码必须为8-20位数字和字母组合");
            }
            if (!p.containsKey("captcha")) {
                if ("2".equals(p.get("opType"))) {
                    if (!user.optString("password").equals(p.get("oldPassword"))) {
                        throw new Fail("E21002", "原密码错误");
                    }
                } else if (user.has("password")) {
                    throw new Fail("E21003", "登录密码已设置");
                }
            }
            user.put("password", pwd);
            return null;
        });
        // 交易密码：设置 / 修改
        b.api("101101", (p, s) -> {
            JSONObject user = need(s).user;
            if ("2".equals(p.get("opType"))) {
                if (!user.optString("payPassword").equals(p.get("oldPassword"))) {
                    throw new Fail("E21004", "原交易密码错误");
                }
            } else if (user.has("payPassword")) {
                throw new Fail("E21005", "交易密码已设置");
            }
            user.put("payPassword", payPassword(p));
            return null;
        });
        // 找回交易密码
        b.api("101110", (p, s) -> {
            authorized(b, users, s, need(p, "captchaAuthId", "请先验证手机号")).put("payPassword", payPassword(p));
            return null;
        });

        // ------------------------------------------------------------ 实名认证与银行卡
        // 按卡号前缀识别发卡行，识别不了时给出全部银行供选择
        b.api("101309", (p, s) -> {
            JSONObject bank = bankOf(banks, need(p, "cardNo", "请先输入正确的银行卡号"));
            if (bank == null) {
                JSONArray list = new JSONArray();
                for (int i = 0; i < banks.length(); i++) {
                    list.put(bankBrief(banks.getJSONObject(i)));
                }
                return new JSONObject().put("result", "0").put("bankList", list);
            }
            return bankBrief(bank).put("result", "1");
        });
        // 开户网点
        b.api("101328", (p, s) -> {
            JSONObject bank = find(banks, "bankName", p.get("bankName"));
            JSONArray list = new JSONArray();
            JSONArray subs = d.getJSONArray("subBanks");
            for (int i = 0; bank != null && i < subs.length(); i++) {
                JSONObject sub = subs.getJSONObject(i);
                if (sub.getString("bankCode").equals(bank.getString("bankCode")) && sub.getString("province").equals(p.get("province"))
                        && sub.getString("city").equals(p.get("city"))) {
                    list.put(new JSONObject().put("bankName", sub.getString("bankName")).put("id", sub.getString("id")));
                }
            }
            return new JSONObject().put("bankList", list);
        });
        // 实名认证：姓名、身份证、银行卡、预留手机四要素与发卡行登记一致才通过，并绑定该卡
        b.api("101211", (p, s) -> {
            JSONObject user = need(s).user;
            String cardNo = need(p, "cardNo", "银行卡号码不能为空");
            JSONObject holder = find(holders, "cardNo", cardNo);
            if (holder == null || !holder.getString("realName").equals(p.get("realName"))
                    || !holder.getString("idNum").equalsIgnoreCase(p.get("idNum")) || !holder.getString("telephone").equals(p.get("bankTelephone"))) {
                throw new Fail("E99999", "验证失败");
            }
            bindCard(cards, banks, user, p);
            user.put("certified", true).put("realName", holder.getString("realName")).put("idNum", holder.getString("idNum"));
            return null;
        });
        // 已绑银行卡信息
        b.api("101313", (p, s) -> {
            JSONObject card = cardOf(cards, need(s).user);
            if (card == null) {
                throw new Fail("E22001", "尚未绑定银行卡");
            }
            JSONObject bank = find(banks, "bankCode", card.getString("bankCode"));
            return new JSONObject().put("cardBankName", bank.getString("bankName")).put("cardNo", card.getString("cardNo"))
                    .put("bankLogo", bank.optString("bankLogo")).put("varBgG", bank.getString("varBgG"))
                    .put("cardTypeValue", bank.getString("cardTypeValue"))
                    .put("msg", bank.getBoolean("transfer") ? "" : "该银行暂不支持资金划付");
        });
        // 转账测试
        b.api("101231", (p, s) -> {
            JSONObject card = ownCard(cards, need(s).user, p.get("cardNo"));
            boolean ok = find(banks, "bankCode", card.getString("bankCode")).getBoolean("transfer");
            return new JSONObject().put("result", ok ? "0" : "1").put("returnMsg", ok ? "转账测试成功" : "该银行暂不支持资金划付");
        });
        // 解绑
        b.api("101213", (p, s) -> {
            removeCard(cards, ownCard(cards, need(s).user, p.get("cardNo")));
            return null;
        });
        // 绑定新卡（须已实名，且卡在本人名下）
        b.api("101229", (p, s) -> {
            JSONObject user = need(s).user;
            if (!user.optBoolean("certified")) {
                throw new Fail("E22002", "请先进行实名认证");
            }
            JSONObject holder = find(holders, "cardNo", need(p, "cardNo", "银行卡号码不能为空"));
            if (holder == null || !holder.getString("idNum").equalsIgnoreCase(user.optString("idNum"))) {
                throw new Fail("E22003", "该银行卡不在您本人名下");
            }
            bindCard(cards, banks, user, p);
            return null;
        });

        // ------------------------------------------------------------ 用户名、手机号
        b.api("101207", (p, s) -> {
            String name = need(p, "newUserName", "请输入用户名");
            if (!name.matches("^[\u4e00-\u9fa5a-zA-Z].{1,13}$")) {
                throw new Fail("E23001", "以中文或英文字母开头，限2-14个字符");
            }
            need(s).user.put("userName", name);
            return null;
        });
        // 换绑手机：原手机须刚通过短信校验（/api/101324），新手机校验验证码
        b.api("101208", (p, s) -> {
            JSONObject user = need(s).user;
            String old = user.getString("mobile");
            if (!b.authIds.values().remove(old)) {
                throw new Fail("E23002", "请先验证原手机号");
            }
            String phone = need(p, "newTelephone", "请填写正确的手机号码");
            if (find(users, "mobile", phone) != null) {
                throw new Fail("E23003", "该手机号已被使用");
            }
            b.checkCode(phone, p.get("captchCode"));
            user.put("mobile", phone);
            for (JSONArray arr : new JSONArray[]{shops, cards}) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject o = arr.getJSONObject(i);
                    if (old.equals(o.optString("owner"))) {
                        o.put("owner", phone);
                    }
                    if (old.equals(o.optString("mobile"))) {
                        o.put("mobile", phone);
                    }
                }
            }
            return null;
        });

        // ------------------------------------------------------------ 商户设置
        b.named("userInfo", (p, s) -> userInfo(d, need(s)));
        b.named("tradeTipSwitch", (p, s) -> {
            boolean on = !need(s).user.optBoolean("isTradeTip");
            s.user.put("isTradeTip", on);
            return new JSONObject().put("isTradeTip", on ? 1 : 0).put("opMsg", on ? "交易提醒已开启" : "交易提醒已关闭");
        });
        b.named("pushSwitch", (p, s) -> {
            boolean on = !need(s).user.optBoolean("isPush");
            s.user.put("isPush", on);
            return new JSONObject().put("isPush", on ? 1 : 0).put("opMsg", on ? "语音播报已开启" : "语音播报已关闭");
        });
        b.named("contract", (p, s) -> {
            String shopCode = need(s).shop == null ? "" : s.shop.getString("shopCode");
            JSONArray list = d.getJSONArray("contracts");
            for (int i = 0; i < list.length(); i++) {
                JSONObject c = list.getJSONObject(i);
                if (c.getString("shopCode").equals(shopCode) && c.getString("contType").equals(p.get("contType"))) {
                    return new JSONObject().put("contractUrl", c.getString("contractUrl"));
                }
            }
            throw new Fail("E24001", "暂无电子协议");
        });

        // ------------------------------------------------------------ 个人账户
        b.api("101306", (p, s) -> {
            JSONObject u = need(s).user;
            return new JSONObject().put("hasBindScore", u.has("pointAccount") ? "1" : "0").put("hasCerted", u.optBoolean("certified") ? "1" : "0")
                    .put("userCode", userCode(b, u)).put("hasBindCard", cardOf(cards, u) == null ? "0" : "1")
                    .put("userName", u.getString("userName")).put("hasSetPayPw", u.has("payPassword") ? "1" : "0")
                    .put("hasSetLoginPw", u.has("password") ? "1" : "0").put("telephone", u.getString("mobile"));
        });

        // ------------------------------------------------------------ 旧接口（result 报文；错误码须为数字）
        // 用户账户：App 读取原文顶层字段
        b.legacy("/userAccount.app", (p, s) -> {
            JSONObject u = legacyUser(s);
            return new JSONObject().put("result", "0").put("userName", u.getString("userName")).put("telephone", u.getString("mobile"))
                    .put("bankCardNum", cardOf(cards, u) == null ? "0" : "1").put("code", userCode(b, u))
                    .put("scoreAccount", new JSONObject().put("synToHoyi", u.has("pointAccount") ? "Y" : "N"))
                    .put("password", u.has("password") ? "Y" : "N").put("realName", u.optString("realName"))
                    .put("idNum", u.optString("idNum")).toString();
        });
        b.legacy("/userCertCheck.app", (p, s) -> {
            JSONObject u = legacyUser(s);
            return new JSONObject().put("isCert", u.optBoolean("certified") ? "Y" : "N").put("isSetPwd", u.has("payPassword") ? "Y" : "N")
                    .put("isBindCard", cardOf(cards, u) == null ? "N" : "Y");
        });
        // 绑卡（短信验证码已由 /api/101324 校验）
        b.legacy("/bindUserBankCard.app", (p, s) -> {
            JSONObject u = legacyUser(s);
            if (bankOf(banks, p.get("cardNo")) == null) {
                throw new Fail("22004", "暂不支持该银行的卡");
            }
            if (cardOf(cards, u) != null) {
                throw new Fail("22005", "请先解绑当前银行卡");
            }
            bindCard(cards, banks, u, p);
            return null;
        });
        b.legacy("/removeBankCard.app", (p, s) -> {
            JSONObject card = cardOf(cards, legacyUser(s));
            if (card == null || !card.getString("cardNo").equals(p.get("cardNo"))) {
                throw new Fail("22006", "未找到该银行卡");
            }
            removeCard(cards, card);
            return null;
        });
        // 积分账户：查看已绑定的 / 按四要素绑定
        b.legacy("/getBindSaCombineUserInfo.app", (p, s) -> {
            JSONObject acct = legacyUser(s).optJSONObject("pointAccount");
            if (acct == null) {
                throw new Fail("25001", "尚未绑定积分账户");
            }
            return new JSONObject().put("cardNo", acct.getString("cardNo")).put("idNo", acct.getString("idNo"))
                    .put("name", acct.getString("name")).put("telephone", acct.getString("telephone"));
        });
        b.legacy("/bindSaCombineUser.app", (p, s) -> {
            JSONObject u = legacyUser(s);
            JSONObject acct = find(d.getJSONArray("pointAccounts"), "cardNo", p.get("cardNo"));
            if (acct == null || !acct.getString("name").equals(p.get("name")) || !acct.getString("idNo").equalsIgnoreCase(p.get("idNo"))
                    || !acct.getString("telephone").equals(p.get("telephone"))) {
                return new JSONObject().put("result", "1").put("msg", "未查询到与所填信息一致的积分账户").toString();
            }
            u.put("pointAccount", acct);
            return new JSONObject().put("result", "0").put("score", acct.getString("score")).toString();
        });
        // 旧商户设置：语音播报、消息提醒开关
        b.legacy("/setPushMsgFlag.app", (p, s) -> {
            boolean on = "Y".equals(need(p, "isPush", "参数错误"));
            legacyUser(s).put("isPush", on);
            return new JSONObject().put("msg", on ? "语音播报已开启" : "语音播报已关闭");
        });
        b.legacy("/updateMsgStatus.app", (p, s) -> {
            boolean closed = "Y".equals(need(p, "isClose", "参数错误"));
            legacyUser(s).put("isReceiveMsg", !closed);
            return new JSONObject().put("result", "0").put("msg", closed ? "消息提醒已关闭" : "消息提醒已开启").toString();
        });
    }

    /** 商户账户信息（USER_INFO，注册返回的 shopInfo 同此） */
    private static JSONObject userInfo(JSONObject d, BankServer.Session s) throws Exception {
        JSONObject u = s.user, shop = s.shop;
        JSONObject o = new JSONObject().put("userType", u.getString("userType")).put("userName", u.getString("userName"))
                .put("mobile", u.getString("mobile")).put("isUserCert", u.optBoolean("certified") ? 1 : 0)
                .put("realName", u.optString("realName")).put("idNum", u.optString("idNum"))
                .put("isBindBankCard", cardOf(d.getJSONArray("bankCards"), u) == null ? 0 : 1)
                .put("isSetLoginPwd", u.has("password") ? 1 : 0).put("isSetPayPwd", u.has("payPassword") ? 1 : 0)
                .put("isTradeTip", u.optBoolean("isTradeTip") ? 1 : 0).put("isPush", u.optBoolean("isPush") ? 1 : 0);
        if (shop != null) {
            o.put("shopName", shop.getString("shopName")).put("shopType", shop.getString("shopType")).put("shopCode", shop.getString("shopCode"))
                    .put("shopStatus", shop.optString("shopStatus")).put("walletAvailMoney", shop.optDouble("walletBalance", 0))
                    .put("shopQrCodeTxt", d.getString("shopQrCodeBase") + shop.getString("shopCode"));
        }
        return o;
    }

    /** 旧接口的登录检查：错误码须为数字，App 才会提示 */
    private static JSONObject legacyUser(BankServer.Session s) {
        if (s == null) {
            throw new Fail("10001", "请先登录");
        }
        return s.user;
    }

    /** 已登录用户，或凭短信校验所得的一次性授权号找到的用户 */
    private static JSONObject authorized(BankServer b, JSONArray users, BankServer.Session s, String authId) throws Exception {
        if (authId == null) {
            return need(s).user;
        }
        String phone = b.authIds.remove(authId);
        JSONObject user = phone == null ? null : find(users, "mobile", phone);
        if (user == null) {
            throw new Fail("E21006", "验证已失效，请重新获取验证码");
        }
        return user;
    }

    private static String payPassword(Map<String, String> p) {
        String pwd = need(p, "newPassword", "请输入新密码");
        if (!pwd.matches("^\\d{6}$")) {
            throw new Fail("E21007", "交易密码必须为6位数字");
        }
        return pwd;
    }

    static String userCode(BankServer b, JSONObject u) throws Exception {
        if (!u.has("userCode")) {
            u.put("userCode", b.digits(10));
        }
        return u.getString("userCode");
    }

    private static JSONObject areaOf(JSONObject d, String code) throws Exception {
        JSONArray cities = d.getJSONArray("cities");
        for (int i = 0; i < cities.length(); i++) {
            JSONObject area = find(cities.getJSONObject(i).getJSONArray("areas"), "code", code);
            if (area != null) {
                return area;
            }
        }
        return null;
    }

    private static JSONObject bankOf(JSONArray banks, String cardNo) throws Exception {
        for (int i = 0; cardNo != null && i < banks.length(); i++) {
            JSONArray bins = banks.getJSONObject(i).getJSONArray("bins");
            for (int j = 0; j < bins.length(); j++) {
                if (cardNo.startsWith(bins.getString(j))) {
                    return banks.getJSONObject(i);
                }
            }
        }
        return null;
    }

    private static JSONObject bankBrief(JSONObject bank) throws Exception {
        return new JSONObject().put("bankName", bank.getString("bankName")).put("bankCode", bank.getString("bankCode"))
                .put("needBranchBank", bank.getString("needBranchBank"));
    }

    private static JSONObject cardOf(JSONArray cards, JSONObject user) throws Exception {
        return find(cards, "mobile", user.getString("mobile"));
    }

    private static JSONObject ownCard(JSONArray cards, JSONObject user, String cardNo) throws Exception {
        JSONObject card = cardOf(cards, user);
        if (card == null || !card.getString("cardNo").equals(cardNo)) {
            throw new Fail("E22006", "未找到该银行卡");
        }
        return card;
    }

    /** 以参数中的卡替换用户当前的结算卡；需开户网点的银行须给出网点 */
    private static void bindCard(JSONArray cards, JSONArray banks, JSONObject user, Map<String, String> p) throws Exception {
        String cardNo = p.get("cardNo");
        JSONObject bank = p.containsKey("bankCode") ? find(banks, "bankCode", p.get("bankCode")) : bankOf(banks, cardNo);
        if (bank == null) {
            throw new Fail("E22007", "请先选择开户银行");
        }
        if ("1".equals(bank.getString("needBranchBank")) && p.containsKey("bankCode")
                && (p.get("subBankName") == null || p.get("subBankName").isEmpty())) {
            throw new Fail("E22008", "请选择开户网点");
        }
        JSONObject old = cardOf(cards, user);
        if (old != null) {
            removeCard(cards, old);
        }
        JSONObject card = new JSONObject().put("mobile", user.getString("mobile")).put("cardNo", cardNo).put("bankCode", bank.getString("bankCode"));
        for (String k : new String[]{"cardProvince", "cardCity", "subBankName", "subBankId"}) {
            if (p.containsKey(k)) {
                card.put(k, p.get(k));
            }
        }
        cards.put(card);
    }

    private static void removeCard(JSONArray cards, JSONObject card) {
        for (int i = 0; i < cards.length(); i++) {
            if (cards.opt(i) == card) {
                cards.remove(i);
                return;
            }
        }
    }
}
