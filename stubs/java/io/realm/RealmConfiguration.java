// Stand-in for Realm's io.realm.RealmConfiguration (a replacement written for this project, not Realm's code):
// each configuration keeps its own in-memory object store; name and schema settings are accepted and ignored.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmConfiguration {

    // Every stored object of every model class, in insertion order. Lock on it for any access.
    final List<RealmModel> mObjects = new ArrayList<>();

    private RealmConfiguration() {
    }

    public static class Builder {

        public Builder() {
        }

        public Builder name(String name) {
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
