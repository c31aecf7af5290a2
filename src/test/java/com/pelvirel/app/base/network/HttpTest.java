/*
 * Checks that one Http instance can carry two requests at once and send each reply to the listener
 * it came with. Each listener writes into its own slot of a shared array. The test waits until
 * both slots are filled, then reads the code field of each reply.
 */
package com.pelvirel.app.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvirel.app.AppTest;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.utils.CommonUtils;

import org.json.JSONObject;
import org.junit.Test;

public class HttpTest extends AppTest {

  @Test
  public void twoRequestsOnOneHttpEachAnswerTheirOwnCaller() throws Exception {
    Http http = new Http();
    String[] replies = new String[2];
    http.requestDataWithLaw(recorder(replies, 0), "/user/regist/emailCheck.do", "{\"user_email\":\"" + EMAIL + "\"}");
    http.requestDataWithLaw(recorder(replies, 1), "/user/regist/emailCheck.do", "{\"user_email\":\"new@pelvirel.example\"}");
    // The wait lasts up to 10000 ms. A failure without a code fills its slot with "{}", whose code
    // then reads as the default 0.
    assertTrue("each caller gets a reply", device.waitFor(() -> replies[0] != null && replies[1] != null, 10000));
    assertEquals(409, CommonUtils.getJsonValue(new JSONObject(replies[0]), "code", 0));
    assertEquals(200, CommonUtils.getJsonValue(new JSONObject(replies[1]), "code", 0));
  }

  private static RequestListener recorder(String[] replies, int at) {
    return new RequestListener() {
      @Override
      public void onRequestSuccess(String response) {
        replies[at] = response;
      }

      @Override
      public void onRequestFail() {
        // "{}" marks the slot as answered, so the wait ends on a failure too.
        replies[at] = "{}";
      }

      @Override
      public void onRequestFail(int code) {
        replies[at] = "{\"code\":" + code + "}";
      }
    };
  }
}
