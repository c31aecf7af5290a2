/*
 * Shows the speaking contents of one theme chosen on the previous screen, and opens the detail
 * screen for a tapped row. onCreate reads the theme id, title and subtitle from the launching
 * intent and fills the navigation bar. It then wires the list adapter to goNext and calls
 * requestData once. requestData posts the login token, user_seq and theme id to "/speak/theme.do";
 * on a code-200 reply it appends each contentList entry to mData and refreshes the adapter, and
 * goNext reads its rows from that same mData. Other outcomes end in a snackbar or a log line after
 * the loading dialog is hidden.
 */
package com.pelvirel.app.ui.speaking;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.dao.CommonItemDao;
import com.pelvirel.app.base.dao.ReadingThemeListDao;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.listener.SelectListItemListener;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.ui.reading.adapter.ReadingThemeListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakingListActivity extends BaseActivity {

    /**
     * Theme id from the "id" extra; it is 0 when the extra is absent and is sent unchanged as
     * theme_id.
     */
    private long mId;
    private String mTitle;
    private String mSubTitle;
    private RecyclerView recyclerView;
    private ReadingThemeListAdapter mAdapter;
    /**
     * Created once in onCreate and handed to the adapter; reply rows are added to this object
     * rather than to a new list.
     */
    private ArrayList<ReadingThemeListDao> mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        CommonUtils.log(getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_speaking_list);

        // SpeakingMainFragment sets these extras when a theme is tapped; getStringExtra gives null
        // for a title or subtitle the launcher omits.
        mId = getIntent().getLongExtra("id", 0);
        mTitle = getIntent().getStringExtra("title");
        mSubTitle= getIntent().getStringExtra("subtitle");

        ((ImageButton) this.findViewById(R.id.btn_navy_menu)).setVisibility(View.GONE);

        // Back is shown and routed to onBackPressed, so it closes this screen the same way as the
        // system back key.
        ImageButton btnBack =  (ImageButton) this.findViewById(R.id.btn_navy_back);
        btnBack.setVisibility(View.VISIBLE);

        btnBack.setOnClickListener(view -> {
            onBackPressed();
        });

        ((TextView) this.findViewById(R.id.tv_navy_tile)).setText(mTitle);
        ((TextView) this.findViewById(R.id.tv_navy_sub_tile)).setVisibility(View.VISIBLE);
        ((TextView) this.findViewById(R.id.tv_navy_sub_tile)).setText(mSubTitle);

        mData = new ArrayList<>();
        // The adapter starts on the empty list; rows appear only after requestData adds to it and
        // calls notifyDataSetChanged.
        mAdapter = new ReadingThemeListAdapter(this, mData, R.layout.item_default_list_pure);
        mAdapter.mSelectListItemListener = new SelectListItemListener() {
            @Override
            public void onSelectItem(String position) {
                // The adapter reports the tapped row as a string, which is parsed back to an
                // index; for example, "2" opens the third row.
                int p = Integer.parseInt(position);
                goNext(p);
            }

            // Selections that arrive as item objects are not used by this screen.
            @Override
            public void onSelectItem(CommonItemDao item) {

            }
        };
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);

        // Runs once per onCreate while mData is still empty, so appending in the reply handler
        // does not duplicate rows.
        requestData(mId);
    }

    /**
     * Opens the detail screen for the row at index, passing that row's content_id as "id" and its
     * title as "title". An index at or past the end, for example 5 when mData holds 5 rows,
     * returns without starting anything.
     */
    private void goNext(int index) {
        if (index >= mData.size()) {
            return;
        }

        Intent i = new Intent(this, SpeakingDetailActivity.class);
        // SINGLE_TOP reuses a SpeakingDetailActivity already at the top of the task instead of
        // stacking a second one.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("id", mData.get(index).content_id);
        i.putExtra("title", mData.get(index).read_title);

        startActivity(i);
    }

    private void requestData(long id) {
        // The offline check comes before the loading dialog, so there is no dialog to close; the
        // list simply stays empty.
        if (!mConnection.isConnectingToInternet()) {
            openSnackbar(getString(R.string.text_alert_3), null, this);
            return;
        }

        // Every callback below hides this dialog as its first step, so each outcome of the request
        // closes it.
        showLoadingDialog();
        Http http = new Http();
        HashMap<String, Object> data = new HashMap<>();
        data.put("token", DataShareUtils.shared().LOGIN_DAO.token);
        data.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        // theme_id picks the theme whose contents come back; SpeakingMainFragment posts to the
        // same path without it and reads themeList instead.
        data.put("theme_id", id);

        http.requestDataWithLaw(new RequestListener() {
                                    @Override
                                    public void onRequestFail() {
                                        hiddenLoadingDialog();
                                        CommonUtils.log("onRequestFail");
                                    }

                                    @Override
                                    public void onRequestFail(int errorCode) {
                                        hiddenLoadingDialog();
                                        CommonUtils.log("onRequestFail ----->" + errorCode);
                                    }

                                    @Override
                                    public void onRequestSuccess(String result) {
                                        hiddenLoadingDialog();
                                        // Drops a space before "}" before parsing; escapes and the
                                        // quotes next to braces inside values are kept.
                                        result = result.replace(" }", "}");
                                        CommonUtils.log("onRequestSuccess ----->" + result);

                                        // A reply with an "error" key is read as an error body
                                        // with a "Message" field, and no rows are added.
                                        if (CommonUtils.isErrorReply(result)) {
                                            try {
                                                final JSONObject root = new JSONObject(result);
                                                final String msg = CommonUtils.getJsonValue(root, "Message", "");
                                                openSnackbar(msg, null, SpeakingListActivity.this);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            return;
                                        }

                                        try {
                                            final JSONObject root = new JSONObject(result);
                                            // A missing "code" defaults to 0 and goes through the
                                            // "msg" branch like any other non-200 code.
                                            final int code = CommonUtils.getJsonValue(root, "code", 0);

                                            if (code == 200) {
                                                // A missing contentList yields an empty array, so
                                                // the loop is skipped and the list stays empty.
                                                JSONArray array = CommonUtils.getJsonValue(root, "contentList", new JSONArray());
                                                for (int i = 0; i < array.length(); i++) {
                                                    JSONObject item = array.getJSONObject(i);
                                                    ReadingThemeListDao dao = new ReadingThemeListDao();
                                                    // The (long) cast makes the default a long to match
                                                    // content_id; an item without the key gets id 0.
                                                    dao.content_id = CommonUtils.getJsonValue(item, "content_id", (long) 0);
                                                    // The speak_title value is stored in read_title,
                                                    // which goNext passes on as the detail screen's
                                                    // title.
                                                    dao.read_title = CommonUtils.getJsonValue(item, "speak_title", "");

                                                    mData.add(dao);
                                                }
                                                // One full refresh after the loop instead of a
                                                // notification per row.
                                                mAdapter.notifyDataSetChanged();
                                            } else {
                                                final String msg = CommonUtils.getJsonValue(root, "msg", "");
                                                openSnackbar(msg, null, SpeakingListActivity.this);
                                            }
                                        } catch (JSONException e) {
                                            // A contentList entry that is not an object throws
                                            // here mid-loop: rows already added stay in mData, the
                                            // adapter is not notified, and a generic alert is
                                            // shown.
                                            openSnackbar(getString(R.string.text_alert_21), null, SpeakingListActivity.this);
                                            e.printStackTrace();
                                        }
                                    }
                                }, "/speak/theme.do",
                HttpBaseService.getJsonString(data)
        );
    }
}
