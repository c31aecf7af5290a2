/*
 * Lists the signed-in user's messages and lets the user open or delete them through three server
 * requests. The requests share one isLoading guard and the mData list behind the adapter. onCreate
 * wires the views and calls loadData, which fills mData. A "sel" row event calls readData for that
 * position, and a "del" event opens a confirmation whose confirm calls deleteData. The dialog has
 * a list pane and a read pane; readData switches to the read pane, and back returns to the list
 * before it can dismiss. Every request needs the Context to be a BaseActivity, because it shows
 * and hides that activity's loading dialog and snackbar.
 */
package com.pelvirel.app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.BaseDialog;
import com.pelvirel.app.base.dao.CommonItemDao;
import com.pelvirel.app.base.dao.MessageListDao;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.listener.SelectListItemListener;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.ui.dialog.adapter.MessageListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MailReceivePopup extends BaseDialog {

    public float dimAmount = 0.5f;

    public boolean mCancelable = false;
    /**
     * Defaults to true, so back on the list pane dismisses unless a caller clears this flag; the
     * back handler reads it on each press.
     */
    public boolean mBackCancel = true;

    private TextView tv_answer, tv_question;

    private Context mContext;

    /**
     * readData and onBackPressed always set one of these two panes VISIBLE and the other GONE.
     */
    private ConstraintLayout cl_list;
    private ConstraintLayout cl_read;

    private ImageButton ib_del;
    private ImageButton ib_refresh;

    /**
     * The delete-mode bar. ib_del and ib_refresh swap visibility to enter and leave delete mode.
     */
    private LinearLayout ll_del;

    private RecyclerView recyclerView;

    private MessageListAdapter mAdapter;
    /**
     * Passed to the adapter when it is built. Each change made here is followed by
     * notifyDataSetChanged so the list redraws.
     */
    private ArrayList<MessageListDao> mData;

    private TextView tv_nodata;
    private LinearLayout ll_answer, ll_divider;

    public MailReceivePopup(Context context) {
        super(context, R.style.AppTheme_Dialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(mCancelable);

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wmlp.dimAmount = dimAmount;

        getWindow().setAttributes(wmlp);

        setContentView(R.layout.popup_mail_receive);

        tv_nodata = findViewById(R.id.tv_nodata);

        ib_del = findViewById(R.id.ib_del);
        ib_refresh = findViewById(R.id.ib_refresh);

        ll_del = findViewById(R.id.ll_del);

        cl_read = findViewById(R.id.cl_read);
        cl_list = findViewById(R.id.cl_list);

        tv_answer = findViewById(R.id.tv_answer);
        ll_answer = findViewById(R.id.ll_answer);

        tv_question = findViewById(R.id.tv_question);
        ll_divider = findViewById(R.id.ll_divider);

        // Enters delete mode by setting deleteMode on every row, then shows the bar and swaps the
        // delete button for the refresh one. With an empty list, nothing changes.
        ib_del.setOnClickListener((view) -> {
            if (mData.size() > 0) {
                for (MessageListDao data : mData) data.deleteMode = true;
                mAdapter.notifyDataSetChanged();
                ll_del.setVisibility(View.VISIBLE);
                ib_del.setVisibility(View.GONE);
                ib_refresh.setVisibility(View.VISIBLE);
            }
        });

        // The reverse of the delete-mode switch above. It is also ignored while the list is empty.
        ib_refresh.setOnClickListener((view) -> {
            if (mData.size() > 0) {
                for (MessageListDao data : mData) data.deleteMode = false;
                mAdapter.notifyDataSetChanged();
                ll_del.setVisibility(View.GONE);
                ib_del.setVisibility(View.VISIBLE);
                ib_refresh.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.btn_close).setOnClickListener((view) -> {
            dismiss();
        });

        // Created before the adapter and loadData, which both read it. The click handlers above
        // also use it, but only after onCreate returns.
        mData = new ArrayList<>();

        recyclerView = findViewById(R.id.recyclerView);
        mAdapter = new MessageListAdapter(getContext(), mData);
        // The adapter reports row events as a CommonItemDao: type picks the action and position
        // indexes mData.
        mAdapter.mSelectListItemListener = new SelectListItemListener() {
            @Override
            public void onSelectItem(CommonItemDao dao) {
                if ("sel".equals(dao.type)) {
                    readData(dao.position);
                } else if ("del".equals(dao.type)) {
                    // The delete runs only if the confirmation dialog's listener fires. The
                    // msg_seq is read from mData at dao.position at that moment.
                    MessageDeletePopup messageDeletePopup = new MessageDeletePopup(getContext(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteData(mData.get(dao.position).msg_seq);
                        }
                    });

                    messageDeletePopup.show();
                }
            }
            // Plain string selections are not used by this dialog.
            @Override
            public void onSelectItem(String select) {

            }
        };

        // A vertical, non-reversed layout, so mData index 0 is drawn at the top.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);

        loadData();
    }

    @Override
    public void onBackPressed() {
        // The base handling runs first in both cases. Back from the read pane then returns to the
        // list without closing, and only on the list pane does mBackCancel decide dismissal.
        super.onBackPressed();
        if (cl_read.getVisibility() == View.VISIBLE) {
            cl_list.setVisibility(View.VISIBLE);
            cl_read.setVisibility(View.GONE);
        } else {
            if (mBackCancel) dismiss();
        }
    }

    /**
     * Shared by loadData, readData and deleteData, so only one request is pending at a time. A
     * call made while another is pending returns at once and is not queued. Every callback clears
     * the flag again.
     */
    private boolean isLoading = false;
    private void loadData() {
        // The offline check comes before the guard, so the list is emptied and the no-data text
        // shown even while another request is pending.
        if (!mConnection.isConnectingToInternet()) {
            mData.clear();
            mAdapter.notifyDataSetChanged();
            tv_nodata.setVisibility(View.VISIBLE);
            ((BaseActivity) mContext).openSnackbar(mContext.getString(R.string.text_alert_3), null, (BaseActivity) mContext);
            return;
        }
        if (isLoading) return;
        isLoading = true;

        ((BaseActivity) mContext).showLoadingDialog();

        // A new Http object per request; nothing is kept between calls.
        Http http = new Http();

        HashMap<String, Object> paramsMap = new HashMap<>();
        // The token and user_seq come from the shared login state and are sent with each of this
        // dialog's requests.
        paramsMap.put("token", DataShareUtils.shared().LOGIN_DAO.token);
        paramsMap.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);

        // Both failure callbacks reset the list to its empty state and release the guard and the
        // loading dialog.
        RequestListener requestListener = new RequestListener() {
            @Override
            public void onRequestFail() {
                mData.clear();
                mAdapter.notifyDataSetChanged();
                tv_nodata.setVisibility(View.VISIBLE);
                isLoading = false;
                ((BaseActivity) mContext).hiddenLoadingDialog();
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int errorCode) {
                mData.clear();
                mAdapter.notifyDataSetChanged();
                tv_nodata.setVisibility(View.VISIBLE);
                isLoading = false;
                ((BaseActivity) mContext).hiddenLoadingDialog();
                CommonUtils.log("onRequestFail ----->" + errorCode);
            }

            @Override
            public void onRequestSuccess(String result) {
                // Releases the guard and the loading dialog before parsing, so every branch below,
                // including a JSON failure, leaves the dialog usable again.
                isLoading = false;
                ((BaseActivity) mContext).hiddenLoadingDialog();
                CommonUtils.log("onRequestSuccess ----->" + result);

                // A reply with an "error" key is the server's error reply and is read for
                // "Message"; a successful reply that merely contains the word does not come here.
                if (CommonUtils.isErrorReply(result)) {
                    try {
                        JSONObject jResult = new JSONObject(result);
                        String msg = CommonUtils.getJsonValue(jResult, "Message", "");
                        ((BaseActivity) mContext).openSnackbar(msg, null, (BaseActivity) mContext);

                        mData.clear();
                        mAdapter.notifyDataSetChanged();
                        tv_nodata.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject jResult = new JSONObject(result);
                        // A missing code reads as 0. That fails the 200 check and falls to the
                        // "msg" snackbar branch.
                        int code = CommonUtils.getJsonValue(jResult, "code", 0);
                        if (code == 200) {
                            // A missing msgList reads as an empty array, giving size 0 and the
                            // no-data text.
                            JSONArray jMsgList = CommonUtils.getJsonValue(jResult, "msgList", new JSONArray());

                            int size = jMsgList.length();
                            for (int i = 0; i < size; i++) {
                                JSONObject jMsg = jMsgList.getJSONObject(i);
                                MessageListDao messageListDao = new MessageListDao();
                                // Each missing field becomes an empty string rather than null, so
                                // later equals checks on msg_seq do not meet null.
                                messageListDao.question = CommonUtils.getJsonValue(jMsg, "question", "");
                                messageListDao.answer = CommonUtils.getJsonValue(jMsg, "answer", "");
                                messageListDao.msg_state = CommonUtils.getJsonValue(jMsg, "msg_state", "");
                                messageListDao.question_date = CommonUtils.getJsonValue(jMsg, "question_date", "");
                                messageListDao.msg_seq = CommonUtils.getJsonValue(jMsg, "msg_seq", "");
                                mData.add(messageListDao);
                            }

                            // For example, three messages hide the no-data text and zero messages
                            // show it.
                            if (size > 0) {
                                tv_nodata.setVisibility(View.GONE);
                            } else {
                                tv_nodata.setVisibility(View.VISIBLE);
                            }

                            mAdapter.notifyDataSetChanged();
                        } else {
                            mData.clear();
                            mAdapter.notifyDataSetChanged();
                            tv_nodata.setVisibility(View.VISIBLE);

                            String msg = CommonUtils.getJsonValue(jResult, "msg", "");
                            ((BaseActivity) mContext).openSnackbar(msg, null, (BaseActivity) mContext);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is treated like an empty reply.
                        mData.clear();
                        mAdapter.notifyDataSetChanged();
                        tv_nodata.setVisibility(View.VISIBLE);
                        e.printStackTrace();
                    }
                }
            }
        };

        http.requestDataWithLaw(requestListener, "/kokoa/myMessageList.do", HttpBaseService.getJsonString(paramsMap));
    }

    /**
     * The reply is checked only for its code. The question and answer shown come from the row
     * already held in mData at position.
     */
    private void readData(int position) {
        if (!mConnection.isConnectingToInternet()) {
            ((BaseActivity) mContext).openSnackbar(mContext.getString(R.string.text_alert_3), null, (BaseActivity) mContext);
            return;
        }
        if (isLoading) return;
        isLoading = true;

        ((BaseActivity) mContext).showLoadingDialog();

        Http http = new Http();

        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("token", DataShareUtils.shared().LOGIN_DAO.token);
        paramsMap.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        // position must be a valid index into mData; it is read here and again when the reply
        // arrives.
        paramsMap.put("msg_seq", mData.get(position).msg_seq);

        RequestListener requestListener = new RequestListener() {
            // On failure only the guard and loading dialog are released, and the list pane stays
            // as it was.
            @Override
            public void onRequestFail() {
                isLoading = false;
                ((BaseActivity) mContext).hiddenLoadingDialog();
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int errorCode) {
                isLoading = false;
                ((BaseActivity) mContext).hiddenLoadingDialog();
                CommonUtils.log("onRequestFail ----->" + errorCode);
            }

            @Override
            public void onRequestSuccess(String result) {
                isLoading = false;
                ((BaseActivity) mContext).hiddenLoadingDialog();
                CommonUtils.log("onRequestSuccess ----->" + result);

                if (CommonUtils.isErrorReply(result)) {
                    try {
                        JSONObject jResult = new JSONObject(result);
                        String msg = CommonUtils.getJsonValue(jResult, "Message", "");
                        ((BaseActivity) mContext).openSnackbar(msg, null, (BaseActivity) mContext);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject jResult = new JSONObject(result);
                        int code = CommonUtils.getJsonValue(jResult, "code", 0);
                        if (code == 200) {
                            // Switches to the read pane before filling it, so back then returns to
                            // the list.
                            cl_list.setVisibility(View.GONE);
                            cl_read.setVisibility(View.VISIBLE);

                            String answer = mData.get(position).answer;
                            String question = mData.get(position).question;

                            // A null or empty answer is not written, but the answer row and the
                            // divider are hidden below in that case.
                            if (answer != null && !"".equals(answer)) {
                                // The answer is shown after a fixed label; for example, an answer
                                // "Yes" appears as the label followed by "Yes".
                                tv_answer.setText("KOKOA : " + answer);
                            }
                            if (question != null && !"".equals(question)) {
                                tv_question.setText("My : " + question);
                            }
                            // Visibility is decided separately from the text, so the answer row
                            // and divider appear only for a non-empty answer.
                            if (answer != null && !"".equals(answer)) {
                                ll_answer.setVisibility(View.VISIBLE);
                                ll_divider.setVisibility(View.VISIBLE);
                            } else {
                                ll_answer.setVisibility(View.GONE);
                                ll_divider.setVisibility(View.GONE);
                            }
                        } else {
                            // A code other than 200 shows the reply's "msg" and keeps the list
                            // pane.
                            String msg = CommonUtils.getJsonValue(jResult, "msg", "");
                            ((BaseActivity) mContext).openSnackbar(msg, null, (BaseActivity) mContext);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        http.requestDataWithLaw(requestListener, "/kokoa/readMessage.do", HttpBaseService.getJsonString(paramsMap));
    }

    /**
     * Deletes by msg_seq rather than by position, and once the server confirms, the row is found
     * again by that value.
     */
    private void deleteData(String msg_seq) {
        if (!mConnection.isConnectingToInternet()) {
            ((BaseActivity) mContext).openSnackbar(mContext.getString(R.string.text_alert_3), null, (BaseActivity) mContext);
            return;
        }
        if (isLoading) return;
        isLoading = true;

        ((BaseActivity) mContext).showLoadingDialog();

        Http http = new Http();

        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("token", DataShareUtils.shared().LOGIN_DAO.token);
        paramsMap.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        // Only the message key identifies what to delete; no row index is sent.
        paramsMap.put("msg_seq", msg_seq);

        RequestListener requestListener = new RequestListener() {
            @Override
            public void onRequestFail() {
                isLoading = false;
                ((BaseActivity) mContext).hiddenLoadingDialog();
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int errorCode) {
                isLoading = false;
                ((BaseActivity) mContext).hiddenLoadingDialog();
                CommonUtils.log("onRequestFail ----->" + errorCode);
            }

            @Override
            public void onRequestSuccess(String result) {
                isLoading = false;
                ((BaseActivity) mContext).hiddenLoadingDialog();
                CommonUtils.log("onRequestSuccess ----->" + result);
                if (CommonUtils.isErrorReply(result)) {
                    try {
                        JSONObject jResult = new JSONObject(result);
                        String msg = CommonUtils.getJsonValue(jResult, "Message", "");
                        ((BaseActivity) mContext).openSnackbar(msg, null, (BaseActivity) mContext);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject jResult = new JSONObject(result);
                        int code = CommonUtils.getJsonValue(jResult, "code", 0);
                        if (code == 200) {
                            // Walks mData to the first row whose msg_seq matches. For example,
                            // with rows "7", "9", "12" and msg_seq "9", index stops at 1 and that
                            // row is removed.
                            int index = 0;
                            for (MessageListDao messageListDao : mData) {
                                if (msg_seq.equals(messageListDao.msg_seq)) break;
                                index++;
                            }
                            mData.remove(index);
                            mAdapter.notifyDataSetChanged();

                            // When the last row goes, delete mode is left and the empty state
                            // shown here, because the refresh button handler ignores an empty
                            // list.
                            if (mData.size()==0) {
                                tv_nodata.setVisibility(View.VISIBLE);
                                ll_del.setVisibility(View.GONE);
                                ib_refresh.setVisibility(View.GONE);
                                ib_del.setVisibility(View.VISIBLE);
                            }
                        } else {
                            String msg = CommonUtils.getJsonValue(jResult, "msg", "");
                            ((BaseActivity) mContext).openSnackbar(msg, null, (BaseActivity) mContext);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // Sends the parameters as a JSON string to the delete endpoint, and the listener above
        // handles the reply.
        http.requestDataWithLaw(requestListener, "/kokoa/deleteMessageBySeq.do", HttpBaseService.getJsonString(paramsMap));
    }
}
