/*
 * Update listeners that reduce each frame of a ValueAnimator to one float, either the fraction of
 * the run or the current value.
 */
package com.demo.cleanlib.anim;

import android.animation.ValueAnimator;

public final class ValueAnimations {

    /**
     * Hands on the animated fraction of the run, 0 to 1, on each frame.
     */
    public abstract static class ProgressListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animated fraction is the interpolated one, so it follows the interpolator rather
            // than the clock.
            onProgress(animation.getAnimatedFraction());
        }

        public abstract void onProgress(float percent);
    }

    /**
     * Hands on the animated value on each frame, to be used as a scale.
     */
    public abstract static class ScaleListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The cast holds for animators built with ofFloat, whose animated value is a Float.
            onScale((float) animation.getAnimatedValue());
        }

        public abstract void onScale(float percent);
    }
}
