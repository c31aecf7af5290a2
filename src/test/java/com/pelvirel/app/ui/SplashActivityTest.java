package com.pelvirel.app.ui;

import static org.junit.Assert.assertTrue;

import com.pelvirel.app.AppTest;
import com.pelvirel.app.ui.member.IntroActivity;

import org.junit.Test;

public class SplashActivityTest extends AppTest {

  @Test
  public void launcherShowsSplashThenIntroAfterVersionCheck() {
    assertTrue(device.launch() instanceof SplashActivity);
    device.waitFor(IntroActivity.class);
  }
}
