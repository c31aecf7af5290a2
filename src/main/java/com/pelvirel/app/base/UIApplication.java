/*
 * Sets up process-wide state at startup and offers static helpers that close screens. onCreate
 * does no setup in LeakCanary's analysis process; otherwise it installs the leak watcher, then
 * configures the Realm database and then the file downloader. activityList is state shared by the
 * static helpers. doLogout, doRestart and doExit finish each non-null entry in it; doLogout then
 * opens IntroActivity, doRestart opens SplashActivity, and doExit opens nothing. gotoHome keeps
 * any entry named "home". The locale from LocaleHelper is applied to the base context and again on
 * every configuration change.
 */
package com.pelvirel.app.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;

import com.pelvirel.app.base.utils.LocaleHelper;
import com.pelvirel.app.base.utils.RealmUtils;
import com.pelvirel.app.ui.SplashActivity;
import com.pelvirel.app.ui.member.IntroActivity;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.security.SecureRandom;
import java.util.ArrayList;

public class UIApplication extends BaseApplication {

    public static final boolean ISDEBUG = true;

    /**
     * Entries may be null, so every loop below checks before calling finish; the helpers here do
     * not remove or clear entries.
     */
    public static ArrayList<BaseActivity> activityList = new ArrayList<>();
    public static BaseActivity activity = null;
    /**
     * Assigned only at the end of initDatabase, so it stays null if any Realm step before it
     * throws, or in the analyzer process.
     */
    public static RealmUtils realmUtils;

    private RefWatcher refWatcher;

    /**
     * Any Context of this app works because it goes through the application context. The cast
     * fails if the application is another class, and the result is null in the analyzer process,
     * where onCreate returns before install.
     */
    public static RefWatcher getRefWatcher(Context context) {
        UIApplication application = (UIApplication) context.getApplicationContext();
        return application.refWatcher;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The framework attaches the context that LocaleHelper returns rather than the raw one, so
        // resources loaded through the application use that locale.
        super.attachBaseContext(LocaleHelper.setLocale(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHelper.setLocale(this);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onCreate() {
        super.onCreate();

        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return;
        }

        refWatcher = LeakCanary.install(this);
        // Normal app init code...
        initDatabase();
        initDownLoader();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    private void initDatabase() {
        byte[] key = new byte[64];
        new SecureRandom().nextBytes(key);

        try {
            Realm.init(this);

            // With deleteRealmIfMigrationNeeded, a schema change under the same schemaVersion
            // deletes and recreates the local file instead of failing to open. The catch below
            // only logs a setup error.
            RealmConfiguration config = new RealmConfiguration.Builder()
                    .name("pelvirel.realm")
                    .schemaVersion(1)
                    .deleteRealmIfMigrationNeeded()
                    .build();

            Realm.setDefaultConfiguration(config);
            realmUtils = RealmUtils.shared();

        } catch (Exception e) { e.printStackTrace(); }
    }

    public static void doLogout(Context ctx) {
        try {
            try {
                for (int i = 0; i < activityList.size(); ++i) {
                    if (activityList.get(i) != null) {
                        activityList.get(i).finish();
                    }
                }
            } catch (Exception e) { e.printStackTrace(); } finally {
                // In finally, so the intro screen still opens if finishing an activity throws.
                // NEW_TASK lets ctx be a non-Activity context.
                Intent i = new Intent();
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setClass(ctx, IntroActivity.class);
                        ctx.startActivity(i);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    public static void doRestart(Context ctx) {
        try {
            try {
                for (int i = 0; i < activityList.size(); ++i) {
                    if (activityList.get(i) != null) {
                        activityList.get(i).finish();
                    }
                }
            } catch (Exception e) { e.printStackTrace(); } finally {
                Intent i = new Intent();
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setClass(ctx, SplashActivity.class);
                ctx.startActivity(i);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    public static void doExit(Context ctx) {
        try {
            for (int i = 0; i < activityList.size(); ++i) {
                if (activityList.get(i) != null) {
                    activityList.get(i).finish();
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    public static void gotoHome(Context ctx) {
        try {
            for (int i = 0; i < activityList.size(); ++i) {
                if (activityList.get(i) != null) {
                    // An entry with a null name throws here, and the outer catch then ends the
                    // loop for the remaining activities.
                    if (!activityList.get(i).name.equals("home")) {
                        activityList.get(i).closeAllDialog();
                        activityList.get(i).finish();
                    }
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    private void initDownLoader() {
        FileDownloadHelper.holdContext(getApplicationContext());
    }

}
