// Replacement for MPAndroidChart's PieData (written for this project, not the library's code).
package com.github.mikephil.charting.data;

public class PieData extends ChartData {

    private final PieDataSet mDataSet;

    public PieData(PieDataSet dataSet) {
        mDataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return mDataSet;
    }
}
