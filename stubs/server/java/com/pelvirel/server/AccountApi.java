/* The backend server replacement: sign-in, registration and the account. */
package com.pelvirel.server;

import org.json.JSONArray;
import org.json.JSONObject;

class AccountApi {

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
    server.post("/mykokoa/main.do", (body, user) -> BackendServer.ok().put("map", profile(user)));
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
