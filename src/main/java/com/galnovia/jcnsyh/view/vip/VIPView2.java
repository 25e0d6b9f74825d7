/*
 * Shows a membership card as a horizontal layout holding one image, then paints a title and a
 * discount badge over it. setCardInfo stores the title and discount, clamps the level to pick a
 * placeholder drawable, loads the given logo into the image and asks for a redraw. Each
 * dispatchDraw lets the child image draw first, recomputes the content bounds from the current
 * size and padding, and then paints the text on top. Nothing is painted while the content height
 * is zero or less.
 */
package com.galnovia.jcnsyh.view.vip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.utils.AppConfig2;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.ImageUtils;
import com.galnovia.jcnsyh.utils.ValidateUtils;

/**
 * VIP卡背景
 */
public class VIPView2 extends LinearLayout {
    // 绘图相关
    private String title = "";
    private String levelName = "";
    private Bitmap logo = null;
    private String discount = "";
    /**
     * These six bounds stay -1 until the first dispatchDraw and are recomputed on every draw.
     */
    private int contentHeight = -1;    // 容器内容高度，不包括Padding
    private int contentWidth = -1;    // 容器内容宽度，不包括Padding
    private int contentLeft = -1;        // 容器内容左位置，不包括Padding
    private int contentTop = -1;        // 容器内容上位置，不包括Padding
    private int contentRight = -1;    // 容器内容右位置，不包括Padding
    private int contentBottom = -1;    // 容器内容下位置，不包括Padding
    private int levelColor = Color.GRAY;
    private ImageView logoView;

    /**
     * Indexed by level minus one, clamped to 0..3 in setCardInfo.
     */
    private final String[] levelColors = {
            "#90c103", "#de3b18", "#a09a96", "#0d1015"
    };

    public VIPView2(Context context) {
        this(context, null);
    }

    public VIPView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * 初始化
     */
    private void init(Context context, AttributeSet attrs) {
        levelName = AppConfig2.AppNames.appName;
        if (logo == null) {
            logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_logo);
        }

        setOrientation(HORIZONTAL);
        // The image keeps the height spec's mode but gets 1.5 times its size, so a 100 px height
        // spec is measured as 150 px.
        logoView = new ImageView(context, attrs) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                        (int) (MeasureSpec.getSize(heightMeasureSpec) * 1.5), MeasureSpec.getMode(heightMeasureSpec)));
            }
        };
        logoView.setScaleType(ImageView.ScaleType.FIT_XY);
        // -1 is MATCH_PARENT for both width and height.
        addView(logoView, new LayoutParams(-1, -1));
    }

    public void setCardInfo(String title, String discount, String expireDate, int level, String
            bgLogo
    ) {
        // null becomes empty; a title longer than 10 characters keeps its first 10 and gets "…",
        // so a 12-character title shows 11 characters.
        if (title == null) {
            this.title = "";
        } else if (title.length() > 10) {
            this.title = title.substring(0, 10) + "…";
        } else {
            this.title = title;
        }

        this.discount = discount;
        this.expireDate = expireDate;
        // level - 1 is clamped into the array range: level 0 or below gives index 0, level 3 gives
        // 2, level 7 gives 3.
        this.levelColor = Color.parseColor(levelColors[Math.max(Math.min(levelColors.length - 1, level - 1), 0)]);

        int[] logos = new int[]{
                R.drawable.card_level_1,
                R.drawable.card_level_2,
                R.drawable.card_level_3,
                R.drawable.card_level_99
        };

        int index = Math.max(Math.min(logos.length - 1, level - 1), 0);
        // The level drawable serves as the placeholder while bgLogo is being shown.
        ImageUtils.displayImageWithPlaceholder(bgLogo, logoView, logos[index]);
        // The text is painted in dispatchDraw, so the view must be redrawn after new data.
        invalidate();
    }

    /********** 绘图相关  ********************************************************************************************/

    private String expireDate = "";

    /**
     * 先绘制子节点，再绘制标题和折扣
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the title and badge end up above the image.
        super.dispatchDraw(canvas);
        this.contentWidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        this.contentHeight = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
        this.contentLeft = this.getPaddingLeft();
        this.contentTop = this.getPaddingTop();
        this.contentRight = this.contentWidth + this.contentLeft;
        this.contentBottom = this.contentHeight + this.contentTop;
        // Skipped when there is no content height, for example before layout, since both text size
        // and badge size scale with it.
        if (contentHeight > 0) {
            drawTitle(canvas);
            drawDiscount(canvas);
        }
    }

    /**
     * 绘制折扣
     */
    private void drawDiscount(Canvas canvas) {
        // 绘制文本
        if (!ValidateUtils.matchesPattern(this.discount, 2)) {
            // 不是数字
            return;
        }
        // Only numbers below 10 get a badge: "8.5" is drawn, "10" is not.
        if (!(Double.valueOf(discount) < 10)) {
            return;
        }

        String levelName = FormatUtils.formatNumber(Double.valueOf(discount), "0.0#") + "折";

        if (this.discount.length() > 0) {
            Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.discount_bg);
            // Canvas needs a mutable bitmap, and a bitmap decoded from resources is immutable by
            // default, so a mutable copy is drawn on.
            Bitmap mbm = source.copy(source.getConfig(), true);

            float w = mbm.getWidth();
            float h = mbm.getHeight();
            Canvas canvas1 = new Canvas(mbm);

            Paint levelNameTextPaint = new Paint();
            levelNameTextPaint.setColor(Color.WHITE);
            levelNameTextPaint.setAntiAlias(true);

            // Text is a quarter of the badge height.
            levelNameTextPaint.setTextSize(h * 0.25f);
            // 沿斜线绘制折扣文本
            Path path = new Path();
            // The text runs diagonally from (0.15w, 0) to (w, 0.85h), starting 0.225w along the
            // path; for a 200 by 200 badge that is from (30, 0) to (200, 170) with 50 px text.
            path.moveTo(w * 0.15f, 0);
            path.lineTo(w, h * 0.85f);
            canvas1.drawTextOnPath(levelName, path, w * 0.225f, 0, levelNameTextPaint);
            canvas1.save(Canvas.ALL_SAVE_FLAG);

            // The badge becomes a square of two thirds of the content height, so 300 px of content
            // gives 200 by 200.
            mbm = ImageUtils.scaleBitmap(mbm, contentHeight / 1.5f, contentHeight / 1.5f);

            // contentRight plus the right padding equals the view width, so the badge's right edge
            // meets the view's right edge, at the top padding.
            canvas.drawBitmap(mbm, contentRight - mbm.getWidth() + getPaddingRight(), getPaddingTop
                    (), null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
        }
    }

    /**
     * 绘制标题
     */
    private void drawTitle(Canvas canvas) {
        // 绘制文本
        Paint titleTextPaint = new Paint();
        titleTextPaint.setColor(Color.WHITE);
        titleTextPaint.setAntiAlias(true);

        // Text is one sixth of the content height, so 300 px gives 50 px text.
        float textSize = contentHeight / 6f;
        titleTextPaint.setTextSize(textSize);
        titleTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.ITALIC));
        // contentLeft and contentTop already equal the padding, so padding is added twice: with
        // padding 10 and text size 50, the text starts at x = 45 on baseline y = 95.
        canvas.drawText(title, contentLeft + textSize / 2 + getPaddingLeft(), contentTop + textSize *
                1.5f + getPaddingTop(), titleTextPaint);
    }
}
