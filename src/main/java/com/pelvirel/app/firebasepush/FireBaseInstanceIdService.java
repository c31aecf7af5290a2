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
                    try {
                        Cache cache = (Cache) Realm.getDefaultInstance().where(Cache.class).findFirst();
                        Realm.getDefaultInstance().beginTransaction();
                        cache.realmSet$pushToken(token);
                        Realm.getDefaultInstance().commitTransaction();
                    }catch (Exception e){

                        e.printStackTrace();
                    }

                }
            });

        }
    }
