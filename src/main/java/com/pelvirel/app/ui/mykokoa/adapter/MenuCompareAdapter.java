/*
 * Shows one row per MenuUsageItemDao, each with a title and a horizontal bar chart. The chart
 * compares the average user's document count with the logged-in user's, both scaled to a percent
 * of the item's maximum count. onBindViewHolder sets the title, then calls initChart to set the
 * chart's styling and axis ranges, and setData to add the two bars and name their axis positions.
 * It also toggles spacer views so that only the first row drops its top margin and only the last
 * row shows a bottom margin.
 */
package com.pelvirel.app.ui.mykokoa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.pelvirel.app.R;
import com.pelvirel.app.base.dao.MenuUsageItemDao;
import com.pelvirel.app.base.listener.SelectListItemListener;

import java.util.ArrayList;

public class MenuCompareAdapter extends RecyclerView.Adapter {
    private Context _context;
    private LayoutInflater _inflater;
    private ArrayList<MenuUsageItemDao> _list;
    private int _layout;

    public MenuCompareAdapter(Context context, ArrayList<MenuUsageItemDao> list, int layout) {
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
        holder.ll_item.setOnClickListener(v->{
            if(mSelectListItemListener != null){
                mSelectListItemListener.onSelectItem(String.valueOf(position));
            }
        });
        MenuUsageItemDao item = _list.get(position);
        // The menu name is looked up from the string resource id stored on the item and inserted
        // into text_learning_manage_2. " (%)" is then appended, because the bars show percentages.
        holder.tv_title.setText(_context.getString(R.string.text_learning_manage_2, _context.getString(item.menuNameResource)) + " (%)");
        initChart(holder.chart);
        setData(holder.chart,item);

        //첫번째 아이면 top_margin 안 보이게
        if(position==0){
            // When there is a single item, position 0 is also the last, so that row both hides its
            // top spacer and shows its bottom spacer.
            holder.margin_top.setVisibility(View.GONE);
        }else{
            holder.margin_top.setVisibility(View.VISIBLE);
        }

        //마지막이면 bottom margin
        if(position==_list.size()-1){
            holder.margin_bottom.setVisibility(View.VISIBLE);
        }else{
            holder.margin_bottom.setVisibility(View.GONE);
        }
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
    public long getItemId(int index) {
        return super.getItemId(index);
    }

    /**
     * Runs on every bind, so a recycled chart is restyled each time. It turns off the legend,
     * description, zoom, scaling, drag deceleration and tap highlight, and sets an empty no-data
     * text. In a horizontal bar chart the X axis runs vertically and carries the bar positions,
     * while the Y axes run horizontally and carry the percent values.
     */
    private void initChart(HorizontalBarChart chart) {
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(false);
        chart.getDescription().setEnabled(false);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.setFitBars(true);

        chart.getLegend().setEnabled(false);
        chart.setAutoScaleMinMaxEnabled(false);
        chart.setNoDataText("");

        chart.setScaleXEnabled(false);
        chart.setScaleYEnabled(false);

        chart.setHighlightPerTapEnabled(false);
        chart.setDragDecelerationEnabled(false);
        Description description = new Description();
        description.setText("");
        chart.setDescription(description);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        // The X axis spans 0 to 17.5 with 8 forced labels, so labels fall every 17.5 / 7 = 2.5
        // units: 0, 2.5, 5 and so on up to 17.5. This puts labels exactly at the bar positions 5
        // and 12.5, which setData's formatter names.
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(17.5f);
        xAxis.setLabelCount(8, true);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        // Both value axes span 0 to 100 with 5 forced labels: 0, 25, 50, 75 and 100. The left axis
        // only draws grid lines and blanks every label.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setAxisMaximum(100f);
        leftAxis.setLabelCount(5, true);
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return "";
            }
        });

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMinimum(0f);
        rightAxis.setAxisMaximum(100f);
        rightAxis.setLabelCount(5, true);
        rightAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                String val = String.valueOf((int)value);
                // Of the five forced labels, only 0, 50 and 100 are shown. The labels at 25 and 75
                // come back empty.
                if(value == 0 || value ==50 || value==100){
                    return val;
                }
                return "";
            }
        });
    }

    /**
     * Adds two bars: the average at x 12.5 and the logged-in user at x 5. Each is a percent of
     * maxUserDocCount. For example, an average of 4, a user count of 6 and a maximum of 8 give
     * bars of 50 and 75.
     */
    private void setData(HorizontalBarChart chart, MenuUsageItemDao menu) {
        //set data
        ArrayList<BarEntry> values = new ArrayList<>();
        ArrayList<Integer> colorList = new ArrayList<>();
        // Colors are applied in entry order, so the first color goes to the average bar and the
        // second to the user's bar.
        colorList.add(Color.parseColor("#88afa9"));
        colorList.add(Color.parseColor("#8374ab"));

        float avg = (float)menu.averageUserDocCount / (float)menu.maxUserDocCount * 100;
        float my = (float)menu.loginUserDocCount/ (float)menu.maxUserDocCount * 100;
        values.add(new BarEntry(12.5f, avg));
        values.add(new BarEntry(5f, my));

        BarDataSet set1;
        set1 = new BarDataSet(values, "DataSet 1");
        set1.setDrawIcons(false);

        set1.setColors(colorList);
        set1.setHighlightEnabled(false);
        BarData data = new BarData(set1);
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return "";
            }
        });
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        data = new BarData(dataSets);
        data.setValueTextSize(10f);
        // With a bar width of 3, the bars span 11 to 14 and 3.5 to 6.5 on the 0 to 17.5 axis, so
        // they stay apart.
        data.setBarWidth(3f);
        chart.setData(data);

        // Names only the two bar positions: 5 gets text_learning_manage_4 and 12.5 gets
        // text_learning_manage_3. Every other axis label is blank. The exact float comparisons can
        // match because the forced labels are multiples of 2.5, which floats hold exactly.
        chart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if(value == 5f){
                    return _context.getString(R.string.text_learning_manage_4);
                }else if(value == 12.5f){
                    return _context.getString(R.string.text_learning_manage_3);
                }
                return "";
            }
        });
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_item;
        public TextView tv_title;
        public HorizontalBarChart chart;
        public View margin_top;
        public View margin_bottom;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_item = (LinearLayout)itemView.findViewById(R.id.ll_item);
            tv_title = (TextView)itemView.findViewById(R.id.tv_title);
            chart = (HorizontalBarChart)itemView.findViewById(R.id.chart);
            margin_top = itemView.findViewById(R.id.margin_top);
            margin_bottom = itemView.findViewById(R.id.margin_bottom);
        }
    }
}
