// Replacement for MPAndroidChart's Description (written for this project, not the library's code):
// a text drawn in the chart's bottom right corner when enabled and not empty.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    /**
     * Empty by default; MPAndroidChart starts with "Description Label".
     */
    private String mText = "";

    public Description() {
    }

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
