/*
 * Runs the social sign-up from a Facebook tap on the intro screen: an unknown account opens
 * JoinForSocialActivity, whose e-mail comes from the social account. The test then checks the user
 * the server store creates and the auto social sign-in preference. A second test holds the server
 * back while the grade page is opened and left, then checks that the late institution reply does
 * not move the app off the sign-up screen.
 */
package com.pelvirel.app.ui.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvirel.app.AppTest;
import com.pelvirel.app.R;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.base.utils.SharedPreferencesControl;
import com.pelvirel.server.Store;
import com.pelvirel.app.ui.home.HomeActivity;
import com.pelvirel.app.ui.tutorial.TutorialActivity;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;

public class JoinForSocialActivityTest extends AppTest {

  @Test
  public void unknownFacebookAccountRegistersAndGoesHome() {
    device.launch();
    device.waitFor(IntroActivity.class);
    // The SignIn stand-in's Facebook account is not registered: the social sign-up opens.
    click(R.id.btn_facebook);
    device.waitFor(JoinForSocialActivity.class);
    // The e-mail shown comes from the social account; it is kept to look the new user up in the
    // store.
    String email = ((TextView) view(R.id.tv_email)).getText().toString();
    type(R.id.et_name, "Mai");
    click(R.id.btn_next);
    device.waitFor(GradeSettingActivity.class);
    // Page A: level b (not a TOPIK grade); page B: not an institution learner.
    click(R.id.tv_topik_grade_b);
    click(R.id.btn_next);
    // Waits for the institutions to arrive before picking tv_type_a, which means no institution,
    // so organCode stays empty.
    device.waitFor(() -> ((Spinner) view(R.id.sp_type)).getCount() == 3, 20000);
    click(R.id.tv_type_a);
    click(R.id.btn_next);

    device.waitFor(TutorialActivity.class);
    click(R.id.btn_close);
    device.waitFor(HomeActivity.class);
    Store.User user = server.store.byEmail(email);
    // The Facebook id stored for the user equals the e-mail's part before '@'.
    assertEquals(email.substring(0, email.indexOf('@')), user.social.get("facebook"));
    // Level b is sent as isTopikGrade N with topikGrade 2.
    assertEquals("Mai/N/2/", user.name + "/" + user.isTopikGrade + "/" + user.topikGrade + "/" + user.organCode);
    assertEquals(email, DataShareUtils.shared().LOGIN_DAO.user_mail);
    // A social sign-up turns on the automatic social sign-in for later starts.
    assertEquals("true", device.app.getSharedPreferences(SharedPreferencesControl.SHARED_PREFERENCES,
        Context.MODE_PRIVATE).getString("SPC_AUTO_SOCIAL_LOGIN", ""));
  }

  @Test
  public void gradeSettingLeftBeforeTheInstitutionsCome() {
    device.launch();
    device.waitFor(IntroActivity.class);
    click(R.id.btn_facebook);
    device.waitFor(JoinForSocialActivity.class);
    type(R.id.et_name, "Mai");
    // The server is slow: the institutions come only after the user left the page.
    synchronized (server.store) {
      click(R.id.btn_next);
      device.waitFor(GradeSettingActivity.class);
      device.back();
      device.waitFor(JoinForSocialActivity.class);
    }
    // The reply is handled on the AsyncTask pool; once no task is active, the late result has run.
    ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
    device.waitFor(() -> tasks.getActiveCount() == 0, 20000);
    device.run(300);
    // The late reply must neither crash the app nor move it away from the social sign-up screen.
    assertTrue(device.current() instanceof JoinForSocialActivity);
  }
}
