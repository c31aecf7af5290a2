package com.pelvirel.app.base.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Repeats a runnable on the main thread at a fixed interval until stopped; the interval is in
 * milliseconds, 2000 by default.
 */
public class UIUpdater {
    // Create a Handler
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable mStatusChecker;
    private int UPDATE_INTERVAL = 2000;
    private boolean mStart = false;
    public int count = 0;
    /** Creates an UIUpdater object, that can be used to
     * perform UIUpdates on a specified time interval.
     *
     * @param uiUpdater A runnable containing the update routine.
     */
    public UIUpdater(final Runnable uiUpdater) {

        mStatusChecker = new Runnable() {
            @Override
            public void run() {
                // Checking the flag lets a run already queued become a no-op after stopUpdates.
                if (mStart) {

                    uiUpdater.run();
                    // Each run schedules the next one, so the period is measured from the end of
                    // the update, not a fixed clock.
                    mHandler.postDelayed(this, UPDATE_INTERVAL);
                }

            }
        };
    }

    public UIUpdater(final Runnable uiUpdater,int updateInterval) {

        UPDATE_INTERVAL = updateInterval;
        mStatusChecker = new Runnable() {


            @Override
            public void run() {

                if (mStart) {

                    uiUpdater.run();
                    mHandler.postDelayed(this, UPDATE_INTERVAL);
                }

            }
        };
    }

    /**
     * Starts the periodical update routine (mStatusChecker
     * adds the callback to the handler).
     */
    public synchronized void startUpdates(){
        mStart = true;
        // The first update runs right away on the calling thread, not the main thread, before the
        // schedule begins.
        mStatusChecker.run();
    }

    /**
     * Stops the periodical update routine from running,
     * by removing the callback.
     */
    public synchronized void stopUpdates(){
        mStart = false;
        // Removing pending callbacks together with clearing the flag stops the loop even if a post
        // is waiting.
        mHandler.removeCallbacks(mStatusChecker);
    }
}
