package com.pelvirel.app.base.model;

import io.realm.RealmObject;

/**
 * Realm-stored record of an audio file, including a timestamp.
 */
public class AudioFileModel extends RealmObject {
  public String file_name;
  public String file_type;
  public long file_ts;

  public String realmGet$file_name() { return file_name; }
  public void realmSet$file_name(String value) { file_name = value; }
  public String realmGet$file_type() { return file_type; }
  public void realmSet$file_type(String value) { file_type = value; }
  public long realmGet$file_ts() { return file_ts; }
  public void realmSet$file_ts(long value) { file_ts = value; }
}
