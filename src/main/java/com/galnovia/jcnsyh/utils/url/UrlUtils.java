/*
 * Turns endpoint names into full addresses on a single stateless instance. Every public instance
 * method ends in url, either directly or through query. url reads ServerUrls.baseUrl, strips a
 * leading underscore through plain, and joins the base, a slash, the path and .app. A smaller
 * group goes through query, which adds ?appType=ANDROID so callers can continue with &. The
 * methods differ only in their path string, and some paths do not match the method name, so the
 * string in the code is what counts.
 */
package com.galnovia.jcnsyh.utils.url;

/**
 * 旧接口（http/HttpServ、HttpThread）地址。
 * 每个方法返回 旧接口基础地址 + "/方法名.app"（首字母小写）。基础地址每次由 ServerUrls.baseUrl
 * 现取，去掉前缀"_"（HttpThread 不会去除它），所以测试配置 MY_TEST_CONFIG 改了 baseUrl 之后，
 * 两套接口指向同一服务器。调用方直接以"&"续接参数的地址已带上"?appType=ANDROID"。
 */
public class UrlUtils {
	private static final String SUFFIX = ".app";
	/**
	 * Created on first use by getInstance and never replaced. The object has no fields, so every
	 * instance behaves the same.
	 */
	private static UrlUtils instance;

	private UrlUtils() {
	}

	public static UrlUtils getInstance() {
		if (instance == null) {
			instance = new UrlUtils();
		}
		return instance;
	}

	/**
	 * 去掉地址前的"_"标记（它表示按 head、body 格式封装参数，只有 HttpHelper 认得）
	 */
	public static String plain(String url) {
		// Only one leading underscore is removed: a base of "_B" gives "B", while "B" and null
		// come back unchanged.
		if (url != null && url.startsWith("_")) {
			return url.substring(1);
		}
		return url;
	}

	private String url(String path) {
		// Example: base "_B" and path "payOrder" give "B/payOrder.app".
		return plain(ServerUrls.baseUrl) + "/" + path + SUFFIX;
	}

	// 调用方以"&"续接参数的地址
	private String query(String path) {
		// Example: "shopDetail" gives "B/shopDetail.app?appType=ANDROID", so further parameters
		// must start with &.
		return url(path) + "?appType=ANDROID";
	}

	// ///////////////////////////////用户、登录//////////////////////////////
	public String LoginPerson() {
		// The path starts in lowercase (loginPerson) while the method name starts in uppercase.
		// The same holds for every capitalized method in this class.
		return url("loginPerson");
	}

	public String UserAccount() {
		return url("userAccount");
	}

	public String userCertCheck() {
		return url("userCertCheck");
	}

	public String bindCardFun() {
		// The path is bindUserBankCard, which differs from the method name.
		return url("bindUserBankCard");
	}

	public String removeBankCard() {
		return url("removeBankCard");
	}

	public String bankCardList() {
		return url("bankCardList");
	}

	public String getBindSaCombineUserInfo() {
		return url("getBindSaCombineUserInfo");
	}

	public String bindSaCombineUser() {
		return url("bindSaCombineUser");
	}

	public String bonusMain() {
		return url("bonusMain");
	}

	public String getBankInfo() {
		return url("getBankInfo");
	}

	public String bankWebSite() {
		return url("bankWebSite");
	}

	public String getCheckUpdatePushId() {
		return url("getCheckUpdatePushId");
	}

	public String setPushMsgFlag() {
		return url("setPushMsgFlag");
	}

	public String updateMsgStatus() {
		return url("updateMsgStatus");
	}

	public String favoriteManage() {
		return url("favoriteManage");
	}

	public String isFavorite() {
		return url("isFavorite");
	}

	// ///////////////////////////////首页、商户、订单//////////////////////////////
	public String getHomeData() {
		return url("getHomeData");
	}

	public String GetBankActivityList() {
		return url("getBankActivityList");
	}

	public String shopMainList() {
		return url("shopMainList");
	}

	public String shopDetail() {
		// A query address: the result already carries appType=ANDROID, so callers append
		// parameters with &.
		return query("shopDetail");
	}

	public String shopGoods() {
		// Also a query address, like shopDetail.
		return query("shopGoods");
	}

	public String getOtherVipCard() {
		return url("getOtherVipCard");
	}

	public String findBillDiscountRuleByCode() {
		return url("findBillDiscountRuleByCode");
	}

	public String calculatePayAmt() {
		return url("calculatePayAmt");
	}

	public String createFrozenBillDiscount() {
		return url("createFrozenBillDiscount");
	}

	public String getVipUserBonusAndScore() {
		return url("getVipUserBonusAndScore");
	}

	public String GetUserBonusAndScore() {
		return url("getUserBonusAndScore");
	}

	public String MainGoodsOrderSubmit() {
		return url("mainGoodsOrderSubmit");
	}

	public String getOrderByTradeNo() {
		return url("getOrderByTradeNo");
	}

	public String payOrder() {
		return url("payOrder");
	}

	public String payNoCash() {
		return url("payNoCash");
	}

	public String refundOrderApply() {
		// A query address, unlike the other order and refund paths around it, which have no preset
		// parameter.
		return query("refundOrderApply");
	}

	public String orderRefund() {
		return url("orderRefund");
	}

	public String refundDetail() {
		return url("refundDetail");
	}

	public String uploadGoodsCommentImgs() {
		return url("uploadGoodsCommentImgs");
	}

	// ///////////////////////////////会员卡//////////////////////////////
	public String getVipAccountByShopCode() {
		return url("getVipAccountByShopCode");
	}

	public String getShopVipAccByNo() {
		return url("getShopVipAccByNo");
	}

	public String getVipDeadlineRateByCode() {
		return url("getVipDeadlineRateByCode");
	}

	public String getVipCardInfo() {
		return url("getVipCardInfo");
	}

	public String buyShopVipCard() {
		return url("buyShopVipCard");
	}

	public String vipRecharge() {
		return url("vipRecharge");
	}

	public String getMemberCardRecharge() {
		return url("getMemberCardRecharge");
	}

	public String getVipQrCodeId() {
		return url("getVipQrCodeId");
	}

	public String scanVipQrCodeId2() {
		// The trailing 2 is part of the server path and is sent as written.
		return url("scanVipQrCodeId2");
	}

	public String getConsumeStatusByVipQrCodeId() {
		return url("getConsumeStatusByVipQrCodeId");
	}

	public String userVipCardConsumeDetail() {
		return url("userVipCardConsumeDetail");
	}

	public String userShopVipAccountReciveCfm() {
		return url("userShopVipAccountReciveCfm");
	}

	public String userShopVipAccountReciveReq() {
		return url("userShopVipAccountReciveReq");
	}

	public String vipConsumeSucShare() {
		return url("vipConsumeSucShare");
	}

	public String isCanCommentConsumeList() {
		return url("isCanCommentConsumeList");
	}

	public String updateShopVipCard() {
		return url("updateShopVipCard");
	}

	public String getWithDrawData() {
		return url("getWithDrawData");
	}

	public String vipWithDraw() {
		return url("vipWithDraw");
	}

	public String getDrawCashRecord() {
		return url("getDrawCashRecord");
	}

	public String vipAccountSumMoney() {
		return url("vipAccountSumMoney");
	}

	public String vipCardHelp() {
		return url("vipCardHelp");
	}

	// ///////////////////////////////商家//////////////////////////////
	public String bussFlow() {
		return url("bussFlow");
	}

	public String basicMess() {
		return url("basicMess");
	}

	public String confirmHandle() {
		return url("confirmHandle");
	}

	public String listMoneyFlow() {
		return url("listMoneyFlow");
	}

	public String listSquareFlow() {
		return url("listSquareFlow");
	}

	public String childrenMoneyFlow() {
		return url("childrenMoneyFlow");
	}

	public String maWithdrawDeposit() {
		return url("maWithdrawDeposit");
	}

	public String shopQrCode2() {
		return url("shopQrCode2");
	}

	public String getSanmiao() {
		return url("getSanmiao");
	}

	public String getShopStatisData() {
		return url("getShopStatisData");
	}

	public String getShopInfoData() {
		return url("getShopInfoData");
	}

	/**
	 * The underscore inside shop_help stays, because plain strips only a leading underscore from
	 * the base and never touches paths.
	 */
	public String shop_help() {
		return url("shop_help");
	}

	public String marketingtShopVipCard() {
		return url("marketingtShopVipCard");
	}

	public String shopVipAccounts() {
		return url("shopVipAccounts");
	}

	public String shopVipCardConsumeList() {
		return url("shopVipCardConsumeList");
	}

	public String getShopDepositBill() {
		return url("getShopDepositBill");
	}

	public String shopUser() {
		return url("shopUser");
	}

	public String NewshopGoods() {
		// The goods-list addresses from here through soldUpGoods all use query, so they already
		// carry appType=ANDROID.
		return query("newshopGoods");
	}

	public String NewUnsoldShopGoods() {
		return query("newUnsoldShopGoods");
	}

	public String NewAuditShopGoods() {
		return query("newAuditShopGoods");
	}

	public String SoldOutGoods() {
		return query("soldOutGoods");
	}

	public String SoldUpGoods() {
		return query("soldUpGoods");
	}

	public String NewShopTicket() {
		// Built with url, so unlike the goods lists just above, it has no query string.
		return url("newShopTicket");
	}

	public String refundWxZfbPayBill() {
		return url("refundWxZfbPayBill");
	}

	public String vipConsumeRefund() {
		return url("vipConsumeRefund");
	}

	public String billRefundDiscount() {
		return url("billRefundDiscount");
	}

	// ///////////////////////////////金融//////////////////////////////
	public String loan() {
		// Every finance address from here to the end of the class is built with url and carries no
		// preset parameter.
		return url("loan");
	}

	public String loanDetail() {
		return url("loanDetail");
	}

	public String moneyDetail() {
		return url("moneyDetail");
	}

	public String cardDetail() {
		return url("cardDetail");
	}

	public String InsuranceDetail() {
		return url("insuranceDetail");
	}

	public String KftDetail() {
		return url("kftDetail");
	}

	public String MbDetail() {
		return url("mbDetail");
	}

	public String NbDetail() {
		return url("nbDetail");
	}

	public String posDetail() {
		return url("posDetail");
	}

	public String loanFeedback() {
		return url("loanFeedback");
	}

	public String moneyFeedback() {
		return url("moneyFeedback");
	}

	public String cardFeedback() {
		return url("cardFeedback");
	}

	public String insuranceFeedback() {
		return url("insuranceFeedback");
	}

	public String kftFeedback() {
		return url("kftFeedback");
	}

	public String mbFeedback() {
		return url("mbFeedback");
	}

	public String nbFeedback() {
		return url("nbFeedback");
	}

	public String posFeedback() {
		return url("posFeedback");
	}

	public String UpdateUserApply() {
		return url("updateUserApply");
	}

	public String DeleteUserApply() {
		return url("deleteUserApply");
	}

	public String calculateMortgageForHouse() {
		return url("calculateMortgageForHouse");
	}

	public String countyList() {
		return url("countyList");
	}

	public String queryCommunity() {
		return url("queryCommunity");
	}

	public String queryActivatyProductsType() {
		return url("queryActivatyProductsType");
	}

	public String marketingList() {
		return url("marketingList");
	}

	public String getWardRule() {
		return url("getWardRule");
	}

	/**
	 * The path starts in lowercase (saveLoan), like the other capitalized methods in this class.
	 */
	public String SaveLoan() {
		return url("saveLoan");
	}
}
