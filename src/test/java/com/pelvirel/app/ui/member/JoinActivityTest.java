/*
 * Walks an e-mail sign-up from the intro screen through JoinActivity, the two-page grade setting
 * and the tutorial to home. It then checks the account in the server store, the institution name
 * in LOGIN_DAO, the stored password and an automatic sign-in on the next launch. A taken e-mail is
 * tried first so the refusal is seen before the new address goes through with the fields kept.
 */
package com.pelvirel.app.ui.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Spinner;

import com.pelvirel.app.AppTest;
import com.pelvirel.app.R;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.base.utils.SharedPreferencesControl;
import com.pelvirel.server.Store;
import com.pelvirel.app.ui.home.HomeActivity;
import com.pelvirel.app.ui.tutorial.TutorialActivity;

import org.junit.Test;

public class JoinActivityTest extends AppTest {

  private static final String NEW_EMAIL = "hana@pelvirel.example";

  @Test
  public void emailRegistrationWithInstitutionGoesHome() {
    device.launch();
    device.waitFor(IntroActivity.class);
    click(R.id.ll_join);
    device.waitFor(JoinActivity.class);

    // A taken e-mail is refused by the e-mail check.
    type(R.id.et_email, EMAIL);
    type(R.id.et_password, "hangul2024!");
    type(R.id.et_password_confirm, "hangul2024!");
    type(R.id.et_name, "박하나");
    click(R.id.btn_next);
    // The refusal arrives as a snackbar with the server's "already registered" text, and the
    // screen stays on JoinActivity.
    device.waitFor(() -> snackbar() != null && snackbar().contains("already registered"), 20000);
    assertTrue(device.current() instanceof JoinActivity);

    // Only the e-mail is retyped; the passwords and name typed above are kept.
    type(R.id.et_email, NEW_EMAIL);
    click(R.id.btn_next);
    device.waitFor(GradeSettingActivity.class);
    // Page A: TOPIK grade 4; page B: an institution from the server's list, then the student number.
    click(R.id.tv_topik_grade_4);
    click(R.id.btn_next);
    Spinner organs = view(R.id.sp_type);
    // The institution spinner is filled from the server's list, so the selection waits until its 3
    // entries are there.
    device.waitFor(() -> organs.getCount() == 3, 20000);
    organs.setSelection(2);
    device.run(300);
    click(R.id.btn_next);
    // Choosing an institution without a student number is stopped with text_member_38.
    assertEquals(device.app.getString(R.string.text_member_38), snackbar());
    type(R.id.et_student, "B-17");
    click(R.id.btn_next);

    device.waitFor(TutorialActivity.class);
    click(R.id.btn_close);
    device.waitFor(HomeActivity.class);
    Store.User user = server.store.byEmail(NEW_EMAIL);
    assertEquals("hangul2024!", user.password);
    assertEquals("박하나", user.name);
    // The registration sends the TOPIK flag Y, grade 4, the institution code and the student
    // number as typed.
    assertEquals("Y/4/2/B-17", user.isTopikGrade + "/" + user.topikGrade + "/" + user.organCode + "/" + user.studentNumber);
    assertEquals("부산 세종학당", DataShareUtils.shared().LOGIN_DAO.organ_name);
    // The password that the auto sign-in sends again is kept encrypted, not as typed; the next
    // start signs in with it by itself.
    assertFalse(device.app.getSharedPreferences(SharedPreferencesControl.SHARED_PREFERENCES, Context.MODE_PRIVATE)
        .getString("SPC_USER_PW", "").contains("hangul2024!"));
    device.powerOff();
    device.launch();
    device.waitFor(HomeActivity.class);
    // Two sessions: the one from the sign-up and the one the relaunch opens without any tap.
    assertEquals(2, server.store.sessions.size());
  }
}
