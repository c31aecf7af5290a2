/*
 * Signs a user in with email and password, then loads their profile before opening the home
 * screen. A tap on the login button calls login only when both trimmed fields are non-empty. login
 * posts the credentials and the push token to /auth/login.do, and on code 200 fills the shared
 * DataShareUtils LOGIN_DAO and the saved preferences before calling requestProfileData. That
 * second request reads token and user_seq from LOGIN_DAO, so it must follow a successful login; it
 * completes LOGIN_DAO and then starts HomeActivity. The loading dialog opened in login stays up
 * across both requests.
 */
package com.pelvirel.app.ui.member;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.UIApplication;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.model.Cache;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.ui.home.HomeActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * Both fields are read by the click check and read again inside login.
     */
    private EditText et_email, et_password;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        CommonUtils.log(getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);

        et_email = (EditText)findViewById(R.id.et_email);
        et_password = (EditText)findViewById(R.id.et_password);

        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_navy_back);
        btn_back.setOnClickListener(v -> onBackPressed());

        //find password
        LinearLayout ll_find_pw = (LinearLayout)findViewById(R.id.ll_find_pw);
        // Opens FindPasswordActivity; FLAG_ACTIVITY_SINGLE_TOP reuses an instance already at the
        // top of the task instead of stacking another. Any exception from starting it is only
        // printed.
        ll_find_pw.setOnClickListener(v ->{
            try {
                Intent intent = new Intent();
                intent.setClass(this, FindPasswordActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } catch (Exception e){
                e.printStackTrace();
            }
        });

        //login
        Button btn = (Button) findViewById(R.id.btn_login);
        // Whitespace-only input such as "  " trims to "" and the tap does nothing, with no message
        // shown to the user.
        btn.setOnClickListener(v -> {
            String email = et_email.getText().toString().trim();
            String pw = et_password.getText().toString().trim();
            if (!"".equals(email) && !"".equals(pw)) {
                login();
            }
        });
    }

    /**
     * When offline it shows text_alert_3 and returns before the loading dialog is opened, so there
     * is no dialog to hide on that path.
     */
    private void login() {
        if (!mConnection.isConnectingToInternet()) {
            openSnackbar(getString(R.string.text_alert_3), null, this);
            return ;
        }
        showLoadingDialog();

        // The fields are read again rather than passed in from the click handler; email and pw are
        // final because the callback captures them to store after a successful reply.
        final String email = et_email.getText().toString().trim();
        final String pw = et_password.getText().toString().trim();

        Http http = new Http();
        HashMap<String, Object> param = new HashMap<>();
        param.put("user_email", email);
        param.put("user_password", pw);
        // The push token comes from the first Cache row in the Realm instance.
        param.put("device_token", mRealm.where(Cache.class).findFirst().pushToken);   // device_token

        http.requestDataWithLaw(new RequestListener() {
            // Transport failures only hide the dialog and log; the user sees no message and
            // nothing is stored.
            @Override
            public void onRequestFail() {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail" );
            }

            @Override
            public void onRequestFail(int resultCode) {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail ----->" + resultCode);
            }

            @Override
            public void onRequestSuccess(String result) {
                // Removes a space before each closing brace, e.g. {"code":200 } becomes
                // {"code":200}, before the text is checked and parsed.
                String res = result.replace(" }", "}");
                // the response carries the session token, so its body is not logged
                CommonUtils.log("onRequestSuccess");

                // An error reply shows the server's "Message" text, or the generic text_alert_21
                // when the body is not valid JSON.
                if (CommonUtils.isErrorReply(res)) {
                    hiddenLoadingDialog();
                    try {
                        JSONObject json = new JSONObject(res);
                        String msg = CommonUtils.getJsonValue(json, "Message", "");
                        openSnackbar(msg, null, LoginActivity.this);
                    } catch (JSONException e) {
                        openSnackbar(LoginActivity.this.getString(R.string.text_alert_21), null, LoginActivity.this);
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject json = new JSONObject(res);
                        // A missing code reads as 0, so it falls to the else branch and shows
                        // text_alert_20 like any other non-200 code.
                        int resCode = CommonUtils.getJsonValue(json, "code", 0);
                        if (resCode == 200) {
                            // LOGIN_DAO is shared state: requestProfileData and other screens read
                            // token and user_seq from it. Keys missing from the reply are stored
                            // as empty strings.
                            DataShareUtils.shared().LOGIN_DAO.user_mail = email;
                            DataShareUtils.shared().LOGIN_DAO.token = CommonUtils.getJsonValue(json, "token", "");
                            DataShareUtils.shared().LOGIN_DAO.token_expires = CommonUtils.getJsonValue(json, "token_expires", "");
                            DataShareUtils.shared().LOGIN_DAO.user_seq = CommonUtils.getJsonValue(json, "user_seq", "");
                            DataShareUtils.shared().LOGIN_DAO.user_name = CommonUtils.getJsonValue(json, "user_name", "");
                            DataShareUtils.shared().LOGIN_DAO.image_url = CommonUtils.getJsonValue(json, "image_url", "");

                            // Stores the auto-login flag and the email with savePreferences, and
                            // the password with saveSecretPreferences.
                            mShared.savePreferences("SPC_AUTO_LOGIN", true);
                            mShared.savePreferences("SPC_USER_EMAIL", email);
                            mShared.saveSecretPreferences("SPC_USER_PW", pw);

                            // The dialog is not hidden here; requestProfileData closes it when its
                            // own request ends. The catch hides it only if that call throws before
                            // its request is sent.
                            try {
                                requestProfileData();
                            } catch (Exception e) {
                                hiddenLoadingDialog();
                                e.printStackTrace();
                            }
                        } else {
                            hiddenLoadingDialog();
                            openSnackbar(LoginActivity.this.getString(R.string.text_alert_20), null, LoginActivity.this);
                        }
                    } catch (JSONException e) {
                        hiddenLoadingDialog();
                        openSnackbar(LoginActivity.this.getString(R.string.text_alert_21), null, LoginActivity.this);
                        e.printStackTrace();
                    }
                }
            }
        }, "/auth/login.do", HttpBaseService.getJsonString(param));
    }

    /**
     * Uses the token and user_seq that login has just stored, so calling it before a successful
     * login sends empty or earlier values. When offline it hides the dialog left open by login and
     * stops.
     */
    private void requestProfileData() {
        if (!mConnection.isConnectingToInternet()) {
            hiddenLoadingDialog();
            openSnackbar(getString(R.string.text_alert_3), null, LoginActivity.this);
            return ;
        }

        Http http = new Http();
        HashMap<String, Object> param = new HashMap<>();
        param.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        param.put("token", DataShareUtils.shared().LOGIN_DAO.token);

        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail" );
            }

            @Override
            public void onRequestFail(int resultCode) {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail ----->" + resultCode);
            }

            @Override
            public void onRequestSuccess(String result) {
                // The dialog is hidden first, so every path below leaves it closed.
                hiddenLoadingDialog();

                String res = result.replace(" }", "}");
                CommonUtils.log("onRequestSuccess ----->" + res);

                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // getJSONObject throws when "map" is absent, which lands in the catch, shows
                    // text_alert_21 and does not navigate.
                    JSONObject map = jsonObject.getJSONObject("map");

                    // Replaces the user_name stored by login; a missing value becomes "-" here
                    // rather than the empty string used there.
                    String user_name = CommonUtils.getJsonValue(map, "user_name", "-");
                    DataShareUtils.shared().LOGIN_DAO.user_name = user_name;

                    // Numeric fields default to 0 when missing.
                    int user_wallet = CommonUtils.getJsonValue(map, "user_wallet", 0);
                    DataShareUtils.shared().LOGIN_DAO.userWallet = user_wallet;

                    int my_word = CommonUtils.getJsonValue(map, "my_word", 0);
                    DataShareUtils.shared().LOGIN_DAO.myWord = my_word;

                    int my_writing = CommonUtils.getJsonValue(map, "my_writing", 0);
                    DataShareUtils.shared().LOGIN_DAO.myWriting = my_writing;

                    int language_code = CommonUtils.getJsonValue(map, "language_code", 0);
                    DataShareUtils.shared().LOGIN_DAO.language_code = language_code;
                    //settings language name
                    String language_name = CommonUtils.getJsonValue(map, "language_name", "");
                    DataShareUtils.shared().LOGIN_DAO.languageName = language_name;

                    int nation_code = CommonUtils.getJsonValue(map, "nation_code", 0);
                    DataShareUtils.shared().LOGIN_DAO.nation_code = nation_code;

                    String grade = CommonUtils.getJsonValue(map, "grade", "");
                    // The grade is stored lower-cased, e.g. "B" becomes "b"; an empty value is
                    // stored unchanged.
                    if (grade != null && !"".equals(grade)) {
                        grade = grade.toLowerCase();
                    }
                    DataShareUtils.shared().LOGIN_DAO.grade = grade;

                    String is_topik_grade = CommonUtils.getJsonValue(map, "is_topik_grade", "");
                    DataShareUtils.shared().LOGIN_DAO.is_topik_grade = is_topik_grade;

                    String user_level = CommonUtils.getJsonValue(map, "user_level", "");
                    DataShareUtils.shared().LOGIN_DAO.user_level = user_level;

                    String topik_grade = CommonUtils.getJsonValue(map, "topik_grade", "");
                    DataShareUtils.shared().LOGIN_DAO.topik_grade = topik_grade;

                    String organ_code = CommonUtils.getJsonValue(map, "organ_code", "");
                    DataShareUtils.shared().LOGIN_DAO.organ_code = organ_code;

                    String organ_name = CommonUtils.getJsonValue(map, "organ_name", "");
                    DataShareUtils.shared().LOGIN_DAO.organ_name = organ_name;

                    String student_number = CommonUtils.getJsonValue(map, "student_number", "");
                    DataShareUtils.shared().LOGIN_DAO.student_number = student_number;

                    // HomeActivity is started only after every field above is set in LOGIN_DAO,
                    // and UIApplication.gotoHome is then called with this activity.
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);

                    UIApplication.gotoHome(LoginActivity.this);
                } catch (JSONException e) {
                    openSnackbar(getString(R.string.text_alert_21), null, LoginActivity.this);
                    e.printStackTrace();
                }
            }
        }, "/mykokoa/main.do", HttpBaseService.getJsonString(param));
    }
}
