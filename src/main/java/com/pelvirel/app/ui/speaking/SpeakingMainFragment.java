/*
 * Shows the list of speaking themes and opens SpeakingListActivity for a tapped theme.
 * onCreateView builds the navigation bar, whose menu and home buttons forward action strings to
 * the host through mSelectFragmentListener. It then attaches the adapter over mData and calls
 * requestData. requestData empties mData, posts the login token and user_seq to "/speak/theme.do"
 * and, on a code-200 reply, fills mData from themeList. The tap handler reads theme_id, theme_name
 * and theme_name_eng from those same rows, so it only sees themes the latest reply delivered.
 */
package com.pelvirel.app.ui.speaking;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseFragment;
import com.pelvirel.app.base.dao.ChatBotMainItemDao;
import com.pelvirel.app.base.dao.CommonItemDao;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.listener.SelectListItemListener;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.ui.chatbot.adapter.ChatBotMainListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakingMainFragment extends BaseFragment {

    /**
     * Attaches an empty argument Bundle; nothing here reads arguments, so every instance behaves
     * the same.
     */
    public static SpeakingMainFragment newInstance() {
        SpeakingMainFragment fragment = new SpeakingMainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Root view inflated in onCreateView; every view lookup in this fragment goes through it.
     */
    private View _view = null;
    private RecyclerView recyclerView;
    private ChatBotMainListAdapter mAdapter;
    /**
     * Theme rows shared by the adapter and the tap handler, rebuilt on each onCreateView.
     */
    private ArrayList<ChatBotMainItemDao> mData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonUtils.log(getClass());
        // Reuses the chat bot main layout, which must contain the navigation bar ids and the
        // recyclerView looked up below.
        _view = inflater.inflate(R.layout.frg_chatbot_main, container, false);

        ((ImageButton) _view.findViewById(R.id.btn_navy_menu)).setOnClickListener(view -> {
            // The host listener may be unset, so each button checks it and does nothing when it is
            // null.
            if (mSelectFragmentListener != null)
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_MENU");
        });
        ((TextView) _view.findViewById(R.id.tv_navy_tile)).setText(R.string.text_speaking_title);
        ((TextView) _view.findViewById(R.id.tv_navy_sub_tile)).setVisibility(View.VISIBLE);
        ((TextView) _view.findViewById(R.id.tv_navy_sub_tile)).setText(R.string.text_home_13);
        ImageButton openHome = _view.findViewById(R.id.btn_navy_home);
        openHome.setVisibility(View.VISIBLE);
        openHome.setOnClickListener(view -> {
            if (mSelectFragmentListener != null)
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_HOME");
        });

        mData = new ArrayList<>();
        recyclerView = _view.findViewById(R.id.recyclerView);

        mAdapter = new ChatBotMainListAdapter(getContext(), mData, R.layout.item_default_list);
        mAdapter.mSelectListItemListener = new SelectListItemListener() {
            @Override
            public void onSelectItem(String position) {
                // A position that fails to parse, or an index outside mData such as "4" with four
                // rows, throws and is caught here, so the tap only prints a stack trace.
                try {
                    // Without an attached context no intent can be built, so the tap is ignored.
                    if (getContext() == null) return;
                    int p = Integer.parseInt(position);

                    Intent i = new Intent();
                    i.setClass(getContext(), SpeakingListActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // These three values become the id, title and subtitle extras that
                    // SpeakingListActivity reads in its onCreate.
                    i.putExtra("id", mData.get(p).theme_id);
                    i.putExtra("title", mData.get(p).theme_name);
                    i.putExtra("subtitle", mData.get(p).theme_name_eng);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSelectItem(CommonItemDao item) {

            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);

        // Called on every onCreateView, so a recreated view fetches the theme list again.
        requestData();

        return _view;
    }

    private void requestData() {
        // Clearing and notifying before the offline check means an offline reload shows an empty
        // list rather than old themes, and a successful reply appends to an empty list.
        mData.clear();
        mAdapter.notifyDataSetChanged();
        if (!mConnection.isConnectingToInternet()) {
            openSnackbar(getString(R.string.text_alert_3), null, getActivity());
            return;
        }

        // Hidden again at the start of each callback below, whatever the outcome.
        showLoadingDialog();
        Http http = new Http();
        HashMap<String, Object> data = new HashMap<>();
        data.put("token", DataShareUtils.shared().LOGIN_DAO.token);
        // Unlike SpeakingListActivity, no theme_id is sent, and the reply is read from themeList
        // rather than contentList.
        data.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);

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
                                        // Same clean-up as in SpeakingListActivity; escapes
                                        // inside a theme name are kept.
                                        result = result.replace(" }", "}");
                                        CommonUtils.log("onRequestSuccess ----->" + result);

                                        // Only a reply with an "error" key counts as a failure;
                                        // a theme name that contains "error" does not.
                                        if (CommonUtils.isErrorReply(result)) {
                                            try {
                                                final JSONObject root = new JSONObject(result);
                                                final String msg = CommonUtils.getJsonValue(root, "Message", "");
                                                openSnackbar(msg, null, getActivity());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            return;
                                        }

                                        try {
                                            final JSONObject root = new JSONObject(result);
                                            // A reply without "code" reads as 0 and falls to the
                                            // "msg" branch.
                                            final int code = CommonUtils.getJsonValue(root, "code", 0);

                                            if (code == 200) {
                                                // A missing themeList gives an empty array, so no
                                                // rows are added.
                                                JSONArray array = CommonUtils.getJsonValue(root, "themeList", new JSONArray());
                                                for (int i = 0; i < array.length(); i++) {
                                                    JSONObject item = array.getJSONObject(i);
                                                    ChatBotMainItemDao dao = new ChatBotMainItemDao();
                                                    // Entries without theme_id get 0, which is then
                                                    // passed on as the "id" extra.
                                                    dao.theme_id = CommonUtils.getJsonValue(item, "theme_id", (long) 0);
                                                    dao.theme_name = CommonUtils.getJsonValue(item, "theme_name", "");
                                                    dao.theme_name_eng = CommonUtils.getJsonValue(item, "theme_name_eng", "");

                                                    mData.add(dao);
                                                }
                                                // One refresh after all themes are added.
                                                mAdapter.notifyDataSetChanged();
                                            } else {
                                                final String msg = CommonUtils.getJsonValue(root, "msg", "");
                                                openSnackbar(msg, null, getActivity());
                                            }
                                        } catch (JSONException e) {
                                            // Unlike SpeakingListActivity, a parse error here
                                            // shows no alert, and rows added before the bad entry
                                            // stay in mData without a refresh.
                                            e.printStackTrace();
                                        }
                                    }
                                }, "/speak/theme.do",
                HttpBaseService.getJsonString(data)
        );
    }
}
