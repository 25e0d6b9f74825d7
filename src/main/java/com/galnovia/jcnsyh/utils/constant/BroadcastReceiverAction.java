/*
 * Four public string constants, named as broadcast receiver actions; three are dotted
 * package-style names and one is a plain word.
 */
package com.galnovia.jcnsyh.utils.constant;

/** 广播接收器Action */
public class BroadcastReceiverAction {
    public static final String MAINACTIVITY_ACTION = "MainActivity";
    public static final String PAY_ACTION = "com.galnovia.jcnsyh.pay.ui.PayActivity";
    public static final String PUSHMONEY = "com.galnovia.jcnsyh.seller.ui";
    public static final String COMMON_FRGM_ATY = "com.galnovia.jcnsyh.common.ui.CommonFrgmAty";
}
