/*
 * Realm-persisted record of an audio file's name, type and long timestamp.
 */
package com.pelvirel.app.base.model;

import io.realm.RealmObject;

public class AudioFileModel extends RealmObject {
  public String file_name;
  public String file_type;
  public long file_ts;
}
