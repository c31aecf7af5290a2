/*
 * Lets a signed-in user change their password or delete their account, using the token, user
 * sequence and email held in DataShareUtils.shared().LOGIN_DAO. The change button runs validate
 * and then requestChangePassword. The withdraw button asks for confirmation in a popup before
 * calling requestWithDraw. Both requests share the isLoading flag, so while one is in flight
 * neither can start. Every callback branch clears that flag, and every callback hides the loading
 * dialog. Server replies are JSON whose code field picks between success handling and a message
 * shown in a snackbar.
 */
package com.pelvirel.app.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.UIApplication;
import com.pelvirel.app.base.dao.LoginItemDao;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.base.utils.LocaleHelper;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSettingActivity extends BaseActivity
{
    private EditText et_old_password;
    private EditText et_password;
    private EditText et_password_confirm;
    private TextView tv_warn_pass;
    private TextView tv_warn_pass_confirm;
    private TextView tv_warn_old_pass;
    private TextView tv_email;

    /**
     * Set just after the connection check and cleared when the server callback finishes; it makes
     * repeated taps on either button return early while a request is pending.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Logs the class before super.onCreate, so the entry is written even before the layout is
        // set.
        CommonUtils.log(getClass());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_setting);

        // The shared navigation bar hides its menu button and shows a back button routed through
        // onBackPressed, so the keyboard is hidden before the screen closes.
        ImageButton btn_navy_menu = findViewById(R.id.btn_navy_menu);
        btn_navy_menu.setVisibility(View.GONE);

        ImageButton btn_navy_back = findViewById(R.id.btn_navy_back);
        btn_navy_back.setVisibility(View.VISIBLE);
        btn_navy_back.setOnClickListener(v ->
        {
            onBackPressed();
        });

        TextView tv_navy_tile = findViewById(R.id.tv_navy_tile);
        tv_navy_tile.setText(R.string.text_account_title);

        tv_email = findViewById(R.id.tv_email);
        et_old_password = findViewById(R.id.et_old_password);
        et_password = findViewById(R.id.et_password);
        et_password_confirm = findViewById(R.id.et_password_confirm);
        tv_warn_old_pass = findViewById(R.id.tv_warn_old_pass);
        tv_warn_pass = findViewById(R.id.tv_warn_pass);
        tv_warn_pass_confirm = findViewById(R.id.tv_warn_pass_confirm);
        // LOGIN_DAO is read once at creation, so this screen needs a logged-in state. The label is
        // the account title followed by the email in parentheses.
        tv_email.setText(getString(R.string.text_account_title) + " (" +DataShareUtils.shared().LOGIN_DAO.user_mail + ")");

        // 비밀번호 변경
        Button btn_change_password = findViewById(R.id.btn_change_password);
        btn_change_password.setOnClickListener(view ->
        {
            // The request is sent only when every field check passes; validate gives its own
            // feedback on failure.
            if (validate())
                requestChangePassword();
        });


        // 회원 탈퇴
        Button btn_withdraw = findViewById(R.id.btn_withdraw);
        btn_withdraw.setOnClickListener(view ->
        {
            // Ignores the tap while a popup is already showing, so a second confirmation cannot
            // stack on the first.
            if (mCustomPopup != null && mCustomPopup.isShowing())
                return;

            // The first listener only closes the popup, while the second starts the withdrawal and
            // then closes it; the last two strings are the labels for those two buttons.
            openPopup(getString(R.string.text_account_5), getString(R.string.text_account_8), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mCustomPopup.dismiss();
                }
            }, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    requestWithDraw();
                    mCustomPopup.dismiss();
                }
            }, getString(R.string.text_com_2), getString(R.string.text_account_5));
        });

    }

    @Override
    public void onBackPressed()
    {
        // Hides the keyboard from the focused view before the default back handling closes the
        // activity.
        hideSoftKeyboard(getCurrentFocus());
        super.onBackPressed();
    }

    /**
     * 유효성 검사
     */
    private boolean validate()
    {
        // All three values are trimmed, so surrounding spaces never count toward the length rule
        // or the equality check.
        String oldPw = et_old_password.getText().toString().trim();
        String newPw = et_password.getText().toString().trim();
        String pwConfirm = et_password_confirm.getText().toString().trim();


        // Empty fields are checked in screen order (old, new, confirm); the first empty one gets
        // focus and no message is shown.
        if ("".equals(oldPw))
        {
            et_old_password.requestFocus();
            return false;
        }

        // 새 비밀번호를 입력하지 않은 경우
        if ("".equals(newPw))
        {
            et_password.requestFocus();
            return false;
        }

        // 새 비밀번호 확인을 입력하지 않은 경우
        if ("".equals(pwConfirm))
        {
            et_password_confirm.requestFocus();
            return false;
        }

        // The new password must be 8 to 16 characters of any kind. It must contain at least one
        // ASCII letter plus either a digit or one of the listed symbols. For example, "abcd1234"
        // passes, "abcdefgh" fails for lacking both, and "1234567!" fails for lacking a letter.
        // The old password is only required to be non-empty.
        Pattern pwPattern = Pattern.compile("^(?=.*[a-zA-Z]+)(?=.*[!@#$%^*+=-]|.*[0-9]+).{8,16}$");

        // 비밀번호: 8~16자 영문, 숫자, 특수문자 중 2가지 이상 조합
        if (!pwPattern.matcher(newPw).matches())
        {
            openSnackbar(getString(R.string.text_alert_16), null, this);
            return false;
        }

        // Equality is tested after the pattern, so a weak new password reports text_alert_16 even
        // when the two entries also differ.
        if (!newPw.equals(pwConfirm))
        {
            openSnackbar(getString(R.string.text_alert_15), null, this);
            return false;
        }

        return true;
    }

    /**
     * 비밀번호 변경
     */
    private void requestChangePassword()
    {
        // The connection check comes before the isLoading guard, so an offline tap shows a
        // snackbar without locking out later attempts.
        if (!mConnection.isConnectingToInternet())
        {
            openSnackbar(getString(R.string.text_alert_3), null, this);
            return;
        }

        if (isLoading)
            return;
        isLoading = true;
        showLoadingDialog();

        // The fields are read again here rather than passed from validate, trimmed the same way,
        // so the values sent match the values checked.
        String oldPw = et_old_password.getText().toString().trim();
        String newPw = et_password.getText().toString().trim();

        Http http = new Http();
        HashMap<String, Object> param = new HashMap<>();
        param.put("token", DataShareUtils.shared().LOGIN_DAO.token);  // 토큰
        param.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);  // 유저 시퀀스
        param.put("password", oldPw);  // 이전 비밀번호
        param.put("newpw", newPw);  // 신규 비밀번호

        // Both failure callbacks only hide the dialog, release isLoading and log, without showing
        // a snackbar.
        http.requestDataWithLaw(new RequestListener()
        {
            @Override
            public void onRequestFail()
            {
                hiddenLoadingDialog();
                isLoading = false;
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int code)
            {
                hiddenLoadingDialog();
                isLoading = false;
                CommonUtils.log("onRequestFail ----->" + code);
            }

            @Override
            public void onRequestSuccess(String jsonString)
            {
                hiddenLoadingDialog();
                // Removes the space before any closing brace in the raw reply before it is logged
                // and parsed.
                jsonString = jsonString.replace(" }", "}");
                CommonUtils.log("onRequestSuccess ----->" + jsonString);

                // Replies flagged by CommonUtils.isErrorReply carry their text under "Message".
                // The finally block releases isLoading whether or not that parse succeeds.
                if (CommonUtils.isErrorReply(jsonString))
                {
                    try
                    {
                        JSONObject resultObject = new JSONObject(jsonString);
                        String msg = CommonUtils.getJsonValue(resultObject, "Message", "");
                        openSnackbar(msg, null, AccountSettingActivity.this);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        isLoading = false;
                    }
                }
                else
                {
                    try
                    {
                        JSONObject resultObject = new JSONObject(jsonString);
                        // A reply without a code reads as 0, so it falls through to the generic
                        // branch that shows the reply's "msg" text.
                        int code = CommonUtils.getJsonValue(resultObject, "code", 0);

                        // 200 성공
                        if (code == 200)
                        {
                            // 새로 변경된 비밀번호로 저장한다.
                            mShared.saveSecretPreferences("SPC_USER_PW", newPw);
                            // The new password has just been saved under SPC_USER_PW in secret
                            // preferences. The snackbar's action leaves the screen through
                            // onBackPressed, which also hides the keyboard.
                            openSnackbar(getString(R.string.text_account_7), new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    onBackPressed();
                                }
                            }, AccountSettingActivity.this);

                            isLoading = false;
                        }
                        else if (code == 401)
                        {
                            // Code 401 shows text_alert_15, the same string validate shows when
                            // the two new entries differ.
                            isLoading = false;
                            openSnackbar(getString(R.string.text_alert_15), null, AccountSettingActivity.this);
                        }
                        // 그 외 에러체크
                        else
                        {
                            isLoading = false;
                            String msg = CommonUtils.getJsonValue(resultObject, "msg", "");
                            openSnackbar(msg, null, AccountSettingActivity.this);
                        }
                    }
                    catch (JSONException e)
                    {
                        // An unparsable reply releases the lock and shows the generic
                        // text_alert_21 message.
                        isLoading = false;
                        openSnackbar(getString(R.string.text_alert_21), null, AccountSettingActivity.this);
                        e.printStackTrace();
                    }
                }
            }

        }, "/user/help/changepw.do", HttpBaseService.getJsonString(param));

    }

    /**
     * 계정 탈퇴
     */
    final void requestWithDraw()
    {

        // Same order as the password change: the offline check runs before the lock is taken, so
        // no lock is left set.
        if (!mConnection.isConnectingToInternet())
        {
            openSnackbar(getString(R.string.text_alert_3), null, this);
            return;
        }

        if (isLoading)
            return;
        isLoading = true;
        showLoadingDialog();

        Http http = new Http();
        HashMap<String, Object> param = new HashMap<>();
        param.put("token", DataShareUtils.shared().LOGIN_DAO.token);  // 토큰
        param.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);  // 유저 시퀀스
        // Withdrawal sends the stored email along with the token and sequence; no password is
        // entered for it.
        param.put("user_email", DataShareUtils.shared().LOGIN_DAO.user_mail);  // 이메일

        http.requestDataWithLaw(new RequestListener()
        {
            @Override
            public void onRequestFail()
            {
                hiddenLoadingDialog();
                isLoading = false;
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int code)
            {
                hiddenLoadingDialog();
                isLoading = false;
                CommonUtils.log("onRequestFail ----->" + code);
            }

            @Override
            public void onRequestSuccess(String jsonString)
            {
                hiddenLoadingDialog();
                jsonString = jsonString.replace(" }", "}");
                CommonUtils.log("onRequestSuccess ----->" + jsonString);

                // Error replies are handled as in the password change, with the lock released in
                // finally.
                if (CommonUtils.isErrorReply(jsonString))
                {
                    try
                    {
                        JSONObject resultObject = new JSONObject(jsonString);
                        String msg = CommonUtils.getJsonValue(resultObject, "Message", "");
                        openSnackbar(msg, null, AccountSettingActivity.this);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        isLoading = false;
                    }
                }
                else
                {
                    try
                    {
                        JSONObject resultObject = new JSONObject(jsonString);
                        int code = CommonUtils.getJsonValue(resultObject, "code", 0);

                        // 200 성공
                        if (code == 200)
                        {
                            // On success the locale is reset to "ko" and the saved auto-login
                            // flag, email and password are cleared. LOGIN_DAO is then replaced
                            // with an empty LoginItemDao, so it no longer holds the removed
                            // account's token or sequence.
                            LocaleHelper.setLocale(getApplicationContext(), "ko");
                            // 자동로그인 및 로그인 정보를 초기화 한다.
                            mShared.savePreferences("SPC_AUTO_LOGIN", false);
                            mShared.savePreferences("SPC_USER_EMAIL", "");
                            mShared.savePreferences("SPC_USER_PW", "");
                            DataShareUtils.shared().LOGIN_DAO = new LoginItemDao();

                            openSnackbar(getString(R.string.text_account_9), new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // The app restarts only when the snackbar action is tapped;
                                    // until then the screen stays open with LOGIN_DAO already
                                    // emptied.
                                    UIApplication.doRestart(getApplicationContext());
                                }
                            }, AccountSettingActivity.this);

                            isLoading = false;
                        }
                        // 그 외 에러체크
                        else
                        {
                            isLoading = false;
                            String msg = CommonUtils.getJsonValue(resultObject, "msg", "");
                            openSnackbar(msg, null, AccountSettingActivity.this);
                        }
                    }
                    catch (JSONException e)
                    {
                        // A parse failure here releases the lock and prints the trace without
                        // showing a snackbar.
                        isLoading = false;
                        e.printStackTrace();
                    }
                }
            }

        }, "/user/drop.do", HttpBaseService.getJsonString(param));
    }


}
