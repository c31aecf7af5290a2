/*
 * Opens the homework list from home (two rows) and checks reading and submitting homework, the
 * page of a corrected homework, blank and double submissions, and answers or titles holding the
 * word error, braces or quotes. Server-side state is read from the store's user: homeworkRead for
 * opened homework and submissions for sent answers. Rows are taken by child index, which only
 * works while both rows are on screen.
 */
package com.pelvirel.app.ui.writing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.pelvirel.app.AppTest;
import com.pelvirel.app.R;
import com.pelvirel.server.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

public class WritingHomeworkMainActivityTest extends AppTest {

  @Test
  public void homeworkIsReadThenSubmittedAndItsStateFollows() throws Exception {
    openHomework();
    // Row 0 starts unsubmitted and shows its due date.
    assertEquals("미제출", status(0));
    assertEquals("2026-12-07", text(row(0), R.id.tv_date));
    row(0).performClick();

    device.waitFor(WritingHomeworkDetailActivity.class);
    // Opening the detail screen alone marks homework 1 as read on the server.
    assertTrue(minji().homeworkRead.contains(1L));
    device.waitFor(() -> shows("우리 동네를 소개하는 글을 써 보세요."), 20000);
    assertTrue(shows("중급 1반"));
    type(R.id.et_input, "우리 동네에는 큰 공원이 있습니다.");
    click(R.id.btn_send);

    device.waitFor(WritingHomeworkMainActivity.class);
    assertEquals("제출되었습니다.", ShadowToast.getTextOfLatestToast());
    // After the send the list reloads, so the status is waited for instead of read at once.
    device.waitFor(() -> "제출 완료".equals(status(0)), 20000);
    assertEquals("제출 완료", status(0));
    JSONObject submitted = minji().submissions.get(1);
    assertEquals(1, submitted.getLong("homework_id"));
    assertEquals(1, submitted.getInt("homework_state"));
    assertEquals("우리 동네에는 큰 공원이 있습니다.", submitted.getString("homework_content"));
    // A submitted row no longer opens the detail screen; after 500 ms the list is still current.
    row(0).performClick();
    device.run(500);
    assertTrue(device.current() instanceof WritingHomeworkMainActivity);
  }

  @Test
  public void correctedHomeworkOpensItsPage() throws Exception {
    openHomework();
    // Row 1 is already corrected, so it opens a web view and not the detail screen.
    assertEquals("첨삭 완료", status(1));
    row(1).performClick();

    device.waitFor(WritingWebViewActivity.class);
    String url = shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl();
    // The URL carries os=a and the submission id 501 and points at the test server's address.
    assertEquals(server.address() + "/webView/writeOrganHomeworkView?os=a&homework_submit_id=501", url);
    try (InputStream in = new URL(url).openStream()) {
      // The \A delimiter makes Scanner return the whole stream as one token, the full page body.
      String page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
      assertTrue(page.contains("떡볶이를 먹었는데 아주 맛있었어요."));
    }
  }

  @Test
  public void blankAndRepeatedSubmissionsAreRefused() {
    openHomework();
    row(0).performClick();
    device.waitFor(WritingHomeworkDetailActivity.class);
    click(R.id.btn_send);
    device.waitFor(() -> snackbar() != null, 20000);
    // A blank send leaves the screen open with a snackbar and no request.
    assertEquals("Please write your answer first.", snackbar());

    type(R.id.et_input, "우리 동네는 조용합니다.");
    // Two taps in a row, before the screen can close; the count checked below is what must remain
    // once the second tap has been refused.
    view(R.id.btn_send).performClick();
    view(R.id.btn_send).performClick();
    device.waitFor(WritingHomeworkMainActivity.class);
    // Runs one more second so a late second request would still reach the store before the count.
    device.run(1000);
    assertEquals(2, minji().submissions.size());
  }

  @Test
  public void anAnswerWithTheWordErrorStillReloadsTheList() throws Exception {
    // The answer contains the word error and must still be taken as a success and reload the list.
    submitFirst("우리 동네 카페 이름은 error입니다.");
  }

  @Test
  public void quotesAndBracesInTheTitleAndAnswerKeepTheirText() throws Exception {
    // Braces are put into the first title before the list loads, so the list row and the detail
    // screen both show the edited title.
    server.store.data("writing").getJSONArray("homework").getJSONObject(0)
        .put("homework_title", "{우리 동네} 소개하는 글을 써 보세요.");
    submitFirst("{우리 동네} 우리 동네에는 \"큰 공원\"이 있습니다.");
  }

  /** Submits the first homework with the answer and waits for the list to show it submitted. */
  private void submitFirst(String answer) throws Exception {
    openHomework();
    // The title is read from the list row and then waited for on the detail screen, so it must
    // show there unchanged.
    String title = text(row(0), R.id.tv_subject);
    row(0).performClick();
    device.waitFor(WritingHomeworkDetailActivity.class);
    assertTrue(device.waitFor(() -> shows(title), 20000));
    type(R.id.et_input, answer);
    click(R.id.btn_send);

    device.waitFor(WritingHomeworkMainActivity.class);
    device.waitFor(() -> "제출 완료".equals(status(0)), 20000);
    assertEquals("제출 완료", status(0));
    // The stored content must equal the typed answer exactly, braces and quotes included.
    assertEquals(answer, minji().submissions.get(1).getString("homework_content"));
  }

  private void openHomework() {
    signIn(EMAIL, PASSWORD);
    click(R.id.cl_write);
    click(R.id.ll_homework);
    device.waitFor(WritingHomeworkMainActivity.class);
    RecyclerView list = view(R.id.recyclerView);
    // The list has to show both sample rows before any row(i) call can find them.
    device.waitFor(() -> list.getChildCount() == 2, 20000);
    assertEquals(2, list.getChildCount());
  }

  private View row(int i) {
    return ((RecyclerView) view(R.id.recyclerView)).getChildAt(i).findViewById(R.id.ll_item);
  }

  private String status(int i) {
    return text(row(i), R.id.tv_submit);
  }

  private Store.User minji() {
    return server.store.byEmail(EMAIL);
  }
}
