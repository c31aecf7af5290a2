/*
 * Lists the logged-in user's correction errors per homework, built from two chained server calls.
 * requestHomeWorkError fills mData with one entry per homework from "/manage/homeworkError.do".
 * Only when that list is non-empty does it start requestHomeworkLevel, which calls
 * "/manage/homeworkLevel.do" and copies ranking and average fields onto the entries whose
 * homeworkOrder matches. The adapter is notified only after the second reply, so entries appear
 * once both calls succeed. Failure paths call serverError to show the no-data text, and loadCnt is
 * raised for each request and lowered on each of its completion paths.
 */
package com.pelvirel.app.ui.mykokoa;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseFragment;
import com.pelvirel.app.base.dao.ManageHomeworkDao;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.ui.mykokoa.adapter.MyHomeworkResultAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LearningManagementPager_B extends BaseFragment {

    private MyHomeworkResultAdapter mAdapter;
    /**
     * The adapter holds this list by reference; it is cleared and refilled in place, so the
     * adapter sees new entries after notifyDataSetChanged.
     */
    private ArrayList<ManageHomeworkDao> mData;

    /**
     * Raised at the start of each request and lowered once on each completion branch. Because the
     * level request starts inside the first request's callback, the counter briefly reads 2 before
     * both finish.
     */
    private int loadCnt = 0;
    private TextView tv_nodata;
    private RecyclerView recyclerView;

    public static LearningManagementPager_B newInstance() {
        LearningManagementPager_B fragment = new LearningManagementPager_B();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View _view = inflater.inflate(R.layout.frg_learning_manage_b, container, false);

        tv_nodata = _view.findViewById(R.id.tv_nodata);
        recyclerView = _view.findViewById(R.id.recyclerView);
        mData = new ArrayList<>();
        mAdapter = new MyHomeworkResultAdapter(getContext(), mData, R.layout.item_my_homework_result);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(mAdapter);

        requestHomeWorkError();

        return _view;
    }

    /* 서버 오류 */
    private void serverError() {
        // Only reveals the no-data text; it neither clears mData nor hides the list.
        tv_nodata.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the chain and is called from onCreateView. When offline it shows the no-data text and
     * a snackbar and returns before the counter is raised.
     */
    private void requestHomeWorkError() {
        if (!mConnection.isConnectingToInternet()) {
            serverError();
            openSnackbar(getString(R.string.text_alert_3), null, getActivity());
            return;
        }
        loadCnt++;
        showLoadingDialog();
        Http http = new Http();
        HashMap<String, Object> param = new HashMap<>();
        param.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        param.put("token", DataShareUtils.shared().LOGIN_DAO.token);

        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                serverError();
                loadCnt--;
                hiddenLoadingDialog();

                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int responseCode) {
                serverError();
                loadCnt--;
                hiddenLoadingDialog();

                CommonUtils.log("onRequestFail ----->" + responseCode);
            }

            @Override
            public void onRequestSuccess(String response) {
                String json = response.replace(" }", "}");
                CommonUtils.log("onRequestSuccess ----->" + json);
                // Only a reply with an "error" key goes to the error branch; the word inside a data
                // value does not.
                if (CommonUtils.isErrorReply(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String message = CommonUtils.getJsonValue(jsonObject, "Message", "");
                        openSnackbar(message, null, getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs whether or not the error body parses, so an error reply always
                        // shows the no-data text and releases the counter.
                        serverError();
                        loadCnt--;
                        hiddenLoadingDialog();
                    }

                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int code = CommonUtils.getJsonValue(jsonObject, "code", 0);
                        if (code == 200) {
                            JSONArray listArray = CommonUtils.getJsonValue(jsonObject, "homeworkErrorList", new JSONArray());
                            // An empty list leaves mData as it was and only shows the no-data
                            // text, and the level request is never sent.
                            if (listArray.length() > 0) {
                                mData.clear();
                                int cnt = listArray.length();
                                for (int i = 0; i < cnt; i++) {
                                    jsonObject = listArray.getJSONObject(i);

                                    ManageHomeworkDao dao = new ManageHomeworkDao();

                                    // Missing keys fall back to zero or an empty string rather
                                    // than throwing, so an entry is added even when some fields
                                    // are absent.
                                    dao.homeworkOrder = CommonUtils.getJsonValue(jsonObject, "homeworkOrder", 0f);
                                    dao.homeworkDate = CommonUtils.getJsonValue(jsonObject, "homeworkDate", "");
                                    dao.homeworkId = CommonUtils.getJsonValue(jsonObject, "homeworkId", 0L);
                                    dao.homeworkSubmitId = CommonUtils.getJsonValue(jsonObject, "homeworkSubmitId", 0L);

                                    dao.spellingError = CommonUtils.getJsonValue(jsonObject, "spellingError", 0);
                                    dao.wordError = CommonUtils.getJsonValue(jsonObject, "wordError", 0);
                                    dao.grammarError = CommonUtils.getJsonValue(jsonObject, "grammarError", 0);
                                    dao.expressionError = CommonUtils.getJsonValue(jsonObject, "expressionError", 0);
                                    dao.etc = CommonUtils.getJsonValue(jsonObject, "etc", 0);

                                    mData.add(dao);
                                }

                                // Started before this callback lowers loadCnt at its end, so the
                                // counter never drops to 0 between the two requests.
                                requestHomeworkLevel();

                            } else {
                                tv_nodata.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // A non-200 code shows the no-data text and the server "msg", and the
                            // level request is not sent.
                            serverError();
                            String message = CommonUtils.getJsonValue(jsonObject, "msg", "");
                            openSnackbar(message, null, getActivity());
                        }
                    } catch (Exception e) {
                        // Catches parse errors from any entry. Entries added before the failure
                        // stay in mData but are not shown, because only the level reply notifies
                        // the adapter.
                        serverError();
                        e.printStackTrace();
                    }

                    loadCnt--;
                    hiddenLoadingDialog();
                }
            }
        }, "/manage/homeworkError.do", HttpBaseService.getJsonString(param));
    }

    /**
     * Fills in the level fields of entries already in mData and adds no entries of its own, so
     * level rows with no matching homework are ignored.
     */
    private void requestHomeworkLevel() {
        // When offline here, mData still holds the entries from the first reply. Nothing notifies
        // the adapter, so the list stays as first bound while the no-data text shows.
        if (!mConnection.isConnectingToInternet()) {
            serverError();
            openSnackbar(getString(R.string.text_alert_3), null, getActivity());
            return;
        }
        loadCnt++;
        showLoadingDialog();
        Http http = new Http();
        HashMap<String, Object> param = new HashMap<>();
        param.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        param.put("token", DataShareUtils.shared().LOGIN_DAO.token);

        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                serverError();
                loadCnt--;
                hiddenLoadingDialog();

                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int responseCode) {
                serverError();
                loadCnt--;
                hiddenLoadingDialog();

                CommonUtils.log("onRequestFail ----->" + responseCode);
            }

            @Override
            public void onRequestSuccess(String response) {
                // Drops each space before a closing brace, as the first request does, before the
                // body is parsed.
                String json = response.replace(" }", "}");
                CommonUtils.log("onRequestSuccess ----->" + json);
                if (CommonUtils.isErrorReply(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String message = CommonUtils.getJsonValue(jsonObject, "Message", "");
                        openSnackbar(message, null, getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        serverError();
                        loadCnt--;
                        hiddenLoadingDialog();
                    }

                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int code = CommonUtils.getJsonValue(jsonObject, "code", 0);
                        if (code == 200) {
                            JSONArray listArray = CommonUtils.getJsonValue(jsonObject, "homeworkLevelList", new JSONArray());
                            int cnt = listArray.length();
                            for (int i = 0; i < cnt; i++) {
                                jsonObject = listArray.getJSONObject(i);
                                // Read as a float, widened to double and compared with == against
                                // each entry's homeworkOrder, so an order of 3 matches an entry
                                // holding 3.0. The inner loop does not break, so every entry with
                                // that order is updated.
                                double order = CommonUtils.getJsonValue(jsonObject, "homeworkOrder", 0f);
                                // attach level info to the matching homework entry
                                for (ManageHomeworkDao dao : mData) {
                                    if (dao.homeworkOrder == order) {
                                        dao.submitRanking = CommonUtils.getJsonValue(jsonObject, "submitRanking", 0f);
                                        dao.homeworkSubmitCount = CommonUtils.getJsonValue(jsonObject, "homeworkSubmitCount", 0);

                                        dao.submitCorrectionAvg = CommonUtils.getJsonValue(jsonObject, "submitCorrectionAvg", 0f);
                                        dao.homeworkCorrectionAvg = CommonUtils.getJsonValue(jsonObject, "homeworkCorrectionAvg", 0f);
                                        dao.userRelativeLevelPercentage = CommonUtils.getJsonValue(jsonObject, "userRelativeLevelPercentage", 0f);
                                    }
                                }
                            }
                            // Shows the list and hides the no-data text once the level data is
                            // merged; this is the only place the adapter is notified.
                            if (mData.size() > 0) {
                                tv_nodata.setVisibility(View.GONE);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                tv_nodata.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A non-200 code leaves the error entries unshown and reports the
                            // server "msg".
                            serverError();
                            String message = CommonUtils.getJsonValue(jsonObject, "msg", "");
                            openSnackbar(message, null, getActivity());
                        }
                    } catch (Exception e) {
                        serverError();
                        e.printStackTrace();
                    }

                    // Reached on every non-error reply, parsed or not, so the second request's
                    // count is always released.
                    loadCnt--;
                    hiddenLoadingDialog();
                }
            }
        }, "/manage/homeworkLevel.do", HttpBaseService.getJsonString(param));
    }
}
