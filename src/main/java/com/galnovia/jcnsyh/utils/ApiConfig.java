package com.galnovia.jcnsyh.utils;

/**
 * 接口地址的另一入口：ApiConfig.OrderUrls、ApiConfig.ServerUrls.OrderUrls 等
 * 都是 utils.url.ServerUrls 中的同一组地址（继承而来，不另存一份）。
 */
public class ApiConfig extends com.galnovia.jcnsyh.utils.url.ServerUrls {

	/** 即 utils.url.ServerUrls */
	public static class ServerUrls extends com.galnovia.jcnsyh.utils.url.ServerUrls {
	}
}
