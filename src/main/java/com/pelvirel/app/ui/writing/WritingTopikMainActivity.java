/*
 * Lists past TOPIK writing questions and opens one for solving. onCreate sets up the title bar and
 * the RecyclerView, then calls requestData, which posts the login token and user number to the
 * list endpoint and adds each returned row to mData before refreshing the adapter. Tapping a row
 * passes its index as a string tag; that row's id, instruction, turn and year go to
 * requestSolveData, which fetches the full question, wraps it in a one-element list and starts
 * Topik_Q_Type_B_Activity. Both requests follow the same flow: connection check, loading dialog,
 * then an error-key branch, a code-200 branch or a "msg" failure branch.
 */
package com.pelvirel.app.ui.writing;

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
import com.pelvirel.app.base.dao.TopikSolveItemDao;
import com.pelvirel.app.base.dao.TopikWritingListDao;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.listener.SelectListItemListener;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.ui.topik.Topik_Q_Type_B_Activity;
import com.pelvirel.app.ui.writing.adapter.WritingTopikListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WritingTopikMainActivity extends BaseActivity {
    // 목록
    private RecyclerView recyclerView;
    private WritingTopikListAdapter mAdapter; // 어댑터
    /**
     * Rows from the list request, indexed by the tag passed to onSelectItem; they are added only
     * in requestData's success callback.
     */
    private ArrayList<TopikWritingListDao> mData; // 수신 데이터

    // 초기화
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.log(getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_writing_topik_main);
        // 메뉴 버튼 안보이기
        ImageButton _btn_navy_menu = findViewById(R.id.btn_navy_menu);
        // This screen is opened from the writing home, so the menu button is hidden and the back
        // button closes it through onBackPressed.
        _btn_navy_menu.setVisibility(View.GONE);
        // 백버튼 클릭
        ImageButton _btn_navy_back = findViewById(R.id.btn_navy_back);
        _btn_navy_back.setVisibility(View.VISIBLE);
        _btn_navy_back.setOnClickListener(v -> onBackPressed());
        // Common Title Bar 영역 설정
        TextView _tv_navy_tile = findViewById(R.id.tv_navy_tile);
        _tv_navy_tile.setText(R.string.text_writing_1);
        TextView _tv_navy_sub_tile = findViewById(R.id.tv_navy_sub_tile);
        _tv_navy_sub_tile.setVisibility(View.VISIBLE);
        _tv_navy_sub_tile.setText(R.string.text_writing_4);
        // 리스트
        mData = new ArrayList<>();
        mAdapter = new WritingTopikListAdapter(this, mData, R.layout.item_writing_topik);
        mAdapter.mSelectListItemListener = new SelectListItemListener() {
            // The item-based callback is left empty; only the string-tag form is used here.
            @Override
            public void onSelectItem(CommonItemDao item) {

            }

            @Override
            public void onSelectItem(String tag) {
                // The tag is read as the row position, e.g. "2" selects mData.get(2), the third
                // row; a non-numeric tag throws NumberFormatException and a position past mData's
                // size throws IndexOutOfBoundsException.
                int index = Integer.parseInt(tag);
                // These four row values travel on: topik_id is sent to the server, turn is copied
                // into the solve item, and instruction and year become the title and year extras.
                requestSolveData(mData.get(index).topik_id, mData.get(index).instruction, mData.get(index).turn, mData.get(index).year);
            }
        };
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);
        // 데이터 요청
        this.requestData();
    }

    // 데이터 요청
    private void requestData() {
        // 인터넷 연결 상태 확인
        if (!mConnection.isConnectingToInternet()) {
            // Offline, no request is sent and only a snackbar is shown, so the list keeps whatever
            // rows it already has.
            openSnackbar(getString(R.string.text_alert_3), null, this);
            return;
        }
        // Each callback below hides this dialog first, so all three outcomes close it.
        this.showLoadingDialog();

        Http http = new Http();
        HashMap<String, Object> values = new HashMap<>();
        // Both values come from the shared login state; if LOGIN_DAO is null, reading token throws
        // NullPointerException before any request is made.
        values.put("token", DataShareUtils.shared().LOGIN_DAO.token);                  // (토큰값) required
        values.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);            // (회원번호) required
        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                // A failed request is only logged; the user sees the dialog close and no message.
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int code) {
                // Failure with a status code is handled the same way: the code goes to the log
                // only.
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail ----->" + code);
            }

            @Override
            public void onRequestSuccess(String result) {
                hiddenLoadingDialog();
                // Drops a space before "}" before parsing; escapes and the quotes next to braces
                // in the text fields, such as \" or "{" inside an instruction, are kept.
                String jsonString = result.replace(" }", "}");
                CommonUtils.log("onRequestSuccess ----->" + jsonString);
                // Only a reply with an "error" key takes this branch, reads "Message", and never
                // fills the list; a normal list reply whose text contains "error" does not.
                if (CommonUtils.isErrorReply(jsonString)) {
                    try {
                        // 에러 메세지 출력
                        JSONObject jsonObject = new JSONObject(jsonString);
                        // Error replies carry their text under "Message", whereas a non-200 code
                        // below reads its text from "msg".
                        String msg = CommonUtils.getJsonValue(jsonObject, "Message", "");
                        openSnackbar(msg, null, WritingTopikMainActivity.this);
                    } catch (JSONException e) {
                        // A reply that is not valid JSON ends here with a stack trace and nothing
                        // shown to the user.
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // JSONObject 파싱
                        JSONObject jsonObject = new JSONObject(jsonString);
                        // Any value other than 200, including the 0 passed as the default here,
                        // goes to the "msg" branch.
                        int code = CommonUtils.getJsonValue(jsonObject, "code", 0);
                        // 성공
                        if (code == 200) {
                            // Each element of "list" becomes one row in reply order; a list of
                            // three objects adds three rows.
                            JSONArray array = CommonUtils.getJsonValue(jsonObject, "list", new JSONArray());
                            for (int i = 0, size = array.length(); i < size; i++) {
                                // jsonObject is reused for each element, so after the loop it no
                                // longer refers to the whole reply.
                                jsonObject = array.getJSONObject(i);
                                TopikWritingListDao item = new TopikWritingListDao();
                                item.instruction = CommonUtils.getJsonValue(jsonObject, "instruction", "");  //토픽 지시 사항
                                item.qnum = CommonUtils.getJsonValue(jsonObject, "qnum", 0);                 //문제 번호(세부항목)
                                item.turn = CommonUtils.getJsonValue(jsonObject, "turn", 0);                 //차시
                                item.year = CommonUtils.getJsonValue(jsonObject, "year", 0);                 //년도기재
                                // The (long) cast makes the default match the long topik_id field.
                                item.topik_id = CommonUtils.getJsonValue(jsonObject, "topik_id", (long) 0);  //토픽의 고유한 기본키
                                // Rows are appended, not swapped in; mData is the list that was
                                // handed to the adapter in onCreate.
                                mData.add(item);
                            }
                            // One full refresh after all rows are added, rather than one
                            // notification per row.
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // 실패 메세지 출력
                            String msg = CommonUtils.getJsonValue(jsonObject, "msg", "");
                            openSnackbar(msg, null, WritingTopikMainActivity.this);
                        }
                    } catch (JSONException e) {
                        // A malformed list reply leaves mData unchanged and shows nothing.
                        e.printStackTrace();
                    }
                }
            }
        }, "/write/writeTopikList.do", HttpBaseService.getJsonString(values));
    }

    // 풀기
    private void requestSolveData(long topikid, String instruction, int turn, int year) {
        // 인터넷 연결 상태 확인
        if (!mConnection.isConnectingToInternet()) {
            openSnackbar(getString(R.string.text_alert_3), null, this);
            return;
        }
        // Same guard and loading dialog as requestData; offline, no dialog appears.
        this.showLoadingDialog();

        Http http = new Http();
        HashMap<String, Object> values = new HashMap<>();
        values.put("token", DataShareUtils.shared().LOGIN_DAO.token);                  // (토큰값) required
        values.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);            // (회원번호) required
        // The id is sent as text, e.g. 1052L becomes "1052".
        values.put("topik_id", String.valueOf(topikid));                               // (TOPIK ID) required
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
                // The dialog is hidden before parsing, so it is already closed when the solve
                // screen starts or a message shows.
                hiddenLoadingDialog();
                // This applies the same cleanup as the list reply; escapes in field text are
                // kept.
                String jsonString = result.replace(" }", "}");
                CommonUtils.log("onRequestSuccess ----->" + jsonString);
                // As with the list, only a reply with an "error" key takes the error-message path,
                // not "error" inside question or explanation text.
                if (CommonUtils.isErrorReply(jsonString)) {
                    try {
                        // 에러 메세지 출력
                        JSONObject jsonObject = new JSONObject(jsonString);
                        String msg = CommonUtils.getJsonValue(jsonObject, "Message", "");
                        openSnackbar(msg, null, WritingTopikMainActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // JSONObject 파싱
                        JSONObject jsonObject = new JSONObject(jsonString);
                        int code = CommonUtils.getJsonValue(jsonObject, "code", 0);
                        // 성공
                        if (code == 200) {
                            // The solve screen receives a list, so the single question is wrapped
                            // in a one-element ArrayList.
                            ArrayList<TopikSolveItemDao> data = new ArrayList<>();
                            TopikSolveItemDao item = new TopikSolveItemDao();
                            item.answer_type = CommonUtils.getJsonValue(jsonObject, "answer_type", "");   // 서답형 여부
                            item.answer1 = CommonUtils.getJsonValue(jsonObject, "answer1", "");           // 답변 1
                            item.answer2 = CommonUtils.getJsonValue(jsonObject, "answer2", "");           // 답변 2
                            item.answer3 = CommonUtils.getJsonValue(jsonObject, "answer3", "");           // 답변 3
                            item.answer4 = CommonUtils.getJsonValue(jsonObject, "answer4", "");           // 답변 4
                            item.context_type = CommonUtils.getJsonValue(jsonObject, "context_type", ""); // 컨텐츠 타입
                            item.domain = CommonUtils.getJsonValue(jsonObject, "domain", "");             // 범위
                            // Key and field names cross here: the reply's "context_text" fills
                            // item.context, while "context" further down fills item.context_text.
                            item.context = CommonUtils.getJsonValue(jsonObject, "context_text", "");      // 텍스트나 링크
                            item.instruction = CommonUtils.getJsonValue(jsonObject, "instruction", "");   // 토픽 지시 사항
                            item.question = CommonUtils.getJsonValue(jsonObject, "question", "");         // 문제 질문
                            item.example = CommonUtils.getJsonValue(jsonObject, "example", "");           // 예문
                            // correct_answer is read as an int with 0 as its default, unlike the
                            // answer texts, which are strings.
                            item.correct_answer = CommonUtils.getJsonValue(jsonObject, "correct_answer", 0); // 정답
                            item.qnum = CommonUtils.getJsonValue(jsonObject, "qnum", 0);                  // 문제 번호
                            item.topik_id = CommonUtils.getJsonValue(jsonObject, "topik_id", (long) 0);   // 토픽의 고유 기본키
                            item.explanation = CommonUtils.getJsonValue(jsonObject, "explanation", "");   // 설명
                            item.instruction_data = CommonUtils.getJsonValue(jsonObject, "instruction_data", ""); // 지시사항
                            item.context_data = CommonUtils.getJsonValue(jsonObject, "context_data", "");         // 콘텍스트 데이터
                            item.example_data = CommonUtils.getJsonValue(jsonObject, "example_data", "");         // 예시
                            item.substance = CommonUtils.getJsonValue(jsonObject, "substance", "");               // substance
                            item.answer1_data = CommonUtils.getJsonValue(jsonObject, "answer1_data", "");         // 답변1(데이터)
                            item.answer2_data = CommonUtils.getJsonValue(jsonObject, "answer2_data", "");         // 답변2(데이터)
                            item.answer3_data = CommonUtils.getJsonValue(jsonObject, "answer3_data", "");         // 답변3(데이터)
                            item.answer4_data = CommonUtils.getJsonValue(jsonObject, "answer4_data", "");         // 답변4(데이터)
                            item.context_text = CommonUtils.getJsonValue(jsonObject, "context", "");
                            // 추가 데이터
                            item.turn = turn;  // 차시
                            item.mType = 2;
                            data.add(item);
                            try {
                                Intent intent = new Intent();
                                // The question goes under "data", while title and year come from
                                // the tapped row rather than from this reply.
                                intent.setClass(WritingTopikMainActivity.this, Topik_Q_Type_B_Activity.class);
                                intent.putExtra("data", data);
                                intent.putExtra("title", instruction); // 타이틀
                                intent.putExtra("year", year);         // 년도
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // 실패 메세지 출력
                            String msg = CommonUtils.getJsonValue(jsonObject, "msg", "");
                            // A non-200 code shows the server's "msg" text, and no solve screen is
                            // opened.
                            openSnackbar(msg, null, WritingTopikMainActivity.this);
                        }
                    } catch (JSONException e) {
                        // A malformed solve reply prints a stack trace and leaves the user on the
                        // list.
                        e.printStackTrace();
                    }
                }
            }
        }, "/write/writeTopikView.do", HttpBaseService.getJsonString(values));
    }
}
