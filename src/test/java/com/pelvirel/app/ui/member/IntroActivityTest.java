package com.pelvirel.app.ui.member;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.pelvirel.app.AppTest;
import com.pelvirel.app.R;
import com.pelvirel.app.base.dao.LoginItemDao;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.base.utils.SharedPreferencesControl;
import com.pelvirel.app.ui.home.HomeActivity;
import com.pelvirel.app.ui.tutorial.TutorialActivity;

import org.junit.Test;

public class IntroActivityTest extends AppTest {

  @Test
  public void googleSignInOfRegisteredAccountGoesHomeAndSignsInSilentlyNextTime() {
    // This device's Google account (kept by the SignIn stand-in) is the one Lan registered with.
    device.app.getSharedPreferences(SharedPreferencesControl.SHARED_PREFERENCES, Context.MODE_PRIVATE).edit()
        .putString("SPC_SIGN_IN_ID_GOOGLE", "google-lan2024").commit();
    device.launch();
    device.waitFor(IntroActivity.class);
    click(R.id.btn_google);
    device.waitFor(TutorialActivity.class);
    click(R.id.btn_close);
    HomeActivity home = device.waitFor(HomeActivity.class);
    assertEquals("Nguyen Lan", DataShareUtils.shared().LOGIN_DAO.user_name);

    // The next start signs in again with the kept provider, without a tap, from the intro screen.
    DataShareUtils.shared().LOGIN_DAO = new LoginItemDao();
    device.launch();
    // A new HomeActivity, not the one from the first sign-in.
    device.waitFor(() -> device.current() instanceof HomeActivity && device.current() != home, 20000);
    assertEquals("Nguyen Lan", DataShareUtils.shared().LOGIN_DAO.user_name);
    // One session for each sign-in.
    assertEquals(2, server.store.sessions.size());
  }
}
