/*
 * Opens the past TOPIK writing list from home (five rows) and checks two questions. Question 51
 * covers the character counter, the model answer toggle, the commentary's two tabs and the
 * bookmark that adds the question to the note and removes it again. Question 53 covers a question
 * shown as an image.
 */
package com.pelvirel.app.ui.writing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.pelvirel.app.AppTest;
import com.pelvirel.app.R;
import com.pelvirel.app.ui.topik.TopikCommentary_B_Activity;
import com.pelvirel.app.ui.topik.Topik_Q_Type_B_Activity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

public class WritingTopikMainActivityTest extends AppTest {

  @Test
  public void pastQuestionShowsCountModelAnswerAndOwnText() throws Exception {
    openQuestion(0);
    assertEquals("2019 제64회 쓰기 51번", text(R.id.tv_title));
    assertTrue(shows("동아리 회원을 모집합니다"));
    type(R.id.et_input, "㉠ 모집합니다 ㉡ 연락해 주세요");
    // The counter counts every character: two circled marks, eleven letters and four spaces make
    // 17.
    assertEquals("17자", text(R.id.tv_counting));
    // The model answer button toggles: the first tap shows the answer, the second hides it.
    click(R.id.btn_exaple);
    assertEquals(View.VISIBLE, view(R.id.tv_example_answer).getVisibility());
    // U+200B is removed before the match so zero-width spaces in the displayed text cannot split
    // the phrase.
    assertTrue(text(R.id.tv_example_answer).replace("\u200b", "").contains("㉠ 모집하고 있습니다"));
    click(R.id.btn_exaple);
    assertEquals(View.GONE, view(R.id.tv_example_answer).getVisibility());
    click(R.id.btn_submit);

    device.waitFor(TopikCommentary_B_Activity.class);
    // Tab a shows the model answer; tab b shows the user's own text exactly as typed.
    assertTrue(text(R.id.tv_answer_a).contains("㉡ 동아리 방으로 와 주십시오"));
    click(R.id.tv_tab_b);
    assertEquals(View.VISIBLE, view(R.id.tv_answer_b).getVisibility());
    assertEquals("㉠ 모집합니다 ㉡ 연락해 주세요", text(R.id.tv_answer_b));

    // The bookmark puts the writing question into the note, and takes it out again.
    List<JSONObject> notes = server.store.byEmail(EMAIL).notes;
    // The new note is expected at index before, the end of the list: question 96451, domain
    // writing, type 0.
    int before = notes.size();
    click(R.id.btn_favor);
    assertTrue(device.waitFor(() -> notes.size() == before + 1, 20000));
    JSONObject note = notes.get(before);
    assertEquals(96451, note.getLong("topik_id"));
    assertEquals("쓰기", note.getString("domain"));
    assertEquals(0, note.getLong("topik_type"));
    // A second tap on the bookmark must bring the note count back down.
    click(R.id.btn_favor);
    assertTrue(device.waitFor(() -> notes.size() == before, 20000));
  }

  @Test
  public void graphQuestionShowsItsImage() {
    openQuestion(2);
    assertEquals("2019 제64회 쓰기 53번", text(R.id.tv_title));
    // Question 53 has no text content, only an image, whose drawable must load within 20 s.
    assertEquals(View.GONE, view(R.id.tv_content).getVisibility());
    assertEquals(View.VISIBLE, view(R.id.rl_image).getVisibility());
    ImageView image = view(R.id.iv_content);
    assertTrue(device.waitFor(() -> image.getDrawable() != null, 20000));
  }

  /** From home to the question of the given row of the past TOPIK writing list. */
  private void openQuestion(int row) {
    signIn(EMAIL, PASSWORD);
    click(R.id.cl_write);
    click(R.id.ll_topik);
    device.waitFor(WritingTopikMainActivity.class);
    RecyclerView list = view(R.id.recyclerView);
    // Waits for all five rows, checks a round and a question label, then taps by child index,
    // which matches the row only while all five are on screen.
    device.waitFor(() -> list.getChildCount() == 5, 20000);
    assertTrue(shows("제64회") && shows("제83회") && shows("54번"));
    list.getChildAt(row).findViewById(R.id.ll_item).performClick();
    device.waitFor(Topik_Q_Type_B_Activity.class);
  }
}
