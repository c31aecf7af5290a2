// Stand-in for Realm's io.realm.RealmModel (a replacement written for this project, not Realm's code):
// marks a class whose objects the object store keeps.
package io.realm;

public interface RealmModel {
}
