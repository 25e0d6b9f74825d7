package com.galnovia.jcnsyh.model.cashier;

/**
 * 收银台交易记录
 */
public class CashierRecord {

	/** 业务名称 */
	public String typeName;
	/** 交易说明 */
	public String subDesc;
	/** 交易金额（已格式化） */
	public String amount;
	/** 交易时间 */
	public String time;
	/** 交易流水号 */
	public String bizCode;
	/** 业务类型 */
	public String bizType;
	/** 退款状态说明：已退款 / 退款中 / 退款失败 */
	public String refundStatus;
	public String remark;
	/** 状态：2 可退款，3 已退款 */
	public int status;
}
