// Replacement for MPAndroidChart's Chart (written for this project, not the library's code): the base View of
// the two charts; it holds the data, legend and description, and draws the no-data text or the chart.
// Touch gestures are not offered, so their settings are accepted and ignored.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

public abstract class Chart<D extends ChartData> extends View {

    protected static final int TEXT_COLOR = Color.DKGRAY;

    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected D mData;
    private Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    /**
     * The no-data text starts empty in this stub, so a chart with no data draws nothing, unlike
     * MPAndroidChart, which shows a default message.
     */
    private String mNoDataText = "";

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(D data) {
        mData = data;
        invalidate();
    }

    /**
     * Only redraws in this stub; MPAndroidChart's charts also recompute the data range and offsets
     * here.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setDescription(Description description) {
        mDescription = description;
        invalidate();
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    /**
     * Ignored in this stub; in MPAndroidChart it turns highlighting of the tapped entry on or off.
     */
    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF area = new RectF(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (area.width() <= 0 || area.height() <= 0) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        if (mData == null) {
            if (mNoDataText != null && !mNoDataText.isEmpty()) {
                setText(TEXT_COLOR, 12f, Paint.Align.CENTER);
                canvas.drawText(mNoDataText, area.centerX(), area.centerY(), mPaint);
            }
            return;
        }
        String description = mDescription.getText();
        if (mDescription.isEnabled() && description != null && !description.isEmpty()) {
            setText(TEXT_COLOR, 8f, Paint.Align.RIGHT);
            canvas.drawText(description, area.right, area.bottom - mPaint.descent(), mPaint);
            area.bottom -= mPaint.getFontSpacing();
        }
        drawChart(canvas, area);
    }

    /** Draws the data (set, not null) inside the area. */
    protected abstract void drawChart(Canvas canvas, RectF area);

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    protected void setText(int color, float sizeDp, Paint.Align align) {
        mPaint.setColor(color);
        mPaint.setTextSize(dp(sizeDp));
        mPaint.setTextAlign(align);
    }
}
