/*
 * Plain holder for one setting's text, values and enabled flag; not Serializable.
 */
package com.galnovia.jcnsyh.entity;

public class SettingItem {
	public String key;
	public String label;
	public String hint;
	public String defaultValue;
	public String currentValue;
	public boolean enabled;
	public String category;
}
