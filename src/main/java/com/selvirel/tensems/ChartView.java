/*
 * Draws a step chart on time and level axes: the x axis carries fixed time labels up to 540 min,
 * and the y axis carries either mode labels 1 to 9 or intensity labels 10 to 100, picked by the
 * showMode attribute. The constructors fill the label lists and paints through initView. onMeasure
 * stores the view size that onDraw uses for every length, so drawing depends on a prior measure
 * pass. setMapData hands in points keyed KEY0, KEY1 and so on. onDraw chains them left to right,
 * each as a horizontal segment whose length comes from xCoord and whose height comes from yCoord,
 * joined by vertical connectors.
 */
package com.selvirel.tensems;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 图表类
 * 横坐标为时间，纵坐标为模式或强度（由showMode决定）
 */
public class ChartView extends View {

    /*数据点*/
    HashMap<String, Point> seriesData;
    /*边距*/
    private float bottomMargin = 37, leftMargin = 37, rightMargin = 70, topMargin = 27;
    /**
     * Sizes in dp; each is multiplied by density where paints are set up or lines drawn, so at
     * density 2 a tickLength of 8 becomes 16 px.
     */
    private float strokeWidth = 2, gridStrokeWidth = 1, lineStrokeWidth = 1,
            arrowLength = 8, tickLength = 8, textSize = 12, labelSize = 15;
    /**
     * Replaced by the screen density in initView; stays 1 until then.
     */
    private float density = 1;

    /**
     * Read from styleable index 0, default false. True selects the mode labels at one unit per
     * cell; false selects the intensity labels at ten units per cell.
     */
    protected boolean showMode;
    private List<String> modeLabels;
    private List<String> intensityLabels;
    /**
     * Its size sets the x cell count, and the 6, 8 and 9 cell thresholds in onDraw assume these
     * nine labels in this order.
     */
    private List<String> timeLabels;

    private Paint axisPaint, gridPaint, dashedPaint, solidLinePaint, virtualLinePaint, textPaint;

    /**
     * Set by onMeasure and read by onDraw for both axis lengths.
     */
    private int viewWidth;
    private int viewHeight;

    //===========================构造方法==========================//

    public ChartView(final Context context) {
        super(context);
        this.modeLabels = new ArrayList<>();
        this.intensityLabels = new ArrayList<>();
        this.timeLabels = new ArrayList<>();
        initView(context, null, 0);
    }

    public ChartView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.modeLabels = new ArrayList<>();
        this.intensityLabels = new ArrayList<>();
        this.timeLabels = new ArrayList<>();
        initView(context, attrs, 0);
    }

    public ChartView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.modeLabels = new ArrayList<>();
        this.intensityLabels = new ArrayList<>();
        this.timeLabels = new ArrayList<>();
        initView(context, attrs, defStyle);
    }

    /**
     * 获取文本高度
     */
    public static float getTextHeight(Paint textPaint) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /**
     * 获取文本宽度
     */
    public static float getTextWidth(Paint textPaint, String str) {
        return textPaint.measureText(str);
    }
    //======================================方法类==========================================//

    /*初始化标签*/
    protected void initLabels() {
        // Appends to the lists created in the constructors, so a second call would duplicate every
        // tick label.
        timeLabels.add("10");
        timeLabels.add("20");
        timeLabels.add("30");
        timeLabels.add("40");
        timeLabels.add("50");
        timeLabels.add("60");
        timeLabels.add("90");
        timeLabels.add("120");
        timeLabels.add("540");

        modeLabels.add("1");
        modeLabels.add("2");
        modeLabels.add("3");
        modeLabels.add("4");
        modeLabels.add("5");
        modeLabels.add("6");
        modeLabels.add("7");
        modeLabels.add("8");
        modeLabels.add("9");

        intensityLabels.add("10");
        intensityLabels.add("20");
        intensityLabels.add("30");
        intensityLabels.add("40");
        intensityLabels.add("50");
        intensityLabels.add("60");
        intensityLabels.add("70");
        intensityLabels.add("80");
        intensityLabels.add("90");
        intensityLabels.add("100");
    }

    /**
     * 初始化视图
     */
    protected void initView(final Context context, final AttributeSet attrs, final int defStyle) {
        DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
        density = displayMetrics.density;
        // The TypedArray is recycled right after readAttributes, so readAttributes must not keep a
        // reference to it.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, ResourceIds.Styleable.ChartView, defStyle, 0);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        readAttributes(a);
        a.recycle();
        initLabels();
        // Paints come after density is set, because their stroke widths and text size are scaled
        // by it.
        initPaints();
    }

    /**
     * 读取拓展属性
     */
    protected void readAttributes(final TypedArray a) {
        showMode = a.getBoolean(0, false);
    }

    /**
     * 初始化画笔
     */
    protected void initPaints() {
        /*黑色直线,用于画坐标轴和箭头*/
        axisPaint = new Paint();
        axisPaint.setAntiAlias(true);
        axisPaint.setDither(true);
        axisPaint.setFilterBitmap(true);
        axisPaint.setColor(Color.BLACK);
        axisPaint.setStrokeWidth(strokeWidth * density);
        axisPaint.setStrokeJoin(Paint.Join.ROUND);

        /*黑色虚线,用于坐标轴*/
        dashedPaint = new Paint();
        dashedPaint.setAntiAlias(true);
        dashedPaint.setDither(true);
        dashedPaint.setColor(Color.BLACK);
        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setStrokeWidth(strokeWidth * density);
        // Dashes 5 px on and 5 px off, with the pattern started 2 px in.
        dashedPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 2));
        dashedPaint.setStrokeJoin(Paint.Join.ROUND);

        /*红色直线,用于画坐标实线*/
        solidLinePaint = new Paint();
        solidLinePaint.setAntiAlias(true);
        solidLinePaint.setDither(true);
        solidLinePaint.setFilterBitmap(true);
        solidLinePaint.setColor(Color.RED);
        solidLinePaint.setStrokeWidth(strokeWidth * density);
        solidLinePaint.setStrokeJoin(Paint.Join.ROUND);

        /*红色细线,用于画相邻实线之间的竖向连接线*/
        virtualLinePaint = new Paint();
        virtualLinePaint.setAntiAlias(true);
        virtualLinePaint.setDither(true);
        virtualLinePaint.setFilterBitmap(true);
        virtualLinePaint.setColor(Color.RED);
        virtualLinePaint.setStrokeWidth(lineStrokeWidth * density);
        virtualLinePaint.setStrokeJoin(Paint.Join.ROUND);

        gridPaint = new Paint();
        /*抗锯齿*/
        gridPaint.setAntiAlias(true);
        /*抖动*/
        gridPaint.setDither(true);
        /*位图过滤*/
        gridPaint.setFilterBitmap(true);
        /*颜色*/
        gridPaint.setColor(Color.BLACK);
        /*宽度*/
        gridPaint.setStrokeWidth(gridStrokeWidth * density);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setFilterBitmap(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTypeface(Typeface.DEFAULT);/*默认字体*/
        textPaint.setTextSize(textSize * density);
    }

    //======================================画图===========================================//

    /**
     * 绘制
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /*移动坐标*/
        canvas.translate(leftMargin * density, viewHeight - leftMargin * density);

        /*x轴的长度*/
        int xLength = viewWidth - (int) ((leftMargin + rightMargin) * density);
        // Gives one cell more than there are labels, leaving room past the last tick for the
        // arrow. With nine labels and an xLength of 500, space is 50 and the ticks fall at 50 to
        // 450.
        int xStep = timeLabels.size() + 1;
        float space = (float) xLength / xStep;

        /*x轴的实线部分*/
        canvas.drawLine(-1, 0, xLength - space * 4, 0, axisPaint);
        /*x轴最后四格的虚线部分*/
        canvas.drawLine(xLength - space * 4, 0, xLength, 0, dashedPaint);

        /*x的箭头*/
        canvas.drawLine(xLength, 1, xLength - arrowLength * density, -arrowLength * density, axisPaint);
        // Both arrow strokes start at the axis end and run back arrowLength in x, one up and one
        // down.
        canvas.drawLine(xLength, -1, xLength - arrowLength * density, arrowLength * density, axisPaint);
        /*y轴的长度*/
        int yLength = viewHeight - (int) ((bottomMargin + topMargin) * density);
        /*y轴*/
        canvas.drawLine(0, 1, 0, -yLength, axisPaint);
        /*y轴的箭头*/
        canvas.drawLine(1, -yLength, -arrowLength * density, -yLength + (arrowLength * density), axisPaint);
        canvas.drawLine(-1, -yLength, arrowLength * density, -yLength + (arrowLength * density), axisPaint);

        /*原点的0*/
        canvas.drawText("0", -labelSize * density, labelSize * density, textPaint);
        /*X轴的时间*/
        canvas.drawText("Time (min)", xLength + 10, 10, textPaint);

        /*画x轴的刻度*/
        /*x轴标签的高度*/
        float xValueHeight = labelSize * density;
        // Ticks rise by tickLength, and each label is centred on its tick by subtracting half of
        // its measured width.
        for (int i = 1; i < xStep; i++) {
            int xPos = (int) (i * space);
            canvas.drawLine(xPos, 0, xPos, -tickLength * density, gridPaint);
            /*绘制居中的文本*/
            String value = timeLabels.get(i - 1);
            float valueWidth = getTextWidth(textPaint, value);
            /*每个节点的坐标x的位置*/
            float xValuePos = xPos - valueWidth / 2;
            canvas.drawText(value, xValuePos, xValueHeight, textPaint);
        }

        /*画y轴的刻度*/
        /*强度或模式的标签*/
        List<String> yValues = null;
        /*y轴的标题*/
        String yTitle = null;
        if (showMode) {
            /*显示模式*/
            yTitle = "Mode";
            yValues = modeLabels;
        } else {
            /*显示强度*/
            yTitle = "Intensity";
            yValues = intensityLabels;
        }

        /*绘制居中的文本*/
        float yTitleWidth = textPaint.measureText(yTitle);
        float yTitleHeight = getTextHeight(textPaint);
        float xTitlePos = -yTitleWidth / 2;
        // Centres the title on the y axis, one text height above its top.
        float yTitlePos = -yLength - yTitleHeight;
        canvas.drawText(yTitle, xTitlePos, yTitlePos, textPaint);

        // Intensity has ten labels, giving 11 cells; mode has nine, giving 10.
        int yStep = yValues.size() + 1;
        /*y轴每一格的高度*/
        float unitHeight = (float) yLength / (yStep);
        for (int i = 1; i < yStep; i++) {
            int yPos = (int) (i * unitHeight);
            canvas.drawLine(0, -yPos, tickLength * density, -yPos, gridPaint);

            /*绘制右对齐的文本*/
            String value = yValues.get(i - 1);
            float valueWidth = getTextWidth(textPaint, value);
            // Right-aligns each label so it ends 20 px left of the axis; the +10 below puts the
            // baseline 10 px under the tick.
            float xValuePos = -20 - valueWidth;
            canvas.drawText(value, xValuePos, -yPos + 10, textPaint);
        }

        /*画坐标点*/
        /*每个单位数值代表的高度*/
        if (!showMode) {/*强度模式  一格=10*/
            // Intensity ticks step by 10, so one unit is a tenth of a cell. With a yLength of 440
            // and 11 cells, a cell is 40 px and one unit is 4 px, so a yCoord of 50 lands 200 px
            // up, on the 50 tick. In mode, one unit is a whole cell.
            unitHeight /= 10;
        }

        Log.e("ChartView", "每个值的高度:" + unitHeight);

        /*开始画实线和连接线*/
        float px = 0.0f, py = 0.0f, vx = 0.0f, vy = 0.0f;
        // With no data set, only the axes and labels are drawn.
        if (seriesData != null) {
            int size = seriesData.size();
            for (int i = 0; i < size; ++i) {
                // Keys must run from KEY0 to KEY(size-1) without gaps, because a missing key gives
                // null and the field reads below then throw. Points are taken in key order, not
                // map order.
                Point point = seriesData.get("KEY" + i);

                Log.e("ChartView", "VY:" + point.yCoord + " VX:" + point.xCoord);

                // yCoord is the plotted level; it is negated because up is negative y.
                py = -point.yCoord * unitHeight;
                // Each segment starts where the previous one ended, so xCoord acts as a duration
                // added along the time axis.
                px = vx;
                // Because px equals vx here, the test reduces to vx != 0. The first point gets no
                // vertical connector, and neither does any point whose predecessor ended at x 0.
                if (px != 0.0f || vx != 0) {/*第一个点不需要画连接线*/
                    // The vertical connector runs at the shared x, from the previous level vy to
                    // the new level py.
                    canvas.drawLine(px, vy, vx, py, virtualLinePaint);
                    Log.e("ChartView", "画虚线从点(" + px + "," + vy + ") 到点(" + vx + "," + py + ")");
                }
                /*按所在时间区间换算线段长度*/
                if (px >= 6 * space && px < 8 * space) {
                    // From the 60 to the 120 label one cell is 30 units; 60 units at 50 px per
                    // cell give 100 px. The scale is chosen by the start x only, even if the
                    // segment crosses a boundary.
                    vx = px + point.xCoord * space / 30;
                } else if (px >= 8 * space && px <= 9 * space) {
                    // From the 120 to the 540 label one cell is 420 units.
                    vx = px + point.xCoord * space / 420;
                } else {
                    // Up to the 60 tick, one cell is 10 units: starting from px 0 with a space of
                    // 50, an xCoord of 20 ends at 100 px, on the 20 tick.
                    vx = px + point.xCoord * space / 10;
                }

                /*x不超过第9格*/
                if (vx > 9 * space) {
                    // Clamps the end to the 540 tick, so no segment extends past it into the last
                    // cell.
                    vx = 9 * space;
                }
                // Makes the segment horizontal: the end y equals the start y.
                vy = py;

                canvas.drawLine(px, py, vx, vy, solidLinePaint);
                Log.e("ChartView", "画实线从点(" + px + "," + py + ") 到点(" + vx + "," + vy + ")");
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec size under AT_MOST and EXACTLY, and the suggested
        // minimum under UNSPECIFIED.
        viewHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        viewWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * 设置数据源
     */
    public void setMapData(HashMap<String, Point> mapData) {
        // Keeps the given map itself and requests no redraw, so the series appears on the next
        // onDraw.
        this.seriesData = mapData;
    }
}
