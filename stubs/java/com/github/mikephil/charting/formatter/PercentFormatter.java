// Replacement for MPAndroidChart's PercentFormatter (written for this project, not the library's code):
// a value as a percentage with one decimal, e.g. 33.3 %.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class PercentFormatter extends ValueFormatter {

    /**
     * No thousands grouping, unlike MPAndroidChart's pattern.
     */
    private final DecimalFormat mFormat = new DecimalFormat("0.0");

    @Override
    public String getFormattedValue(float value) {
        return mFormat.format(value) + " %";
    }
}
