// Replacement for MPAndroidChart's ChartData (written for this project, not the library's code):
// how a chart draws value texts. Values are drawn only when a value formatter is set and drawing values is on.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class ChartData {

    private ValueFormatter mValueFormatter;
    private float mValueTextSize = 10f;
    private int mValueTextColor = Color.BLACK;
    private boolean mDrawValues = true;

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** In dp. */
    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    /** The formatter when values are to be drawn, else null. */
    public ValueFormatter getValueFormatterToDraw() {
        // With no formatter nothing is drawn; MPAndroidChart falls back to its default formatter.
        return mDrawValues ? mValueFormatter : null;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }
}
