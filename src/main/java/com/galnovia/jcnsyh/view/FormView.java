/*
 * Builds its own children in code: a label, a single-line EditText, a clear button and a right
 * image. Its initial settings come from the FormView XML attributes. The type set by setType picks
 * the keyboard, a length limit and the rules isValid applies, while applyFilters merges caller
 * filters with whichever length limit wins. One internal TextWatcher trims money input, toggles
 * the clear button and fires the empty-state listeners only when the box changes between empty and
 * non-empty. Setting an OnClickListener turns the row into a read-only picker whose text box
 * forwards taps to the row.
 */
package com.galnovia.jcnsyh.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.utils.ValidateUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 表单输入行：左边标签，中间输入框（id：et_content），输入框后是清除按钮和右侧图片（id：iv_img）。
 * <p>
 * 输入类型（fv_type / setType）决定键盘、长度和isValid的校验规则；金额类型限制两位小数且不超过setMaxMoney。
 * 设置了OnClickListener的表单行变为选择行：输入框不可编辑，点击整行回调该监听器。
 */
public class FormView extends LinearLayout {

    /** 普通文字 */
    public static final int TYPE_TEXT = 0;
    /** 纯数字 */
    public static final int TYPE_NUMBER = 1;
    /** 手机号 */
    public static final int TYPE_PHONE = 2;
    /** 金额（两位小数） */
    public static final int TYPE_MONEY = 3;
    /** 身份证号 */
    public static final int TYPE_ID_CARD = 4;
    /** 银行卡号 */
    public static final int TYPE_BANK_CARD = 5;
    /** 短信验证码 */
    public static final int TYPE_CODE = 6;
    /** 小数（如折扣） */
    public static final int TYPE_DECIMAL = 7;
    /** 6位数字支付密码 */
    public static final int TYPE_PAY_PWD = 8;
    /** 登录密码（8-20位数字和字母） */
    public static final int TYPE_LOGIN_PWD = 9;

    private final TextView nameView;
    private final EditText editText;
    private final ImageView delView;
    private final ImageView rightView;
    private final Paint linePaint = new Paint();

    private int type = TYPE_TEXT;
    /** XML中指定的最大长度，0表示按输入类型 */
    private int maxLength = 0;
    /** 输入类型对应的最大长度，0表示不限 */
    private int typeLength = 0;
    /**
     * Upper bound for TYPE_MONEY trimming and for money or decimal validation. A value of 0 or
     * less means no bound.
     */
    private double maxMoney = 0;
    /**
     * Image for the clear button. While it is 0, the button stays hidden no matter what the box
     * holds.
     */
    private int delRes = 0;
    /**
     * Read in dispatchDraw to decide whether the divider is drawn.
     */
    private boolean showBottomLine = false;
    /**
     * Starts true to match the empty box, so the first character typed reports a change to
     * non-empty.
     */
    private boolean lastEmpty = true;
    /**
     * Filters added by callers. They are kept apart so applyFilters can rebuild the full array
     * with the current length limit after every setType or addFilter.
     */
    private final List<InputFilter> extraFilters = new ArrayList<>();

    /**
     * The single caller watcher now attached, kept so setChangedListener can detach it.
     */
    private TextWatcher changedListener;
    private EmptyListener emptyListener;
    /**
     * Both empty listeners may be set at once, and both are called on each change.
     */
    private OnEmptyListener onEmptyListener;

    public FormView(Context context) {
        this(context, null);
    }

    public FormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Converts dp to pixels: at a density of 3, the 10dp padding becomes 30px.
        float density = getResources().getDisplayMetrics().density;

        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        nameView.setTextColor(Color.parseColor("#333333"));
        nameView.setPadding(0, 0, (int) (10 * density), 0);
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setId(R.id.et_content);
        // 同一页面有多个表单行时输入框id相同，不保存状态，避免恢复时串值
        editText.setSaveEnabled(false);
        editText.setBackground(null);
        editText.setSingleLine(true);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        editText.setTextColor(Color.parseColor("#333333"));
        editText.setPadding(0, (int) (10 * density), 0, (int) (10 * density));
        // Zero width with weight 1 lets the text box take all space left after the label and the
        // two icons.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        int iconPad = (int) (6 * density);
        delView = new ImageView(context);
        delView.setPadding(iconPad, iconPad, iconPad, iconPad);
        delView.setVisibility(View.GONE);
        addView(delView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        rightView = new ImageView(context);
        rightView.setId(R.id.iv_img);
        rightView.setPadding(iconPad, iconPad, iconPad, iconPad);
        rightView.setVisibility(View.GONE);
        addView(rightView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        linePaint.setColor(Color.parseColor("#E5E5E5"));
        // The line is half a dp wide but never under 1px: density 1.5 gives 1px, and density 3
        // gives 1.5px.
        linePaint.setStrokeWidth(Math.max(1, density / 2));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormView);
        setName(a.getString(R.styleable.FormView_fv_name));
        setHint(a.getString(R.styleable.FormView_fv_hint));
        // maxLength is read before setType, because setType calls applyFilters, which lets it
        // override the type's own length.
        maxLength = a.getInt(R.styleable.FormView_fv_maxLength, 0);
        setType(a.getInt(R.styleable.FormView_fv_type, TYPE_TEXT));
        // Only an explicit width is applied. Without the attribute the label keeps WRAP_CONTENT
        // and stays visible.
        if (a.hasValue(R.styleable.FormView_fv_nameWidth)) {
            setName_width(a.getDimensionPixelSize(R.styleable.FormView_fv_nameWidth, LayoutParams.WRAP_CONTENT));
        }
        setDelImage(a.getResourceId(R.styleable.FormView_fv_delImage, 0));
        setRightImage(a.getResourceId(R.styleable.FormView_fv_rightImage, 0));
        setShowbottomline(a.getBoolean(R.styleable.FormView_fv_showBottomLine, false));
        a.recycle();

        delView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through the normal text-change path, so the watcher below hides
                // this button and reports the box as empty.
                editText.setText("");
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When limitMoney rewrites the text it returns true, and this pass stops. The
                // rewrite calls this method again with the corrected text, and that pass does the
                // rest.
                if (type == TYPE_MONEY && limitMoney(s.toString())) {
                    return;
                }
                updateDelView();
                boolean empty = isEmpty();
                // Listeners fire only on a change of state: typing a second character into a box
                // that already has text calls nothing.
                if (empty != lastEmpty) {
                    lastEmpty = empty;
                    if (emptyListener != null) {
                        emptyListener.onEmptyChanged(empty);
                    }
                    if (onEmptyListener != null) {
                        onEmptyListener.cleckEmpty(empty);
                    }
                }
            }
        });
    }

    /**
     * 金额输入：最多两位小数，不超过最大金额。需要修正时改写文字并返回true（改写会再次触发本回调）
     */
    private boolean limitMoney(String s) {
        String fixed = s;
        // Example: ".5" becomes "0.5".
        if (fixed.startsWith(".")) {
            fixed = "0" + fixed;
        }
        int dot = fixed.indexOf('.');
        // Example: "12.345" has three digits after the dot, so it is cut to "12.34".
        if (dot >= 0 && fixed.length() - dot - 1 > 2) {
            fixed = fixed.substring(0, dot + 3);
        }
        // Example: with maxMoney 99.999, input "150" becomes "99.99", rounded down. With maxMoney
        // 100, trailing zeros are stripped and the result is "100".
        if (maxMoney > 0 && parseMoney(fixed) > maxMoney) {
            fixed = BigDecimal.valueOf(maxMoney).setScale(2, RoundingMode.DOWN)
                    .stripTrailingZeros().toPlainString();
        }
        // Only a changed string is written back, which stops the loop: the second pass sees
        // already-fixed text and returns false.
        if (!fixed.equals(s)) {
            editText.setText(fixed);
            editText.setSelection(editText.length());
            return true;
        }
        return false;
    }

    /**
     * Text that does not parse, such as "" or ".", counts as 0. It therefore never exceeds
     * maxMoney and never validates as positive.
     */
    private static double parseMoney(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void updateDelView() {
        // Shown only when an image is set, the row is enabled, the box is editable and it holds
        // text. A clickable row makes the box non-focusable, so picker rows never show the button.
        boolean show = delRes != 0 && isEnabled() && editText.isFocusable() && editText.length() > 0;
        delView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 输入框内容（去掉首尾空白）
     */
    public String getText() {
        // Trimmed, so text made only of whitespace counts as empty in isEmpty, isValid and
        // anyEmpty.
        return editText.getText().toString().trim();
    }

    public void setText(CharSequence text) {
        editText.setText(text == null ? "" : text);
    }

    /**
     * 光标移到末尾
     */
    public void setSelection() {
        editText.setSelection(editText.length());
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    /**
     * 设置左边标签文字
     */
    public void setName(CharSequence name) {
        nameView.setText(name);
    }

    /**
     * 设置标签宽度（像素），0时隐藏标签
     */
    public void setName_width(int width) {
        // The cast holds because nameView was added with LinearLayout LayoutParams in the
        // constructor.
        LayoutParams lp = (LayoutParams) nameView.getLayoutParams();
        lp.width = width;
        nameView.setLayoutParams(lp);
        nameView.setVisibility(width == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * 设置输入类型，见TYPE_*常量
     */
    public void setType(int type) {
        this.type = type;
        int inputType;
        // Each case also sets typeLength, so changing the type replaces the old length limit.
        // TYPE_DECIMAL shares the money keyboard, but the two-decimal trimming in the watcher
        // applies only to TYPE_MONEY.
        switch (type) {
            case TYPE_NUMBER:
                inputType = InputType.TYPE_CLASS_NUMBER;
                typeLength = 0;
                break;
            case TYPE_PHONE:
                inputType = InputType.TYPE_CLASS_PHONE;
                typeLength = 11;
                break;
            case TYPE_MONEY:
            case TYPE_DECIMAL:
                inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                typeLength = 0;
                break;
            case TYPE_ID_CARD:
                inputType = InputType.TYPE_CLASS_TEXT;
                typeLength = 18;
                break;
            case TYPE_BANK_CARD:
                inputType = InputType.TYPE_CLASS_NUMBER;
                typeLength = 19;
                break;
            case TYPE_CODE:
                inputType = InputType.TYPE_CLASS_NUMBER;
                typeLength = 6;
                break;
            case TYPE_PAY_PWD:
                inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                typeLength = 6;
                break;
            case TYPE_LOGIN_PWD:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                // Only the upper length is enforced while typing; every other rule waits for
                // isValid.
                typeLength = 20;
                break;
            default:
                inputType = InputType.TYPE_CLASS_TEXT;
                typeLength = 0;
                break;
        }
        // 密码类型由setInputType自动隐藏显示
        editText.setInputType(inputType);
        applyFilters();
    }

    public void setMaxMoney(double maxMoney) {
        this.maxMoney = maxMoney;
    }

    public void addFilter(InputFilter filter) {
        extraFilters.add(filter);
        applyFilters();
    }

    public void addInputFilter(InputFilter filter) {
        addFilter(filter);
    }

    private void applyFilters() {
        List<InputFilter> filters = new ArrayList<>(extraFilters);
        // An fv_maxLength above 0 replaces the type's limit: a value of 4 on a phone row caps it
        // at 4, not 11.
        int limit = maxLength > 0 ? maxLength : typeLength;
        if (limit > 0) {
            filters.add(new InputFilter.LengthFilter(limit));
        }
        // A new array is set each time, replacing every filter on the EditText with the caller
        // filters plus the length limit.
        editText.setFilters(filters.toArray(new InputFilter[0]));
    }

    /**
     * 密码是否明文显示
     */
    public void setCanSee(boolean canSee) {
        // HideReturnsTransformationMethod shows characters as typed, while
        // PasswordTransformationMethod masks them. The cursor then goes to the end.
        editText.setTransformationMethod(canSee ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        setSelection();
    }

    /**
     * 设置输入框内容变化监听，替换之前设置的监听
     */
    public void setChangedListener(TextWatcher watcher) {
        // The old watcher is detached first, so repeated calls never leave two caller watchers
        // attached. Passing null just removes the current one.
        if (changedListener != null) {
            editText.removeTextChangedListener(changedListener);
        }
        changedListener = watcher;
        if (watcher != null) {
            editText.addTextChangedListener(watcher);
        }
    }

    /**
     * 输入框在空与非空之间变化时回调
     */
    public void setEmptyListener(EmptyListener listener) {
        emptyListener = listener;
    }

    public void setEmptyListener(OnEmptyListener listener) {
        onEmptyListener = listener;
    }

    public boolean isEmpty() {
        return getText().length() == 0;
    }

    /**
     * 内容非空且符合输入类型的规则；不可编辑的行只要求非空
     */
    public boolean isValid() {
        String s = getText();
        if (s.length() == 0) {
            return false;
        }
        // A disabled or picker row only has to be non-empty, so the format rules below are skipped
        // for it.
        if (!isEnabled() || !editText.isFocusable()) {
            return true;
        }
        switch (type) {
            case TYPE_NUMBER:
                return s.matches("\\d+");
            case TYPE_PHONE:
                return ValidateUtils.matchesPattern(s, 1);
            case TYPE_MONEY:
            case TYPE_DECIMAL:
                double v = parseMoney(s);
                // Example: with maxMoney 100, "100" passes the bound, "100.01" fails it, and "0"
                // fails because the value must be above zero. Pattern 10 decides which forms are
                // allowed.
                return ValidateUtils.matchesPattern(s, 10) && v > 0 && (maxMoney <= 0 || v <= maxMoney);
            case TYPE_ID_CARD:
                return ValidateUtils.matchesPattern(s, 6);
            case TYPE_BANK_CARD:
                return ValidateUtils.matchesPattern(s, 7);
            case TYPE_CODE:
                return ValidateUtils.matchesPattern(s, 5);
            case TYPE_PAY_PWD:
                return ValidateUtils.matchesPattern(s, 3);
            case TYPE_LOGIN_PWD:
                return ValidateUtils.matchesPattern(s, 4);
            default:
                return true;
        }
    }

    /** 同isValid */
    public boolean isOK() {
        return isValid();
    }

    /**
     * 任一表单行为空时返回true
     */
    public static boolean anyEmpty(FormView... views) {
        for (FormView v : views) {
            // Null entries and rows that are not VISIBLE are skipped, so hidden optional rows
            // never count as empty.
            if (v != null && v.getVisibility() == View.VISIBLE && v.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置清除按钮图片，0为不显示清除按钮
     */
    public void setDelImage(int resId) {
        delRes = resId;
        if (resId != 0) {
            delView.setImageResource(resId);
        }
        updateDelView();
    }

    /**
     * 设置右侧图片，0为隐藏
     */
    public void setRightImage(int resId) {
        if (resId != 0) {
            rightView.setImageResource(resId);
        }
        rightView.setVisibility(resId != 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 点击右侧图片时回调，回调参数为本表单行
     */
    public void setOnClickRightImageListener(final OnClickListener listener) {
        // The wrapper passes this row to the listener, not the image view. Null removes the
        // handler.
        rightView.setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(FormView.this);
            }
        });
    }

    public void setShowbottomline(boolean show) {
        showBottomLine = show;
        // invalidate makes dispatchDraw run again, so the line appears or disappears at once.
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // 父类构造中调用时子控件尚未创建
        if (editText != null) {
            // The child box follows the row, and the clear button is re-checked because it depends
            // on isEnabled.
            editText.setEnabled(enabled);
            updateDelView();
        }
    }

    /**
     * 设置点击监听后本行成为选择行：输入框不能编辑，点击输入框等同点击整行
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        if (editText == null) {
            // XML的android:onClick在父类构造中设置，此时子控件尚未创建
            return;
        }
        // Focus and cursor are turned off so the keyboard does not open. Taps on the text box are
        // forwarded through performClick, which calls the row's listener. Passing null removes
        // that forwarding, but the box stays non-focusable.
        editText.setFocusable(false);
        editText.setCursorVisible(false);
        editText.setOnClickListener(l == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick();
            }
        });
        updateDelView();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (showBottomLine) {
            // Half the stroke is subtracted so the whole line lies inside the bottom edge instead
            // of being clipped.
            float y = getHeight() - linePaint.getStrokeWidth() / 2;
            canvas.drawLine(0, y, getWidth(), y, linePaint);
        }
    }

    /**
     * 输入框空/非空变化回调
     */
    public interface EmptyListener {
        void onEmptyChanged(boolean isEmpty);
    }

    /**
     * 输入框空/非空变化回调（旧版接口）
     */
    public interface OnEmptyListener {
        void cleckEmpty(boolean isEmpty);
    }
}
