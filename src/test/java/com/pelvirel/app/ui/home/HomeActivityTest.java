/*
 * Walks the home screen's navigation drawer as a signed-in user. It checks the profile summary the
 * drawer shows and the fragment each entry puts in main_layout. It also checks the entries that
 * open separate activities, and the back key's steps from an open drawer down to leaving the app.
 * Drawer state is read from the DrawerLayout, and slide runs the device until the open or shut
 * movement ends, because the drawer moves over time.
 */
package com.pelvirel.app.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.pelvirel.app.AppTest;
import com.pelvirel.app.R;
import com.pelvirel.app.ui.charge.KokoaChargeActivity;
import com.pelvirel.app.ui.chatbot.ChatBotMainFragment;
import com.pelvirel.app.ui.learning.LearningMainFragment;
import com.pelvirel.app.ui.mykokoa.MyKokoaFragment;
import com.pelvirel.app.ui.mykokoa.ProfileSettingActivity;
import com.pelvirel.app.ui.reading.ReadingMainFragment;
import com.pelvirel.app.ui.settings.SettingFragment;
import com.pelvirel.app.ui.speaking.SpeakingMainFragment;
import com.pelvirel.app.ui.topik.TopikMainFragment;
import com.pelvirel.app.ui.topik.TopikTestMainFragment;
import com.pelvirel.app.ui.writing.WritingMainFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class HomeActivityTest extends AppTest {

  @Test
  public void drawerShowsTheProfileSummaryAndOpensEachEntryAndBackLeavesStepByStep() {
    HomeActivity home = signIn(EMAIL, PASSWORD);
    openDrawer();
    assertEquals("김민지", text(R.id.tv_nickname));
    assertEquals("서울 한국어 학당", text(R.id.tv_organ));
    assertEquals(View.VISIBLE, view(R.id.tv_organ).getVisibility());
    assertEquals("150", text(R.id.tv_mykokoa));

    // Notices have no screen: the drawer stays open over home.
    click(R.id.ll_menu_notice);
    assertTrue(drawerOpen());
    assertTrue(section() instanceof HomeFragment);

    int[] entries = {R.id.ll_menu_basic, R.id.ll_menu_write, R.id.ll_menu_read, R.id.ll_menu_speaking,
        R.id.ll_menu_chat, R.id.ll_menu_topik, R.id.ll_menu_topik_test, R.id.ll_my_kokoa, R.id.btn_setting,
        R.id.btn_home};
    Class<?>[] sections = {LearningMainFragment.class, WritingMainFragment.class, ReadingMainFragment.class,
        SpeakingMainFragment.class, ChatBotMainFragment.class, TopikMainFragment.class,
        TopikTestMainFragment.class, MyKokoaFragment.class, SettingFragment.class, HomeFragment.class};
    for (int i = 0; i < entries.length; i++) {
      // The notice click left the drawer open for the first entry. Every later entry shuts it, so
      // it is reopened here.
      if (!drawerOpen()) {
        openDrawer();
      }
      click(entries[i]);
      // The entry's click only starts the drawer shutting, so the device runs until it is fully
      // shut.
      slide(false);
      // The simple name is the failure message, so a failure names which entry opened the wrong
      // fragment.
      assertTrue(sections[i].getSimpleName(), sections[i].isInstance(section()));
      assertFalse(drawerOpen());
    }

    int[] screens = {R.id.ll_my_kokoa_charge, R.id.ll_my_profile, R.id.iv_profile};
    List<Class<? extends Activity>> activities =
        Arrays.asList(KokoaChargeActivity.class, ProfileSettingActivity.class, ProfileSettingActivity.class);
    for (int i = 0; i < screens.length; i++) {
      openDrawer();
      click(screens[i]);
      device.waitFor(activities.get(i));
      device.back();
      // Back from each activity must land on the same HomeActivity instance, not a new one.
      assertEquals(home, device.current());
    }

    // Back: closes the drawer, then goes from a section home, then on home leaves on a second press
    // within 1.5 s.
    click(R.id.cl_topik);
    openDrawer();
    device.back();
    slide(false);
    assertFalse(drawerOpen());
    assertTrue(section() instanceof TopikMainFragment);
    device.back();
    assertTrue(section() instanceof HomeFragment);
    // The first back on home only shows the exit hint toast.
    device.back();
    assertEquals("뒤로 버튼을 한 번 더 누르면 앱이 종료됩니다.", toast());
    // 1600 ms passes the 1.5 s window, so the next press counts as a first press again. The reset
    // clears the old toast so the next check sees a new one.
    device.run(1600);
    ShadowToast.reset();
    device.back();
    assertEquals("after 1.5 s a press is the first again", "뒤로 버튼을 한 번 더 누르면 앱이 종료됩니다.", toast());
    device.back();
    // The second press falls inside the window and finishes home. Running 1600 ms lets the work
    // posted for the exit run before the process kill is checked.
    device.run(1600);
    assertTrue(home.isFinishing());
    assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
  }

  private void openDrawer() {
    click(R.id.btn_navy_menu);
    slide(true);
    assertTrue("the drawer opens", drawerOpen());
  }

  /** Runs the device while the drawer slides, until it is open or shut. */
  private void slide(boolean open) {
    device.waitFor(() -> drawerOpen() == open, 3000);
  }

  private boolean drawerOpen() {
    // isDrawerOpen stays false while the drawer is still sliding, which is why slide waits on it.
    return ((DrawerLayout) device.current().findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START);
  }

  private Fragment section() {
    return ((HomeActivity) device.current()).getSupportFragmentManager().findFragmentById(R.id.main_layout);
  }

  private static String toast() {
    // The text is read from the toast's own tv_message view. The result is null when no toast has
    // been shown.
    return ShadowToast.getLatestToast() == null ? null
        : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message))
            .getText().toString();
  }
}
