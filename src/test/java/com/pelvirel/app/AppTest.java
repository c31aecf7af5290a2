package com.pelvirel.app;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvirel.app.ui.home.HomeActivity;
import com.pelvirel.app.ui.member.IntroActivity;
import com.pelvirel.app.ui.member.LoginActivity;
import com.pelvirel.app.ui.tutorial.TutorialActivity;
import com.pelvirel.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The tests' common ground: the server replacement with its sample content, the device, and a user's hands. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

  /** A sample account of the server replacement's data. */
  protected static final String EMAIL = "minji@pelvirel.example";
  protected static final String PASSWORD = "study1234!";

  protected BackendServer server;
  protected Device device;

  @Before
  public void startDevice() throws Exception {
    server = BackendServer.start();
    // Reset, so each test starts from the sample data whatever an earlier test changed.
    server.store.reset();
    device = new Device();
  }

  @After
  public void stopDevice() {
    // Clears the app's static state, so the next test starts cold.
    device.powerOff();
  }

  /** From the launcher through the intro and the e-mail sign-in to home, as a user signs in; the
   * first-run tutorial is closed. */
  protected HomeActivity signIn(String email, String password) {
    device.launch();
    device.waitFor(IntroActivity.class);
    click(R.id.ll_login);
    device.waitFor(LoginActivity.class);
    type(R.id.et_email, email);
    type(R.id.et_password, password);
    click(R.id.btn_login);
    // Reaching the tutorial goes through the server, so it may take up to 20 seconds of real time.
    device.waitFor(() -> device.current() instanceof TutorialActivity, 20000);
    click(R.id.btn_close);
    return device.waitFor(HomeActivity.class);
  }

  /** The popup on top (the last one shown that still shows), or null. */
  protected static Dialog popup() {
    Dialog top = null;
    // Shown order: the last dialog still showing wins; dismissed ones are skipped.
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (dialog.isShowing()) {
        top = dialog;
      }
    }
    return top;
  }

  /** A view of the current screen, or of the popup over it when one shows. */
  @SuppressWarnings("unchecked")
  protected <T extends View> T view(int id) {
    Dialog dialog = popup();
    View view = dialog != null ? dialog.findViewById(id) : null;
    // An id found in the popup wins; the screen is searched only when the popup lacks it.
    return (T) (view != null ? view : device.current().findViewById(id));
  }

  protected void click(int id) {
    View view = view(id);
    if (view == null) {
      throw new AssertionError("no view " + device.app.getResources().getResourceEntryName(id));
    }
    view.performClick();
    // 300 ms of app time for what the click starts.
    device.run(300);
  }

  protected void type(int id, String text) {
    ((EditText) view(id)).setText(text);
  }

  /** A user's tap on the row that shows the text. */
  protected void tap(String text) {
    View view = find(device.current().getWindow().getDecorView(), text);
    // The text must show; the row is its nearest clickable ancestor.
    while (!view.isClickable()) {
      view = (View) view.getParent();
    }
    view.performClick();
    device.run(300);
  }

  /** The shown view under view whose text is the text, or null. */
  protected static View find(View view, String text) {
    // A hidden view hides its whole subtree, so hidden copies of a text never match.
    if (view.getVisibility() != View.VISIBLE) {
      return null;
    }
    // An exact match, unlike shows(), which matches a part of the text.
    if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
      return view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = find(((ViewGroup) view).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** The text of a text view of the current screen, or of the popup over it. */
  protected String text(int id) {
    return ((TextView) view(id)).getText().toString();
  }

  /** The text of a text view under root. */
  protected static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  /** The text of the snackbar that shows on the current screen, or null. */
  protected String snackbar() {
    Activity activity = device.current();
    View text = activity == null ? null
        : activity.findViewById(android.support.design.R.id.snackbar_text);
    return text == null ? null : ((TextView) text).getText().toString();
  }

  /** Whether a text shows anywhere on the current screen or its popup. */
  protected boolean shows(String text) {
    Dialog dialog = popup();
    // && binds before ||: true when the popup contains the text or the screen under it does.
    return dialog != null && contains(dialog.getWindow().getDecorView(), text)
        || contains(device.current().getWindow().getDecorView(), text);
  }

  private static boolean contains(View view, String text) {
    if (view.getVisibility() != View.VISIBLE) {
      return false;
    }
    if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
      return true;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        if (contains(((ViewGroup) view).getChildAt(i), text)) {
          return true;
        }
      }
    }
    return false;
  }
}
