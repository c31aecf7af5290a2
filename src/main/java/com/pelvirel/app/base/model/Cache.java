package com.pelvirel.app.base.model;

import io.realm.RealmObject;

/**
 * Realm record whose push token starts as an empty string rather than null.
 */
public class Cache extends RealmObject{
    public Cache() {
        pushToken = "";
    }

    public String pushToken;

    public String realmGet$pushToken() { return pushToken; }

    public void realmSet$pushToken(String value) { pushToken = value; }

    public String getPushToken() { return pushToken; }
}
