package com.galnovia.jcnsyh.user.redpacket.model;

import java.io.Serializable;

/**
 * Serializable so RedActivity can pass it to RedPackgeDetail as the "bean" Intent extra.
 */
public class RedPackageBean implements Serializable{
	public String id;//主键ID
	public String code;//自定义红包编码
	public String bonusName;//红包名称
	public String bonusUse;//红包使用方
	public String bonusUseValue;//使用方对应值（bonusUse对应的值）
	public String bonusType;//红包类型
	public String parValue;//面值
	public String consumeAmount;//限消费金额(满XX金额可使用)
	public String desc;//红包描述
	public String disusedTime;//红包有效时间。过期无法再使用
	/**
	 * Overwritten by RedActivity with the name of the JSON array the bonus came from.
	 */
	public String type;//unUseBonus：未使用；frozenBonus：冻结；usedBonus：已使用；expiredBonus：已过期；disusedBonus：作废
	
}
