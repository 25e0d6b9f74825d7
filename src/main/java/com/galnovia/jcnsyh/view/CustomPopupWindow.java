/*
 * A popup window that recolours an outside label and swaps its arrow icon as the popup opens and
 * closes. The label and image come from setArg, and both showAsDropDown and dismiss dereference
 * them. setArg must therefore be called before either method, or they throw a
 * NullPointerException.
 */
package com.galnovia.jcnsyh.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;

/**
 * 图标旋转popupwindow
 */
public class CustomPopupWindow extends PopupWindow {

	private Context context;
	/** 门店分类*/
	private TextView classification_name;
	/** 排序*/
	private TextView sort_name;
	/** 筛选*/
	private TextView filter_name;
	/** 门店分类*/
	private ImageView classification_img;
	/** 排序*/
	private ImageView sort_img;
	/** 筛选*/
	private ImageView filter_img;

	/**
	 * Passes the content view and both sizes straight to PopupWindow; the third and fourth ints
	 * are the width and the height.
	 */
	public CustomPopupWindow(Context context,View contentView,int matchParent,int wrapContent) {
		super(contentView,matchParent,wrapContent);
		this.context = context;
	}

	public CustomPopupWindow(Context context) {
		this.context = context;
	}

	public void setArg(TextView classificatioName,ImageView classificationImg){
		this.classification_name = classificatioName;
		this.classification_img = classificationImg;
	}

	@Override
	public void showAsDropDown(View anchor) {
		super.showAsDropDown(anchor);
		// Highlights the label in the main colour and points the arrow up while the popup is open.
		classification_name.setTextColor(context.getResources().getColor(R.color.mainColor));
		classification_img.setImageResource(R.drawable.up_arrow);
	}

	@Override
	public void dismiss() {
		// Restores the muted colour and the downward arrow, undoing showAsDropDown; this also runs
		// whenever PopupWindow closes itself through dismiss.
		super.dismiss();
		classification_name.setTextColor(context.getResources().getColor(R.color.nearby_line2));
		classification_img.setImageResource(R.drawable.downward_arrow);
	}
}
