/*
 * Keeps the cached push token current: when Firebase reports a refreshed token, onTokenRefresh
 * reads it and passes it to sendRegistrationToServer, which logs it and posts a write to the main
 * thread. That write opens the default Realm, sets pushToken on the first Cache object in a
 * transaction and closes the Realm in finally. A failure cancels any open transaction and only
 * prints the stack trace.
 */
package com.pelvirel.app.firebasepush;

import android.os.Handler;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.pelvirel.app.base.model.Cache;
import com.pelvirel.app.base.utils.CommonUtils;

import io.realm.Realm;

public class FireBaseInstanceIdService extends FirebaseInstanceIdService {

        @Override
        public void onTokenRefresh() {

            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            sendRegistrationToServer(refreshedToken);

        }
        private void sendRegistrationToServer(String token) {

            CommonUtils.log(token);
            Handler mHandler = new Handler(getMainLooper());
            mHandler.post(new Runnable(){
                @Override
                public void run() {
                    Realm realm = null;
                    try {
                        realm = Realm.getDefaultInstance();
                        // If no Cache row exists yet, cache is null and the assignment throws
                        // after beginTransaction, so the catch cancels that transaction.
                        Cache cache = realm.where(Cache.class).findFirst();
                        realm.beginTransaction();
                        cache.pushToken = token;
                        realm.commitTransaction();
                    }catch (Exception e){
                        if (realm != null && realm.isInTransaction())
                            realm.cancelTransaction();
                        e.printStackTrace();
                    } finally {
                        if (realm != null)
                            realm.close();
                    }

                }
            });

        }
    }
