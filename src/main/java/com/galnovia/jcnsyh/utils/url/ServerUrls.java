/*
 * Holds the request addresses the app uses, grouped into nested static classes by area: account,
 * user, messages, H5 pages, cards, orders, shops, coupons, goods, addresses, trade and files.
 * Nearly every address joins the mutable static baseUrl with a path and, most often, a suffix; the
 * two upload and picture entries in FileUrls use fileBaseUrl instead, and errorPage points at a
 * local asset. These joins run in each nested class's static initializer, so a nested class keeps
 * the base value that was current when it was first initialized. Later changes to baseUrl do not
 * reach classes that are already initialized. For that reason baseUrl and fileBaseUrl must be
 * assigned before any nested field is first read, and every field stays non-final and can be
 * reassigned on its own.
 */
package com.galnovia.jcnsyh.utils.url;

/**
 * 服务器地址管理类
 * 
 */
public class ServerUrls {
	/** 访问后台基础地址 */
	public static String baseUrl = "";
	/** 访问文件服务器基础地址 */
	public static String fileBaseUrl = "";

	// ///////////////////////////////后缀//////////////////////////////
	private static String appSuffix = ".app";
	/**
	 * Both suffixes are private to the outer class but are read by the nested classes'
	 * initializers. Reading a non-final static field initializes ServerUrls first, so the suffixes
	 * are already set when a nested class uses them. appSuffix ends the "/api/..." service paths;
	 * for example, AccountUrls.login becomes baseUrl followed by "/api/102118.app". h5Suffix ends
	 * most H5PageUrls entries, while the ".html" and ".mobile" pages and the local error asset do
	 * not use it. Changing either suffix after a nested class has been initialized has no effect
	 * on that class.
	 */
	private static String h5Suffix = ".h5";

	// ///////////////////////////////用户帐户相关访问地址//////////////////////////////////////
	/**
	 * 密码登录、账户地址收藏地址管理类
	 */
	public static final class AccountUrls {

		/** 密码登录 */
		public static String login = baseUrl + "/api/102118" + appSuffix;
		/** 退出登录 */
		public static String logout = baseUrl + "/api/102335" + appSuffix;
		/** 生成收款二维码 */
		public static String createQrCode = baseUrl + "/api/createQrCode" + appSuffix;
		/** 查询收款二维码支付状态 */
		public static String queryQrPayStatus = baseUrl + "/api/queryQrPayStatus" + appSuffix;
	}

	/**
	 * 用户信息相关地址管理类
	 */
	public static final class UserUrls {

		/** 查询用户信息 */
		public static String queryUsersIfo = baseUrl + "/api/102334" + appSuffix;
		/** 修改用户头像 */
		public static String updateUsersHead = baseUrl + "/api/102116" + appSuffix;
		/** 修改用户手机号 */
		public static String updateUsersMobile = baseUrl + "/api/102117" + appSuffix;
		/** 查询商户优惠券列表 */
		public static String couponList = baseUrl + "/api/couponList" + appSuffix;
		/** 新增商户优惠券 */
		public static String couponAdd = baseUrl + "/api/couponAdd" + appSuffix;
		/** 作废商户优惠券 */
		public static String couponCancel = baseUrl + "/api/couponCancel" + appSuffix;
	}

	/**
	 * 消息相关地址管理类
	 * 
	 */
	public static final class MessageUrls {

		/** 查询消息列表 */
		public static String queryMsgList = baseUrl + "/api/102114" + appSuffix;
		/** 修改消息阅读状态 */
		public static String updateMsgStatus = baseUrl + "/api/102332" + appSuffix;
		/** 查询会员营销发布记录 */
		public static String publishListUrl = baseUrl + "/api/publishList" + appSuffix;
		/** 提交会员营销发布 */
		public static String publishSubmitUrl = baseUrl + "/api/publishSubmit" + appSuffix;
	}

	// ///////////////////////////////////H5 页面地址////////////////////////////////////////////////
	/**
	 * H5页面地址管理类
	 * 
	 */
	public static final class H5PageUrls {
		/** 联盟商户签到 */
		public static String shopSignPage = baseUrl + "/shopSignPage" + h5Suffix;
		/** 用户注册协议 */
		public static String userAgreementPage = baseUrl + "/userAgreement" + h5Suffix;
		/** 商家帮助页面 */
		public static String shopHelpListPage = baseUrl + "/shop_helpList" + h5Suffix;
		/** 微信绑定页面 */
		public static String bindWechatTempPage = baseUrl + "/html/bindWechatTemp.html";
		/** 年度账单页面 */
		public static String annualBillPage = baseUrl + "//html/annualBill.html";
		/** 加载错误页面 */
		public static String errorPage = "file:///android_asset/error.html";
		/** 用户帮助页面 */
		public static String helpPage = baseUrl + "/help" + h5Suffix;
		/** 银行自助缴费协议 */
		public static String bankSelfServiceAgreementPage = baseUrl + "/bankSelfServiceAgreement" + h5Suffix;
		/** 用户服务协议 */
		public static String serviceAgreementPage = baseUrl + "/serviceAgreement" + h5Suffix;
		/** 用户帮助页面 */
		public static String liveServiceHelperPage = baseUrl + "/liveServiceHelper" + h5Suffix;
		/** 本地服务首页 */
		public static String cityServicePage = baseUrl + "/cityService" + h5Suffix;
		/** c币积分交易规则页面 */
		public static String scoreRulePage = baseUrl + "/scoreRule" + h5Suffix;
		/** 交易明细页面 */
		public static String refundDetailPage = baseUrl + "/refundDetail.mobile";
		/** 回馈金页面 */
		public static String regiftBonusPage = baseUrl + "/regiftBonusPage" + h5Suffix;
		/** 会员卡用户协议页面 */
		public static String vipCardDetailPage = baseUrl + "/vipCardDetailPage" + h5Suffix;
		/** 会员卡帮助页面 */
		public static String vipCardHelpPage = baseUrl + "/vipCardHelp" + h5Suffix;
	}

	// ///////////////////////////////////银行卡管理////////////////////////////////////////////////
	/**
	 * 银行卡地址管理类
	 * 
	 */
	public static final class CardUrls {
		/** 查询银行卡列表请求地址 */
		public static String queryBankCardList = baseUrl + "/api/103354" + appSuffix;
		/** 添加储蓄卡绑定 */
		public static String addDebitCard = baseUrl + "/api/103351" + appSuffix;
		/** 添加信用卡绑定 */
		public static String addCreditCard = baseUrl + "/api/103352" + appSuffix;
		/** 解除银行卡绑定 */
		public static String removeBankCard = baseUrl + "/api/103355" + appSuffix;
		/** 查询银行列表请求地址 */
		public static String listCardBankEntity = baseUrl + "/api/103353" + appSuffix;
		/** 发送绑信用卡验证码 */
		public static String sendCaptcha = baseUrl + "/api/103252" + appSuffix;
		/** 查询银行卡预留手机号 */
		public static String craditPhonoCover = baseUrl + "/api/103356" + appSuffix;
		/** 发送提现验证码 */
		public static String sendReflectVerify = baseUrl + "/api/103251" + appSuffix;
		/** 查询储蓄卡绑定银行列表 */
		public static String getBoundDebitBankCardList = baseUrl + "/api/103151" + appSuffix;
		/** 维护信用卡预留手机号 */
		public static String creditPhoneDelivery = baseUrl + "/api/103254" + appSuffix;
		/** e财富产品列表 */
		public static String productList = baseUrl + "/api/productList" + appSuffix;
		/** e财富签约 */
		public static String signContract = baseUrl + "/api/signContract" + appSuffix;
		/** e财富持有存单 */
		public static String depositBills = baseUrl + "/api/depositBills" + appSuffix;
		/** e财富支取记录（可按存单号depositCode查询） */
		public static String withdrawRecordList = baseUrl + "/api/withdrawRecordList" + appSuffix;

	}

	// /////////////////////////////////订单管理/////////////////////////////////////////////////
	/**
	 * 订单地址管理类
	 * 
	 */
	public static final class OrderUrls {
		/** 获取订单信息或支付请求地址 */
		public static String orderInfoOrPay = baseUrl + "/api/102101" + appSuffix;
		/* 获取统计金额请求地址 */
		public static String queryGatherAmountRequest = baseUrl + "/api/102337" + appSuffix;
		/* 获取订单首页信息请求地址 */
		public static String queryOrderHomeRequest = baseUrl + "/api/102306" + appSuffix;
		/* 营业中心获取订单信息或支付请求地址 */
		public static String queryOrderInfoRequest = baseUrl + "/api/102102" + appSuffix;
		/* 获取订单状态请求地址 */
		public static String queryOrderStatusRequest = baseUrl + "/api/102307" + appSuffix;
		/* 获取三方购物订单统计信息请求地址 */
		public static String queryOrherOrderGatherRequest = baseUrl + "/api/102341" + appSuffix;
		/* 获取日常服务类型缴费信息请求地址 */
		public static String queryServiceTypePaymentRequest = baseUrl + "/api/102311" + appSuffix;
		/* 获取热门城市信息请求地址 */
		public static String queryHotCityRequest = baseUrl + "/api/116105" + appSuffix;
		/* 获取县市地区信息更新请求地址 */
		public static String queryAreaRequest = baseUrl + "/api/102313" + appSuffix;
		/* 查询上一次缴费信息请求地址 */
		public static String queryPreviousPaymentRequest = baseUrl + "/api/102312" + appSuffix;
		/* 查询缴费账单请求地址 */
		public static String queryPaymentBillRequest = baseUrl + "/api/102314" + appSuffix;
		/* 查询物业缴费信息请求地址 */
		public static String queryLiveServicePaymentRequest = baseUrl + "/api/102309" + appSuffix;
		/* 获取订单详细信息请求地址 */
		public static String queryOrderDetailRequest = baseUrl + "/api/102103" + appSuffix;
		/* 业务中心订单详情 */
		public static String queryOrderInfo = baseUrl + "/api/102103" + appSuffix;
		/* 获取物业账单信息请求地址 */
		public static String queryLiveServiceBillRequest = baseUrl + "/api/102310" + appSuffix;
		/* 开通业主互助请求地址 */
		public static String openHomeOwnerServiceRequest = baseUrl + "/api/102316" + appSuffix;
		/* 打印纸质账单信息请求地址 */
		public static String printPaperBillRequest = baseUrl + "/api/102317" + appSuffix;
		/* 修改手机开通状态地址 */
		public static String changePhoneOpenStatusRequest = baseUrl + "/api/102318" + appSuffix;
		/* 订单操作请求地址 */
		public static String orderOperationRequest = baseUrl + "/api/102104" + appSuffix;
		/* 加载订单明细请求地址 */
		public static String queryOrderDetailRequestV2 = baseUrl + "/api/102323" + appSuffix;
		/* 加载订单明细子项请求地址 */
		public static String queryOrderDetailSubItemRequest = baseUrl + "/api/102323" + appSuffix;
		/* 加载三方购物订单详情请求地址 */
		public static String queryOherOrderDetailRequest = baseUrl + "/api/102324" + appSuffix;
		/* 加载订单明细请求地址 */
		public static String queryOrderDetailNoTrueRequest = baseUrl + "/api/102325" + appSuffix;
		/* 加载订单用户信息请求地址 */
		public static String queryOrderUserInfoRequest = baseUrl + "/api/102112" + appSuffix;
		/* 修改订单通知状态请求地址 */
		public static String changeOrderNoticeStatusRequest = baseUrl + "/api/102319" + appSuffix;
		/* 获取订单状态信息数目请求地址 */
		public static String queryOrderStatusCountRequest = baseUrl + "/api/102327" + appSuffix;
		/* 业务中心组合支付获取订单信息或支付 */
		public static String groupPayOrder = baseUrl + "/api/102106" + appSuffix;
		/* 业务中心撤销订单 */
		public static String formdelete = baseUrl + "/api/102339" + appSuffix;
		/* 营业中心组合下单情况查询 */
		public static String paymentResultQuery = baseUrl + "/api/102107" + appSuffix;
		/** 重新支付 */
		public static String repayOrder = baseUrl + "/api/102123" + appSuffix;
		/** 上一次订单 */
		public static String lastOrderList = baseUrl + "/api/102308" + appSuffix;
		/** 重新支付 */
		public static String againPay = baseUrl + "/api/102105" + appSuffix;
		/** 业务中心订单推送到生活 */
		public static String cdPLiveSup = baseUrl + "/api/102326" + appSuffix;
		/**生活订单推送到商城*/
		public static String livePushMall = baseUrl + "/api/102321" + appSuffix;
		/**商城订单推线到生活*/
		public static String mallToLiveOrder = baseUrl + "/api/102320" + appSuffix;
		/**生活推送订单到商城*/
		public static String liveToMallOrder = baseUrl + "/api/102322" + appSuffix;
		/**修改商家平台订单状态*/
		public static String changeShopOrderStatus = baseUrl + "/api/102315"+appSuffix;
		/** 物业缴费信息缓存查询订单请求地址 */
		public  static String changeOrderNoticeStatus = baseUrl +"/api/102333" +appSuffix;
		/** 重新支付 */
		public static String againPayShop = baseUrl + "/api/102110" + appSuffix;
		/** 业务中心撤销订单 */
		public static String formdeleteMall = baseUrl + "/api/102111" + appSuffix;
		/** 更改确认收货 (微信的签收)*/
		public static String orderSign = baseUrl + "/api/102109" + appSuffix;
		/** 路由订单 地址*/
		public static String routOrder = baseUrl + "/api/106301" + appSuffix;
		/** 查询路由信息 */
		public static String queryRoutInfo = baseUrl + "/api/106201" + appSuffix;
		/**
		 * Built the same way as its neighbours, using code 102120. Like every field here, its
		 * value is fixed when OrderUrls is first initialized, so a later change to baseUrl is not
		 * reflected unless this field is reassigned.
		 */
		public static String queryRoutCB = baseUrl + "/api/102120" + appSuffix;
		/** 用户订单详情查询/商家平台订单详情查询 */
		public static String querysOrderDetail = baseUrl + "/api/102115" + appSuffix;
		/** h5全能签报销信息地址 */
		public static String reimOrderJson = baseUrl + "/api/108304" + appSuffix;
		/** 修改和查询 支付方式 */
		public static String paywayMan = baseUrl + "/api/102336" + appSuffix;
		/** 分享 */
		public static String shareUrl = baseUrl + "/api/101230" + appSuffix;
		/** 修改预约信息 */
		public static String changeBookInfo = baseUrl + "/api/109301" + appSuffix;
		/** 查询预约服务信息 */
		public static String appointmentService = baseUrl + "/api/109302" + appSuffix;
		/** 查询预约发货方式 */
		public static String checkBookShipping = baseUrl + "/api/109101" + appSuffix;
		/**
		 * Separate from appointmentService above. This field uses code 105201, while
		 * appointmentService uses 109302, so callers must choose the field by its exact name; the
		 * two are not interchangeable.
		 */
		public static String appointmentService1 = baseUrl + "/api/105201" + appSuffix;
		// 生活自动下单查询
		public static String billOrderQuery = baseUrl + "/api/102121" + appSuffix;
		//修改线下支付状态
		public static String liveChangeOrder = baseUrl + "/api/102124" + appSuffix;
		/** 商户首页信息 */
		public static String shopInfo = baseUrl + "/api/shopInfo" + appSuffix;
		/** 商户账户信息 */
		public static String USER_INFO = baseUrl + "/api/userInfo" + appSuffix;
		/** 交易提醒开关 */
		public static String TRADE_TIP_SWITCH = baseUrl + "/api/tradeTipSwitch" + appSuffix;
		/** 消息推送开关 */
		public static String PUSH_SWITCH = baseUrl + "/api/pushSwitch" + appSuffix;
		/** 查询商户合同 */
		public static String CONTRACT = baseUrl + "/api/contract" + appSuffix;
		/** 查询签约授权状态 */
		public static String signAuthQuery = baseUrl + "/api/signAuthQuery" + appSuffix;
		/** 商户注册 */
		public static String register = baseUrl + "/api/register" + appSuffix;
		/** 推广机构列表 */
		public static String organizeList = baseUrl + "/api/organizeList" + appSuffix;
		/** 平台商户列表 */
		public static String platShops = baseUrl + "/api/platShops" + appSuffix;
		/** 收银台消费流水 */
		public static String CASHIER_CONSUME_LIST = baseUrl + "/api/cashierConsumeList" + appSuffix;
		/** 收银员列表 */
		public static String cashierListUrl = baseUrl + "/api/cashierList" + appSuffix;
		/** 经营分析 */
		public static String SELLER_SALES_ANALYSIS = baseUrl + "/api/sellerSalesAnalysis" + appSuffix;
		/** 电子钱包流水 */
		public static String walletFlowList = baseUrl + "/api/walletFlowList" + appSuffix;
		/** 子商户列表 */
		public static String SUB_SHOP_LIST = baseUrl + "/api/subShopList" + appSuffix;
		/** 子商户流水 */
		public static String SUB_SHOP_FLOW = baseUrl + "/api/subShopFlow" + appSuffix;
		/** 商户订单数量统计 */
		public static String sellerOrderNum = baseUrl + "/api/sellerOrderNum" + appSuffix;
		/** 商户订单列表 */
		public static String sellerOrderList = baseUrl + "/api/sellerOrderList" + appSuffix;
		/** 扫码收款（被扫） */
		public static String scanCodePay = baseUrl + "/api/scanCodePay" + appSuffix;
		/** 发送签约验证码 */
		public static String sendSignCode = baseUrl + "/api/sendSignCode" + appSuffix;
	}

	// /////////////////////////////////商户管理/////////////////////////////////////////////////
	/**
	 * 商户地址管理类
	 * 
	 */
	public static final class ShopUrls {
		/** 查询商户列表请求地址 */
		public static String queryShopInfoList = baseUrl + "/api/103301" + appSuffix;
		/** 新增商户请求地址 */
		public static String addShopInfo = baseUrl + "/api/103101" + appSuffix;
		/** 商家免密获取商家编号 */
		public static String openKeyInfoService = baseUrl + "/api/103307" + appSuffix;
		/** 获取商家首页待报单数量 */
		public static String getReportCount = baseUrl + "/api/103315" + appSuffix;
		/** 修改商户请求地址 */
		public static String updateShopInfo = baseUrl + "/api/103102" + appSuffix;
		/** 查询商户可提现金额 */
		public static String getShopAmount = baseUrl + "/api/103305" + appSuffix;
		/** 商户分平分摊 */
		public static String alarmPaymentInfo = baseUrl + "/api/103306" + appSuffix;
		/** 商户扫码支付单 */
		public static String getShopInfo = baseUrl + "/api/103201" + appSuffix;
		/** 反向扫描*/
		public static String showCode =  baseUrl + "/api/103317" + appSuffix;
		/** 集团审核商家支付 */
		public static String closingInfoSP = baseUrl + "/api/103202" + appSuffix;
		/** 更新商家支付方式 */
		public static String updateShopPayWay = baseUrl + "/api/103203" + appSuffix;
		/**商家经营明细年份的查询*/
		public static String queryOperateDetailYear = baseUrl + "/api/103204" + appSuffix;
		/**商家经营明细月份的查询*/
		public static String queryOperateDetailMonth = baseUrl + "/api/103205" + appSuffix;
		/** 商户认证 */
		public static String shopAuthen = baseUrl + "/api/103302" + appSuffix;
		/** 查询商家付款二维码 */
		public static String queryQrCodeForShop = baseUrl + "/api/103208" + appSuffix;
		/** 更新商家付款二维码 */
		public static String updateQrCodeForShop = baseUrl + "/api/103209" + appSuffix;
		/** 商家登陆 */
		public static String shopLogin = baseUrl + "/api/103211" + appSuffix;
		/** 商家搜索附近商家 */
		public static String shopFindNear = baseUrl + "/api/103314" + appSuffix;
		/** 加载商户运营概况 */
		public static String getShopMainSurvey = baseUrl + "/api/103204"+ appSuffix;
		/** 查询商家付款二维码 */
		public static String getPayQrForShop = baseUrl + "/api/103231" + appSuffix;
		/** 退款记录 */
		public static String findHistoryList = baseUrl + "/api/103304" + appSuffix;
		/** 拓展保留接口 */
		public static String extendedReservation = baseUrl + "/api/" + appSuffix;
		/** 最新动态*/
		public static String latestDynamic = baseUrl + "/api/103308" + appSuffix;
		/** 更新入网实时消息 */
		public static String changeOperNetState =  baseUrl + "/api/103310" + appSuffix;
		/** 查询入网实时消息 */
		public static String queryOperNetState = baseUrl + "/api/103311" + appSuffix;
		/** 保留接口(有接口未实现) */
		public static String listShopByOrder = baseUrl + "/api/103312" + appSuffix;
		/** 查询申请入网列表 */
		public static String querySettleList = baseUrl + "/api/103313" + appSuffix;
		/**商家的经营明细*/
		public static String queryOperateDetail = baseUrl + "/api/103314" + appSuffix;
		/** 商户搜索附近商家 */
		public static String searchNearShop = baseUrl + "/api/103309"+ appSuffix;
		/**商家端设置货运方式*/
		public static String shopMakeCargoWay = baseUrl +"/api/103316"+appSuffix;
		/** 商家端运费设置 */
		public static String shopCargoSet = baseUrl +"/api/"+appSuffix;
		/**商家端查询绑卡列表*/
		public static String shopCardList = baseUrl +"/api/103103"+appSuffix;
		/**商家端查看申请结算银行信息*/
		public static String shopCard = baseUrl + "/api/103104"+appSuffix;
	}

	// ///////////////////////////////////优惠券相关///////////////////////////////////////////////
	public static final class CouponUrls {
		/** 查询用户可用优惠券 */
		public static String queryCanUseCouponRequest = baseUrl + "/api/106303" + appSuffix;
		/** 查询用户优惠券列表 */
		public static String queryUserCouponRequest = baseUrl + "/api/106304" + appSuffix;
		/** 领取优惠券 */
		public static String receiveCoupon = baseUrl + "/api/106302" + appSuffix;
		/** 查询商品红包列表 */
		public static String queryCommodityCouponListRequest = baseUrl + "/api/107310" + appSuffix;
		/** 批量领取商家优惠券 */
		public static String batchReceive = baseUrl + "/api/107310" + appSuffix;

	}

	// ///////////////////////////////////商品管理////////////////////////////////////////////////
	/**
	 * 商品地址管理类
	 * 
	 */
	public static final class GoodsUrls {
		/** 查询收货方式请求地址 */
		public static String queryReceiveMethodList = baseUrl + "/api/107301" + appSuffix;
		/** 保存城市常用商品请求地址 */
		public static String addCityCommonGoods = baseUrl + "/api/107202" + appSuffix;
		/** 获取常用城市商品列表请求地址 */
		public static String queryCityCommonGoodsPageList = baseUrl + "/api/107203" + appSuffix;
		/** 获取商品详情页面请求地址 */
		public static String queryGoodsDetailRequest = baseUrl + "/api/107304" + appSuffix;
		/* 根据城市编号获取商户分区以及商品信息请求地址 */
		public static String queryShopGoods1PageListRequest = baseUrl + "/api/107205" + appSuffix;

		/* 根据商户编号获取商品信息列表请求地址 */
		public static String queryShopGoods2PageListRequest = baseUrl + "/api/107306" + appSuffix;

		/* 获取商家商品分类信息请求地址 */
		public static String queryShopGoodTypeRequest = baseUrl + "/api/107307" + appSuffix;

		/* 获取商品详情信息请求地址 */
		public static String queryGoodDetailRequest = baseUrl + "/api/107308" + appSuffix;

		/* 根据价格区间查询规格请求地址 */
		public static String queryGoodSpecificationRequest = baseUrl + "/api/107309" + appSuffix;

		/** 根据条件获取商品详情列表 */
		public static String queryCommodityForListRequest = baseUrl + "/api/107310" + appSuffix;

		/* 查询商品分类请求地址 */
		public static String queryShopProductTypeRequest = baseUrl + "/api/106305" + appSuffix;

		/* 业务中心可购商品查询请求地址 */
		public static String queryBusinessCommodityRequest = baseUrl + "/api/106202" + appSuffix;
	}

	// //////////////////////////////////地址管理//////////////////////////////////////////////////
	/**
	 * 地址管理地址管理类
	 * 
	 */
	public static final class AddressUrls {
		/** 保存地址请求地址 */
		public static String addAddressRequest = baseUrl + "/api/102301" + appSuffix;
		/** 修改地址请求地址 */
		public static String updateAddressRequest = baseUrl + "/api/102302" + appSuffix;
		/** 查询地址列表请求地址 */
		public static String queryAddressListRequest = baseUrl + "/api/102108" + appSuffix;
		/** 删除地址请求地址 */
		public static String removeAddressRequest = baseUrl + "/api/102303" + appSuffix;
		/** 设置默认地址请求地址 */
		public static String setDefaultAddressRequest = baseUrl + "/api/102304" + appSuffix;
		/** 设置物业地址请求地址 */
		public static String setLiveAddressRequest = baseUrl + "/api/102305" + appSuffix;
		/* 获取用户常用地址的请求地址 */
		public static String queryUserCommonAddressRequest = baseUrl + "/api/102328" + appSuffix;
	}

	// //////////////////////////////////交易管理//////////////////////////////////////////////////
	/**
	 * 交易地址管理类
	 * 
	 */
	public static final class TradeUrls {

		/** 支付请求地址 */
		public static String payRequest = baseUrl + "/api/101101" + appSuffix;
		/** 加载支付方式请求地址 */
		public static String queryPayWayRequest = baseUrl + "/api/101302" + appSuffix;
		/* 获取余额信息请求地址 */
		public static String queryAccountBalanceRequest = baseUrl + "/api/101304" + appSuffix;
		/* 获取积分信息请求地址 */
		public static String queryIntegralRequest = baseUrl + "/api/101305" + appSuffix;
		/* 获取c币信息请求地址 */
		public static String queryCCionRequest = baseUrl + "/api/101306" + appSuffix;
		/* 加载交易明细信息请求地址 */
		public static String queryTradeDetailsRequest = baseUrl + "/api/101207" + appSuffix;
		/* 转账请求地址 */
		public static String turnCoinRequest = baseUrl + "/api/101208" + appSuffix;
		/* 交易授权请求地址 */
		public static String tradeAwardRequest = baseUrl + "/api/101209" + appSuffix;
		/* 加载账户信息请求地址 */
		public static String queryAccountInfoRequest = baseUrl + "/api/101110" + appSuffix;
		/* 获取充值成功后金额请求地址 */
		public static String queryChargeInfoRequest = baseUrl + "/api/101211" + appSuffix;
		/* 详细交易订单遍历查询 */
		public static String tradeDetailList = baseUrl + "/api/101309" + appSuffix;
		/* 修改用户回馈金方式 */
		public static String updateFeedBackWay = baseUrl + "/api/101328" + appSuffix;
		/** 用户账户绑卡 */
		public static String regBindBankCard = baseUrl + "/api/101313" + appSuffix;
		/* 获取积分信息请求地址 */
		public static String queryIntegralRequestV2 = baseUrl + "/api/101213" + appSuffix;
		/* 创建支付流水 */
		public static String createTradeFlow = baseUrl + "/api/101229" + appSuffix;
		/* 预提现 */
		public static String preReflect = baseUrl + "/api/101231" + appSuffix;
		/* 现金转账回馈金 */
		public static String regiftBonus = baseUrl + "/api/101114" + appSuffix;
		/* 加载回馈金与现金转账页面信息 */
		public static String regiftBonusDetail = baseUrl + "/api/101115" + appSuffix;
		/* 根据模板加载交易明细信息请求地址 */
		public static String queryTradeDetailForTemp = baseUrl + "/api/101316" + appSuffix;
		/* 根据模板加载交易信息请求地址 */
		public static String queryTradeForTemp = baseUrl + "/api/101317" + appSuffix;
		/* 查询模版列表 */
		public static String queryTempList = baseUrl + "/api/101318" + appSuffix;
		/* 查询指定模版 */
		public static String queryTempPoint = baseUrl + "/api/101319" + appSuffix;
		/* 新建模版 */
		public static String addTemp = baseUrl + "/api/101320" + appSuffix;
		/* 删除模版 */
		public static String delTemp = baseUrl + "/api/101321" + appSuffix;
		/* 修改模版 */
		public static String updateTemp = baseUrl + "/api/101322" + appSuffix;
		/* 查询模版详情 */
		public static String queryTempInfo = baseUrl + "/api/101323" + appSuffix;
		/* 邮件验证 */
		public static String emailOperate = baseUrl + "/api/101325" + appSuffix;
		/**中转查询在途流水*/
		public static String queryFlowEventForTransfer = baseUrl + "/api/101126" + appSuffix;
		/** 直付通查询在途流水信息 */
		public static String queryAlipayDirectStatus = baseUrl + "/api/101327" + appSuffix;
	}

	// //////////////////////////////////文件上传//////////////////////////////////////////////////
	/**
	 * 通用及文件上传地址管理类
	 * 
	 */
	public static final class FileUrls {

		/** 验证短信 */
		public static String queryVerifySMS = baseUrl + "/api/101203" + appSuffix;
		/** 绑定手机号验证码 */
		public static String sengBindPhoneVerify = baseUrl + "/api/101324" + appSuffix;
		/** 查询商家商户附近商家 */
		public static String findNearShop = baseUrl + "/api/103303" + appSuffix;
		/** 获取服务器时间 */
		public static String findServiceTime = baseUrl + "/api/108305" + appSuffix;
		/** 信用卡绑定提交 */
		public static String craditCommitTransMsg = baseUrl + "/api/101132" + appSuffix;
		/** 获取默认头像 */
		public static String getDefaultIcon = baseUrl + "/api/102119" + appSuffix;
		/** 当前版本更新信息 */
		public static String versionUpDate = baseUrl + "/api/102122" + appSuffix;
		/** 请求入口地址 */
		public static String postPicToServer = fileBaseUrl + "/wc_tempFileUpload.dofile";

		/** 获取图片url */
		public static String picUrl = fileBaseUrl + "/authId.port";
		
		/** 检查本地配置与服务端登记是否一致的地址 */
		public static String appConfigCheck = baseUrl+"/api/111118"+ appSuffix;
		
		/* 获取用户头像地址*/
		public static String findUserInfo = baseUrl +"/api/108303" + appSuffix;
		/*微信扫码取消订单 生活服务缴费*/
		public static String wechatCancelOrder = baseUrl+"/api/116315" + appSuffix;
		/** 城市列表 */
		public static String cityList = baseUrl + "/api/cityList" + appSuffix;
		/** 区域（商圈）列表 */
		public static String areaList = baseUrl + "/api/areaList" + appSuffix;
	}

}
