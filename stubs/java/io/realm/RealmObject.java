// Stand-in for Realm's io.realm.RealmObject (a replacement written for this project, not Realm's code):
// base of the app's models; an object is "managed" while the object store of a configuration holds it.
package io.realm;

public abstract class RealmObject implements RealmModel {

    // The configuration whose store holds this object, or null while it is not stored.
    transient RealmConfiguration mConfiguration;

    /**
     * Removes this object from its store and writes the store to its file.
     * @throws IllegalStateException if the object is not stored (like Realm for an unmanaged object).
     */
    public final void deleteFromRealm() {
        RealmConfiguration configuration = mConfiguration;
        if (configuration == null) {
            throw new IllegalStateException("Object is not managed by a Realm, so it cannot be removed.");
        }
        synchronized (configuration.mObjects) {
            configuration.mObjects.remove(this);
            mConfiguration = null;
            configuration.save();
        }
    }
}
