/*
 * Shows one row with a name on the left, sub-content text on the right, an optional divider line,
 * and an arrow icon that appears only while a click listener is set. Texts and line visibility
 * come from XML attributes or from the setters. The three-argument constructor runs the XML path
 * without attributes, then applies the given texts.
 */
package com.galnovia.jcnsyh.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;

public class UserInfoView extends RelativeLayout {
	private Context context;
	private TextView nameView;
	private TextView subContentView;
	private ImageView gotoIcon;
	private String name = "";// 左边文字
	private String subContent = "";// 右边文字
	private View line;
	private boolean showLine = true;

	public UserInfoView(Context context) {
		this(context, null);
	}

	public UserInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
		initAttrs(context, attrs);
	}

	/**
	 * Runs the two-argument constructor with null attributes, so only the given texts end up
	 * applied.
	 */
	public UserInfoView(Context context, String name, String subContent) {
		this(context, null);
		setNameAndSubContent(name, subContent);
	}

	private void initViews() {
		LayoutInflater.from(context).inflate(R.layout.user_info_view, this, true);
		nameView = (TextView) findViewById(R.id.tv_name);
		subContentView = (TextView) findViewById(R.id.tv_sub_content);
		gotoIcon = (ImageView) findViewById(R.id.iv_goto);
		line = findViewById(R.id.v_line);
		// Stays hidden until setOnClickListener receives a non-null listener.
		gotoIcon.setVisibility(View.INVISIBLE);
	}


	private void initAttrs(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.info);

		// Only attributes actually present in the XML are visited, so absent ones keep the
		// layout's defaults. Index 0 is the name, 1 the line flag and 2 the sub-content.
		int cont = typedArray.getIndexCount();

		for (int i = 0; i < cont; i++) {
			int attr = typedArray.getIndex(i);
			switch (attr) {

				case 1:
					line.setVisibility(typedArray.getBoolean(attr, true) ? View.VISIBLE : View.INVISIBLE);
					break;

				case 2:
					String subname = typedArray.getString(attr);
					setSubContent(subname);
					break;

				case 0:
					String name = typedArray.getString(attr);
					setName(name);
					break;

				default:
					break;
			}
		}
		typedArray.recycle();
	}

	/**
	 * Ties the arrow to clickability: passing null hides it again while super still clears the
	 * listener.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		if (l != null) {
			gotoIcon.setVisibility(View.VISIBLE);
		} else {
			gotoIcon.setVisibility(View.INVISIBLE);
		}
		super.setOnClickListener(l);
	}

	public String getName() {
		// Reads back from the TextView and trims, so text changed through getNameTv() is returned,
		// and the field is updated to match.
		name = nameView.getText().toString().trim();
		return name;
	}

	public void setName(String name) {
		this.name = name;
		nameView.setText(name);
	}

	public String getSubContent() {
		return subContent;
	}

	public void setSubContent(String subContent) {
		this.subContent = subContent;
		subContentView.setText(subContent);
	}

	/** 设置右侧内容并指定其文字颜色 */
	public void setSubContent(String subContent, int color) {
		setSubContent(subContent);
		subContentView.setTextColor(color);
	}

	public void setNameAndSubContent(String name, String subContent) {
		setName(name);
		setSubContent(subContent);
	}

	public void setShowLine(boolean showLine) {
		this.showLine = showLine;
		// INVISIBLE keeps the line's space, so hiding it does not change the row height.
		line.setVisibility(showLine ? View.VISIBLE : View.INVISIBLE);

	}

	public TextView getNameTv() {
		return nameView;
	}

	public TextView getSubContentTv() {
		return subContentView;
	}

}
