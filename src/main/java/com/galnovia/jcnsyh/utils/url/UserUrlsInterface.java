package com.galnovia.jcnsyh.utils.url;

/** 用户模块*/
public interface UserUrlsInterface {
	/** 绑定代理商*/
	String bindSaCombineUser(); //WITH
	/** 获取代理商信息*/
	String getBindSaCombineUserInfo(); //WITH
}
