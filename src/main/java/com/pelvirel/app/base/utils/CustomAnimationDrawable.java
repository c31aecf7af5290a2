package com.pelvirel.app.base.utils;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;

/**
 * An AnimationDrawable with the frames of the one it is given, which tells its subclass when a run
 * starts and when the last frame of the run has shown.
 */
public abstract class CustomAnimationDrawable extends AnimationDrawable {

    // Bound to the main looper because the drawable is built on a worker thread (GuideManager).
    private final Handler mAnimationHandler = new Handler(Looper.getMainLooper());

    private final Runnable mFinishRunnable = new Runnable() {
        @Override
        public void run() {
            onAnimationFinish();
        }
    };

    public CustomAnimationDrawable(AnimationDrawable aniDrawable) {
        for (int i = 0; i < aniDrawable.getNumberOfFrames(); i++) {
            addFrame(aniDrawable.getFrame(i), aniDrawable.getDuration(i));
        }
        // Copies the one-shot setting too, so a looping source stays looping.
        setOneShot(aniDrawable.isOneShot());
    }

    /**
     * Like AnimationDrawable, a start while running changes nothing; otherwise onAnimationStart is
     * called and onAnimationFinish follows when the frames' durations have passed.
     */
    @Override
    public void start() {
        // Read before super.start(), which sets running, so only a fresh run reports a start.
        boolean running = isRunning();
        super.start();
        if (!running) {
            onAnimationStart();
            // Drops a finish still pending from an earlier run so it cannot fire early.
            mAnimationHandler.removeCallbacks(mFinishRunnable);
            // For example, three frames of 100 ms give 300 ms. A looping drawable reports its
            // finish after the first pass only.
            mAnimationHandler.postDelayed(mFinishRunnable, getRunDuration());
        }
    }

    /**
     * A stopped run does not finish: the pending onAnimationFinish is dropped.
     */
    @Override
    public void stop() {
        super.stop();
        mAnimationHandler.removeCallbacks(mFinishRunnable);
    }

    private int getRunDuration() {
        int total = 0;
        for (int i = 0; i < getNumberOfFrames(); i++) {
            total += getDuration(i);
        }
        return total;
    }

    public abstract void onAnimationStart();

    public abstract void onAnimationFinish();
}
