// Stand-in for Realm's io.realm.Realm (a replacement written for this project, not Realm's code):
// a plain in-memory object store kept by the default RealmConfiguration, nothing written to disk.
// Objects are the app's model objects themselves; changes to them apply at once, so a transaction
// only marks the span of a write. Store access is synchronized, so AsyncTask threads may use it too.
package io.realm;

import android.content.Context;

import java.util.List;

public class Realm {

    private static RealmConfiguration sDefaultConfiguration;

    private final List<RealmModel> mObjects;
    private volatile boolean mClosed;

    private Realm(RealmConfiguration configuration) {
        mObjects = configuration.mObjects;
    }

    /** Starts with a fresh default configuration (an empty store). */
    public static synchronized void init(Context context) {
        sDefaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        sDefaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (sDefaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init(Context) before using Realm.");
        }
        return new Realm(sDefaultConfiguration);
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(mObjects, clazz);
    }

    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    /** Makes a new object of the class (its no-argument constructor) and stores it. */
    public <E extends RealmModel> E createObject(Class<E> clazz) {
        E object;
        try {
            object = clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not create an object of " + clazz.getName(), e);
        }
        store(object);
        return object;
    }

    public void insert(RealmModel object) {
        store(object);
    }

    /** The models have no primary key: an object already stored stays as it is, another one is added. */
    public void insertOrUpdate(RealmModel object) {
        store(object);
    }

    public boolean isClosed() {
        return mClosed;
    }

    public void close() {
        mClosed = true;
    }

    private void store(RealmModel object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be stored.");
        }
        synchronized (mObjects) {
            for (RealmModel stored : mObjects) {
                if (stored == object) {
                    return;
                }
            }
            mObjects.add(object);
            if (object instanceof RealmObject) {
                ((RealmObject) object).mStore = mObjects;
            }
        }
    }
}
