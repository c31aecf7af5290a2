package com.pelvirel.app.ui.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.pelvirel.app.AppTest;
import com.pelvirel.app.R;

import org.junit.Test;

public class FindPasswordActivityTest extends AppTest {

  @Test
  public void passwordResetForKnownEmailOnly() {
    device.launch();
    device.waitFor(IntroActivity.class);
    click(R.id.ll_login);
    device.waitFor(LoginActivity.class);
    click(R.id.ll_find_pw);
    device.waitFor(FindPasswordActivity.class);

    // No account with that e-mail: the failure popup.
    type(R.id.et_email, "nobody@pelvirel.example");
    click(R.id.btn_find);
    // text_member_7 is the failure popup and text_member_6 the success one; each waits for the
    // server's reply.
    device.waitFor(() -> shows(device.app.getString(R.string.text_member_7)), 20000);
    // Confirming the failure keeps this screen, so the e-mail can be typed again.
    click(R.id.btn_comfirm);

    // The account's password is replaced by a temporary one; the popup leads back to sign-in.
    type(R.id.et_email, EMAIL);
    click(R.id.btn_find);
    device.waitFor(() -> shows(device.app.getString(R.string.text_member_6)), 20000);
    assertNotEquals(PASSWORD, server.store.byEmail(EMAIL).password);
    // Only the account asked for gets a new password; the other user's is unchanged.
    assertEquals("hanoi2024@", server.store.byEmail("lan@pelvirel.example").password);
    click(R.id.btn_comfirm);
    device.waitFor(LoginActivity.class);
  }
}
