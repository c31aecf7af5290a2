/* The backend server replacement: the TOPIK question bank, mock tests and saving to the note. */
package com.pelvirel.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

class TopikApi {

  private final Store mStore;

  TopikApi(BackendServer server) {
    mStore = server.store;
    server.post("/topik/bank/typeList.do", (body, user) ->
        BackendServer.ok().put("list", pick("types", "type_domain", body.optString("type_domain"))));
    server.post("/topik/bank/solve.do", (body, user) ->
        questions("topik_type", body.optLong("topik_type", -1)));
    server.post("/mock/mockTypeList.do", (body, user) ->
        BackendServer.ok().put("list", pick("mocks", "domain", body.optString("domain"))));
    server.post("/mock/mockContent.do", (body, user) ->
        questions("topik_info_id", body.optLong("topik_info_id", -1)));
    server.post("/topik/saveNote.do", this::saveNote);
    server.post("/topik/cancelNote.do", (body, user) -> {
      JSONObject note = Store.find(user.notes, "note_id", body.optLong("note_id", -1));
      return user.notes.remove(note) ? BackendServer.ok() : BackendServer.fail(404, "No such note");
    });
  }

  /** The entries of a topik.json list whose key has the value asked for. */
  private JSONArray pick(String list, String key, String value) throws Exception {
    JSONArray all = mStore.data("topik").getJSONArray(list);
    JSONArray picked = new JSONArray();
    for (int i = 0; i < all.length(); i++) {
      if (all.getJSONObject(i).optString(key).equals(value)) {
        picked.put(all.getJSONObject(i));
      }
    }
    return picked;
  }

  /** The questions of one bank type or one mock test. */
  private JSONObject questions(String key, long id) throws Exception {
    JSONArray all = mStore.data("topik").getJSONArray("questions");
    JSONArray list = new JSONArray();
    for (int i = 0; i < all.length(); i++) {
      if (all.getJSONObject(i).optLong(key, -1) == id) {
        list.put(all.getJSONObject(i));
      }
    }
    return list.length() == 0 ? BackendServer.fail(404, "No questions for " + id)
        : BackendServer.ok().put("list", list);
  }

  /** Puts a question into the user's note, once: a question already there keeps its note. */
  private JSONObject saveNote(JSONObject body, Store.User user) throws Exception {
    long topikId = body.optLong("topik_id", -1);
    JSONObject saved = Store.find(user.notes, "topik_id", topikId);
    if (saved != null) {
      return BackendServer.ok().put("note_id", saved.getLong("note_id"));
    }
    JSONObject question = Store.find(mStore.data("topik").getJSONArray("questions"), "topik_id", topikId);
    if (question == null) {
      question = Store.find(mStore.data("writing").getJSONArray("topik"), "topik_id", topikId);
    }
    if (question == null) {
      return BackendServer.fail(404, "No such question");
    }
    JSONObject note = new JSONObject();
    for (Iterator<String> keys = question.keys(); keys.hasNext(); ) {
      String key = keys.next();
      note.put(key, question.get(key));
    }
    note.put("note_id", mStore.nextId())
        .put("topik_type", body.optLong("topik_type"))
        .put("writing_content", "")
        .put("writing_id", -1);
    user.notes.add(note);
    return BackendServer.ok().put("note_id", note.getLong("note_id"));
  }
}
