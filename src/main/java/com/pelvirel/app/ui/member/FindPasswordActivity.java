/*
 * Asks the server to handle a forgotten password for the email typed in. The button ignores blank
 * input, then `findPassword` checks the connection, shows a loading dialog and posts `user_email`
 * as JSON to `/user/help/findpw.do`. Every callback hides the dialog first. The reply is then
 * turned into a snackbar or a popup. `mPopup` is shared by both popup methods, so only one popup
 * shows at a time.
 */
package com.pelvirel.app.ui.member;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.dialog.CustomPopup;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity {
    private EditText et_email;
    private CustomPopup mPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.log(this.getClass());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_find_password);

        et_email = (EditText) findViewById(R.id.et_email);

        ImageButton btn_navy_back = (ImageButton) findViewById(R.id.btn_navy_back);
        btn_navy_back.setOnClickListener(view -> {
            onBackPressed();
        });

        Button btn_find = (Button) findViewById(R.id.btn_find);
        btn_find.setOnClickListener(view -> {

            String email = et_email.getText().toString().trim();

            // Blank or whitespace-only input returns silently, with no message or request.
            if("".equals(email.trim())) {
                return;
            }

            // `findPassword` reads the field again rather than taking `email`; both values are
            // trimmed the same way.
            findPassword();
        });
    }

    private void findPassword() {
        // The offline check comes before `showLoadingDialog`, so the early return leaves no dialog
        // to hide.
        if (!mConnection.isConnectingToInternet()) {
            openSnackbar(getString(R.string.text_alert_3), null, this);
            return;
        }

        // 비밀번호 찾기 API
        showLoadingDialog();
        Http http = new Http();
        HashMap<String, Object> param = new HashMap<>();

        param.put("user_email", et_email.getText().toString().trim());

        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                hiddenLoadingDialog();
                openSnackbar(getString(R.string.text_alert_21), null, FindPasswordActivity.this);

                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int code) {
                hiddenLoadingDialog();
                openSnackbar(getString(R.string.text_alert_21), null, FindPasswordActivity.this);

                CommonUtils.log("onRequestFail ----->" + code);
            }

            @Override
            public void onRequestSuccess(String res) {
                hiddenLoadingDialog();

                // Drops a space before "}" before parsing; escapes and the quotes next to braces
                // inside values are kept.
                String ret = res.replace(" }", "}");
                CommonUtils.log("onRequestSuccess ----->" + ret);

                // A reply with an "error" key is the server's error reply; it takes this path, and
                // its Message field is shown.
                if (CommonUtils.isErrorReply(ret)) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(ret);

                        String msg = CommonUtils.getJsonValue(json, "Message", "");
                        openSnackbar(msg, null, FindPasswordActivity.this);
                    } catch (JSONException e) {
                        // An error reply that doesn't parse as JSON falls back to the generic
                        // failure text.
                        openSnackbar(getString(R.string.text_alert_21), null, FindPasswordActivity.this);
                        e.printStackTrace();
                    }

                    return;
                }


                JSONObject json = null;
                try {
                    json = new JSONObject(ret);

                    // A missing `code` gives the default 0, which counts as a failure, as does any
                    // value other than 200.
                    int code = CommonUtils.getJsonValue(json, "code", 0);
                    if (code == 200) { // success
                        onSuccessPopup();
                    } else { // fail
                        onFailPopup();
                    }
                } catch (JSONException e) {
                    openSnackbar(getString(R.string.text_alert_21), null, FindPasswordActivity.this);
                    e.printStackTrace();
                }
            }
        }, "/user/help/findpw.do", HttpBaseService.getJsonString(param));
    }

    /**
     * While a popup is showing, another result does not stack a second one on top.
     */
    private void onFailPopup() {
        if(mPopup != null && mPopup.isShowing()) {
            return;
        }

        mPopup = new CustomPopup(this, getString(R.string.text_com_8), getString(R.string.text_member_7), null);
        mPopup.show();
    }

    private void onSuccessPopup() {
        if(mPopup != null && mPopup.isShowing()) {
            return;
        }

        // Only the success popup has a click action, which leaves this screen through
        // `onBackPressed`; the fail popup passes null and simply closes.
        mPopup = new CustomPopup(this, getString(R.string.text_member_5), getString(R.string.text_member_6), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mPopup.show();
    }
}
