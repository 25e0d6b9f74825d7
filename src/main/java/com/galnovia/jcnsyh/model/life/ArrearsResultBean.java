/*
 * Holds one bill-inquiry result as a serializable set of public fields, all strings, so amounts,
 * dates, months and return codes stay as unparsed text.
 */
package com.galnovia.jcnsyh.model.life;

import java.io.Serializable;

/**
 * 类名称：ArrearsResultBean<br>
 * 类描述：缴费查询结果<br>
 */
public class ArrearsResultBean implements Serializable {

	public String paymentno;

	public String paymentname;

	public String paymenttype;

	public String shopName;

	public String months;

	public String qryseq;

	public String qrydate;

	public String payfeesum;

	public String returncode;

	public String returnmsg;

	public String latestPayfeesum;// 最近缴费金额

	public String latestPayTime;// 最近缴费时间

	public String address;
}
