/*
 * Eases animation time into a damped wave, 1 − e^(−t/amplitude)·cos(frequency·t): it gives 0 at t
 * = 0, goes past 1 whenever the cosine turns negative, and settles toward 1, faster with a smaller
 * amplitude.
 */
package com.pelvirel.app.base.utils;

import android.view.animation.Interpolator;

public class BounceInterpolator implements Interpolator {
    double mAmplitude = 1;
    double mFrequency = 10;

    public BounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time/ mAmplitude) *
                Math.cos(mFrequency * time) + 1);
    }
}
