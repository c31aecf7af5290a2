// Stand-in for Realm's io.realm.RealmQuery (a replacement written for this project, not Realm's code):
// selects the stored objects of one model class, in insertion order.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmModel> {

    private final List<RealmModel> mObjects;
    private final Class<E> mClass;

    RealmQuery(List<RealmModel> objects, Class<E> clazz) {
        mObjects = objects;
        mClass = clazz;
    }

    /** The first stored object of the class, or null if there is none. */
    public E findFirst() {
        synchronized (mObjects) {
            for (RealmModel object : mObjects) {
                if (object.getClass() == mClass) {
                    return mClass.cast(object);
                }
            }
        }
        return null;
    }

    /** A snapshot of the stored objects of the class: deleting one while iterating is safe. */
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        synchronized (mObjects) {
            for (RealmModel object : mObjects) {
                if (object.getClass() == mClass) {
                    found.add(mClass.cast(object));
                }
            }
        }
        return new RealmResults<>(found);
    }
}
