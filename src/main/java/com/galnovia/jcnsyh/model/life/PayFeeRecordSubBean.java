package com.galnovia.jcnsyh.model.life;

/**
 * 类名称：PayFeeRecordSubBean<br>
 * 类描述：缴费历史记录子节点<br>
 */
public class PayFeeRecordSubBean {
	public String imgUrl;// 图片地址
	public String paymentType;// 缴费类型
	public String desc;// 描述
	/**
	 * time and date are separate strings; date holds the full time.
	 */
	public String time;// 时间
	public String money;// 金额
	public String date;// 完整时间
}
