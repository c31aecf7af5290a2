/*
 * Shows one row per ManageHomeworkDao with the homework's order number, a grade label and a pie
 * chart. The grade comes from the user's relative level, and the chart shows how the item's errors
 * split across five kinds, with a legend row for each kind that is present. onBindViewHolder sets
 * the texts, then initPieChart resets the chart to a single placeholder slice, and setData
 * replaces it with the real slices. Finally the legend container is rebuilt from scratch. The five
 * kinds use the same order and colors in setData and in the legend, so each dot matches its slice.
 */
package com.pelvirel.app.ui.mykokoa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.pelvirel.app.R;
import com.pelvirel.app.base.dao.ManageHomeworkDao;
import com.pelvirel.app.base.listener.SelectListItemListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyHomeworkResultAdapter extends RecyclerView.Adapter {
    private Context _context;
    private LayoutInflater _inflater;
    private ArrayList<ManageHomeworkDao> _list;
    private int _layout;

    public MyHomeworkResultAdapter(Context context, ArrayList<ManageHomeworkDao> list, int layout) {
        this._context = context;
        this._list = list;
        this._layout = layout;
        _inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder_, final int position) {
        if(position >= _list.size()){
            return;
        }
        ViewHolder holder = (ViewHolder)holder_;
        holder.cl_item.setOnClickListener(v->{
            if(mSelectListItemListener != null){
                mSelectListItemListener.onSelectItem(String.valueOf(position));
            }
        });
        ManageHomeworkDao item = _list.get(position);

        // homeworkOrder is cast to int before it is placed into text_learning_manage_6.
        holder.tv_turn.setText(_context.getString(R.string.text_learning_manage_6, (int)item.homeworkOrder));
        // userRelativeLevelPercentage is read as a fraction. From 0.7 to 1 inclusive shows
        // text_learning_manage_7, from 0.3 up to but not including 0.7 shows _8, and below 0.3
        // shows _9. For example, 0.7 falls in the top band and 0.29 in the bottom band. A value
        // above 1 matches no branch, so the label is not set here.
        if(0.7<=item.userRelativeLevelPercentage && item.userRelativeLevelPercentage <=1){
            holder.tv_grade.setText(R.string.text_learning_manage_7);
        }else if(0.3<=item.userRelativeLevelPercentage && item.userRelativeLevelPercentage <0.7){
            holder.tv_grade.setText(R.string.text_learning_manage_8);
        }else if(item.userRelativeLevelPercentage< 0.3){
            holder.tv_grade.setText(R.string.text_learning_manage_9);
        }

        initPieChart(holder.pieChart);
        this.setData(item, holder.pieChart);

        // Legend rows are added on every bind, so the container is emptied first. Without this, a
        // recycled row would pile up entries from earlier items.
        holder.ll_legend.removeAllViews();
        if(item.expressionError > 0){
            // Each error kind with a count above zero gets its own inflated legend row, with a dot
            // color and label matching the slice setData builds for it. Kinds with a count of zero
            // get no row. Each row is inflated without a parent and then added to ll_legend.
            LinearLayout stub_legend = (LinearLayout)_inflater.inflate(R.layout.item_piechart_legend, null);
            stub_legend.findViewById(R.id.dot).setBackgroundColor(Color.parseColor("#abc6d6"));
            TextView tv_legend = (TextView)stub_legend.findViewById(R.id.tv_legend);
            tv_legend.setText(_context.getString(R.string.text_learning_manage_10));
            holder.ll_legend.addView(stub_legend);
        }

        if(item.wordError > 0){
            LinearLayout stub_legend = (LinearLayout)_inflater.inflate(R.layout.item_piechart_legend, null);
            stub_legend.findViewById(R.id.dot).setBackgroundColor(Color.parseColor("#eabba1"));
            TextView tv_legend = (TextView)stub_legend.findViewById(R.id.tv_legend);
            tv_legend.setText(_context.getString(R.string.text_learning_manage_11));
            holder.ll_legend.addView(stub_legend);
        }

        if(item.spellingError > 0){
            LinearLayout stub_legend = (LinearLayout)_inflater.inflate(R.layout.item_piechart_legend, null);
            stub_legend.findViewById(R.id.dot).setBackgroundColor(Color.parseColor("#f3d597"));
            TextView tv_legend = (TextView)stub_legend.findViewById(R.id.tv_legend);
            tv_legend.setText(_context.getString(R.string.text_learning_manage_12));
            holder.ll_legend.addView(stub_legend);
        }

        if(item.grammarError > 0){
            LinearLayout stub_legend = (LinearLayout)_inflater.inflate(R.layout.item_piechart_legend, null);
            stub_legend.findViewById(R.id.dot).setBackgroundColor(Color.parseColor("#7d99bd"));
            TextView tv_legend = (TextView)stub_legend.findViewById(R.id.tv_legend);
            tv_legend.setText(_context.getString(R.string.text_learning_manage_13));
            holder.ll_legend.addView(stub_legend);
        }

        if(item.etc > 0){
            LinearLayout stub_legend = (LinearLayout)_inflater.inflate(R.layout.item_piechart_legend, null);
            stub_legend.findViewById(R.id.dot).setBackgroundColor(Color.parseColor("#73a88d"));
            TextView tv_legend = (TextView)stub_legend.findViewById(R.id.tv_legend);
            tv_legend.setText(_context.getString(R.string.text_learning_manage_14));
            holder.ll_legend.addView(stub_legend);
        }
    }

    /**
     * Builds one slice for each error kind whose count is above zero, valued as its share of the
     * total in percent. For example, expression 2, word 1, spelling 0, grammar 1 and etc 0 give a
     * total of 4 and slices of 50, 25 and 25; spelling and etc are skipped. An item with every
     * count at zero yields an empty slice list.
     */
    private void setData(ManageHomeworkDao item, PieChart chart){
        try {
            int total = item.expressionError + item.wordError + item.spellingError + item.grammarError + item.etc;
            ArrayList<PieEntry> entries = new ArrayList<>();
            // colorList grows in step with entries, so the nth color paints the nth slice.
            ArrayList<Integer> colorList = new ArrayList<>();

            if(item.expressionError > 0){
                entries.add(new PieEntry((float)item.expressionError / total * 100, _context.getString(R.string.text_learning_manage_10)));
                colorList.add(Color.parseColor("#abc6d6"));
            }

            if(item.wordError > 0){
                entries.add(new PieEntry((float)item.wordError / total * 100, _context.getString(R.string.text_learning_manage_11)));
                colorList.add(Color.parseColor("#eabba1"));
            }

            if(item.spellingError > 0){
                entries.add(new PieEntry((float)item.spellingError / total * 100, _context.getString(R.string.text_learning_manage_12)));
                colorList.add(Color.parseColor("#f3d597"));
            }

            if(item.grammarError > 0){
                entries.add(new PieEntry((float)item.grammarError / total * 100, _context.getString(R.string.text_learning_manage_13)));
                colorList.add(Color.parseColor("#7d99bd"));
            }

            if(item.etc > 0){
                entries.add(new PieEntry((float)item.etc / total * 100, _context.getString(R.string.text_learning_manage_14)));
                colorList.add(Color.parseColor("#73a88d"));
            }

            PieDataSet dataSet = new PieDataSet(entries,"");
            PieData data = new PieData(dataSet);
            data.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    DecimalFormat format = new DecimalFormat("##.#");
                    return format.format(value) + "%";
                }
            });

            dataSet.setColors(colorList);
            data.setDrawValues(false);

            chart.setData(data);
            // Tells the chart to recompute from the new data and redraw, replacing the placeholder
            // that initPieChart had just set.
            chart.notifyDataSetChanged();
            chart.invalidate();

            // Places the chart's own legend to the right, centred vertically, in one column with
            // no spacing or offset.
            Legend legend = chart.getLegend();
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
            legend.setOrientation(Legend.LegendOrientation.VERTICAL);
            legend.setDrawInside(false);
            legend.setXEntrySpace(0f);
            legend.setYEntrySpace(0f);
            legend.setYOffset(0f);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs on every bind to reset a recycled chart to plain styling: no hole, rotation, tap
     * highlight, legend, description or entry labels. It installs a placeholder data set with one
     * slice of 100, filled with a single opaque color and with transparent value text. setData
     * replaces this data right after.
     */
    private void initPieChart(PieChart chart){
        chart.setNoDataText("");
        chart.setUsePercentValues(true);
        chart.getDescription().setEnabled(false);
        chart.setDrawHoleEnabled(false);
        chart.setRotationEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setDrawEntryLabels(false);

        Description description = new Description();
        description.setText("");
        chart.setDescription(description);

        ArrayList<PieEntry> entries = new ArrayList<>();
        entries.add(new PieEntry(100f, 0));

        PieDataSet dataSet = new PieDataSet(entries,"");
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        int[] colors = new int[1];
        colors[0] = 0xFFBAC8C5;
        dataSet.setColors(colors);
        data.setValueTextSize(12f);
        data.setValueTextColor(Color.TRANSPARENT);

        chart.setData(data);
    }

    /**
     * Set by the caller to receive row taps. It may stay null.
     */
    public SelectListItemListener mSelectListItemListener;

    @Override
    public int getItemCount() {
        return _list.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = _inflater.inflate(_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public long getItemId(int index){
        return super.getItemId(index);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout cl_item;
        public TextView tv_title;
        public TextView tv_turn;
        public TextView tv_grade;
        public PieChart pieChart;
        public View margin_bottom;
        public LinearLayout ll_legend;

        public ViewHolder(View itemView) {
            super(itemView);
            cl_item = (ConstraintLayout)itemView.findViewById(R.id.cl_item);
            tv_title = (TextView)itemView.findViewById(R.id.tv_title);
            tv_turn = (TextView)itemView.findViewById(R.id.tv_turn);
            tv_grade = (TextView)itemView.findViewById(R.id.tv_grade);
            pieChart = (PieChart) itemView.findViewById(R.id.pieChart);
            margin_bottom = itemView.findViewById(R.id.margin_bottom);
            ll_legend = (LinearLayout)itemView.findViewById(R.id.ll_legend);
        }
    }
}
