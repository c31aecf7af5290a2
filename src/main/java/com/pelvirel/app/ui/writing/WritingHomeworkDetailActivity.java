/*
 * Shows one homework question and lets the user submit a written answer to it. The caller supplies
 * homework_id and title as intent extras. onCreate reads them, shows the title in the navigation
 * bar, wires the send button to insertData, and calls requestData to load the question text into
 * tv_instruction. Both network methods post the same token, user_seq and homework_id, and
 * insertData also sends the text of et_input. On a 200 reply it shows a toast, returns RESULT_OK
 * and finishes, which WritingHomeworkMainActivity uses to reload its list.
 */
package com.pelvirel.app.ui.writing;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WritingHomeworkDetailActivity extends BaseActivity
{
    private String mTitle;
    /**
     * Sent with both requests. Stays 0 when the starting intent has no long "homework_id" extra.
     */
    private long mHomework_id;

    private TextView tv_instruction;
    private LinearLayout ll_answer;
    private EditText et_input;
    private Button btn_send;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        CommonUtils.log(getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_writing_homework_detail);

        // getLongExtra falls back to 0L. The title may be null, and a TextView given null text
        // shows nothing.
        mHomework_id=getIntent().getLongExtra("homework_id", 0L);
        mTitle=getIntent().getStringExtra("title");

        ((ImageButton) findViewById(R.id.btn_navy_menu)).setVisibility(View.GONE);
        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_navy_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(v -> onBackPressed());

        ((TextView) findViewById(R.id.tv_navy_tile)).setText(mTitle);

        tv_instruction=(TextView) findViewById(R.id.tv_instruction);
        ll_answer=(LinearLayout) findViewById(R.id.ll_answer);
        et_input=(EditText) findViewById(R.id.et_input);
        btn_send=(Button) findViewById(R.id.btn_send);
        // A tap submits whatever is typed, including empty text, since no check runs before
        // insertData.
        btn_send.setOnClickListener(v -> {
            insertData();
        });

        // The question loads asynchronously, so tv_instruction stays blank until a 200 reply sets
        // it.
        requestData();
    }

    private void requestData()
    {
        // When offline, a snackbar is shown and no dialog or request starts.
        if(!mConnection.isConnectingToInternet()) {
            openSnackbar(getString(R.string.text_alert_3), null, this);
            return;
        }

        showLoadingDialog();

        Http http=new Http();
        HashMap<String, Object> params=new HashMap<>();
        params.put("token", DataShareUtils.shared().LOGIN_DAO.token);
        params.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        // homework_id selects the question to return. With the 0 fallback, the request is still
        // sent.
        params.put("homework_id", mHomework_id);
        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int errCode) {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail ----->" + errCode);
            }

            @Override
            public void onRequestSuccess(String data) {
                hiddenLoadingDialog();

                // Drops a space before "}" before parsing; escapes and the quotes next to braces
                // are kept, so a homework title that starts with "{" or ends with "}" still parses.
                String str=data.replace(" }", "}");
                CommonUtils.log("onRequestSuccess ----->"+str);
                // A reply with an "error" key routes to the "Message" field; the word inside the
                // homework title does not.
                if(CommonUtils.isErrorReply(str)) {
                    try {
                        JSONObject jsonObject=new JSONObject(str);
                        String msg=CommonUtils.getJsonValue(jsonObject, "Message", "");
                        openSnackbar(msg, null,
                                WritingHomeworkDetailActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject jsonObject=new JSONObject(str);
                        if(CommonUtils.getJsonValue(jsonObject, "code", 0) == 200) {
                            // Only homework_title is used from the reply. A missing field gives an
                            // empty instruction.
                            tv_instruction.setText(CommonUtils.getJsonValue(jsonObject, "homework_title", ""));
                        } else {
                            String msg=CommonUtils.getJsonValue(jsonObject, "msg", "");
                            openSnackbar(msg, null,
                                    WritingHomeworkDetailActivity.this);
                        }
                    } catch (JSONException e) {
                        // Unlike insertData, a parse failure here shows no snackbar, and the
                        // instruction stays blank.
                        e.printStackTrace();
                    }
                }
            }
        }, "/write/WriteOrganHomeworkQuestion.do", HttpBaseService.getJsonString(params));
    }

    private void insertData()
    {
        // Checked before anything else, so a tap while offline leaves the screen open and the
        // typed answer in place.
        if(!mConnection.isConnectingToInternet()) {
            openSnackbar(getString(R.string.text_alert_3), null, this);
            return;
        }

        showLoadingDialog();

        Http http=new Http();
        HashMap<String, Object> params=new HashMap<>();
        params.put("token", DataShareUtils.shared().LOGIN_DAO.token);
        params.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        params.put("homework_id", mHomework_id);
        // The answer is read at the moment of the tap and sent as a string under "content".
        params.put("content", et_input.getText().toString());
        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int errCode) {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail ----->" + errCode);
            }

            @Override
            public void onRequestSuccess(String data) {
                hiddenLoadingDialog();

                // Applies the same cleanup as requestData before choosing between the error path
                // and the code path.
                String str=data.replace(" }", "}");
                CommonUtils.log("onRequestSuccess ----->"+str);
                if(CommonUtils.isErrorReply(str)) {
                    try {
                        JSONObject jsonObject=new JSONObject(str);
                        String msg=CommonUtils.getJsonValue(jsonObject, "Message", "");
                        openSnackbar(msg, null,
                                WritingHomeworkDetailActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject jsonObject=new JSONObject(str);
                        if(CommonUtils.getJsonValue(jsonObject, "code", 0) == 200) {
                            // Shown only on a 200 reply, right before the screen closes.
                            Toast.makeText(WritingHomeworkDetailActivity.this,
                                    getString(R.string.text_writing_19), Toast.LENGTH_LONG).show();
                            // RESULT_OK tells WritingHomeworkMainActivity, which started this
                            // screen for a result, that the submission succeeded so it reloads its
                            // list.
                            setResult(RESULT_OK);
                            // finish runs only on a 200 reply. Any other code or error keeps the
                            // screen and the typed text open for another attempt.
                            finish();
                        } else {
                            String msg=CommonUtils.getJsonValue(jsonObject, "msg", "");
                            openSnackbar(msg, null,
                                    WritingHomeworkDetailActivity.this);
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON gets a generic alert, and the screen
                        // stays open.
                        openSnackbar(getString(R.string.text_alert_21), null, WritingHomeworkDetailActivity.this);
                        e.printStackTrace();
                    }
                }
            }
        }, "/write/writeOrganHomeworkSubmit.do", HttpBaseService.getJsonString(params));
    }
}
