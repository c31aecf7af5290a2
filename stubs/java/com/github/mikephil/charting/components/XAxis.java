// Replacement for MPAndroidChart's XAxis (written for this project, not the library's code). In a horizontal
// bar chart the x axis is drawn at the left, so the position is accepted and ignored.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition { BOTTOM }

    /**
     * Ignored; MPAndroidChart places the axis by it.
     */
    public void setPosition(XAxisPosition position) {
    }
}
