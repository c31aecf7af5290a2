package com.pelvirel.app.ui.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvirel.app.AppTest;
import com.pelvirel.app.R;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.base.utils.SharedPreferencesControl;
import com.pelvirel.app.ui.home.HomeActivity;
import com.pelvirel.app.ui.tutorial.TutorialActivity;

import org.junit.Test;

public class LoginActivityTest extends AppTest {

  @Test
  public void emailSignInGoesHomeWithTheProfile() {
    device.launch();
    device.waitFor(IntroActivity.class);
    click(R.id.ll_login);
    device.waitFor(LoginActivity.class);

    // An empty field: nothing happens.
    type(R.id.et_email, EMAIL);
    // An empty password sends nothing, so no message at all.
    click(R.id.btn_login);
    assertNull(snackbar());
    // A wrong password: the sign-in failure, and the screen stays.
    type(R.id.et_password, "wrong-pass1");
    click(R.id.btn_login);
    // text_alert_20 is the sign-in failure; the user stays on this screen.
    device.waitFor(() -> device.app.getString(R.string.text_alert_20).equals(snackbar()), 20000);
    assertTrue(device.current() instanceof LoginActivity);

    type(R.id.et_password, PASSWORD);
    click(R.id.btn_login);
    device.waitFor(TutorialActivity.class);
    click(R.id.btn_close);
    device.waitFor(HomeActivity.class);
    assertEquals("김민지", DataShareUtils.shared().LOGIN_DAO.user_name);
    SharedPreferences prefs =
        device.app.getSharedPreferences(SharedPreferencesControl.SHARED_PREFERENCES, Context.MODE_PRIVATE);
    // "true" here makes the next start sign in by itself.
    assertEquals("true", prefs.getString("SPC_AUTO_LOGIN", ""));
    // The password that the auto sign-in sends again is kept encrypted, not as typed; the next
    // start signs in with it by itself.
    assertFalse(prefs.getString("SPC_USER_PW", "").contains(PASSWORD));
    device.powerOff();
    device.launch();
    device.waitFor(HomeActivity.class);
    // The automatic sign-in after relaunch makes the second session.
    assertEquals(2, server.store.sessions.size());
  }
}
