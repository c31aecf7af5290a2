/*
 * Checks the home dashboard against data placed on the server before sign-in: the attendance
 * streak, the four menus shown with their share of all recorded uses, and the hint that names a
 * little-used menu. It also checks the ticket and wallet values loaded with home, then opens each
 * tile's section and goes back to home. A second test signs in a user with no history and expects
 * the first four menus at zero.
 */
package com.pelvirel.app.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvirel.app.AppTest;
import com.pelvirel.app.R;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.ui.chatbot.ChatBotMainFragment;
import com.pelvirel.app.ui.learning.LearningMainFragment;
import com.pelvirel.app.ui.mykokoa.MyKokoaFragment;
import com.pelvirel.app.ui.reading.ReadingMainFragment;
import com.pelvirel.app.ui.speaking.SpeakingMainFragment;
import com.pelvirel.app.ui.topik.TopikMainFragment;
import com.pelvirel.app.ui.topik.TopikTestMainFragment;
import com.pelvirel.app.ui.writing.WritingMainFragment;
import com.pelvirel.server.Store;

import java.time.LocalDate;

import org.junit.Test;

public class HomeFragmentTest extends AppTest {

  @Test
  public void dashboardShowsTheStreakAndTheMenuSharesAndEachTileOpensItsSection() {
    Store.User minji = server.store.byEmail(EMAIL);
    LocalDate today = server.store.today;
    // Signed in yesterday and the day before, not three days ago, once before that.
    minji.signInDays.add(today.minusDays(1));
    minji.signInDays.add(today.minusDays(2));
    minji.signInDays.add(today.minusDays(4));
    // What the user did in the menus before: basic 1, writing 6, speaking 2, TOPIK 8, mock tests 3.
    minji.menuUse.put(100, 1);
    minji.menuUse.put(200, 6);
    minji.menuUse.put(400, 2);
    minji.menuUse.put(650, 8);
    minji.menuUse.put(850, 3);

    signIn(EMAIL, PASSWORD);
    // Waits until the streak reads 3 and the fourth share is filled, so both parts of the
    // dashboard have loaded before any check.
    device.waitFor(() -> "3".equals(text(R.id.tv_attend_count)) && !"".equals(text(R.id.tv_rate_d)), 10000);
    assertEquals("3", text(R.id.tv_attend_count));
    assertEquals("일 연속 출석", text(R.id.tv_attend));
    // The four most used, in the order of their codes, with their shares of all 20 uses.
    assertEquals("쓰기 30.0%", text(R.id.tv_menu_a) + " " + text(R.id.tv_rate_a));
    assertEquals("말하기 10.0%", text(R.id.tv_menu_b) + " " + text(R.id.tv_rate_b));
    assertEquals("TOPIK 문제 40.0%", text(R.id.tv_menu_c) + " " + text(R.id.tv_rate_c));
    assertEquals("TOPIK 모의고사 15.0%", text(R.id.tv_menu_d) + " " + text(R.id.tv_rate_d));
    // Basic learning has 5 %, at most 12.5 %: the hint names it.
    assertEquals(View.VISIBLE, view(R.id.ll_menu_usage_title).getVisibility());
    assertEquals("기초 학습 메뉴도 이용해 보세요!", text(R.id.tv_menu_usage_title));
    assertEquals(View.GONE, view(R.id.tv_menu_nodata).getVisibility());

    // Started with home: the free tickets are fetched; billing is unpaid, so nothing is credited.
    assertEquals(3, DataShareUtils.speak_ticket);
    assertEquals(2, DataShareUtils.level_write_ticket);
    // 150 on both the server and the app side shows that no purchase was credited.
    assertEquals(150, minji.wallet);
    assertEquals(150, DataShareUtils.shared().LOGIN_DAO.userWallet);

    int[] tiles = {R.id.cl_basic, R.id.cl_write, R.id.cl_read, R.id.cl_speaking, R.id.cl_chatbot,
        R.id.cl_topik, R.id.cl_topik_test, R.id.cl_my_kokoa};
    Class<?>[] sections = {LearningMainFragment.class, WritingMainFragment.class, ReadingMainFragment.class,
        SpeakingMainFragment.class, ChatBotMainFragment.class, TopikMainFragment.class,
        TopikTestMainFragment.class, MyKokoaFragment.class};
    for (int i = 0; i < tiles.length; i++) {
      click(tiles[i]);
      assertTrue(sections[i].getSimpleName(), sections[i].isInstance(section()));
      device.back();
      // Back from any section must restore HomeFragment rather than leave the activity.
      assertTrue(section() instanceof HomeFragment);
    }
  }

  @Test
  public void aNewUserSeesTheFirstFourMenusWithNoUseYet() {
    // This user has no menu use and no earlier sign-ins. The streak counts today only, and the
    // four slots fall back to the first four menu codes at 0.0 %.
    signIn("lan@pelvirel.example", "hanoi2024@");
    device.waitFor(() -> !"".equals(text(R.id.tv_rate_d)), 10000);
    ViewGroup streak = (ViewGroup) view(R.id.tv_attend).getParent();
    // The first child of the streak row is the text before the count, so the whole sentence is
    // checked in reading order.
    assertEquals("오늘까지 1 일 연속 출석", ((TextView) streak.getChildAt(0)).getText() + " "
        + text(R.id.tv_attend_count) + " " + text(R.id.tv_attend));
    assertEquals(View.GONE, view(R.id.tv_menu_nodata).getVisibility());
    assertEquals("기초 학습 0.0%", text(R.id.tv_menu_a) + " " + text(R.id.tv_rate_a));
    assertEquals("쓰기 0.0%", text(R.id.tv_menu_b) + " " + text(R.id.tv_rate_b));
    assertEquals("읽기 0.0%", text(R.id.tv_menu_c) + " " + text(R.id.tv_rate_c));
    assertEquals("말하기 0.0%", text(R.id.tv_menu_d) + " " + text(R.id.tv_rate_d));
  }

  private Fragment section() {
    return ((HomeActivity) device.current()).getSupportFragmentManager().findFragmentById(R.id.main_layout);
  }
}
