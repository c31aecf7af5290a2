/*
 * Checks the reading theme list. After sign-in, the reading entry shows an expandable list of
 * parent themes, and tapping a parent expands or collapses its children. Tapping a child loads
 * that child's readings into a second list and puts its name in the bar. The back button hides
 * that list and shows the themes again. tapRow finds rows by their visible label, so expanded
 * children can be tapped like parents.
 */
package com.pelvirel.app.ui.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pelvirel.app.AppTest;
import com.pelvirel.app.R;

import org.junit.Test;

public class ReadingMainFragmentTest extends AppTest {

  @Test
  public void parentsOpenToTheirChildrenAndAChildShowsItsReadings() {
    signIn(EMAIL, PASSWORD);
    click(R.id.cl_read);
    assertTrue(device.waitFor(() -> view(R.id.elv_theme) != null && shows("Culture"), 10000));
    assertTrue(shows("생활") && shows("뉴스"));
    assertFalse(shows("날씨"));

    tapRow("생활");
    assertTrue(shows("가족") && shows("Weather"));
    assertFalse(shows("명절"));
    // A second tap on the same parent collapses it again, so its children disappear.
    tapRow("생활");
    assertFalse(shows("가족"));

    tapRow("문화");
    tapRow("명절");
    assertTrue(device.waitFor(() -> shows("추석과 송편"), 10000));
    assertTrue(shows("설날에 떡국을 먹어요"));
    assertFalse(shows("김치 만들기"));
    assertEquals("명절", ((TextView) view(R.id.tv_navy_sub_tile)).getText().toString());

    click(R.id.btn_navy_back);
    assertEquals(View.VISIBLE, view(R.id.elv_theme).getVisibility());
    assertEquals(View.GONE, view(R.id.recyclerView).getVisibility());
  }

  /** A user's tap on the list row that shows the text. */
  private void tapRow(String text) {
    ExpandableListView list = view(R.id.elv_theme);
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      if (text(row, R.id.tv_type).equals(text)) {
        // getChildAt counts only the laid-out rows, so the adapter position is the first visible
        // position plus the child index; with first visible 2 and i = 1, the click goes to
        // position 3.
        int position = list.getFirstVisiblePosition() + i;
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // Lets the expand, collapse or load run for 300 ms before the caller checks what shows.
        device.run(300);
        return;
      }
    }
    // A label that is not among the laid-out rows fails the test instead of doing nothing.
    throw new AssertionError("no row " + text);
  }
}
