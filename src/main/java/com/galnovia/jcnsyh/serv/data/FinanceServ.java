/*
 * Declares a service class for finance products that only passes its Context to BaseServ.
 */
package com.galnovia.jcnsyh.serv.data;

import android.content.Context;

import com.galnovia.jcnsyh.serv.BaseServ;

/**
 * 金融产品Serv
 */
public class FinanceServ extends BaseServ {

	public FinanceServ(Context context) {
		super(context);
	}
}
