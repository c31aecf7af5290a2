// Replacement for MPAndroidChart's DataSet (written for this project, not the library's code):
// the entries of one data set and their colours (entry i gets colour i, repeating).
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T> {

    private static final int DEFAULT_COLOR = 0xFF8CC4E6;

    private final List<T> mEntries;
    private final List<Integer> mColors = new ArrayList<>();

    protected DataSet(List<T> entries, String label) {
        mEntries = entries != null ? entries : new ArrayList<T>();
    }

    public void setColors(List<Integer> colors) {
        mColors.clear();
        mColors.addAll(colors);
    }

    public void setColors(int... colors) {
        mColors.clear();
        for (int color : colors) {
            mColors.add(color);
        }
    }

    public List<T> getEntries() {
        return mEntries;
    }

    public int getColor(int index) {
        return mColors.isEmpty() ? DEFAULT_COLOR : mColors.get(index % mColors.size());
    }
}
