/*
 * Runs the app's main screen: a drawer with a slide menu fragment beside a main container whose
 * content fragment is swapped according to action strings. The menu fragment and every content
 * fragment share the same SelectFragmentListener, so any tap that asks to navigate comes back
 * through onChangeFragment. That method opens or closes the drawer, replaces the fragment in
 * R.id.main_layout, or starts the profile or charge activity. onCreate builds the drawer, shows
 * the home fragment, may show the tutorial, starts billing and asks the server for the user's
 * remaining tickets. Once billing is ready, products already owned are consumed and credited
 * through chargeKokoa, which posts a coin amount to the server and broadcasts a profile update.
 * onBackPressed closes the drawer first, then returns to home, then needs two presses to exit.
 */
package com.pelvirel.app.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.internal.ScrimInsetsFrameLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.event.CommonEvent;
import com.pelvirel.app.base.event.LocalEventBus;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.listener.SelectFragmentListener;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.base.widget.EventDravenDrawerLayout;
import com.pelvirel.app.ui.charge.KokoaChargeActivity;
import com.pelvirel.app.ui.chatbot.ChatBotMainFragment;
import com.pelvirel.app.ui.learning.LearningMainFragment;
import com.pelvirel.app.ui.mykokoa.MyKokoaFragment;
import com.pelvirel.app.ui.mykokoa.ProfileSettingActivity;
import com.pelvirel.app.ui.reading.ReadingMainFragment;
import com.pelvirel.app.ui.settings.SettingFragment;
import com.pelvirel.app.ui.speaking.SpeakingMainFragment;
import com.pelvirel.app.ui.topik.TopikMainFragment;
import com.pelvirel.app.ui.topik.TopikTestMainFragment;
import com.pelvirel.app.ui.tutorial.TutorialActivity;
import com.pelvirel.app.ui.writing.WritingMainFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *  메인 컨테이너.
 */
public class HomeActivity extends BaseActivity {

    /**
     * Root drawer layout. The menu is opened and closed by passing mSlideDrawerLayout as the
     * drawer view, and its lock mode is reset to unlocked whenever the recorded action changes.
     */
    private EventDravenDrawerLayout mDrawerLayout = null;
    /**
     * onCreate sets its width to DRAWER_MENU_WIDTH of the screen width.
     */
    private ScrimInsetsFrameLayout mSlideDrawerLayout;              // 메뉴 Main Layout 컨테이너.
    private SlideDrawerMenuFragment mSlideDrawerMenuFragment = null;        // 메뉴 Fragment
    /**
     * Replaced with a new instance each time home is opened, so it always refers to the latest
     * home fragment built here.
     */
    private HomeFragment mHomeFragment = null;
    /**
     * Fraction of the screen width given to the menu. On a screen 1080 px wide the menu gets
     * (int)(1080 * 0.8) = 864 px.
     */
    private static final float DRAWER_MENU_WIDTH = 0.8f;            // 메뉴 레이아웃 퍼센트 분량.

    /**
     * Created in onCreate and used by the billing callbacks and by the success path of
     * chargeKokoa.
     */
    private BillingProcessor billingProcessor;
    /**
     * Passed to the BillingProcessor constructor in onCreate.
     */
    private String mLicenseKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
    /**
     * chargeKokoa maps these three product ids to coin amounts; any other id maps to zero coins.
     */
    private String mProductIdA = "kokoa_point";
    private String mProductIdB = "kokoa_point_b";
    private String mProductIdC = "kokoa_point_c";
    /**
     * Static, so it is shared across instances; onCreate replaces it with a new empty list.
     * onBillingInitialized then adds listing details for mProductIdA and mProductIdB.
     */
    public static ArrayList<SkuDetails> mProducts;
    // The back-stack listener added last from the menu; it is taken off before the next is added.
    private FragmentManager.OnBackStackChangedListener mOnBackStackChangedListener = null;

    /*
     *  [공통] 인터페이스 생성.
     */
    public SelectFragmentListener mSelectFragmentListener = new SelectFragmentListener() {
        // Central router for action strings. The two menu actions return at once and leave the
        // recorded action unchanged. Any other action is recorded and then tested against each
        // independent if block; since every block uses an exact equals on a distinct string, at
        // most one block runs. An unknown action only updates the record and the lock mode.
        @Override
        public void onChangeFragment(String action) {

            // Opening the drawer is not a navigation, so it returns before mCurrentActionTemporay
            // is touched.
            if (action.equals("ACTION_OPEN_MENU")) {
                mDrawerLayout.openDrawer(mSlideDrawerLayout);
                return;
            } else if (action.equals("ACTION_CLOSE_MENU")) {
                // Closes only when the drawer is open, so a close request on a closed drawer does
                // nothing.
                if (mDrawerLayout.isDrawerOpen(mSlideDrawerLayout)) {
                    mDrawerLayout.closeDrawer(mSlideDrawerLayout);
                }
                return;
            }

            // The recorded action is what onBackPressed reads to decide whether back goes home or
            // starts the exit. ACTION_OPEN_PROFILE and ACTION_OPEN_MYKOKOA_CHARGE are recorded
            // here too, so after either one a back press on this activity returns to home first.
            if (!mCurrentActionTemporay.equals(action)) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                mCurrentActionTemporay = action;
            }

            // Every navigation block below follows the same two paths, chosen by whether the
            // drawer is open at the moment the action arrives.
            if (action.equals("ACTION_OPEN_HOME")) {

                // With the drawer open, the replacement is posted instead of run inline, and a
                // back-stack listener closes the drawer once the transaction changes the back
                // stack. With the drawer closed, the fragment is replaced immediately.
                if (mDrawerLayout.isDrawerOpen(mSlideDrawerLayout)) {

                    // A Handler built with no arguments uses the current thread's looper, so the
                    // body runs after the current click handling has returned.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            mHomeFragment = HomeFragment.newInstance();
                            mHomeFragment.mSelectFragmentListener = mSelectFragmentListener;
                            // Removing the previous listener before adding a new one stops
                            // drawer-closing listeners from piling up with each menu navigation.
                            mFragmentManager.removeOnBackStackChangedListener(mOnBackStackChangedListener);
                            mFragmentManager.addOnBackStackChangedListener(mOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
                                @Override
                                public void onBackStackChanged() {
                                    // Stays registered until the next deferred navigation replaces
                                    // it, so it closes the drawers on every later back-stack
                                    // change, not just this one.
                                    mDrawerLayout.closeDrawers();
                                }
                            });
                            // Every transaction is added to the back stack under the same name
                            // "1", so the stack grows by one entry per navigation.
                            // commitAllowingStateLoss lets the commit go through even after the
                            // activity state has been saved.
                            mFragmentManager.beginTransaction().replace(R.id.main_layout, mHomeFragment).addToBackStack("1").commitAllowingStateLoss();
                        }
                    });

                } else {

                    // Drawer already closed, so nothing needs closing and the swap happens at
                    // once.
                    mHomeFragment = HomeFragment.newInstance();
                    mHomeFragment.mSelectFragmentListener = mSelectFragmentListener;
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.main_layout, mHomeFragment)
                            .addToBackStack("1")
                            .commitAllowingStateLoss();
                }
            }

            // 프로필 수정 액티비티 호출
            if (action.equals("ACTION_OPEN_PROFILE")) {
                // Posted like the deferred fragment swaps. FLAG_ACTIVITY_SINGLE_TOP reuses
                // ProfileSettingActivity if it is already at the top instead of stacking a second
                // copy, and any failure to start is only printed.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, ProfileSettingActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

            // Same two-path swap as home, putting LearningMainFragment in the main container.
            if (action.equals("ACTION_OPEN_LEARNING")) {

                if (mDrawerLayout.isDrawerOpen(mSlideDrawerLayout)) {

                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            LearningMainFragment f = LearningMainFragment.newInstance();
                            f.mSelectFragmentListener = mSelectFragmentListener;
                            mFragmentManager.removeOnBackStackChangedListener(mOnBackStackChangedListener);
                            mFragmentManager.addOnBackStackChangedListener(mOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
                                @Override
                                public void onBackStackChanged() {
                                    mDrawerLayout.closeDrawers();
                                }
                            });
                            mFragmentManager.beginTransaction().replace(R.id.main_layout, f).addToBackStack("1").commitAllowingStateLoss();
                        }
                    });

                } else {
                    LearningMainFragment f = LearningMainFragment.newInstance();
                    f.mSelectFragmentListener = mSelectFragmentListener;
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, f).addToBackStack("1").commitAllowingStateLoss();
                }
            }

            // Because equals is exact, "ACTION_OPEN_TOPIK" never matches "ACTION_OPEN_TOPIK_TEST",
            // so the TOPIK main and TOPIK test screens stay separate.
            if (action.equals("ACTION_OPEN_TOPIK")) {

                if (mDrawerLayout.isDrawerOpen(mSlideDrawerLayout)) {

                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            TopikMainFragment f = TopikMainFragment.newInstance();
                            f.mSelectFragmentListener = mSelectFragmentListener;
                            mFragmentManager.removeOnBackStackChangedListener(mOnBackStackChangedListener);
                            mFragmentManager.addOnBackStackChangedListener(mOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
                                @Override
                                public void onBackStackChanged() {
                                    mDrawerLayout.closeDrawers();
                                }
                            });
                            mFragmentManager.beginTransaction().replace(R.id.main_layout, f).addToBackStack("1").commitAllowingStateLoss();
                        }
                    });

                } else {
                    TopikMainFragment f = TopikMainFragment.newInstance();
                    f.mSelectFragmentListener = mSelectFragmentListener;
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, f).addToBackStack("1").commitAllowingStateLoss();
                }
            }

            // Same two-path swap, showing TopikTestMainFragment.
            if (action.equals("ACTION_OPEN_TOPIK_TEST")) {

                if (mDrawerLayout.isDrawerOpen(mSlideDrawerLayout)) {

                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            TopikTestMainFragment f = TopikTestMainFragment.newInstance();
                            f.mSelectFragmentListener = mSelectFragmentListener;
                            mFragmentManager.removeOnBackStackChangedListener(mOnBackStackChangedListener);
                            mFragmentManager.addOnBackStackChangedListener(mOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
                                @Override
                                public void onBackStackChanged() {
                                    mDrawerLayout.closeDrawers();
                                }
                            });
                            mFragmentManager.beginTransaction().replace(R.id.main_layout, f).addToBackStack("1").commitAllowingStateLoss();
                        }
                    });

                } else {
                    TopikTestMainFragment f = TopikTestMainFragment.newInstance();
                    f.mSelectFragmentListener = mSelectFragmentListener;
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, f).addToBackStack("1").commitAllowingStateLoss();
                }
            }

            // Same two-path swap, showing ReadingMainFragment.
            if (action.equals("ACTION_OPEN_READING")) {

                if (mDrawerLayout.isDrawerOpen(mSlideDrawerLayout)) {

                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            ReadingMainFragment f = ReadingMainFragment.newInstance();
                            f.mSelectFragmentListener = mSelectFragmentListener;
                            mFragmentManager.removeOnBackStackChangedListener(mOnBackStackChangedListener);
                            mFragmentManager.addOnBackStackChangedListener(mOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
                                @Override
                                public void onBackStackChanged() {
                                    mDrawerLayout.closeDrawers();
                                }
                            });
                            mFragmentManager.beginTransaction().replace(R.id.main_layout, f).addToBackStack("1").commitAllowingStateLoss();
                        }
                    });

                } else {
                    ReadingMainFragment f = ReadingMainFragment.newInstance();
                    f.mSelectFragmentListener = mSelectFragmentListener;
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, f).addToBackStack("1").commitAllowingStateLoss();
                }
            }

            // Same two-path swap, showing SpeakingMainFragment.
            if (action.equals("ACTION_OPEN_SPEAKING")) {

                if (mDrawerLayout.isDrawerOpen(mSlideDrawerLayout)) {

                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            SpeakingMainFragment f = SpeakingMainFragment.newInstance();
                            f.mSelectFragmentListener = mSelectFragmentListener;
                            mFragmentManager.removeOnBackStackChangedListener(mOnBackStackChangedListener);
                            mFragmentManager.addOnBackStackChangedListener(mOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
                                @Override
                                public void onBackStackChanged() {
                                    mDrawerLayout.closeDrawers();
                                }
                            });
                            mFragmentManager.beginTransaction().replace(R.id.main_layout, f).addToBackStack("1").commitAllowingStateLoss();
                        }
                    });

                } else {
                    SpeakingMainFragment f = SpeakingMainFragment.newInstance();
                    f.mSelectFragmentListener = mSelectFragmentListener;
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, f).addToBackStack("1").commitAllowingStateLoss();
                }
            }

            // Same two-path swap, showing WritingMainFragment.
            if (action.equals("ACTION_OPEN_WRITING")) {

                if (mDrawerLayout.isDrawerOpen(mSlideDrawerLayout)) {

                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            WritingMainFragment f = WritingMainFragment.newInstance();
                            f.mSelectFragmentListener = mSelectFragmentListener;
                            mFragmentManager.removeOnBackStackChangedListener(mOnBackStackChangedListener);
                            mFragmentManager.addOnBackStackChangedListener(mOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
                                @Override
                                public void onBackStackChanged() {
                                    mDrawerLayout.closeDrawers();
                                }
                            });
                            mFragmentManager.beginTransaction().replace(R.id.main_layout, f).addToBackStack("1").commitAllowingStateLoss();
                        }
                    });

                } else {
                    WritingMainFragment f = WritingMainFragment.newInstance();
                    f.mSelectFragmentListener = mSelectFragmentListener;
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, f).addToBackStack("1").commitAllowingStateLoss();
                }
            }

            // Same two-path swap, showing ChatBotMainFragment.
            if (action.equals("ACTION_OPEN_CHAT_BOT")) {

                if (mDrawerLayout.isDrawerOpen(mSlideDrawerLayout)) {

                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            ChatBotMainFragment f = ChatBotMainFragment.newInstance();
                            f.mSelectFragmentListener = mSelectFragmentListener;
                            mFragmentManager.removeOnBackStackChangedListener(mOnBackStackChangedListener);
                            mFragmentManager.addOnBackStackChangedListener(mOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
                                @Override
                                public void onBackStackChanged() {
                                    mDrawerLayout.closeDrawers();
                                }
                            });
                            mFragmentManager.beginTransaction().replace(R.id.main_layout, f).addToBackStack("1").commitAllowingStateLoss();
                        }
                    });

                } else {
                    ChatBotMainFragment f = ChatBotMainFragment.newInstance();
                    f.mSelectFragmentListener = mSelectFragmentListener;
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, f).addToBackStack("1").commitAllowingStateLoss();
                }
            }

            // Same two-path swap, showing MyKokoaFragment. Its listener lets that screen send
            // ACTION_OPEN_MYKOKOA_CHARGE or ACTION_OPEN_PROFILE back through this router.
            if (action.equals("ACTION_OPEN_MYKOKOA")) {

                if (mDrawerLayout.isDrawerOpen(mSlideDrawerLayout)) {

                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            MyKokoaFragment f = MyKokoaFragment.newInstance();
                            f.mSelectFragmentListener = mSelectFragmentListener;
                            mFragmentManager.removeOnBackStackChangedListener(mOnBackStackChangedListener);
                            mFragmentManager.addOnBackStackChangedListener(mOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
                                @Override
                                public void onBackStackChanged() {
                                    mDrawerLayout.closeDrawers();
                                }
                            });
                            mFragmentManager.beginTransaction().replace(R.id.main_layout, f).addToBackStack("1").commitAllowingStateLoss();
                        }
                    });

                } else {
                    MyKokoaFragment f = MyKokoaFragment.newInstance();
                    f.mSelectFragmentListener = mSelectFragmentListener;
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, f).addToBackStack("1").commitAllowingStateLoss();
                }
            }

            // Same two-path swap, showing SettingFragment.
            if (action.equals("ACTION_OPEN_SETTING")) {

                if (mDrawerLayout.isDrawerOpen(mSlideDrawerLayout)) {

                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            SettingFragment f = SettingFragment.newInstance();
                            f.mSelectFragmentListener = mSelectFragmentListener;
                            mFragmentManager.removeOnBackStackChangedListener(mOnBackStackChangedListener);
                            mFragmentManager.addOnBackStackChangedListener(mOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
                                @Override
                                public void onBackStackChanged() {
                                    mDrawerLayout.closeDrawers();
                                }
                            });
                            mFragmentManager.beginTransaction().replace(R.id.main_layout, f).addToBackStack("1").commitAllowingStateLoss();
                        }
                    });

                } else {
                    SettingFragment f = SettingFragment.newInstance();
                    f.mSelectFragmentListener = mSelectFragmentListener;
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, f).addToBackStack("1").commitAllowingStateLoss();
                }
            }

            // Starts the charge activity through a posted runnable with FLAG_ACTIVITY_SINGLE_TOP,
            // the same way the profile screen is started; the fragment in the main container is
            // left unchanged.
            if (action.equals("ACTION_OPEN_MYKOKOA_CHARGE")) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, KokoaChargeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        }
    };

    /**
     * The order of steps matters. The menu fragment can only be found after setContentView
     * inflates it from the layout, its listener must be set before any tap, and the first home
     * fragment is committed before the tutorial and billing work start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.log(getClass());
        // super.onCreate runs first so that the base-class fields used below (mFragmentManager,
        // mShared, mConnection) are available.
        super.onCreate(savedInstanceState);
        // 화면 설정.
        setContentView(R.layout.act_home);
        name = "home";
        mDrawerLayout = (EventDravenDrawerLayout) findViewById(R.id.drawer_layout);

        // layout xml에서 SlideMenuFragment fragment 를 로드함.
        mSlideDrawerMenuFragment = (SlideDrawerMenuFragment) getSupportFragmentManager().findFragmentById(R.id.slide_drawer_menu_fragment);
        // Without this, taps in the slide menu would not reach onChangeFragment.
        mSlideDrawerMenuFragment.mSelectFragmentListener = mSelectFragmentListener;
        // 메뉴 오픈일때 UI 이벤트.
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Refreshes the menu contents every time the drawer finishes opening, so changes
                // made elsewhere show up in it.
                mSlideDrawerMenuFragment.reload();
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }
        });

        // Slide Menu Layout.
        mSlideDrawerLayout = (ScrimInsetsFrameLayout) findViewById(R.id.slide_menu_layout);
        // The cast holds only while the menu container is a direct child of the DrawerLayout in
        // act_home.
        DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) mSlideDrawerLayout.getLayoutParams();
        // The computed width is truncated to an int. For example, a 720 px screen gives (int)(720
        // * 0.8) = 576 px.
        layoutParams.width = (int) (CommonUtils.screenSize(getApplicationContext()).x * DRAWER_MENU_WIDTH);
        mSlideDrawerLayout.setLayoutParams(layoutParams);

        // 처음 화면. HOME Frgment로 설정.
        mCurrentActionTemporay = "ACTION_OPEN_HOME";
        // The action is recorded as home before the first fragment is shown, so a back press on
        // the first screen goes straight to the exit logic instead of reopening home.
        mHomeFragment = HomeFragment.newInstance();
        mHomeFragment.mSelectFragmentListener = mSelectFragmentListener;
        // The first screen is added to the back stack as well, so the stack already holds one "1"
        // entry at startup.
        mFragmentManager.beginTransaction().replace(R.id.main_layout, mHomeFragment).addToBackStack("1").commitAllowingStateLoss();

        // 튜토리얼을 아직 보지 않았으면 보여주기.
        if (!mShared.getPreferences("SPC_TUTORIAL", false)) {
            // The tutorial starts only while the SPC_TUTORIAL preference is false, and a missing
            // preference reads as false.
            try {
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, TutorialActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // 결제 라이브러리
        billingProcessor = new BillingProcessor(this, mLicenseKey, iBillingHandler);
        // Initialization completes asynchronously and reports through iBillingHandler, where
        // onBillingInitialized reads product details and credits owned products.
        billingProcessor.initialize();
        mProducts = new ArrayList<>();
        // Runs once per onCreate, independent of billing, and refreshes the ticket counts kept in
        // DataShareUtils.
        requestFreeTicketInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        /** 로컬 정보가 바뀌었으면 화면을 다시 시작. */
        if (DataShareUtils.CHANGE_LOCAL_INFO) {
            DataShareUtils.CHANGE_LOCAL_INFO = false;

            try {
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                intent.putExtra("animation", false);
                startActivity(intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Back handling goes in three stages: close an open drawer, otherwise return to home from any
     * other recorded action, otherwise run the two-press exit.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Here the drawer is looked up by Gravity.START rather than by mSlideDrawerLayout, so this
        // check covers whichever drawer sits at the start edge.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
            return;
        }

        if (!"ACTION_OPEN_HOME".equals(mCurrentActionTemporay)) {
            // Reuses the normal home path, which also records ACTION_OPEN_HOME, so the next back
            // press reaches the exit logic.
            mSelectFragmentListener.onChangeFragment("ACTION_OPEN_HOME");
            return;
        }

        try {
            // The first press shows the close toast, sets _closeflag and sends message 0 to
            // _close_handler after 1500 ms. A press while the flag is set schedules the exit 1500
            // ms later.
            if (!_closeflag) {
                customToastShow(getApplicationContext(), getString(R.string.app_close));
                _closeflag = true;
                _close_handler.sendEmptyMessageDelayed(0, 1500);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Moves the task to the back, finishes this activity and then kills the
                        // whole process, so nothing else in the process survives the exit.
                        moveTaskToBack(true);
                        finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 1500);
            }
        } catch (Exception e) {
            CommonUtils.log(" 앱을 종료할 수 없습니다. ");
        }
    }

    // Paymnet API 실행 함수.
    private BillingProcessor.IBillingHandler iBillingHandler = new BillingProcessor.IBillingHandler() {
        // Purchases, restores and errors are only logged here; crediting coins happens only in
        // onBillingInitialized.
        @Override
        public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
            CommonUtils.log("@# -onProductPurchased- : " + productId);
        }

        @Override
        public void onPurchaseHistoryRestored() {
            CommonUtils.log("@# -onPurchaseHistoryRestored-");
        }

        @Override
        public void onBillingError(int errorCode, @Nullable Throwable error) {
            CommonUtils.log("@# -onBillingError- : " + errorCode);
        }

        @Override
        public void onBillingInitialized() {
            CommonUtils.log("@# -onBillingInitialized-");
            // Only these two listings are added to mProducts, in this order, so the list holds
            // product A's details at index 0 and product B's at index 1.
            mProducts.add(billingProcessor.getPurchaseListingDetails(mProductIdA));
            mProducts.add(billingProcessor.getPurchaseListingDetails(mProductIdB));


            // 이미 구매된 상품은 소모 처리 후 코코아 충전.
            if (billingProcessor.isPurchased(mProductIdA)) {
                billingProcessor.consumePurchase(mProductIdA);
                chargeKokoa(mProductIdA);
            }

            if (billingProcessor.isPurchased(mProductIdB)) {
                billingProcessor.consumePurchase(mProductIdB);
                chargeKokoa(mProductIdB);
            }

            if (billingProcessor.isPurchased(mProductIdC)) {
                billingProcessor.consumePurchase(mProductIdC);
                chargeKokoa(mProductIdC);
            }


        }


    };

    /**
     * Credits coins on the server for one product id. Amounts are A = 100, B = 300 + 50 bonus =
     * 350, C = 500 + 100 bonus = 600, and any other id sends 0. Without internet it shows a
     * snackbar and sends nothing. The loading dialog is hidden on every reply path: both failure
     * callbacks, the error reply and the parsed reply through finally.
     */
    private void chargeKokoa(final String mProductId) {

        if (!mConnection.isConnectingToInternet()) {
            openSnackbar(getString(R.string.text_alert_3), null, this);
            return;
        }

        showLoadingDialog();
        Http http = new Http();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        hashMap.put("token", DataShareUtils.shared().LOGIN_DAO.token);
        // Fixed "menu" and "deal_type" values are sent with every charge request.
        hashMap.put("menu", 50);
        hashMap.put("deal_type", 1);


        int coins = 0;
        int bonusCoins = 0;
        // String.valueOf on a String yields the same text, so these checks compare the id directly
        // with each product field.
        if (mProductId.equals(String.valueOf(mProductIdA))) {
            coins = 100;
        } else if (mProductId.equals(String.valueOf(mProductIdB))) {
            coins = 300;
            bonusCoins = 50;
        } else if (mProductId.equals(String.valueOf(mProductIdC))) {
            coins = 500;
            bonusCoins = 100;
        }
        // Only the sum is sent. For product B the "coins" field is 300 + 50 = 350.
        hashMap.put("coins", coins + bonusCoins);


        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int errorCode) {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail ----->" + errorCode);
            }

            @Override
            public void onRequestSuccess(String response) {
                // Every " }" in the reply becomes "}" before it is logged and parsed.
                String parsingJson = response.replace(" }", "}");
                CommonUtils.log("onRequestSuccess ----->" + parsingJson);

                // Error replies carry their text under "Message"; the snackbar shows it, and the
                // method returns before the normal parsing.
                if (CommonUtils.isErrorReply(parsingJson)) {
                    try {
                        JSONObject jsonObject = new JSONObject(parsingJson);
                        String msg = CommonUtils.getJsonValue(jsonObject, "Message", "");
                        openSnackbar(msg, null, HomeActivity.this);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        hiddenLoadingDialog();
                    }

                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(parsingJson);
                    // A missing "code" reads as 0, so such a reply falls through to the "msg"
                    // branch.
                    int code = CommonUtils.getJsonValue(jsonObject, "code", 0);
                    if (code == 200) {
                        CommonUtils.log("@# 200 코코아 충전완료 Home");
                        // On code 200 the wallet stored in the shared login object takes the
                        // server's "user_wallet" value, which defaults to 0 when absent.
                        DataShareUtils.shared().LOGIN_DAO.userWallet = CommonUtils.getJsonValue(jsonObject, "user_wallet", 0);
                        billingProcessor.consumePurchase(mProductId);
                        CommonEvent commonEvent = new CommonEvent();
                        commonEvent.setData("EVENT_UPDATE_PROFILE");
                        // Broadcasting EVENT_UPDATE_PROFILE lets screens subscribed to
                        // LocalEventBus refresh the shown wallet.
                        LocalEventBus.getInstance(null).send(commonEvent);

                    } else {
                        String msg = CommonUtils.getJsonValue(jsonObject, "msg", "");
                        openSnackbar(msg, null, HomeActivity.this);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    hiddenLoadingDialog();
                }
            }
        }, "/kokoa/coinProcessor.do", HttpBaseService.getJsonString(hashMap));
    }

    // 사용자의 남은 이용권 정보 조회.
    private void requestFreeTicketInfo(){

        // Same internet check as chargeKokoa, but no loading dialog is shown, so the ticket
        // request runs without blocking the screen.
        if (!mConnection.isConnectingToInternet()) {
            openSnackbar(getString(R.string.text_alert_3), null, this);
            return;
        }

        Http http = new Http();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("token", DataShareUtils.shared().LOGIN_DAO.token);
        hashMap.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);

        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int errorCode) {
                CommonUtils.log("onRequestFail ----->" + errorCode);
            }

            @Override
            public void onRequestSuccess(String response) {
                // The reply is cleaned up the same way as in chargeKokoa before the error check
                // and parsing.
                String parsingJson = response.replace(" }", "}");
                CommonUtils.log("onRequestSuccess ----->" + parsingJson);

                if (CommonUtils.isErrorReply(parsingJson)) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(parsingJson);
                        String msg = CommonUtils.getJsonValue(jsonObject, "Message", "");
                        openSnackbar(msg, null, HomeActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(parsingJson);
                    int code = CommonUtils.getJsonValue(jsonObject, "code", 0);
                    if (code == 200) {
                        // A missing "ticketInfo" gives an empty object, so both ticket counts
                        // below become 0.
                        JSONObject ticketInfo = CommonUtils.getJsonValue(jsonObject, "ticketInfo", new JSONObject());
                        // The counts are written to static fields of DataShareUtils, where other
                        // screens can read them without another request.
                        DataShareUtils.speak_ticket = CommonUtils.getJsonValue(ticketInfo, "speak_ticket", 0);
                        DataShareUtils.level_write_ticket = CommonUtils.getJsonValue(ticketInfo, "level_write_ticket", 0);
                    } else {
                        // Any code other than 200 shows the server's "msg" text and leaves the
                        // stored ticket counts as they were.
                        String msg = CommonUtils.getJsonValue(jsonObject, "msg", "");
                        openSnackbar(msg, null, HomeActivity.this);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "/kokoa/remainTicketByUser.do", HttpBaseService.getJsonString(hashMap));

    }

}
