/*
 * Opens a product agreement in the app's web page view, using the current top activity as context
 * and the agreement name as the title.
 */
package com.galnovia.jcnsyh.seller.etreasure;

import com.galnovia.jcnsyh.application.BaseApplication;
import com.galnovia.jcnsyh.base.actions.Navigator;

/**
 * 产品协议页：在网页界面打开协议
 */
public class AgreementPage {

	/**
	 * @param url  协议地址，为空时不打开
	 * @param name 协议名称，作为页面标题
	 */
	public static void open(String url, String name) {
		new Navigator(BaseApplication.getInstance().getTopActivity()).openUrl(url, name);
	}
}
