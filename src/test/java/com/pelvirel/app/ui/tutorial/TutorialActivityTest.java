/*
 * Follows a first sign-in from the intro screen into the five-page tutorial and then home, and
 * checks that a second launch skips the tutorial. Along the way it checks the page buttons and
 * dots, the toast and saved flag on finishing, and the first day's attendance count on home.
 */
package com.pelvirel.app.ui.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelvirel.app.AppTest;
import com.pelvirel.app.R;
import com.pelvirel.app.base.utils.SharedPreferencesControl;
import com.pelvirel.app.ui.home.HomeActivity;
import com.pelvirel.app.ui.member.IntroActivity;
import com.pelvirel.app.ui.member.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TutorialActivityTest extends AppTest {

  @Test
  public void firstRunShowsFivePagesOnceThenTheFirstDayAtHome() {
    device.launch();
    device.waitFor(IntroActivity.class);
    click(R.id.ll_login);
    device.waitFor(LoginActivity.class);
    type(R.id.et_email, EMAIL);
    type(R.id.et_password, PASSWORD);
    click(R.id.btn_login);
    device.waitFor(TutorialActivity.class);

    // On page one the left button is hidden, close is offered and the first dot is selected.
    assertEquals(View.GONE, view(R.id.btn_left).getVisibility());
    assertEquals(View.VISIBLE, view(R.id.btn_close).getVisibility());
    assertTrue(view(R.id.iv_dot_a).isSelected());
    // Four right taps move from page 1 to page 5; the loop variable only counts them.
    for (int page = 2; page <= 5; page++) {
      click(R.id.btn_right);
    }
    assertTrue(view(R.id.iv_dot_e).isSelected());
    // On the last page right and close are gone, so start is the only way out.
    assertEquals(View.GONE, view(R.id.btn_right).getVisibility());
    assertEquals(View.GONE, view(R.id.btn_close).getVisibility());
    assertEquals(View.VISIBLE, view(R.id.btn_start).getVisibility());
    // Back on the last page must keep the tutorial open.
    device.back();
    assertTrue("back does not leave the tutorial", device.current() instanceof TutorialActivity);

    click(R.id.btn_start);
    device.waitFor(HomeActivity.class);
    assertEquals("튜토리얼을 마쳤습니다.", ShadowToast.getTextOfLatestToast());
    // The flag is read with false as its default, so it passes only if finishing the tutorial
    // saved true.
    assertTrue(SharedPreferencesControl.shared().getPreferences("SPC_TUTORIAL", false));

    // The first day: one day of attendance.
    device.waitFor(() -> "1".equals(text(R.id.tv_attend_count)), 10000);
    assertEquals("1", text(R.id.tv_attend_count));

    // The next start signs in by itself and goes home without the tutorial.
    HomeActivity first = (HomeActivity) device.current();
    // Waits up to 20 s for a HomeActivity other than the first one, then runs 500 ms more and
    // checks again, so a tutorial that opens late still fails the test.
    device.launch();
    device.waitFor(() -> device.current() instanceof HomeActivity && device.current() != first, 20000);
    device.run(500);
    assertTrue(device.current() instanceof HomeActivity);
    assertFalse(device.current() == first);
  }
}
