/*
 * Holds the signed-in user's profile, counters, shop details and flags as mutable public fields,
 * plus static state shared by the whole process, such as login status and area. Every instance
 * string starts as an empty string and every number at zero, except shopMark and the two ids.
 * clearAll writes those starting values back over every instance field other than id. The static
 * fields belong to the class, so clearAll leaves them alone, and neither Java serialization nor
 * Gson's default settings write them out. With Gson, the telephone field is filled from either a
 * "telephone" or a "mobile" key.
 */
package com.galnovia.jcnsyh.model.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 类名称：User<br>
 * 类描述：用户属性<br>
 */
public class User implements Serializable {

	/**
	 * Public version id for Java serialization; changing it makes previously serialized User
	 * objects fail to deserialize.
	 */
	public static final long serialVersionUID = 1L;
	/**
	 * 用户是否登录
	 */
	public static boolean isLogin = false;
	/**
	 * 城市dialog是否可以显示：每次运行先可提示一次，用户取消或自选城市后不再提示
	 */
	public static boolean cityDialogCanShow = true;
	/**
	 * 首页奖励卡包展示红点标志
	 */
	public static boolean canGetAwardBonus = false;
	/**
	 * 用来保持登录用户请求接口的区域代码
	 */
	public static String areaCode = "";
	/**
	 * 用来保持登录用户请求接口的区域名称
	 */
	public static String areaName = "";
	/**
	 * 是否接收推送消息
	 */
	public static String isNotificationEnabled = "";

	/**
	 * 清空所有（id 保持不变）
	 */
	public void clearAll() {
		// Strings are reset to empty rather than null, so code reading fields after a clear gets
		// blank text instead of a null.
		email = "";
		cardLoginNo = "";
		imgName = "";
		telephone = "";
		officePhone = "";
		address = "";
		gender = "";
		userName = "";
		realName = "";
		password = "";
		userType = "";
		userStatus = "";
		userRank = "";
		idType = "";
		idNum = "";
		code = "";
		isBankEmployee = false;
		empNo = "";
		accountName = "";
		accountNo = "";
		// Goes back to 5.0, not 0, matching the field's initializer.
		shopMark = 5.0;
		contact = "";
		loanApplyNumber = 0;
		cardApplyNumber = 0;
		moneyApplyNumber = 0;
		metalApplyNumber = 0;
		insuranceApplyNumber = 0;
		isBindSa = false;
		weixinNo = "";
		awardMoney = 0;
		mbApplyNumber = 0;
		nbApplyNumber = 0;
		kftApplyNumber = 0;
		posApplyNumber = 0;
		loanRecommendNum = 0;
		cardRecommendNum = 0;
		moneyRecommendNum = 0;
		metalRecommendNum = 0;
		insuranceRecommendNum = 0;
		mbRecommendNum = 0;
		nbRecommendNum = 0;
		kftRecommendNum = 0;
		posRecommendNum = 0;
		depositRecommendNum = 0;
		bankCode = "";
		unuseBonusNumber = 0;
		usedBonusNumber = 0;
		recomdMobile = "";
		loginPasswdStrength = "";
		wxId = "";
		wxNickName = "";
		appRecommendUserTel = "";
		availMoney = "";
		availScore = "";
		noticeNum = 0;
		ordersNum = 0;
		unpayNum = 0;
		unreceiveNum = 0;
		uncommentNum = 0;
		refundNum = 0;
		hasLoginPwd = false;
		hasPayPwd = false;

		// Gesture, card and points binding flags all return to false, the unset state.
		isSetCert = false;
		isBindCard = false;
		isBindIntegral = false;
		bankCardNum = 0;

		shopType = "";
		shopName = "";
		// Reset to -1 rather than 0, matching the initializer, so a cleared shop id stays distinct
		// from zero.
		shopId = -1;
		shopCode = "";
		shopTelephone = "";
		shopSquareType = "";
		todayMoney = "";
		turnover = 0;
		currentStatus = "";

		isReceiveMsg = false;
		isNeedtts = false;
		bankTel = "";

		// Token and stored login password are blanked, so a cleared instance carries neither.
		tokenId = "";
		loginPassword = "";
		isNewUser = "";
		rewardSummary = "";
		rewardFlag = "";
		bonusFlag = "";
	}

	/**
	 * Starts at -1 and is the only instance field clearAll skips, so the id survives a clear.
	 */
	public long id = -1;
	public String email = "";// 用户邮箱
	public String cardLoginNo = "";// 五证用卡号登录
	public String imgName = "";// 头像名称
	// UserSession 存的登录用户（UserInfo）把手机号记作 mobile
	@SerializedName(value = "telephone", alternate = {"mobile"})
	public String telephone = "";// 手机号//电话
	public String officePhone = "";// office_phone//办公电话
	public String address = "";// 详细地址
	public String gender = "";// 性别 0 女 1男
	public String userName = "";// loginUser用户名
	public String realName = "";// 真实姓名
	public String password = "";// 密码
	public String userType = "";// userName用户类型
	public String userStatus = "";// 用户状态-1.减为正常会员-2.发展为商家--增加找回密码接口中返回
									// 0（注册但未激活或禁用）1(正常) 2(锁定)
									// 3（解锁）4（登录错误达三次）6（停用）9（注册入口关闭）
	public String userRank = "";// 用户等级 0钻石会员 1红牛会员 2红狐会员/ 0 贵宾 1金卡 2银卡 3普卡
	public String idType = "";
	public String idNum = "";
	public String code = "";// 用户编号
	public boolean isBankEmployee = false;
	public String empNo = "";
	public String accountName = "";// 银商通账户名称
	public String accountNo = "";// 银商通账号
	public double shopMark = 5.0;
	public String contact = "";// 联系人
	public int loanApplyNumber = 0;// 贷款申请次数
	public int cardApplyNumber = 0;
	public int moneyApplyNumber = 0;
	public int metalApplyNumber = 0;
	public int insuranceApplyNumber = 0;
	public boolean isBindSa = false;
	public String weixinNo = "";
	public double awardMoney = 0;// 奖励金额
	public int mbApplyNumber = 0;// Mb申办任务次数
	public int nbApplyNumber = 0;
	public int kftApplyNumber = 0;
	public int posApplyNumber = 0;

	public int loanRecommendNum = 0;// 贷款推荐次数
	public int cardRecommendNum = 0;
	public int moneyRecommendNum = 0;
	public int metalRecommendNum = 0;
	public int insuranceRecommendNum = 0;
	public int mbRecommendNum = 0;
	public int nbRecommendNum = 0;
	public int kftRecommendNum = 0;
	public int posRecommendNum = 0;
	public int depositRecommendNum = 0;
	public String bankCode = "";
	public int unuseBonusNumber = 0;
	public int usedBonusNumber = 0;
	public String recomdMobile = "";// 推荐人的手机号
	public String loginPasswdStrength = "";// 登录密码强度：strong 强、middle 中 、weak 弱
	public String wxId = "";
	public String wxNickName = "";
	public String appRecommendUserTel = "";// 推荐人手机号
	/**
	 * Cash and points are held as strings, so any arithmetic on them needs parsing first.
	 */
	public String availMoney = "";// 可用现金
	public String availScore = "";// 积分
	/**
	 * 消息通知条数
	 */
	public int noticeNum = 0;
	/**
	 * 当前订单条数
	 */
	public int ordersNum = 0;
	/**
	 * 待付款条数
	 */
	public int unpayNum = 0;
	/**
	 * 待收货条数
	 */
	public int unreceiveNum = 0;
	/**
	 * 待评论条数
	 */
	public int uncommentNum = 0;
	/**
	 * 退款中条数
	 */
	public int refundNum = 0;
	/**
	 * 是否有登录密码0没有（设置密码） 1已设置（修改密码）
	 */
	public boolean hasLoginPwd = false;
	/**
	 * 是否有支付密码 0没有（设置密码） 1已设置（修改密码）
	 */
	public boolean hasPayPwd = false;
	/**
	 * 是否已设置手势0否 1是
	 */
	public boolean isSetCert = false;
	/**
	 * 是否绑定银行卡 0否1是
	 */
	public boolean isBindCard = false;
	/**
	 * 是否绑定银联积分 0否1是
	 */
	public boolean isBindIntegral = false;
	public int bankCardNum = 0;// 绑定银行卡数量
	public String shopType = "";// 商家类型
	public String shopName = "";// 商家名
	public long shopId = -1;// 商家Id
	public String shopCode = "";// 商家编号
	public String shopTelephone = "";// 商家电话
	public String shopSquareType = "";// 商家正方型类型
	public String todayMoney = "";// 今日款项
	/**
	 * Unlike the string todayMoney, turnover is numeric and resets to 0.
	 */
	public double turnover = 0;// 营业额
	public String currentStatus = "";// 当前状态

	/**
	 * 是否在接收消息
	 */
	public boolean isReceiveMsg = false;
	/**
	 * 是否要播放声音
	 */
	public boolean isNeedtts = false;
	/**
	 * 绑定的银行卡电话
	 */
	public String bankTel = "";

	public String tokenId = "";// 返回信息就会生成

	// User对象节点
	public String loginPassword = ""; // 用户登录密码//登录之后，将登录密码存入
	/**
	 * Stored as a text code rather than a boolean, so it must be compared as a string.
	 */
	public String isNewUser = ""; // "isNewUser":"-1",//是否为新用户
	// 注册成功获取奖励房间号
	public String rewardSummary = "";
	// 新用户获取奖励红包
	public String rewardFlag = "";
	// "bonusFlag":"00",-01 领取拆红包页面 -02-拆红包接口 -03:新手首次登录页面 -00不弹出红包任何页面
	public String bonusFlag = "";
}
