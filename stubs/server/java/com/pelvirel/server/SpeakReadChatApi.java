/*
 * The backend server replacement: reading, speaking and the chatbot.
 * Speech scoring is a service that is not rebuilt: /speak/speakTest.do grades with a plain stand-in that
 * reads only the length of the recording it receives (an MPEG-4 file, from its "mvhd" box) and compares
 * it with the time the sentence takes to read aloud (0.3 s a letter): 0 (best) near that time, 1 when
 * somewhat off, 2 when far off. It hears nothing of what was said.
 */
package com.pelvirel.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

class SpeakReadChatApi {

  private static final double SECONDS_PER_LETTER = 0.3;

  private final Store mStore;

  SpeakReadChatApi(BackendServer server) {
    mStore = server.store;
    server.post("/read/theme.do", (body, user) -> body.has("theme_id")
        ? BackendServer.ok().put("contentList", contents("reading", body.getLong("theme_id"), "read_title"))
        : BackendServer.ok().put("themeList", themes("reading", "theme_id", "parent_type_id", "theme_name", "theme_name_eng")));
    server.post("/speak/theme.do", (body, user) -> body.has("theme_id")
        ? BackendServer.ok().put("contentList", contents("speaking", body.getLong("theme_id"), "speak_title"))
        : BackendServer.ok().put("themeList", themes("speaking", "theme_id", "theme_name", "theme_name_eng")));
    server.post("/speak/speakTest.do", (body, user) -> speakTest(body));
    server.post("/catbot/theme.do", (body, user) -> BackendServer.ok().put("themeList", chatThemes(body.optLong("theme_id"))));
    server.page("/webView/chatbotView.do", query -> chatPage(query.get("api_match_id")));
  }

  private JSONArray themes(String area, String... keys) throws Exception {
    JSONArray all = mStore.data(area).getJSONArray("themes");
    JSONArray list = new JSONArray();
    for (int i = 0; i < all.length(); i++) {
      list.put(new JSONObject(all.getJSONObject(i), keys));
    }
    return list;
  }

  /** The contents of one theme: content_id and the title under the key the screen reads. */
  private JSONArray contents(String area, long themeId, String titleKey) throws Exception {
    JSONArray all = mStore.data(area).getJSONArray("contents");
    JSONArray list = new JSONArray();
    for (int i = 0; i < all.length(); i++) {
      JSONObject content = all.getJSONObject(i);
      if (content.getLong("theme_id") == themeId) {
        list.put(new JSONObject(content, new String[] {"content_id", titleKey}));
      }
    }
    return list;
  }

  private JSONObject speakTest(JSONObject body) throws Exception {
    JSONObject content = null;
    JSONArray all = mStore.data("speaking").getJSONArray("contents");
    for (int i = 0; i < all.length(); i++) {
      if (all.getJSONObject(i).getLong("content_id") == body.optLong("content_id", -1)) {
        content = all.getJSONObject(i);
      }
    }
    if (content == null) {
      return BackendServer.fail(404, "No such sentence");
    }
    String data = body.optString("speak_data");
    int comma = data.indexOf(',');
    double seconds = -1;
    if (data.startsWith("data:") && data.substring(0, Math.max(comma, 0)).endsWith(";base64")) {
      try {
        seconds = seconds(Base64.getDecoder().decode(data.substring(comma + 1)));
      } catch (IllegalArgumentException e) {
        seconds = -1;
      }
    }
    if (seconds <= 0) {
      return BackendServer.fail(400, "The recording is empty or cannot be read. Please record again.");
    }
    String sentence = content.getString("speak_title").replaceAll("<[^>]*>", "");
    int letters = 0;
    for (char c : sentence.toCharArray()) {
      letters += Character.isLetterOrDigit(c) ? 1 : 0;
    }
    double ratio = seconds / (letters * SECONDS_PER_LETTER);
    int grade = ratio >= 0.6 && ratio <= 1.8 ? 0 : ratio >= 0.35 && ratio <= 3 ? 1 : 2;
    return BackendServer.ok().put("grade", grade);
  }

  /** The length in seconds of an MPEG-4 recording (moov/mvhd), or -1. */
  private static double seconds(byte[] file) {
    ByteBuffer in = ByteBuffer.wrap(file);
    int end = file.length;
    while (in.position() + 8 <= end) {
      int start = in.position();
      long size = in.getInt() & 0xffffffffL;
      String type = new String(file, start + 4, 4, StandardCharsets.ISO_8859_1);
      in.position(start + 8);
      if (size == 1 && in.remaining() >= 8) {
        size = in.getLong();
      } else if (size == 0) {
        size = end - start;
      }
      if (type.equals("moov")) {
        end = (int) Math.min(end, start + size);
        continue;
      }
      if (type.equals("mvhd") && in.remaining() >= 24) {
        int version = in.get();
        in.position(in.position() + 3 + (version == 1 ? 16 : 8));
        long timescale = in.getInt() & 0xffffffffL;
        long duration = version == 1 ? in.getLong() : in.getInt() & 0xffffffffL;
        return timescale == 0 ? -1 : (double) duration / timescale;
      }
      if (size < 8 || start + size > end) {
        return -1;
      }
      in.position((int) (start + size));
    }
    return -1;
  }

  /** The chatbot themes of one of the eleven topics: its parents and their children, flat. */
  private JSONArray chatThemes(long topic) throws Exception {
    JSONArray all = mStore.data("chatbot").getJSONArray("themes");
    JSONArray list = new JSONArray();
    for (int i = 0; i < all.length(); i++) {
      JSONObject parent = all.getJSONObject(i);
      if (parent.getLong("parent_theme_id") != 0 || parent.getLong("topic") != topic) {
        continue;
      }
      for (int j = 0; j < all.length(); j++) {
        JSONObject theme = all.getJSONObject(j);
        if (theme == parent || theme.getLong("parent_theme_id") == parent.getLong("theme_id")) {
          list.put(new JSONObject(theme, new String[] {"theme_id", "parent_theme_id", "api_match_id", "theme_name", "grade"}));
        }
      }
    }
    return list;
  }

  /** The conversation page of one child theme: the bot speaks, the user answers in the box, turn by turn. */
  private String chatPage(String apiMatchId) {
    try {
      JSONArray all = mStore.data("chatbot").getJSONArray("themes");
      for (int i = 0; i < all.length(); i++) {
        JSONObject theme = all.getJSONObject(i);
        if (theme.getLong("parent_theme_id") != 0 && String.valueOf(theme.getLong("api_match_id")).equals(apiMatchId)) {
          StringBuilder turns = new StringBuilder();
          JSONArray talk = theme.getJSONArray("talk");
          for (int t = 0; t < talk.length(); t++) {
            turns.append(t % 2 == 0 ? "<p class='bot'" : "<p class='hint'").append(t > 1 ? " hidden>" : ">")
                .append(t % 2 == 0 ? "" : "예: ").append(talk.getString(t)).append("</p>");
          }
          return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
              + "<title>" + theme.getString("theme_name") + "</title></head><body><h3>" + theme.getString("theme_name")
              + "</h3><div id='talk'>" + turns + "</div><input id='say'><button onclick='say()'>보내기</button><script>"
              + "function say(){var box=document.getElementById('say'),p=document.createElement('p');"
              + "p.className='me';p.textContent=box.value;box.value='';var ps=document.querySelectorAll('#talk p[hidden]');"
              + "document.getElementById('talk').insertBefore(p,ps[0]||null);for(var i=0;i<2&&i<ps.length;i++)ps[i].hidden=false;}"
              + "</script></body></html>";
        }
      }
      return "<!DOCTYPE html><html><head><meta charset='utf-8'></head><body><p>No such conversation.</p></body></html>";
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
