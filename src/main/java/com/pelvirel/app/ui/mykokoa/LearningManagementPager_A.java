/*
 * Shows how the logged-in user's documents split across menu types, as a pie chart above a list
 * that uses the same entries. onCreateView sets up the chart with one grey placeholder slice,
 * binds an empty list to MenuCompareAdapter and sends one request to "/manage/menuCompare.do". The
 * success callback refills that shared list with entries of the accepted type codes and sorts them
 * by type code. It then passes the summed count to setData, which rebuilds the slices and notifies
 * the adapter. loadCnt counts requests in flight, so the loading dialog closes only when it
 * reaches zero.
 */
package com.pelvirel.app.ui.mykokoa;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.pelvirel.app.base.BaseFragment;
import com.pelvirel.app.base.dao.MenuUsageItemDao;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.ui.mykokoa.adapter.MenuCompareAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LearningManagementPager_A extends BaseFragment {

    private PieChart pieChart;
    private MenuCompareAdapter mAdapter;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place and never
     * replaced; a new list would detach the adapter from the data.
     */
    private ArrayList<MenuUsageItemDao> mMenuCompareList;
    private TextView tv_nodata;
    private RecyclerView recyclerView;

    /**
     * Raised when a request starts and lowered once on each of its completion paths (fail, error
     * reply or parsed reply); hiddenLoadingDialog compares it with zero.
     */
    private int loadCnt;
    private View _view;

    public static LearningManagementPager_A newInstance() {
        LearningManagementPager_A fragment = new LearningManagementPager_A();
        fragment.setArguments(new Bundle());
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.frg_learning_manage_a, container, false);

        pieChart = _view.findViewById(R.id.pieChart);
        recyclerView = _view.findViewById(R.id.recyclerView);
        tv_nodata = _view.findViewById(R.id.tv_nodata);

        initPieChart(pieChart);

        mMenuCompareList = new ArrayList<>();
        mAdapter = new MenuCompareAdapter(getContext(), mMenuCompareList, R.layout.item_menu_compare);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(mAdapter);

        requestMenuCompareList();

        return _view;
    }

    @Override
    protected void hiddenLoadingDialog() {
        // Keeps the dialog open while another counted request is still pending. Callers lower
        // loadCnt before calling this, so the last request to finish is the one that closes the
        // dialog.
        if (loadCnt == 0) {
            super.hiddenLoadingDialog();
        }
    }

    /**
     * Builds one slice for each list entry whose share is its loginUserDocCount as a percentage of
     * totCnt. For example, counts 3, 1 and 0 with totCnt 4 give slices of 75 and 25 and no slice
     * for the zero entry. With totCnt 0 every entry still gets a zero-valued slice carrying its
     * label, and the no-data text is shown.
     */
    private void setData(int totCnt) {
        try {
            ArrayList<PieEntry> values = new ArrayList<>();
            int color;
            ArrayList<Integer> colors = new ArrayList<>();

            for (MenuUsageItemDao dao : mMenuCompareList) {
                if (totCnt == 0) {
                    values.add(new PieEntry(0, getString(dao.menuNameResource)));
                } else {
                    if (dao.loginUserDocCount == 0) {
                        continue;
                    }
                    // The cast to float comes before the division; integer division would turn
                    // every share into 0 unless one entry held the whole total.
                    values.add(new PieEntry(((float) dao.loginUserDocCount / totCnt) * 100, getString(dao.menuNameResource)));
                }

                // A color is added only for entries that got a slice, so skipped entries keep both
                // lists index-aligned. parseColor throws on a malformed colorStr, and the catch
                // below then leaves the chart as it was.
                color = Color.parseColor(dao.colorStr);
                colors.add(color);
            }

            if (totCnt == 0) {
                tv_nodata.setVisibility(View.VISIBLE);
            } else {
                tv_nodata.setVisibility(View.GONE);
            }

            PieDataSet dataSet = new PieDataSet(values, "");
            PieData data = new PieData(dataSet);
            // Prints at most one decimal place followed by a percent sign, e.g. 33.3333 becomes
            // "33.3%" and 75 becomes "75%".
            data.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    DecimalFormat format = new DecimalFormat("##.#");
                    return format.format(value) + "%";
                }
            });
            dataSet.setColors(colors);
            data.setValueTextSize(12f);
            data.setValueTextColor(Color.WHITE);
            pieChart.setData(data);
            pieChart.notifyDataSetChanged();
            pieChart.invalidate();

            // Places the legend in a horizontal row centered below the chart rather than drawn
            // over it.
            Legend legend = pieChart.getLegend();
            legend.setEnabled(true);
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
            legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            legend.setDrawInside(false);
            legend.setXEntrySpace(7f);
            legend.setYEntrySpace(0f);
            legend.setYOffset(0f);
        } catch (Exception error) {
            error.printStackTrace();
        }

        // Runs even when building the chart throws, so the list still shows the freshly loaded
        // entries.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Configures a flat, non-interactive pie with no entry labels or description. It also installs
     * one full slice so the chart is not blank before data arrives.
     */
    private void initPieChart(PieChart chart) {
        chart.setNoDataText("");
        // With percent values on, the chart divides each slice by the slice total before
        // formatting. setData already supplies shares that add up to 100, so the printed numbers
        // are unchanged.
        chart.setUsePercentValues(true);
        chart.getDescription().setEnabled(false);
        chart.setDrawHoleEnabled(false);
        chart.setRotationEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        chart.getLegend().setEnabled(true);
        chart.setDrawEntryLabels(false);
        Description description = new Description();
        description.setText("");
        chart.setDescription(description);

        // Placeholder data shown until the server list arrives
        ArrayList<PieEntry> values = new ArrayList<>();
        values.add(new PieEntry(100, 0));

        PieDataSet dataSet = new PieDataSet(values, "");
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());

        int[] color = new int[] {0xFFBAC8C5};
        dataSet.setColors(color);
        data.setValueTextSize(12f);
        // The transparent text hides the "100%" value on the placeholder slice.
        data.setValueTextColor(Color.TRANSPARENT);
        chart.setData(data);
    }

    /**
     * When offline it returns before loadCnt is touched, so no decrement is owed and the
     * placeholder chart stays.
     */
    private void requestMenuCompareList() {
        if (!mConnection.isConnectingToInternet()) {
            openSnackbar(getString(R.string.text_alert_3), null, getActivity());
            return;
        }
        // Raised before showLoadingDialog so that each callback branch below can pair it with
        // exactly one decrement.
        loadCnt++;
        showLoadingDialog();
        Http http = new Http();
        HashMap<String, Object> param = new HashMap<>();
        param.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        param.put("token", DataShareUtils.shared().LOGIN_DAO.token);

        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                loadCnt--;
                hiddenLoadingDialog();

                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int responseCode) {
                loadCnt--;
                hiddenLoadingDialog();

                CommonUtils.log("onRequestFail ----->" + responseCode);
            }

            @Override
            public void onRequestSuccess(String response) {
                // Drops a space before "}" before parsing; escapes and the quotes next to braces
                // inside values are kept.
                String json = response.replace(" }", "}");
                CommonUtils.log("onRequestSuccess ----->" + json);
                // Only a reply with an "error" key goes to the error branch; the word inside a data
                // value does not.
                if (CommonUtils.isErrorReply(json)) {
                    // The finally block releases the counter whether or not the error body parses.
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String message = CommonUtils.getJsonValue(jsonObject, "Message", "");
                        openSnackbar(message, null, getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        loadCnt--;
                        hiddenLoadingDialog();
                    }

                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int code = CommonUtils.getJsonValue(jsonObject, "code", 0);
                        // Any code other than 200 shows the server "msg" and leaves the list and
                        // chart untouched.
                        if (code == 200) {
                            JSONArray listArray = CommonUtils.getJsonValue(jsonObject, "menuCompareList", new JSONArray());
                            // Because of this clear, a later successful reply replaces the
                            // previous entries instead of appending to them.
                            mMenuCompareList.clear();
                            int cnt = listArray.length();
                            int totalLoginUserDocCount = 0;
                            for (int i = 0; i < cnt; i++) {
                                jsonObject = listArray.getJSONObject(i);
                                MenuUsageItemDao dao = new MenuUsageItemDao();
                                // A missing code reads as 0, which is not in the accepted set
                                // below, so such entries are dropped.
                                int contentsTypeCode = CommonUtils.getJsonValue(jsonObject, "contentsTypeCode", 0);
                                // only these menu types are shown in the chart
                                if (contentsTypeCode == 100 ||
                                        contentsTypeCode == 200 ||
                                        contentsTypeCode == 300 ||
                                        contentsTypeCode == 400 ||
                                        contentsTypeCode == 500 ||
                                        contentsTypeCode == 650 ||
                                        contentsTypeCode == 850) {

                                    dao.setMenuTypeCode(contentsTypeCode);
                                    dao.loginUserDocCount = CommonUtils.getJsonValue(jsonObject, "loginUserDocCount", 0);
                                    dao.averageUserDocCount = CommonUtils.getJsonValue(jsonObject, "averageUserDocCount", 0);
                                    dao.totalUserDocCount = CommonUtils.getJsonValue(jsonObject, "totalUserDocCount", 0);
                                    dao.maxUserDocCount = CommonUtils.getJsonValue(jsonObject, "maxUserDocCount", 0);

                                    // The total sums only the accepted entries, so the shares in
                                    // setData add up to 100 across what is displayed.
                                    totalLoginUserDocCount += dao.loginUserDocCount;
                                    mMenuCompareList.add(dao);
                                }
                            }

                            // Sorts entries in ascending contentsTypeCode order using explicit
                            // comparisons rather than subtraction; entries with equal codes keep
                            // their order because Collections.sort is stable.
                            Collections.sort(mMenuCompareList, new Comparator<MenuUsageItemDao>() {
                                @Override
                                public int compare(final MenuUsageItemDao o1, final MenuUsageItemDao o2) {
                                    if (o1.contentsTypeCode > o2.contentsTypeCode) {
                                        return 1;
                                    } else if (o1.contentsTypeCode < o2.contentsTypeCode) {
                                        return -1;
                                    } else {
                                        return 0;
                                    }
                                }
                            });

                            setData(totalLoginUserDocCount);

                        } else {
                            String message = CommonUtils.getJsonValue(jsonObject, "msg", "");
                            openSnackbar(message, null, getActivity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reached after the try/catch on every non-error reply, including a non-200
                    // code or a parse exception, so the counter is always released.
                    loadCnt--;
                    hiddenLoadingDialog();
                }
            }
        }, "/manage/menuCompare.do", HttpBaseService.getJsonString(param));

    }

}
