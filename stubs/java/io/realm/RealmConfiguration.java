// Stand-in for Realm's io.realm.RealmConfiguration (a replacement written for this project, not Realm's code):
// each configuration keeps its own object store and its file, named by name() ("default.realm" when none
// is set) in the files folder given to Realm.init. The file holds one JSON array with each stored object's
// class name and fields, in insertion order. Schema settings are accepted and ignored.
package io.realm;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class RealmConfiguration {

    private static final Gson GSON = new Gson();

    // Every stored object of every model class, in insertion order. Lock on it for any access.
    final List<RealmModel> mObjects = new ArrayList<>();
    private final File mFile;

    private RealmConfiguration(File file) {
        mFile = file;
        // The file is read as soon as the configuration is built, while Realm opens it only when
        // an instance is requested.
        load();
    }

    /** Adds the object unless it is stored already. */
    void store(RealmModel object) {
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
                ((RealmObject) object).mConfiguration = this;
            }
        }
    }

    private void load() {
        if (!mFile.exists()) {
            return;
        }
        try (Reader in = new InputStreamReader(new FileInputStream(mFile), StandardCharsets.UTF_8)) {
            for (JsonElement element : new JsonParser().parse(in).getAsJsonArray()) {
                JsonObject entry = element.getAsJsonObject();
                Class<?> type = Class.forName(entry.get("class").getAsString());
                store((RealmModel) GSON.fromJson(entry.get("fields"), type));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read " + mFile, e);
        }
    }

    /** Writes every stored object to the file (a new file moved over the old one). */
    void save() {
        File next = new File(mFile.getPath() + ".new");
        synchronized (mObjects) {
            JsonArray all = new JsonArray();
            for (RealmModel object : mObjects) {
                JsonObject entry = new JsonObject();
                entry.addProperty("class", object.getClass().getName());
                entry.add("fields", GSON.toJsonTree(object));
                all.add(entry);
            }
            try (Writer out = new OutputStreamWriter(new FileOutputStream(next), StandardCharsets.UTF_8)) {
                GSON.toJson(all, out);
            } catch (Exception e) {
                throw new IllegalStateException("Could not write " + mFile, e);
            }
            if (!next.renameTo(mFile)) {
                throw new IllegalStateException("Could not write " + mFile);
            }
        }
    }

    public static class Builder {

        private final File mDirectory;
        private String mName = "default.realm";

        public Builder() {
            if (Realm.sDirectory == null) {
                throw new IllegalStateException("Call Realm.init(Context) before creating a RealmConfiguration.");
            }
            mDirectory = Realm.sDirectory;
        }

        public Builder name(String name) {
            // No check here; Realm throws for a null or empty name.
            mName = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(mDirectory, mName));
        }
    }
}
