/* The backend server replacement: writing (past TOPIK writing, drills, institution homework). */
package com.pelvirel.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

class WritingApi {

  private final Store mStore;

  WritingApi(BackendServer server) {
    mStore = server.store;

    // Past TOPIK writing questions.
    server.post("/write/writeTopikList.do", (body, user) -> {
      JSONArray list = new JSONArray();
      JSONArray topik = mStore.data("writing").getJSONArray("topik");
      for (int i = 0; i < topik.length(); i++) {
        JSONObject q = topik.getJSONObject(i);
        list.put(new JSONObject().put("topik_id", q.getLong("topik_id")).put("instruction", q.getString("instruction"))
            .put("turn", q.getInt("turn")).put("qnum", q.getInt("qnum")).put("year", q.getInt("year")));
      }
      return BackendServer.ok().put("list", list);
    });
    server.post("/write/writeTopikView.do", (body, user) -> {
      JSONObject q = Store.find(mStore.data("writing").getJSONArray("topik"), "topik_id", body.optLong("topik_id"));
      if (q == null) {
        return BackendServer.fail(404, "No such question");
      }
      // The question's fields at the top level; its passage goes out as context_text, as the app reads it.
      JSONObject reply = BackendServer.ok();
      for (Iterator<String> keys = q.keys(); keys.hasNext(); ) {
        String key = keys.next();
        reply.put(key, q.get(key));
      }
      return reply.put("context_text", q.getString("context"));
    });

    // Drills by theme.
    server.post("/write/writeLevelTheme.do", (body, user) -> {
      JSONArray list = new JSONArray();
      JSONArray themes = mStore.data("writing").getJSONArray("themes");
      for (int i = 0; i < themes.length(); i++) {
        JSONObject t = themes.getJSONObject(i);
        list.put(new JSONObject().put("theme_id", t.getLong("theme_id")).put("theme_name", t.getString("theme_name"))
            .put("theme_name_eng", t.getString("theme_name_eng")));
      }
      return BackendServer.ok().put("list", list);
    });
    server.post("/write/writeLevelQuestion.do", (body, user) -> {
      JSONObject theme = Store.find(mStore.data("writing").getJSONArray("themes"), "theme_id", body.optLong("theme_id"));
      if (theme == null) {
        return BackendServer.fail(404, "No such theme");
      }
      JSONArray list = new JSONArray();
      JSONArray questions = theme.getJSONArray("questions");
      for (int i = 0; i < questions.length(); i++) {
        JSONObject q = questions.getJSONObject(i);
        list.put(new JSONObject().put("write_content_id", q.getLong("write_content_id"))
            .put("write_title", q.getString("write_title")));
      }
      return BackendServer.ok().put("list", list);
    });
    server.post("/write/writeLevelView.do", (body, user) -> {
      JSONObject q = drill(body.optLong("write_content_id"));
      if (q == null) {
        return BackendServer.fail(404, "No such question");
      }
      return BackendServer.ok().put("question", q.getString("question"))
          .put("context_text", q.getString("context_text")).put("example", q.getString("example"));
    });
    server.post("/write/WriteLevelInsert.do", (body, user) -> {
      JSONObject theme = Store.find(mStore.data("writing").getJSONArray("themes"), "theme_id", body.optLong("theme_id"));
      long contentId = body.optLong("write_content_id");
      if (theme == null || Store.find(theme.getJSONArray("questions"), "write_content_id", contentId) == null) {
        return BackendServer.fail(404, "No such question");
      }
      String text = body.optString("ori_text");
      if (text.trim().isEmpty()) {
        return BackendServer.fail(400, "Please write your answer first.");
      }
      user.drills.add(new JSONObject().put("write_id", mStore.nextId()).put("theme_id", theme.getLong("theme_id"))
          .put("write_content_id", contentId).put("ori_text", text).put("write_date", mStore.today.toString()));
      return BackendServer.ok();
    });

    // Homework of the user's institution.
    server.post("/write/WriteOrganHomeworkList.do", (body, user) -> {
      JSONArray list = new JSONArray();
      JSONArray homework = mStore.data("writing").getJSONArray("homework");
      for (int i = 0; i < homework.length(); i++) {
        JSONObject h = homework.getJSONObject(i);
        if (!h.getString("organ_code").equals(user.organCode)) {
          continue;
        }
        long id = h.getLong("homework_id");
        JSONObject submitted = Store.find(user.submissions, "homework_id", id);
        list.put(new JSONObject().put("homework_id", id)
            .put("homework_submit_id", submitted == null ? 0 : submitted.getLong("homework_submit_id"))
            .put("homework_title", h.getString("homework_title"))
            .put("homework_content", submitted == null ? "" : submitted.getString("homework_content"))
            .put("class_name", h.getString("class_name"))
            .put("homework_state", submitted == null ? 0 : submitted.getInt("homework_state"))
            .put("user_read", submitted != null || user.homeworkRead.contains(id) ? 1 : 0)
            .put("start_date", h.getString("start_date")));
      }
      return BackendServer.ok().put("list", list);
    });
    server.post("/write/writeOrganHomeworkRead.do", (body, user) -> {
      JSONObject h = homework(user, body.optLong("homework_id"));
      if (h == null) {
        return BackendServer.fail(404, "No such homework");
      }
      user.homeworkRead.add(h.getLong("homework_id"));
      return BackendServer.ok();
    });
    server.post("/write/WriteOrganHomeworkQuestion.do", (body, user) -> {
      JSONObject h = homework(user, body.optLong("homework_id"));
      if (h == null) {
        return BackendServer.fail(404, "No such homework");
      }
      return BackendServer.ok().put("homework_id", h.getLong("homework_id"))
          .put("homework_title", h.getString("homework_title")).put("class_name", h.getString("class_name"));
    });
    server.post("/write/writeOrganHomeworkSubmit.do", (body, user) -> {
      JSONObject h = homework(user, body.optLong("homework_id"));
      if (h == null) {
        return BackendServer.fail(404, "No such homework");
      }
      long id = h.getLong("homework_id");
      if (Store.find(user.submissions, "homework_id", id) != null) {
        return BackendServer.fail(409, "This homework has already been submitted.");
      }
      String content = body.optString("content");
      if (content.trim().isEmpty()) {
        return BackendServer.fail(400, "Please write your answer first.");
      }
      user.homeworkRead.add(id);
      user.submissions.add(new JSONObject().put("homework_id", id).put("homework_submit_id", mStore.nextId())
          .put("homework_title", h.getString("homework_title")).put("homework_content", content)
          .put("class_name", h.getString("class_name")).put("user_read", 1).put("homework_state", 1)
          .put("correction", "").put("spellingError", 0).put("wordError", 0).put("grammarError", 0)
          .put("expressionError", 0).put("etc", 0));
      return BackendServer.ok();
    });

    // The page of one submission, as the writing and My Kokoa screens open it.
    server.page("/webView/writeOrganHomeworkView", this::page);
    server.page("/webView/writeOrganHomeworkView.do", this::page);
  }

  private JSONObject drill(long contentId) throws Exception {
    JSONArray themes = mStore.data("writing").getJSONArray("themes");
    for (int i = 0; i < themes.length(); i++) {
      JSONObject q = Store.find(themes.getJSONObject(i).getJSONArray("questions"), "write_content_id", contentId);
      if (q != null) {
        return q;
      }
    }
    return null;
  }

  /** A homework of the user's institution, else null. */
  private JSONObject homework(Store.User user, long id) throws Exception {
    JSONObject h = Store.find(mStore.data("writing").getJSONArray("homework"), "homework_id", id);
    return h != null && h.getString("organ_code").equals(user.organCode) ? h : null;
  }

  private String page(Map<String, String> query) {
    JSONObject s = null;
    for (Store.User user : mStore.users.values()) {
      for (JSONObject each : user.submissions) {
        if (String.valueOf(each.optLong("homework_submit_id")).equals(query.get("homework_submit_id"))) {
          s = each;
        }
      }
    }
    StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset='utf-8'>"
        + "<meta name='viewport' content='width=device-width'></head><body>");
    if (s == null) {
      html.append("<p>제출한 과제를 찾을 수 없습니다.</p>");
    } else {
      html.append("<h3>").append(text(s.optString("homework_title"))).append("</h3><p>")
          .append(text(s.optString("class_name"))).append("</p><h4>내 글</h4><p>")
          .append(text(s.optString("homework_content"))).append("</p><h4>첨삭</h4>");
      if (s.optString("correction").isEmpty()) {
        html.append("<p>선생님의 첨삭을 기다리고 있습니다.</p>");
      } else {
        html.append("<p>").append(text(s.optString("correction"))).append("</p><ul>")
            .append("<li>맞춤법 ").append(s.optInt("spellingError")).append("</li>")
            .append("<li>어휘 ").append(s.optInt("wordError")).append("</li>")
            .append("<li>문법 ").append(s.optInt("grammarError")).append("</li>")
            .append("<li>표현 ").append(s.optInt("expressionError")).append("</li>")
            .append("<li>기타 ").append(s.optInt("etc")).append("</li></ul>");
      }
    }
    return html.append("</body></html>").toString();
  }

  private static String text(String value) {
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
  }
}
