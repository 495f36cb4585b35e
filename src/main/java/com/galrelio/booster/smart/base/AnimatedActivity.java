/*
 * initPage binds the clean service, the connection callback posts to the decor view, and that post
 * calls onPageReady. Subclasses start animators through startAnimator so that onDestroy can cancel
 * them. They hand off to the next page with navigateWithFlag, whose extra ResultActivity reads.
 */
package com.galrelio.booster.smart.base;

import android.animation.Animator;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * A page that runs its animation once the clean service is bound, then moves on to the next page
 * with a flag. Started animators are cancelled when the page is destroyed.
 */
public abstract class AnimatedActivity extends BaseActivity {

  public static final String EXTRA_FLAG = "flag";

  /**
   * Every animator started through startAnimator, kept for the whole life of the page so onDestroy
   * can cancel them.
   */
  private final List<Animator> animators = new ArrayList<>();

  @Override protected void initData() {
  }

  @Override protected void initPage() {
    bindCleanService(new Runnable() {
      @Override public void run() {
        // The animations read the laid-out views, so they wait until the page is drawn.
        postToDecor(0L, new Runnable() {
          @Override public void run() {
            onPageReady();
          }
        });
      }
    });
  }

  /**
   * Called once the clean service is bound and the page is laid out.
   */
  protected abstract void onPageReady();

  protected void startAnimator(Animator animator) {
    // Recorded before it starts, so a page destroyed at any later point still cancels it.
    animators.add(animator);
    animator.start();
  }

  protected void postToDecor(long delay, Runnable runnable) {
    getWindow().getDecorView().postDelayed(runnable, delay);
  }

  protected void navigateWithFlag(Class<?> activity, String flag) {
    startActivity(new Intent(this, activity).putExtra(EXTRA_FLAG, flag));
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    for (Animator animator : animators) {
      animator.cancel();
    }
  }
}
