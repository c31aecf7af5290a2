/* The backend server replacement: sign-in, registration and the account. */
package com.pelvirel.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

class AccountApi {

  /** The social providers, as social_type names them and as the user_<type> keys of registration. */
  private static final String[] SOCIAL_TYPES = {"google", "facebook", "wechat"};

  private final Store mStore;

  AccountApi(BackendServer server) {
    mStore = server.store;
    server.open("/auth/login.do", (body, user) -> {
      Store.User account = mStore.byEmail(body.optString("user_email"));
      if (account == null || account.password == null
          || !account.password.equals(body.optString("user_password"))) {
        return BackendServer.fail(400, "E-mail or password does not match");
      }
      return session(account, body);
    });
    // A social id that no account holds is "not registered yet": 401 without the session words.
    server.open("/auth/social/login.do", (body, user) -> {
      Store.User account = bySocial(body.optString("social_type"), body.optString("social_code"));
      if (account == null) {
        return BackendServer.fail(401, "Not registered yet");
      }
      return session(account, body);
    });
    server.open("/user/regist/emailCheck.do", (body, user) ->
        mStore.byEmail(body.optString("user_email")) != null
            ? BackendServer.fail(409, "This e-mail is already registered") : BackendServer.ok());
    server.open("/user/regist/insert.do", (body, user) ->
        register(body.optString("user_email"), body.optString("user_password"), null, null));
    server.open("/user/regisSocial/insert.do", (body, user) -> {
      for (String type : SOCIAL_TYPES) {
        String id = body.optString("user_" + type);
        if (!id.isEmpty()) {
          return bySocial(type, id) != null ? BackendServer.fail(409, "This account is already registered")
              : register(body.optString("user_email"), null, type, id);
        }
      }
      return BackendServer.fail(400, "No social account given");
    });
    // The profile of a new registration: by user_seq, before any sign-in.
    server.open("/user/regist/profile.do", (body, user) -> {
      Store.User account = mStore.users.get(Long.valueOf(body.optLong("user_seq")));
      if (account == null) {
        return BackendServer.fail(404, "No such account");
      }
      account.name = body.optString("user_name");
      account.organCode = body.has("organ_code") ? String.valueOf(body.optInt("organ_code")) : "";
      account.studentNumber = body.has("organ_code") ? body.optString("student_number") : "";
      account.isTopikGrade = body.optString("is_topik_grade", "N");
      account.topikGrade = body.optString("topik_grade", "1");
      return BackendServer.ok();
    });
    server.open("/user/organList.do", (body, user) ->
        BackendServer.ok().put("list", mStore.data("account").getJSONArray("organs")));
    // A temporary password replaces the forgotten one; the mail that would carry it is not sent
    // (no mail service here).
    server.open("/user/help/findpw.do", (body, user) -> {
      Store.User account = mStore.byEmail(body.optString("user_email"));
      if (account == null || account.password == null) {
        return BackendServer.fail(404, "No account with this e-mail");
      }
      account.password = "pw" + UUID.randomUUID().toString().substring(0, 8) + "!";
      return BackendServer.ok();
    });
    // A wrong current password is 401 without the session words.
    server.post("/user/help/changepw.do", (body, user) -> {
      if (user.password == null || !user.password.equals(body.optString("password"))) {
        return BackendServer.fail(401, "Current password does not match");
      }
      user.password = body.optString("newpw");
      return BackendServer.ok();
    });
    server.post("/user/drop.do", (body, user) -> {
      if (!user.email.equalsIgnoreCase(body.optString("user_email"))) {
        return BackendServer.fail(400, "E-mail does not match the account");
      }
      mStore.users.remove(user.seq);
      mStore.sessions.values().removeIf(u -> u == user);
      return BackendServer.ok();
    });
    server.post("/mykokoa/main.do", (body, user) -> BackendServer.ok().put("map", profile(user)));
  }

  /** A new account, refused when its e-mail is taken; its profile follows in /user/regist/profile.do. */
  private JSONObject register(String email, String password, String socialType, String socialId)
      throws Exception {
    if (email.isEmpty() || mStore.byEmail(email) != null) {
      return BackendServer.fail(409, "This e-mail is already registered");
    }
    Store.User account = mStore.newUser(email, password, "");
    if (socialType != null) {
      account.social.put(socialType, socialId);
    }
    return BackendServer.ok().put("user_seq", String.valueOf(account.seq));
  }

  private Store.User bySocial(String type, String id) {
    for (Store.User account : mStore.users.values()) {
      if (!id.isEmpty() && id.equals(account.social.get(type))) {
        return account;
      }
    }
    return null;
  }

  /** A new session: the token that later calls carry. */
  private JSONObject session(Store.User user, JSONObject body) throws Exception {
    user.deviceToken = body.optString("device_token");
    return BackendServer.ok()
        .put("token", mStore.signIn(user))
        .put("token_expires", mStore.today.plusDays(30).toString())
        .put("user_seq", String.valueOf(user.seq))
        .put("user_name", user.name)
        .put("image_url", user.image);
  }

  /** The profile summary that every sign-in ends with. */
  JSONObject profile(Store.User user) throws Exception {
    int grade = Integer.parseInt(user.topikGrade);
    return new JSONObject()
        .put("user_name", user.name)
        .put("user_wallet", user.wallet)
        .put("my_word", user.words.size())
        .put("my_writing", user.submissions.size())
        .put("language_code", user.languageCode)
        .put("language_name", user.languageName)
        .put("nation_code", user.nationCode)
        .put("grade", grade <= 2 ? "Beginner" : grade <= 4 ? "Intermediate" : "Advanced")
        .put("is_topik_grade", user.isTopikGrade)
        .put("user_level", "TOPIK " + grade)
        .put("topik_grade", user.topikGrade)
        .put("organ_code", user.organCode)
        .put("organ_name", organName(user.organCode))
        .put("student_number", user.studentNumber);
  }

  private String organName(String organCode) throws Exception {
    JSONArray organs = mStore.data("account").getJSONArray("organs");
    for (int i = 0; i < organs.length(); i++) {
      if (String.valueOf(organs.getJSONObject(i).getInt("organ_code")).equals(organCode)) {
        return organs.getJSONObject(i).getString("organ_name");
      }
    }
    return "";
  }
}
