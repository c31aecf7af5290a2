/*
 * Reports a finished quiz theme to the server and shows the result popup once the server answers
 * with code 200. onCreate reads the theme id, grade, subject name and perfect flag from the intent
 * and sends them straight away. Either popup button closes the screen through onBackPressed. With
 * no connection, a failed request or any other reply, only a snackbar, a log line or nothing
 * appears, and no popup is shown.
 */
package com.pelvirel.app.ui.learning;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.ui.dialog.LearningResultPopup;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LearningResultActivity extends BaseActivity {
    private LearningResultPopup mPopup;

    private long themeId;
    private String themeGrade;
    private String subjectName;
    private boolean isPerfect;

    private ImageView iv_coin_anim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.log(getClass());
        // Set before super.onCreate, so the flag already holds false while BaseActivity.onCreate
        // runs.
        START_ANIMATION = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_learning_result);

        // Missing extras give themeId 0, a null grade and subject, and isPerfect false, which is
        // sent as "fail".
        themeId = getIntent().getLongExtra("themeId", 0);
        themeGrade = getIntent().getStringExtra("themeGrade");
        subjectName = getIntent().getStringExtra("subjectName");
        isPerfect = getIntent().getBooleanExtra("isPerfect", false);

        requestCompleteQuiz(themeId, themeGrade);
    }

    private void startAnimation() {
        iv_coin_anim = (ImageView) findViewById(R.id.iv_coin_anim);
        iv_coin_anim.setBackgroundResource(R.drawable.anim_coin);
        // Get the background, which has been compiled to an AnimationDrawable object.
        AnimationDrawable mAnimationDrawable = (AnimationDrawable) iv_coin_anim.getBackground();

        // Start the animation.
        mAnimationDrawable.start();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mAnimationDrawable.stop();
                iv_coin_anim.setVisibility(View.GONE);
            }
        }, 3000);
    }

    /**
     * 학습 결과 팝업 표시
     */
    private void showResultPopup() {
        // Both buttons leave the screen the same way, through onBackPressed.
        mPopup = new LearningResultPopup(
                this,
                (View v) -> {
                    onBackPressed();
                },
                (View v) -> {
                    onBackPressed();
                },
                isPerfect,
                subjectName);
        mPopup.show();
    }

    /**
     * 학습 완료 알림 메서드
     *
     * @param themeId    테마아이디
     * @param themeGrade 테마 난이도
     */
    private void requestCompleteQuiz(long themeId, String themeGrade) {
        // With no connection it shows a snackbar and returns before the loading dialog appears, so
        // no request is sent and no popup follows.
        if (!mConnection.isConnectingToInternet()) {
            openSnackbar(getString(R.string.text_alert_3), null, this);
            return;
        }

        // Each of the three callbacks below hides this dialog first.
        showLoadingDialog();

        Http http = new Http();
        HashMap<String, Object> parmas = new HashMap<>();

        // Token and user_seq come from the shared login data; theme_score is "pass" only when the
        // result was perfect.
        parmas.put("token", DataShareUtils.shared().LOGIN_DAO.token);
        parmas.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        parmas.put("theme_id", themeId);
        parmas.put("theme_grade", themeGrade);
        if (isPerfect) parmas.put("theme_score", "pass");
        else parmas.put("theme_score", "fail");
        String jsonString = HttpBaseService.getJsonString(parmas);

        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int errorType) {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail ----->" + errorType);
            }

            @Override
            public void onRequestSuccess(String response) {
                hiddenLoadingDialog();
                // Drops a space before "}" before parsing; escapes and the quotes next to braces
                // inside values are kept.
                String reply = response.replace(" }", "}");

                CommonUtils.log("onRequestSuccess ----->" + reply);
                // A reply with an "error" key is the server's error reply, and its Message field
                // is shown.
                if (CommonUtils.isErrorReply(reply)) {
                    // 오류 메세지
                    try {
                        JSONObject jsonObj = new JSONObject(reply);
                        String msg = CommonUtils.getJsonValue(jsonObj, "Message", "");
                        openSnackbar(msg, null, LearningResultActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject jsonObj = new JSONObject(reply);

                        // A missing code reads as 0, so only an explicit 200 opens the popup.
                        int code = CommonUtils.getJsonValue(jsonObj, "code", 0);

                        if (code == 200) {
                            showResultPopup();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "/voca/wordtrain/end.do", jsonString);
    }
}
