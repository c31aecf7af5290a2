// Replacement for MPAndroidChart's HorizontalBarChart (written for this project, not the library's code): draws
// each entry as a bar from 0 to its value, left to right, in its data set's colours. The value scale is the left
// axis range (set by the app, else 0 to the data maximum); the x axis runs upwards at the left, labelled by its
// formatter; left-axis grid lines, right-axis labels below. Shadows, grid background, zoom and drag are not offered.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class HorizontalBarChart extends Chart<BarData> {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /**
     * Ignored in this stub, where the value range is always the left axis range or the data
     * extent; MPAndroidChart rescales the axis to the visible entries when this is enabled.
     */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
    }

    public void setDragDecelerationEnabled(boolean enabled) {
    }

    /**
     * Ignored in this stub, which never draws bar shadows, unlike MPAndroidChart when this is
     * enabled.
     */
    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    /**
     * Ignored in this stub: the value text is always drawn right-aligned 2 dp inside the bar's
     * end, where MPAndroidChart puts it past the end when this is true.
     */
    public void setDrawValueAboveBar(boolean enabled) {
    }

    public void setFitBars(boolean enabled) {
    }

    /**
     * This and the two scale setters below are ignored in this stub, which offers no zoom, unlike
     * MPAndroidChart.
     */
    public void setPinchZoom(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        float half = mData.getBarWidth() / 2f;
        float xLow = Float.MAX_VALUE, xHigh = -Float.MAX_VALUE, yLow = 0f, yHigh = 0f;
        for (IBarDataSet set : mData.getDataSets()) {
            for (BarEntry entry : set.getEntries()) {
                xLow = Math.min(xLow, entry.getX() - half);
                xHigh = Math.max(xHigh, entry.getX() + half);
                if (isFinite(entry.getY())) {
                    yLow = Math.min(yLow, entry.getY());
                    yHigh = Math.max(yHigh, entry.getY());
                }
            }
        }
        if (xLow > xHigh) {
            return;
        }
        float xMin = mXAxis.getMinimum(xLow), xMax = mXAxis.getMaximum(xHigh);
        float yMin = mAxisLeft.getMinimum(yLow), yMax = mAxisLeft.getMaximum(yHigh);
        float rightMin = mAxisRight.getMinimum(yLow), rightMax = mAxisRight.getMaximum(yHigh);
        if (xMax <= xMin || yMax <= yMin || rightMax <= rightMin) {
            return;
        }

        // Room for the x labels at the left and the value labels above and below.
        setText(TEXT_COLOR, 10f, Paint.Align.RIGHT);
        float labelWidth = 0f;
        for (float x : ticks(mXAxis, xMin, xMax)) {
            labelWidth = Math.max(labelWidth, mPaint.measureText(mXAxis.getFormattedLabel(x)));
        }
        float lineHeight = mPaint.getFontSpacing();
        RectF plot = new RectF(area.left + labelWidth + dp(4), area.top + lineHeight,
                area.right - dp(12), area.bottom - lineHeight);
        if (plot.width() <= 0 || plot.height() <= 0) {
            return;
        }

        for (float x : ticks(mXAxis, xMin, xMax)) {
            canvas.drawText(mXAxis.getFormattedLabel(x), plot.left - dp(4), toPixelY(plot, x, xMin, xMax) - mPaint.ascent() / 2f, mPaint);
        }
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (float y : ticks(mAxisLeft, yMin, yMax)) {
            canvas.drawText(mAxisLeft.getFormattedLabel(y), toPixelX(plot, y, yMin, yMax), plot.top - mPaint.descent(), mPaint);
        }
        for (float y : ticks(mAxisRight, rightMin, rightMax)) {
            canvas.drawText(mAxisRight.getFormattedLabel(y), toPixelX(plot, y, rightMin, rightMax), plot.bottom - mPaint.ascent(), mPaint);
        }

        mPaint.setStrokeWidth(dp(1));
        mPaint.setColor(Color.LTGRAY);
        if (mAxisLeft.isDrawGridLines()) {
            for (float y : ticks(mAxisLeft, yMin, yMax)) {
                float px = toPixelX(plot, y, yMin, yMax);
                canvas.drawLine(px, plot.top, px, plot.bottom, mPaint);
            }
        }
        if (mXAxis.isDrawGridLines()) {
            for (float x : ticks(mXAxis, xMin, xMax)) {
                float py = toPixelY(plot, x, xMin, xMax);
                canvas.drawLine(plot.left, py, plot.right, py, mPaint);
            }
        }
        mPaint.setColor(Color.GRAY);
        if (mXAxis.isDrawAxisLine()) {
            canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, mPaint);
        }
        if (mAxisLeft.isDrawAxisLine()) {
            canvas.drawLine(plot.left, plot.top, plot.right, plot.top, mPaint);
        }
        if (mAxisRight.isDrawAxisLine()) {
            canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, mPaint);
        }

        ValueFormatter formatter = mData.getValueFormatterToDraw();
        float zero = toPixelX(plot, Math.max(yMin, Math.min(yMax, 0f)), yMin, yMax);
        for (IBarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntries().size(); i++) {
                BarEntry entry = set.getEntries().get(i);
                if (!isFinite(entry.getY())) {
                    continue;
                }
                float end = toPixelX(plot, Math.max(yMin, Math.min(yMax, entry.getY())), yMin, yMax);
                float top = toPixelY(plot, entry.getX() + half, xMin, xMax);
                float bottom = toPixelY(plot, entry.getX() - half, xMin, xMax);
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(Math.min(zero, end), top, Math.max(zero, end), bottom, mPaint);
                if (formatter != null) {
                    setText(mData.getValueTextColor(), mData.getValueTextSize(), Paint.Align.RIGHT);
                    canvas.drawText(formatter.getFormattedValue(entry.getY()), end - dp(2), (top + bottom) / 2f - mPaint.ascent() / 2f, mPaint);
                }
            }
        }
    }

    /**
     * Ticks are spread evenly from min to max, e.g. 5 labels on 0 to 100 give 0, 25, 50, 75 and
     * 100, where MPAndroidChart rounds the interval to a round step unless the label count is
     * forced.
     */
    private static float[] ticks(AxisBase axis, float min, float max) {
        int count = axis.getLabelCount();
        float[] ticks = new float[count];
        for (int i = 0; i < count; i++) {
            ticks[i] = min + (max - min) * i / (count - 1);
        }
        return ticks;
    }

    private static float toPixelX(RectF plot, float value, float min, float max) {
        return plot.left + (value - min) / (max - min) * plot.width();
    }

    /** The x axis runs upwards. */
    private static float toPixelY(RectF plot, float value, float min, float max) {
        return plot.bottom - (value - min) / (max - min) * plot.height();
    }

    private static boolean isFinite(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }
}
