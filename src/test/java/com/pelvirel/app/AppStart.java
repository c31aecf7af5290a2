package com.pelvirel.app;

import android.app.Activity;
import android.app.Dialog;

import com.pelvirel.server.BackendServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): starts the server replacement, points the server setting at it and,
 * under Robolectric (the device), sends the launcher intent; it lets the app run until it settles and
 * saves a PNG of each screen it shows under target/screens/. Not a test: run only through that command.
 */
public class AppStart {

  public static void main(String[] args) {
    System.setProperty("robolectric.usePreinstrumentedJars", "false");
    Result result = JUnitCore.runClasses(Run.class);
    for (Failure failure : result.getFailures()) {
      System.err.println(failure.getTrace());
    }
    // Exit code 0 only when the run passed.
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  /** The app's run on the device. */
  @RunWith(RobolectricTestRunner.class)
  public static class Run {

    @Test
    public void start() throws Exception {
      BackendServer server = BackendServer.start();
      System.out.println("server replacement: " + server.address());
      Device device = new Device().screens(new File("target/screens"));
      device.launch();
      // Settled: the same screen for five seconds of the app's time (at most a minute of real time).
      long end = System.currentTimeMillis() + 60000;
      int still = 0;
      // Each pass runs 1000 ms of app time; still counts consecutive passes with the same activity
      // and the same latest dialog, and any change resets it to 0.
      while (still < 5 && System.currentTimeMillis() < end) {
        Activity before = device.current();
        Dialog dialog = ShadowDialog.getLatestDialog();
        device.run(1000);
        still = before == device.current() && dialog == ShadowDialog.getLatestDialog() ? still + 1 : 0;
      }
      System.out.println("settled on " + device.current() + "; screens in target/screens/");
    }
  }
}
