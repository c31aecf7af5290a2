/*
 * Signs in, opens My Kokoa and checks its four screens against the test server's store: the
 * wrong-answer note list with its two note views and its delete, the vocabulary notebook's two
 * tabs, the writing corrections with their web page, and the learning report's charts. Tests edit
 * the signed-in user's store data through minji() before opening, so the first request already
 * sees it; one also edits it afterwards so the server and the screen disagree. The helpers find
 * list rows by text, vocabulary tabs by VocaListFragment.mPos and report pages by fragment class.
 * Chart values are read from Chart's private mData field and rounded to one decimal.
 */
package com.pelvirel.app.ui.mykokoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.pelvirel.app.AppTest;
import com.pelvirel.app.R;
import com.pelvirel.app.ui.home.HomeActivity;
import com.pelvirel.server.Store;

import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** My Kokoa: the wrong-answer note, the vocabulary notebook, the writing corrections and the learning report. */
public class MyKokoaTest extends AppTest {

  /**
   * ll_note appearing is taken as the sign that the My Kokoa menu is laid out.
   */
  private void openMyKokoa(String email, String password) {
    signIn(email, password);
    click(R.id.cl_my_kokoa);
    device.waitFor(() -> view(R.id.ll_note) != null, 10000);
  }

  @Test
  public void noteShowsSavedQuestionsInTheirViewsAndDeletes() {
    openMyKokoa(EMAIL, PASSWORD);
    click(R.id.ll_note);
    device.waitFor(NoteMainActivity.class);
    // The list has loaded once the writing note's title is on screen.
    assertTrue(device.waitFor(() -> shows("TOPIK 쓰기 제83회 54번"), 10000));

    tap("TOPIK 읽기 제60회 5번");
    device.waitFor(NoteView_A_Activity.class);
    assertTrue(shows("다음은 무엇에 대한 글인지 고르십시오."));
    // The reading note opens in the A view with its example and answer number.
    assertEquals("생수", text(R.id.tv_example_2));
    assertEquals("2", text(R.id.tv_answer));
    device.back();

    tap("TOPIK 쓰기 제83회 54번");
    device.waitFor(NoteView_B_Activity.class);
    assertTrue(text(R.id.tv_content).startsWith("현대 사회에서 혼자 사는 사람이"));
    assertTrue(text(R.id.tv_correct_answer).startsWith("모범 답안"));
    // Deleting from the B view returns to the list; only the reading note remains, on screen and
    // on the server.
    click(R.id.btn_delete);
    device.waitFor(NoteMainActivity.class);
    assertTrue(device.waitFor(() -> !shows("TOPIK 쓰기"), 10000));
    assertTrue(shows("TOPIK 읽기 제60회 5번"));
    assertEquals(1, minji().notes.size());
  }

  @Test
  public void deletingANoteThatIsGoneShowsTheServerMessage() {
    openMyKokoa(EMAIL, PASSWORD);
    click(R.id.ll_note);
    device.waitFor(NoteMainActivity.class);
    device.waitFor(() -> shows("TOPIK 읽기"), 10000);
    tap("TOPIK 읽기 제60회 5번");
    device.waitFor(NoteView_A_Activity.class);
    // The note is removed on the server after its view opened, so the delete names a note that no
    // longer exists.
    minji().notes.remove(0);

    click(R.id.btn_delete);
    // The server's refusal is shown as a snackbar, and the view stays open.
    assertTrue(device.waitFor(() -> "No such note".equals(snackbar()), 10000));
    assertTrue(device.current() instanceof NoteView_A_Activity);
  }

  @Test
  public void noteListLoadsWhenANoteMentionsTheWordError() throws Exception {
    // An explanation containing the word "error" must not keep the list from loading.
    minji().notes.get(0).put("explanation", "광고의 spelling error는 없습니다. 답은 ② 생수입니다.");
    openMyKokoa(EMAIL, PASSWORD);
    click(R.id.ll_note);
    device.waitFor(NoteMainActivity.class);
    assertTrue(device.waitFor(() -> shows("TOPIK 읽기 제60회 5번"), 10000));
  }

  @Test
  public void writingNoteShowsTheUsersOwnAnswer() throws Exception {
    // With writing_id and writing_content set, the B view shows the user's own text in
    // tv_my_answer.
    minji().notes.get(1).put("writing_id", 77).put("writing_content", "요즘 혼자 사는 사람이 많아졌다.");
    openMyKokoa(EMAIL, PASSWORD);
    click(R.id.ll_note);
    device.waitFor(NoteMainActivity.class);
    device.waitFor(() -> shows("TOPIK 쓰기"), 10000);
    tap("TOPIK 쓰기 제83회 54번");
    device.waitFor(NoteView_B_Activity.class);
    assertEquals("요즘 혼자 사는 사람이 많아졌다.", text(R.id.tv_my_answer));
  }

  @Test
  public void vocabularyNotebookOpensMarksAndDeletesWords() {
    openMyKokoa(EMAIL, PASSWORD);
    click(R.id.ll_voca);
    VocaMainActivity voca = device.waitFor(VocaMainActivity.class);
    // The all-words tab holds three words; the favourites tab holds only 사과.
    assertTrue(device.waitFor(() -> words(tab(voca, 0)).size() == 3, 10000));
    assertEquals(Collections.singletonList("사과"), words(tab(voca, 1)));

    View row = row(tab(voca, 0), "학교");
    // Tapping a row shows its meaning; rows are looked up again afterwards because the list may
    // rebind its views.
    row.findViewById(R.id.ll_item).performClick();
    device.run(300);
    assertEquals(View.VISIBLE, row(tab(voca, 0), "학교").findViewById(R.id.ll_meaning).getVisibility());
    assertEquals("school", text(row(tab(voca, 0), "학교"), R.id.tv_meaning));

    row(tab(voca, 0), "학교").findViewById(R.id.btn_favor).performClick();
    // A favourite tap adds the word to tab 1 and selects its button on tab 0; a second tap on 사과
    // in tab 1 removes it.
    assertTrue(device.waitFor(() -> words(tab(voca, 1)).size() == 2, 10000));
    assertTrue(row(tab(voca, 0), "학교").findViewById(R.id.btn_favor).isSelected());
    selectTab(1);
    row(tab(voca, 1), "사과").findViewById(R.id.btn_favor).performClick();
    assertTrue(device.waitFor(() -> words(tab(voca, 1)).equals(Collections.singletonList("학교")), 10000));

    selectTab(0);
    row(tab(voca, 0), "공부하다").findViewById(R.id.btn_delete).performClick();
    // The deleted word leaves the list and the server; the favourite toggles leave the second
    // stored word with markup_YN 2.
    assertTrue(device.waitFor(() -> words(tab(voca, 0)).equals(Arrays.asList("사과", "학교")), 10000));
    assertEquals(2, minji().words.size());
    assertEquals(2, minji().words.get(1).optInt("markup_YN"));
  }

  @Test
  public void wordWithQuotesAndABackslashShowsAsSaved() throws Exception {
    minji().words.add(new JSONObject().put("word_seq", 104).put("dic_word_id", 9004).put("word", "따옴표")
        .put("definition", "quotation marks: \"...\" or \\").put("markup_YN", 1));
    VocaMainActivity voca = openVoca();
    assertTrue(device.waitFor(() -> words(tab(voca, 0)).size() == 4, 10000));
    // Quotes and the backslash in a definition must show exactly as stored.
    assertEquals("quotation marks: \"...\" or \\", text(row(tab(voca, 0), "따옴표"), R.id.tv_meaning));
  }

  @Test
  public void wordWhoseDefinitionSaysErrorIsListed() throws Exception {
    minji().words.add(new JSONObject().put("word_seq", 104).put("dic_word_id", 9004).put("word", "실수")
        .put("definition", "mistake, error").put("markup_YN", 1));
    VocaMainActivity voca = openVoca();
    // A definition containing "error" must still be listed, making four words.
    assertTrue(device.waitFor(() -> words(tab(voca, 0)).size() == 4, 10000));
  }

  @Test
  public void turningTheDeviceOnTheNotebookStartsTheAppAgainWithoutACrash() {
    VocaMainActivity voca = openVoca();
    assertTrue(device.waitFor(() -> words(tab(voca, 0)).size() == 3, 10000));
    // The recreated screen starts the app again (BaseActivity); its word list reply still lands.
    device.rotate();
    // Reaching HomeActivity without a crash is the check.
    device.waitFor(HomeActivity.class);
  }

  @Test
  public void emptyNotebookShowsNoDataOnBothTabs() {
    openMyKokoa("lan@pelvirel.example", "hanoi2024@");
    click(R.id.ll_voca);
    VocaMainActivity voca = device.waitFor(VocaMainActivity.class);
    // This user has no words, so both tabs show their no-data label.
    assertTrue(device.waitFor(() -> tab(voca, 0).findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE
        && tab(voca, 1).findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE, 10000));
    assertTrue(words(tab(voca, 0)).isEmpty());
  }

  @Test
  public void correctionsListTheSubmissionsAndOpenTheCorrectedPage() throws Exception {
    // A submission with homework_state 1 is added next to the stored one.
    minji().submissions.add(new JSONObject().put("homework_id", 3).put("homework_submit_id", 502)
        .put("homework_title", "우리 동네").put("class_name", "중급 1반").put("homework_state", 1));
    openMyKokoa(EMAIL, PASSWORD);
    click(R.id.ll_writing);
    device.waitFor(CorrListMainActivity.class);
    assertTrue(device.waitFor(() -> shows("우리 동네"), 10000));
    // The stored 나의 주말 is labelled as corrected, the new one as only submitted.
    assertEquals("첨삭 완료", text(row(device.current().getWindow().getDecorView(), "나의 주말"), R.id.tv_submit));
    assertEquals("제출 완료", text(row(device.current().getWindow().getDecorView(), "우리 동네"), R.id.tv_submit));

    tap("나의 주말");
    CorrWebViewActivity page = device.waitFor(CorrWebViewActivity.class);
    assertEquals("첨삭 내역", text(R.id.tv_navy_tile));
    String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    // The web view loads the submission's page with os=a and id 501, the id of 나의 주말.
    assertEquals(server.address() + "/webView/writeOrganHomeworkView.do?os=a&homework_submit_id=501", url);
    // The same URL is fetched directly to check the corrected text in the page.
    String html = fetch(url);
    assertTrue(html.contains("떡볶이를 먹었는데 아주 맛있었어요."));
    assertTrue(html.contains("문법 2"));
  }

  @Test
  public void reportChartsTheUsersMenuSharesAndHomeworkCorrections() throws Exception {
    // Menu use counts, keyed by menu code, for two users; four codes are used in all, hence four
    // rows below.
    minji().menuUse.put(100, 6);
    minji().menuUse.put(650, 3);
    minji().menuUse.put(200, 1);
    Store.User lan = server.store.byEmail("lan@pelvirel.example");
    lan.menuUse.put(100, 2);
    lan.menuUse.put(400, 4);
    lan.submissions.add(new JSONObject().put("homework_id", 2).put("homework_submit_id", 601)
        .put("homework_state", 3).put("grammarError", 1));
    openMyKokoa(EMAIL, PASSWORD);
    click(R.id.ll_learning_management);
    AppCompatActivity report = device.waitFor(LearningManagementActivity.class);
    View usage = page(report, LearningManagementPager_A.class);
    assertTrue(device.waitFor(() -> rows(usage).getChildCount() == 4, 10000));

    // The pie: my share per menu (basic 6, writing 1, TOPIK 3 of 10), no slice for a menu I did not use.
    assertEquals("[기초 학습 60.0, 쓰기 10.0, TOPIK 문제 30.0]",
        pie(usage.findViewById(R.id.pieChart)).toString());
    assertEquals(View.GONE, usage.findViewById(R.id.tv_nodata).getVisibility());
    // The bars: the average user against me, as percent of the most active user, per menu.
    View basic = row(usage, "기초 학습 이용률 (%)");
    // Basic: the two users have 6 and 2, an average of 4; with the top user at 6, 4/6 gives 66.7
    // and 6/6 gives 100.0.
    assertEquals("[66.7, 100.0]", bars(basic.findViewById(R.id.chart)).toString());
    // Speaking: only the other user has 4, so the average is 2 and the top user is at 4; 2/4 gives
    // 50.0, and this user gets 0.0.
    assertEquals("[50.0, 0.0]", bars(row(usage, "말하기 이용률 (%)").findViewById(R.id.chart)).toString());

    selectTab(1);
    View homework = page(report, LearningManagementPager_B.class);
    // Only the signed-in user's submission makes a row; the other user's added submission does not
    // appear.
    assertTrue(device.waitFor(() -> rows(homework).getChildCount() == 1, 10000));
    View row = rows(homework).getChildAt(0);
    assertEquals("1회차 과제", text(row, R.id.tv_turn));
    assertEquals("중위", text(row, R.id.tv_grade));
    assertEquals("[표현 오류 25.0, 맞춤법 오류 25.0, 문법 오류 50.0]", pie(row.findViewById(R.id.pieChart)).toString());
  }

  @Test
  public void reportWithoutAnyUseOrHomeworkShowsNoData() {
    openMyKokoa("lan@pelvirel.example", "hanoi2024@");
    click(R.id.ll_learning_management);
    AppCompatActivity report = device.waitFor(LearningManagementActivity.class);
    View usage = page(report, LearningManagementPager_A.class);
    View homework = page(report, LearningManagementPager_B.class);
    // With no use and no homework, both pages show no data.
    assertTrue(device.waitFor(() -> usage.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE
        && homework.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE, 10000));
    assertEquals(0, rows(usage).getChildCount());
    assertFalse(shows("회차 과제"));
  }

  private VocaMainActivity openVoca() {
    openMyKokoa(EMAIL, PASSWORD);
    click(R.id.ll_voca);
    return device.waitFor(VocaMainActivity.class);
  }

  private Store.User minji() {
    return server.store.byEmail(EMAIL);
  }

  private void selectTab(int index) {
    ((TabLayout) view(R.id.tab_layout)).getTabAt(index).select();
    device.run(300);
    assertEquals(index, ((ViewPager) view(R.id.viewPager)).getCurrentItem());
  }

  /** The row (list item) of a list under root that shows the text. */
  private static View row(View root, String text) {
    // Walks up from the view showing the text to the direct child of the RecyclerView.
    View view = find(root, text);
    while (!(view.getParent() instanceof RecyclerView)) {
      view = (View) view.getParent();
    }
    return view;
  }

  /** The view of the vocabulary tab: 0 all words, 1 favourites. */
  private static View tab(AppCompatActivity voca, int pos) {
    for (Fragment fragment : voca.getSupportFragmentManager().getFragments()) {
      // Fragment order in the manager is not the tab order, so each tab is matched by its mPos.
      if (fragment instanceof VocaListFragment && ((VocaListFragment) fragment).mPos == pos) {
        return fragment.getView();
      }
    }
    throw new AssertionError("no tab " + pos);
  }

  private static View page(AppCompatActivity report, Class<? extends Fragment> type) {
    // Returns the first fragment of that class, whether or not its page is on screen.
    for (Fragment fragment : report.getSupportFragmentManager().getFragments()) {
      if (type.isInstance(fragment)) {
        return fragment.getView();
      }
    }
    throw new AssertionError("no page " + type.getSimpleName());
  }

  private static RecyclerView rows(View page) {
    return page.findViewById(R.id.recyclerView);
  }

  private static List<String> words(View tab) {
    RecyclerView list = rows(tab);
    List<String> words = new ArrayList<>();
    // Reads tv_word from the laid-out children in display order.
    for (int i = 0; i < list.getChildCount(); i++) {
      words.add(text(list.getChildAt(i), R.id.tv_word));
    }
    return words;
  }

  /** The slices the pie chart draws: label and percent. */
  private static List<String> pie(View chart) throws Exception {
    List<String> slices = new ArrayList<>();
    for (PieEntry entry : ((PieData) data(chart)).getDataSet().getEntries()) {
      // Rounds to one decimal: a value of 66.666 becomes 667 after ×10 and rounding, then 66.7.
      slices.add(entry.getLabel() + " " + Math.round(entry.getValue() * 10) / 10f);
    }
    return slices;
  }

  /** The bars the chart draws, top (average) first. */
  private static List<Float> bars(View chart) throws Exception {
    List<Float> bars = new ArrayList<>();
    // Only the first data set is read; its entries run from top (average) to bottom (the user).
    for (BarEntry entry : ((BarData) data(chart)).getDataSets().get(0).getEntries()) {
      bars.add(Math.round(entry.getY() * 10) / 10f);
    }
    return bars;
  }

  private static Object data(View chart) throws Exception {
    // mData is a private field of Chart, so it is read through reflection after setAccessible.
    Field data = Chart.class.getDeclaredField("mData");
    data.setAccessible(true);
    return data.get(chart);
  }

  /** The page as the web view gets it. */
  private static String fetch(String url) throws Exception {
    try (InputStream in = new URL(url).openStream()) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      // Copies until read reports end of stream, then decodes the bytes as UTF-8.
      for (int n; (n = in.read(buffer)) > 0; ) {
        bytes.write(buffer, 0, n);
      }
      return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
  }
}
