package com.galnovia.jcnsyh.utils.url;

/**
 * Each method yields an address string for the life-service payment flow. createFrozenPayment and
 * createFrozenPaymentForCharge carry the same description; tell them apart by name.
 */
public interface LiveUrlsInterface {

    /** 根据子账户类型查询可支配金额 */
    String getAvailableFun();//WITH

    /** 获取缴费账号列表 */
    String getPaymentAccount();//WITH

    /** 根据缴费账号ID获取缴费px */
    String getPaymentAccountByCode();//WITH

    /** 新增、维护缴费账户 */
    String dealPaymentAccount();//WITH

    /** 删除缴费账号 */
    String deletePaymentAccount();//WITH
    /** 生活服务> 分类信息 */
    String getChargeListsByType();//WITH
    /** 生活服务> 分类信息 > 二级分类 */
    String getShopListsByType();//WITH
    /** 生活服务> 分类信息 > 三级分类 */
    String paymentChoosePage();//WITH
    /** 生活服务> 统一缴费页信息 */
    String paymentInfoByCharge();//WITH
    /** 生活服务> 缴费账户信息页信息 */
    String paymentInfoByUserID();//WITH
    /** 用户确认支付金额信息 */
    String createFrozenPayment();//WITH
    /** 提交支付信息---> 生活服务页面信息 */
    String payPayment(); //新版
    /** 用户确认支付金额信息 */
    String createFrozenPaymentForCharge();//WITH

    /** 查询缴费交易记录 */
    String queryPaiedPayment(); //WITH

    /** 生活服务> 支付成功信息页 */
    String paymentSuccessPage(); //WITH
}
