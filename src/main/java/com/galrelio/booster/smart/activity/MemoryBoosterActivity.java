/*
 * Runs a three-stage memory boost animation, then opens ResultActivity tagged "memory". initPage
 * sets up the views and three drawables, and onPageReady calls startAnimation. That method builds
 * the later stages first and chains them through end listeners: the ring spins, then the ring and
 * background shrink to nothing, then the rocket flies up. 300 ms after the rocket stops, the
 * activity navigates and finishes.
 */
package com.galrelio.booster.smart.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.demo.cleanlib.anim.AnimatorBuilder;
import com.demo.cleanlib.anim.ValueAnimations;
import com.meltavik.smart.libs.grhty.ads.NativeAdManager2;
import com.galrelio.booster.smart.R;
import com.galrelio.booster.smart.base.AnimatedActivity;
import com.galrelio.booster.smart.resources.DrawableLoader;
import com.galrelio.booster.smart.xcsad.BoosterStrings;

public class MemoryBoosterActivity extends AnimatedActivity {

  private ImageView boosterBgImage;
  private ImageView boosterRotateImage;
  private ImageView rocketImage;
  private RelativeLayout adContainer;

  private void startAnimation() {
    // The end value reads getBottom once, when this animator is built, so the rocket moves up by
    // its bottom coordinate. For example, a bottom of 900 px gives a translation to -900, putting
    // its bottom edge at the parent's top. If layout had not happened yet, getBottom would be 0
    // and the rocket would not move.
    final Animator translationAnimator = AnimatorBuilder.forView().target(rocketImage)
        .property(AnimatorBuilder.Property.TranslationY)
        .listener(new AnimatorListenerAdapter() {
          @Override public void onAnimationEnd(Animator animation) {
            postToDecor(300L, new Runnable() {
              @Override public void run() {
                navigateWithFlag(ResultActivity.class, "memory");
                finish();
              }
            });
          }
        }).ofFloat(0F, -rocketImage.getBottom());
    // Built before the rotation so that the rotation's end listener can start it; it is final so
    // the anonymous listener can capture it.
    final Animator scaleDownAnimator = AnimatorBuilder.forValue().duration(500L)
        .updateListener(new ValueAnimations.ScaleListener() {
          // With ofFloat(1F, 0F), the value falls from 1 to 0 over 500 ms and is applied to both
          // axes of both images, so at 0.5 each is drawn at half size.
          @Override public void onScale(float percent) {
            boosterBgImage.setScaleX(percent);
            boosterBgImage.setScaleY(percent);
            boosterRotateImage.setScaleX(percent);
            boosterRotateImage.setScaleY(percent);
          }
        }).listener(new AnimatorListenerAdapter() {
          @Override public void onAnimationEnd(Animator animation) {
            startAnimator(translationAnimator);
          }
        }).ofFloat(1F, 0F);
    // 1800 degrees is five full turns in 1200 ms, slowing toward the end under the
    // DecelerateInterpolator.
    startAnimator(
        AnimatorBuilder.forView().target(boosterRotateImage).property(AnimatorBuilder.Property.Rotation)
            .duration(1200L).interpolator(new
            DecelerateInterpolator()).listener(new AnimatorListenerAdapter() {
          @Override public void onAnimationEnd(Animator animation) {
            startAnimator(scaleDownAnimator);
          }
        }).ofFloat(0F, 1800F));
  }

  private void initViews() {
    rocketImage = (ImageView) findViewById(R.id.iv_booster_rocket);
    boosterBgImage = (ImageView) findViewById(R.id.iv_booster_bg);
    boosterRotateImage = (ImageView) findViewById(R.id.iv_booster_rotate);
    adContainer = (RelativeLayout) findViewById(R.id.relative_ad_12);

    // The ids are used by position and must match the order of the names: background, rotating
    // ring, rocket.
    DrawableLoader.forContext(this).namedAll("ic_booster_bg", "ic_booster_rotate",
        "ic_booster_rocket").intoAll(new DrawableLoader.IdsCallback() {
      @Override public void onIdsReady(int[] ids) {
        boosterBgImage.setImageResource(ids[0]);
        boosterRotateImage.setImageResource(ids[1]);
        rocketImage.setImageResource(ids[2]);
      }
    });
  }

  @Override
  protected void initData() {
    super.initData();
    initPage(BoosterStrings.Labels.getMemoryBoosterLabel());
  }

  @Override protected void onPageReady() {
    startAnimation();
  }

  @Override protected void setupLayout() {
    setContentView(R.layout.activity_memory_booster_fly);
  }

  @Override
  protected void initPage() {
    super.initPage();
    // adContainer is assigned in initViews, so that call must come first.
    initViews();
    NativeAdManager2.getInstance().showSmallNativeAd(this, adContainer);
  }
}
