/*
 * State of the backend server replacement: the accounts with their sessions and everything each user did,
 * over the sample content in stubs/server/resources/server/data/.
 */
package com.pelvirel.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

public class Store {

  /** One account and what its user did. */
  public static class User {
    public long seq;
    public String email;
    public String password;
    public String name;
    /** Social account ids by provider ("google", "facebook", "wechat"). */
    public final Map<String, String> social = new HashMap<>();
    public String image = "";
    /** The push token that the app sent at its last sign-in. */
    public String deviceToken = "";
    public int nationCode;
    public int languageCode;
    public String languageName = "";
    public String organCode = "";
    public String studentNumber = "";
    public String isTopikGrade = "N";
    public String topikGrade = "1";
    public int wallet;
    public final TreeSet<LocalDate> signInDays = new TreeSet<>();
    /** Requests per menu, by the app's contents type code (100 ... 850). */
    public final Map<Integer, Integer> menuUse = new HashMap<>();
    public final List<JSONObject> notes = new ArrayList<>();
    public final List<JSONObject> words = new ArrayList<>();
    public final List<JSONObject> messages = new ArrayList<>();
    public final List<JSONObject> submissions = new ArrayList<>();
    /** Basic-learning results by theme id ("pass" or "fail"). */
    public final Map<Long, String> themeScores = new HashMap<>();
    /** Writing drills sent (theme_id, write_content_id, ori_text, write_id, write_date). */
    public final List<JSONObject> drills = new ArrayList<>();
    /** Institution homework the user opened, by homework_id. */
    public final java.util.Set<Long> homeworkRead = new java.util.HashSet<>();
  }

  public final Map<Long, User> users = new LinkedHashMap<>();
  public final Map<String, User> sessions = new HashMap<>();
  private final Map<String, JSONObject> mData = new HashMap<>();
  private long mNextId = 1000;
  /** The server's day; a test may move it. */
  public LocalDate today = LocalDate.now();

  public Store() {
    reset();
  }

  /** Back to the sample content: the sample accounts and nothing done. */
  public synchronized void reset() {
    users.clear();
    sessions.clear();
    mData.clear();
    mNextId = 1000;
    today = LocalDate.now();
    try {
      JSONArray accounts = data("account").getJSONArray("users");
      for (int i = 0; i < accounts.length(); i++) {
        JSONObject a = accounts.getJSONObject(i);
        User user = newUser(a.getString("user_email"), a.optString("user_password", null), a.getString("user_name"));
        user.nationCode = a.optInt("nation_code");
        user.languageCode = a.optInt("language_code");
        user.languageName = a.optString("language_name");
        user.organCode = a.optString("organ_code");
        user.studentNumber = a.optString("student_number");
        user.isTopikGrade = a.optString("is_topik_grade", "N");
        user.topikGrade = a.optString("topik_grade", "1");
        user.wallet = a.optInt("user_wallet");
        seed(user.words, a.optJSONArray("words"));
        seed(user.messages, a.optJSONArray("messages"));
        seed(user.submissions, a.optJSONArray("submissions"));
        seed(user.notes, a.optJSONArray("notes"));
        JSONObject social = a.optJSONObject("social");
        if (social != null) {
          for (java.util.Iterator<String> k = social.keys(); k.hasNext(); ) {
            String type = k.next();
            user.social.put(type, social.getString(type));
          }
        }
      }
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static void seed(List<JSONObject> list, JSONArray items) throws Exception {
    for (int i = 0; items != null && i < items.length(); i++) {
      list.add(new JSONObject(items.getJSONObject(i).toString()));
    }
  }

  /** The first item whose key holds the id, or null. */
  public static JSONObject find(List<JSONObject> items, String key, long id) {
    for (JSONObject item : items) {
      if (item.has(key) && item.optLong(key) == id) {
        return item;
      }
    }
    return null;
  }

  /** The first item of a sample-content array whose key holds the id, or null. */
  public static JSONObject find(JSONArray items, String key, long id) throws Exception {
    for (int i = 0; i < items.length(); i++) {
      if (items.getJSONObject(i).has(key) && items.getJSONObject(i).getLong(key) == id) {
        return items.getJSONObject(i);
      }
    }
    return null;
  }

  /** A sample-content file, /server/data/NAME.json, read once. */
  public JSONObject data(String name) throws Exception {
    JSONObject data = mData.get(name);
    if (data == null) {
      InputStream in = Store.class.getResourceAsStream("/server/data/" + name + ".json");
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      for (int n; (n = in.read(buffer)) > 0; ) {
        bytes.write(buffer, 0, n);
      }
      in.close();
      data = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
      mData.put(name, data);
    }
    return data;
  }

  public long nextId() {
    return mNextId++;
  }

  public User newUser(String email, String password, String name) {
    User user = new User();
    user.seq = nextId();
    user.email = email;
    user.password = password;
    user.name = name;
    users.put(user.seq, user);
    return user;
  }

  public User byEmail(String email) {
    for (User user : users.values()) {
      if (user.email != null && user.email.equalsIgnoreCase(email)) {
        return user;
      }
    }
    return null;
  }

  /** A new session for the user: its token, and the day counted as a day the user signed in. */
  public String signIn(User user) {
    String token = UUID.randomUUID().toString().replace("-", "");
    sessions.put(token, user);
    user.signInDays.add(today);
    return token;
  }

  /** The user of a valid token whose user_seq matches, else null. */
  public User signedIn(String token, String userSeq) {
    User user = sessions.get(token);
    return user != null && String.valueOf(user.seq).equals(userSeq) ? user : null;
  }

  /** Counts one use of a menu (the app's contents type code). */
  public void use(User user, int menuCode) {
    Integer count = user.menuUse.get(menuCode);
    user.menuUse.put(menuCode, count == null ? 1 : count + 1);
  }
}
