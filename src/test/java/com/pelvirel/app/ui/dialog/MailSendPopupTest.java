/*
 * Checks the message composer popup from the My section against the server's stored messages. An
 * empty input sends nothing. Spaces alone reach the server and come back refused, with its message
 * in a snackbar. Real text is stored with msg_state 0 and today's date, and then the popup closes.
 */
package com.pelvirel.app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.pelvirel.app.AppTest;
import com.pelvirel.app.R;
import com.pelvirel.server.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MailSendPopupTest extends AppTest {

  @Test
  public void aMessageIsSentToTheServiceAndAnEmptyOneIsNot() {
    signIn(EMAIL, PASSWORD);
    click(R.id.cl_my_kokoa);
    click(R.id.ib_send);
    MailSendPopup popup = (MailSendPopup) ShadowDialog.getLatestDialog();
    Store.User minji = server.store.byEmail(EMAIL);

    // Nothing typed: nothing is sent.
    send(popup, "");
    assertTrue(popup.isShowing());
    // The user starts with two messages, so a count of 2 means nothing was stored.
    assertEquals(2, minji.messages.size());

    // Only spaces: sent, and the service refuses it with its message.
    send(popup, "   ");
    device.waitFor(() -> snackbar() != null, 5000);
    assertEquals("Please write your message", snackbar());
    assertTrue(popup.isShowing());
    assertEquals(2, minji.messages.size());

    send(popup, "읽기 모의고사는 언제 추가되나요?");
    device.waitFor(() -> !popup.isShowing(), 5000);
    assertFalse(popup.isShowing());
    // Index 2 is the message just added after the two that were already there.
    JSONObject sent = minji.messages.get(2);
    assertEquals("읽기 모의고사는 언제 추가되나요?", sent.optString("question"));
    assertEquals("0", sent.optString("msg_state"));
    assertTrue(sent.optString("question_date").startsWith(server.store.today.toString()));
  }

  private void send(MailSendPopup popup, String text) {
    ((EditText) popup.findViewById(R.id.et_input)).setText(text);
    popup.findViewById(R.id.btn_send).performClick();
    // Each send runs the device 300 ms so the click's request and reply can finish before the
    // checks.
    device.run(300);
  }
}
