// Stand-in for Firebase Instance ID's FirebaseInstanceIdService (a replacement written for this project, not
// Google's code): a plain Service; the token is made once and kept, so nothing calls onTokenRefresh here.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
