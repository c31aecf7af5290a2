/*
 * Drives the reading tab, which shows one of two lists in the same place: an expandable list of
 * reading themes, or the readings of one chosen child theme. On creation the fragment shows the
 * theme list and fetches the themes from "/read/theme.do", then groups the flat reply into parents
 * with their children. Tapping a child sends the same path again with that child's theme_id, fills
 * the readings list and switches the screen to it. The back button switches back to the theme list
 * without fetching again. Both requests clear their list before sending and rely on the signed-in
 * token and user_seq held by DataShareUtils.
 */
package com.pelvirel.app.ui.reading;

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
import com.pelvirel.app.base.dao.ReadingMainListDao;
import com.pelvirel.app.base.dao.ReadingThemeListDao;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.base.widget.AnimatedExpandableListView;
import com.pelvirel.app.ui.reading.adapter.ReadingMainListAdapter;
import com.pelvirel.app.ui.reading.adapter.ReadingThemeListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reading tab. "/read/theme.do" without theme_id gives the themes (parents with their children);
 * a child theme opens its readings, asked with the same path and its theme_id, as the speaking
 * screens do.
 */
public class ReadingMainFragment extends BaseFragment {

    private View _view = null;
    private ImageButton btn_navy_menu, btn_navy_back;
    private TextView tv_navy_sub_tile;

    /**
     * Theme list: one ReadingMainListDao per parent theme, each holding its child themes; the
     * adapter draws straight from mThemeData, so every change must be followed by a notify.
     */
    private AnimatedExpandableListView elv_theme;
    private ReadingMainListAdapter mThemeAdapter;
    private ArrayList<ReadingMainListDao> mThemeData;

    /**
     * Readings list of the chosen theme; it shares the screen with elv_theme, and showThemeList or
     * showContentList keeps only one of them visible.
     */
    private RecyclerView recyclerView;
    private ReadingThemeListAdapter mAdapter;
    private ArrayList<ReadingThemeListDao> mData;

    /**
     * Sets an empty Bundle as the arguments, so later code can add to them without a null check.
     */
    public static ReadingMainFragment newInstance() {
        ReadingMainFragment fragment = new ReadingMainFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonUtils.log(getClass());
        _view = inflater.inflate(R.layout.frg_reading_main, container, false);

        btn_navy_menu = _view.findViewById(R.id.btn_navy_menu);
        btn_navy_menu.setOnClickListener(v -> {
            if (mSelectFragmentListener != null)
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_MENU");
        });
        // 읽기 목록에서 주제 목록으로
        btn_navy_back = _view.findViewById(R.id.btn_navy_back);
        // Only swaps the views back; mData keeps the last readings until the next child tap clears
        // it.
        btn_navy_back.setOnClickListener(v -> showThemeList());
        ((TextView) _view.findViewById(R.id.tv_navy_tile)).setText(R.string.text_reading_title);
        tv_navy_sub_tile = _view.findViewById(R.id.tv_navy_sub_tile);
        ImageButton btn_navy_home = _view.findViewById(R.id.btn_navy_home);
        btn_navy_home.setVisibility(View.VISIBLE);
        btn_navy_home.setOnClickListener(v -> {
            if (mSelectFragmentListener != null)
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_HOME");
        });

        mThemeData = new ArrayList<>();
        mThemeAdapter = new ReadingMainListAdapter(getContext(), mThemeData);
        elv_theme = _view.findViewById(R.id.elv_theme);
        elv_theme.setAdapter(mThemeAdapter);
        // The group is expanded or collapsed here by hand and the state is copied into dao.isOpen,
        // so the adapter can draw the open or closed state from the data.
        elv_theme.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            ReadingMainListDao dao = mThemeData.get(groupPosition);
            if (elv_theme.isGroupExpanded(groupPosition)) {
                elv_theme.collapseGroup(groupPosition);
                dao.isOpen = false;
            } else {
                elv_theme.expandGroup(groupPosition);
                dao.isOpen = true;
            }
            mThemeAdapter.notifyDataSetChanged();
            // Returning true marks the click as handled, so the list does not toggle the group a
            // second time on its own.
            return true;
        });
        elv_theme.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            // The child index is looked up in the childList of the tapped parent, in the order the
            // children were attached while parsing the reply.
            requestContentList(mThemeData.get(groupPosition).childList.get(childPosition));
            return true;
        });

        mData = new ArrayList<>();
        mAdapter = new ReadingThemeListAdapter(getContext(), mData, R.layout.item_default_list_pure);
        recyclerView = _view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);

        // Sets the starting state (theme list shown, back button and subtitle hidden) before the
        // request, so the screen is correct even if the request fails.
        showThemeList();
        requestThemeList();

        return _view;
    }

    /**
     * Theme-list state: menu button shown, back button and subtitle hidden; the reverse of
     * showContentList.
     */
    private void showThemeList() {
        recyclerView.setVisibility(View.GONE);
        elv_theme.setVisibility(View.VISIBLE);
        btn_navy_back.setVisibility(View.GONE);
        btn_navy_menu.setVisibility(View.VISIBLE);
        tv_navy_sub_tile.setVisibility(View.GONE);
    }

    /**
     * Readings state; the subtitle shows the name of the child theme whose readings are listed.
     */
    private void showContentList(ReadingMainListDao.ReadingTheme theme) {
        elv_theme.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        btn_navy_menu.setVisibility(View.GONE);
        btn_navy_back.setVisibility(View.VISIBLE);
        tv_navy_sub_tile.setVisibility(View.VISIBLE);
        tv_navy_sub_tile.setText(theme.theme_name);
    }

    /**
     * 읽기 주제 목록; items whose parent_type_id is 0 are parents, the others are attached to the
     * parent whose theme_id they name.
     */
    private void requestThemeList() {
        // The list is emptied before the connection check, so with no connection the theme list
        // stays empty and only the snackbar is shown.
        mThemeData.clear();
        mThemeAdapter.notifyDataSetChanged();
        if (!mConnection.isConnectingToInternet()) {
            openSnackbar(getString(R.string.text_alert_3), null, getActivity());
            return;
        }

        showLoadingDialog();
        Http http = new Http();
        HashMap<String, Object> data = new HashMap<>();
        // Without theme_id the server replies with the theme list; requestContentList adds
        // theme_id to the same path to get readings instead.
        data.put("token", DataShareUtils.shared().LOGIN_DAO.token);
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
                // Removes a space before each closing brace in the raw reply before it is logged
                // and parsed.
                result = result.replace(" }", "}");
                CommonUtils.log("onRequestSuccess ----->" + result);

                // When CommonUtils.isErrorReply flags the reply, its "Message" text is shown and
                // no list is built.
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
                    // A missing "code" reads as 0, which lands in the non-200 branch.
                    final int code = CommonUtils.getJsonValue(root, "code", 0);

                    if (code == 200) {
                        JSONArray array = CommonUtils.getJsonValue(root, "themeList", new JSONArray());
                        ArrayList<ReadingMainListDao.ReadingTheme> children = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            ReadingMainListDao.ReadingTheme t = new ReadingMainListDao.ReadingTheme();
                            t.theme_id = CommonUtils.getJsonValue(item, "theme_id", (long) 0);
                            t.parent_type_id = CommonUtils.getJsonValue(item, "parent_type_id", (long) 0);
                            t.theme_name = CommonUtils.getJsonValue(item, "theme_name", "");
                            t.theme_name_eng = CommonUtils.getJsonValue(item, "theme_name_eng", "");

                            // A parent_type_id of 0, also the value used when the field is
                            // missing, makes the item a parent; any other value is the theme_id of
                            // its parent.
                            if (t.parent_type_id == 0) {
                                ReadingMainListDao parent = new ReadingMainListDao();
                                parent.parentDao = t;
                                mThemeData.add(parent);
                            } else {
                                children.add(t);
                            }
                        }
                        // Children are attached only after every parent has been added, so their
                        // order in the reply does not matter. For example, with [child theme_id 7
                        // parent_type_id 3, parent theme_id 3], the child is held in the first
                        // pass and attached to parent 3 here. A child whose parent_type_id matches
                        // no parent is dropped, and when two parents share a theme_id, the break
                        // attaches the child to the first one only.
                        for (ReadingMainListDao.ReadingTheme child : children) {
                            for (ReadingMainListDao parent : mThemeData) {
                                if (parent.parentDao.theme_id == child.parent_type_id) {
                                    parent.childList.add(child);
                                    break;
                                }
                            }
                        }
                        // One notify after both passes, so the adapter never draws parents whose
                        // children are not yet attached.
                        mThemeAdapter.notifyDataSetChanged();
                    } else {
                        // On a non-200 code the server's "msg" is shown and the theme list stays
                        // empty.
                        final String msg = CommonUtils.getJsonValue(root, "msg", "");
                        openSnackbar(msg, null, getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "/read/theme.do", HttpBaseService.getJsonString(data));
    }

    /**
     * 주제별 읽기 목록
     */
    private void requestContentList(final ReadingMainListDao.ReadingTheme theme) {
        // Clearing before the request keeps an earlier theme's readings from showing if this
        // request fails.
        mData.clear();
        mAdapter.notifyDataSetChanged();
        if (!mConnection.isConnectingToInternet()) {
            openSnackbar(getString(R.string.text_alert_3), null, getActivity());
            return;
        }

        showLoadingDialog();
        Http http = new Http();
        HashMap<String, Object> data = new HashMap<>();
        data.put("token", DataShareUtils.shared().LOGIN_DAO.token);
        data.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        // theme_id is the only field that sets this request apart from requestThemeList on the
        // same path.
        data.put("theme_id", theme.theme_id);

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
                result = result.replace(" }", "}");
                CommonUtils.log("onRequestSuccess ----->" + result);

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
                    final int code = CommonUtils.getJsonValue(root, "code", 0);

                    if (code == 200) {
                        JSONArray array = CommonUtils.getJsonValue(root, "contentList", new JSONArray());
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            ReadingThemeListDao t = new ReadingThemeListDao();
                            // content_id and read_title fall back to 0 and "" when the reply lacks
                            // them.
                            t.content_id = CommonUtils.getJsonValue(item, "content_id", (long) 0);
                            t.read_title = CommonUtils.getJsonValue(item, "read_title", "");

                            mData.add(t);
                        }
                        mAdapter.notifyDataSetChanged();
                        // The switch to the readings view happens only after a 200 reply has
                        // filled mData; on any failure the theme list stays in view.
                        showContentList(theme);
                    } else {
                        final String msg = CommonUtils.getJsonValue(root, "msg", "");
                        openSnackbar(msg, null, getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "/read/theme.do", HttpBaseService.getJsonString(data));
    }
}
