package com.galnovia.jcnsyh.view.keyboard;

/**
 * 键盘点击监听类
 * 
 */
public interface OnKeyboardKeyListener {
	/**
	 * 键盘点击方法
	 */
	public void onKeyPressed(String key);
}
