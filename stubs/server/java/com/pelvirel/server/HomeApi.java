/* The backend server replacement: home, coins, tickets, messages and the profile change. */
package com.pelvirel.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.TreeSet;

class HomeApi {

  private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

  private final Store mStore;

  HomeApi(BackendServer server) {
    mStore = server.store;
    server.post("/main/access/combo.do", (body, user) ->
        BackendServer.ok().put("access_combo", combo(user)));
    server.post("/manage/menuUsage.do", (body, user) ->
        BackendServer.ok().put("menuUsageList", menuUsage(user)));
    server.post("/kokoa/remainTicketByUser.do", (body, user) ->
        BackendServer.ok().put("ticketInfo", tickets(user)));
    server.post("/kokoa/coinProcessor.do", this::coins);
    server.post("/kokoa/sendMessage.do", this::send);
    server.post("/kokoa/myMessageList.do", (body, user) ->
        BackendServer.ok().put("msgList", messages(user)));
    server.post("/kokoa/readMessage.do", (body, user) -> {
      JSONObject message = message(user, body.optString("msg_seq"));
      if (message == null) {
        return BackendServer.fail(404, "No such message");
      }
      if ("1".equals(message.optString("msg_state"))) {
        message.put("msg_state", "3");
      }
      return BackendServer.ok();
    });
    server.post("/kokoa/deleteMessageBySeq.do", (body, user) -> {
      JSONObject message = message(user, body.optString("msg_seq"));
      if (message == null) {
        return BackendServer.fail(404, "No such message");
      }
      user.messages.remove(message);
      return BackendServer.ok();
    });
    server.post("/user/profile.do", this::profile);
  }

  /** Days in a row, up to today, on which the user signed in. */
  private int combo(Store.User user) {
    int days = 0;
    for (LocalDate day = mStore.today; user.signInDays.contains(day); day = day.minusDays(1)) {
      days++;
    }
    return days;
  }

  /** Every counted menu, with the number of the user's requests to it (0 for one never used). */
  private JSONArray menuUsage(Store.User user) throws Exception {
    JSONArray list = new JSONArray();
    for (int menu : new TreeSet<>(BackendServer.MENUS.values())) {
      list.put(new JSONObject().put("contentsTypeCode", menu)
          .put("loginUserDocCount", user.menuUse.getOrDefault(menu, 0)));
    }
    return list;
  }

  /** The user's free tickets, as the account data gives them (nothing in the app spends them). */
  private JSONObject tickets(Store.User user) throws Exception {
    JSONObject tickets = new JSONObject().put("speak_ticket", 0).put("level_write_ticket", 0);
    JSONArray accounts = mStore.data("account").getJSONArray("users");
    for (int i = 0; i < accounts.length(); i++) {
      JSONObject account = accounts.getJSONObject(i);
      JSONObject seeded = account.optJSONObject("ticketInfo");
      if (seeded != null && account.getString("user_email").equalsIgnoreCase(user.email)) {
        tickets.put("speak_ticket", seeded.optInt("speak_ticket")).put("level_write_ticket",
            seeded.optInt("level_write_ticket"));
      }
    }
    return tickets;
  }

  /** A purchase credited (menu 50, deal_type 1): the coins must be those of one of the products. */
  private JSONObject coins(JSONObject body, Store.User user) throws Exception {
    if (body.optInt("menu") != 50 || body.optInt("deal_type") != 1) {
      return BackendServer.fail(400, "Unknown coin deal");
    }
    int coins = body.optInt("coins");
    JSONArray products = mStore.data("home").getJSONArray("products");
    boolean known = false;
    for (int i = 0; i < products.length(); i++) {
      known |= products.getJSONObject(i).getInt("coins") == coins;
    }
    if (!known) {
      return BackendServer.fail(400, "No product gives " + coins + " coins");
    }
    user.wallet += coins;
    return BackendServer.ok().put("user_wallet", user.wallet).put("coin_sum", user.wallet);
  }

  private JSONObject send(JSONObject body, Store.User user) throws Exception {
    String question = body.optString("question").trim();
    if (question.isEmpty()) {
      return BackendServer.fail(400, "Please write your message");
    }
    user.messages.add(new JSONObject()
        .put("msg_seq", String.valueOf(mStore.nextId()))
        .put("question", question)
        .put("answer", "")
        .put("msg_state", "0")
        .put("question_date", mStore.today + " " + LocalTime.now().format(TIME)));
    return BackendServer.ok();
  }

  /** The user's messages, the newest first. */
  private JSONArray messages(Store.User user) {
    List<JSONObject> sorted = new ArrayList<>(user.messages);
    sorted.sort((a, b) -> b.optString("question_date").compareTo(a.optString("question_date")));
    return new JSONArray(sorted);
  }

  private static JSONObject message(Store.User user, String seq) {
    for (JSONObject message : user.messages) {
      if (message.optString("msg_seq").equals(seq)) {
        return message;
      }
    }
    return null;
  }

  /** A new name and, when one is sent, a new photo (a data URL of the picture, kept as given). */
  private JSONObject profile(JSONObject body, Store.User user) throws Exception {
    String name = body.optString("user_name").trim();
    if (name.isEmpty()) {
      return BackendServer.fail(400, "Please enter your name");
    }
    String image = body.optString("user_img");
    if (!image.isEmpty()) {
      int comma = image.indexOf(',');
      try {
        if (!image.startsWith("data:image/") || comma < 0
            || Base64.getDecoder().decode(image.substring(comma + 1)).length == 0) {
          throw new IllegalArgumentException();
        }
      } catch (IllegalArgumentException e) {
        return BackendServer.fail(400, "The photo can not be read");
      }
      user.image = image;
    }
    user.name = name;
    return BackendServer.ok();
  }
}
