package com.galnovia.jcnsyh.model;

/**
 * 确认订单、选择抵扣时用到的数据，由接口 JSON 以 Gson 解析。
 * 内部类为非静态，调用方以 cob.new Xxx() 创建。
 */
public class ConfirmOrderBeans {

	/** 收货地址 */
	public class Address {
		public String id;
		public String name;
		public String contactTelephone;
		public String province;
		public String city;
		public String area;
		public String address;
	}

	/** 商品 */
	public class Goods {
		public String name;
		/** 商品类别，1 为实物（需收货地址） */
		public String goodsCategory;
		/** 实际售价 */
		public String realPrice;
		public String shopId;
		public String bankCode;
	}

	/** 电子钱包账户 */
	public class MoneyAccount {
		public String code;
		/** 可用余额 */
		public String availMoney;
	}

	/** 积分账户 */
	public class ScoreAccount {
		public String id;
		public String code;
		/** 可用积分 */
		public String availScore;
	}

	/** 红包 */
	public class Bonus {
		public String id;
		public String code;
		public String bonusName;
		/** 面值 */
		public String parValue;
		/** 红包类型，01 普通红包，02 银杉红包 */
		public String bonusType;
		/** 满多少元可用 */
		public String consumeAmount;
	}

	/** 提交订单的支付信息，以 Gson 转成 JSON 随订单提交 */
	public class PayInfo {
		public String ShopId;
		public String goodsCategory;
		/** 现金支付金额 */
		public String cashPayMoney;
		public String bankCode;
		public String scoreBankCode;
		/** 积分支付数 */
		public String payScore;
		public String scoreAccountId;
		public String scoreAccountCode;
		/** 积分支付金额 */
		public String scorePayMoney;
		public String scoreRate;
		public String bonusCodes;
		public String bonusValues;
		public String pfBonusCodes;
		public String pfBonusValues;
		public String bonusPayMoney;
		public String pfBonusPayMoney;
		public String deviceType;
		/** 电子钱包支付金额 */
		public String virtualPayMoney;
		public String vaccountCode;
		/** 是否购物车下单 */
		public boolean cartOrder;
	}
}
