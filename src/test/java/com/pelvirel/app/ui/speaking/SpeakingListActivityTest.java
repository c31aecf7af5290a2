/*
 * Checks that choosing a speaking theme opens its sentence list. Only that theme's sentences show,
 * and the bar carries the theme's title. Tapping a sentence opens the detail screen with that
 * sentence as its content. The checks find themes by both English and Korean labels.
 */
package com.pelvirel.app.ui.speaking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.pelvirel.app.AppTest;
import com.pelvirel.app.R;

import org.junit.Test;

public class SpeakingListActivityTest extends AppTest {

  @Test
  public void aThemeListsItsSentences() {
    signIn(EMAIL, PASSWORD);
    click(R.id.cl_speaking);
    assertTrue(device.waitFor(() -> shows("Everyday life"), 10000));
    assertTrue(shows("인사") && shows("Travel"));

    tap("여행");
    SpeakingListActivity list = device.waitFor(SpeakingListActivity.class);
    assertTrue(device.waitFor(() -> shows("서울역에 어떻게 가요?"), 10000));
    assertTrue(shows("이 근처에 호텔이 있어요?"));
    // A sentence from another theme must not appear in this list.
    assertFalse(shows("아침에 커피를 마셔요."));
    assertEquals("Travel", ((TextView) list.findViewById(R.id.tv_navy_sub_tile)).getText().toString());

    tap("이 근처에 호텔이 있어요?");
    SpeakingDetailActivity detail = device.waitFor(SpeakingDetailActivity.class);
    assertEquals("이 근처에 호텔이 있어요?", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
  }
}
