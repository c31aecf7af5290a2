// Replacement for MPAndroidChart's AxisBase (written for this project, not the library's code): an axis range
// (set, or taken from the data), evenly spaced labels, axis line and grid lines, and the label formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

public abstract class AxisBase {

    private Float mMinimum;
    private Float mMaximum;
    private int mLabelCount = 6;
    private boolean mDrawAxisLine = true;
    private boolean mDrawGridLines = true;
    private ValueFormatter mValueFormatter;

    public void setAxisMinimum(float min) {
        mMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mMaximum = max;
    }

    /** Labels are always spread evenly from minimum to maximum, so force is accepted and ignored. */
    public void setLabelCount(int count, boolean force) {
        // No upper limit here; MPAndroidChart also caps the count at 25.
        mLabelCount = Math.max(2, count);
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public float getMinimum(float dataMinimum) {
        return mMinimum != null ? mMinimum : dataMinimum;
    }

    public float getMaximum(float dataMaximum) {
        return mMaximum != null ? mMaximum : dataMaximum;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public boolean isDrawAxisLine() {
        return mDrawAxisLine;
    }

    public boolean isDrawGridLines() {
        return mDrawGridLines;
    }

    public String getFormattedLabel(float value) {
        return mValueFormatter != null ? mValueFormatter.getFormattedValue(value) : new DecimalFormat("0.#").format(value);
    }
}
