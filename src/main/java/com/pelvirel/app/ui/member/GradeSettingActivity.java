/*
 * Runs the last step of sign-up: a two-page pager collects a grade and an affiliation, then a
 * chain of server calls registers the account, saves the profile, logs in, loads the profile data
 * and opens the home screen. The "from" extra picks the branch: requestJoin or
 * requestJoinForSocial, both of which lead to requestSetProfile, which leads to login or
 * socialLogin, each of which leads to requestProfileData. Each call starts only from the previous
 * call's success callback with code 200, so the order is fixed and a failure stops the chain where
 * it is. Data moves between steps through the static TEMP_ fields on DataShareUtils and the shared
 * LOGIN_DAO, and the TEMP_ fields are cleared once the profile data has been parsed.
 */
package com.pelvirel.app.ui.member;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.ViewGroup;

import com.pelvirel.app.R;
import com.pelvirel.app.auth.AuthDefine;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.BaseFragment;
import com.pelvirel.app.base.UIApplication;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.model.Cache;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.base.widget.NonScrollViewPager;
import com.pelvirel.app.ui.home.HomeActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the two grade pages and owns the whole request chain; the pages are read back from
 * mFragments by index when the requests are built.
 */
public class GradeSettingActivity extends BaseActivity {

     /**
      * Pager holding the two pages; the next and back buttons move between them with
      * setCurrentItem.
      */
     private NonScrollViewPager viewPager;
    /**
     * Index 0 must stay GradeSetPager_A and index 1 GradeSetPager_B, since the next handler and
     * requestSetProfile cast by these positions. The adapter overwrites entries with the fragments
     * it actually shows.
     */
    private ArrayList<BaseFragment> mFragments;
    private PagerAdapter mPager;

    /**
     * Only the value "social" is tested; it selects social registration and social login. Any
     * other value, null included, takes the email path.
     */
    private String mFrom;

    @Override
    protected void onCreate(Bundle state) {
        CommonUtils.log(getClass());
        // Set before super.onCreate, so any read of the flag during the base onCreate already sees
        // false.
        START_ANIMATION = false;
        super.onCreate(state);
        setContentView(R.layout.act_grade_set);

        Intent intent = getIntent();
        mFrom = intent.getStringExtra("from");

        viewPager = findViewById(R.id.viewPager);
        mFragments = new ArrayList<BaseFragment>();
        mFragments.add(GradeSetPager_A.newInstance());
        mFragments.add(GradeSetPager_B.newInstance());
        // With two pages the limit is 1, so the page that is not shown stays attached while the
        // user is on the other one.
        viewPager.setOffscreenPageLimit(mFragments.size() - 1);
        mPager = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mPager);
        // Every callback is empty; page changes are driven only by the buttons.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        findViewById(R.id.btn_navy_back).setOnClickListener(v -> {
            onBackPressed();
        });

        // On page 0 the button only advances to page 1. On page 1 it starts registration, but only
        // if GradeSetPager_B.validate() returns true; otherwise nothing happens here.
        findViewById(R.id.btn_next).setOnClickListener(v -> {
            if ( viewPager.getCurrentItem() == 0 ) {
                viewPager.setCurrentItem(1, true);
            } else {
                // The cast needs index 1 to hold a GradeSetPager_B, which the adapter keeps true
                // after re-creation.
                GradeSetPager_B grade_b = (GradeSetPager_B) mFragments.get(1);
                if ( grade_b.validate() ) {
                    if ( "social".equals(mFrom) ) {
                        requestJoinForSocial();
                    } else {
                        requestJoin();
                    }
                }
            }
        });

    }

    /**
     * Back on page 1 returns to page 0 instead of closing the screen; only back on page 0 leaves.
     */
    @Override
    public void onBackPressed() {
        if ( viewPager.getCurrentItem() == 1 ) {
            viewPager.setCurrentItem(0, true);

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Email registration: posts TEMP_JOIN_EMAIL and TEMP_JOIN_PASSWORD to /user/regist/insert.do
     * and, on code 200, stores the returned user_seq and continues with requestSetProfile.
     */
    private void requestJoin() {

        // When offline, a snackbar is shown and the loading dialog is never opened, so nothing
        // needs hiding.
        if ( !mConnection.isConnectingToInternet() ) {
            openSnackbar(getString(R.string.text_alert_3), null, GradeSettingActivity.this);
            return;
        }
        showLoadingDialog();

        Http http = new Http();
        HashMap<String, Object> params = new HashMap();
        params.put("user_email", DataShareUtils.TEMP_JOIN_EMAIL);
        params.put("user_password", DataShareUtils.TEMP_JOIN_PASSWORD);

        // Both failure callbacks only hide the dialog and log; the user gets no message.
        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int code) {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail ----->" + code);
            }

            @Override
            public void onRequestSuccess(String result) {
                hiddenLoadingDialog();

                // Drops a space before a closing brace before parsing and logging, e.g.
                // {"code":200 } becomes {"code":200}.
                String data = result.replace(" }", "}");
                CommonUtils.log("onRequestSuccess ----->" + data);

                // Replies flagged by isErrorReply carry their text under "Message", while normal
                // replies with a code other than 200 carry it under "msg". A parse failure in this
                // branch is only logged.
                if ( CommonUtils.isErrorReply(data) ) {
                    try {
                        JSONObject json = new JSONObject(data);
                        String msg = CommonUtils.getJsonValue(json, "Message", "");
                        openSnackbar(msg, null, GradeSettingActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }

                try {
                    JSONObject json = new JSONObject(data);
                    // A reply without "code" reads as 0, so it counts as failure and shows the
                    // "msg" text.
                    int code = CommonUtils.getJsonValue(json, "code", 0);
                    if ( code == 200 ) {
                        // requestSetProfile sends this TEMP_USER_SEQ value as the account key.
                        DataShareUtils.TEMP_USER_SEQ = CommonUtils.getJsonValue(json, "user_seq", "");
                        CommonUtils.log("@# 회원가입 성공");
                        requestSetProfile();

                    } else {
                        String msg = CommonUtils.getJsonValue(json, "msg", "");
                        openSnackbar(msg, null, GradeSettingActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "/user/regist/insert.do", HttpBaseService.getJsonString(params));

    }

    /**
     * Social registration: sends the social email plus the provider ID under a provider-specific
     * key to /user/regisSocial/insert.do, then continues exactly like requestJoin.
     */
    private void requestJoinForSocial() {

        if ( !mConnection.isConnectingToInternet() ) {
            openSnackbar(getString(R.string.text_alert_3), null, GradeSettingActivity.this);
            return;
        }
        showLoadingDialog();

        Http http = new Http();
        HashMap<String, Object> params = new HashMap();
        params.put("user_email", DataShareUtils.TEMP_JOIN_SOCIAL_EMAIL);
        // TEMP_JOIN_SOCIAL_TYPE is compared with the enum names GOOGLE, FACEBOOK and WECHAT and
        // must not be null, since equals is called on it. Any other value sends the email with no
        // ID field.
        if ( DataShareUtils.TEMP_JOIN_SOCIAL_TYPE.equals(AuthDefine.AUTH_TYPE.GOOGLE.name()) ) {
            params.put("user_google", DataShareUtils.TEMP_JOIN_SOCIAL_ID);
        } else if ( DataShareUtils.TEMP_JOIN_SOCIAL_TYPE.equals(AuthDefine.AUTH_TYPE.FACEBOOK.name()) ) {
            params.put("user_facebook", DataShareUtils.TEMP_JOIN_SOCIAL_ID);
        } else if ( DataShareUtils.TEMP_JOIN_SOCIAL_TYPE.equals(AuthDefine.AUTH_TYPE.WECHAT.name()) ) {
            params.put("user_wechat", DataShareUtils.TEMP_JOIN_SOCIAL_ID);
        }

        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int code) {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail ----->" + code);
            }

            @Override
            public void onRequestSuccess(String result) {
                hiddenLoadingDialog();

                String data = result.replace(" }", "}");
                CommonUtils.log("onRequestSuccess ----->" + data);

                if ( CommonUtils.isErrorReply(data) ) {
                    try {
                        JSONObject json = new JSONObject(data);
                        String msg = CommonUtils.getJsonValue(json, "Message", "");
                        openSnackbar(msg, null, GradeSettingActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }

                try {
                    JSONObject json = new JSONObject(data);
                    int code = CommonUtils.getJsonValue(json, "code", 0);
                    // On code 200 the same user_seq hand-off as the email path leads into
                    // requestSetProfile.
                    if ( code == 200 ) {
                        DataShareUtils.TEMP_USER_SEQ = CommonUtils.getJsonValue(json, "user_seq", "");
                        CommonUtils.log("@# 소셜 회원가입 성공");
                        requestSetProfile();

                    } else {
                        String msg = CommonUtils.getJsonValue(json, "msg", "");
                        openSnackbar(msg, null, GradeSettingActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "/user/regisSocial/insert.do", HttpBaseService.getJsonString(params));

    }

    /**
     * Sends the name, the optional image, the affiliation and the grade for TEMP_USER_SEQ to
     * /user/regist/profile.do; on success it logs in by the path that mFrom selects.
     */
    private void requestSetProfile() {

        if ( !mConnection.isConnectingToInternet() ) {
            openSnackbar(getString(R.string.text_alert_3), null, GradeSettingActivity.this);
            return;
        }
        showLoadingDialog();

        Http http = new Http();
        HashMap<String, Object> params = new HashMap();
        params.put("user_seq", DataShareUtils.TEMP_USER_SEQ);
        params.put("user_name", DataShareUtils.TEMP_USER_NAME);
        // Data URL prefix from the stored format, e.g. format "png" gives
        // "data:image/png;base64,".
        String format = "data:image/" + DataShareUtils.TEMP_USER_IMAGE_FORMAT + ";base64,";
        // With no bitmap, user_img is left out, while "extention" below is still sent.
        if ( DataShareUtils.TEMP_USER_IMAGE_BITMAP != null ) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataShareUtils.TEMP_USER_IMAGE_BITMAP.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            // Base64.DEFAULT breaks the output into lines, so the newlines are removed to keep the
            // data URL on one line.
            String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT).replaceAll("\n", "").replaceAll("\\/", "/");
            params.put("user_img", format + encoded);
        }
        params.put("extention", DataShareUtils.TEMP_USER_IMAGE_FORMAT);

        HashMap<String, String> files = new HashMap<>();
        // Writes the same bitmap as a PNG named profileImage.png and stores its absolute path in
        // the "profileImage" preference.
        File file = CommonUtils.saveBitmapToSdCard(DataShareUtils.TEMP_USER_IMAGE_BITMAP, getPackageName(), "profileImage.png", Bitmap.CompressFormat.PNG);
        files.put("image", file.getAbsolutePath());
        mShared.savePreferences("profileImage", file.getAbsolutePath());

        // If tv_type_a on page B is selected, organ_code and student_number are left out;
        // otherwise both are read from page B.
        GradeSetPager_B grade_data = (GradeSetPager_B) mFragments.get(1);
        if ( !grade_data.tv_type_a.isSelected() ) {
            params.put("organ_code", grade_data.getOrganCode());
            params.put("student_number", grade_data.getStudentNumber());
        }

        GradeSetPager_A grade_cate = (GradeSetPager_A) mFragments.get(0);
        // checkType values above 7 are mapped to a non-TOPIK grade by subtracting 7. For example,
        // 9 sends is_topik_grade "N" and topik_grade "2", while 3 sends "Y" and "3".
        int grade = grade_cate.checkType();
        if ( grade > 7 ) {
            params.put("is_topik_grade", "N");
            grade -= 7;
            params.put("topik_grade", String.valueOf(grade));
        } else {
            params.put("is_topik_grade", "Y");
            params.put("topik_grade", String.valueOf(grade));
        }

        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int code) {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail ----->" + code);
            }

            @Override
            public void onRequestSuccess(String result) {
                hiddenLoadingDialog();

                String data = result.replace(" }", "}");
                CommonUtils.log("onRequestSuccess ----->" + data);

                if ( CommonUtils.isErrorReply(data) ) {
                    try {
                        JSONObject json = new JSONObject(data);
                        String msg = CommonUtils.getJsonValue(json, "Message", "");
                        openSnackbar(msg, null, GradeSettingActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }

                try {
                    JSONObject json = new JSONObject(data);
                    int code = CommonUtils.getJsonValue(json, "code", 0);
                    // Uses the same "social" test on mFrom as the next button, so social sign-ups
                    // log in with the provider ID and email sign-ups with the stored password.
                    if ( code == 200 ) {
                        CommonUtils.log("@# 회원가입 프로필 입력 성공");
                        if ( "social".equals(mFrom) ) {
                            socialLogin(DataShareUtils.TEMP_JOIN_SOCIAL_ID, DataShareUtils.TEMP_JOIN_SOCIAL_TYPE);
                        } else {
                            login();
                        }

                    } else {
                        String msg = CommonUtils.getJsonValue(json, "msg", "");
                        openSnackbar(msg, null, GradeSettingActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "/user/regist/profile.do", HttpBaseService.getJsonString(params));

    }

    /**
     * Logs in with the sign-up credentials plus the push token, fills LOGIN_DAO, saves auto-login
     * preferences and then loads the profile data. The loading dialog stays up on success until
     * requestProfileData hides it.
     */
    private void login() {

        if ( !mConnection.isConnectingToInternet() ) {
            openSnackbar(getString(R.string.text_alert_3), null, GradeSettingActivity.this);
            return;
        }
        showLoadingDialog();
        // Copied into finals so the callback stores the email that was sent with this request.
        final String email = DataShareUtils.TEMP_JOIN_EMAIL;
        final String pw = DataShareUtils.TEMP_JOIN_PASSWORD;

        Http http = new Http();
        HashMap<String, Object> params = new HashMap();
        params.put("user_email", email);
        params.put("user_password", pw);
        // Needs at least one Cache record in Realm; findFirst with none would leave nothing to
        // read pushToken from.
        params.put("device_token", mRealm.where(Cache.class).findFirst().pushToken);

        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int code) {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail ----->" + code);
            }

            @Override
            public void onRequestSuccess(String result) {
                // Unlike the other callbacks, the dialog is not hidden here; each error branch
                // hides it itself, and the success branch leaves that to requestProfileData.
                String data = result.replace(" }", "}");
                CommonUtils.log("onRequestSuccess ----->" + data);

                if ( CommonUtils.isErrorReply(data) ) {
                    hiddenLoadingDialog();
                    try {
                        JSONObject json = new JSONObject(data);
                        String msg = CommonUtils.getJsonValue(json, "Message", "");
                        openSnackbar(msg, null, GradeSettingActivity.this);

                    } catch (JSONException e) {
                        openSnackbar(getString(R.string.text_alert_21), null, GradeSettingActivity.this);
                        e.printStackTrace();
                    }
                    return;
                }

                try {
                    JSONObject json = new JSONObject(data);
                    int code = CommonUtils.getJsonValue(json, "code", 0);
                    if ( code == 200 ) {
                        // The token and user_seq stored here are what requestProfileData sends
                        // next.
                        DataShareUtils.shared().LOGIN_DAO.user_mail = email;
                        DataShareUtils.shared().LOGIN_DAO.token = CommonUtils.getJsonValue(json, "token", "");
                        DataShareUtils.shared().LOGIN_DAO.token_expires = CommonUtils.getJsonValue(json, "token_expires", "");
                        DataShareUtils.shared().LOGIN_DAO.user_seq = CommonUtils.getJsonValue(json, "user_seq", "");
                        DataShareUtils.shared().LOGIN_DAO.user_name = CommonUtils.getJsonValue(json, "user_name", "");
                        DataShareUtils.shared().LOGIN_DAO.image_url = CommonUtils.getJsonValue(json, "image_url", "");

                        // Marks auto-login and keeps the email in plain preferences, while the
                        // password goes through saveSecretPreferences.
                        mShared.savePreferences("SPC_AUTO_LOGIN", true);
                        mShared.savePreferences("SPC_USER_EMAIL", email);
                        mShared.saveSecretPreferences("SPC_USER_PW", pw);

                        // Only exceptions thrown synchronously while starting the profile request
                        // are caught here; they hide the dialog left open by this step.
                        try {
                            requestProfileData();

                        } catch (Exception e) {
                            hiddenLoadingDialog();
                            e.printStackTrace();
                        }

                    } else {
                        // A code other than 200 shows the fixed text_alert_20 string rather than
                        // any server message.
                        hiddenLoadingDialog();
                        openSnackbar(getString(R.string.text_alert_20), null, GradeSettingActivity.this);
                    }
                } catch (JSONException e) {
                    hiddenLoadingDialog();
                    openSnackbar(getString(R.string.text_alert_21), null, GradeSettingActivity.this);
                    e.printStackTrace();
                }
            }
        }, "/auth/login.do", HttpBaseService.getJsonString(params));

    }

    /**
     * Logs in with the provider ID and the lowercased provider name, e.g. "GOOGLE" is sent as
     * "google", together with the push token.
     */
    private void socialLogin(String id, String type) {

        if ( !mConnection.isConnectingToInternet() ) {
            openSnackbar(getString(R.string.text_alert_3), null, GradeSettingActivity.this);
            return;
        }
        showLoadingDialog();

        Http http = new Http();
        HashMap<String, Object> params = new HashMap();
        params.put("social_code", id);
        params.put("social_type", type.toLowerCase());
        params.put("device_token", mRealm.where(Cache.class).findFirst().pushToken);

        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int code) {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail ----->" + code);
            }

            @Override
            public void onRequestSuccess(String result) {
                // The dialog is hidden at once, and requestProfileData does not show it again, so
                // the profile fetch after a social login runs without a dialog.
                hiddenLoadingDialog();
                String data = result.replace(" }", "}");
                CommonUtils.log("onRequestSuccess ----->" + data);

                if ( CommonUtils.isErrorReply(data) ) {
                    try {
                        JSONObject json = new JSONObject(data);
                        String msg = CommonUtils.getJsonValue(json, "Message", "");
                        openSnackbar(msg, null, GradeSettingActivity.this);

                    } catch (JSONException e) {
                        openSnackbar(getString(R.string.text_alert_21), null, GradeSettingActivity.this);
                        e.printStackTrace();
                    }
                    return;
                }

                try {
                    JSONObject json = new JSONObject(data);
                    int code = CommonUtils.getJsonValue(json, "code", 0);
                    if ( code == 200 ) {
                        // Sets the social auto-login flag and fills LOGIN_DAO, taking the email
                        // from the sign-up fields rather than the reply.
                        mShared.savePreferences("SPC_AUTO_SOCIAL_LOGIN", true);
                        DataShareUtils.shared().LOGIN_DAO.user_mail = DataShareUtils.TEMP_JOIN_SOCIAL_EMAIL;
                        DataShareUtils.shared().LOGIN_DAO.token = CommonUtils.getJsonValue(json, "token", "");
                        DataShareUtils.shared().LOGIN_DAO.token_expires = CommonUtils.getJsonValue(json, "token_expires", "");
                        DataShareUtils.shared().LOGIN_DAO.user_seq = CommonUtils.getJsonValue(json, "user_seq", "");
                        DataShareUtils.shared().LOGIN_DAO.user_name = CommonUtils.getJsonValue(json, "user_name", "");

                        try {
                            requestProfileData();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Any code other than 200 shows the generic text_alert_21 string.
                        openSnackbar(getString(R.string.text_alert_21), null, GradeSettingActivity.this);
                    }

                } catch (JSONException e) {
                    openSnackbar(getString(R.string.text_alert_21), null, GradeSettingActivity.this);
                    e.printStackTrace();
                }

            }
        }, "/auth/social/login.do", HttpBaseService.getJsonString(params));

    }

    /**
     * Fetches /mykokoa/main.do with user_seq and token from LOGIN_DAO, so it must run after a
     * login has filled them. It never shows the dialog itself; it only hides the one a login step
     * left open.
     */
    private void requestProfileData() {

        if ( !mConnection.isConnectingToInternet() ) {
            hiddenLoadingDialog();
            openSnackbar(getString(R.string.text_alert_3), null, GradeSettingActivity.this);
            return;
        }

        Http http = new Http();
        HashMap<String, Object> params = new HashMap();
        params.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        params.put("token", DataShareUtils.shared().LOGIN_DAO.token);

        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int code) {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail ----->" + code);
            }

            @Override
            public void onRequestSuccess(String result) {
                hiddenLoadingDialog();
                String data = result.replace(" }", "}");
                CommonUtils.log("onRequestSuccess ----->" + data);
                // There is no isErrorReply check here; a reply without a "map" object throws
                // JSONException and shows text_alert_21.
                try {
                    JSONObject root = new JSONObject(data);
                    JSONObject json = root.getJSONObject("map");

                    // Missing keys fall back to "-" for the name, 0 for the number fields and ""
                    // for the text fields.
                    String name = CommonUtils.getJsonValue(json, "user_name", "-");
                    DataShareUtils.shared().LOGIN_DAO.user_name = name;
                    int value = CommonUtils.getJsonValue(json, "user_wallet", 0);
                    DataShareUtils.shared().LOGIN_DAO.userWallet = value;
                    value = CommonUtils.getJsonValue(json, "my_word", 0);
                    DataShareUtils.shared().LOGIN_DAO.myWord = value;
                    value = CommonUtils.getJsonValue(json, "my_writing", 0);
                    DataShareUtils.shared().LOGIN_DAO.myWriting = value;

                    value = CommonUtils.getJsonValue(json, "language_code", 0);
                    DataShareUtils.shared().LOGIN_DAO.language_code = value;
                    String text = CommonUtils.getJsonValue(json, "language_name", "");
                    DataShareUtils.shared().LOGIN_DAO.languageName = text;
                    value = CommonUtils.getJsonValue(json, "nation_code", 0);
                    DataShareUtils.shared().LOGIN_DAO.nation_code = value;
                    // A non-empty grade is lowercased, e.g. "B" is stored as "b"; an empty value
                    // is stored as it is.
                    text = CommonUtils.getJsonValue(json, "grade", "");
                    if ( text != null && !"".equals(text) ) {
                        text = text.toLowerCase();
                    }
                    DataShareUtils.shared().LOGIN_DAO.grade = text;
                    text = CommonUtils.getJsonValue(json, "is_topik_grade", "");
                    DataShareUtils.shared().LOGIN_DAO.is_topik_grade = text;
                    text = CommonUtils.getJsonValue(json, "user_level", "");
                    DataShareUtils.shared().LOGIN_DAO.user_level = text;
                    text = CommonUtils.getJsonValue(json, "topik_grade", "");
                    DataShareUtils.shared().LOGIN_DAO.topik_grade = text;
                    text = CommonUtils.getJsonValue(json, "organ_code", "");
                    DataShareUtils.shared().LOGIN_DAO.organ_code = text;
                    text = CommonUtils.getJsonValue(json, "organ_name", "");
                    DataShareUtils.shared().LOGIN_DAO.organ_name = text;
                    text = CommonUtils.getJsonValue(json, "student_number", "");
                    DataShareUtils.shared().LOGIN_DAO.student_number = text;


                    // The sign-up fields are cleared only at this point; if any earlier step fails
                    // they stay set, so pressing next again resends the same data.
                    DataShareUtils.TEMP_JOIN_EMAIL = "";
                    DataShareUtils.TEMP_JOIN_PASSWORD = "";
                    DataShareUtils.TEMP_USER_SEQ = "";
                    DataShareUtils.TEMP_JOIN_SOCIAL_EMAIL = "";
                    DataShareUtils.TEMP_JOIN_SOCIAL_ID = "";
                    DataShareUtils.TEMP_JOIN_SOCIAL_TYPE = "";
                    DataShareUtils.TEMP_USER_NAME = "";
                    DataShareUtils.TEMP_USER_IMAGE_FORMAT = "";
                    DataShareUtils.TEMP_USER_IMAGE_BITMAP = null;


                    // HomeActivity is started with FLAG_ACTIVITY_SINGLE_TOP, and then
                    // UIApplication.gotoHome is called with this activity.
                    Intent intent = new Intent();
                    intent.setClass(GradeSettingActivity.this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);

                    UIApplication.gotoHome(GradeSettingActivity.this);
                } catch (JSONException e) {
                    openSnackbar(getString(R.string.text_alert_21), null, GradeSettingActivity.this);
                    e.printStackTrace();
                }
            }
        }, "/mykokoa/main.do", HttpBaseService.getJsonString(params));

    }

    /**
     * Serves the pages from mFragments, so getCount is always the list size, which is two here.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentStatePagerAdapter calls this only when it has no saved fragment for the
         * position; otherwise instantiateItem below picks up the restored one.
         */
        @Override
        public Fragment getItem(int i) {
            return mFragments.get(i);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        // After a re-creation the pager shows the fragments restored from the saved state, not the
        // ones made in onCreate: the list keeps the ones it shows.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
            mFragments.set(position, fragment);
            return fragment;
        }

    }

}
