/*
 * Holds one process-wide Realm handle and a Context behind a lazily made singleton. shared() gives
 * the instance, init stores the Context, and isInit reports whether one has been given. Two
 * AsyncTask subclasses act on the shared mRealm field from a background thread: one reopens the
 * default Realm when the held one is closed, and the other closes it when it is open.
 */
package com.pelvirel.app.base.utils;

import android.content.Context;
import android.os.AsyncTask;

import io.realm.Realm;

public class RealmUtils {
    public static final String APP_AUTO_LOGIN = "autoLogin";
    public static final String APP_PUSH_TOKEN = "pushToken";


    private static RealmUtils _shared;
    private Context _context = null;
    public Realm mRealm = null;
    private AsyncTask<String,Void,String> mUpdateTask = null;
    private AsyncTask<String,Void,String> mSelectTask = null;
    private AsyncTask<String,Void,String> mDeleteHeartTask = null;
    public RealmUtils(){
    }

    /**
     * The class lock keeps two threads from each making an instance on first use.
     */
    public static  RealmUtils shared(){
        synchronized (RealmUtils.class) {
            if (_shared == null) {
                _shared = new RealmUtils();
            }
        }
        return _shared;
    }

    /**
     * Returns the shared instance, not the receiver, so shared().init(ctx) can be chained; a later
     * call replaces the stored Context.
     */
    public RealmUtils init(Context pContext){
        _context = pContext;

        return _shared;
    }
    public boolean isInit(){
        return _context != null;
    }

    public Realm getmRealm() {
        return mRealm;
    }
    private class OpenTask extends AsyncTask<String,Void,String> {
        @Override
        protected String doInBackground(String... params) {
            String param = params[0];
            if(mRealm.isClosed()){
                mRealm = Realm.getDefaultInstance();
            }
            return "";
        }
        @Override
        protected void onPostExecute(String s) {
        }
    }
    private class CloseTask extends AsyncTask<String,Void,String>{
        @Override
        protected String doInBackground(String... params) {
            String param = params[0];
            if(!mRealm.isClosed()){
                mRealm.close();
            }
            return "";
        }
        @Override
        protected void onPostExecute(String s) {
        }
    }
}
