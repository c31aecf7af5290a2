// Replacement for MPAndroidChart's PieChart (written for this project, not the library's code): draws one slice
// per entry in proportion to its value, in the data set's colours, clockwise from the top, with value texts,
// optional entry labels, an optional hole and the legend. Rotation by touch is not offered.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends Chart<PieData> {

    private boolean mUsePercentValues;
    private boolean mDrawHole = true;
    private boolean mDrawEntryLabels = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Value texts then show each slice's share of the total in percent. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    /**
     * Ignored in this stub, which never rotates; MPAndroidChart turns the pie by touch when this
     * is enabled.
     */
    public void setRotationEnabled(boolean enabled) {
    }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        PieDataSet set = mData.getDataSet();
        if (set == null) {
            return;
        }
        List<PieEntry> entries = set.getEntries();
        if (getLegend().isEnabled()) {
            drawLegend(canvas, area, set);
        }
        float total = 0f;
        for (PieEntry entry : entries) {
            total += Math.max(0f, entry.getValue());
        }
        float radius = Math.min(area.width(), area.height()) / 2f - dp(2);
        if (total <= 0f || radius <= 0f) {
            return;
        }
        float cx = area.centerX();
        float cy = area.centerY();
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float[] sweeps = new float[entries.size()];
        float angle = -90f;
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < entries.size(); i++) {
            sweeps[i] = Math.max(0f, entries.get(i).getValue()) / total * 360f;
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweeps[i], true, mPaint);
            angle += sweeps[i];
        }
        if (mDrawHole) {
            mPaint.setColor(Color.WHITE);
            // The hole is a plain white circle at half the radius with no translucent ring around
            // it, unlike MPAndroidChart's default, which adds one slightly larger.
            canvas.drawCircle(cx, cy, radius * 0.5f, mPaint);
        }

        ValueFormatter formatter = mData.getValueFormatterToDraw();
        setText(mData.getValueTextColor(), mData.getValueTextSize(), Paint.Align.CENTER);
        float textRadius = radius * (mDrawHole ? 0.75f : 0.6f);
        angle = -90f;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry entry = entries.get(i);
            double middle = Math.toRadians(angle + sweeps[i] / 2f);
            angle += sweeps[i];
            if (sweeps[i] <= 0f) {
                continue;
            }
            float x = cx + (float) Math.cos(middle) * textRadius;
            float y = cy + (float) Math.sin(middle) * textRadius;
            if (formatter != null) {
                float value = mUsePercentValues ? entry.getValue() / total * 100f : entry.getValue();
                canvas.drawText(formatter.getFormattedValue(value), x, y, mPaint);
                y += mPaint.getFontSpacing();
            }
            if (mDrawEntryLabels && entry.getLabel() != null) {
                canvas.drawText(entry.getLabel(), x, y, mPaint);
            }
        }
    }

    /** Draws a mark and label for every labelled entry and takes the legend's room from the area. */
    private void drawLegend(Canvas canvas, RectF area, PieDataSet set) {
        Legend legend = getLegend();
        List<PieEntry> entries = set.getEntries();
        setText(TEXT_COLOR, 11f, Paint.Align.LEFT);
        float mark = mPaint.getTextSize() * 0.8f;
        float gap = dp(4);
        float xSpace = dp(legend.getXEntrySpace());
        float rowHeight = mPaint.getFontSpacing() + dp(legend.getYEntrySpace());
        float[] widths = new float[entries.size()];
        float widest = 0f;
        for (int i = 0; i < entries.size(); i++) {
            String label = entries.get(i).getLabel();
            widths[i] = label == null ? -1f : mark + gap + mPaint.measureText(label);
            widest = Math.max(widest, widths[i]);
        }
        if (widest <= 0f) {
            return;
        }
        if (legend.getOrientation() == Legend.LegendOrientation.VERTICAL) {
            int count = 0;
            for (float width : widths) {
                if (width > 0f) {
                    count++;
                }
            }
            float left = area.right - widest;
            float top = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM
                    ? area.bottom - count * rowHeight - dp(legend.getYOffset())
                    : area.centerY() - count * rowHeight / 2f;
            for (int i = 0; i < entries.size(); i++) {
                if (widths[i] > 0f) {
                    drawLegendItem(canvas, set, i, left, top, mark, gap);
                    top += rowHeight;
                }
            }
            area.right = left - gap;
            return;
        }
        // Horizontal: fill rows from the bottom area upwards, wrapping at the area width.
        float maxWidth = area.width();
        ArrayList<int[]> rows = new ArrayList<>();
        ArrayList<Float> rowWidths = new ArrayList<>();
        int start = 0;
        float width = 0f;
        for (int i = 0; i <= entries.size(); i++) {
            boolean end = i == entries.size();
            float add = end || widths[i] <= 0f ? 0f : (width > 0f ? xSpace : 0f) + widths[i];
            if (end || (width > 0f && width + add > maxWidth)) {
                if (width > 0f) {
                    rows.add(new int[] {start, i});
                    rowWidths.add(width);
                }
                start = i;
                width = 0f;
                add = end || widths[i] <= 0f ? 0f : widths[i];
            }
            width += add;
        }
        float top = area.bottom - rows.size() * rowHeight - dp(legend.getYOffset());
        area.bottom = top - gap;
        for (int r = 0; r < rows.size(); r++) {
            float x = legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT
                    ? area.right - rowWidths.get(r)
                    : area.centerX() - rowWidths.get(r) / 2f;
            for (int i = rows.get(r)[0]; i < rows.get(r)[1]; i++) {
                if (widths[i] > 0f) {
                    drawLegendItem(canvas, set, i, x, top + r * rowHeight, mark, gap);
                    x += widths[i] + xSpace;
                }
            }
        }
    }

    private void drawLegendItem(Canvas canvas, PieDataSet set, int index, float left, float top, float mark, float gap) {
        float baseline = top - mPaint.ascent();
        float markTop = baseline - mark;
        mPaint.setColor(set.getColor(index));
        canvas.drawRect(left, markTop, left + mark, markTop + mark, mPaint);
        mPaint.setColor(TEXT_COLOR);
        canvas.drawText(set.getEntries().get(index).getLabel(), left + mark + gap, baseline, mPaint);
    }
}
