package com.galnovia.jcnsyh.utils.url;

/** 商家模块*/
public interface ShopperUrlsInterface {
	/** 商家交易明细列表*/
	String bussFlow();
	/** 商家钱包-可提现余额
	 */
	String totalSquareMoney();
	/** 钱包明细流水
	 */
	String transFlow();
	/** 钱包提现
	 */
	String maWithdrawDeposit();
	/** 平方明细
	 */
	String listSquareFlow();
	/**一级子账户信息(待提现金额，可提现金额)*/
	String shopMoneyAccountDrawCash(); //WITH
	/**获取商家明细账单*/
	String shopBill();
	/**历史账单*/
	String shopBillHistory();
	/**错误处理*/
	String errorHandle();
	/**获取明细确认*/
	String confirmHandle();
	/**子账户账户明细*/
	String listMoneyFlow();
	/** 查询子账户的交易明细 */
	String childrenMoneyFlow();
	/**
	 * 业务员信息
	 */
	String basicMess();
	/**
	 * 查询提现明细信息
	 */
	String getDepositBillDetail();
}
