/*
 * Drives the TOPIK mock-test screens through the TopikScreens helpers: the test tile on home, the
 * level tabs and the ll_menu_a section switch, the question pages, then the result and commentary
 * screens. Server-side effects are read from the store: the notes saved for the sample user, and
 * the audio files the app writes under its files directory. The third test adds questions to the
 * server's content before signing in, so they are in place when the list is opened.
 */
package com.pelvirel.app.ui.topik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.pelvirel.app.R;
import com.pelvirel.app.ui.home.HomeActivity;

import org.junit.Test;

import java.util.Arrays;

/** Jobs E1-E2: mock tests by level and section, taken on the device with the result screens. */
public class TopikTestMainFragmentTest extends TopikScreens {

  @Test
  public void mockTestsByLevelTabAndSectionReadingFirst() {
    // The first level tab shows a single row, round 35.
    open(R.id.cl_topik_test);
    rows("제35회 모의고사");
    tab(1);
    rows("제36회 모의고사");
    // The tab chosen last (tab 1) stays after ll_menu_a is picked; switching back to tab 0 gives
    // round 35 again.
    click(R.id.ll_menu_a);
    rows("제36회 모의고사");
    tab(0);
    rows("제35회 모의고사");
  }

  @Test
  public void readingMockHasNoSaveNorBookmarkListeningMockDownloadsItsAudioAndSaves() throws Exception {
    open(R.id.cl_topik_test);
    rows("제35회 모의고사");
    // With the starting section the title has no suffix, and the result screen offers no save
    // button.
    tapRow(0, R.id.ll_item);
    device.waitFor(Topik_Q_Type_A_Activity.class);
    assertEquals("TOPIK 모의고사", text(R.id.tv_navy_tile));
    // Two answers give one wrong question, so the result row at position 0 can open its
    // commentary.
    pick(31, 3);
    pick(32, 1);
    click(R.id.btn_submit);
    device.waitFor(TopikResultActivity.class);
    assertEquals("틀린 문제 1개", text(R.id.tv_wrong_cnt));
    assertFalse(visible(R.id.btn_save));
    tapRow(0, R.id.ll_explanation);
    device.waitFor(TopikCommentary_A_Activity.class);
    assertFalse(visible(R.id.btn_favor));
    // The test expects two backs, from commentary and result, to reach home.
    device.back();
    device.back();
    device.waitFor(HomeActivity.class);

    // The other section of the same round shows the _901 title suffix and downloads its audio.
    click(R.id.ll_menu_a);
    rows("제35회 모의고사");
    tapRow(0, R.id.ll_item);
    device.waitFor(Topik_Q_Type_A_Activity.class);
    assertEquals("TOPIK 모의고사_901", text(R.id.tv_navy_tile));
    // audio() sorts the file names, so this list is in name order, and all five files must exist
    // once the solve screen is up.
    assertEquals(Arrays.asList("35_l_01.mp3", "35_l_02.mp3", "35_l_03.mp3", "35_l_ex.mp3", "35_l_inst.mp3"),
        audio());
    ImageView circle = page(3).findViewById(R.id.iv_example_1);
    // Question 3's first example image must load, within 10 s, before any answers are given.
    device.waitFor(() -> circle.getDrawable() != null, 10000);
    assertNotNull(circle.getDrawable());
    pick(1, 1);
    pick(2, 3);
    pick(3, 1);
    click(R.id.btn_submit);
    device.waitFor(TopikResultActivity.class);
    assertEquals("맞은 문제 2개", text(R.id.tv_correct_cnt));
    // TopikScreens' @Before empties the notes, so exactly one note here means this save stored one
    // wrong question: 35102, type 901, domain listening.
    click(R.id.btn_save);
    assertEquals("틀린 문제를 오답 노트에 저장했습니다.", waitSnackbar());
    assertEquals(1, notes().size());
    assertEquals(35102, notes().get(0).getLong("topik_id"));
    assertEquals(901, notes().get(0).getLong("topik_type"));
    assertTrue(notes().get(0).getString("domain").equals("듣기"));
  }

  @Test
  public void aTestSentLastFirstWithTwoQuestionsNumberedOneOpensInOrder() throws Exception {
    // Test 903 holds question 1; 32 more follow from 32 down to 1.
    int[] numbers = new int[32];
    // Fills the array 32 down to 1, e.g. numbers[0] = 32 and numbers[31] = 1, so the copies reach
    // the server in reverse order.
    for (int i = 0; i < numbers.length; i++) {
      numbers[i] = 32 - i;
    }
    addQuestions(36231, 36, numbers);
    open(R.id.cl_topik_test);
    rows("제35회 모의고사");
    tab(1);
    rows("제36회 모의고사");
    tapRow(0, R.id.ll_item);
    device.waitFor(Topik_Q_Type_A_Activity.class);
    // 1 sample question plus 32 copies gives 33, and the first page is number 1, so the pages open
    // in number order, not the order sent, even with two questions numbered 1.
    assertEquals("1/33", text(R.id.tv_progress));
    assertEquals("TOPIK Ⅱ 제36회 읽기 1번", text(R.id.tv_title));
  }
}
