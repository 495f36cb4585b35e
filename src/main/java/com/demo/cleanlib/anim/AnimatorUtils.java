/*
 * Stops an animator that may not have been built yet, doing nothing for null.
 */
package com.demo.cleanlib.anim;

import android.animation.Animator;

public final class AnimatorUtils {
    /**
     * Cancels the animator, if it has been created.
     */
    public static void cancel(Animator animator) {
        if (animator != null) {
            animator.cancel();
        }
    }
}
