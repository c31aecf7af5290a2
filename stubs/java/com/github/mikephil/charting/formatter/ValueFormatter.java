// Replacement for MPAndroidChart's ValueFormatter (written for this project, not the library's code):
// turns a value into the text a chart draws for it.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {

    public abstract String getFormattedValue(float value);
}
