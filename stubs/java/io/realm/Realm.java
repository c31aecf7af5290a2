// Stand-in for Realm's io.realm.Realm (a replacement written for this project, not Realm's code):
// a plain object store kept by the default RealmConfiguration in one file in the app's files folder
// (the configuration's name): read when the configuration is built at the app's start, written when a
// transaction commits and when an object is deleted. Objects are the app's model objects themselves;
// changes to them apply at once, so a transaction only marks the span of a write. Store access is
// synchronized, so AsyncTask threads may use it too.
package io.realm;

import android.content.Context;

import java.io.File;

public class Realm {

    private static RealmConfiguration sDefaultConfiguration;
    // The files folder of the context given to init; configurations keep their file there.
    static File sDirectory;

    private final RealmConfiguration mConfiguration;
    private volatile boolean mClosed;
    private boolean mInTransaction;

    private Realm(RealmConfiguration configuration) {
        mConfiguration = configuration;
    }

    /** Starts with the default configuration ("default.realm" in the context's files folder). */
    public static synchronized void init(Context context) {
        sDirectory = context.getFilesDir();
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
        return new RealmQuery<>(mConfiguration.mObjects, clazz);
    }

    public void beginTransaction() {
        // No lock and no check for nesting; Realm blocks other writers and throws on a second
        // begin.
        mInTransaction = true;
    }

    /** Writes the store to its file. */
    public void commitTransaction() {
        mConfiguration.save();
        mInTransaction = false;
    }

    public boolean isInTransaction() {
        return mInTransaction;
    }

    /** Ends the write without writing the store to its file (changes already made to objects are not undone). */
    public void cancelTransaction() {
        mInTransaction = false;
    }

    /** Makes a new object of the class (its no-argument constructor) and stores it. */
    public <E extends RealmModel> E createObject(Class<E> clazz) {
        E object;
        try {
            object = clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not create an object of " + clazz.getName(), e);
        }
        mConfiguration.store(object);
        return object;
    }

    public void insert(RealmModel object) {
        mConfiguration.store(object);
    }

    /** The models have no primary key: an object already stored stays as it is, another one is added. */
    public void insertOrUpdate(RealmModel object) {
        mConfiguration.store(object);
    }

    public boolean isClosed() {
        return mClosed;
    }

    public void close() {
        // Only a flag; objects stay usable, while Realm makes them invalid once the instance is
        // closed.
        mClosed = true;
    }
}
