/*
 * Serializable bean of five public String fields, with no behaviour.
 */
package com.galnovia.jcnsyh.entity;

import java.io.Serializable;

public class ItemDetail implements Serializable {
	public String id;

	public String name;

	public String extra;

	public String value;


	public String type;

}
