/*
 * Collects the first sign-up step and checks it before handing off. The Next button runs validate,
 * which stops at the first bad field; requestEmailCheck then asks the server whether the e-mail is
 * free, and only a reply with code 200 leads to goNext, which copies the trimmed fields and the
 * photo into the shared TEMP fields and opens the grade screen. The photo picker and the
 * down-sampling decoder are public static, so the social sign-up and profile screens reuse them
 * with the same request code.
 */
package com.pelvirel.app.ui.member;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * E-mail sign-up, step 1: e-mail, password, name and an optional photo. The values go to the
 * DataShareUtils TEMP fields, and GradeSettingActivity registers the account with them.
 */
public class JoinActivity extends BaseActivity {

    /**
     * Request code shared by every screen that calls pickImage; each one's onActivityResult
     * matches on it.
     */
    public static final int REQ_PICK_IMAGE = 100;
    /* 프로필 사진 최대 크기(px) */
    private static final int PROFILE_IMAGE_SIZE = 640;

    private EditText et_email, et_password, et_password_confirm, et_name;
    private ImageView iv_photo;

    /**
     * Stays null when no photo was picked; goNext then stores null and an empty format.
     */
    private Bitmap mBitmap = null;
    /**
     * True while the e-mail check is in flight, so repeated Next taps send no second request;
     * every callback path sets it back to false.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.log(getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_join);

        ImageButton btn_navy_menu = findViewById(R.id.btn_navy_menu);
        btn_navy_menu.setVisibility(View.GONE);

        ImageButton btn_navy_back = findViewById(R.id.btn_navy_back);
        btn_navy_back.setVisibility(View.VISIBLE);
        btn_navy_back.setOnClickListener(v -> onBackPressed());

        TextView tv_navy_tile = findViewById(R.id.tv_navy_tile);
        tv_navy_tile.setText(R.string.text_join_title);

        et_email = findViewById(R.id.et_email);
        et_password = findViewById(R.id.et_password);
        et_password_confirm = findViewById(R.id.et_password_confirm);
        et_name = findViewById(R.id.et_name);
        iv_photo = findViewById(R.id.iv_photo);

        // 사진 선택 (선택사항)
        Button btn_photo = findViewById(R.id.btn_photo);
        btn_photo.setOnClickListener(v -> pickImage(JoinActivity.this));

        // 다음
        Button btn_next = findViewById(R.id.btn_next);
        btn_next.setOnClickListener(v -> {
            if (validate())
                requestEmailCheck();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or one with no URI is ignored, and a photo that fails to decode keeps
        // the previous one on screen.
        if (requestCode == REQ_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap bitmap = getProfileBitmap(this, data.getData());
            if (bitmap != null) {
                mBitmap = bitmap;
                iv_photo.setImageBitmap(mBitmap);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Asks BaseActivity's hideSoftKeyboard to close the keyboard for the focused view before
        // leaving.
        hideSoftKeyboard(getCurrentFocus());
        super.onBackPressed();
    }

    /**
     * 유효성 검사
     */
    private boolean validate() {
        // All four values are trimmed, so leading and trailing spaces neither count toward the
        // password length nor end up in the stored values.
        String email = et_email.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        String pwConfirm = et_password_confirm.getText().toString().trim();
        String name = et_name.getText().toString().trim();

        // Checks run in field order and the first failure returns false; an empty password or
        // confirmation only moves the focus, with no message.
        if ("".equals(email) || !CommonUtils.checkEmail(email)) {
            et_email.requestFocus();
            openSnackbar(getString(R.string.text_join_7), null, this);
            return false;
        }

        if ("".equals(password)) {
            et_password.requestFocus();
            return false;
        }

        if ("".equals(pwConfirm)) {
            et_password_confirm.requestFocus();
            return false;
        }

        // The pattern needs at least one letter, plus at least one digit or one of the listed
        // symbols, in 8 to 16 characters of any kind: "abcdefg1" passes, while "abcdefgh" (no
        // digit or symbol) and "12345678" (no letter) fail.
        Pattern pwPattern = Pattern.compile("^(?=.*[a-zA-Z]+)(?=.*[!@#$%^*+=-]|.*[0-9]+).{8,16}$");

        // 비밀번호: 8~16자 영문, 숫자, 특수문자 중 2가지 이상 조합
        if (!pwPattern.matcher(password).matches()) {
            openSnackbar(getString(R.string.text_alert_16), null, this);
            return false;
        }

        // Compared only after the pattern check, so a weak password is reported before a mismatch.
        if (!password.equals(pwConfirm)) {
            openSnackbar(getString(R.string.text_alert_15), null, this);
            return false;
        }

        if ("".equals(name)) {
            et_name.requestFocus();
            openSnackbar(getString(R.string.text_join_8), null, this);
            return false;
        }

        return true;
    }

    /**
     * 이메일 중복 체크
     */
    private void requestEmailCheck() {
        // Offline taps end here without setting isLoading, so the user can simply tap again.
        if (!mConnection.isConnectingToInternet()) {
            openSnackbar(getString(R.string.text_alert_3), null, this);
            return;
        }

        if (isLoading)
            return;
        isLoading = true;
        showLoadingDialog();

        // Read once and captured, so the e-mail passed to goNext is the one that was checked even
        // if the field changes meanwhile.
        final String email = et_email.getText().toString().trim();

        Http http = new Http();
        HashMap<String, Object> param = new HashMap<>();
        param.put("user_email", email);

        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                hiddenLoadingDialog();
                isLoading = false;
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int code) {
                hiddenLoadingDialog();
                isLoading = false;
                CommonUtils.log("onRequestFail ----->" + code);
            }

            @Override
            public void onRequestSuccess(String result) {
                hiddenLoadingDialog();
                isLoading = false;
                // Removes a space before each closing brace before the reply is logged and parsed.
                String data = result.replace(" }", "}");
                CommonUtils.log("onRequestSuccess ----->" + data);

                // An error reply shows its "Message" text and stops; a reply that cannot be parsed
                // is only printed.
                if (CommonUtils.isErrorReply(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        String msg = CommonUtils.getJsonValue(json, "Message", "");
                        openSnackbar(msg, null, JoinActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }

                try {
                    JSONObject json = new JSONObject(data);
                    // Any code other than 200, including a missing code read as 0, shows the
                    // server's "msg" instead of moving on.
                    int code = CommonUtils.getJsonValue(json, "code", 0);
                    // 200 사용 가능한 이메일
                    if (code == 200) {
                        goNext(email);
                    } else {
                        String msg = CommonUtils.getJsonValue(json, "msg", "");
                        openSnackbar(msg, null, JoinActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "/user/regist/emailCheck.do", HttpBaseService.getJsonString(param));
    }

    /**
     * 가입 정보를 임시 저장하고 등급 설정 화면으로 이동
     */
    private void goNext(String email) {
        // These static fields are the hand-off to GradeSettingActivity and are all set here before
        // that screen is started.
        DataShareUtils.TEMP_JOIN_EMAIL = email;
        DataShareUtils.TEMP_JOIN_PASSWORD = et_password.getText().toString().trim();
        DataShareUtils.TEMP_USER_NAME = et_name.getText().toString().trim();
        DataShareUtils.TEMP_USER_IMAGE_BITMAP = mBitmap;
        // GradeSettingActivity always sends the photo as JPEG bytes.
        DataShareUtils.TEMP_USER_IMAGE_FORMAT = mBitmap != null ? "jpeg" : "";

        try {
            Intent intent = new Intent();
            intent.setClass(JoinActivity.this, GradeSettingActivity.class);
            // SINGLE_TOP reuses the grade screen if it is already on top instead of stacking a
            // second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 갤러리에서 사진 선택; the result comes back to onActivityResult with REQ_PICK_IMAGE.
     */
    public static void pickImage(BaseActivity activity) {
        try {
            // ACTION_PICK over the shared image store; if no app can handle it, the exception is
            // printed and nothing opens.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(intent, REQ_PICK_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the picked image, sampled down so that neither side is much over PROFILE_IMAGE_SIZE.
     * Returns null when the image cannot be read.
     */
    public static Bitmap getProfileBitmap(Context context, Uri uri) {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image's size; the stream is then closed and reopened
            // because the bounds pass has consumed it.
            options.inJustDecodeBounds = true;
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            options.inSampleSize = 1;
            // Doubles the sample size while one more halving would still leave a side of at least
            // PROFILE_IMAGE_SIZE. For 3000x2000, the halved width is 1500 at size 1 and 750 at
            // size 2, so it keeps doubling; at size 4 it would be 375 by 250, so it stops at 4 and
            // decodes about 750x500.
            while (options.outWidth / (options.inSampleSize * 2) >= PROFILE_IMAGE_SIZE
                    || options.outHeight / (options.inSampleSize * 2) >= PROFILE_IMAGE_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            // The second decode uses the chosen sample size; data the decoder cannot read gives
            // null here.
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes whichever stream was opened last, including after an exception partway
            // through.
            try {
                if (in != null)
                    in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
