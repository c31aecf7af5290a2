package com.pelvirel.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pelvirel.app.AppTest;
import com.pelvirel.app.R;
import com.pelvirel.app.base.model.Cache;
import com.pelvirel.app.base.utils.LocaleHelper;
import com.pelvirel.app.base.utils.SharedPreferencesControl;
import com.pelvirel.app.ui.home.HomeActivity;
import com.pelvirel.app.ui.member.IntroActivity;
import com.pelvirel.app.ui.tutorial.TutorialActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import io.realm.Realm;

public class SplashActivityTest extends AppTest {

  @Test
  @Config(qualifiers = "vi-rVN")
  public void launcherShowsSplashThenIntroAfterVersionCheck() {
    assertTrue(device.launch() instanceof SplashActivity);
    device.waitFor(IntroActivity.class);
    // The first run took the device's language (Vietnamese here) as the UI language.
    assertEquals("vi", LocaleHelper.getLanguage(device.app));
    assertTrue(shows("Đăng nhập") && shows("Đăng ký"));

    // A screen that the system re-creates from saved state restarts the app at the splash screen.
    Robolectric.buildActivity(IntroActivity.class).create(new Bundle());
    device.waitFor(SplashActivity.class);
    device.waitFor(IntroActivity.class);
  }

  @Test
  public void newerServerVersionShowsTheUpdatePrompt() throws Exception {
    // Server 1.0.1 is newer than the app's 1.0.0, so the update prompt appears.
    server.store.data("version").put("serverVersion", "1.0.1");
    device.launch();
    // 20000 ms leaves time for the splash's network round trips before the prompt appears.
    device.waitFor(() -> device.app.getString(R.string.text_alert_6).equals(snackbar()), 20000);

    click(android.support.design.R.id.snackbar_action);
    // The action sends the user to the store page for the app's own package, as the last intent
    // that left the app.
    assertEquals("market://details?id=com.pelvirel.app",
        device.outside.get(device.outside.size() - 1).getDataString());
    // After sending the user out, the app leaves no screen open.
    assertTrue(device.activities().isEmpty());
  }

  @Test
  public void savedSignInGoesHomeSendingThePushToken() {
    // A saved password that the server no longer takes: the prompt's action clears it.
    saveSignIn(EMAIL, "old-pass12");
    device.launch();
    device.waitFor(() -> device.app.getString(R.string.text_alert_20).equals(snackbar()), 20000);
    click(android.support.design.R.id.snackbar_action);
    device.waitFor(IntroActivity.class);
    // Clearing writes "false" and an empty password rather than removing the keys; the null
    // default would show a removed key.
    assertEquals("false", prefs().getString("SPC_AUTO_LOGIN", ""));
    assertEquals("", prefs().getString("SPC_USER_PW", null));

    // The password as an earlier version kept it, in plain text: it signs in, and is kept encrypted.
    saveSignIn(EMAIL, PASSWORD);
    // This overwrites the encrypted value with the password in plain text.
    prefs().edit().putString("SPC_USER_PW", PASSWORD).commit();
    device.launch();
    device.waitFor(TutorialActivity.class);
    // After signing in, the stored value no longer holds the plain text, so it was saved again
    // encrypted.
    assertFalse(prefs().getString("SPC_USER_PW", "").contains(PASSWORD));
    click(R.id.btn_close);
    device.waitFor(HomeActivity.class);
    // The push token of the Firebase stand-in, kept in Realm, went with the sign-in.
    String token = FirebaseInstanceId.getInstance().getToken();
    // findFirst reads the only Cache row.
    assertEquals(token, Realm.getDefaultInstance().where(Cache.class).findFirst().pushToken);
    assertEquals(token, server.store.byEmail(EMAIL).deviceToken);
  }

  @Test
  public void failedProfileAfterSavedSignInLeadsToTheLoginPage() {
    saveSignIn(EMAIL, PASSWORD);
    // The server fails on the profile: its reply is an error page, not JSON.
    server.store.byEmail(EMAIL).topikGrade = "?";
    device.launch();
    // text_alert_21 is the prompt for a failed profile load after a saved sign-in.
    device.waitFor(() -> device.app.getString(R.string.text_alert_21).equals(snackbar()), 20000);
    click(android.support.design.R.id.snackbar_action);
    device.waitFor(IntroActivity.class);
  }

  private SharedPreferences prefs() {
    return device.app.getSharedPreferences(SharedPreferencesControl.SHARED_PREFERENCES, Context.MODE_PRIVATE);
  }

  private void saveSignIn(String email, String password) {
    prefs().edit().putString("SPC_AUTO_LOGIN", "true").putString("SPC_USER_EMAIL", email).commit();
    // As the app keeps it: encrypted with a key of the device's Keystore.
    SharedPreferencesControl.shared().init(device.app).saveSecretPreferences("SPC_USER_PW", password);
  }
}
