/*
 * Shows the signed-in user's correction list and opens each entry in a web view. onCreate wires
 * the adapter to the mData list it shares with this activity, then calls requestData, which posts
 * the token and user_seq from DataShareUtils LOGIN_DAO to /mykokoa/myCorrList.do. On code 200 the
 * reply refills mData in place and the adapter is notified. A tap maps the chosen position back
 * into mData to build the CorrWebViewActivity URL. The list is requested once per onCreate.
 */
package com.pelvirel.app.ui.mykokoa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvirel.app.base.BaseConst;
import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.dao.CommonItemDao;
import com.pelvirel.app.base.dao.CorrListDao;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.listener.SelectListItemListener;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.ui.mykokoa.adapter.CorrListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CorrListMainActivity extends BaseActivity {

    /**
     * This is the same list object given to the adapter, so it is changed in place with clear and
     * add, never reassigned, for the adapter to see updates.
     */
    private ArrayList<CorrListDao> mData;
    private CorrListAdapter mAdapter;

    private RecyclerView recyclerView;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        CommonUtils.log(getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_writing_corr);

        ImageButton btn_menu = (ImageButton) findViewById(R.id.btn_navy_menu);
        btn_menu.setVisibility(View.GONE);
        ImageButton btn_back = findViewById(R.id.btn_navy_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(view -> onBackPressed());

        TextView tv_title = (TextView) findViewById(R.id.tv_navy_tile);
        tv_title.setText(R.string.text_mykokoa_3);

        TextView tv_sub_title = (TextView) findViewById(R.id.tv_navy_sub_tile);
        tv_sub_title.setVisibility(View.VISIBLE);
        tv_sub_title.setText(R.string.text_mykokoa_7);

        mData = new ArrayList<>();
        mAdapter = new CorrListAdapter(CorrListMainActivity.this, mData, R.layout.item_writing_corr);
        // The adapter reports the position as a string; "3" parses to 3 and opens mData.get(3). A
        // non-numeric string or an out-of-range index throws inside the try and is only printed.
        mAdapter.mSelectListItemListener = new SelectListItemListener() {
            @Override
            public void onSelectItem(String itemPosition) {
                try {
                    int position = Integer.parseInt(itemPosition);

                    Intent intent = new Intent();
                    intent.setClass(CorrListMainActivity.this, CorrWebViewActivity.class);
                    // The URL joins BaseConst.URL_HOST, os=a and the item's homework_submit_id; an
                    // id missing from the reply was stored as 0 and is sent as 0.
                    String url = BaseConst.URL_HOST + "/webView/writeOrganHomeworkView.do?os=a&homework_submit_id=" + mData.get(position).homework_submit_id;
                    intent.putExtra("url",url);
                    intent.putExtra("title",CorrListMainActivity.this.getString(R.string.text_mykokoa_3));
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The CommonItemDao overload does nothing on this screen.
            @Override
            public void onSelectItem(CommonItemDao item) {

            }
        };
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);

        requestData();
    }

    /**
     * When offline it shows text_alert_3 and leaves the list as it is, without opening the loading
     * dialog.
     */
    private void requestData() {
        if (!mConnection.isConnectingToInternet()) {
            openSnackbar(getString(R.string.text_alert_3), null, this);
            return ;
        }
        showLoadingDialog();
        Http http = new Http();
        HashMap<String, Object> param = new HashMap<>();
        param.put("token", DataShareUtils.shared().LOGIN_DAO.token);
        param.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        http.requestDataWithLaw(new RequestListener() {
            // Failure callbacks only hide the dialog and log; the list keeps its previous rows.
            @Override
            public void onRequestFail() {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail" );
            }

            @Override
            public void onRequestFail(int resultCode) {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail ----->" + resultCode);
            }

            @Override
            public void onRequestSuccess(String result) {
                hiddenLoadingDialog();
                String res = result.replace(" }", "}");
                CommonUtils.log("onRequestSuccess ----->" + res);
                // An error reply shows the server's "Message"; a body that is not valid JSON is
                // only printed.
                if (CommonUtils.isErrorReply(res)) {
                    try {
                        JSONObject json = new JSONObject(res);
                        String msg = CommonUtils.getJsonValue(json, "Message", "");
                        openSnackbar(msg, null, CorrListMainActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject json = new JSONObject(res);
                        int code = CommonUtils.getJsonValue(json, "code", 0);
                        if (code == 200) {
                            // A missing "list" gives an empty array, so mData is cleared and the
                            // screen shows no rows.
                            JSONArray list = CommonUtils.getJsonValue(json, "list", new JSONArray());

                            // Clearing before the loop keeps a second load from duplicating rows.
                            mData.clear();
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject object = list.getJSONObject(i);
                                CorrListDao item = new CorrListDao();
                                // Absent fields fall back to the default passed in: 0L, 0 or "".
                                item.homework_id = CommonUtils.getJsonValue(object, "homework_id", 0L);
                                item.homework_submit_id = CommonUtils.getJsonValue(object, "homework_submit_id", 0L);
                                item.homework_title = CommonUtils.getJsonValue(object, "homework_title", "");
                                item.homework_content = CommonUtils.getJsonValue(object, "homework_content", "");
                                item.user_read = CommonUtils.getJsonValue(object, "user_read", 0);
                                item.class_name = CommonUtils.getJsonValue(object, "class_name", "");
                                item.homework_state = CommonUtils.getJsonValue(object, "homework_state", 0);
                                mData.add(item);
                            }
                            // One full refresh after the loop instead of a notification per row.
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // Non-200 replies take their text from "msg", unlike error replies,
                            // which use "Message"; a missing key shows an empty snackbar.
                            String msg = CommonUtils.getJsonValue(json, "msg", "");
                            openSnackbar(msg, null, CorrListMainActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "/mykokoa/myCorrList.do", HttpBaseService.getJsonString(param));
    }
}
