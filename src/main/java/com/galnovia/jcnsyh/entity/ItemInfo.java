/*
 * Serializable holder of five public String fields; it has no logic.
 */
package com.galnovia.jcnsyh.entity;

import java.io.Serializable;

public class ItemInfo implements Serializable {
	public String id;

	public String name;

	public String value;

	public String extra;

	public String type;
}
