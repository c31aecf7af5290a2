/* The backend server replacement: basic (vocabulary) learning. */
package com.pelvirel.server;

import org.json.JSONArray;
import org.json.JSONObject;

class LearningApi {

  /** The quiz lists of /voca/wordtrain.do, by the items' voca_type. */
  private static final String[] TYPES = {"A", "B", "C", "D", "E"};

  private final Store mStore;

  LearningApi(BackendServer server) {
    mStore = server.store;
    server.post("/voca/main.do", (body, user) -> themes(user));
    server.post("/voca/wordtrain.do", (body, user) -> {
      JSONObject theme = theme(body);
      if (theme == null) {
        return noTheme();
      }
      JSONObject list = new JSONObject();
      for (String type : TYPES) {
        list.put(type + "typeList", new JSONArray());
      }
      JSONArray quiz = mStore.data("learning").getJSONArray("quiz");
      for (int i = 0; i < quiz.length(); i++) {
        JSONObject item = quiz.getJSONObject(i);
        if (item.getLong("theme_id") == theme.getLong("theme_id")) {
          list.getJSONArray(item.getString("voca_type") + "typeList").put(item);
        }
      }
      return BackendServer.ok().put("list", list);
    });
    server.post("/voca/wordtrain/end.do", (body, user) -> {
      JSONObject theme = theme(body);
      String score = body.optString("theme_score");
      if (theme == null || !score.equals("pass") && !score.equals("fail")) {
        return noTheme();
      }
      // A theme once passed stays passed; a later failed try does not take that back.
      if (!"pass".equals(user.themeScores.get(theme.getLong("theme_id")))) {
        user.themeScores.put(theme.getLong("theme_id"), score);
      }
      return BackendServer.ok();
    });
  }

  /** Every theme with the user's result; the intermediate themes open once all beginner ones are passed. */
  private JSONObject themes(Store.User user) throws Exception {
    JSONArray themes = mStore.data("learning").getJSONArray("themes");
    JSONArray list = new JSONArray();
    String unlock = "intermediate";
    for (int i = 0; i < themes.length(); i++) {
      JSONObject theme = new JSONObject(themes.getJSONObject(i).toString());
      String score = user.themeScores.get(theme.getLong("theme_id"));
      theme.put("theme_score", score == null ? "" : score);
      if (theme.getString("theme_grade").equals("beginner") && !"pass".equals(score)) {
        unlock = "beginner";
      }
      list.put(theme);
    }
    return BackendServer.ok().put("list", list).put("theme_unlock", unlock);
  }

  /** The theme that the request names by theme_id and theme_grade, or null. */
  private JSONObject theme(JSONObject body) throws Exception {
    JSONArray themes = mStore.data("learning").getJSONArray("themes");
    for (int i = 0; i < themes.length(); i++) {
      JSONObject theme = themes.getJSONObject(i);
      if (theme.getLong("theme_id") == body.optLong("theme_id", -1)
          && theme.getString("theme_grade").equalsIgnoreCase(body.optString("theme_grade"))) {
        return theme;
      }
    }
    return null;
  }

  private static JSONObject noTheme() throws Exception {
    return BackendServer.fail(404, "No such theme").put("error", "not found").put("Message", "No such theme");
  }
}
