/*
 * Plays a CPU cooling animation, then opens ResultActivity tagged "cpu". initPage looks up the
 * views and asks DrawableLoader for three drawables, whose ids fill the center and rotating images
 * and build the SnowView. When the page is ready, startAnimation spins the rotating image, starts
 * the snow and posts navigation on the decor view. onDestroy stops the snow if it was created.
 */
package com.galrelio.booster.smart.activity;

import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.demo.cleanlib.anim.AnimatorBuilder;
import com.demo.cleanlib.widget.SnowView;
import com.meltavik.smart.libs.grhty.ads.NativeAdManager2;
import com.galrelio.booster.smart.R;
import com.galrelio.booster.smart.anim.AnimationGroup;
import com.galrelio.booster.smart.base.AnimatedActivity;
import com.galrelio.booster.smart.resources.DrawableLoader;
import com.galrelio.booster.smart.xcsad.BoosterStrings;

public class CpuCoolingActivity extends AnimatedActivity {

  private ViewGroup contentLayout;
  private ImageView centerImage;
  private ImageView rotateImage;
  private AnimationGroup snowAnimator;
  private SnowView snowView;
  private RelativeLayout adContainer;

  private void startAnimation() {
    // Each spin turns 0 to 360 degrees in 850 ms at a constant rate because of the
    // LinearInterpolator.
    startAnimator(AnimatorBuilder.forView()
        .property(AnimatorBuilder.Property.Rotation)
        .target(rotateImage)
        .duration(850L)
        .interpolator(new LinearInterpolator())
        .repeatCount(3)
        .ofFloat(0F, 360F));
    // snowView exists only once DrawableLoader has delivered the ids; if that has not happened by
    // now, the snow is skipped.
    if (null != snowView) {
      snowView.start();
    }
    // The delay is fixed and not tied to the rotation, so navigation happens at 3200 ms wherever
    // the spin is.
    postToDecor(3200L, new Runnable() {
      @Override public void run() {
        navigateWithFlag(ResultActivity.class, "cpu");
        finish();
      }
    });
  }

  private void initViews() {
    centerImage = (ImageView) findViewById(R.id.iv_cpu_center);
    rotateImage = (ImageView) findViewById(R.id.iv_cpu_rotate);
    contentLayout = (ViewGroup) findViewById(R.id.cl_content);
    adContainer = (RelativeLayout) findViewById(R.id.relative_ad_10);
    DrawableLoader.forContext(this).namedAll("ic_cpu_center", "ic_cpu_rotate", "ic_cpu_snow")
        .intoAll(new DrawableLoader.IdsCallback() {
          @Override public void onIdsReady(int[] ids) {
            centerImage.setImageResource(ids[0]);
            rotateImage.setImageResource(ids[1]);
            // The code relies on ids matching the order of the names passed to namedAll, so index
            // 2 is the snow drawable.
            snowView = new SnowView(contentLayout, ids[2]);
          }
        });
  }

  @Override
  protected void initData() {
    super.initData();
    initPage(BoosterStrings.Labels.getCpuCoolingLabel());
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    if (null != snowView) {
      snowView.stop();
    }
    if (null != snowAnimator) {
      snowAnimator.cancel();
    }
  }

  @Override protected void onPageReady() {
    startAnimation();
  }

  @Override protected void setupLayout() {
    setContentView(R.layout.activity_cpu_cooling_snowing);
  }

  @Override
  protected void initPage() {
    super.initPage();
    initViews();
    NativeAdManager2.getInstance().showSmallNativeAd(this, adContainer);
  }
}
