/*
 * Shows one saved incorrect-answer note item that the previous screen passes in the intent, and
 * lets the user delete it on the server. onCreate binds the views, reads the intent extras and
 * calls setData, which fills the instruction, text or image content, title, explanation and the
 * user's own written answer. The delete button sends the item's note_id through requestData. A
 * reply with code 200 sets RESULT_OK and closes the screen; any other reply shows a snackbar and
 * keeps the screen open.
 */
package com.pelvirel.app.ui.mykokoa;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class NoteView_B_Activity extends BaseActivity
{
    private int mPosition;
    private boolean isLoading = false;
    private NoteDetailItemDao mDetailDao;

    /** UI로드 */
    private ImageView iv_content;
    private TextView tv_content, tv_correct_answer, tv_instruction, tv_my_answer;
    private LinearLayout ll_correct_answer;
    private RelativeLayout rl_image;
    private Button btn_check;

    /**
     * A value of -1 means there is no written answer; setData copies the item's writing_id here
     * and fills tv_my_answer only when it differs from -1.
     */
    private long mWriting_id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        CommonUtils.log(getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_note_view_b);

        /// 더보기메뉴
        ImageButton menuBtn = (ImageButton)findViewById(R.id.btn_navy_menu);
        menuBtn.setVisibility(View.GONE);

        /// 뒤로가기
        ImageButton backBtn = (ImageButton)findViewById(R.id.btn_navy_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener((v) ->
        {
            onBackPressed();            //// 종료
        });

        //// 제목
        ((TextView)findViewById(R.id.tv_navy_tile)).setText(R.string.text_mykokoa_1);

        ((TextView)findViewById(R.id.tv_navy_sub_tile)).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.tv_navy_sub_tile)).setText(R.string.text_mykokoa_5);

        // Defaults to 0 when the caller passes no "position" extra.
        mPosition = getIntent().getIntExtra("position", 0);
        // This is null when the "detailData" extra is absent; setData then leaves every view as
        // the layout defines it.
        mDetailDao = (NoteDetailItemDao)getIntent().getSerializableExtra("detailData");

        tv_instruction = (TextView)findViewById(R.id.tv_instruction);
        tv_content = (TextView)findViewById(R.id.tv_content);
        iv_content = (ImageView)findViewById(R.id.iv_content);
        rl_image = (RelativeLayout)findViewById(R.id.rl_image);

        ll_correct_answer = (LinearLayout)findViewById(R.id.ll_correct_answer);
        tv_correct_answer = (TextView)findViewById(R.id.tv_correct_answer);
        tv_my_answer = (TextView)findViewById(R.id.tv_my_answer);


        // The request uses the note_id of the item received in the intent, not a value read from
        // the screen.
        findViewById(R.id.btn_delete).setOnClickListener((v) -> {
            requestData(mDetailDao.note_id);
        });
        // This runs last because setData writes into the view fields bound above.
        setData();
    }

    private void setData()
    {
        if(mDetailDao != null)
        {
            tv_instruction.setText(CommonUtils.fromHtml(mDetailDao.instruction));

            // Example: type "text" with empty or null context_data shows context as text. Type
            // "text" with non-empty context_data, or type "img", shows context_data as an image.
            // Any other type leaves both views at their layout visibility.
            if("text".equals(mDetailDao.context_type))
            {
                if(mDetailDao.context_data == null || "".equals(mDetailDao.context_data))
                {
                    tv_content.setVisibility(View.VISIBLE);
                    rl_image.setVisibility(View.GONE);
                    tv_content.setText(CommonUtils.fromHtml(mDetailDao.context));
                }
                else
                {
                    tv_content.setVisibility(View.GONE);
                    rl_image.setVisibility(View.VISIBLE);
                    setImage(mDetailDao.context_data, iv_content);
                }
            }
            else if("img".equals(mDetailDao.context_type))
            {
                tv_content.setVisibility(View.GONE);
                rl_image.setVisibility(View.VISIBLE);
                setImage(mDetailDao.context_data, iv_content);
            }

            ((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.text_topik_title) + " " + mDetailDao.domain + " " + getString(R.string.text_topik_6,String.valueOf(mDetailDao.turn)) + " " + getString(R.string.text_topik_17,String.valueOf(mDetailDao.qnum)));

            // String.valueOf turns a null explanation into the text "null" before it is parsed as
            // HTML.
            tv_correct_answer.setText(CommonUtils.fromHtml(String.valueOf(mDetailDao.explanation)));

            mWriting_id = mDetailDao.writing_id;
            // When this branch is skipped, tv_my_answer keeps whatever text the layout gives it.
            if(mWriting_id != -1)
            {
                tv_my_answer.setText(CommonUtils.fromHtml(mDetailDao.writing_content));
            }
        }
    }

    private void setImage(String data, ImageView iv)
    {
        // Hands loading to ImageLoadUtil, with this activity as context and context_data as the
        // image source.
        ImageLoadUtil.getTopikQuizImage(iv, this, data);
    }

    /** 오답노트 삭제 */
    private void requestData(final long id)
    {
        // The offline check returns before showLoadingDialog, so the dialog is never left open
        // without a request.
        if(!mConnection.isConnectingToInternet())
        {
            /// 네트워크 끊김 알림
            openSnackbar(getString(R.string.text_alert_3), null, this);
            return;
        }
        // Each callback below hides this dialog first, so it closes on every failure and success
        // path.
        showLoadingDialog();

        Http http = new Http();
        HashMap<String, Object> hashMap = new HashMap<>();
        // The token and user_seq come from the shared login data, so a user must be logged in
        // before this request is made.
        hashMap.put("token", DataShareUtils.shared().LOGIN_DAO.token);
        hashMap.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        // HttpBaseService.getJsonString serializes this map into the request body.
        hashMap.put("note_id", id);

        http.requestDataWithLaw(new RequestListener()
        {
            @Override
            public void onRequestFail()
            {
                // On failure the request is only logged; the screen stays open and the user gets
                // no message.
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int responseCode)
            {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail ----->" + responseCode);
            }

            @Override
            public void onRequestSuccess(String response)
            {
                hiddenLoadingDialog();
                // Drops a space before "}" before parsing; escapes and the quotes next to braces
                // inside message text are kept.
                response = response.replace(" }", "}");
                CommonUtils.log("onRequestSuccess ----->" + response);

                // A reply with an "error" key is treated as an error response and takes the
                // "Message" field.
                if(CommonUtils.isErrorReply(response))
                {
                    try
                    {
                        JSONObject result = new JSONObject(response);
                        String errorMSG = CommonUtils.getJsonValue(result, "Message", "");
                        openSnackbar(errorMSG, null, NoteView_B_Activity.this);
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                    }
                    return;
                }

                try
                {
                    JSONObject result = new JSONObject(response);
                    // A missing "code" reads as 0, so that case goes to the else branch.
                    int code = CommonUtils.getJsonValue(result, "code", 0);
                    if(code == 200)
                    {
                        // RESULT_OK tells the calling screen that the item was deleted before this
                        // screen closes.
                        setResult(RESULT_OK);
                        finish();
                    }
                    else
                    {
                        // The response variable is reused to hold "msg", which defaults to an
                        // empty string when the key is absent.
                        response = CommonUtils.getJsonValue(result, "msg", "");
                        openSnackbar(response, null, NoteView_B_Activity.this);
                    }
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, "/mykokoa/incorrectAnswerNoteDel.do", HttpBaseService.getJsonString(hashMap));
    }
}
