/*
 * Tests the speaking practice screen. The user taps record, the test writes a fake M4A file where
 * the app reads the recording, and a second tap sends it. The grade popup then appears. The grade
 * follows the duration stored in the file's header, measured against the sentence's expected
 * reading time, so record() takes milliseconds and m4a() writes them into the mvhd box.
 * openSentence must run first; it reaches the detail screen through the theme and sentence lists.
 */
package com.pelvirel.app.ui.speaking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.pelvirel.app.AppTest;
import com.pelvirel.app.R;
import com.pelvirel.app.ui.dialog.SpeakingResultPopup;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SpeakingDetailActivityTest extends AppTest {

  /** "아침에 커피를 마셔요." has nine letters: read aloud in about 2.7 s. */
  private static final String SENTENCE = "아침에 커피를 마셔요.";

  @Test
  public void aRecordedTryIsGradedAndCanBeTriedAgain() throws Exception {
    openSentence();
    assertEquals("녹음 시작", button());

    // 3000 ms against an expected time of about 2700 ms gets the top grade, with the firework
    // shown.
    Dialog popup = record(3000);
    assertEquals("아주 잘했어요!", title(popup));
    assertEquals(View.VISIBLE, popup.findViewById(R.id.iv_firework).getVisibility());

    click(R.id.ll_retry);
    assertFalse(popup.isShowing());
    assertEquals("녹음 시작", button());
  }

  @Test
  public void theGradeFollowsTheRecordingAndAnUnreadableOneIsRefused() throws Exception {
    openSentence();
    // 1200 ms, well under the expected time, gets the middle grade without the firework; 300 ms
    // below gets the lowest.
    Dialog popup = record(1200);
    assertEquals("잘했어요!", title(popup));
    assertEquals(View.GONE, popup.findViewById(R.id.iv_firework).getVisibility());
    click(R.id.ll_retry);

    popup = record(300);
    assertEquals("조금 더 연습해 보세요.", title(popup));
    click(R.id.ll_retry);

    // The recorder wrote nothing: the server's message shows and the button is ready again.
    click(R.id.btn_record);
    // Two taps with no file written between them; the test waits for the snackbar and expects the
    // button back at its start label.
    click(R.id.btn_record);
    assertTrue(device.waitFor(() -> snackbar() != null, 10000));
    assertEquals("The recording is empty or cannot be read. Please record again.", snackbar());
    assertEquals("녹음 시작", button());
  }

  private void openSentence() {
    signIn(EMAIL, PASSWORD);
    click(R.id.cl_speaking);
    assertTrue(device.waitFor(() -> find(device.current().getWindow().getDecorView(), "일상생활") != null, 10000));
    tap("일상생활");
    device.waitFor(SpeakingListActivity.class);
    assertTrue(device.waitFor(() -> find(device.current().getWindow().getDecorView(), SENTENCE) != null, 10000));
    tap(SENTENCE);
    device.waitFor(SpeakingDetailActivity.class);
  }

  /** One try: the user taps to record, speaks (the microphone's file of that length), taps to
   * send, and the grade pops up. */
  private Dialog record(int millis) throws Exception {
    click(R.id.btn_record);
    // The label change shows that recording started; the file has to be written after this tap and
    // before the second.
    assertEquals("녹음 완료", button());
    try (FileOutputStream out = new FileOutputStream(new File(device.app.getCacheDir(), "speaking.m4a"))) {
      out.write(m4a(millis));
    }
    click(R.id.btn_record);
    assertTrue(device.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SpeakingResultPopup
        && ShadowDialog.getLatestDialog().isShowing(), 10000));
    return ShadowDialog.getLatestDialog();
  }

  /** An MPEG-4 audio file as MediaRecorder writes it, with the length in its movie header (mvhd). */
  private static byte[] m4a(int millis) {
    // Sizes add up to 132 bytes: a 16-byte ftyp box, the 8-byte moov header, and a 108-byte mvhd
    // box whose unwritten tail stays zero.
    ByteBuffer file = ByteBuffer.allocate(16 + 8 + 108);
    file.putInt(16).put(bytes("ftyp")).put(bytes("M4A ")).putInt(0);
    file.putInt(8 + 108).put(bytes("moov"));
    // In a version-0 mvhd, the version/flags word and the two time words come before the timescale
    // and the duration; with timescale 1000 the duration counts milliseconds, so 3000 means 3.0 s.
    file.putInt(108).put(bytes("mvhd")).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(millis);
    return file.array();
  }

  private static byte[] bytes(String text) {
    // ISO-8859-1 maps each character to a single byte, so each four-letter box type writes exactly
    // four bytes.
    return text.getBytes(StandardCharsets.ISO_8859_1);
  }

  private String button() {
    return ((TextView) device.current().findViewById(R.id.btn_record)).getText().toString();
  }

  private static String title(Dialog popup) {
    return ((TextView) popup.findViewById(R.id.tv_title)).getText().toString();
  }
}
