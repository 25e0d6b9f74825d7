/*
 * Holds the id and name of a recommending organisation.
 */
package com.galnovia.jcnsyh.seller.account.model;

public class RecommOrgBeans {

	/** 推荐机构编号 */
	public String id;
	
	/** 推荐机构名称 */
	public String name;
}
