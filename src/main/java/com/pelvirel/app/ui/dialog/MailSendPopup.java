/*
 * Collects a question typed into a text field and posts it with the logged-in user's token and
 * sequence number. The dialog closes itself only when the server answers with code 200. The send
 * button starts sendData, which checks connectivity and an in-flight flag, shows the host
 * activity's loading dialog, and hands the request to Http. The request's listener hides that
 * loading dialog and clears the flag in each of its outcomes. The context must be a BaseActivity,
 * because snackbars and the loading dialog are reached by casting it.
 */
package com.pelvirel.app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.EditText;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.BaseDialog;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MailSendPopup extends BaseDialog {

    /**
     * dimAmount and mCancelable are read only in onCreate, so they must be set before the first
     * show() to take effect.
     */
    public float dimAmount = 0.5f;
    public boolean mCancelable = false;
    public boolean mBackCancel = true;

    private Context mContext;
    private EditText et_input;
    /**
     * The flag is set before a request starts and cleared in each of the three listener callbacks,
     * so a second tap while a reply is pending is ignored instead of sending the question twice.
     */
    private boolean isLoading = false;

    public MailSendPopup(Context context) {
        super(context, R.style.AppTheme_Dialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setCancelable(mCancelable);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = dimAmount;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.popup_mail_send);

        et_input = (EditText) findViewById(R.id.et_input);
        findViewById(R.id.btn_send).setOnClickListener(v -> {
            // Only an empty field is skipped; a single space has length 1 and is sent.
            if (et_input.getText().toString().length() > 0) {
                sendData();
            }
        });
        findViewById(R.id.btn_close).setOnClickListener(v -> {
            dismiss();
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Back runs the superclass handling first, and this flag then decides whether the dialog
        // also closes.
        if (mBackCancel) {
            dismiss();
        }
    }

    private void sendData() {
        // The offline check comes before the loading guard, so with no connection the flag stays
        // false and each tap only shows the alert.
        if (!mConnection.isConnectingToInternet()) {
            ((BaseActivity) mContext).openSnackbar(mContext.getString(R.string.text_alert_3), null, (BaseActivity) mContext);
            return;
        }
        if (isLoading) {
            return;
        }
        isLoading = true;
        ((BaseActivity) mContext).showLoadingDialog();
        Http defaultHttp = new Http();
        HashMap<String, Object> params = new HashMap<>();

        params.put("token", DataShareUtils.shared().LOGIN_DAO.token);
        params.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        params.put("question", et_input.getText().toString());

        defaultHttp.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                // Failures are only logged, so the dialog stays open with its text, and the
                // cleared flag lets the user send again.
                isLoading = false;
                ((BaseActivity) mContext).hiddenLoadingDialog();
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int statusCode) {
                isLoading = false;
                ((BaseActivity) mContext).hiddenLoadingDialog();
                CommonUtils.log("onRequestFail ----->" + statusCode);
            }

            @Override
            public void onRequestSuccess(String dataResult) {
                isLoading = false;
                ((BaseActivity) mContext).hiddenLoadingDialog();
                // Drops a space before "}" before parsing; escapes and the quotes next to braces
                // inside the message text are kept.
                dataResult = dataResult.replace(" }", "}");
                CommonUtils.log("onRequestSuccess ----->" + dataResult);
                // A reply with an "error" key takes the error path, which reads "Message" rather
                // than "msg".
                if (CommonUtils.isErrorReply(dataResult)) {
                    JSONObject jsonObject;
                    // A parse failure on this branch only prints the stack trace, while the branch
                    // below also shows a generic alert.
                    try {
                        jsonObject = new JSONObject(dataResult);
                        String result = CommonUtils.getJsonValue(jsonObject, "Message", "");
                        ((BaseActivity) mContext).openSnackbar(result, null, (BaseActivity) mContext);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject json = new JSONObject(dataResult);
                        int code = CommonUtils.getJsonValue(json, "code", 0);
                        // For example, a reply carrying code 200 closes the dialog, while code 500
                        // with a msg value shows that msg in a snackbar and keeps the dialog open.
                        if (code == 200) {
                            dismiss();
                        } else {
                            String result = CommonUtils.getJsonValue(json, "msg", "");
                            ((BaseActivity) mContext).openSnackbar(result, null, (BaseActivity) mContext);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((BaseActivity) mContext).openSnackbar(mContext.getString(R.string.text_alert_21), null, (BaseActivity) mContext);
                    }
                }
            }
        }, "/kokoa/sendMessage.do", HttpBaseService.getJsonString(params));
    }
}
