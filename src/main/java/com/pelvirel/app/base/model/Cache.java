/*
 * Realm-persisted holder for the push token, which starts as an empty string rather than null.
 */
package com.pelvirel.app.base.model;

import io.realm.RealmObject;

public class Cache extends RealmObject{
    public Cache() {
        pushToken = "";
    }

    public String pushToken;
}
