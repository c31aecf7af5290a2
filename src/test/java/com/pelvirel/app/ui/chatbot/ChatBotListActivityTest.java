/*
 * Drives the chatbot section end to end as a signed-in user. It covers the topic list, a topic's
 * themes grouped under parent headers, the child rows that one header expands at a time, and the
 * conversation screen a child opens. The conversation page is fetched from the test server through
 * the URL the web view was given, so its content is checked as well as its address.
 */
package com.pelvirel.app.ui.chatbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvirel.app.AppTest;
import com.pelvirel.app.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.Test;

public class ChatBotListActivityTest extends AppTest {

  @Test
  public void aTopicsThemesGroupUnderTheirParentsAndAChildOpensItsConversation() throws Exception {
    signIn(EMAIL, PASSWORD);
    click(R.id.cl_chatbot);
    assertTrue(device.waitFor(() -> find(root(), "인사하기") != null, 10000));
    // The adapter count is used rather than the visible rows, so the check does not depend on how
    // many rows fit on screen.
    assertEquals(11, ((RecyclerView) view(R.id.recyclerView)).getAdapter().getItemCount());

    tap("식당에서");
    device.waitFor(ChatBotListActivity.class);
    assertTrue(device.waitFor(() -> find(root(), "카페") != null, 10000));
    assertTrue(shows("식당"));
    // Child themes stay hidden until their header is tapped, so this child of "식당" is absent at
    // first.
    assertNull(find(root(), "계산하기"));

    tap("카페");
    LinearLayout children = view(R.id.ll_child_list);
    assertEquals(1, children.getChildCount());
    assertTrue(shows("커피 주문하기"));

    tap("식당");
    // Tapping another header replaces the expanded list: the single child of "카페" goes and the
    // three of "식당" show.
    assertEquals(3, children.getChildCount());
    assertNull(find(root(), "커피 주문하기"));
    // The bar by level: below 3 green, below 5 yellow, else red.
    assertEquals(0xff71d271, bar(children, 0));
    assertEquals(0xffffe73f, bar(children, 1));
    assertEquals(0xffea5123, bar(children, 2));

    tap("계산하기");
    ChatBotWebViewActivity chat = device.waitFor(ChatBotWebViewActivity.class);
    assertEquals("계산하기", ((TextView) chat.findViewById(R.id.tv_navy_tile)).getText().toString());
    String url = shadowOf((WebView) chat.findViewById(R.id.webView)).getLastLoadedUrl();
    // The theme's match id travels as a query parameter next to os=a. The second conversation
    // below shows that the page content follows it.
    assertEquals(server.address() + "/webView/chatbotView.do?os=a&api_match_id=3032", url);
    // The web view's part: the page it loads holds this theme's conversation.
    String page = page(url);
    assertTrue(page.contains("맛있게 드셨어요?") && page.contains("카드로 계산할게요."));

    // Another topic's theme opens a conversation of its own.
    device.back();
    device.back();
    tap("쇼핑하기");
    device.waitFor(ChatBotListActivity.class);
    assertTrue(device.waitFor(() -> find(root(), "옷 가게") != null, 10000));
    tap("옷 가게");
    tap("옷 사기");
    chat = device.waitFor(ChatBotWebViewActivity.class);
    url = shadowOf((WebView) chat.findViewById(R.id.webView)).getLastLoadedUrl();
    page = page(url);
    assertTrue(page.contains("티셔츠를 사고 싶어요.") && !page.contains("아이스 아메리카노"));
  }

  private static String page(String url) throws Exception {
    try (InputStream in = new URL(url).openStream()) {
      // The \A delimiter matches only at the start of input, so next() returns the whole stream as
      // one UTF-8 token.
      return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
    }
  }

  private static int bar(LinearLayout children, int index) {
    // Each child row's iv_grade must carry a plain ColorDrawable background, or this cast fails.
    return ((ColorDrawable) children.getChildAt(index).findViewById(R.id.iv_grade).getBackground()).getColor();
  }

  private View root() {
    return device.current().getWindow().getDecorView();
  }
}
