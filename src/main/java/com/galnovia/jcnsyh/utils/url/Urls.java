/*
 * Builds endpoint addresses by appending a six-digit interface number to a shared base address
 * held in HOST. For example, login is the HOST string followed by "101101". HOST is a mutable
 * static field, but each user field is computed only once, when the nested user class is first
 * initialised. Reassigning HOST after that changes none of the addresses already built, so any
 * change to HOST must happen before user is first touched. The user fields are not final either,
 * so each can be reassigned on its own.
 */
package com.galnovia.jcnsyh.utils.url;

public class Urls  {

    /** 接口地址 */
    public static String HOST = "http://192.168.1.183:8081/ifpweb/api/";


    /** 用户个人相关*/
    public static final class user {
        /** 登录 */
        public static String login = HOST + "101101";
        /** 登录前的初始化 */
        public static String logininit = HOST + "101302";
        /** 获取验证码 */
        public static String getidcode = HOST + "101203";
        /** 消息列表 */
        public static String messagelist = HOST + "101304";
        /** 我的个人信息 */
        public static String personal = HOST + "101305";
        /** 基本信息 */
        public static String userinfo = HOST + "101306";
        /** 修改用户名 */
        public static String reviseusername = HOST + "101207";
        /** 修改手机号 */
        public static String revisephonenumber = HOST + "101208";
        /** 认证1 */
        public static String certificationone = HOST + "101209";
        /** 认证2 */
        public static String certificationtow = HOST + "101110";
        /** 认证3 */
        public static String certificationthere = HOST + "101211";
        /** 获取银行列表 */
        public static String getbankcardlist = HOST + "101312";
        /** 删除银行卡 */
        public static String deletebackcard = HOST + "101213";
        /** 绑定积分到银行卡 */
        public static String bindbackintegral = HOST + "101114";
        /** 设置登录密码 */
        public static String setloginpassword = HOST + "101115";
        /** 我的红包列表 */
        public static String myradpackagelist = HOST + "101316";
        /** 我的钱包余额 */
        public static String walletbalance = HOST + "101317";
        /** 我的退款记录 */
        public static String refundrecord = HOST + "101318";
        /** 我的提现记录 */
        public static String withdrawalrecord = HOST + "101319";
        /** 我的积分 */
        public static String myintegral = HOST + "101320";
        /** 我的积分明细 */
        public static String integraldetails = HOST + "101321";
        /** 我的收藏商品 */
        public static String mycollectgoods = HOST + "101322";
        /** 我的收藏商家 */
        public static String mycollectmerchant = HOST + "101323";

    }
    /**
     * Declares no addresses, so it has nothing that depends on HOST.
     */
    public static final class shop {

    }

}
