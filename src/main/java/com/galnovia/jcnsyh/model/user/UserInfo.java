package com.galnovia.jcnsyh.model.user;

/**
 * 当前登录用户（商户）信息，由 account/UserSession 以 Gson 存取。
 * 字符串默认为 ""，未取到的字段读出时不为 null。
 */
public class UserInfo {

	/**
	 * 是否已登录。属于类而非实例：不随用户序列化，由 UserSession 读取/清除用户时维护。
	 */
	public static boolean loggedIn = false;

	/** 用户类型 01 个人 03 商户 12 收银员 21 收银机 */
	public String userType = "";
	/** 登录用户名 */
	public String userName = "";
	/** 绑定手机号（登录账号） */
	public String mobile = "";
	/** 登录结果状态，"1" 需先实名认证 */
	public String loginStatus = "";

	public String shopName = "";
	/** 商户类型 01 普通商户 03 平台商户 04 平台子商户 */
	public String shopType = "";
	public String shopCode = "";
	/** 商户评分 */
	public double score = 5.0;
	/** 商家入驻状态代码 */
	public String shopStatus = "";
	/** 商家入驻状态说明 */
	public String shopStatusText = "";

	/** 是否实名认证 */
	public boolean certified = false;
	public String realName = "";
	public String idNum = "";
	/** 是否绑定银行卡 */
	public boolean bankCardBound = false;
	/** 银行卡是否刚更换 */
	public boolean bankCardChanged = false;
	/** 是否设置登录密码 */
	public boolean loginPwdSet = false;
	/** 是否设置支付（提现）密码 */
	public boolean payPwdSet = false;
	/** 交易提醒 */
	public boolean tradeTip = false;
	/** 语音播报推送 */
	public boolean pushEnabled = false;

	/** 电子帐户余额（缓存） */
	public double walletMoney = 0.0;

	/** 商户位置认证 */
	public boolean shopPositionAuth = false;
	/** 商户授权人认证 */
	public boolean shopAuthPerson = false;
	/** 是否CPS商户 */
	public boolean cpsShop = false;
	/** 是否代理商 */
	public boolean agent = false;
	/** 商户号 */
	public String merNo = "";
	/** 终端号 */
	public String termNo = "";
	/** 折扣截止日期 */
	public String disEndDate = "";
	/** 签约协议状态，"1" 提示认证，"2" 待签约 */
	public String hasProtocol = "";
	/** 签约提示开关，"1" 打开 */
	public String switchHasProtocol = "";
}
