/*
 * Serves as the base screen that the app's activities extend. On create it registers itself in
 * UIApplication.activityList and sets up shared preferences, connectivity detection, a Realm
 * instance and a Calendar seeded from optional intent extras. On destroy it dismisses its popups,
 * hides the loading dialog and closes Realm. Between onResume and onPause, unless mIsSplash is
 * set, an EventReceiver listens on the LocalEventBus for CommonEvent, so an unauthorized event
 * offers a snackbar leading to globalLogout and a logout event restarts the app. The remaining
 * helpers cover popups, snackbars, toasts, the keyboard, root files, locale, cursor color and
 * logout, and each popup helper dismisses the previous popup of its kind before creating a new
 * one.
 */
package com.pelvirel.app.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvirel.app.R;
import com.pelvirel.app.auth.AuthDefine;
import com.pelvirel.app.auth.SignIn;
import com.pelvirel.app.base.dao.CommonItemDao;
import com.pelvirel.app.base.dao.LoginItemDao;
import com.pelvirel.app.base.dialog.AlertPopup;
import com.pelvirel.app.base.dialog.CustomPopup;
import com.pelvirel.app.base.dialog.LoadingDialog;
import com.pelvirel.app.base.dialog.SnackbarHelper;
import com.pelvirel.app.base.event.CommonEvent;
import com.pelvirel.app.base.event.LocalEventBus;
import com.pelvirel.app.base.event.LocalReceiver;
import com.pelvirel.app.base.listener.SelectListItemListener;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.ConnectionDetector;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.base.utils.LocaleHelper;
import com.pelvirel.app.base.utils.RealmUtils;
import com.pelvirel.app.base.utils.SharedPreferencesControl;

import io.realm.Realm;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Subclasses tune it through field initializers. A subclass's initializers run in the constructor,
 * before onCreate and onResume read START_ANIMATION and mIsSplash.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * When true, onResume skips subscribing mEventReceiver, while onPause still calls unsubscribe
     * for it.
     */
    protected boolean mIsSplash = false;
    protected String name = "";
    /**
     * True plays the window-in/out pair in onCreate and the window-close pair on back. False plays
     * nothing on create and the fade pair on back.
     */
    protected boolean START_ANIMATION = true;
    protected enum STATE {
        STATE_CREATE,
        STATE_RESUME,
        STATE_START,
        STATE_STOP,
        STATE_PAUSE,
        STATE_DESTORY
    }

    /**
     * Each lifecycle override assigns this before calling super, so inside a callback it already
     * names the stage being entered. onRestart leaves it unchanged.
     */
    protected STATE state = STATE.STATE_CREATE;

    protected boolean _closeflag = false;
    // 메시지를 받으면 종료 플래그를 초기화한다.
    protected Handler _close_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            _closeflag = false;
        }
    };

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On Android 8.0 (API 26) the request is dropped and the screen keeps its current
        // orientation. On other versions any exception from super is printed rather than thrown.
        try {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                super.setRequestedOrientation(requestedOrientation);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    protected String mCurrentActionTemporay = "";
    /**
     * These are static, so the first BaseActivity to run onCreate creates them and every later
     * instance reuses them. mShared keeps that first activity as the context passed to init.
     */
    protected static SharedPreferencesControl mShared = null;
    protected static ConnectionDetector mConnection = null;

    protected FragmentManager mFragmentManager = null;
    /**
     * Each activity opens its own Realm in initRealm and closes it in onDestroy. It stays null if
     * opening failed.
     */
    public Realm mRealm = null;
    public RealmUtils mRealmUtils = null;
    public CustomPopup mCustomPopup = null;
    protected AlertPopup mAlertPopup = null;
    /**
     * Built at the end of onCreate, subscribed in onResume and unsubscribed in onPause.
     */
    private EventReceiver mEventReceiver;


    protected boolean subscribe = true;
    /**
     * Starts at the current time, then year_, month_ and date_ extras, when present, overwrite
     * single fields.
     */
    protected Calendar mCalendar ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Registered before super.onCreate, so the activity is already in the list while the rest
        // of setup runs.
        UIApplication.activityList.add(BaseActivity.this);

        state = STATE.STATE_CREATE;
        super.onCreate(savedInstanceState);


        mFragmentManager = getSupportFragmentManager();

        // overridePendingTransition here sets the animation for this activity's own entrance.
        if (START_ANIMATION)
            overridePendingTransition(R.anim.anim_window_in, R.anim.anim_window_out);

        // Only the first activity initialises the shared preferences wrapper. Later ones see a
        // non-null field and skip it.
        if (mShared == null) {
            mShared = SharedPreferencesControl.shared();
            mShared.init(BaseActivity.this);
        }
        // If the constructor throws, the field stays null and the next activity's onCreate tries
        // again.
        if (mConnection == null) {
            try {
                mConnection = new ConnectionDetector(BaseActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        initRealm();

        mCalendar = Calendar.getInstance();

        // Calendar.MONTH is zero-based, so month_ 0 is the first month and 11 the twelfth. With
        // the default lenient Calendar, a date_ past the month's length rolls forward; for
        // example, month_ 1 with date_ 30 lands in the third month.
        if(getIntent().hasExtra("year_"))
            mCalendar.set(Calendar.YEAR, getIntent().getIntExtra("year_", 0));
        if(getIntent().hasExtra("month_"))
            mCalendar.set(Calendar.MONTH , getIntent().getIntExtra("month_", 0));
        if(getIntent().hasExtra("date_"))
            mCalendar.set( Calendar.DATE , getIntent().getIntExtra("date_", 0));

        // A non-null bundle means the system recreated this activity. Instead of restoring state,
        // it hands off to UIApplication.doRestart.
        if (savedInstanceState != null) {
            UIApplication.doRestart(BaseActivity.this);
        }

        mEventReceiver = new EventReceiver();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied here, before any resources load, so every string and layout this
        // activity reads follows LocaleHelper.setLocale.
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    protected void onResume() {
        state = STATE.STATE_RESUME;
        super.onResume();
        //풀스크린 및 관련 설정 수정
        fullScreen();
        // Subscribing in onResume and unsubscribing in onPause means only the foreground activity
        // reacts to CommonEvent.
        if (!mIsSplash)
            LocalEventBus.getInstance(getApplicationContext()).subscribe(CommonEvent.class, mEventReceiver);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onStart() {
        state = STATE.STATE_START;
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        state = STATE.STATE_STOP;
        super.onStop();
    }

    @Override
    protected void onPause() {
        state = STATE.STATE_PAUSE;
        super.onPause();
        // Called on every pause, even when mIsSplash skipped the subscription.
        LocalEventBus.getInstance(getApplicationContext()).unsubscribe(mEventReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {

        state = STATE.STATE_DESTORY;

        // Popups are dismissed while the window still exists, and Realm is closed before
        // super.onDestroy.
        if (mAlertPopup != null)
            mAlertPopup.dismiss();
        if (mCustomPopup != null)
            mCustomPopup.dismiss();
        // Hides the instance from LoadingDialog.shared(), the same object showLoadingDialog uses.
        LoadingDialog.shared().hideLoading();
        if (mRealm != null)
            mRealm.close();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition takes effect only right after finish(), so finish comes first,
        // and the keyboard is hidden for the view that still has focus.
        finish();
        this.hideSoftKeyboard(this.getCurrentFocus());
        if(!START_ANIMATION)
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        else
            overridePendingTransition(R.anim.anim_window_close_in, R.anim.anim_window_close_out);

    }

    /**
     * Empty hook that onResume calls every time. Subclasses override it to change window or system
     * UI flags.
     */
    protected void fullScreen() {

    }

    /**
     * A failure to open Realm is only logged, so mRealm and mRealmUtils may stay null afterwards.
     * onDestroy closes mRealm.
     */
    protected void initRealm() {

        try {
            mRealm = Realm.getDefaultInstance();
            mRealmUtils = RealmUtils.shared();
            mRealmUtils.init(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.log("@# REAL E : " + e.getMessage());
        }
    }

    /**
     * Holds the last snackbar, so openSnackbar and closeAllDialog can dismiss it before or instead
     * of showing another.
     */
    protected Snackbar messageSnackbar;

    /**
     * With a listener the snackbar stays until dismissed and carries an action labelled
     * text_com_1. Without one it shows for LENGTH_LONG. Either way it attaches to tactivity's
     * content view, which may differ from this activity.
     */
    public void openSnackbar(String message, final View.OnClickListener listener, Activity tactivity) {

        if (messageSnackbar != null)
            messageSnackbar.dismiss();
        if (listener != null) {
            messageSnackbar = Snackbar.make(tactivity.findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
            messageSnackbar
                    .setAction(getString(R.string.text_com_1), listener);
        } else
            messageSnackbar = Snackbar.make(tactivity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);

        messageSnackbar.getView().setBackgroundColor(SNACKBAR_BACKGROUND_COLOR);

        messageSnackbar.show();

    }

    /**
     * ARGB color whose alpha byte 0xbf is 191 of 255, so the gray background is about 75% opaque.
     */
    static private final int SNACKBAR_BACKGROUND_COLOR = 0xbf323232;

    protected final SnackbarHelper sackbarHelper = new SnackbarHelper();

    /**
     * 확인 alert
     *
     * @param message
     */

    protected void openAlertPopup(final String message, final View.OnClickListener listener) {

        // setCancelable(false) stops back press and outside touches from dismissing the alert,
        // whatever its constructor received.
        try {
            if (mAlertPopup != null)
                mAlertPopup.dismiss();
            mAlertPopup = new AlertPopup(BaseActivity.this, listener, message, true);
            mAlertPopup.setCancelable(false);
            // Showing a dialog on a finishing activity can fail with a bad window token. This
            // guard and the surrounding catch keep such a call from crashing.
            if (getApplicationContext() != null && !isFinishing())
                mAlertPopup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the two-argument form, but the caller's flag goes both to the constructor and to
     * setCancelable.
     */
    protected void openAlertPopup(final String message, final View.OnClickListener listener, final boolean mCancelable) {

        try {
            if (mAlertPopup != null)
                mAlertPopup.dismiss();
            mAlertPopup = new AlertPopup(BaseActivity.this, listener, message, mCancelable);
            mAlertPopup.setCancelable(mCancelable);
            if (getApplicationContext() != null && !isFinishing())
                mAlertPopup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * custom popup
     *
     * @param title
     * @param message
     * @param positiveListener
     * @param negativeListener
     * @param positive
     * @param negative
     */
    protected void openPopup(final String title, final String message, final View.OnClickListener positiveListener,
                             final View.OnClickListener negativeListener, final String positive, final String negative) {
        // This overload always makes the popup cancelable by back press and outside touch.
        try {
            if (mCustomPopup != null)
                mCustomPopup.dismiss();
            mCustomPopup = new CustomPopup(BaseActivity.this, title, message, positiveListener, negativeListener, positive, negative);
            mCustomPopup.setCancelable(true);
            if (getApplicationContext() != null && !isFinishing())
                mCustomPopup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Besides the dialog's own setCancelable, it copies the flag into the popup's public
     * mCancelable field.
     */
    protected void openPopup(final String title, final String message, final View.OnClickListener positiveListener,
                             final View.OnClickListener negativeListener, final String positive, final String negative, boolean mCancelable) {
        try {
            if (mCustomPopup != null)
                mCustomPopup.dismiss();
            mCustomPopup = new CustomPopup(BaseActivity.this, title, message, positiveListener, negativeListener, positive, negative);
            mCustomPopup.mCancelable = mCancelable;
            mCustomPopup.setCancelable(mCancelable);
            if (getApplicationContext() != null && !isFinishing())
                mCustomPopup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a SpannableStringBuilder message, so styled text reaches the popup, with the caller's
     * cancel flag.
     */
    protected void openPopup(final String title, final SpannableStringBuilder ssbMessage, final View.OnClickListener positiveListener,
                             final View.OnClickListener negativeListener, final String positive, final String negative, boolean mCancelable) {
        try {
            if (mCustomPopup != null)
                mCustomPopup.dismiss();
            mCustomPopup = new CustomPopup(BaseActivity.this, title, ssbMessage, positiveListener, negativeListener, positive, negative);
            mCustomPopup.mCancelable = mCancelable;
            mCustomPopup.setCancelable(mCancelable);
            if (getApplicationContext() != null && !isFinishing())
                mCustomPopup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no flag this styled-message overload defaults to non-cancelable. The plain String
     * overload without a flag defaults to cancelable.
     */
    protected void openPopup(final String title, final SpannableStringBuilder ssbMessage, final View.OnClickListener positiveListener,
                             final View.OnClickListener negativeListener, final String positive, final String negative) {
        try {
            if (mCustomPopup != null)
                mCustomPopup.dismiss();
            mCustomPopup = new CustomPopup(BaseActivity.this, title, ssbMessage, positiveListener, negativeListener, positive, negative);
            mCustomPopup.mCancelable = false;
            mCustomPopup.setCancelable(false);
            if (getApplicationContext() != null && !isFinishing())
                mCustomPopup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 키보드 숨기기
     *
     * @param edittext
     */
    public void hideSoftKeyboard(EditText edittext) {

        // A null edittext, or one not yet attached, throws inside the try; the exception is
        // printed and the keyboard stays as it was.
        try {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edittext.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null v does nothing. From Honeycomb on, it hides the keyboard through the currently
     * focused view's token with HIDE_NOT_ALWAYS, skips that when nothing has focus, and still
     * clears v's focus.
     */
    protected void hideSoftKeyboard(View v) {
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                } else {
                    if (getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    v.clearFocus();
                }
                v.clearFocus();
            }
        }
    }

    /**
     * 키보드 보이기
     *
     * @param editText
     */
    public void showKeyboard(EditText editText, Context context) {
        // toggleSoftInput flips the keyboard state, so calling this while the keyboard is up can
        // hide it.
        editText.requestFocus();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }


    protected void customToastShow(Context context, String message) {
        try {
            LayoutInflater inflater = getLayoutInflater();
            // The toast layout uses this activity's toast_layout_root as its parent when present;
            // the context argument is not read.
            View layout = inflater.inflate(R.layout.layout_common_toast, (ViewGroup) findViewById(R.id.toast_layout_root));

            TextView toast_textview = (TextView) layout.findViewById(R.id.tv_message);
            toast_textview.setText(message);

            Toast mtoast = new Toast(getApplicationContext());
            // Anchored to the bottom, 120 pixels up, for LENGTH_SHORT.
            mtoast.setGravity(Gravity.BOTTOM, 0, 120);
            mtoast.setDuration(Toast.LENGTH_SHORT);
            mtoast.setView(layout);

            mtoast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The int is shown as its digits through String.valueOf, not looked up as a string resource;
     * passing 5 shows "5".
     */
    protected void customToastShow(Context context, int message) {
        try {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.layout_common_toast, (ViewGroup) findViewById(R.id.toast_layout_root));

            TextView toast_textview = (TextView) layout.findViewById(R.id.tv_message);
            toast_textview.setText(String.valueOf(message));

            Toast mtoast = new Toast(getApplicationContext());
            mtoast.setGravity(Gravity.BOTTOM, 0, 120);
            mtoast.setDuration(Toast.LENGTH_SHORT);
            mtoast.setView(layout);

            mtoast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * loading 표시
     */
    public void showLoadingDialog() {

        // Hiding first means repeated calls leave one loading dialog, not a stack. A finishing
        // activity shows nothing, and only NullPointerException is caught.
        try {
            if (!BaseActivity.this.isFinishing()) {
                LoadingDialog.shared().hideLoading();
                LoadingDialog.shared().showLoading(BaseActivity.this);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * loading 숨김
     */
    public void hiddenLoadingDialog() {
        // Hides the shared loading dialog whichever activity showed it, as long as this activity
        // still has a base context.
        try {
            if (getBaseContext() != null) {
                LoadingDialog.shared().hideLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 루팅 확인용 파일 경로
     */
    protected String[] RootFilesPath = new String[]{ROOTING_PATH_1, ROOTING_PATH_2, ROOTING_PATH_3, ROOTING_PATH_4};
    /**
     * Maps paths to File objects one-to-one without touching the disk. An empty array gives an
     * empty result.
     */
    protected File[] createFiles(String[] paths) {

        File[] files = new File[paths.length];
        for (int i = 0; i < paths.length; i++) {
            files[i] = new File(paths[i]);
        }
        return files;
    }

    /**
     * @param files
     * @return
     */
    protected boolean checkRootingFiles(File... files) {
        // Returns true at the first file that exists and is a regular file. Directories and null
        // entries don't count, and no arguments give false.
        boolean result = false;
        for (File file : files) {
            if (file == null)
                continue;
            if (file.exists() && file.isFile()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * These compile-time constants are already set when the RootFilesPath instance initializer
     * reads them.
     */
    protected static final String ROOTING_PATH_1 = "/system/bin/su";
    protected static final String ROOTING_PATH_2 = "/system/xbin/su";
    protected static final String ROOTING_PATH_3 = "/system/app/SuperUser.apk";
    protected static final String ROOTING_PATH_4 = "/data/data/com.noshufou.android.su";
    /**
     * Evaluated once when the class loads. The paths in RootFilesPath are the system's own,
     * without this directory.
     */
    protected static final String ROOT_PATH = Environment.getExternalStorageDirectory() + "";

    /**
     * Android 마시멜로 이상 버전인지 여부 - 런타임 권한 요청이 필요한 버전이면 true
     */
    protected boolean shouldAskPermission() {
        // Build.VERSION_CODES.M is API 23.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    protected void showSystemUI() {
        // Only layout flags are set, so content may draw behind the status and navigation bars
        // while both stay visible.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    protected void setCursorColor(EditText editText, @ColorInt int color) {

        // Reads TextView's private cursor resource id and its editor object, tints that drawable
        // with SRC_IN, and stores it in both slots of the editor's cursor array. If any field is
        // missing on the running platform, the exception is swallowed and the cursor stays
        // unchanged.
        try {
            // Get the cursor resource id
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            int drawableResId = field.getInt(editText);

            // Get the editor
            field = TextView.class.getDeclaredField("mEditor");
            field.setAccessible(true);
            Object editor = field.get(editText);

            // Get the drawable and set a color filter
            Drawable drawable = ContextCompat.getDrawable(editText.getContext(), drawableResId);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            Drawable[] drawables = new Drawable[]{drawable, drawable};

            // Set the drawables
            field = editor.getClass().getDeclaredField("mCursorDrawable");
            field.setAccessible(true);
            field.set(editor, drawables);
        } catch (Exception ignored) {
        }

    }

    /**
     * Declared as an inner class, so it can call openSnackbar, globalLogout and getString on the
     * enclosing activity.
     */
    public class EventReceiver extends LocalReceiver {

        @Override
        public void onEvent(final CommonEvent event) {
            String classType = event.getClassType().toString();
            CommonUtils.log("==================================================");
            CommonUtils.log(classType + ": " + event.getData());
            CommonUtils.log("==================================================");
            final String dType = event.getData();

            // An unauthorized event shows an indefinite snackbar on this activity. globalLogout
            // runs only when the user taps its action.
            if ("EVENT_UNAUTHORIZED".equals(dType)) {
                openSnackbar(getString(R.string.text_alert_23), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        globalLogout();
                    }
                }, BaseActivity.this);
            }

            // This check runs separately from the one above, so "logout" restarts the app through
            // the application context, independent of any snackbar.
            if ("logout".equals(dType)) {
                UIApplication.doRestart(getApplication());
            } else if ("update".equals(dType)) {
            }

        }

    }

    /**
     * Dismisses the alert, the custom popup and the snackbar, but leaves the loading dialog alone;
     * any exception is printed.
     */
    public void closeAllDialog(){
        try{
        if(mAlertPopup!= null)
            mAlertPopup.dismiss();

        if(mCustomPopup != null)
            mCustomPopup.dismiss();


        if (messageSnackbar != null)
            messageSnackbar.dismiss();

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public String getCurrentLocaleAllVersion(){
        // Resources.getSystem() reports the device's locale, not the LocaleHelper locale this
        // activity was attached with, and the result is only the language code, such as "en".
        Resources system = Resources.getSystem();
        Configuration configuration = system.getConfiguration();
        Locale locale = configuration.locale;
        return locale.getLanguage();
    }

    @TargetApi(Build.VERSION_CODES.N)
    public Locale getCurrentLocale(){

        getResources();
        Resources system = Resources.getSystem();
        Configuration configuration = system.getConfiguration();
        LocaleList systemLocaleList = configuration.getLocales();
        return systemLocaleList.get(0);
    }



    /**
     * Hooks for subclasses to override. Here they only log "1" or "2".
     */
    protected void permissionGrantedListener(){
        CommonUtils.log("1");
    }

    protected void permissionDeniedListener(ArrayList<String> deniedPermissions){
        CommonUtils.log("2");
    }

    /**
     * mShared is static and set by an earlier onCreate, so this must run after some BaseActivity
     * was created. The login DAO is replaced first, before either logout path runs.
     */
    public void globalLogout() {

        DataShareUtils.shared().LOGIN_DAO = new LoginItemDao();

        if(mShared.getPreferences("SPC_AUTO_SOCIAL_LOGIN", false)){
            // The social path signs out through the stored provider. Only a "LOGOUT" id clears
            // SPC_AUTO_SOCIAL_LOGIN and calls doLogout; other ids, and every LoginCallBack status,
            // change nothing.
            final AuthDefine.AUTH_TYPE selectSignedIn = SignIn.getSelectedSignIn(BaseActivity.this);
            SignIn signIn = SignIn.getSignInstance(selectSignedIn, BaseActivity.this, new AuthDefine.LoginCallBack() {
                @Override
                public void onLoginResult(AuthDefine.LOGIN_CALLBACK_STATUS status) {
                    switch (status) {
                        case LOGOUT:
                            break;
                    }
                }
            });
            signIn.logout(new SelectListItemListener() {
                @Override
                public void onSelectItem(String id) {

                    if ("LOGOUT".equals(id)) {
                        mShared.savePreferences("SPC_AUTO_SOCIAL_LOGIN", false);
                        UIApplication.doLogout(getApplicationContext());
                    }

                }

                @Override
                public void onSelectItem(CommonItemDao data) {

                }
            });
        } else {
            // For non-social login, auto-login is turned off and the stored email and password are
            // overwritten with empty strings before doLogout.
            mShared.savePreferences("SPC_AUTO_LOGIN", false);
            mShared.savePreferences("SPC_USER_EMAIL", "");
            mShared.savePreferences("SPC_USER_PW", "");
            UIApplication.doLogout(getApplicationContext());
        }

    }


}
