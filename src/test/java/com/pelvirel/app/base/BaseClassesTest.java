/*
 * Checks behaviour shared by the app's base screen and page classes, using the test device from
 * AppTest. An activity or fragment built on them closes its own Realm when it is destroyed. A base
 * fragment with no layout of its own can still be added to a screen, and the application's leak
 * watcher accepts objects.
 */
package com.pelvirel.app.base;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.pelvirel.app.AppTest;
import com.pelvirel.app.ui.member.IntroActivity;
import com.pelvirel.app.ui.tutorial.TutorialActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class BaseClassesTest extends AppTest {

  @Test
  public void aScreenClosesItsRealmWhenItGoes() {
    // Waiting for IntroActivity lets the splash screen finish and be destroyed before its Realm is
    // checked.
    BaseActivity splash = (BaseActivity) device.launch();
    device.waitFor(IntroActivity.class);
    assertTrue(splash.isDestroyed());
    assertTrue(splash.mRealm.isClosed());
  }

  @Test
  public void aPageClosesItsRealmWhenItsScreenGoes() {
    ActivityController<TutorialActivity> tutorial = Robolectric.buildActivity(TutorialActivity.class).setup();
    // The page list is taken while the fragment manager still holds the pages, before the screen
    // is torn down below.
    List<Fragment> pages = tutorial.get().getSupportFragmentManager().getFragments();
    assertTrue(pages.size() > 0);
    // Pause, stop and destroy run in that order so that each page fragment goes through its own
    // teardown.
    tutorial.pause().stop().destroy();
    for (Fragment page : pages) {
      assertTrue(((BaseFragment) page).mRealm.isClosed());
    }
  }

  @Test
  public void aFragmentWithoutItsOwnViewJoinsAScreen() {
    device.launch();
    FragmentManager fragments = device.waitFor(IntroActivity.class).getSupportFragmentManager();
    // With two empty arguments the fragment inflates no view, yet the asserts below expect it to
    // attach.
    BaseFragment fragment = BaseFragment.newInstance("", "");
    fragments.beginTransaction().add(android.R.id.content, fragment).commitNow();
    assertTrue(fragment.isAdded());
    assertNull(fragment.getView());
  }

  @Test
  public void leaksCanBeWatched() {
    UIApplication.getRefWatcher(device.app).watch(new Object());
  }
}
