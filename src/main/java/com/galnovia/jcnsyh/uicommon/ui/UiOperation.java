/*
 * Contract for screens: supply a layout id, set up views, data and listeners, and handle clicks
 * together with the id of the clicked view.
 */
package com.galnovia.jcnsyh.uicommon.ui;

import android.view.View;

public interface UiOperation extends View.OnClickListener{

	/**
	 * 返回Activity主布局文件。
	 * 
	 * @return Activity主布局文件id
	 */
	int getLayoutResID();

	/**
	 * 初始化控件布局
	 */
	void initView();

	/**
	 * 初始化界面数据
	 */
	void initData();

	/**
	 * 设置监听器
	 */
	void initListener();

	/**
	 * 处理控件点击事件。
	 */
	void onClick(View v, int id);
}
