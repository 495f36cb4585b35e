/*
 * Plays a junk-cleaning rotation with a percentage readout, then opens ResultActivity tagged
 * "junk". initPage finds the views and loads the background and rotating drawables through two
 * separate DrawableLoader calls. onPageReady starts the rotation, whose progress updates the text;
 * when it ends, a 500 ms post on the decor view navigates and finishes.
 */
package com.galrelio.booster.smart.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.demo.cleanlib.anim.RotationAnimations;
import com.demo.cleanlib.anim.ValueAnimations;
import com.meltavik.smart.libs.grhty.ads.NativeAdManager2;
import com.galrelio.booster.smart.R;
import com.galrelio.booster.smart.base.AnimatedActivity;
import com.galrelio.booster.smart.resources.DrawableLoader;
import com.galrelio.booster.smart.xcsad.BoosterStrings;

public class JunkCleanActivity extends AnimatedActivity {

  private ImageView rotateImage;
  private ImageView bgImage;
  private TextView percentText;
  private RelativeLayout adContainer;

  private void startAnimation() {
    // The cast below requires rotate to return a ValueAnimator; any other Animator would throw
    // ClassCastException.
    Animator animator = RotationAnimations.rotate(rotateImage, 2800L, 5);
    ((ValueAnimator) animator).addUpdateListener(new ValueAnimations.ProgressListener() {
      @Override public void onProgress(float percent) {
        // The percentage is truncated, not rounded: 0.456 shows 45%, and only 1.0 shows 100%.
        percentText.setText(((int) (percent * 100)) + "%");
      }
    });
    animator.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        // Navigation waits 500 ms after the rotation ends, so the final percentage stays visible
        // for that long.
        postToDecor(500L, new Runnable() {
          @Override public void run() {
            navigateWithFlag(ResultActivity.class, "junk");
            finish();
          }
        });
      }
    });
    startAnimator(animator);

  }

  private void initViews() {
    bgImage = (ImageView) findViewById(R.id.iv_junk_bg);
    rotateImage = (ImageView) findViewById(R.id.iv_junk_rotate);
    percentText = (TextView) findViewById(R.id.tv_junk_pro);
    adContainer = (RelativeLayout) findViewById(R.id.relative_ad_11);

    // Two single-name loads, unlike namedAll, each setting its image in its own callback.
    DrawableLoader.forContext(this).named("ic_junk_bg").into(new DrawableLoader.IdCallback() {
      @Override public void onIdReady(int id) {
        bgImage.setImageResource(id);
      }
    });
    DrawableLoader.forContext(this).named("ic_junk_rotate").into(new DrawableLoader.IdCallback() {
      @Override public void onIdReady(int id) {
        rotateImage.setImageResource(id);
      }
    });
  }

  @Override
  protected void initData() {
    super.initData();
    initPage(BoosterStrings.Labels.getJunkCleanLabel());
  }

  @Override protected void onPageReady() {
    startAnimation();
  }

  @Override protected void setupLayout() {
    setContentView(R.layout.activity_junk_clean_rotate);
  }

  @Override
  protected void initPage() {
    super.initPage();
    // adContainer is assigned in initViews, so that call must come first.
    initViews();
    NativeAdManager2.getInstance().showSmallNativeAd(this, adContainer);
  }
}
