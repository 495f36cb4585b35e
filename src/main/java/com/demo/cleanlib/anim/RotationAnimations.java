/*
 * Builds a linear spin animator for a view's rotation, from 0 to 360 degrees times the number of
 * turns.
 */
package com.demo.cleanlib.anim;

import android.animation.Animator;
import android.view.View;
import android.view.animation.LinearInterpolator;

public final class RotationAnimations {
    /**
     * One spin of the given number of turns at an even speed, so its fraction runs once from 0 to
     * 1 over the duration.
     */
    public static Animator rotate(View view, long duration, int turns) {
        // For example, 2 turns over 1000 ms rotate from 0 to 720 degrees at 0.72 degrees per ms;
        // the caller starts the animator.
        return AnimatorBuilder.forView()
                .target(view)
                .property(AnimatorBuilder.Property.Rotation)
                .duration(duration)
                .interpolator(new LinearInterpolator())
                .ofFloat(0F, 360F * turns);
    }
}
