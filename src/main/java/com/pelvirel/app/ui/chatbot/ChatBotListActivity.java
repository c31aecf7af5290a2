/*
 * Shows a two-level theme list for the theme id, title and subtitle passed in the intent.
 * requestData fetches a flat themeList from the server and turns each entry into a
 * ChatBotListItemDao. Entries with parent_theme_id 0 become top-level rows, and every other entry
 * is added to the childList of the top-level row whose theme_id matches. Selecting a top-level row
 * marks it open, rebuilds the side panel ll_child_list with one view per child, and on the first
 * selection slides ll_background into view. Tapping a child opens ChatBotWebViewActivity with that
 * child's api_match_id and theme_name.
 */
package com.pelvirel.app.ui.chatbot;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.dao.ChatBotListItemDao;
import com.pelvirel.app.base.dao.CommonItemDao;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.listener.SelectListItemListener;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.ui.chatbot.adapter.ChatBotThemeListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatBotListActivity extends BaseActivity {

    private ChatBotThemeListAdapter mAdapter;
    /**
     * Holds only top-level rows; the adapter is built with this same list, so notifyDataSetChanged
     * after each change is enough to refresh it.
     */
    private ArrayList<ChatBotListItemDao> mData;

    private long mId;
    private String mTitle;
    private String mSubTitle;

    private RecyclerView recyclerView;
    private LinearLayout ll_child_list;
    private LinearLayout ll_background;

    /**
     * Becomes true on the first row selection, so the slide-in animation runs only once; nothing
     * here sets it back to false.
     */
    private boolean mOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.log(this.getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chatbot_list);

        // Falls back to 0 when the extra is missing and is then sent as theme_id.
        mId = getIntent().getLongExtra("id", 0);
        mTitle = getIntent().getStringExtra("title");
        mSubTitle = getIntent().getStringExtra("subtitle");

        // 네비게이션바
        ImageButton btn_navy_menu = (ImageButton) findViewById(R.id.btn_navy_menu);
        btn_navy_menu.setVisibility(View.GONE);

        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_navy_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(v -> {
            onBackPressed();
        });

        ((TextView) findViewById(R.id.tv_navy_tile)).setText(mTitle);
        ((TextView) findViewById(R.id.tv_navy_sub_tile)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_navy_sub_tile)).setText(mSubTitle);

        ll_child_list = (LinearLayout) findViewById(R.id.ll_child_list);
        ll_background = (LinearLayout) findViewById(R.id.ll_background);

        mData = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mAdapter = new ChatBotThemeListAdapter(ChatBotListActivity.this, mData);
        recyclerView.setLayoutManager(new LinearLayoutManager(ChatBotListActivity.this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);
        // The adapter hands back the row position as a String, which is parsed with
        // Integer.parseInt before it is used as an index into mData.
        mAdapter.mSelectListItemListener = new SelectListItemListener() {
            @Override
            public void onSelectItem(String position) {
                int i = Integer.parseInt(position);

                // Every row is closed first, so afterwards exactly the tapped row has isOpen set.
                for (ChatBotListItemDao d : mData) {
                    d.isOpen = false;
                }

                mData.get(i).isOpen = true;
                mAdapter.notifyDataSetChanged();

                // Clearing the panel before inflating keeps the previous row's children from
                // piling up under the new ones.
                ll_child_list.removeAllViews();

                int index = 0;
                for (ChatBotListItemDao.ChatBotObject ch : mData.get(i).childList) {
                    View view = getLayoutInflater().inflate(R.layout.item_chatbot_list, null);
                    ((TextView) view.findViewById(R.id.tv_type)).setText(ch.theme_name);

                    // The parent and child indices are stored as view tags, and the click listener
                    // reads them back to look up the child in mData at click time.
                    view.findViewById(R.id.ll_item).setTag(R.integer.key_1, i);
                    view.findViewById(R.id.ll_item).setTag(R.integer.key_2, index);
                    view.findViewById(R.id.ll_item).setOnClickListener(v -> {
                        int parentIndex = (int) v.getTag(R.integer.key_1);
                        int childIndex = (int) v.getTag(R.integer.key_2);

                        try {
                            Intent intent = new Intent();
                            intent.setClass(ChatBotListActivity.this, ChatBotWebViewActivity.class);
                            intent.putExtra("id", mData.get(parentIndex).childList.get(childIndex).api_match_id);
                            intent.putExtra("title", mData.get(parentIndex).childList.get(childIndex).theme_name);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });

                    String color;

                    // The marker colour depends on grade: below 3 gives "#71d271", 3 or 4 gives
                    // "#ffe73f", and 5 or more gives "#ea5123"; for example, grade 4 falls through
                    // the first test and matches the second.
                    if (ch.grade < 3) {
                        color = "#71d271";
                    } else if (ch.grade < 5) {
                        color = "#ffe73f";
                    } else {
                        color = "#ea5123";
                    }

                    view.findViewById(R.id.iv_grade).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.iv_grade).setBackgroundColor(Color.parseColor(color));
                    ll_child_list.addView(view);

                    index++;
                }

                // On the first selection only, the panel turns white and ll_background animates
                // back to translationX 0, out of the position set by the post in onCreate.
                if (!mOpen) {
                    mOpen = true;
                    ll_child_list.setBackgroundColor(Color.parseColor("#ffffff"));
                    ll_background.animate().translationX(0);
                }
            }

            @Override
            public void onSelectItem(CommonItemDao item) {

            }
        };


        // Posting waits until layout has run, so getWidth returns the measured width; the panel is
        // then shifted right by its full width and starts out of view.
        ll_background.post(new Runnable() {
            public void run() {
                ll_background.animate().translationX(ll_background.getWidth());
            }
        });


        requestData(mId);
    }

    /**
     * 데이터 가져오기
     */
    private void requestData(long id) {

        // 인터넷, 네트워크 연결 확인
        if (!mConnection.isConnectingToInternet()) {
            // When offline, shows a snackbar and returns without sending a request, so the list
            // stays empty.
            openSnackbar(getString(R.string.text_alert_3), null, ChatBotListActivity.this);
            return;
        }

        showLoadingDialog();

        Http http = new Http();
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", DataShareUtils.shared().LOGIN_DAO.token);
        map.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        map.put("theme_id", id);
        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int code) {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail ----->" + code);
            }

            @Override
            public void onRequestSuccess(String result) {
                // The loading dialog is hidden first, for error replies as well as normal ones.
                hiddenLoadingDialog();
                // Request 성공시
                result = result.replace(" }", "}");

                CommonUtils.log("onRequestSuccess ----->" + result);
                // Error replies carry their text in "Message", while non-200 codes further down
                // use "msg".
                if (CommonUtils.isErrorReply(result)) {
                    try {
                        JSONObject resultObject = new JSONObject(result);
                        String msg = CommonUtils.getJsonValue(resultObject, "Message", "");
                        openSnackbar(msg, null, ChatBotListActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {

                        JSONObject resultObject = new JSONObject(result);
                        int code = CommonUtils.getJsonValue(resultObject, "code", 0);
                        if (code == 200) {
                            // 200 성공
                            JSONArray contentArray = CommonUtils.getJsonValue(resultObject, "themeList", new JSONArray());

                            ArrayList<ChatBotListItemDao> list = new ArrayList<>();
                            int arraySize = contentArray.length();
                            for (int i = 0; i < arraySize; i++) {
                                JSONObject object = contentArray.getJSONObject(i);
                                ChatBotListItemDao dao = new ChatBotListItemDao();
                                // Each server entry is wrapped in its own dao, with the entry
                                // stored as parentDao whether or not it is a top-level theme.
                                ChatBotListItemDao.ChatBotObject p = new ChatBotListItemDao.ChatBotObject();
                                p.theme_id = CommonUtils.getJsonValue(object, "theme_id", 0L);
                                p.parent_theme_id = CommonUtils.getJsonValue(object, "parent_theme_id", 0L);
                                p.api_match_id = CommonUtils.getJsonValue(object, "api_match_id", 0L);
                                p.theme_name = CommonUtils.getJsonValue(object, "theme_name", "");
                                p.grade = CommonUtils.getJsonValue(object, "grade", 0);
                                dao.parentDao = p;

                                list.add(dao);
                            }

                            // 부모 리스트
                            for (ChatBotListItemDao dao : list) {
                                // A parent_theme_id of 0 (also the default when the field is
                                // missing) marks a top-level row.
                                if (dao.parentDao.parent_theme_id == 0) {
                                    mData.add(dao);
                                }
                            }

                            // 자식 항목을 부모에 연결
                            for (ChatBotListItemDao dao : list) {
                                // Children attach only to top-level rows. For example, an entry
                                // with theme_id 7 and parent_theme_id 2 joins the childList of the
                                // row whose theme_id is 2, while an entry whose parent is not a
                                // top-level row is dropped; children keep the server's order.
                                if (dao.parentDao.parent_theme_id != 0) {
                                    for (ChatBotListItemDao d : mData) {
                                        if (d.parentDao.theme_id == dao.parentDao.parent_theme_id) {
                                            d.childList.add(dao.parentDao);
                                        }
                                    }
                                }
                            }

                            // A single refresh after both passes shows the top-level rows; the
                            // children appear only when a row is selected.
                            mAdapter.notifyDataSetChanged();

                        } else {
                            // 200 아닌 다른 코드 성공
                            String msg = CommonUtils.getJsonValue(resultObject, "msg", "");
                            openSnackbar(msg, null, ChatBotListActivity.this);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "/catbot/theme.do", HttpBaseService.getJsonString(map));
    }

}
