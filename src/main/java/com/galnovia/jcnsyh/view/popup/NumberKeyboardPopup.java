/*
 * Shows a number keyboard grid in a popup and types its keys into a target TextView. The
 * constructor inflates dialog_input_number, finds the grid and dismiss area, configures the window
 * and registers itself as the grid's key listener; setItemListener can hand key clicks to another
 * listener instead. When the popup handles keys itself, onKeyClick appends the key's name to the
 * target, removes the last character for the delete key and ignores the space key.
 */
package com.galnovia.jcnsyh.view.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.view.KeyboardGridView;

/**
 * 数字键盘：（浮动）
 * 	通过setTarget设置目标View，按键内容将填充到该View。
 *  目标为EditText时，删除字符后同时调整光标位置。
 */
@SuppressLint({"InflateParams", "ClickableViewAccessibility"}) 
public class NumberKeyboardPopup extends PopupWindow
implements KeyboardGridView.KeyItemClickListener {
	/* 浮窗contentView（以下各项为布局） */
	private View contentView;
	private KeyboardGridView keyboardGrid;
	private LinearLayout dismissLayout;
	
	/* 需要填充对应的的视图（点击按键将对它进行编辑填充） */
	private TextView target;
	
	/* 按键监听，如果设置为空的话，该类自身将监听它 */
	private KeyboardGridView.KeyItemClickListener itemListener;
	
	public NumberKeyboardPopup(Context context) {
		super(context);
		
		contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
			.inflate(R.layout.dialog_input_number, null);
		
		// findViews must run first, because setupWindow and bindListeners use keyboardGrid and
		// dismissLayout.
		findViews(contentView);
		setupWindow();
		bindListeners();
	}
	
	private void bindListeners() {
		dismissLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		
		// itemListener is still null at this point, so the popup itself becomes the grid's
		// listener.
		setItemListener(itemListener);
	}

	private void setupWindow() {
		setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		//键盘不获取焦点
		setFocusable(false);
		//点击外部取消显示
		setOutsideTouchable(true);
		//浮窗进出动画
		setAnimationStyle(R.style.popwin_anim_style);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		
		//默认键盘类型
		setKeyboardType(1);
	}
	
	private void findViews(View v) {
		keyboardGrid = (KeyboardGridView) v.findViewById(R.id.kgv_keyboard);
		dismissLayout = (LinearLayout) v.findViewById(R.id.ll_dismiss);
	}
	
	/**** **** for the outside invokes **** ****/
	
	/**
	 * 设置点击监听
	 */
	public void setItemListener(KeyboardGridView.KeyItemClickListener l) {
		// A null argument makes this popup handle keys again, but it leaves any earlier
		// itemListener stored.
		if (l == null)
			l = this;
		else
			this.itemListener = l;
		
		keyboardGrid.setOnItemClickListener(l);
	}
	
	/**
	 * 设置目标View，点击按键后，该类将自动填充对应的字符
	 * 目标View必须为TextView（或子类）
	 */
	public void setTarget(TextView target) { 
		this.target = target;
	}
	
	/**
	 * 设置键盘类型
	 */
	public void setKeyboardType(int type) {
		keyboardGrid.setKeyboardType(type);
	}

	@Override
	public void onKeyClick(int position, String name) {
		// Key clicks are ignored when no target is set.
		if (target == null) return;
		
		if (name == "gridview_delete") {
			// The text is trimmed before the last character is dropped, so surrounding spaces go
			// too; e.g. "12 " becomes "1" and the cursor is placed at index 1.
			String text = target.getText().toString().trim();
			int len;
			
			if ((len = text.length()) > 0) {
				target.setText(text.subSequence(0, len - 1));
				
				// len - 1 is the new text length, so the cursor lands at the end of the text.
				if (target instanceof EditText) {
					((EditText) target).setSelection(len - 1);
				}
			}
		} else if (name == "gridview_space") {
			// 空格键不输入内容
		} else {
			target.append(name);
		}
	}
	
}
