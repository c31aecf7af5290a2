package com.pelvirel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's part under Robolectric, for the start command and the tests: it sends the launcher
 * intent, runs the main looper while background work goes on, lets the screen's views do their
 * frame work, starts the activities and services the app asks for, hands results back, plays media,
 * keeps keys in its Keystore, and tells the billing service is not there.
 * It does what a device does by itself and nothing more.
 */
public class Device {

  private static class Screen {
    /**
     * requestCode is -1 for a screen not started for a result; closeFinished then hands nothing
     * back.
     */
    final ActivityController<? extends Activity> controller;
    final int requestCode;

    Screen(ActivityController<? extends Activity> controller, int requestCode) {
      this.controller = controller;
      this.requestCode = requestCode;
    }
  }

  public final Application app = RuntimeEnvironment.getApplication();
  /** Intents for activities outside the app (store page, gallery, ...), in the order sent. */
  public final List<Intent> outside = new ArrayList<>();
  private final List<Screen> mStack = new ArrayList<>();
  private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
  /**
   * By identity: the same request object is answered once, while a new request with the same
   * permissions is answered again.
   */
  private final Set<Object> mAnswered = Collections.newSetFromMap(new IdentityHashMap<>());
  private File mScreens;
  private int mShots;
  private Object mShown;
  /**
   * Taken at construction so powerOff can undo a language change the app made to the default
   * locale.
   */
  private final java.util.Locale mLocale = java.util.Locale.getDefault();
  private boolean mOff;

  public Device() {
    // No store app is installed: billing stays unbound, so it answers unpaid.
    shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
    // The app is installed signed.
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
        new Signature[] {new Signature(app.getPackageName().getBytes())};
    // The speaker: every sound plays for one second.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    // The Android Keystore, which holds the keys that the app's secrets are encrypted with.
    AndroidKeyStoreStandIn.install();
  }

  /** Saves a PNG of each screen that shows from now on into dir. */
  public Device screens(File dir) {
    mScreens = dir;
    dir.mkdirs();
    return this;
  }

  /** Sends the manifest's launcher intent, as the launcher does; after powerOff the process starts
   * first (the application's onCreate). */
  public Activity launch() {
    // A launch after powerOff runs the application's onCreate first, as a new process does.
    if (mOff) {
      mOff = false;
      app.onCreate();
    }
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    open(intent, -1);
    return current();
  }

  public Activity current() {
    return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).controller.get();
  }

  /** The open screens, the bottom one first. */
  public List<Activity> activities() {
    List<Activity> list = new ArrayList<>();
    for (Screen screen : mStack) {
      list.add(screen.controller.get());
    }
    return list;
  }

  @SuppressWarnings("unchecked")
  public <T extends Activity> T waitFor(Class<T> type) {
    // Up to 20 seconds of real time.
    waitFor(() -> type.isInstance(current()), 20000);
    if (!type.isInstance(current())) {
      throw new AssertionError("expected " + type.getSimpleName() + " but the screen is " + current());
    }
    return (T) current();
  }

  /** Runs the device until the condition holds or maxMillis of real time have passed. */
  public boolean waitFor(BooleanSupplier condition, long maxMillis) {
    long end = System.currentTimeMillis() + maxMillis;
    while (System.currentTimeMillis() < end) {
      step();
      if (condition.getAsBoolean()) {
        // One more turn, so what the matching turn started is handled before the caller looks.
        step();
        return true;
      }
    }
    return false;
  }

  /** Lets the app run for the given time on its clock. */
  public void run(long appMillis) {
    // Whole 10 ms turns, rounded up: run(300) is 30 turns, run(1005) is 101.
    for (long t = 0; t < appMillis; t += 10) {
      step();
    }
  }

  /**
   * The app's process ends: what it kept in static fields goes, so the next run starts from cold as
   * a new process does (only the installation's files and preferences stay, and those the next test
   * run's fresh device does not have). The next launch starts the process again.
   */
  public void powerOff() {
    // The classes whose static state a new process would not have.
    Class<?>[] kept = {
      com.pelvirel.app.base.utils.SharedPreferencesControl.class,
      com.pelvirel.app.base.utils.DataShareUtils.class,
      com.pelvirel.app.base.utils.RealmUtils.class,
      com.pelvirel.app.base.utils.GuideManager.class,
      com.pelvirel.app.base.utils.CommonUtils.class,
      com.pelvirel.app.base.dialog.LoadingDialog.class,
      com.pelvirel.app.base.event.LocalEventBus.class,
      com.pelvirel.app.base.BaseActivity.class,
      com.pelvirel.app.base.BaseFragment.class,
      com.pelvirel.app.base.BaseDialog.class,
      com.pelvirel.app.base.UIApplication.class,
      com.pelvirel.app.ui.home.HomeActivity.class,
      com.pelvirel.app.ui.charge.KokoaChargeActivity.class,
      io.realm.Realm.class,
      com.bumptech.glide.Glide.class,
    };
    for (Class<?> type : kept) {
      for (java.lang.reflect.Field field : type.getDeclaredFields()) {
        int modifiers = field.getModifiers();
        if (java.lang.reflect.Modifier.isStatic(modifiers) && !java.lang.reflect.Modifier.isFinal(modifiers)) {
          try {
            field.setAccessible(true);
            Object value = field.get(null);
            // Collections are cleared in place, so holders of the same object see them empty;
            // other references become null, booleans false, other primitives 0.
            if (value instanceof java.util.Collection) {
              ((java.util.Collection<?>) value).clear();
            } else if (!field.getType().isPrimitive()) {
              field.set(null, null);
            } else if (field.getType() == boolean.class) {
              field.setBoolean(null, false);
            } else {
              field.setInt(null, 0);
            }
          } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
          }
        }
      }
    }
    // Undoes a default locale the app set.
    java.util.Locale.setDefault(mLocale);
    mOff = true;
  }

  /** The user turns the device: the top screen is made again from its saved state, as on a
   * configuration change. */
  public void rotate() {
    mStack.get(mStack.size() - 1).controller.recreate();
    run(300);
  }

  /** The back key. */
  public void back() {
    current().onBackPressed();
    run(300);
  }

  /** One turn: 10 ms on the app's clock, the work that background threads handed back, and the
   * activities and services that the app started or finished. */
  public void step() {
    try {
      // One real millisecond, so background threads such as network calls can hand work back.
      Thread.sleep(1);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    // Advances the main looper by 10 ms of app time and runs what falls due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    if (current() != null) {
      frame(current().getWindow().getDecorView());
    }
    // Order matters: started services and permission answers come before new screens, finished
    // screens close next, and the shot sees the result.
    startServices();
    answerPermissions();
    startActivities();
    closeFinished();
    shoot();
  }

  /** A frame's part of a drawing pass: each view of the screen computes its scroll, which moves
   * what slides (a drawer) one step on. */
  private static void frame(View view) {
    view.computeScroll();
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        frame(((ViewGroup) view).getChildAt(i));
      }
    }
  }

  private void startServices() {
    // Drains every pending start; one instance per class name is created once and reused, each
    // start giving another startCommand.
    for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
      String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
      if (name == null) {
        continue;
      }
      ServiceController<? extends Service> service = mServices.get(name);
      if (service == null) {
        service = Robolectric.buildService(load(name, Service.class), intent).create();
        mServices.put(name, service);
      }
      service.withIntent(intent).startCommand(0, 1);
    }
  }

  /** The user allows what the app asks for; a name the system does not know is denied. */
  private void answerPermissions() {
    Activity activity = current();
    ShadowActivity.PermissionsRequest request =
        activity == null ? null : shadowOf(activity).getLastRequestedPermission();
    if (request == null || mAnswered.contains(request)) {
      return;
    }
    mAnswered.add(request);
    int[] results = new int[request.requestedPermissions.length];
    for (int i = 0; i < results.length; i++) {
      String permission = request.requestedPermissions[i];
      // An empty or missing name is denied.
      if (permission == null || permission.isEmpty()) {
        results[i] = PackageManager.PERMISSION_DENIED;
      } else {
        shadowOf(app).grantPermissions(permission);
        results[i] = PackageManager.PERMISSION_GRANTED;
      }
    }
    // Answered in the same turn as asked.
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
  }

  private void startActivities() {
    // The started-activity record is kept per device, so the top activity reads it for all.
    for (ShadowActivity.IntentForResult next;
        current() != null && (next = shadowOf(current()).getNextStartedActivityForResult()) != null; ) {
      // Implicit intents and other packages' activities are only recorded in outside.
      if (next.intent.getComponent() == null
          || !next.intent.getComponent().getPackageName().equals(app.getPackageName())) {
        outside.add(next.intent);
      } else {
        open(next.intent, next.requestCode);
      }
    }
  }

  private void open(Intent intent, int requestCode) {
    String name = intent.getComponent().getClassName();
    int flags = intent.getFlags();
    // CLEAR_TASK destroys every screen, top first, before the new one is built.
    if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
      while (!mStack.isEmpty()) {
        destroy(mStack.remove(mStack.size() - 1));
      }
    } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && indexOf(name) >= 0) {
      int at = indexOf(name);
      while (mStack.size() > at + 1) {
        destroy(mStack.remove(mStack.size() - 1));
      }
      // With SINGLE_TOP the kept instance gets onNewIntent; without it, it is destroyed and built
      // anew.
      if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
        mStack.get(at).controller.newIntent(intent);
        return;
      }
      destroy(mStack.remove(at));
    } else if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && current() != null
        && current().getClass().getName().equals(name)) {
      // An activity is always paused before it receives a new intent, and resumed after.
      mStack.get(mStack.size() - 1).controller.pause().newIntent(intent).resume();
      return;
    }
    if (!mStack.isEmpty()) {
      // The old top is paused and stopped before the new one is set up.
      mStack.get(mStack.size() - 1).controller.pause().stop();
    }
    ActivityController<? extends Activity> controller =
        Robolectric.buildActivity(load(name, Activity.class), intent);
    mStack.add(new Screen(controller, requestCode));
    controller.setup();
  }

  private int indexOf(String name) {
    for (int i = 0; i < mStack.size(); i++) {
      if (mStack.get(i).controller.get().getClass().getName().equals(name)) {
        return i;
      }
    }
    return -1;
  }

  private void closeFinished() {
    // Top down, so removing a screen does not shift those not yet visited.
    for (int i = mStack.size() - 1; i >= 0; i--) {
      Screen screen = mStack.get(i);
      Activity activity = screen.controller.get();
      if (!activity.isFinishing()) {
        continue;
      }
      // Decided before removal: only closing the top screen resumes the one below.
      boolean top = i == mStack.size() - 1;
      mStack.remove(i);
      // The result goes only to the screen directly below, and only for a screen started for a
      // result.
      if (screen.requestCode >= 0 && i > 0) {
        shadowOf(mStack.get(i - 1).controller.get()).callOnActivityResult(screen.requestCode,
            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
      }
      destroy(screen);
      if (top && !mStack.isEmpty()) {
        mStack.get(mStack.size() - 1).controller.restart().resume();
      }
    }
  }

  private void destroy(Screen screen) {
    try {
      // A screen already past a state throws; that is ignored.
      screen.controller.pause().stop().destroy();
    } catch (RuntimeException e) {
      // already past that state
    }
  }

  private void shoot() {
    if (mScreens == null || current() == null) {
      return;
    }
    Dialog dialog = ShadowDialog.getLatestDialog();
    // A showing dialog is shot over its activity; a shot is taken only when what shows changes.
    Object shown = dialog != null && dialog.isShowing() ? dialog : current();
    if (shown == mShown) {
      return;
    }
    // Set before run, so the nested turns' shoot calls see the same thing and return.
    mShown = shown;
    // 500 ms of app time so the new screen lays out before the shot.
    run(500);
    // For example "03-HomeActivity.png".
    String name = String.format("%02d-%s.png", ++mShots, shown.getClass().getSimpleName());
    screenshot(current(), dialog != null && dialog.isShowing() ? dialog : null, new File(mScreens, name));
  }

  /** The activity's window, with the dialog over it when one shows, saved as a PNG. */
  public static void screenshot(Activity activity, Dialog dialog, File png) {
    View root = activity.getWindow().getDecorView();
    // At least 1×1, since createBitmap rejects a zero size.
    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
        Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    root.draw(canvas);
    if (dialog != null) {
      View top = dialog.getWindow().getDecorView();
      canvas.save();
      // Centred: a 900-pixel-wide dialog on a 1080-pixel-wide bitmap is moved 90 pixels right.
      canvas.translate((bitmap.getWidth() - top.getWidth()) / 2f, (bitmap.getHeight() - top.getHeight()) / 2f);
      top.draw(canvas);
      canvas.restore();
    }
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  @SuppressWarnings("unchecked")
  private static <T> Class<? extends T> load(String name, Class<T> type) {
    try {
      // asSubclass throws ClassCastException when the class is not of the expected type.
      return (Class<? extends T>) Class.forName(name).asSubclass(type);
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }
}
