// Stand-in for Firebase Instance ID's FirebaseInstanceId (a replacement written for this project, not Google's
// code): the push token is made on this device (a random UUID) and kept in the application's SharedPreferences;
// no server is asked. Without an application (no Android runtime) the token is kept in memory for the process.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS = "firebase_iid_stand_in";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    private String mProcessToken;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    /**
     * Never null here; the Firebase call may return null until a token has been fetched.
     */
    public synchronized String getToken() {
        Context context = currentApplication();
        if (context == null) {
            if (mProcessToken == null) {
                mProcessToken = UUID.randomUUID().toString();
            }
            return mProcessToken;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

    // The calls pass no context: the running application comes from ActivityThread (a device and Robolectric both set it).
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
