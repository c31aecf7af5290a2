/*
 * Shows one page of vocabulary words, taken from a list that the host VocaMainActivity pushes in
 * through setData. A page built with pos 1 keeps only entries whose markup_YN is 2, and any other
 * pos keeps every entry. Row events come from the adapter's listener: "favor" sends a new
 * markup_YN for the word, "del" deletes the word, and a numeric string flips a row's open state.
 * After a server change succeeds, the fragment calls VocaMainActivity.requestData, and that call
 * later comes back here as setData or noData. setData and noData use views and the list created in
 * onCreateView, so they need it to have run first.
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
import com.pelvirel.app.base.dao.CommonItemDao;
import com.pelvirel.app.base.dao.WordListDao;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.listener.SelectListItemListener;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.ui.mykokoa.adapter.WordListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VocaListFragment extends BaseFragment {

    private View _view = null;
    private WordListAdapter mAdapter;
    /**
     * This is the same list object the adapter was built with. setData and noData refill it in
     * place and then notify the adapter, instead of assigning a new list.
     */
    private ArrayList<WordListDao> mData;
    /**
     * Page index read from the arguments. A value of 1 turns on the markup_YN == 2 filter in
     * setData, and it stays 0 when no arguments are set.
     */
    int mPos;

    /**
     * The index is stored in the arguments bundle rather than a field, so the framework keeps it
     * when it re-creates the fragment.
     */
    public static VocaListFragment newInstance(int pos) {
        VocaListFragment fragment = new VocaListFragment();
        // passing arguments
        Bundle bundle = new Bundle();
        bundle.putInt("pos", pos);
        fragment.setArguments(bundle);
        return fragment;
    }

    private TextView tv_nodata;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        CommonUtils.log(getClass());

        // Inflate the layout for this fragment
        _view = inflater.inflate(R.layout.frg_vocalist, container, false);

        if (getArguments() != null) {
            mPos = getArguments().getInt("pos", 0);
        }

        tv_nodata = (TextView) _view.findViewById(R.id.tv_nodata);
        mData = new ArrayList<WordListDao>();
        mAdapter = new WordListAdapter(getContext(), mData, R.layout.item_word_list);
        mAdapter.mSelectListItemListener = new SelectListItemListener() {
            @Override
            public void onSelectItem(CommonItemDao dao) {
                // dao.position is used directly as an index into mData, so it has to match the
                // current contents of that list.
                int pos = dao.position;
                if ("favor".equals(dao.type)) {
                    // 즐겨찾기
                    int value = mData.get(pos).markup_YN == 2 ? 1 : 2;
                    updateWordMarkup(mData.get(pos).dic_word_id, value);
                } else if ("del".equals(dao.type)) {
                    // 삭제
                    deleteWord(mData.get(pos).dic_word_id);
                }
            }

            @Override
            public void onSelectItem(String text) {
                // The text is expected to be the row index in decimal, for example "3". Any other
                // text makes parseInt throw NumberFormatException.
                int pos = Integer.parseInt(text);
                mData.get(pos).isOpen = !mData.get(pos).isOpen;
                // The "view" payload reaches the adapter's payload-aware bind, so the row can be
                // updated without a full rebind.
                mAdapter.notifyItemChanged(pos, "view");
            }
        };

        recyclerView = (RecyclerView) _view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);

        return _view;
    }

    /**
     * Example of the filter: given items with markup_YN values [2, 1, 2], the pos 1 page keeps 2
     * entries and the pos 0 page keeps all 3.
     */
    public void setData(ArrayList<WordListDao> items) {

        // Clearing first means each call replaces the page contents instead of adding to them.
        mData.clear();
        for (WordListDao dao : items) {

            if (mPos == 1) {
                if (dao.markup_YN == 2)
                    mData.add(dao);
            } else {
                mData.add(dao);
            }
        }

        // The empty-text view is shown exactly when the filter leaves nothing, for example a
        // favourites page when no word has markup_YN 2.
        if (mData.size() > 0) {
            tv_nodata.setVisibility(View.GONE);
        } else {
            tv_nodata.setVisibility(View.VISIBLE);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Called by the activity when the list request answers with code 204.
     */
    public void noData() {
        tv_nodata.setVisibility(View.VISIBLE);
        mData.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 즐겨찾기
     *
     * @param dic_word_id
     * @param value 1->즐겨찾기취소, 2->즐겨찾기등록
     */
    private void updateWordMarkup(long dic_word_id, int value) {

        // 인터넷 연결을 확인한다.
        if (!mConnection.isConnectingToInternet()) {
            openSnackbar(getString(R.string.text_alert_3), null, getActivity());
            return;
        }

        // Each listener callback below hides this dialog again, on both the failure and the
        // success paths.
        showLoadingDialog();

        Http http = new Http();

        HashMap<String, Object> data = new HashMap<>();
        // LOGIN_DAO must already be set by a login. If it is null, this line throws before any
        // request is made.
        data.put("token", DataShareUtils.shared().LOGIN_DAO.token);
        data.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        data.put("dic_word_id", dic_word_id);
        data.put("markup_YN", value);

        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                // Failures are only logged, so the user sees the dialog close with no message.
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int code) {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail ----->" + code);
            }

            @Override
            public void onRequestSuccess(String response) {

                hiddenLoadingDialog();

                // Drops a space before "}" before parsing; escapes and the quotes next to braces
                // inside a word or message are kept.
                response = response.replace(" }", "}");

                CommonUtils.log("onRequestSuccess ----->" + response);

                // Only a reply with an "error" key takes this branch; the word inside word content
                // does not.
                if (CommonUtils.isErrorReply(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Error replies carry their text under "Message", while replies with a
                        // non-200 code use "msg" below.
                        String message = CommonUtils.getJsonValue(jsonObject, "Message", "");
                        openSnackbar(message, null, getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // If "code" is missing it defaults to 0, which takes the else branch and shows
                    // "msg".
                    int code = CommonUtils.getJsonValue(jsonObject, "code", 0);

                    if (code == 200) {

                        // getActivity() is null once the fragment is detached, and then no reload
                        // happens. The cast assumes the host is VocaMainActivity.
                        if (getActivity() != null) {
                            ((VocaMainActivity) getActivity()).requestData();
                        }

                    } else {
                        String message = CommonUtils.getJsonValue(jsonObject, "msg", "");
                        openSnackbar(message, null, getActivity());
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, "/mykokoa/updateWordMarkup.do", HttpBaseService.getJsonString(data));
    }


    /**
     * This deletes the word on the server. On success it removes the word from this page and then
     * reloads the full list through the activity.
     */
    private void deleteWord(long dic_word_id) {

        // 인터넷 연결을 확인한다.
        if (!mConnection.isConnectingToInternet()) {
            openSnackbar(getString(R.string.text_alert_3), null, getActivity());
            return;
        }

        showLoadingDialog();

        Http http = new Http();

        HashMap<String, Object> data = new HashMap<>();
        data.put("token", DataShareUtils.shared().LOGIN_DAO.token);
        data.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        data.put("dic_word_id", dic_word_id);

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
            public void onRequestSuccess(String response) {

                hiddenLoadingDialog();

                response = response.replace(" }", "}");

                CommonUtils.log("onRequestSuccess ----->" + response);

                // Same "error" key test as in updateWordMarkup.
                if (CommonUtils.isErrorReply(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String message = CommonUtils.getJsonValue(jsonObject, "Message", "");
                        openSnackbar(message, null, getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = CommonUtils.getJsonValue(jsonObject, "code", 0);

                    if (code == 200) {

                        // The local removal also depends on the fragment being attached. When
                        // detached, this page keeps the word until the next setData.
                        if (getActivity() != null) {

                            // Finds the index of the deleted word; if it is no longer in mData, i
                            // ends at mData.size() and there is nothing to remove.
                            int i = 0;
                            for (WordListDao dao : mData) {
                                if (dao.dic_word_id == dic_word_id) {
                                    break;
                                }
                                i++;
                            }

                            if (i < mData.size()) {
                                mData.remove(i);
                            }
                            // A full notify is used because only an index is known and the rest of
                            // the list shifts.
                            mAdapter.notifyDataSetChanged();

                            ((VocaMainActivity) getActivity()).requestData();
                        }

                    } else {
                        String message = CommonUtils.getJsonValue(jsonObject, "msg", "");
                        openSnackbar(message, null, getActivity());
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, "/mykokoa/deleteWord.do", HttpBaseService.getJsonString(data));
    }
}
