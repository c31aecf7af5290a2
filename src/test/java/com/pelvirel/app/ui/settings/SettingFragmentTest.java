/*
 * Walks the settings drawer. It opens the account screen and returns to the same home activity,
 * switches the language from Korean to Japanese, and logs out. A language change finishes the old
 * home activity and starts a new one, so the test waits for a HomeActivity that is not the
 * original. It then checks the saved language, the new activity's locale and the visible texts.
 * openSettings opens the drawer again on the restarted home before logout.
 */
package com.pelvirel.app.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvirel.app.AppTest;
import com.pelvirel.app.R;
import com.pelvirel.app.base.utils.LocaleHelper;
import com.pelvirel.app.base.utils.SharedPreferencesControl;
import com.pelvirel.app.ui.home.HomeActivity;
import com.pelvirel.app.ui.member.IntroActivity;
import com.pelvirel.app.ui.tutorial.TutorialActivity;

import org.junit.Test;

public class SettingFragmentTest extends AppTest {

  @Test
  public void settingsOpenTheAccountChangeTheLanguageAndLogOut() {
    HomeActivity home = signIn(EMAIL, PASSWORD);
    openSettings();
    click(R.id.ll_account);
    device.waitFor(AccountSettingActivity.class);
    device.back();
    assertEquals(home, device.current());

    // The device's language was chosen at the first start; Japanese: home starts again in it (and the
    // tutorial, seen once, does not come back).
    assertTrue(view(R.id.tv_lang_ko).isSelected());
    assertTrue(shows("언어"));
    click(R.id.tv_lang_ja);
    device.waitFor(() -> device.current() instanceof HomeActivity && device.current() != home, 10000);
    // The extra 500 ms lets the old home's finish take effect before isFinishing is checked.
    device.run(500);
    assertTrue(home.isFinishing());
    assertEquals("ja", LocaleHelper.getLanguage(device.app));
    assertEquals("ja", device.current().getResources().getConfiguration().getLocales().get(0).getLanguage());
    // No activity on the stack is a TutorialActivity, so the restart skipped the tutorial.
    for (Object screen : device.activities()) {
      assertFalse(screen instanceof TutorialActivity);
    }
    assertTrue(shows("ライティング"));
    assertFalse(shows("쓰기"));

    openSettings();
    assertTrue(view(R.id.tv_lang_ja).isSelected());
    assertFalse(view(R.id.tv_lang_ko).isSelected());
    assertTrue(shows("言語") && shows("ログアウト"));
    click(R.id.ll_logout);
    click(R.id.btn_comfirm);
    device.waitFor(IntroActivity.class);
    SharedPreferencesControl prefs = SharedPreferencesControl.shared();
    // The defaults true and "?" differ from the expected values, so these asserts prove logout
    // wrote false and empty strings.
    assertFalse(prefs.getPreferences("SPC_AUTO_LOGIN", true));
    assertEquals("", prefs.getPreferences("SPC_USER_EMAIL", "?"));
    assertEquals("", prefs.getPreferences("SPC_USER_PW", "?"));
  }

  private void openSettings() {
    click(R.id.btn_navy_menu);
    click(R.id.btn_setting);
    // Gives the drawer and the settings view 300 ms to settle before the caller reads or clicks
    // them.
    device.run(300);
  }
}
