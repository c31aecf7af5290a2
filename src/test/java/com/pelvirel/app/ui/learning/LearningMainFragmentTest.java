/*
 * Drives the basic-learning screens of the signed-in app against the test server's store. It opens
 * the theme grid, taps tiles, answers every quiz page the way a user would, and checks the
 * per-answer popup, the result popup, the score the server records and the tile marks afterwards.
 * The helpers work as a chain: page() finds the quiz page on screen, answer() fills it in and
 * reads and closes its popup, and tappable() finds tiles and choices by the text they show.
 * Changes a test makes to server.store before openLearning are what the app then loads. The audio
 * tests check the downloaded file, its Realm AudioFileModel record and the download popup; the
 * last one plants aged records, ends the process and relaunches.
 */
package com.pelvirel.app.ui.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvirel.app.AppTest;
import com.pelvirel.app.R;
import com.pelvirel.app.base.model.AudioFileModel;
import com.pelvirel.app.ui.dialog.DownProgressPopup;
import com.pelvirel.app.ui.member.IntroActivity;
import com.pelvirel.server.Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/** Basic learning: the themes, a theme's quiz of the five types with its audio, the result; old audio at start. */
public class LearningMainFragmentTest extends AppTest {

  /**
   * What tv_correct shows for a right answer; a wrong one shows "정답: " followed by the expected
   * answer instead.
   */
  private static final String RIGHT = "정답입니다!";

  @Test
  public void themesShowInTheirGradesWithPassedOnesMarked() {
    // Scores are keyed by theme id and set before sign-in so the grid loads them; only the "pass"
    // theme's tile should end up marked.
    Store.User user = server.store.byEmail(EMAIL);
    user.themeScores.put(2L, "pass");
    user.themeScores.put(10L, "fail");
    openLearning();

    View a = device.current().findViewById(R.id.recyclerView_a);
    View b = device.current().findViewById(R.id.recyclerView_b);
    // Themes are split over two grids in order; "경제" appears in neither grid, nor anywhere else on
    // screen.
    assertEquals("[인사, 가족, 숫자]", titles(a).toString());
    assertEquals("[날씨, 여행]", titles(b).toString());
    assertFalse(shows("경제"));
    ImageView icon = tile("가족").findViewById(R.id.iv_icon);
    // Tiles bind their icons asynchronously, so the test waits up to 20 s for a drawable before
    // reading the background marks.
    assertTrue(device.waitFor(() -> icon.getDrawable() != null, 20000));
    // A selected iv_background is the mark of a passed theme; a "fail" score leaves it unselected
    // like an unplayed one.
    assertTrue(tile("가족").findViewById(R.id.iv_background).isSelected());
    assertFalse(tile("인사").findViewById(R.id.iv_background).isSelected());
    assertFalse(tile("날씨").findViewById(R.id.iv_background).isSelected());
  }

  @Test
  public void aThemeQuizDownloadsItsAudioAndAllRightPasses() {
    openLearning();
    tile("인사").performClick();
    device.waitFor(LearningViewActivity.class);
    // The theme's audio is not on the device yet, so opening the quiz shows the download popup.
    assertTrue(shown(DownProgressPopup.class));

    // The download lands under filesDir/iirkokoa/audio/basic with the server file's 417 bytes.
    File audio = new File(device.app.getFilesDir(), "iirkokoa/audio/basic/thank_you.mp3");
    assertEquals(417, audio.length());
    // Exactly one record is written for the download, with type "B"; the start-up cleanup tested
    // below reads these records.
    List<AudioFileModel> records = Realm.getDefaultInstance().where(AudioFileModel.class).findAll();
    assertEquals(1, records.size());
    assertEquals("thank_you.mp3", records.get(0).file_name);
    assertEquals("B", records.get(0).file_type);

    // One page per question type, five in all; each is answered rightly here, so the theme must
    // pass.
    for (int i = 0; i < 5; i++) {
      Fragment page = page();
      if (page instanceof LearningQuizeBPager) {
        LearningViewActivity viewer = (LearningViewActivity) device.current();
        // The listening button only plays once the viewer's media player is prepared, hence the
        // wait before the click.
        device.waitFor(() -> viewer.isPrepared, 5000);
        click(R.id.btn_listening);
        assertTrue(viewer.mediaPlayer.isPlaying());
      } else if (page instanceof LearningQuizeCPager) {
        ImageView picture = page.getView().findViewById(R.id.iv_example);
        // The C page's example picture loads asynchronously; the test waits up to 20 s for it.
        assertTrue(device.waitFor(() -> picture.getDrawable() != null, 20000));
      }
      // answer() closes the popup, which moves the pager on, so the next page() call returns the
      // following question.
      assertEquals(RIGHT, answer(page, right(page)));
    }

    device.waitFor(LearningResultActivity.class);
    assertTrue(device.waitFor(() -> popupShows(device.app.getString(R.string.text_learning_11)), 5000));
    assertTrue(popupShows("인사 학습 결과"));
    // Theme id 1 is the 인사 theme opened above; the server now holds "pass" for it.
    assertEquals("pass", server.store.byEmail(EMAIL).themeScores.get(1L));

    // Closing the result popup returns to the learning screen; the extra second lets the grid
    // reload before its mark is read.
    closePopup();
    device.waitFor(() -> device.activities().size() == 1, 5000);
    device.run(1000);
    assertTrue(tile("인사").findViewById(R.id.iv_background).isSelected());
  }

  @Test
  public void oneWrongAnswerFailsTheTheme() {
    openLearning();
    tile("인사").performClick();
    device.waitFor(LearningViewActivity.class);
    for (int i = 0; i < 5; i++) {
      Fragment page = page();
      if (page instanceof LearningQuizeCPager) {
        // A wrong C answer shows every accepted spelling, joined with a comma.
        assertEquals("정답: 안녕히 가세요,안녕히가세요", answer(page, "안녕히 계세요"));
      } else {
        assertEquals(RIGHT, answer(page, right(page)));
      }
    }
    device.waitFor(LearningResultActivity.class);
    assertTrue(device.waitFor(() -> popupShows(device.app.getString(R.string.text_learning_12)), 5000));
    // A single wrong page out of five is enough for the server to record "fail".
    assertEquals("fail", server.store.byEmail(EMAIL).themeScores.get(1L));

    closePopup();
    device.waitFor(() -> device.activities().size() == 1, 5000);
    device.run(1000);
    // After a fail, the tile stays unmarked.
    assertFalse(tile("인사").findViewById(R.id.iv_background).isSelected());
  }

  @Test
  public void eachQuestionTypeIsGradedByItsRule() {
    openLearning();
    tile("인사").performClick();
    device.waitFor(LearningViewActivity.class);
    for (int i = 0; i < 5; i++) {
      Fragment page = page();
      if (page instanceof LearningQuizeAPager) {
        // A, B and D: the chosen text must be the answer's text.
        assertEquals("정답: 안녕하세요", answer(page, "감사합니다"));
      } else if (page instanceof LearningQuizeBPager) {
        assertEquals("정답: 감사합니다", answer(page, "괜찮아요"));
      } else if (page instanceof LearningQuizeDPager) {
        assertEquals("정답: 반갑습니다", answer(page, "고맙습니다"));
      } else if (page instanceof LearningQuizeCPager) {
        // C: any one of the answers the server lists with @.
        assertEquals(RIGHT, answer(page, "안녕히가세요"));
      } else {
        // E: the pieces in their order, as the answer reads without @ and spaces.
        assertEquals("정답: 만나서 정말 반갑습니다", answer(page, "정말", "만나서", "반갑습니다"));
      }
    }
    device.waitFor(LearningResultActivity.class);
    // Every type except C was answered wrongly, so the result popup shows the fail text.
    assertTrue(device.waitFor(() -> popupShows(device.app.getString(R.string.text_learning_12)), 5000));
  }

  @Test
  @Config(qualifiers = "+w360dp")
  public void wordPiecesTappedInTheAnswersOrderAllFindABlankRow() throws Exception {
    // Four words that fill one word row to its limit, which a blank row reaches a little earlier.
    server.store.data("learning").getJSONArray("quiz").put(new JSONObject()
        .put("theme_id", 11).put("voca_id", 1101).put("voca_type", "E")
        .put("instruction", "낱말을 순서대로 놓으세요.").put("context_eng", "I go to Busan with a friend tomorrow.")
        .put("context", "여행 계획").put("answerArr", "부산에@갑니다@내일은@친구와")
        .put("correct_answer", "내일은@친구와@부산에@갑니다"));
    // The added item has theme_id 11, the 여행 tile's theme, so it becomes that quiz's only page;
    // the +w360dp width fixes how many pieces fit in a row.
    openLearning();
    tile("여행").performClick();
    device.waitFor(LearningViewActivity.class);
    Fragment page = page();
    // Before any tap, the word target holds a single row.
    assertEquals(1, ((ViewGroup) page.getView().findViewById(R.id.ll_word_target)).getChildCount());
    // Each of the four pieces tapped in the answer's order must find a place, and the whole answer
    // is then graded right.
    assertEquals(RIGHT, answer(page, "내일은", "친구와", "부산에", "갑니다"));
  }

  @Test
  public void anEmptyThemeAlertsAndAFailedDownloadStopsTheQuiz() throws Exception {
    openLearning();
    // An intermediate tile names its own theme (the grids share one listener).
    tile("여행").performClick();
    // Without any question, 여행 gives the text_alert_21 snackbar instead of opening the quiz.
    assertTrue(device.waitFor(() -> snackbar() != null, 5000));
    assertEquals(device.app.getString(R.string.text_alert_21), snackbar());

    // The server has lost the theme's audio file.
    JSONArray quiz = server.store.data("learning").getJSONArray("quiz");
    // Voca 102 is repointed to a path the server does not have, so its download fails.
    for (int i = 0; i < quiz.length(); i++) {
      JSONObject item = quiz.getJSONObject(i);
      if (item.getLong("voca_id") == 102) {
        item.put("context_data", "/basic/audio/lost.mp3");
      }
    }
    tile("인사").performClick();
    // The failure snackbar is the text_topik_18 text followed by a detail in parentheses, so only
    // the prefix is compared.
    String failed = device.app.getString(R.string.text_topik_18) + "(";
    assertTrue(device.waitFor(() -> snackbar() != null && snackbar().startsWith(failed), 10000));
    device.run(1000);
    // After the failed download, the quiz never opens, no partial file is left in the folder, and
    // no popup stays up.
    assertEquals(1, device.activities().size());
    File dir = new File(device.app.getFilesDir(), "iirkokoa/audio/basic");
    assertEquals(0, dir.list().length);
    assertNull(popup());

    // A file of that name already on the device is not downloaded again.
    try (FileOutputStream out = new FileOutputStream(new File(dir, "lost.mp3"))) {
      out.write(new byte[] {1, 2, 3});
    }
    // Clears the record of dialogs shown so far, so that shown() only sees dialogs opened by the
    // tap that follows.
    ShadowDialog.reset();
    tile("인사").performClick();
    device.waitFor(LearningViewActivity.class);
    // No download is attempted: no progress popup, the file keeps its 3 bytes, and no record is
    // created.
    assertFalse(shown(DownProgressPopup.class));
    assertEquals(3, new File(dir, "lost.mp3").length());
    assertEquals(0, Realm.getDefaultInstance().where(AudioFileModel.class).findAll().size());
  }

  @Test
  public void audioCachedOverThirtyDaysIsDeletedAtStart() throws Exception {
    // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
    long day = 24L * 60 * 60 * 1000;
    // During one run of the app the files are kept with their records, as its downloads keep them;
    // then its process ends, and the next launch starts a new one.
    device.launch();
    device.waitFor(IntroActivity.class);
    // Files aged 31 and 40 days, of types B and T in two folders, against one of 29 days; the age
    // limit falls between 29 and 31 days.
    File old = cached("B", "basic", "old.mp3", System.currentTimeMillis() - 31 * day);
    File oldTopik = cached("T", "topik", "old_topik.mp3", System.currentTimeMillis() - 40 * day);
    File fresh = cached("B", "basic", "fresh.mp3", System.currentTimeMillis() - 29 * day);
    // Ends the process, so the next launch() runs the start-up cleanup.
    device.powerOff();

    device.launch();
    device.waitFor(IntroActivity.class);

    // Both old files are deleted whatever their type or folder, and their records go with them;
    // only the 29-day one is kept.
    assertFalse(old.exists());
    assertFalse(oldTopik.exists());
    assertTrue(fresh.exists());
    List<AudioFileModel> records = Realm.getDefaultInstance().where(AudioFileModel.class).findAll();
    assertEquals(1, records.size());
    assertEquals("fresh.mp3", records.get(0).file_name);
  }

  /** An audio file kept by this run of the app, with its record. */
  private File cached(String type, String folder, String name, long ts) throws Exception {
    // mkdirs is needed because the folder does not exist before any download; the record's file_ts
    // is the age the cleanup compares.
    File dir = new File(device.app.getFilesDir(), "iirkokoa/audio/" + folder);
    dir.mkdirs();
    File file = new File(dir, name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(new byte[] {1});
    }
    Realm realm = Realm.getDefaultInstance();
    // Realm only allows createObject inside a write transaction, so the fields are set before the
    // commit.
    realm.beginTransaction();
    AudioFileModel model = realm.createObject(AudioFileModel.class);
    model.file_name = name;
    model.file_type = type;
    model.file_ts = ts;
    realm.commitTransaction();
    return file;
  }

  /**
   * Signs in and opens basic learning, then waits up to 10 s for ll_main, the container of the
   * tiles, to be visible.
   */
  private void openLearning() {
    signIn(EMAIL, PASSWORD);
    click(R.id.cl_basic);
    device.waitFor(() -> device.current().findViewById(R.id.ll_main) != null
        && device.current().findViewById(R.id.ll_main).getVisibility() == View.VISIBLE, 10000);
  }

  /** The theme tile with that name. */
  private View tile(String name) {
    // Fails with an AssertionError if no tile shows that name.
    return tappable(device.current().findViewById(R.id.ll_main), name);
  }

  /**
   * Reads tv_title from the grid's children in order; only children the RecyclerView has laid out
   * are counted.
   */
  private static List<String> titles(View grid) {
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < ((ViewGroup) grid).getChildCount(); i++) {
      titles.add(text(((ViewGroup) grid).getChildAt(i), R.id.tv_title));
    }
    return titles;
  }

  /** The quiz page on screen. */
  private Fragment page() {
    LearningViewActivity activity = (LearningViewActivity) device.current();
    // The pager keeps neighbouring pages alive, so the page is matched by its "position" argument
    // against the current item, not by its order in the manager.
    int current = ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem();
    for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
      if (fragment.getArguments() != null && fragment.getArguments().getInt("position", -1) == current) {
        return fragment;
      }
    }
    throw new AssertionError("no page " + current);
  }

  /** The right answer of the 인사 theme's page. */
  private static String[] right(Fragment page) {
    // Any page that is not A to D is taken as E, whose answer is three pieces in order.
    if (page instanceof LearningQuizeAPager) {
      return new String[] {"안녕하세요"};
    } else if (page instanceof LearningQuizeBPager) {
      return new String[] {"감사합니다"};
    } else if (page instanceof LearningQuizeCPager) {
      return new String[] {"안녕히 가세요"};
    } else if (page instanceof LearningQuizeDPager) {
      return new String[] {"반갑습니다"};
    }
    return new String[] {"만나서", "정말", "반갑습니다"};
  }

  /** Answers the page as the user does (a choice, typed text or word pieces), taps Next, and returns
   * what the result popup says; closing it goes on. */
  private String answer(Fragment page, String... given) {
    View root = page.getView();
    // C is a typed answer; the other types are tapped choices.
    if (page instanceof LearningQuizeCPager) {
      ((EditText) root.findViewById(R.id.et_answer)).setText(given[0]);
    } else {
      // On E pages the pieces are looked up only under ll_word_target, and 100 ms are run after
      // each tap so each one settles before the next.
      View pieces = page instanceof LearningQuizeEPager ? root.findViewById(R.id.ll_word_target) : root;
      for (String text : given) {
        tappable(pieces, text).performClick();
        device.run(100);
      }
    }
    click(R.id.btn_next);
    // Reads the verdict before closing, since closing the popup moves to the next page.
    String said = ((TextView) popup().findViewById(R.id.tv_correct)).getText().toString();
    closePopup();
    return said;
  }

  private static boolean shown(Class<? extends Dialog> type) {
    // Scans every dialog shown since the last reset, including ones already dismissed.
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (type.isInstance(dialog)) {
        return true;
      }
    }
    return false;
  }

  private static boolean popupShows(String text) {
    // Searches the text in the whole window of the current popup, title included.
    return popup() != null && find(popup().getWindow().getDecorView(), text) != null;
  }

  private void closePopup() {
    popup().findViewById(R.id.btn_close).performClick();
    // 300 ms lets the screen react to the close (next page or return) before the test continues.
    device.run(300);
  }

  /** The view a user taps to pick the shown text under root. */
  private static View tappable(View root, String text) {
    // Walks up from the view showing the text to the nearest view with a click listener; it
    // returns that view itself when it has one.
    View found = find(root, text);
    if (found == null) {
      throw new AssertionError("no " + text);
    }
    while (!found.hasOnClickListeners()) {
      found = (View) found.getParent();
    }
    return found;
  }
}
