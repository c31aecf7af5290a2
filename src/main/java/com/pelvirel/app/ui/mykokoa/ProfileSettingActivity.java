/*
 * Edits the signed-in user's name and photo. The screen fills from the shared LOGIN_DAO; Save
 * checks the name and calls requestUpdateProfile, which on code 200 stores a new photo locally and
 * goes on to requestProfileData, whose reply rewrites the DAO fields, resets the name field, sends
 * EVENT_UPDATE_PROFILE and shows a snackbar whose action goes back. The loading dialog and
 * isLoading cover both requests, so a second Save cannot start until the second request ends.
 */
package com.pelvirel.app.ui.mykokoa;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.dao.LoginItemDao;
import com.pelvirel.app.base.event.CommonEvent;
import com.pelvirel.app.base.event.LocalEventBus;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.ui.member.JoinActivity;
import com.pelvirel.app.utils.ImageLoadUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 프로필 수정: shows what /mykokoa/main.do put in LOGIN_DAO and changes the name and the photo
 * through /user/profile.do. On success LOGIN_DAO is read again and the drawer is told to refresh.
 */
public class ProfileSettingActivity extends BaseActivity {

    private ImageView iv_profile;
    private EditText et_name;

    /**
     * Holds a newly picked photo until a successful save; null means the photo is unchanged and
     * none is sent.
     */
    private Bitmap mBitmap = null;
    /**
     * Set for the whole update-then-reload sequence and cleared on each path that ends it.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.log(getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_profile_setting);

        ImageButton btn_navy_menu = findViewById(R.id.btn_navy_menu);
        btn_navy_menu.setVisibility(View.GONE);

        ImageButton btn_navy_back = findViewById(R.id.btn_navy_back);
        btn_navy_back.setVisibility(View.VISIBLE);
        btn_navy_back.setOnClickListener(v -> onBackPressed());

        TextView tv_navy_tile = findViewById(R.id.tv_navy_tile);
        tv_navy_tile.setText(R.string.text_profile_title);

        LoginItemDao dao = DataShareUtils.shared().LOGIN_DAO;

        iv_profile = findViewById(R.id.iv_profile);
        // The current photo is drawn by ImageLoadUtil; nothing is kept in mBitmap until the user
        // picks a new one.
        ImageLoadUtil.getUserProfileImage(iv_profile, this);

        ImageView iv_flag = findViewById(R.id.iv_flag);
        ImageLoadUtil.getNationalFlag(iv_flag, this, dao.nation_code);

        TextView tv_email = findViewById(R.id.tv_email);
        tv_email.setText(dao.user_mail);

        // 학원, 회사 이름
        TextView tv_organ = findViewById(R.id.tv_organ);
        // The organisation line is hidden when the DAO has no name for it, null or empty alike.
        if (dao.organ_name == null || "".equals(dao.organ_name)) {
            tv_organ.setVisibility(View.GONE);
        } else {
            tv_organ.setVisibility(View.VISIBLE);
            tv_organ.setText(dao.organ_name);
        }

        et_name = findViewById(R.id.et_name);
        et_name.setText(dao.user_name);

        // 사진 변경
        Button btn_photo = findViewById(R.id.btn_photo);
        btn_photo.setOnClickListener(v -> JoinActivity.pickImage(ProfileSettingActivity.this));

        // 저장
        Button btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(v -> {
            // Only an empty trimmed name blocks saving; the request sends the trimmed value.
            if ("".equals(et_name.getText().toString().trim())) {
                et_name.requestFocus();
                openSnackbar(getString(R.string.text_join_8), null, ProfileSettingActivity.this);
                return;
            }
            requestUpdateProfile();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A pick that fails to decode leaves both the preview and mBitmap unchanged, so the old
        // photo is kept.
        if (requestCode == JoinActivity.REQ_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap bitmap = JoinActivity.getProfileBitmap(this, data.getData());
            if (bitmap != null) {
                mBitmap = bitmap;
                iv_profile.setImageBitmap(mBitmap);
            }
        }
    }

    @Override
    public void onBackPressed() {
        hideSoftKeyboard(getCurrentFocus());
        super.onBackPressed();
    }

    /**
     * 프로필 수정
     */
    private void requestUpdateProfile() {
        // The offline check comes before the isLoading guard, so it never leaves the flag set.
        if (!mConnection.isConnectingToInternet()) {
            openSnackbar(getString(R.string.text_alert_3), null, this);
            return;
        }

        if (isLoading)
            return;
        isLoading = true;
        showLoadingDialog();

        Http http = new Http();
        HashMap<String, Object> param = new HashMap<>();
        param.put("token", DataShareUtils.shared().LOGIN_DAO.token);
        param.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        param.put("user_name", et_name.getText().toString().trim());
        // 사진은 바꾼 경우에만 보낸다. (회원가입과 같은 data URL)
        if (mBitmap != null) {
            // JPEG at quality 100; Base64.DEFAULT wraps its output with line breaks, which are
            // stripped so the data URL is a single line.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            String encoded = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT).replaceAll("\n", "");
            param.put("user_img", "data:image/jpeg;base64," + encoded);
            // Sent with the photo only, naming the same format as the data URL prefix.
            param.put("extention", "jpeg");
        }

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
                // Removes a space before each closing brace before logging and parsing.
                String data = result.replace(" }", "}");
                CommonUtils.log("onRequestSuccess ----->" + data);

                // An error reply ends the sequence here, so the dialog and flag are cleared on
                // this path rather than at the top of the callback.
                if (CommonUtils.isErrorReply(data)) {
                    hiddenLoadingDialog();
                    isLoading = false;
                    try {
                        JSONObject json = new JSONObject(data);
                        String msg = CommonUtils.getJsonValue(json, "Message", "");
                        openSnackbar(msg, null, ProfileSettingActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }

                try {
                    JSONObject json = new JSONObject(data);
                    int code = CommonUtils.getJsonValue(json, "code", 0);
                    // On success the dialog stays up and isLoading stays true, because
                    // requestProfileData carries on and clears both itself.
                    if (code == 200) {
                        // 드로어에 보이는 사진은 로컬 파일이므로 새 사진으로 바꿔 둔다.
                        if (mBitmap != null) {
                            // The photo is written as PNG and its path is saved under the
                            // "profileImage" preference; mBitmap is cleared so a later save
                            // without a new pick sends no photo.
                            File file = CommonUtils.saveBitmapToSdCard(mBitmap, getPackageName(), "profileImage.png", Bitmap.CompressFormat.PNG);
                            mShared.savePreferences("profileImage", file.getAbsolutePath());
                            mBitmap = null;
                        }
                        requestProfileData();
                    } else {
                        // Any other code shows the server's "msg" and ends the sequence.
                        hiddenLoadingDialog();
                        isLoading = false;
                        String msg = CommonUtils.getJsonValue(json, "msg", "");
                        openSnackbar(msg, null, ProfileSettingActivity.this);
                    }
                } catch (JSONException e) {
                    // An unreadable reply also ends the sequence, clearing the dialog and flag
                    // without a message.
                    hiddenLoadingDialog();
                    isLoading = false;
                    e.printStackTrace();
                }
            }
        }, "/user/profile.do", HttpBaseService.getJsonString(param));
    }

    /**
     * 내정보 다시 읽기
     */
    private void requestProfileData() {
        // Sends only user_seq and token; the reply's "map" object replaces the profile fields of
        // the shared DAO.
        Http http = new Http();
        HashMap<String, Object> param = new HashMap<>();
        param.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        param.put("token", DataShareUtils.shared().LOGIN_DAO.token);

        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                // Either failure ends the sequence after the update was accepted, and the screen
                // keeps the old DAO values.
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
                // The dialog and flag are cleared first, so even a reply that fails to parse ends
                // the sequence.
                hiddenLoadingDialog();
                isLoading = false;
                String data = result.replace(" }", "}");
                CommonUtils.log("onRequestSuccess ----->" + data);

                try {
                    // A reply without a "map" object throws here and is only printed, so the DAO
                    // is left untouched and no message is shown.
                    JSONObject json = new JSONObject(data).getJSONObject("map");
                    LoginItemDao dao = DataShareUtils.shared().LOGIN_DAO;

                    // Each field falls back to a default when missing: "-" for the name, 0 for
                    // numbers and "" for the other strings.
                    dao.user_name = CommonUtils.getJsonValue(json, "user_name", "-");
                    dao.userWallet = CommonUtils.getJsonValue(json, "user_wallet", 0);
                    dao.myWord = CommonUtils.getJsonValue(json, "my_word", 0);
                    dao.myWriting = CommonUtils.getJsonValue(json, "my_writing", 0);
                    dao.language_code = CommonUtils.getJsonValue(json, "language_code", 0);
                    dao.languageName = CommonUtils.getJsonValue(json, "language_name", "");
                    dao.nation_code = CommonUtils.getJsonValue(json, "nation_code", 0);
                    // The grade is lowercased when non-empty; a missing or empty grade is stored
                    // as it was read.
                    String grade = CommonUtils.getJsonValue(json, "grade", "");
                    if (grade != null && !"".equals(grade)) {
                        grade = grade.toLowerCase();
                    }
                    dao.grade = grade;
                    dao.is_topik_grade = CommonUtils.getJsonValue(json, "is_topik_grade", "");
                    dao.user_level = CommonUtils.getJsonValue(json, "user_level", "");
                    dao.topik_grade = CommonUtils.getJsonValue(json, "topik_grade", "");
                    dao.organ_code = CommonUtils.getJsonValue(json, "organ_code", "");
                    dao.organ_name = CommonUtils.getJsonValue(json, "organ_name", "");
                    dao.student_number = CommonUtils.getJsonValue(json, "student_number", "");

                    // Refills the name field with the server's value, which can differ from what
                    // was typed, e.g. "-" if the reply lacks a name.
                    et_name.setText(dao.user_name);

                    // 드로어 프로필 갱신
                    CommonEvent commonEvent = new CommonEvent();
                    // Tells the drawer to redraw through the shared bus; the event carries only
                    // its name.
                    commonEvent.setData("EVENT_UPDATE_PROFILE");
                    LocalEventBus.getInstance(null).send(commonEvent);

                    // The snackbar's action closes the screen through onBackPressed, which hides
                    // the keyboard first.
                    openSnackbar(getString(R.string.text_profile_2), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    }, ProfileSettingActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "/mykokoa/main.do", HttpBaseService.getJsonString(param));
    }
}
