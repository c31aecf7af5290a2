/*
 * Exercises the TOPIK question bank. Question types are listed by level tab and section. Opening a
 * set first downloads its listening audio, and the questions are then answered and submitted. The
 * results and explanations come after. Wrong answers reach the note on the fake server, either all
 * at once through save or one at a time through the bookmark, and the tests read the note back.
 * Failures are staged by editing the server's stored question data before the app asks for it.
 * listeningSetOpen and openReadingSet bring the app from home to a solving screen.
 */
package com.pelvirel.app.ui.topik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelvirel.app.R;
import com.pelvirel.app.ui.dialog.TopikCheckPopup;
import com.pelvirel.app.ui.home.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** Jobs D1-D5: the question bank by type, solved on the device, its results and the note. */
public class TopikMainFragmentTest extends TopikScreens {

  @Test
  public void typesListByLevelTabAndSection() {
    open(R.id.cl_topik);
    rows("알맞은 대답 고르기", "그림 고르기");
    assertEquals("Choosing the right reply",
        text(list().findViewHolderForAdapterPosition(0).itemView, R.id.tv_desc));
    // tab switches the level and ll_menu_b the section; going back to tab 0 keeps the second
    // section, which lists "빈칸 채우기".
    tab(1);
    rows("중심 생각 고르기");
    click(R.id.ll_menu_b);
    rows("순서 배열하기");
    tab(0);
    rows("빈칸 채우기");
  }

  @Test
  public void listeningSetDownloadsItsAudioThenIsAnsweredAndGraded() {
    open(R.id.cl_topik);
    rows("알맞은 대답 고르기", "그림 고르기");
    tapRow(0, R.id.ll_item);
    Topik_Q_Type_A_Activity solve = device.waitFor(Topik_Q_Type_A_Activity.class);
    // All four audio files are stored before the solving screen is checked; audio() returns their
    // names in this order.
    assertEquals(Arrays.asList("35_l_01.mp3", "35_l_02.mp3", "35_l_ex.mp3", "35_l_inst.mp3"), audio());
    assertEquals("소리를 켜고 잘 들어 보세요.", ShadowToast.getTextOfLatestToast());
    assertEquals("TOPIK Ⅰ 제35회 듣기 1번", text(R.id.tv_title));
    assertEquals("1/2", text(R.id.tv_progress));
    View first = page(1);
    assertEquals("※ [1~2] 다음을 듣고 <보기>와 같이 물음에 맞는 대답을 고르십시오.",
        text(first, R.id.tv_instruction));
    assertEquals("<보기> 가: 공부를 해요? 나: 네, 공부를 해요.",
        text(first, R.id.tv_pre_example));
    assertEquals(View.VISIBLE, first.findViewById(R.id.btn_play_b).getVisibility());
    // The first page's player prepares in the background, so play is clicked only once
    // isPrepared_c is true.
    device.waitFor(() -> solve.isPrepared_c, 5000);
    assertTrue(solve.isPrepared_c);
    first.findViewById(R.id.btn_play_c).performClick();
    device.run(300);
    assertTrue(first.findViewById(R.id.btn_play_c).isSelected());
    // The example play button shows on the first page only.
    assertEquals(View.GONE, page(2).findViewById(R.id.btn_play_b).getVisibility());

    // Only question 1 is answered, so submit asks first and names one unanswered question. Cancel
    // stays on the same activity; confirm opens the results.
    pick(1, 1);
    click(R.id.ll_submit);
    assertTrue(ShadowDialog.getLatestDialog() instanceof TopikCheckPopup);
    assertTrue(shows("풀지 않은 문제가 1개 있습니다."));
    click(R.id.btn_cancel);
    assertTrue(device.current() == solve);
    click(R.id.ll_submit);
    click(R.id.btn_comfirm);
    device.waitFor(TopikResultActivity.class);
    // The unanswered question counts as wrong: one answer gives one right and one wrong.
    assertEquals("맞은 문제 1개", text(R.id.tv_correct_cnt));
    assertEquals("틀린 문제 1개", text(R.id.tv_wrong_cnt));
  }

  @Test
  public void resultsShowRightAndWrongAndTheExplanationOfAWrongAnswer() {
    solveReadingSet(1, 2);
    assertEquals("맞은 문제 1개", text(R.id.tv_correct_cnt));
    assertEquals("틀린 문제 1개", text(R.id.tv_wrong_cnt));
    // Question 31 was answered right, so its row hides the explanation; the wrong row 1 opens it.
    assertEquals(View.GONE, list().findViewHolderForAdapterPosition(0).itemView
        .findViewById(R.id.ll_explanation).getVisibility());
    tapRow(1, R.id.ll_explanation);
    device.waitFor(TopikCommentary_A_Activity.class);
    assertEquals("TOPIK Ⅰ 제35회 읽기 32번", text(R.id.tv_title));
    assertEquals("1", text(R.id.tv_answer));
    assertEquals("그림의 모양은 네모입니다.", text(R.id.tv_desc));
    assertTrue(visible(R.id.iv_content));
    assertTrue(visible(R.id.btn_favor));
  }

  @Test
  public void saveAllWrongAnswersPutsEachIntoTheNoteOnce() throws Exception {
    // Answers 2 and 3 are both wrong, so the save writes two notes.
    solveReadingSet(2, 3);
    assertTrue(visible(R.id.btn_save));
    click(R.id.btn_save);
    assertEquals("틀린 문제를 오답 노트에 저장했습니다.", waitSnackbar());
    assertEquals(2, notes().size());
    JSONObject note = notes().get(0);
    assertEquals(35131, note.getLong("topik_id"));
    assertEquals("빈칸에 알맞은 것을 고르십시오.", note.getString("question"));
    assertEquals(21, note.getLong("topik_type"));
    // A reading question's note carries writing_id -1 and empty writing content, and each note
    // gets its own note_id.
    assertEquals(-1, note.getLong("writing_id"));
    assertEquals("", note.getString("writing_content"));
    assertTrue(note.getLong("note_id") != notes().get(1).getLong("note_id"));

    // Saving again (or after a failure) goes through the list anew; the note keeps one entry each.
    int requests = topikRequests();
    click(R.id.btn_save);
    // The second save sends one request per wrong answer, two in all, yet the note still has two
    // entries.
    device.waitFor(() -> topikRequests() == requests + 2, 10000);
    assertEquals(requests + 2, topikRequests());
    assertEquals(2, notes().size());
  }

  @Test
  public void bookmarkAddsTheQuestionToTheNoteAndTakesItOutAgain() throws Exception {
    solveReadingSet(1, 2);
    tapRow(1, R.id.ll_explanation);
    device.waitFor(TopikCommentary_A_Activity.class);
    click(R.id.btn_favor);
    device.waitFor(() -> view(R.id.btn_favor).isSelected(), 10000);
    assertEquals(1, notes().size());
    assertEquals(35132, notes().get(0).getLong("topik_id"));

    // The result screen keeps the bookmark and its note id for the next visit.
    device.back();
    device.waitFor(TopikResultActivity.class);
    tapRow(1, R.id.ll_explanation);
    device.waitFor(TopikCommentary_A_Activity.class);
    assertTrue(view(R.id.btn_favor).isSelected());
    click(R.id.btn_favor);
    device.waitFor(() -> !view(R.id.btn_favor).isSelected(), 10000);
    assertFalse(view(R.id.btn_favor).isSelected());
    assertTrue(notes().isEmpty());
  }

  @Test
  public void aFailedDownloadOrARefusedSaveStopsTheJob() throws Exception {
    JSONObject second = server.store.data("topik").getJSONArray("questions").getJSONObject(1);
    // The second question's audio points to a path the download cannot fetch, so opening the set
    // fails.
    second.put("context_data", "/topik/audio/35_l_lost.mp3");
    open(R.id.cl_topik);
    rows("알맞은 대답 고르기", "그림 고르기");
    tapRow(0, R.id.ll_item);
    assertTrue(waitSnackbar().startsWith("다운로드에 실패했습니다.("));
    assertFalse(device.current() instanceof Topik_Q_Type_A_Activity);
    // Files fetched before the failure stay stored; only the failed one is absent.
    assertEquals(Arrays.asList("35_l_01.mp3", "35_l_ex.mp3", "35_l_inst.mp3"), audio());

    // Once the file is there, only what is missing is fetched and the set opens.
    second.put("context_data", "/topik/audio/35_l_02.mp3");
    tapRow(0, R.id.ll_item);
    device.waitFor(Topik_Q_Type_A_Activity.class);
    assertEquals(Arrays.asList("35_l_01.mp3", "35_l_02.mp3", "35_l_ex.mp3", "35_l_inst.mp3"), audio());
    pick(1, 2);
    pick(2, 1);
    click(R.id.ll_submit);
    device.waitFor(TopikResultActivity.class);

    // A question the server no longer has: the save stops with the server's message.
    server.store.data("topik").getJSONArray("questions").remove(0);
    click(R.id.btn_save);
    assertEquals("No such question", waitSnackbar());
    assertNull(popup());
    assertTrue(notes().isEmpty());
  }

  @Test
  public void theExplanationShowsTheSentencesToPutInOrder() throws Exception {
    open(R.id.cl_topik);
    rows("알맞은 대답 고르기", "그림 고르기");
    tab(1);
    rows("중심 생각 고르기");
    click(R.id.ll_menu_b);
    rows("순서 배열하기");
    tapRow(0, R.id.ll_item);
    device.waitFor(Topik_Q_Type_A_Activity.class);
    pick(1, 2);
    click(R.id.btn_submit);
    device.waitFor(TopikResultActivity.class);
    tapRow(0, R.id.ll_explanation);
    device.waitFor(TopikCommentary_A_Activity.class);
    // The explanation lists the three sentences with their labels, joined by newlines.
    assertEquals("(가) 그래서 우산을 샀다.\n(나) 아침에 비가 왔다.\n(다) 그런데 우산이 없었다.", text(R.id.tv_example));
  }

  @Test
  public void aTypeWithTheSameNumbersFromManyExamsOpensInTheirOrder() throws Exception {
    // Questions 31 to 33 of eleven exams: the numbers come as 31, 32, 33, 31, 32, 33, ...
    addQuestions(35131, 35, 33);
    // Exam 35 adds question 33 and exams 36 to 45 add 31 to 33 each: 1 + 10 × 3 = 31 new, plus the
    // stored 31 and 32, gives 33 pages, starting at exam 35's question 31.
    for (int turn = 36; turn < 46; turn++) {
      addQuestions(35131, turn, 31, 32, 33);
    }
    openReadingSet();
    assertEquals("1/33", text(R.id.tv_progress));
    assertEquals("TOPIK Ⅰ 제35회 읽기 31번", text(R.id.tv_title));
  }

  @Test
  public void turningTheDeviceWhileTheAudioDownloadsStartsTheAppAgainWithoutACrash() {
    // A turned screen starts the app again (BaseActivity); the old list's downloads stop.
    open(R.id.cl_topik);
    rows("알맞은 대답 고르기", "그림 고르기");
    // The row is clicked directly, and the device turns once the instruction audio has been
    // stored.
    list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_item).performClick();
    device.waitFor(() -> audio().contains("35_l_inst.mp3"), 10000);
    device.rotate();
    device.run(2000);
    // After 2 s the current screen is a HomeActivity, so the app started again instead of
    // crashing.
    assertTrue(device.current() instanceof HomeActivity);
  }

  @Test
  public void aListeningPageWhoseAudioFolderIsGoneStillOpens() {
    File audio = listeningSetOpen();
    // The folder itself is removed after its files, so the second page finds no audio directory at
    // all, yet it must still open as 2/2.
    audio.delete();
    audio.getParentFile().delete();
    ((ViewPager) view(R.id.viewPager)).setCurrentItem(1);
    device.run(300);
    assertEquals("2/2", text(R.id.tv_progress));
  }

  @Test
  public void aListeningPageWithoutItsStoredAudioLeavesNoLoadingPopup() {
    listeningSetOpen();
    ((ViewPager) view(R.id.viewPager)).setCurrentItem(1);
    device.run(300);
    // Opening a page whose audio is missing leaves no loading popup behind.
    assertNull(popup());
  }

  /** From home, the first listening set opened with its first page's audio ready; then the
   * stored audio files are gone. Returns the emptied folder. */
  private File listeningSetOpen() {
    open(R.id.cl_topik);
    rows("알맞은 대답 고르기", "그림 고르기");
    tapRow(0, R.id.ll_item);
    Topik_Q_Type_A_Activity solve = device.waitFor(Topik_Q_Type_A_Activity.class);
    device.waitFor(() -> solve.isPrepared_c, 5000);
    // Files are deleted only after the first page is prepared, so just the pages opened later find
    // nothing stored.
    File folder = new File(device.app.getFilesDir(), "iirkokoa/audio/topik");
    for (File file : folder.listFiles()) {
      file.delete();
    }
    return folder;
  }

  /** The requests to /topik/ that the server has counted for the user. */
  private int topikRequests() {
    // Reads the counter while holding the store's monitor, so the read is not interleaved with
    // server code that synchronizes on the store.
    synchronized (server.store) {
      return server.store.byEmail(EMAIL).menuUse.get(650);
    }
  }

  /** From home, the reading set of TOPIK I ("빈칸 채우기", questions 31 and 32), answered and submitted. */
  private void solveReadingSet(int answer31, int answer32) {
    openReadingSet();
    pick(31, answer31);
    pick(32, answer32);
    click(R.id.btn_submit);
    device.waitFor(TopikResultActivity.class);
  }

  /** From home, the reading set of TOPIK I ("빈칸 채우기") opened. */
  private void openReadingSet() {
    open(R.id.cl_topik);
    rows("알맞은 대답 고르기", "그림 고르기");
    // In tab 0, ll_menu_b selects the second section, whose first type is "빈칸 채우기".
    click(R.id.ll_menu_b);
    rows("빈칸 채우기");
    tapRow(0, R.id.ll_item);
    device.waitFor(Topik_Q_Type_A_Activity.class);
  }
}
