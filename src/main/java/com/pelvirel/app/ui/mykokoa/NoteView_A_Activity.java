/*
 * Shows one incorrect-answer note passed in by the list screen and lets the user delete it.
 * onCreate reads the position and the NoteDetailItemDao from the intent extras, binds the views
 * and calls setData. setData picks text or image views for the context and for the four answers
 * according to their type fields. The delete button sends the note's note_id to
 * /mykokoa/incorrectAnswerNoteDel.do. On a 200 reply the activity sets RESULT_OK and finishes,
 * which makes the list screen fetch its list again.
 */
package com.pelvirel.app.ui.mykokoa;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.dao.NoteDetailItemDao;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.utils.ImageLoadUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteView_A_Activity extends BaseActivity {

    private TextView tv_instruction, tv_content, tv_example_1, tv_example_2, tv_example_3, tv_example_4,
            tv_answer, tv_desc, tv_pre_example;
    private ImageView iv_content, iv_example_1, iv_example_2, iv_example_3, iv_example_4;
    private RelativeLayout rl_play_b;
    private LinearLayout ll_text_example, ll_img_example;

    private int mPosition;
    private NoteDetailItemDao mDetailDao;

    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.log(getClass());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_note_view_a);

        findViewById(R.id.btn_navy_menu).setVisibility(View.GONE);

        ImageButton btn_back = (ImageButton)findViewById(R.id.btn_navy_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(view -> onBackPressed());

        ((TextView)findViewById(R.id.tv_navy_tile)).setText(R.string.text_mykokoa_1);
        ((TextView)findViewById(R.id.tv_navy_sub_tile)).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.tv_navy_sub_tile)).setText(R.string.text_mykokoa_5);

        mPosition = getIntent().getIntExtra("position", 0);
        // detailData is read back as a NoteDetailItemDao. If it is absent, setData closes the
        // activity.
        mDetailDao = (NoteDetailItemDao) getIntent().getSerializableExtra("detailData");

        tv_instruction = findViewById(R.id.tv_instruction);
        tv_content = findViewById(R.id.tv_content);
        iv_content = findViewById(R.id.iv_content);

        tv_example_1 = findViewById(R.id.tv_example_1);
        tv_example_2 = findViewById(R.id.tv_example_2);
        tv_example_3 = findViewById(R.id.tv_example_3);
        tv_example_4 = findViewById(R.id.tv_example_4);

        iv_example_1 = findViewById(R.id.iv_example_1);
        iv_example_2 = findViewById(R.id.iv_example_2);
        iv_example_3 = findViewById(R.id.iv_example_3);
        iv_example_4 = findViewById(R.id.iv_example_4);

        tv_answer = findViewById(R.id.tv_answer);
        tv_desc = findViewById(R.id.tv_desc);
        tv_pre_example = findViewById(R.id.tv_pre_example);

        rl_play_b = findViewById(R.id.rl_play_b);
        ll_text_example = findViewById(R.id.ll_text_example);
        ll_img_example = findViewById(R.id.ll_img_example);

        // The delete sends the note_id carried in the extras. The views are not refreshed
        // afterwards, because a successful delete closes this screen.
        findViewById(R.id.btn_delete).setOnClickListener(view -> {
            requestData(mDetailDao.note_id);
        });

        setData();
    }

    /**
     * All displayed content comes from mDetailDao, and no request is made to show it.
     */
    private void setData(){
        if(mDetailDao != null){
            tv_instruction.setText(CommonUtils.fromHtml(mDetailDao.instruction));

            // The example block is hidden when the example text is null or empty, and filled from
            // it otherwise.
            if(mDetailDao.example == null || "".equals(mDetailDao.example)){
                rl_play_b.setVisibility(View.GONE);
            }else{
                rl_play_b.setVisibility(View.VISIBLE);
                tv_pre_example.setText(CommonUtils.fromHtml(mDetailDao.example));
            }

            // For a text context, an image URL in context_data takes priority over the text, and
            // with both empty both views are hidden. An img context always shows the image view,
            // and audio hides both views. Any other context_type keeps the visibility set in the
            // layout.
            if("text".equals(mDetailDao.context_type)){
                if(mDetailDao.context_data == null || "".equals(mDetailDao.context_data)){
                    if("".equals(mDetailDao.context) || mDetailDao.context == null){
                        tv_content.setVisibility(View.GONE);
                    }else{
                        tv_content.setText(CommonUtils.fromHtml(mDetailDao.context));
                        tv_content.setVisibility(View.VISIBLE);
                    }

                    iv_content.setVisibility(View.GONE);
                }else{
                    tv_content.setVisibility(View.GONE);
                    iv_content.setVisibility(View.VISIBLE);

                    setImage(mDetailDao.context_data, iv_content);
                }
            }else if("img".equals(mDetailDao.context_type)){
                tv_content.setVisibility(View.GONE);
                iv_content.setVisibility(View.VISIBLE);

                setImage(mDetailDao.context_data, iv_content);

            }else if("audio".equals(mDetailDao.context_type)){
                tv_content.setVisibility(View.GONE);
                iv_content.setVisibility(View.GONE);
            }

            // The text branch only fills the text rows and swaps the two containers; it does not
            // touch the image answer views. An answer_type other than text or img keeps both
            // containers as the layout sets them.
            if("text".equals(mDetailDao.answer_type)){
                tv_example_1.setText(CommonUtils.fromHtml(mDetailDao.answer1));
                tv_example_2.setText(CommonUtils.fromHtml(mDetailDao.answer2));
                tv_example_3.setText(CommonUtils.fromHtml(mDetailDao.answer3));
                tv_example_4.setText(CommonUtils.fromHtml(mDetailDao.answer4));
                ll_text_example.setVisibility(View.VISIBLE);
                ll_img_example.setVisibility(View.GONE);
            }else if("img".equals(mDetailDao.answer_type)){
                iv_example_1.setVisibility(View.VISIBLE);
                iv_example_2.setVisibility(View.VISIBLE);
                iv_example_3.setVisibility(View.VISIBLE);
                iv_example_4.setVisibility(View.VISIBLE);

                tv_example_1.setVisibility(View.GONE);
                tv_example_2.setVisibility(View.GONE);
                tv_example_3.setVisibility(View.GONE);
                tv_example_4.setVisibility(View.GONE);

                setImage(mDetailDao.answer1_data, iv_example_1);
                setImage(mDetailDao.answer2_data, iv_example_2);
                setImage(mDetailDao.answer3_data, iv_example_3);
                setImage(mDetailDao.answer4_data, iv_example_4);

                ll_text_example.setVisibility(View.GONE);
                ll_img_example.setVisibility(View.VISIBLE);
            }

            ((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.text_topik_title)
                    + " " + mDetailDao.domain + " " + getString(R.string.text_topik_6, String.valueOf(mDetailDao.turn))
                    + " " + getString(R.string.text_topik_17, String.valueOf(mDetailDao.qnum)));

            // correct_answer is an int, so it is turned into a string before fromHtml. For
            // example, a value of 3 shows as "3".
            tv_answer.setText(CommonUtils.fromHtml(String.valueOf(mDetailDao.correct_answer)));
            tv_desc.setText(CommonUtils.fromHtml(mDetailDao.explanation));

        }else{
            // With no item there is nothing to show, so the screen closes at once. No result is
            // set, so the list does not fetch again.
            finish();
        }
    }

    /**
     * The context image and all four answer images go through this one loader, with this activity
     * as the context.
     */
    private void setImage(String url, ImageView view) {
        ImageLoadUtil.getTopikQuizImage(view, this, url);
    }

    private void requestData(long noteId){
        // When offline, the delete is skipped with a snackbar and the note stays.
        if(!mConnection.isConnectingToInternet()){
            openSnackbar(getString(R.string.text_alert_3), null, this);
            return;
        }

        showLoadingDialog();

        Http http = new Http();

        HashMap<String, Object> params = new HashMap<>();
        params.put("token", DataShareUtils.shared().LOGIN_DAO.token);
        params.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        // note_id is the only parameter beyond the token and user_seq that the list request also
        // sends.
        params.put("note_id", noteId);

        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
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
                // Same clean-up as in the list request; escapes inside values are kept.
                json = json.replace(" }", "}");

                CommonUtils.log("onRequestSuccess ----->" + json);

                // Error bodies and non-200 codes both show a snackbar and keep the screen open, so
                // the user can try again.
                if(CommonUtils.isErrorReply(json)){
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String msg = CommonUtils.getJsonValue(jsonObject, "Message", "");
                        openSnackbar(msg, null, NoteView_A_Activity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    int code = CommonUtils.getJsonValue(jsonObject, "code", 0);

                    // setResult has to come before finish so the list screen's onActivityResult
                    // sees RESULT_OK and fetches again.
                    if(code == 200){
                        setResult(RESULT_OK);
                        finish();

                    }else{
                        String msg = CommonUtils.getJsonValue(jsonObject, "msg", "");
                        openSnackbar(msg, null, NoteView_A_Activity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "/mykokoa/incorrectAnswerNoteDel.do", HttpBaseService.getJsonString(params));
    }

}
