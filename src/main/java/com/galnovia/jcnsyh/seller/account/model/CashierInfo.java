/*
 * Plain holder for a cashier's name and phone, kept as public fields with no behavior.
 */
package com.galnovia.jcnsyh.seller.account.model;

/**
 * 收银员参数
 */

public class CashierInfo {

    public String name;

    public String phone;

}
