/*
 * Exercises the message inbox popup opened from the My section. It lists the user's messages
 * newest first and opens one to read its question and any reply. It checks the read state the
 * server records and the dimmed icon that follows from it, then deletes a row through the
 * confirmation popup. A second test puts the word error in a reply and checks that the list still
 * loads. The helpers find the latest shown dialog of a type, click inside a view and then run the
 * device 300 ms, and read rows and texts from the popup's RecyclerView.
 */
package com.pelvirel.app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvirel.app.AppTest;
import com.pelvirel.app.R;
import com.pelvirel.server.Store;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MailReceivePopupTest extends AppTest {

  @Test
  public void myMessagesShowWithTheirRepliesAndOneIsDeleted() {
    signIn(EMAIL, PASSWORD);
    click(R.id.cl_my_kokoa);
    click(R.id.ib_mail);
    MailReceivePopup popup = shown(MailReceivePopup.class);
    // rows counts the RecyclerView's attached children, so the wait ends only once both messages
    // are laid out, not merely loaded.
    device.waitFor(() -> rows(popup) == 2, 5000);
    // The newest first; only the answered one has the reply icon.
    assertEquals("12월01일 쓰기 숙제는 언제 첨삭되나요?", line(row(popup, 0)));
    assertEquals(View.GONE, row(popup, 0).findViewById(R.id.iv_reply).getVisibility());
    assertEquals("11월20일 모의고사 듣기 파일이 재생되지 않아요.", line(row(popup, 1)));
    assertEquals(View.VISIBLE, row(popup, 1).findViewById(R.id.iv_reply).getVisibility());
    assertEquals(1.0f, row(popup, 1).findViewById(R.id.iv_reply).getAlpha(), 0f);

    // Reading the answered one shows the reply and marks it read.
    press(row(popup, 1), R.id.ll_item);
    device.waitFor(() -> popup.findViewById(R.id.cl_read).getVisibility() == View.VISIBLE, 5000);
    assertEquals(View.VISIBLE, popup.findViewById(R.id.cl_read).getVisibility());
    assertEquals("My : 모의고사 듣기 파일이 재생되지 않아요.", text(popup, R.id.tv_question));
    assertEquals("KOKOA : 앱을 다시 시작한 뒤 듣기 파일을 다시 내려받아 주세요.",
        text(popup, R.id.tv_answer));
    assertEquals(View.VISIBLE, popup.findViewById(R.id.ll_answer).getVisibility());
    Store.User minji = server.store.byEmail(EMAIL);
    // On the server, index 0 is the older, answered message shown in row 1. "3" is the state it
    // holds after being read.
    assertEquals("3", minji.messages.get(0).optString("msg_state"));
    // Back inside the popup returns from the read view to the list instead of closing the dialog.
    popup.onBackPressed();
    assertEquals(View.VISIBLE, popup.findViewById(R.id.cl_list).getVisibility());
    assertTrue(popup.isShowing());

    // The unanswered one shows the question only.
    press(row(popup, 0), R.id.ll_item);
    device.waitFor(() -> "My : 쓰기 숙제는 언제 첨삭되나요?".equals(text(popup, R.id.tv_question)), 5000);
    assertEquals("My : 쓰기 숙제는 언제 첨삭되나요?", text(popup, R.id.tv_question));
    assertEquals(View.GONE, popup.findViewById(R.id.ll_answer).getVisibility());
    popup.onBackPressed();

    // Opened again, the read reply is dimmed.
    press(popup.getWindow().getDecorView(), R.id.btn_close);
    click(R.id.ib_mail);
    MailReceivePopup again = shown(MailReceivePopup.class);
    device.waitFor(() -> rows(again) == 2, 5000);
    assertEquals(0.5f, row(again, 1).findViewById(R.id.iv_reply).getAlpha(), 0f);

    // Delete mode, the row's delete, confirmed.
    press(again.getWindow().getDecorView(), R.id.ib_del);
    assertEquals(View.VISIBLE, row(again, 0).findViewById(R.id.ll_del).getVisibility());
    press(row(again, 0), R.id.ll_del);
    MessageDeletePopup confirm = shown(MessageDeletePopup.class);
    assertEquals("선택한 메시지를 삭제하시겠습니까?", text(confirm, R.id.tv_message));
    press(confirm.getWindow().getDecorView(), R.id.btn_ok);
    device.waitFor(() -> rows(again) == 1, 5000);
    assertEquals(1, minji.messages.size());
    // The deleted row was the newest message. Only msg_seq 201, the answered one, remains.
    assertEquals("201", minji.messages.get(0).optString("msg_seq"));
    assertEquals("모의고사 듣기 파일이 재생되지 않아요.", text(row(again, 0), R.id.tv_content));
  }

  @Test
  public void messagesShowWhenAReplyMentionsTheWordError() throws Exception {
    // Index 0 is the answered message. tv_nodata staying gone below shows the reply's wording
    // alone does not empty the list.
    server.store.byEmail(EMAIL).messages.get(0).put("answer", "재생 error는 고쳐졌습니다.");
    signIn(EMAIL, PASSWORD);
    click(R.id.cl_my_kokoa);
    click(R.id.ib_mail);
    MailReceivePopup popup = shown(MailReceivePopup.class);
    assertTrue(device.waitFor(() -> rows(popup) == 2, 5000));
    assertEquals(View.GONE, popup.findViewById(R.id.tv_nodata).getVisibility());
  }

  /** The last shown popup of the type. */
  private static <T extends Dialog> T shown(Class<T> type) {
    List<Dialog> dialogs = ShadowDialog.getShownDialogs();
    // Walking backwards makes the most recently shown dialog of the type win, for example the
    // reopened inbox rather than the first one.
    for (int i = dialogs.size() - 1; i >= 0; i--) {
      if (type.isInstance(dialogs.get(i))) {
        return type.cast(dialogs.get(i));
      }
    }
    throw new AssertionError("no " + type.getSimpleName());
  }

  private void press(View parent, int id) {
    parent.findViewById(id).performClick();
    // 300 ms of device time lets posted work and server replies run before the caller checks the
    // view.
    device.run(300);
  }

  private static int rows(Dialog popup) {
    return ((RecyclerView) popup.findViewById(R.id.recyclerView)).getChildCount();
  }

  private static View row(Dialog popup, int i) {
    return ((RecyclerView) popup.findViewById(R.id.recyclerView)).getChildAt(i);
  }

  private static String line(View row) {
    return text(row, R.id.tv_date) + " " + text(row, R.id.tv_content);
  }

  private static String text(Dialog popup, int id) {
    return text(popup.getWindow().getDecorView(), id);
  }
}
