package com.pelvirel.app.ui.topik;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvirel.app.AppTest;
import com.pelvirel.app.R;
import com.pelvirel.app.base.dao.TopikSolveItemDao;
import com.pelvirel.app.ui.home.HomeActivity;
import com.pelvirel.server.Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The user's hands on the TOPIK screens: the lists on home, the question pages, the result rows. */
abstract class TopikScreens extends AppTest {

  /** The sample user's note starts empty here, so it holds only what these jobs save. */
  @Before
  public void emptyNote() {
    // Tests read notes().size() and notes().get(0) as only the notes they saved themselves, so the
    // list must start empty.
    server.store.byEmail(EMAIL).notes.clear();
  }

  /** From the launcher, signed in, to the TOPIK tile (cl_topik or cl_topik_test) on home. */
  protected void open(int tile) {
    signIn(EMAIL, PASSWORD);
    click(tile);
  }

  /** The screen's list: home's section fragment, or the result screen. */
  protected RecyclerView list() {
    // On home the list is inside the fragment shown in main_layout. On any other screen it is
    // searched for from the window's decor view.
    View root = device.current() instanceof HomeActivity
        ? ((HomeActivity) device.current()).getSupportFragmentManager().findFragmentById(R.id.main_layout).getView()
        : device.current().getWindow().getDecorView();
    return root.findViewById(R.id.recyclerView);
  }

  /** Waits for the list rows (their tv_type) to read as expected. */
  protected void rows(String... expected) {
    List<String> want = Arrays.asList(expected);
    // Waits up to 10000 ms, then asserts anyway, so a timeout reports the rows actually shown.
    device.waitFor(() -> want.equals(rowTexts()), 10000);
    assertEquals(want, rowTexts());
  }

  private List<String> rowTexts() {
    RecyclerView list = list();
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
      RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
      // A row that is not laid out has no view holder and reads as null, so rows(...) keeps
      // failing until every row is bound.
      texts.add(row == null ? null : text(row.itemView, R.id.tv_type));
    }
    return texts;
  }

  /** Taps a view inside row i of the screen's list. */
  protected void tapRow(int i, int id) {
    // Row i must be laid out, or findViewHolderForAdapterPosition gives null here.
    list().findViewHolderForAdapterPosition(i).itemView.findViewById(id).performClick();
    device.run(300);
  }

  protected void tab(int position) {
    TabLayout tabs = list().getRootView().findViewById(R.id.tab_layout);
    tabs.getTabAt(position).select();
    device.run(300);
  }

  /** The page of the question with this number on the solve screen. */
  protected View page(int qnum) {
    // Pages are matched by the qnum in their "data" argument, not by their position, so tests can
    // pick by question number.
    for (Fragment f : ((Topik_Q_Type_A_Activity) device.current()).getSupportFragmentManager().getFragments()) {
      if (f instanceof Topik_Q_Type_A_ViewFragment
          && ((TopikSolveItemDao) f.getArguments().getSerializable("data")).qnum == qnum) {
        return f.getView();
      }
    }
    throw new AssertionError("no page for question " + qnum);
  }

  /** Picks a choice (1 to 4) on the page of a question. */
  protected void pick(int qnum, int choice) {
    // choice counts from 1: a choice of 3 taps ll_pick_3.
    int[] picks = {R.id.ll_pick_1, R.id.ll_pick_2, R.id.ll_pick_3, R.id.ll_pick_4};
    page(qnum).findViewById(picks[choice - 1]).performClick();
  }

  protected boolean visible(int id) {
    return view(id).getVisibility() == View.VISIBLE;
  }

  /** The audio files the app holds, by name. */
  protected List<String> audio() {
    String[] names = new File(device.app.getFilesDir(), "iirkokoa/audio/topik").list();
    // File.list() gives null when the folder does not exist, which reads as no files. The list is
    // sorted so tests can compare it with a fixed order.
    List<String> list = names == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(names));
    list.sort(null);
    return list;
  }

  /** The signed-in sample user's notes on the server. */
  protected List<JSONObject> notes() {
    return server.store.byEmail(EMAIL).notes;
  }

  /** A question of the server's sample content. */
  protected JSONObject question(long topikId) throws Exception {
    return Store.find(server.store.data("topik").getJSONArray("questions"), "topik_id", topikId);
  }

  /** Copies of a sample question (same type and test) with the given turn, one for each number. */
  protected void addQuestions(long like, int turn, int... qnums) throws Exception {
    JSONArray questions = server.store.data("topik").getJSONArray("questions");
    for (int qnum : qnums) {
      // Each copy is a new JSONObject parsed from the sample's text, so setting topik_id, turn and
      // qnum leaves the sample untouched. Each copy gets a fresh id.
      questions.put(new JSONObject(question(like).toString())
          .put("topik_id", server.store.nextId()).put("turn", turn).put("qnum", qnum));
    }
  }

  protected String waitSnackbar() {
    device.waitFor(() -> snackbar() != null, 10000);
    return snackbar();
  }
}
