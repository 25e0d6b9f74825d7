/*
 * Implements a configurable title bar whose look is chosen by a numeric type, read from XML or set
 * later with setTitleType. Types 0, 1 and 4 show a plain title through applyStyle. Types 2, 3 and
 * 5 show a search field through applySearchStyle, where 2 and 3 make it a read-only field that
 * toggles a CalendarPopup. Clicks on the back area and the right icon go to a replaceable
 * TitleListener, whose default finishes the Activity and, for the date types, toggles the popup.
 * The constructor must inflate the views before applying attributes, because setTitleType writes
 * into them.
 */
package com.galnovia.jcnsyh.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.view.calendar.CalendarPopup;

public class TitleView extends RelativeLayout implements View.OnClickListener {

	private String name = "";// 标题文字
	private TextView titleText;
	private String rightText = "";// 右边文字
	private ImageView titleImage;// 标题的图标
	/**
	 * -1 means no title icon; setImgRes hides the image for that value.
	 */
	private int imgRes = -1;// 标题的资源id
	private RelativeLayout rightImgLayout;
	private RelativeLayout titleBar;
	private TextView rightTextView;

	private LinearLayout backLayout;

	private Context context;
	private ImageView backIcon;

	/**
	 * Stays -1 until initAttrs applies the XML type, which defaults to 0.
	 */
	private int titleType = -1;

	private LinearLayout searchLayout;
	private EditText searchEditText;
	private View deleteView;
	private CalendarPopup datePopup;

	private View line;

	public TitleView(Context context) {
		this(context, null);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
		// Must follow initViews, because setTitleType and the setters it calls dereference the
		// inflated views.
		initAttrs(context, attrs);
		initListeners();
	}


	private void initViews() {
		LayoutInflater.from(context).inflate(R.layout.title_view, this, true);
		titleBar = (RelativeLayout) findViewById(R.id.rl_1);
		backLayout = (LinearLayout) findViewById(R.id.ll_back);
		rightImgLayout = (RelativeLayout) findViewById(R.id.rl_right_img);
		titleText = (TextView) findViewById(R.id.tv_title);
		backIcon = (ImageView) findViewById(R.id.iv_back);
		titleImage = (ImageView) findViewById(R.id.iv_img);
		line = findViewById(R.id.v_line);
		rightTextView = (TextView) findViewById(R.id.tv_right_text);
		searchLayout = (LinearLayout) findViewById(R.id.ll_search_date);
		searchEditText = (EditText) findViewById(R.id.et_search_date);
		deleteView = findViewById(R.id.iv_search_delete);

	}

	private void initAttrs(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.title);
		// Attributes are read by position in the title styleable: 0 is the title text, 1 the icon
		// resource, 2 the right text and 4 the type. The texts are null when absent.
		name = typedArray.getString(0);
		rightText = typedArray.getString(2);
		imgRes = typedArray.getResourceId(1, -1);
		int type = typedArray.getInt(4, 0);
		// Runs after name, rightText and imgRes are read, because applyStyle pushes those fields
		// into the views.
		setTitleType(type);

		typedArray.recycle();
	}

	private void initListeners() {
		if (!isInEditMode()) {
			backLayout.setOnClickListener(this);
			rightImgLayout.setOnClickListener(this);
		}
	}

	/**
	 * Default handler used until setListener replaces it; onBack is inherited and finishes the
	 * Activity.
	 */
	private TitleListener listener = new TitleListener() {
		public void onRightClick(Context context) {
			switch (titleType) {
				case 0:
				case 1:
				case 4:

					break;
				// For the date types, the right icon acts like a tap on the search field and
				// toggles the calendar.
				case 2:
				case 3:
					onClick(searchLayout);
					break;
				case 5:
				default:
					break;
			}

		}
	};

	/**
	 * Handles only the views this class registers itself on; unmatched ids fall through with no
	 * effect.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_back:
				listener.onBack(context);
				break;
			case R.id.ll_search_date:
			case R.id.et_search_date:
				// Only the date types create a popup, so for other types these ids are ignored.
				// Each tap alternates between showing the popup below the title bar and dismissing
				// it.
				if ((titleType == 2 || titleType == 3) && datePopup != null) {
					if (!datePopup.isShowing()) {
						datePopup.showAsDropDown(this);
					} else {
						datePopup.dismiss();
					}
				}
				break;
			case R.id.rl_right_img:
				listener.onRightClick(context);
				break;
			default:
				break;
		}

	}

	/**
	 * INVISIBLE rather than GONE keeps the back area's space, so the title stays in place.
	 */
	public void hideBackButton() {
		backLayout.setVisibility(View.INVISIBLE);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		titleText.setText(name);
	}

	public String getRightText() {
		return rightText;
	}

	public void setRightText(String rightText) {
		this.rightText = rightText;
		rightTextView.setText(rightText);
	}

	public int getImgRes() {
		return imgRes;
	}

	public void setImgRes(int imgRes) {
		this.imgRes = imgRes;
		// Example: setImgRes(-1) hides the image but keeps its space, so the surrounding views do
		// not shift.
		if (imgRes != -1) {
			titleImage.setVisibility(View.VISIBLE);
			titleImage.setImageResource(imgRes);
		} else {
			titleImage.setVisibility(View.INVISIBLE);
		}
	}

	public void setSearchHint(CharSequence name) {
		searchEditText.setHint(name);
	}

	public void setSearchText(CharSequence name) {
		searchEditText.setText(name);
	}

	/**
	 * Trimmed, so a field holding only spaces reads as empty.
	 */
	public String getSearchText() {
		return searchEditText.getText().toString().trim();
	}

	public int getTitleType() {
		return titleType;
	}

	/**
	 * Calling this again restyles the bar but does not remove a popup or click listeners set up by
	 * an earlier date type.
	 */
	public void setTitleType(int titleType) {
		this.titleType = titleType;
		switch (titleType) {
			case 0:
				applyStyle(R.drawable.left_backicon_white, "#ffffff", R.color.mainColor, false);
				break;
			case 1:
				applyStyle(R.drawable.left_backicon_maincolor, "#222222", R.color.titleColor2, true);
				break;
			case 2:
				// The popup is bound to the search field; making the field non-focusable below
				// sends taps to onClick instead of opening the keyboard.
				datePopup = new CalendarPopup(context, searchEditText, null);
				applySearchStyle(R.drawable.left_backicon_white, R.color.mainColor, R.drawable.date_seller_w, false);
				searchLayout.setOnClickListener(this);
				searchEditText.setFocusable(false);
				searchEditText.setFocusableInTouchMode(false);
				searchEditText.setOnClickListener(this);
				break;
			case 3:
				datePopup = new CalendarPopup(context, searchEditText, null);
				applySearchStyle(R.drawable.left_backicon_maincolor, R.color.titleColor2, R.drawable.date_seller, true);
				searchLayout.setOnClickListener(this);
				searchEditText.setFocusable(false);
				searchEditText.setFocusableInTouchMode(false);
				searchEditText.setOnClickListener(this);
				break;
			case 4:
				applyStyle(R.drawable.left_backicon_maincolor, "#ffffff", android.R.color.transparent, false);

				break;
			case 5:
				// No popup is created here, so the delete icon only clears the text unless an
				// earlier date type left a popup behind.
				applySearchStyle(R.drawable.left_backicon_maincolor, R.color.titleColor2, R.drawable.search_maincolor, true);
				// Type 5 makes the field editable again and restyles its background and text
				// colours.
				searchEditText.setFocusable(true);
				searchEditText.setFocusableInTouchMode(true);
				searchLayout.setBackgroundResource(R.drawable.rim_10000000_4c);
				searchEditText.setHintTextColor(ColorUtils.getColorCompat(R.color.textgray_));
				searchEditText.setTextColor(ColorUtils.getColorCompat(R.color.textblack));
				break;
			default:
				break;
		}
	}

	/**
	 * Re-applying name, icon and right text at the end makes values read from XML, before the
	 * style was chosen, appear in the views.
	 */
	public void applyStyle(int backIconRes, String textCOlor, int titleBarres, boolean showLine) {
		backIcon.setImageResource(backIconRes);
		titleText.setTextColor(Color.parseColor(textCOlor));
		rightTextView.setTextColor(ColorUtils.getColorCompat(R.color.auxiliary));
		titleBar.setBackgroundResource(titleBarres);
		titleBar.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		searchLayout.setVisibility(View.GONE);
		line.setVisibility(showLine ? View.VISIBLE : View.INVISIBLE);
		setName(name);
		setImgRes(imgRes);
		setRightText(rightText);
	}

	public EditText getSearchEditText() {
		return searchEditText;
	}

	public View getDeleteView() {
		return deleteView;
	}

	/**
	 * Passes imgRes to setImgRes, so the field then holds the search icon, and a later applyStyle
	 * would show that icon as the title image.
	 */
	public void applySearchStyle(int backIconRes, int titleBarres, int imgRes, boolean showLine) {
		backIcon.setImageResource(backIconRes);
		titleBar.setBackgroundResource(titleBarres);
		setImgRes(imgRes);
		line.setVisibility(showLine ? View.VISIBLE : View.INVISIBLE);
		deleteView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Clears only when there is text, so tapping the icon on an empty field sends
				// nothing to the popup.
				if (!TextUtils.isEmpty(searchEditText.getText())) {
					searchEditText.setText("");
					if (datePopup != null) {
						datePopup.notifyResult("");
					}
				}
			}
		});
		// Each call adds another watcher; all of them apply the same visibility rule, so repeated
		// calls give the same result.
		searchEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			// The delete icon is visible exactly while the field has text.
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s)) {
					deleteView.setVisibility(View.INVISIBLE);
				} else {
					deleteView.setVisibility(View.VISIBLE);
				}
			}
		});
		titleBar.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.GONE);
		searchLayout.setVisibility(View.VISIBLE);
	}

	public void setDateBackListener(ValueCallback<String> callback) {
		// Has no effect before a date type creates the popup, so call it after setTitleType(2) or
		// setTitleType(3); a null callback is ignored.
		if (datePopup != null && callback != null) {
			datePopup.setValueCallback(callback);
		}
	}

	public void setListener(TitleListener l) {
		this.listener = l;
	}

	/**
	 * onBack casts the context to Activity, so a view created with a non-Activity context must
	 * override it.
	 */
	public abstract static class TitleListener {
		public void onBack(Context context) {
			((Activity) context).finish();
		}

		public abstract void onRightClick(Context context);
	}
}
