/*
 * Walks from home through writing to the drill themes, the question list and one question's detail
 * screen, then checks sending an answer, refusing a blank one, and question text that carries
 * markup and quotes. Each result is checked on screen and in what the server's store holds for the
 * sample user.
 */
package com.pelvirel.app.ui.writing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvirel.app.AppTest;
import com.pelvirel.app.R;
import com.pelvirel.server.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WritingDrillMainActivityTest extends AppTest {

  @Test
  public void drillAnswerIsSentAndStored() throws Exception {
    openDrill(0, 1);
    assertTrue(shows("아래 글을 읽고 자신의 취미에 대해"));
    // Question row 1 has both a context box and an example box, so both are shown.
    assertEquals(View.VISIBLE, view(R.id.rl_context).getVisibility());
    assertTrue(shows("주말마다 친구들에게 음식을"));
    assertEquals(View.VISIBLE, view(R.id.rl_example).getVisibility());
    type(R.id.et_input, "제 취미는 수영입니다.");
    // The counter counts every character: "제 취미는 수영입니다." is 11 letters and spaces plus the full
    // stop, 12 in all.
    assertEquals("12자", ((TextView) view(R.id.tv_counting)).getText().toString());
    click(R.id.btn_send);

    device.waitFor(WritingDrillListActivity.class);
    assertEquals("제출되었습니다.", ShadowToast.getTextOfLatestToast());
    // The sent drill is the first entry in the user's drill list and holds the theme, the
    // question's content id and the typed text unchanged.
    JSONObject sent = minji().drills.get(0);
    assertEquals(1, sent.getLong("theme_id"));
    assertEquals(12, sent.getLong("write_content_id"));
    assertEquals("제 취미는 수영입니다.", sent.getString("ori_text"));
  }

  @Test
  public void emptyBoxesHideAndABlankAnswerIsRefused() {
    openDrill(0, 0);
    assertTrue(shows("자신의 이름, 나라, 직업을"));
    // Question row 0 has no context, so its box is hidden while the example box still shows.
    assertEquals(View.GONE, view(R.id.rl_context).getVisibility());
    assertEquals(View.VISIBLE, view(R.id.rl_example).getVisibility());
    click(R.id.btn_send);

    // A blank answer gives a snackbar, keeps the detail screen open and stores nothing.
    device.waitFor(() -> snackbar() != null, 20000);
    assertEquals("Please write your answer first.", snackbar());
    assertTrue(device.current() instanceof WritingDrillDetailActivity);
    assertTrue(minji().drills.isEmpty());
  }

  @Test
  public void quotesInTheQuestionAndExampleShow() throws Exception {
    // The sample content is changed before openDrill, so the detail screen loads the edited
    // question of theme 0, question row 1.
    JSONObject drill = server.store.data("writing").getJSONArray("themes").getJSONObject(0)
        .getJSONArray("questions").getJSONObject(1);
    drill.put("question", "아래 글을 읽고 <font color=\"#3a7bd5\">자신의 취미</font>에 대해 쓰십시오.");
    drill.put("example", "제 취미는 \"등산\"입니다.");
    openDrill(0, 1);
    // The font tag has to be rendered, not shown as text, while the quotes in the example stay
    // literal.
    assertTrue(shows("아래 글을 읽고 자신의 취미에 대해 쓰십시오."));
    assertTrue(shows("제 취미는 \"등산\"입니다."));
  }

  /** From home to the drill of the given theme row and question row. */
  private void openDrill(int theme, int question) {
    signIn(EMAIL, PASSWORD);
    click(R.id.cl_write);
    click(R.id.ll_writing_drill);
    device.waitFor(WritingDrillMainActivity.class);
    // Both theme names must show before a row is tapped, or the tap could hit a list still
    // loading.
    assertTrue(device.waitFor(() -> shows("자기소개") && shows("Daily life"), 20000));
    tap(theme, 2);
    device.waitFor(WritingDrillListActivity.class);
    assertTrue(device.waitFor(() -> shows("Introducing yourself"), 20000));
    tap(question, 2);
    device.waitFor(WritingDrillDetailActivity.class);
    // Waiting for a non-empty instruction makes sure callers check content that has loaded.
    device.waitFor(() -> ((TextView) view(R.id.tv_instruction)).length() > 0, 20000);
  }

  /**
   * Waits for exactly the given number of child rows and then taps by child index, which matches
   * the adapter position only while every row is on screen.
   */
  private void tap(int row, int rows) {
    RecyclerView list = view(R.id.recyclerView);
    device.waitFor(() -> list.getChildCount() == rows, 20000);
    list.getChildAt(row).findViewById(R.id.ll_item).performClick();
  }

  private Store.User minji() {
    return server.store.byEmail(EMAIL);
  }
}
