// Stand-in for Realm's io.realm.RealmObject (a replacement written for this project, not Realm's code):
// base of the app's models; an object is "managed" while the in-memory store of a configuration holds it.
package io.realm;

import java.util.List;

public abstract class RealmObject implements RealmModel {

    // The store list holding this object, or null while it is not stored.
    transient List<RealmModel> mStore;

    /**
     * Removes this object from its store.
     * @throws IllegalStateException if the object is not stored (like Realm for an unmanaged object).
     */
    public final void deleteFromRealm() {
        List<RealmModel> store = mStore;
        if (store == null) {
            throw new IllegalStateException("Object is not managed by a Realm, so it cannot be removed.");
        }
        synchronized (store) {
            for (int i = 0; i < store.size(); i++) {
                if (store.get(i) == this) {
                    store.remove(i);
                    break;
                }
            }
            mStore = null;
        }
    }
}
