/*
 * Lists the user's incorrect-answer notes and opens a detail screen for a tapped note. onCreate
 * builds a RecyclerView over mData and fetches the list by sending the login token and user_seq to
 * /mykokoa/incorrectAnswerList.do. The reply's list is parsed into NoteDetailItemDao objects that
 * replace mData's contents in place. A tapped row opens one of two detail screens, chosen by the
 * note's domain, and starts it for a result. When a detail screen returns RESULT_OK, the whole
 * list is fetched again, which is how a deleted note drops out.
 */
package com.pelvirel.app.ui.mykokoa;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.dao.CommonItemDao;
import com.pelvirel.app.base.dao.NoteDetailItemDao;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.listener.SelectListItemListener;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.ui.mykokoa.adapter.NoteListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteMainActivity extends BaseActivity {

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult. Both detail
     * screens share it, so either one returning RESULT_OK refreshes the list.
     */
    private static final int REQ_CODE = 3478;

    /**
     * The adapter is handed this same list instance, so the reply handler clears and refills it
     * instead of assigning a new list. Assigning a new list would leave the adapter showing the
     * old one.
     */
    private ArrayList<NoteDetailItemDao> mData;
    private NoteListAdapter mAdapter;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.log(getClass());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_note_main);

        findViewById(R.id.btn_navy_menu).setVisibility(View.GONE);

        ImageButton btn_back = (ImageButton)findViewById(R.id.btn_navy_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(view -> onBackPressed());

        ((TextView)findViewById(R.id.tv_navy_tile)).setText(R.string.text_mykokoa_1);
        ((TextView)findViewById(R.id.tv_navy_sub_tile)).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.tv_navy_sub_tile)).setText(R.string.text_mykokoa_5);

        mData = new ArrayList<>();
        mAdapter = new NoteListAdapter(this, mData, R.layout.item_default_list_pure);
        // Row taps arrive as the position in string form. The CommonItemDao overload is left
        // empty.
        mAdapter.mSelectListItemListener = new SelectListItemListener() {
            @Override
            public void onSelectItem(String data) {
                try{
                    // A non-numeric string or a position outside mData throws. The catch below
                    // only logs it, so the tap is ignored.
                    int position = Integer.parseInt(data);

                    // A note whose domain equals the text_topik_5 string opens
                    // NoteView_B_Activity. Every other domain, empty included, opens
                    // NoteView_A_Activity. Both screens get the same two extras: the position, and
                    // the whole item as detailData.
                    if(getString(R.string.text_topik_5).equals(mData.get(position).domain)){
                        Intent intent = new Intent();
                        intent.setClass(NoteMainActivity.this, NoteView_B_Activity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("position", position);
                        intent.putExtra("detailData", mData.get(position));
                        startActivityForResult(intent, REQ_CODE);
                    }else{
                        Intent intent = new Intent();
                        intent.setClass(NoteMainActivity.this, NoteView_A_Activity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("position", position);
                        intent.putExtra("detailData", mData.get(position));
                        startActivityForResult(intent, REQ_CODE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onSelectItem(CommonItemDao itemDao) {

            }
        };

        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);

        // The first fetch runs at the end of onCreate, after the adapter is attached, so the reply
        // can notify it.
        requestData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user backing out, keeps the current list and sends no new
        // request.
        if(REQ_CODE == requestCode && resultCode == RESULT_OK){
            requestData();
        }
    }

    private void requestData(){
        // Without a connection, a snackbar is shown and the method returns before the loading
        // dialog opens, so there is no dialog to hide.
        if(!mConnection.isConnectingToInternet()){
            openSnackbar(getString(R.string.text_alert_3), null, this);
            return;
        }

        showLoadingDialog();

        Http http = new Http();

        HashMap<String, Object> params = new HashMap<>();
        // The credentials are read from the shared login data on every call.
        params.put("token", DataShareUtils.shared().LOGIN_DAO.token);
        params.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);

        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                // The failure callbacks only close the dialog and log. The list keeps whatever
                // rows it held before.
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int statusCode) {
                hiddenLoadingDialog();

                CommonUtils.log("onRequestFail ----->" + statusCode);
            }

            @Override
            public void onRequestSuccess(String json) {
                hiddenLoadingDialog();
                // Drops a space before "}" before parsing; escapes and the quotes next to braces
                // inside values are kept.
                json = json.replace(" }", "}");

                CommonUtils.log("onRequestSuccess ----->" + json);

                // A reply with an "error" key is handled as an error body. Its message is read
                // from "Message", not from "msg".
                if(CommonUtils.isErrorReply(json)){
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String msg = CommonUtils.getJsonValue(jsonObject, "Message", "");
                        openSnackbar(msg, null, NoteMainActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return;
                }

                // A body that is not valid JSON ends in the catch below, with the dialog already
                // hidden and the list unchanged.
                try {
                    JSONObject jsonObject = new JSONObject(json);

                    // Only code 200 counts as success. Any other code, including the 0 fallback
                    // passed here, shows the reply's msg.
                    int code = CommonUtils.getJsonValue(jsonObject, "code", 0);

                    if(code == 200){
                        // mData is cleared only after a 200 reply, so an error reply keeps the old
                        // rows. A 200 reply with an empty list leaves the screen with no rows.
                        JSONArray array = CommonUtils.getJsonValue(jsonObject, "list", new JSONArray());
                        mData.clear();

                        int size = array.length();
                        for (int i = 0; i < size; i++){
                            // getJSONObject throws if an element is not an object. The catch then
                            // ends the loop with mData holding only the rows parsed so far, and
                            // notifyDataSetChanged is not reached.
                            JSONObject object = array.getJSONObject(i);
                            NoteDetailItemDao dao = new NoteDetailItemDao();

                            dao.req_state = CommonUtils.getJsonValue(object, "req_state", "");
                            dao.topik_id = CommonUtils.getJsonValue(object, "topik_id", 0L);
                            dao.qnum = CommonUtils.getJsonValue(object, "qnum", 0);
                            dao.instruction = CommonUtils.getJsonValue(object, "instruction", "");
                            dao.context_type = CommonUtils.getJsonValue(object, "context_type", "");
                            dao.context = CommonUtils.getJsonValue(object, "context", "");
                            dao.question = CommonUtils.getJsonValue(object, "question", "");
                            dao.example = CommonUtils.getJsonValue(object, "example", "");
                            dao.answer_type = CommonUtils.getJsonValue(object, "answer_type", "");
                            dao.answer1 = CommonUtils.getJsonValue(object, "answer1", "");
                            dao.answer2 = CommonUtils.getJsonValue(object, "answer2", "");
                            dao.answer3 = CommonUtils.getJsonValue(object, "answer3", "");
                            dao.answer4 = CommonUtils.getJsonValue(object, "answer4", "");
                            dao.correct_answer = CommonUtils.getJsonValue(object, "correct_answer", 0);
                            dao.explanation = CommonUtils.getJsonValue(object, "explanation", "");
                            dao.memo = CommonUtils.getJsonValue(object, "memo", "");
                            // req_id and writing_id fall back to -1, while the other numeric
                            // fields fall back to 0.
                            dao.req_id = CommonUtils.getJsonValue(object, "req_id", -1L);
                            dao.req_question = CommonUtils.getJsonValue(object, "req_question", "");
                            dao.req_answer = CommonUtils.getJsonValue(object, "req_answer", "");
                            dao.tutor_seq = CommonUtils.getJsonValue(object, "tutor_seq", 0L);
                            dao.tutor_img = CommonUtils.getJsonValue(object, "tutor_img", "");
                            dao.profile = CommonUtils.getJsonValue(object, "profile", "");
                            dao.writing_content = CommonUtils.getJsonValue(object, "writing_content", "");
                            dao.writing_id = CommonUtils.getJsonValue(object, "writing_id", -1L);
                            // domain decides which detail screen a tap on this row opens.
                            dao.domain = CommonUtils.getJsonValue(object, "domain", "");

                            dao.instruction_data = CommonUtils.getJsonValue(object, "instruction_data", "");
                            dao.context_data = CommonUtils.getJsonValue(object, "context_data", "");
                            dao.example_data = CommonUtils.getJsonValue(object, "example_data", "");
                            dao.substance = CommonUtils.getJsonValue(object, "substance", "");
                            dao.answer1_data = CommonUtils.getJsonValue(object, "answer1_data", "");
                            dao.answer2_data = CommonUtils.getJsonValue(object, "answer2_data", "");
                            dao.answer3_data = CommonUtils.getJsonValue(object, "answer3_data", "");
                            dao.answer4_data = CommonUtils.getJsonValue(object, "answer4_data", "");
                            dao.turn = CommonUtils.getJsonValue(object, "turn", 0);
                            // note_id is the key the detail screen sends when deleting this note.
                            dao.note_id = CommonUtils.getJsonValue(object, "note_id", 0L);

                            mData.add(dao);
                        }

                        // One full refresh runs after all rows are added.
                        mAdapter.notifyDataSetChanged();

                    }else{
                        String msg = CommonUtils.getJsonValue(jsonObject, "msg", "");
                        openSnackbar(msg, null, NoteMainActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "/mykokoa/incorrectAnswerList.do", HttpBaseService.getJsonString(params));
    }
}
