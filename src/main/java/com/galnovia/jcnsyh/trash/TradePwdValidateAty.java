/*
 * Collects a six-digit number from a custom keypad and mirrors its length with six dot images.
 * Each keypad tap goes through the grid's item listener, which edits the pwd string and then
 * redraws the dots via setBlackCirleView, so pwd is the only state the two share. Reaching six
 * digits shows a toast.
 */
package com.galnovia.jcnsyh.trash;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.view.keyboard.widget.VirtualKeyboardView;

import java.util.ArrayList;

public class TradePwdValidateAty extends BaseActivity {

	private GridView gridView;
	private ImageView iv1, iv2, iv3, iv4, iv5, iv6;
	private VirtualKeyboardView virtualKeyboardView;
	private RelativeLayout layoutBack;
	private TradePwdValidateAty instance = this;
	private String pwd = "";
	private String nextUrl = "";
	/**
	 * Dots in left-to-right order; the dot at index i is shown when pwd has more than i digits.
	 */
	private ArrayList<ImageView> arrIv = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication);
		initViews();
		initListeners();
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		virtualKeyboardView = (VirtualKeyboardView) findViewById(R.id.virtualKeyboardView);
		layoutBack = (RelativeLayout) virtualKeyboardView.findViewById(R.id.layoutBack);
		layoutBack.setVisibility(View.GONE);
		iv1 = (ImageView) findViewById(R.id.iv1);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv3 = (ImageView) findViewById(R.id.iv3);
		iv4 = (ImageView) findViewById(R.id.iv4);
		iv5 = (ImageView) findViewById(R.id.iv5);
		iv6 = (ImageView) findViewById(R.id.iv6);

		arrIv.add(iv1);
		arrIv.add(iv2);
		arrIv.add(iv3);
		arrIv.add(iv4);
		arrIv.add(iv5);
		arrIv.add(iv6);
		setBlackCirleView();
	}

	private void initListeners() {

		gridView = virtualKeyboardView.getGridView();
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid positions map to keys: 0 to 8 append digits 1 to 9, 9 deletes the last
				// digit, 10 appends 0, and any higher position only shows a prompt while fewer
				// than six digits are entered.
				if (position == 9) {
					if (pwd.length() > 0) {
						pwd = pwd.substring(0, pwd.length() - 1);
					}
				} else if (position == 10) {
					if (pwd.length() < 6)
						pwd += "0";
				} else if (position < 10) {
					if (pwd.length() < 6) {
						// String concatenation with the int, so tapping position 2 appends "3".
						pwd += (position + 1);
					}
				} else {// 其它键盘按键处理
					if (pwd.length() < 6) {
						T.showShort(instance, "请输入6位支付密码");
					}
				}
				setBlackCirleView();
				// At six digits every tap except delete leaves pwd unchanged and reaches this
				// check again, so the toast repeats.
				if (pwd.length() == 6) {
					T.showShort(instance, "验证中...");
				}

			}
		});
	}

	/**
	 * 设置黑色圆点的隐藏显示
	 */
	protected void setBlackCirleView() {
		for (int i = 0; i < arrIv.size(); i++) {
			arrIv.get(i).setVisibility(View.INVISIBLE);
		}
		// Every branch caps pwd at six characters, matching the six dots, so get(i) stays within
		// arrIv.
		for (int i = 0; i < pwd.length(); i++) {
			arrIv.get(i).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void back(View v) {
		instance.finish();
	}
}
