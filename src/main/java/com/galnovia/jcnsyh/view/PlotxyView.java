/*
 * Draws a line chart: horizontal grid lines, one polyline per Series with optional point labels, x
 * and y axis labels, and the two axes. Callers set label lists, value ranges and series, and each
 * draw recomputes label steps from the measured size. Nothing is drawn until both label lists hold
 * at least two entries. Data values map linearly from the x and y ranges onto a plot area whose
 * edges line up with the first and last x labels and grid lines. Style setters change the shared
 * Paint objects directly.
 */
package com.galnovia.jcnsyh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class PlotxyView extends View {
    /**
     * 默认线条宽度
     */
    private final float defaultLineWidth = 4.0f;

    /**
     * Set in onMeasure from the spec sizes and used by every layout calculation.
     */
    private int viewWidth;
    private int viewHeight;
    /*-------------设置左、下、右、上边框间距---------------*/
    private final float paddingLeft = 10.0f;
    private final float paddingBottom = 10.0f;
    /**
     * Both are horizontal insets: labelPaddingX moves the first x position right of the y-label
     * column, and labelPaddingY pulls the last one in from the right edge.
     */
    private final float labelPaddingX = 15.0f;
    private final float labelPaddingY = 15.0f;
    private final float paddingRight = 10.0f;
    private final float paddingTop = 10.0f;
    /*---------------------------------------------------*/
    private int xMin = 0, xMax = 10000;
    private int yMin = 0, yMax = 10000;
    private int xLabelCount;    // x轴点的个数
    private int yLabelCount;    // y轴点的个数（水平的网格数要-1）
    /**
     * Pixel distance between neighbouring labels, recomputed on every draw.
     */
    private float xLabelStep;
    private float yLabelStep;
    private List<String> xLabels = null;
    /**
     * Width of the widest y label in pixels, which pushes the plot area to the right.
     */
    private float yLabelWidth = 0;
    private List<String> yLabels = null;

    private Paint axisPaint = null;
    private Paint gridPaint = null;
    private Paint textPaint = null;
    private Paint linePaint = null;

    private List<Series> series;

    /*---------------------------------  参数 ------------------------------*/
        /*  标签预留位置的外边距                    */    private float margin = 30f;
        /*  坐标轴线的颜色          */    private int axisColor = Color.BLACK;
        /*  坐标轴线的宽度          */    private float axisWidth = 2.0f;

        /*  文字颜色        */    private int textColor = Color.BLACK;
        /*  文字大小          */    private float textSize = 20.0f;

        /*  是否显示y轴        */    private boolean showY = true;
        /*  是否显示y轴辅助线        */    private boolean showAuxiliary = true;
        /*  y轴辅助线的颜色          */    private int gridColor = Color.parseColor("#dddddd");
        /*  y轴辅助线的宽度          */    private float gridWidth = 2.0f;



    public PlotxyView(Context context) {
        this(context, null);
    }

    public PlotxyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {

        axisPaint = new Paint();
        axisPaint.setAntiAlias(true);
        axisPaint.setColor(axisColor);
        axisPaint.setStrokeWidth(axisWidth);

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(gridColor);
        gridPaint.setStrokeWidth(gridWidth);


        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the offered sizes whatever the mode, so with wrap_content the view fills what the
        // parent offers.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }


    public void setLines(List<Series> series) {
        // A null list is ignored and the earlier series stay. The list is kept by reference, not
        // copied.
        if (series != null) {
            this.series = series;
        }
    }

    /**
     * The new width shows on the next draw, since this setter does not request one.
     */
    public void setXYLineWidth(float width) {
        this.axisWidth = width;
        axisPaint.setStrokeWidth(width);
    }

    public void setXYcolor(int color) {
        this.axisColor = color;
        axisPaint.setColor(color);
    }

    public void setXYTextColor(int color) {
        this.textColor = color;
        textPaint.setColor(color);
    }

    public void setTextSize(float size) {
        this.textSize = size;
        textPaint.setTextSize(size);
    }


    public void setXYAuxiliaryColor(int color) {
        this.gridColor = color;
        gridPaint.setColor(color);
    }



    public void setXYAuxiliaryLineWidth(float width) {
        this.gridWidth = width;
        gridPaint.setStrokeWidth(width);
    }

    /**
     * 是否显示纵坐标
     *
     */
    public void setShowY(boolean showY) {
        this.showY = showY;
    }

    /**
     * 是否显示纵坐标辅助线
     *
     * @param showAuxiliary
     */
    public void setShowAuxiliary(boolean showAuxiliary) {
        this.showAuxiliary = showAuxiliary;
    }

    /**
     * 确定X坐标范围
     *
     * @param xMin
     * @param xMax
     */
    public void setXRange(int xMin, int xMax) {
        this.xMin = xMin;
        this.xMax = xMax;
    }

    /**
     * 设置Y坐标范围
     *
     * @param yMin
     * @param yMax
     */
    public void setYRange(int yMin, int yMax) {
        this.yMin = yMin;
        this.yMax = yMax;
    }

    /**
     * x显示标签的文本
     *
     * @param xZB
     */
    public void setDataX(List<String> xZB) {
        // Lists with fewer than two entries are ignored, because the label step divides by count
        // minus one.
        if (xZB != null && xZB.size() > 1) {
            this.xLabels = xZB;

        }
    }

    /**
     * y显示标签的文本
     *
     * @param yZB
     */
    public void setDataY(List<String> yZB) {
        // Same two-entry minimum as the x labels, for the same division.
        if (yZB != null && yZB.size() > 1) {
            this.yLabels = yZB;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Grid goes under the series and the axes on top of everything. Drawing is skipped
        // entirely when computeLayout returns false.
        if (computeLayout()) {
            drawGrid(canvas);
            drawSeries(canvas);
            drawLabels(canvas);
            drawAxes(canvas);
        }
    }


    /**
     * Returns false when either label list is missing or too short. Otherwise it fits the y labels
     * into the height and the x labels into the width left after the margins and the widest y
     * label. Example: height 600 and textSize 20 with five y labels gives (600-60-10-10-10-30)/4 =
     * 120 px per step. Width 800 with a widest y label of 40 and twelve x labels gives
     * (800-60-15-15-40-10)/11 = 60.
     */
    private boolean computeLayout() {

        if (xLabels == null || yLabels == null) {
            return false;
        }

        yLabelCount = this.yLabels.size();
        xLabelCount = this.xLabels.size();

        if (xLabelCount <= 1 || yLabelCount <= 1) {
            return false;
        }

        yLabelStep = (viewHeight  - 2 * margin - paddingBottom-paddingTop-paddingBottom- 1.5f * textSize                ) / (yLabelCount - 1);

        yLabelWidth = 0;

        // Starts at index 1, so the first y label's width does not count toward the column width.
        for (int i = 1; i < yLabelCount; i++) {
            final String label = yLabels.get(i);

            float labelWidth = textPaint.measureText(label);

            yLabelWidth = Math.max(yLabelWidth, labelWidth);
        }

        xLabelStep = (viewWidth - 2 * margin - labelPaddingX - labelPaddingY - yLabelWidth - paddingLeft) / (xLabelCount - 1);

        return true;
    }

    /**
     * One line per y label, from the top down, starting at margin + textSize/2 + paddingTop. With
     * the example numbers the lines fall at 50, 170, 290, 410 and 530, spanning x 80 to 770.
     */
    private void drawGrid(Canvas canvas) {
        if (yLabelCount > 1 && showAuxiliary) {
            float startY = 0;
            float stopY = 0;
            float startX = 0;
            float stopX = 0;
            startX = margin + yLabelWidth + paddingLeft;
            stopX = viewWidth - margin;
            for (int i = 0; i < yLabelCount; i++) {
                startY = margin + 0.5f * textSize + paddingTop;
                stopY = startY + i * yLabelStep;
                // Skips any line at or below the x-axis band, which is 540 for a height of 600.
                if (stopY >= viewHeight - (margin * 1 + paddingBottom + textSize)) {
                  /*不绘制辅助线*/
                } else {
                    canvas.drawLine(startX, stopY, stopX, stopY, gridPaint);
                }
            }
        }
    }

    private void drawLabels(Canvas canvas) {
        // draw X labels
        textPaint.setTextAlign(Paint.Align.LEFT);

        float w = 0;
        float x = 0;

        final float y = viewHeight - margin;

        for (int i = 0; i < xLabelCount; i++) {
            w = textPaint.measureText(xLabels.get(i));

            // Centres label i on margin + yLabelWidth + paddingLeft + labelPaddingX +
            // i*xLabelStep, the same x that scaleX gives the matching fraction of the range. With
            // the example numbers that is 95, 155, up to 755.
            x = margin + yLabelWidth + paddingLeft + labelPaddingX - 0.5f * w + i * xLabelStep;
            canvas.drawText(xLabels.get(i), x, y, textPaint);
        }

        // draw Y labels
        if (showY) {
            // This leaves textPaint right-aligned after the draw, which is why drawSeries sets
            // LEFT again.
            textPaint.setTextAlign(Paint.Align.RIGHT);

            final float xx = margin + yLabelWidth;

            for (int i = 0; i < yLabelCount; i++) {
                // Index 0 sits at the bottom and each next label one step higher. With the example
                // numbers the baselines are 540, 420, and so on up to 60.
                canvas.drawText(yLabels.get(i), xx, viewHeight - i * yLabelStep - margin - paddingBottom - paddingTop - 0.5f * textSize, textPaint);
            }
        }
    }

    private void drawAxes(Canvas canvas) {
        float startX = margin + yLabelWidth + paddingLeft;
        float stopX = viewWidth - margin;
        // The x axis is drawn at viewHeight - margin - textSize - paddingBottom, which is 540 for
        // a height of 600. The y axis runs from margin + textSize/2 down to that line at the
        // plot's left edge.
        canvas.drawLine(startX, viewHeight - margin - textSize - paddingBottom, stopX, viewHeight
                - margin - textSize - paddingBottom, axisPaint);

        if (showY) {
            float startY = margin + textSize * 0.5f;
            float stopY = viewHeight - margin - textSize - paddingBottom;
            canvas.drawLine(startX, startY, startX, stopY, axisPaint);
        }
    }


    /**
     * For each series, joins consecutive points with segments in the series color and width; a
     * series with fewer than two points draws nothing. Point labels are drawn only when there is
     * exactly one per point, each centred textSize above its point. The last point's label is
     * drawn along with the final segment.
     */
    private void drawSeries(Canvas canvas) {
        if (series == null || series.size() == 0) {
            return;
        }

        // Reset because drawLabels leaves the paint right-aligned from the previous frame.
        textPaint.setTextAlign(Paint.Align.LEFT);

        for (int j = 0; j < series.size(); j++) {
            Series line = series.get(j);

            linePaint.setColor(line.getColor());

            linePaint.setStrokeWidth(line.strokeWidth);

            List<Point> points = null;

            points = line.getPoints();
            if (points != null && points.size() > 1) {
                for (int i = 0; i < points.size() - 1; i++) {
                    float x1 = scaleX(points.get(i).x);
                    float y1 = scaleY(points.get(i).y);
                    float x2 = scaleX(line.getPoints().get(i + 1).x);
                    float y2 = scaleY(points.get(i + 1).y);
                    canvas.drawLine(x1, y1, x2, y2, linePaint);
                    List<String> labels = line.getLabels();

                    if (labels != null && labels.size() == points.size()) {
                        float w1 = textPaint.measureText(labels.get(i));
                        canvas.drawText(labels.get(i), x1 - w1 / 2, y1 - textSize, textPaint);
                        if (i == points.size() - 2) {
                            float w2 = textPaint.measureText(labels.get(i + 1));
                            canvas.drawText(labels.get(i + 1), x2 - w2 / 2, y2 - textSize, textPaint);
                        }
                    }
                }
            }

        }

    }


    /**
     * Maps xMin to margin + yLabelWidth + paddingLeft + labelPaddingX and xMax to viewWidth -
     * margin - labelPaddingY. With the example layout, 5000 in a 0..10000 range lands at 95 +
     * 0.5*660 = 425.
     */
    private float scaleX(int x) {
        return interpolate(x, margin + yLabelWidth + paddingLeft + labelPaddingX, viewWidth - margin - labelPaddingY, xMin, xMax);
    }

    /**
     * Maps yMin to the bottom and yMax to the top, so larger values go up. With a height of 600
     * the two ends are 530 and 50, matching the last and first grid lines.
     */
    private float scaleY(int y) {
        return interpolate(y, viewHeight - (margin + textSize + paddingBottom + paddingTop), margin + textSize * 0.5f + paddingTop, yMin, yMax);
    }

    /**
     * Linear map of a from [b, bMax] onto [aMin, aMax], written as slope times a minus an offset:
     * a = b gives aMin and a = bMax gives aMax. An empty or inverted range returns 0, placing
     * every point at the view's left or top edge. Values outside the range land past the plot
     * edges.
     */
    private float interpolate(int a, float aMin, float aMax, int b, int bMax) {
        if (bMax <= b)
            return 0;

        final float fa = (float) (aMax - aMin) / (bMax - b) * a - (b * aMax - bMax * aMin) / (bMax - b);

        return fa;
    }


    /**
     * One polyline: a color, points in range units and optional labels, with strokeWidth starting
     * at defaultLineWidth. As an inner class it must be created through a PlotxyView instance.
     */
    public class Series {
        private float strokeWidth = defaultLineWidth;

        private int color;
        private List<Point> points;
        private List<String> labels = null;

        public Series(int color, List<Point> points) {
            this.color = color;
            this.points = points;
        }

        public int getColor() {
            return color;
        }

        public List<Point> getPoints() {
            return points;
        }

        public void setLabels(List<String> labels) {
            this.labels = labels;
        }

        public List<String> getLabels() {
            return labels;
        }
    }
}
