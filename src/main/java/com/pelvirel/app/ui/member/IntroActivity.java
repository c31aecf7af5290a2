/*
 * Runs the entry screen: it opens the join or login screens, or signs in through Facebook or
 * Google and then logs into the app's server with that social account. A SignIn object held in
 * mSignin does the provider step and reports back through mLoginCallBack, which calls socialLogin;
 * a 200 reply stores the session in DataShareUtils.shared().LOGIN_DAO and chains to
 * requestProfileData, which fills the profile and opens HomeActivity. A 401 reply sends the user
 * to JoinForSocialActivity instead. After a successful server login a saved preference makes later
 * launches try a silent sign-in with the stored provider.
 */
package com.pelvirel.app.ui.member;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelvirel.app.R;
import com.pelvirel.app.auth.AuthDefine;
import com.pelvirel.app.auth.SignIn;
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

public class IntroActivity extends BaseActivity {

    /**
     * Sign-in object for the provider last chosen; replaced on each button tap and read by the
     * login callback, the server reply handlers and onActivityResult.
     */
    public SignIn mSignin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.log(this.getClass());
        // Assigned before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        START_ANIMATION = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_intro);

        Button btn_wechat = (Button) findViewById(R.id.btn_wechat);//wechat
        Button btn_facebook = (Button) findViewById(R.id.btn_facebook);//facebook
        Button btn_google = (Button) findViewById(R.id.btn_google);//google
        LinearLayout ll_join = (LinearLayout) findViewById(R.id.ll_join);//join
        LinearLayout ll_login = (LinearLayout) findViewById(R.id.ll_login);//login

        //wechat
        btn_wechat.setOnClickListener(view -> CommonUtils.log("@# Click WeChat"));
        //facebook
        btn_facebook.setOnClickListener(view -> {
            // Each tap builds a fresh SignIn for the provider, wired to mLoginCallBack, and starts
            // the interactive sign-in.
            mSignin = SignIn.getSignInstance(AuthDefine.AUTH_TYPE.FACEBOOK,IntroActivity.this,mLoginCallBack);
            mSignin.signIn();
        });
        //google
        btn_google.setOnClickListener(view -> {
            mSignin = SignIn.getSignInstance(AuthDefine.AUTH_TYPE.GOOGLE,IntroActivity.this,mLoginCallBack);
            mSignin.signIn();
        });
        //join
        ll_join.setOnClickListener(view -> {
            try {
                Intent intent = new Intent();
                intent.setClass(IntroActivity.this, JoinActivity.class);
                // FLAG_ACTIVITY_SINGLE_TOP keeps a second copy from being launched when that
                // screen is already on top of the stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }catch(Exception e){
                e.printStackTrace();
            }
        });
        //login
        ll_login.setOnClickListener(view -> {
            try {
                Intent intent = new Intent();
                intent.setClass(IntroActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }catch(Exception e){
                e.printStackTrace();
            }
        });

        // The flag is saved only after a 200 server login, so a first launch skips this.
        // getSignInstance can give null for the stored provider, hence the check before
        // silentLogin, which reports through the same callback.
        if(mShared.getPreferences("SPC_AUTO_SOCIAL_LOGIN", false)){
            mSignin = SignIn.getSignInstance(SignIn.getSelectedSignIn(IntroActivity.this),IntroActivity.this,mLoginCallBack);
            if(mSignin != null) mSignin.silentLogin();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result, whatever its request code, is passed on to the current sign-in
        // object when one exists.
        if(mSignin != null) mSignin.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Built as a field initializer, so it exists before onCreate hands it to SignIn even though it
     * is declared later. Only LOGIN_SUCCESS is acted on; the provider's enum name is lowercased,
     * so GOOGLE becomes "google".
     */
    public AuthDefine.LoginCallBack mLoginCallBack = new AuthDefine.LoginCallBack() {
        @Override
        public void onLoginResult(AuthDefine.LOGIN_CALLBACK_STATUS status) {
            if(AuthDefine.LOGIN_CALLBACK_STATUS.LOGIN_SUCCESS.equals(status)){
                socialLogin(mSignin.getId(), SignIn.getSelectedSignIn(IntroActivity.this).name().toLowerCase());
            }
        }
    };
    /**
     * Logs into the server with the provider id sent as social_code. The loading dialog shown here
     * is hidden when any reply or failure arrives.
     */
    private void socialLogin(String social_code, String social_type){
        if(!mConnection.isConnectingToInternet()){
            openSnackbar(getString(R.string.text_alert_3),null,IntroActivity.this);
            return;
        }
        showLoadingDialog();

        Http http = new Http();
        HashMap<String,Object> params = new HashMap<>();
        params.put("social_code", social_code);
        params.put("social_type", social_type.toLowerCase());
        // The device token comes from the first Cache row in Realm and is sent with each social
        // login.
        params.put("device_token", mRealm.where(Cache.class).findFirst().pushToken);

        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                hiddenLoadingDialog();
                CommonUtils.log( "onRequestFail");
            }

            @Override
            public void onRequestFail(int serverError) {
                hiddenLoadingDialog();
                CommonUtils.log( "onRequestFail ----->" + serverError);
            }

            @Override
            public void onRequestSuccess(String result) {
                hiddenLoadingDialog();
                // Drops a space before "}" before parsing; escapes and the quotes next to braces
                // inside values are kept.
                result = result.replace(" }", "}");
                CommonUtils.log( "onRequestSuccess ----->" + result);

                // A reply with an "error" key is the server's error reply, and its Message field
                // is shown.
                if(CommonUtils.isErrorReply(result)){
                    try {
                        JSONObject jsonRootObject = new JSONObject(result);
                        String message = CommonUtils.getJsonValue(jsonRootObject, "Message", "");
                        openSnackbar(message,null,IntroActivity.this);
                    } catch (JSONException e) {
                        openSnackbar(getString(R.string.text_alert_21),null, IntroActivity.this);
                        e.printStackTrace();
                    }

                }else{

                    try {
                        JSONObject jsonRootObject = new JSONObject(result);
                        int code = CommonUtils.getJsonValue(jsonRootObject, "code", 0);
                        if(code == 200){
                            // Saved before the profile request, so later launches try a silent
                            // sign-in even if that request fails.
                            mShared.savePreferences("SPC_AUTO_SOCIAL_LOGIN", true);

                            // Session values from this reply go into the shared LOGIN_DAO;
                            // requestProfileData reads user_seq and token back from there, so they
                            // must be set before it runs.
                            DataShareUtils.shared().LOGIN_DAO.user_mail = mSignin.getMail();
                            DataShareUtils.shared().LOGIN_DAO.token = CommonUtils.getJsonValue(jsonRootObject, "token", "");
                            DataShareUtils.shared().LOGIN_DAO.token_expires = CommonUtils.getJsonValue(jsonRootObject, "token_expires", "");
                            DataShareUtils.shared().LOGIN_DAO.user_seq = CommonUtils.getJsonValue(jsonRootObject, "user_seq", "");
                            DataShareUtils.shared().LOGIN_DAO.user_name = CommonUtils.getJsonValue(jsonRootObject, "user_name", "");
                            DataShareUtils.shared().LOGIN_DAO.image_url = CommonUtils.getJsonValue(jsonRootObject, "image_url", "");


                            // Any exception thrown while starting the profile request is only
                            // logged, and the user stays on this screen.
                            try{requestProfileData();
                            }catch(Exception e){e.printStackTrace();}

                        }else if(code == 401){
                            // The join screen receives the social account through these static
                            // fields; the type here is the upper-case enum name, unlike the
                            // lowercased social_type sent to the server.
                            DataShareUtils.TEMP_JOIN_SOCIAL_EMAIL = mSignin.getMail();
                            DataShareUtils.TEMP_JOIN_SOCIAL_ID = mSignin.getId();
                            DataShareUtils.TEMP_JOIN_SOCIAL_TYPE = SignIn.getSelectedSignIn(IntroActivity.this).name();
                            Intent intent = new Intent();
                            intent.setClass(IntroActivity.this, JoinForSocialActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        }else{
                            // Any code other than 200 or 401 gets the generic error text.
                            openSnackbar(getString(R.string.text_alert_21),null, IntroActivity.this);
                        }

                    } catch (JSONException e) {
                        openSnackbar(getString(R.string.text_alert_21),null, IntroActivity.this);
                        e.printStackTrace();
                    }
                }
            }
        }, "/auth/social/login.do",   HttpBaseService.getJsonString(params));
    }

    //내정보
    private void requestProfileData(){
        // No loading dialog is shown for this request; the one from socialLogin was already hidden
        // when its reply arrived, and each exit here hides it again.
        if(!mConnection.isConnectingToInternet()){
            hiddenLoadingDialog();
            openSnackbar(getString(R.string.text_alert_3),null,IntroActivity.this);
            return;
        }

        Http http = new Http();
        HashMap<String,Object> params = new HashMap<>();
        // Identifies the user with the user_seq and token stored by socialLogin's 200 branch.
        params.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        params.put("token",DataShareUtils.shared().LOGIN_DAO.token);

        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                hiddenLoadingDialog();
                CommonUtils.log( "onRequestFail");
            }

            @Override
            public void onRequestFail(int serverError) {
                hiddenLoadingDialog();
                CommonUtils.log( "onRequestFail ----->" + serverError);
            }

            @Override
            public void onRequestSuccess(String result) {
                hiddenLoadingDialog();
                result = result.replace(" }", "}");
                CommonUtils.log( "onRequestSuccess ----->" + result);

                try {
                    JSONObject jsonRootObject = new JSONObject(result);
                    // getJSONObject throws when "map" is missing; the catch tells the error, and the
                    // user stays on this screen.
                    JSONObject jsonInfo = jsonRootObject.getJSONObject("map");
                    // Profile fields come from the "map" object, and each read passes its own
                    // default, such as "-" for user_name and 0 for the counters.
                    DataShareUtils.shared().LOGIN_DAO.user_name = CommonUtils.getJsonValue(jsonInfo,"user_name","-");
                    DataShareUtils.shared().LOGIN_DAO.userWallet = CommonUtils.getJsonValue(jsonInfo,"user_wallet",0);
                    DataShareUtils.shared().LOGIN_DAO.myWord      = CommonUtils.getJsonValue(jsonInfo,"my_word",0);
                    DataShareUtils.shared().LOGIN_DAO.myWriting   = CommonUtils.getJsonValue(jsonInfo,"my_writing",0);
                    DataShareUtils.shared().LOGIN_DAO.language_code = CommonUtils.getJsonValue(jsonInfo,"language_code", 0);
                    DataShareUtils.shared().LOGIN_DAO.languageName = CommonUtils.getJsonValue(jsonInfo,"language_name", "");

                    //국가코드
                    DataShareUtils.shared().LOGIN_DAO.nation_code = CommonUtils.getJsonValue(jsonInfo,"nation_code", 0);
                    //토픽급수
                    String grade = CommonUtils.getJsonValue(jsonInfo,"grade", "");
                    // Non-empty grades are stored lowercased; an empty value is stored unchanged.
                    if(grade != null && !"".equals(grade))
                        grade = grade.toLowerCase();
                    DataShareUtils.shared().LOGIN_DAO.grade = grade;

                    DataShareUtils.shared().LOGIN_DAO.is_topik_grade = CommonUtils.getJsonValue(jsonInfo,"is_topik_grade", "");
                    DataShareUtils.shared().LOGIN_DAO.user_level = CommonUtils.getJsonValue(jsonInfo,"user_level", "");
                    DataShareUtils.shared().LOGIN_DAO.topik_grade = CommonUtils.getJsonValue(jsonInfo,"topik_grade", "");

                    //기관코드
                    DataShareUtils.shared().LOGIN_DAO.organ_code = CommonUtils.getJsonValue(jsonInfo,"organ_code", "");
                    //기관명.
                    DataShareUtils.shared().LOGIN_DAO.organ_name = CommonUtils.getJsonValue(jsonInfo,"organ_name", "");
                    //학번.
                    DataShareUtils.shared().LOGIN_DAO.student_number = CommonUtils.getJsonValue(jsonInfo,"student_number", "");

                    // HomeActivity is started first, and UIApplication.gotoHome is then called
                    // with this activity.
                    Intent intent = new Intent();
                    intent.setClass(IntroActivity.this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    UIApplication.gotoHome(IntroActivity.this);
                } catch (JSONException e) {
                    openSnackbar(getString(R.string.text_alert_21),null, IntroActivity.this);
                    e.printStackTrace();
                }
            }
        }, "/mykokoa/main.do",     HttpBaseService.getJsonString(params));
    }
}
