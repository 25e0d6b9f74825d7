/*
 * Groups the mall product kinds as static nested Serializable classes. Each subclass inherits
 * Product's id, code and name, and only EcBankList adds a field, productType. Separate subclasses
 * let callers tell product kinds apart by type even though they share the same fields.
 */
package com.galnovia.jcnsyh.model;

import java.io.Serializable;

/**
 * 金融商城的各类产品，申请页按产品类型取用
 */
public class FinanceMallBeans {

	/** 产品的共同字段 */
	public static class Product implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id;
		public String code;
		public String name;
	}

	/** 贷款 */
	public static class Loans extends Product {
		private static final long serialVersionUID = 1L;
	}

	/** 信用卡 */
	public static class Cards extends Product {
		private static final long serialVersionUID = 1L;
	}

	/** 存款 */
	public static class Deposits extends Product {
		private static final long serialVersionUID = 1L;
	}

	/** 保险 */
	public static class Insurances extends Product {
		private static final long serialVersionUID = 1L;
	}

	/** 电子银行 */
	public static class EcBankList extends Product {
		private static final long serialVersionUID = 1L;
		/** 产品类型 */
		public String productType;
	}
}
