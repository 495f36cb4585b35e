/*
 * Holds a fixed set of animators and cancels each one in the given order; an empty group cancels
 * nothing.
 */
package com.galrelio.booster.smart.anim;

import android.animation.Animator;

/**
 * Animators that are stopped together.
 */
public class AnimationGroup {

  private final Animator[] animators;

  public AnimationGroup(Animator... animators) {
    this.animators = animators;
  }

  public void cancel() {
    for (Animator animator : animators) {
      animator.cancel();
    }
  }
}
