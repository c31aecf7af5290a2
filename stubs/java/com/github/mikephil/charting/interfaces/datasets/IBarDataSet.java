// Replacement for MPAndroidChart's IBarDataSet (written for this project, not the library's code):
// what a bar chart reads from a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public interface IBarDataSet {

    List<BarEntry> getEntries();

    int getColor(int index);
}
