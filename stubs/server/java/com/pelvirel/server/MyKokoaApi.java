/* The backend server replacement: My Kokoa (wrong-answer note, words, corrections, learning report). */
package com.pelvirel.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

class MyKokoaApi {

  /** The menus of the report, by the app's contents type codes. */
  private static final int[] MENUS = {100, 200, 300, 400, 500, 650, 850};
  /** Homework states of a corrected submission (2/3/5/6 show as corrected in the app). */
  private static final List<Integer> CORRECTED = Arrays.asList(2, 3, 5, 6);
  private static final String[] ERRORS = {"spellingError", "wordError", "grammarError", "expressionError", "etc"};

  private final Store mStore;

  MyKokoaApi(BackendServer server) {
    mStore = server.store;
    server.post("/mykokoa/incorrectAnswerList.do", (body, user) -> BackendServer.ok().put("list", new JSONArray(user.notes)));
    server.post("/mykokoa/incorrectAnswerNoteDel.do", (body, user) ->
        remove(user.notes, "note_id", body.optLong("note_id")) ? BackendServer.ok() : BackendServer.fail(404, "No such note"));
    server.post("/mykokoa/wordList.do", (body, user) -> user.words.isEmpty()
        ? BackendServer.fail(204, "No words") : BackendServer.ok().put("list", new JSONArray(user.words)));
    server.post("/mykokoa/updateWordMarkup.do", (body, user) -> {
      int markup = body.optInt("markup_YN");
      JSONObject word = Store.find(user.words, "dic_word_id", body.optLong("dic_word_id"));
      if (markup != 1 && markup != 2) {
        return BackendServer.fail(400, "markup_YN must be 1 or 2");
      }
      if (word == null) {
        return BackendServer.fail(404, "No such word");
      }
      word.put("markup_YN", markup);
      return BackendServer.ok();
    });
    server.post("/mykokoa/deleteWord.do", (body, user) ->
        remove(user.words, "dic_word_id", body.optLong("dic_word_id")) ? BackendServer.ok() : BackendServer.fail(404, "No such word"));
    server.post("/mykokoa/myCorrList.do", (body, user) -> {
      JSONArray list = new JSONArray();
      for (JSONObject s : user.submissions) {
        list.put(new JSONObject().put("homework_id", s.optLong("homework_id"))
            .put("homework_submit_id", s.optLong("homework_submit_id"))
            .put("homework_title", s.optString("homework_title"))
            .put("homework_content", s.optString("homework_content"))
            .put("class_name", s.optString("class_name"))
            .put("user_read", s.optInt("user_read"))
            .put("homework_state", s.optInt("homework_state")));
      }
      return BackendServer.ok().put("list", list);
    });
    server.post("/manage/menuCompare.do", (body, user) -> BackendServer.ok().put("menuCompareList", menuCompare(user)));
    server.post("/manage/homeworkError.do", (body, user) -> {
      JSONArray list = new JSONArray();
      List<JSONObject> corrected = corrected(user);
      for (int i = 0; i < corrected.size(); i++) {
        JSONObject s = corrected.get(i);
        JSONObject row = new JSONObject().put("homeworkOrder", i + 1)
            .put("homeworkDate", s.optString("submit_date"))
            .put("homeworkId", s.optLong("homework_id"))
            .put("homeworkSubmitId", s.optLong("homework_submit_id"));
        for (String kind : ERRORS) {
          row.put(kind, s.optInt(kind));
        }
        list.put(row);
      }
      return BackendServer.ok().put("homeworkErrorList", list);
    });
    server.post("/manage/homeworkLevel.do", (body, user) -> {
      JSONArray list = new JSONArray();
      List<JSONObject> corrected = corrected(user);
      for (int i = 0; i < corrected.size(); i++) {
        list.put(level(corrected.get(i)).put("homeworkOrder", i + 1));
      }
      return BackendServer.ok().put("homeworkLevelList", list);
    });
  }

  /** Per menu that anyone used: this user's uses against all users' average, total and maximum. */
  private JSONArray menuCompare(Store.User user) throws Exception {
    JSONArray list = new JSONArray();
    for (int menu : MENUS) {
      int total = 0;
      int max = 0;
      for (Store.User other : mStore.users.values()) {
        int count = uses(other, menu);
        total += count;
        max = Math.max(max, count);
      }
      if (max > 0) {
        list.put(new JSONObject().put("contentsTypeCode", menu)
            .put("loginUserDocCount", uses(user, menu))
            .put("averageUserDocCount", Math.round((float) total / mStore.users.size()))
            .put("totalUserDocCount", total)
            .put("maxUserDocCount", max));
      }
    }
    return list;
  }

  private static int uses(Store.User user, int menu) {
    Integer count = user.menuUse.get(menu);
    return count == null ? 0 : count;
  }

  /** The user's corrected submissions, in the order of their homework. */
  private static List<JSONObject> corrected(Store.User user) {
    List<JSONObject> list = new ArrayList<>();
    for (JSONObject s : user.submissions) {
      if (CORRECTED.contains(s.optInt("homework_state"))) {
        list.add(s);
      }
    }
    list.sort(Comparator.comparingLong(s -> s.optLong("homework_id")));
    return list;
  }

  private static int errors(JSONObject submission) {
    int sum = 0;
    for (String kind : ERRORS) {
      sum += submission.optInt(kind);
    }
    return sum;
  }

  /**
   * How a corrected submission stands among every corrected submission of the same homework: its rank
   * by corrections (1 = fewest), the averages, and the share of submissions with at least as many
   * corrections (1 = no one did better).
   */
  private JSONObject level(JSONObject mine) throws Exception {
    int count = 0;
    int sum = 0;
    int fewer = 0;
    int asMany = 0;
    for (Store.User other : mStore.users.values()) {
      for (JSONObject s : corrected(other)) {
        if (s.optLong("homework_id") == mine.optLong("homework_id")) {
          count++;
          sum += errors(s);
          fewer += errors(s) < errors(mine) ? 1 : 0;
          asMany += errors(s) >= errors(mine) ? 1 : 0;
        }
      }
    }
    return new JSONObject().put("submitRanking", fewer + 1)
        .put("homeworkSubmitCount", count)
        .put("submitCorrectionAvg", errors(mine))
        .put("homeworkCorrectionAvg", (double) sum / count)
        .put("userRelativeLevelPercentage", (double) asMany / count);
  }

  private static boolean remove(List<JSONObject> list, String key, long id) {
    return list.remove(Store.find(list, key, id));
  }
}
