// Replacement for MPAndroidChart's PieEntry (written for this project, not the library's code):
// one slice value with an optional label (the legend's text); attached data is accepted and ignored.
package com.github.mikephil.charting.data;

public class PieEntry {

    private final float mValue;
    private final String mLabel;

    public PieEntry(float value, String label) {
        mValue = value;
        mLabel = label;
    }

    /**
     * The data is dropped; MPAndroidChart keeps it for getData.
     */
    public PieEntry(float value, Object data) {
        this(value, (String) null);
    }

    public float getValue() {
        return mValue;
    }

    public String getLabel() {
        return mLabel;
    }
}
