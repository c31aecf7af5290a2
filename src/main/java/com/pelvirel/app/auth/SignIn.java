package com.pelvirel.app.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.pelvirel.app.base.listener.SelectListItemListener;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.SharedPreferencesControl;

import java.util.UUID;

/**
 * The app's sign-in with Google and Facebook.
 *
 * Stand-in: the providers' sign-in is a service that is not rebuilt here, so the provider step
 * signs in this device's own account for the chosen provider: an id made on this device at its
 * first sign-in and kept ("google-..." / "facebook-..."), with an e-mail made from that id. The
 * rest is the app's own: the provider chosen last is kept, results reach the LoginCallBack on the
 * main thread as a provider's would, silent login signs in again with the kept account, and logout
 * reports "LOGOUT". WeChat sign-in is not in the app (its button only logs), so it has no instance.
 */
public class SignIn {

    /**
     * Holds the name of the provider used last; getSelectedSignIn reads it back.
     */
    private static final String SPC_SELECTED_SIGN_IN = "SPC_SELECTED_SIGN_IN";
    /**
     * Prefix of one key per provider, e.g. "SPC_SIGN_IN_ID_GOOGLE", so each provider keeps its own
     * id.
     */
    private static final String SPC_SIGN_IN_ID = "SPC_SIGN_IN_ID_";

    private final AuthDefine.AUTH_TYPE mType;
    private final Activity mActivity;
    private final AuthDefine.LoginCallBack mLoginCallBack;
    /**
     * Results are posted here, so the callback runs on the main thread, and never inside signIn or
     * logout when those are called on it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Null until onSignedIn runs, and null again after logout.
     */
    private String mId;
    private String mMail;

    private SignIn(AuthDefine.AUTH_TYPE type, Activity activity, AuthDefine.LoginCallBack loginCallBack) {
        mType = type;
        mActivity = activity;
        mLoginCallBack = loginCallBack;
    }

    /**
     * null when there is no provider for the type (none chosen yet, or WeChat).
     */
    public static SignIn getSignInstance(AuthDefine.AUTH_TYPE type, Activity activity, AuthDefine.LoginCallBack loginCallBack) {
        // A null type also ends up here and gets null.
        if (type != AuthDefine.AUTH_TYPE.GOOGLE && type != AuthDefine.AUTH_TYPE.FACEBOOK) {
            return null;
        }
        return new SignIn(type, activity, loginCallBack);
    }

    /**
     * The provider of the last sign-in, or null before any.
     */
    public static AuthDefine.AUTH_TYPE getSelectedSignIn(Context context) {
        String name = getPreferences(context).getString(SPC_SELECTED_SIGN_IN, "");
        // An empty or unknown stored name matches no constant, which gives null.
        for (AuthDefine.AUTH_TYPE type : AuthDefine.AUTH_TYPE.values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }

    public void signIn() {
        // Provider step (stand-in): this device's account for the provider, made at its first
        // sign-in.
        String id = getKeptId();
        if ("".equals(id)) {
            // For example, "google-" followed by the 32 hex digits of a UUID with its dashes
            // removed.
            id = mType.name().toLowerCase() + "-" + UUID.randomUUID().toString().replace("-", "");
            SharedPreferences.Editor editor = getPreferences(mActivity).edit();
            editor.putString(SPC_SIGN_IN_ID + mType.name(), id);
            // commit writes synchronously, so the id is kept before success is reported.
            editor.commit();
        }
        onSignedIn(id);
    }

    /**
     * Signs in again without any screen, with the account kept for this provider; with none kept
     * there is nothing to sign in and nothing is reported.
     */
    public void silentLogin() {
        String id = getKeptId();
        if ("".equals(id)) {
            CommonUtils.log("silentLogin: no account kept for " + mType.name());
            return;
        }
        onSignedIn(id);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The stand-in provider step opens no screen, so no result of it comes back here.
    }

    /**
     * Only the account held in memory is cleared. The kept id and the selected provider stay, so
     * silentLogin signs the same account in again.
     */
    public void logout(final SelectListItemListener listener) {
        mId = null;
        mMail = null;
        mHandler.post(() -> {
            if (mLoginCallBack != null) {
                mLoginCallBack.onLoginResult(AuthDefine.LOGIN_CALLBACK_STATUS.LOGOUT);
            }
            if (listener != null) {
                listener.onSelectItem("LOGOUT");
            }
        });
    }

    public String getId() {
        return mId;
    }

    public String getMail() {
        return mMail;
    }

    private void onSignedIn(String id) {
        mId = id;
        // For example, "facebook-<hex>@facebook.example". The provider name appears twice because
        // the id already starts with it.
        mMail = id + "@" + mType.name().toLowerCase() + ".example";

        SharedPreferences.Editor editor = getPreferences(mActivity).edit();
        editor.putString(SPC_SELECTED_SIGN_IN, mType.name());
        editor.commit();

        // Posted after the preference write, so the callback already sees getSelectedSignIn
        // updated.
        mHandler.post(() -> {
            if (mLoginCallBack != null) {
                mLoginCallBack.onLoginResult(AuthDefine.LOGIN_CALLBACK_STATUS.LOGIN_SUCCESS);
            }
        });
    }

    private String getKeptId() {
        return getPreferences(mActivity).getString(SPC_SIGN_IN_ID + mType.name(), "");
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SharedPreferencesControl.SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }
}
