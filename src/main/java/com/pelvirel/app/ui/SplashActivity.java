/*
 * Runs the start-up screen. onCreate sets the language on first run and the cutout layout, makes
 * sure a Cache row exists and tries to fill its push token, prunes old audio, checks for root,
 * then goes through a permission request to checkUpdate. The version reply reaches RequestHandler,
 * which either offers a store update or continues to login() or the intro screen. login() sends
 * the saved credentials with the cached push token, fills the shared LOGIN_DAO and hands over to
 * requestProfileData, which completes LOGIN_DAO and starts HomeActivity. Realm access here goes
 * through the inherited mRealm, and mUIUpdater keeps looking for a token while the cached one is
 * empty.
 */
package com.pelvirel.app.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.BaseConst;
import com.pelvirel.app.base.UIApplication;
import com.pelvirel.app.base.dao.VersionDao;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.model.AudioFileModel;
import com.pelvirel.app.base.model.Cache;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.base.utils.GuideManager;
import com.pelvirel.app.base.utils.LocaleHelper;
import com.pelvirel.app.base.utils.UIUpdater;
import com.pelvirel.app.ui.home.HomeActivity;
import com.pelvirel.app.ui.member.IntroActivity;

import io.realm.RealmResults;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends BaseActivity {

    /**
     * Passed to requestPermissions with REQ_PERMISSION_CODE; the result callback for that code
     * continues to checkUpdate whatever was granted, so on N and above the version check waits for
     * this round trip.
     */
    private String[] reqPermissions = { "" };
    private final static int REQ_PERMISSION_CODE = 1;

    /**
     * Created while the activity is constructed, so it is bound to the main looper and
     * handleMessage runs on the UI thread.
     */
    private RequestHandler requestHandler = new RequestHandler();

    /**
     * Polls for a push token while the cached one is empty: onResume starts it, and it stops
     * itself after storing the first non-empty token, or onDestroy stops it.
     */
    private UIUpdater mUIUpdater = new UIUpdater(new Runnable() {

        @Override
        public void run() {

            String token = FirebaseInstanceId.getInstance().getToken();

            // A null token is turned into an empty string so the single check below covers both a
            // missing and an empty token.
            if(token == null){
                token = "";
            }

            if(!"".equals(token) ){

                // Stopped before writing so no later run repeats the write once a token has been
                // stored.
                mUIUpdater.stopUpdates();

                // Relies on onCreate having inserted a Cache row before onResume can start the
                // poller.
                Cache cache = mRealm.where(Cache.class).findFirst();
                mRealm.beginTransaction();
                cache.pushToken = token;
                mRealm.commitTransaction();
            }

        }
    }, 2000);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);

        DataShareUtils.APP_STARTED = true;

        GuideManager.getInstance().initialize(getApplicationContext());

        getHashKey();

        // On P and above the window draws into the display cutout and behind the status bar, with
        // a stable layout so content does not shift when the bars change.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){

            Window w=getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            w.setAttributes(lp);

            View decorView = w.getDecorView();
            int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOption);
        }

        String localeCode = "";

        // Only when no language has been saved: the device language picks one of the supported
        // codes, and any other language falls back to "en", so a device set to "fr" stores "en".
        if("".equals(LocaleHelper.getLanguage(getApplicationContext()))){

            String lan;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                lan = getCurrentLocale().getLanguage();
            }else{

                lan = getCurrentLocaleAllVersion().toString();
            }

            if("ko".equals(lan)){

                localeCode = "ko";
            }else if("ja".equals(lan)){

                localeCode = "ja";
            }else if("zh".equals(lan)){

                localeCode = "zh";
            }else if("vi".equals(lan)){

                localeCode = "vi";
            }else {

                localeCode = "en";
            }

            CommonUtils.log("기본 설정 언어: " + localeCode);
            LocaleHelper.setLocale(getApplicationContext(), localeCode);
        }

        if(mRealm == null){

            CommonUtils.log("@# NULLLLLLLLLLL");
        }

        // On first launch the row is inserted and then queried again, because insert does not hand
        // back a managed object and the transactions below need one.
        Cache cache = mRealm.where(Cache.class).findFirst();
        if(cache == null){

            mRealm.beginTransaction();
            mRealm.insert(new Cache());
            mRealm.commitTransaction();
            cache = mRealm.where(Cache.class).findFirst();
        }

        String token = "";

        // A stored token wins; otherwise the token is asked for now and stored only if non-empty.
        // If it is still empty, onResume starts mUIUpdater to keep trying.
        try{

            if(!"".equals(cache.pushToken)){

                token = cache.pushToken;
            }else{

                token = FirebaseInstanceId.getInstance().getToken();

                if(token == null){
                    token = "";
                }

                if(!"".equals(token) ){

                    mRealm.beginTransaction();
                    cache.pushToken = token;
                    mRealm.commitTransaction();
                }
            }
        }catch (Exception e){

            e.printStackTrace();
        }

        CommonUtils.log("token: " + token);

        // checkRooting only shows a message whose action finishes the activity, so the audio
        // cleanup and permission step still run on a rooted device until that action is taken.
        checkRooting();

        audioFileCheck();

        checkPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onCreate has already ensured a Cache row, so the query here finds one; an empty token
        // starts the poller.
        Cache cache = mRealm.where(Cache.class).findFirst();
        if("".equals(cache.pushToken) ){
            mUIUpdater.startUpdates();
        }
    }

    @Override
    protected void onDestroy() {
        // mRealm is closed at destroy, so the wait for the push token ends with the screen; a token
        // that comes later is stored by the push service.
        mUIUpdater.stopUpdates();
        super.onDestroy();
    }

    /**
     * Removes downloaded audio older than 30 days together with its AudioFileModel record. For
     * each stale record it creates the folder chain if missing, picks the topik or basic subfolder
     * by file_type, deletes the matching file if present, and deletes the record in its own
     * transaction.
     */
    private void audioFileCheck(){

        RealmResults<AudioFileModel> list = mRealm.where(AudioFileModel.class).findAll();
        long ts, today;

        today = System.currentTimeMillis();

        for(AudioFileModel model : list){

            ts = model.file_ts;
            // Whole days since download, truncated: 24*60*60*1000 is 86,400,000 ms, so an age of
            // 30.9 days gives 30 and is kept, while 31.2 days gives 31 and is removed.
            long dfDay = (today - ts) / (24*60*60*1000);

            if(dfDay > 30){

                String path = getFilesDir().getAbsolutePath();
                File parentFolder = new File(path, "iirkokoa");

                try{

                    // mkdir makes one level at a time, which is why iirkokoa, then audio, then the
                    // type subfolder are each created in turn.
                    if(!parentFolder.exists()){
                        parentFolder.mkdir();
                    }
                }catch (Exception e){

                    e.printStackTrace();
                }

                File audioFolder = new File(path, "iirkokoa/audio/");

                try{

                    if(!audioFolder.exists()){
                        audioFolder.mkdir();
                    }
                }catch (Exception e){

                    e.printStackTrace();
                }

                File child;

                // "T" selects the topik folder; any other value, null included, selects basic.
                if("T".equals(model.file_type)){

                    child = new File(audioFolder, "topik/");
                }else{

                    child = new File(audioFolder, "basic/");
                }

                try{

                    if(!child.exists()){
                        child.mkdir();
                    }

                }catch (Exception e){

                    e.printStackTrace();
                }

                String[] files = CommonUtils.getFileList(child.getAbsolutePath());
                File file = null;

                // A listed name only has to contain file_name to count as found, but the File is
                // then built from file_name itself; with no match, file stays null and nothing is
                // deleted from disk.
                for(String f : files){

                    if(f.contains(model.file_name)){

                        file = new File(child, model.file_name);
                        break;
                    }
                }


                if(file != null && file.exists()){

                    file.delete();
                }

                CommonUtils.log(" - audiofile remove - : " + model.file_name + "/" + model.file_type + "/" + dfDay);

                // The record is deleted even when no file was found, so a stale entry is handled
                // once and not met again on the next launch.
                mRealm.beginTransaction();
                model.deleteFromRealm();
                mRealm.commitTransaction();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any result for this request code, granted or not, moves on to the version check.
        switch (requestCode) {

            case REQ_PERMISSION_CODE:

                checkUpdate();
                break;

        }
    }

    /**
     * Treats the device as rooted if the su command can be started; only when that fails does the
     * result of checkRootingFiles over RootFilesPath decide.
     */
    private void checkRooting(){

        boolean isRootingFlag = false;

        try{

            // exec throws when su cannot be run, which leaves the flag false.
            Runtime.getRuntime().exec("su");
            isRootingFlag = true;
        }catch(Exception e){

        }

        if(!isRootingFlag){

            isRootingFlag = checkRootingFiles(createFiles(RootFilesPath));
            CommonUtils.log(" isRootingFlag : " + isRootingFlag);
        }

        if(isRootingFlag){
            CommonUtils.log("루팅된 폰은 사용할 수 없습니다.");

            String message = getString(R.string.text_alert_2);
            openSnackbar(message, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finish();
                }
            }, this);
        }
    }

    /**
     * Below N the version check starts at once; from N on it waits for onRequestPermissionsResult.
     */
    private void checkPermission() {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){

            requestPermissions(reqPermissions, REQ_PERMISSION_CODE);
        }else{

            checkUpdate();
        }
    }

    /**
     * Handles message 100 sent by checkUpdate, whose obj is the Retrofit Response for the version
     * request. Any exception on that path, such as a null body from an error response or a version
     * part that is not a number, shows a message whose action finishes the activity.
     */
    private class RequestHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // The loading dialog is hidden for every message, before its code is examined.
            hiddenLoadingDialog();

            switch (msg.what){

                case 100:

                    try{

                        Response<VersionDao>response = (Response<VersionDao>) msg.obj;
                        VersionDao vDao = response.body();

                        String serverVersion = vDao.serverVersion;

                        CommonUtils.log("서버 앱 버전: " + serverVersion);

                        // Versions are compared part by part as integers; the first part that differs decides
                        String[] sParts = serverVersion.split("\\.");
                        String appVersion = CommonUtils.getAppVersionName(getApplicationContext());
                        String[] parts = appVersion.split("\\.");
                        // Example: server "1.10.0" against app "1.9.5" stops at the second part,
                        // 10 > 9, and offers an update; server "2.1" against app "2" compares 1
                        // with a missing part taken as 0 and also updates; server "1.2" against
                        // app "1.2.3" ends equal, as extra app parts are never read, so there is
                        // no update.
                        int sVersion = 0, version = 0;
                        for(int i = 0; i < sParts.length && sVersion == version; i++){
                            sVersion = Integer.parseInt(sParts[i]);
                            version = i < parts.length ? Integer.parseInt(parts[i]) : 0;
                        }

                        CommonUtils.log("로컬 앱 버전: " + appVersion);

                        // Only a strictly newer server version blocks start-up; its action
                        // dismisses the message and opens the store page through update().
                        if(sVersion > version){

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    String message = getString(R.string.text_alert_6);
                                    openSnackbar(message, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            SplashActivity.this.messageSnackbar.dismiss();
                                            update();
                                        }
                                    }, SplashActivity.this);

                                }
                            });

                        }else{

                            // An equal or older server version continues: with auto-login saved
                            // the stored credentials are sent, otherwise the intro screen opens.
                            if(mShared.getPreferences("SPC_AUTO_LOGIN", false)){

                                login();
                            }else{

                                goLoginPage();
                            }
                        }
                    }catch (Exception e){

                        String message = getString(R.string.text_alert_21);
                        openSnackbar(message, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                finish();
                            }
                        }, SplashActivity.this);
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Opens IntroActivity after a 2000 ms delay and finishes the splash; the fade transition is
     * set after finish so it applies to that switch.
     */
    private void goLoginPage(){

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), IntroActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {

                    overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
                }
            }
        }, 2*1000);
    }

    private void checkUpdate(){

        // Without a connection only a message is shown and start-up stops here, with no retry from
        // this screen.
        if(!mConnection.isConnectingToInternet()){

            String message = getString(R.string.text_alert_3);
            openSnackbar(message, null, this);
            return;
        }else{
            try{

                showLoadingDialog();

                HashMap<String, String> params = new HashMap<String, String>();
                // The request carries only the OS code, and its reply is read as VersionDao.
                params.put("osCode", BaseConst.APP_OS_CODE);

                Http.init(HttpBaseService.TYPE.POST).appVersion(BaseConst.server("https://api.example"), params).enqueue(new Callback<VersionDao>() {
                    @Override
                    public void onResponse(Call<VersionDao> call, Response<VersionDao> response) {

                        // Every HTTP response, including an error status, is forwarded as message
                        // 100; RequestHandler decides what it means.
                        Message msg = new Message();
                        msg.obj = response;
                        msg.what = 100;
                        requestHandler.sendMessage(msg);

                        hiddenLoadingDialog();
                    }

                    @Override
                    public void onFailure(Call<VersionDao> call, Throwable t) {

                        t.printStackTrace();
                        hiddenLoadingDialog();

                        // A network failure shows a message with no action, leaving the user on
                        // this screen.
                        String message = getString(R.string.text_alert_4);
                        openSnackbar(message, null, SplashActivity.this);
                    }
                });
            }catch (Exception e){

                CommonUtils.log("Request Exception : " + e.getMessage());
                hiddenLoadingDialog();
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens this package's page through a market URI and finishes the splash either way; if no app
     * can take the intent, the exception is only printed.
     */
    private void update(){

        try {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);

        } catch (Exception e) {

            e.printStackTrace();
        }

        finish();
    }

    private void login(){

        // A saved email and password are required; if either is empty, all saved credentials are
        // cleared, auto-login is turned off and the intro screen opens without a request.
        if(!mConnection.isConnectingToInternet()){

            String message = getString(R.string.text_alert_3);
            openSnackbar(message, null, this);
            return;
        }else{

            String user_email = mShared.getPreferences("SPC_USER_EMAIL", "");
            String user_pw = mShared.getSecretPreferences("SPC_USER_PW");

            if("".equals(user_email) || "".equals(user_pw)){

                mShared.savePreferences("SPC_USER_EMAIL", "");
                mShared.savePreferences("SPC_USER_PW", "");
                mShared.savePreferences("SPC_AUTO_LOGIN", false);
                goLoginPage();
                return;
            }

            showLoadingDialog();

            Http http = new Http();

            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            paramsMap.put("user_email", mShared.getPreferences("SPC_USER_EMAIL", ""));
            paramsMap.put("user_password", user_pw);
            // The push token cached in Realm is sent with the credentials, so the server gets
            // whatever token onCreate or the poller has stored by now.
            paramsMap.put("device_token", mRealm.where(Cache.class).findFirst().pushToken);

            http.requestDataWithLaw(new RequestListener() {

                @Override
                public void onRequestFail() {

                    hiddenLoadingDialog();
                    String message = getString(R.string.text_alert_21);
                    openSnackbar(message, null, SplashActivity.this);
                    CommonUtils.log("onRequestFail");
                }

                @Override
                public void onRequestFail(int responseCode) {

                    hiddenLoadingDialog();
                    String message = getString(R.string.text_alert_21);
                    openSnackbar(message, null, SplashActivity.this);
                    CommonUtils.log("onRequestFail ----->" + responseCode);
                }

                @Override
                public void onRequestSuccess(String response) {

                    // A space before a closing brace is removed before the text is checked and
                    // parsed, so " }" becomes "}".
                    String result = response.replace(" }", "}");
                    CommonUtils.log("onRequestSuccess");

                    // For an error reply the server's Message is shown and the saved credentials
                    // are kept; only if that reply cannot be parsed are they cleared, when the
                    // user takes the message's action.
                    if(CommonUtils.isErrorReply(result)){

                        hiddenLoadingDialog();

                        try{

                            JSONObject object = new JSONObject(result);
                            String message = CommonUtils.getJsonValue(object, "Message", "");
                            openSnackbar(message, null, SplashActivity.this);
                        }catch (JSONException e){

                            e.printStackTrace();

                            String message = getString(R.string.text_alert_21);
                            openSnackbar(message, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    mShared.savePreferences("SPC_USER_EMAIL", "");
                                    mShared.savePreferences("SPC_USER_PW", "");
                                    mShared.savePreferences("SPC_AUTO_LOGIN", false);

                                    goLoginPage();
                                }
                            }, SplashActivity.this);
                            return;
                        }

                        return;
                    }

                    try {

                        JSONObject object = new JSONObject(result);
                        int code = CommonUtils.getJsonValue(object, "code", 0);

                        // Code 200 fills the shared LOGIN_DAO, turns auto-login on and leaves the
                        // loading dialog up; requestProfileData hides it on each of its outcomes.
                        if(code == 200){

                            DataShareUtils.shared().LOGIN_DAO.user_mail = mShared.getPreferences("SPC_USER_EMAIL", "");
                            DataShareUtils.shared().LOGIN_DAO.token = CommonUtils.getJsonValue(object, "token", "");
                            DataShareUtils.shared().LOGIN_DAO.token_expires = CommonUtils.getJsonValue(object, "token_expires", "");
                            DataShareUtils.shared().LOGIN_DAO.user_seq = CommonUtils.getJsonValue(object, "user_seq", "");
                            DataShareUtils.shared().LOGIN_DAO.user_name = CommonUtils.getJsonValue(object, "user_name", "");
                            DataShareUtils.shared().LOGIN_DAO.image_url = CommonUtils.getJsonValue(object, "image_url", "");

                            mShared.savePreferences("SPC_AUTO_LOGIN", true);

                            try{

                                requestProfileData();
                            }catch (Exception e){

                                hiddenLoadingDialog();
                                e.printStackTrace();
                            }
                            return;
                        }else {

                            // Any other code shows a message whose action forgets the saved
                            // credentials and returns to the intro screen.
                            hiddenLoadingDialog();
                            String message = getString(R.string.text_alert_20);
                            openSnackbar(message, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    mShared.savePreferences("SPC_AUTO_LOGIN", false);
                                    mShared.savePreferences("SPC_USER_EMAIL", "");
                                    mShared.savePreferences("SPC_USER_PW", "");
                                    goLoginPage();
                                }
                            }, SplashActivity.this);
                        }
                    } catch (JSONException e) {

                        // A reply that is not valid JSON is handled like a rejected login.
                        hiddenLoadingDialog();
                        String message = getString(R.string.text_alert_21);
                        openSnackbar(message, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                mShared.savePreferences("SPC_USER_EMAIL", "");
                                mShared.savePreferences("SPC_USER_PW", "");
                                mShared.savePreferences("SPC_AUTO_LOGIN", false);
                                goLoginPage();
                            }
                        }, SplashActivity.this);
                        e.printStackTrace();
                    }
                }

            }, "/auth/login.do", HttpBaseService.getJsonString(paramsMap));
        }
    }

    /**
     * Fetches the profile with the user_seq and token that login stored in LOGIN_DAO, copies the
     * fields of the reply's map object into LOGIN_DAO, then starts HomeActivity and calls
     * UIApplication.gotoHome. Missing fields take defaults: "-" for user_name, 0 for numbers and
     * an empty string for the rest.
     */
    private void requestProfileData(){

        if(!mConnection.isConnectingToInternet()){

            hiddenLoadingDialog();
            String message = getString(R.string.text_alert_3);
            openSnackbar(message, null, this);
            return;
        }

        Http http = new Http();

        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        paramsMap.put("token", DataShareUtils.shared().LOGIN_DAO.token);

        // A failed profile request is told, and its action leads to the login page.
        final View.OnClickListener goLogin = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                goLoginPage();
            }
        };

        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {

                hiddenLoadingDialog();
                openSnackbar(getString(R.string.text_alert_21), goLogin, SplashActivity.this);
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int responseCode) {

                hiddenLoadingDialog();
                openSnackbar(getString(R.string.text_alert_21), goLogin, SplashActivity.this);
                CommonUtils.log("onRequestFail ----->" + responseCode);
            }

            @Override
            public void onRequestSuccess(String response) {

                hiddenLoadingDialog();
                String result = response.replace(" }", "}");
                CommonUtils.log("onRequestSuccess ----->" + result);

                try {

                    JSONObject object = new JSONObject(result);
                    // Profile fields sit under the map key; a reply without it throws
                    // JSONException and ends in the goLogin message.
                    object = object.getJSONObject("map");

                    String user_name = CommonUtils.getJsonValue(object, "user_name", "-");
                    DataShareUtils.shared().LOGIN_DAO.user_name = user_name;

                    int user_wallet = CommonUtils.getJsonValue(object, "user_wallet", 0);
                    DataShareUtils.shared().LOGIN_DAO.userWallet = user_wallet;

                    int my_word = CommonUtils.getJsonValue(object, "my_word", 0);
                    DataShareUtils.shared().LOGIN_DAO.myWord = my_word;

                    int my_writing = CommonUtils.getJsonValue(object, "my_writing", 0);
                    DataShareUtils.shared().LOGIN_DAO.myWriting = my_writing;

                    int language_code = CommonUtils.getJsonValue(object, "language_code", 0);
                    DataShareUtils.shared().LOGIN_DAO.language_code = language_code;

                    String language_name = CommonUtils.getJsonValue(object, "language_name", "");
                    DataShareUtils.shared().LOGIN_DAO.languageName = language_name;

                    int nation_code = CommonUtils.getJsonValue(object, "nation_code", 0);
                    DataShareUtils.shared().LOGIN_DAO.nation_code = nation_code;

                    String grade = CommonUtils.getJsonValue(object, "grade", "");

                    // grade is lowercased when present, so "A" is stored as "a"; an empty grade is
                    // stored as is.
                    if(grade != null && !"".equals(grade)){

                        grade = grade.toLowerCase();
                    }

                    DataShareUtils.shared().LOGIN_DAO.grade = grade;

                    String is_topik_grade = CommonUtils.getJsonValue(object, "is_topik_grade", "");
                    DataShareUtils.shared().LOGIN_DAO.is_topik_grade = is_topik_grade;

                    String user_level = CommonUtils.getJsonValue(object, "user_level", "");
                    DataShareUtils.shared().LOGIN_DAO.user_level = user_level;

                    String topik_grade = CommonUtils.getJsonValue(object, "topik_grade", "");
                    DataShareUtils.shared().LOGIN_DAO.topik_grade = topik_grade;

                    String organ_code = CommonUtils.getJsonValue(object, "organ_code", "");
                    DataShareUtils.shared().LOGIN_DAO.organ_code = organ_code;

                    String organ_name = CommonUtils.getJsonValue(object, "organ_name", "");
                    DataShareUtils.shared().LOGIN_DAO.organ_name = organ_name;

                    String student_number = CommonUtils.getJsonValue(object, "student_number", "");
                    DataShareUtils.shared().LOGIN_DAO.student_number = student_number;

                    Intent intent = new Intent();
                    intent.setClass(SplashActivity.this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);

                    UIApplication.gotoHome(SplashActivity.this);
                } catch (JSONException e) {

                    openSnackbar(getString(R.string.text_alert_21), goLogin, SplashActivity.this);
                    CommonUtils.log("@# EEE : " + e.getMessage());
                    e.printStackTrace();
                }
            }

        }, "/mykokoa/main.do", HttpBaseService.getJsonString(paramsMap));
    }

    /**
     * Logs the Base64 form of a SHA digest of each signing certificate of this package under the
     * tag KeyHash; it changes no state.
     */
    private void getHashKey(){

        PackageInfo packageInfo = null;

        try {

            packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        if (packageInfo == null){

            Log.e("KeyHash", "KeyHash:null");
        }

        for (Signature signature : packageInfo.signatures) {

            try {

                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash", "HashKey @# >>>" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            } catch (NoSuchAlgorithmException e) {

                Log.e("KeyHash", "Unable to get MessageDigest. signature=" + signature, e);
            }
        }
    }
}
