/*
 * Covers the account settings screen: password changes with their refusals and one success,
 * account deletion, and a session the server no longer accepts. Each password case fills the three
 * fields through changePassword. It then reads the snackbar, the fake server's Store, or the app's
 * raw shared preferences. openAccountSetting starts from the home drawer, so it must follow
 * signIn. waitForSnackbar polls for answers that need the server, while refusals made on the
 * device are asserted at once.
 */
package com.pelvirel.app.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvirel.app.AppTest;
import com.pelvirel.app.R;
import com.pelvirel.app.base.utils.LocaleHelper;
import com.pelvirel.app.base.utils.SharedPreferencesControl;
import com.pelvirel.app.ui.SplashActivity;
import com.pelvirel.app.ui.member.IntroActivity;

import org.junit.Test;

public class AccountSettingActivityTest extends AppTest {

  @Test
  public void changePasswordThenDeleteTheAccount() {
    signIn(EMAIL, PASSWORD);
    openAccountSetting();

    // The wrong current password is refused by the server.
    changePassword("wrong-pass1", "newpass123", "newpass123");
    // The wrong current password needs the server's answer, so the test waits for it, and the
    // stored password stays the old one.
    waitForSnackbar(R.string.text_alert_15);
    assertEquals(PASSWORD, server.store.byEmail(EMAIL).password);
    // The password rule, then the confirmation mismatch, both before any request.
    changePassword(PASSWORD, "short1", "short1");
    // These refusals are asserted without waiting because the snackbar is already up after the
    // click. The mismatch shows text_alert_15, the same text as a wrong current password.
    assertEquals(string(R.string.text_alert_16), snackbar());
    changePassword(PASSWORD, "newpass123", "newpass124");
    assertEquals(string(R.string.text_alert_15), snackbar());

    changePassword(PASSWORD, "newpass123", "newpass123");
    waitForSnackbar(R.string.text_account_7);
    assertEquals("newpass123", server.store.byEmail(EMAIL).password);
    // The new password is kept for the auto sign-in, encrypted.
    assertFalse(prefs().getString("SPC_USER_PW", "").contains("newpass123"));
    assertEquals("newpass123", SharedPreferencesControl.shared().getSecretPreferences("SPC_USER_PW"));

    // Delete, confirmed in the popup: the account is gone and the app starts over.
    click(R.id.btn_withdraw);
    click(R.id.btn_comfirm);
    waitForSnackbar(R.string.text_account_9);
    assertNull(server.store.byEmail(EMAIL));
    // After deletion, auto sign-in is stored as the string "false" and the language reads "ko".
    assertEquals("false", prefs().getString("SPC_AUTO_LOGIN", ""));
    assertEquals("ko", LocaleHelper.getLanguage(device.app));
    // The snackbar's action restarts the app at the splash screen, which then moves on to the
    // intro.
    click(android.support.design.R.id.snackbar_action);
    device.waitFor(SplashActivity.class);
    device.waitFor(IntroActivity.class);
  }

  @Test
  public void rejectedSessionLogsOutToIntro() {
    signIn("lan@pelvirel.example", "hanoi2024@");
    openAccountSetting();
    // The server no longer knows the session (expired): its 401 "Unauthorized" ends it in the app.
    server.store.sessions.clear();
    changePassword("hanoi2024@", "newpass123", "newpass123");
    waitForSnackbar(R.string.text_alert_23);
    click(android.support.design.R.id.snackbar_action);
    device.waitFor(IntroActivity.class);
    // The null defaults show that the email and password keys were written as empty strings, not
    // removed.
    assertEquals("false", prefs().getString("SPC_AUTO_LOGIN", ""));
    assertEquals("", prefs().getString("SPC_USER_EMAIL", null));
    assertEquals("", prefs().getString("SPC_USER_PW", null));
  }

  /** Home, the drawer's settings, then the account entry. */
  private void openAccountSetting() {
    click(R.id.btn_navy_menu);
    click(R.id.btn_setting);
    click(R.id.ll_account);
    device.waitFor(AccountSettingActivity.class);
  }

  private void changePassword(String current, String password, String confirm) {
    type(R.id.et_old_password, current);
    type(R.id.et_password, password);
    type(R.id.et_password_confirm, confirm);
    click(R.id.btn_change_password);
  }

  private void waitForSnackbar(int text) {
    // Polls for up to 20 seconds; the assert after it reports the expected and actual text if the
    // snackbar never matched.
    device.waitFor(() -> string(text).equals(snackbar()), 20000);
    assertEquals(string(text), snackbar());
  }

  private String string(int id) {
    return device.app.getString(id);
  }

  private SharedPreferences prefs() {
    // Opens the same preferences file that SharedPreferencesControl uses, so values are seen as
    // stored, before any decryption.
    return device.app.getSharedPreferences(SharedPreferencesControl.SHARED_PREFERENCES, Context.MODE_PRIVATE);
  }
}
