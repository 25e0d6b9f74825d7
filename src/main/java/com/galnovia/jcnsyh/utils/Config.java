package com.galnovia.jcnsyh.utils;

import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.utils.url.UrlUtils;

import java.util.ArrayList;

/**
 * 旧接口（HttpServ）地址及城市选择。bankCode 等字段即 AppConfig2 的字段。
 * subUrl、fileUrl 在本类首次加载时由 ServerUrls 的地址得出（去掉前缀"_"），
 * 与 ServerUrls 的内部类一样，须在 baseUrl 设定之后才加载。
 */
public class Config extends AppConfig2 {
	/** 旧接口基础地址 */
	public static String subUrl = UrlUtils.plain(ServerUrls.baseUrl);
	/** 文件服务器基础地址 */
	public static String fileUrl = UrlUtils.plain(ServerUrls.fileBaseUrl);

	/** 可选城市 */
	public static ArrayList<String> cities = new ArrayList<String>();
	/** 当前显示的城市 */
	public static String show_city = "";
}
