package com.pelvirel.app.auth;

/**
 * Shared names of social sign-in: the providers and what a provider reports back.
 */
public class AuthDefine {

    public enum AUTH_TYPE {
        GOOGLE,
        FACEBOOK,
        WECHAT
    }

    public enum LOGIN_CALLBACK_STATUS {
        LOGIN_SUCCESS,
        LOGOUT
    }

    /**
     * SignIn posts every result to this callback on the main thread.
     */
    public interface LoginCallBack {
        void onLoginResult(LOGIN_CALLBACK_STATUS status);
    }
}
