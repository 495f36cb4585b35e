/*
 * Home page of the app. BaseActivity calls setupLayout, initData and initPage in that order, so
 * the ad preload starts before the four buttons are wired. Each button takes its label from
 * BoosterStrings and opens its own page class.
 */
package com.galrelio.booster.smart;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.galrelio.booster.smart.activity.AppManagerActivity;
import com.galrelio.booster.smart.activity.CpuCoolingActivity;
import com.galrelio.booster.smart.activity.JunkCleanActivity;
import com.galrelio.booster.smart.activity.MemoryBoosterActivity;
import com.galrelio.booster.smart.base.BaseActivity;
import com.galrelio.booster.smart.xcsad.BoosterStrings;
import com.meltavik.smart.libs.grhty.ads.AdDispatcher;

/**
 * The main menu: one entry per tool, each opening its page.
 */
public class MainActivity extends BaseActivity {

  @Override protected void setupLayout() {
    setContentView(R.layout.activity_main);
  }

  @Override protected void initData() {
    // Preloads the ads that the pages' ad slots show.
    AdDispatcher.getInstance().initAds(this);
  }

  @Override protected void initPage() {
    bindEntry(R.id.btn_cpu_cooling, BoosterStrings.Labels.getCpuCoolingLabel(),
        CpuCoolingActivity.class);
    bindEntry(R.id.btn_app_manager, BoosterStrings.Labels.getAppManagerLabel(),
        AppManagerActivity.class);
    bindEntry(R.id.btn_memory_booster, BoosterStrings.Labels.getMemoryBoosterLabel(),
        MemoryBoosterActivity.class);
    bindEntry(R.id.btn_junk_clean, BoosterStrings.Labels.getJunkCleanLabel(),
        JunkCleanActivity.class);
  }

  /**
   * Finds the button by id, sets its label and makes a click start the given activity. page is
   * final so the click listener can read it.
   */
  private void bindEntry(int id, String label, final Class<?> page) {
    Button entry = (Button) findViewById(id);
    entry.setText(label);
    entry.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // MainActivity.this is needed here, since plain this would be the listener.
        startActivity(new Intent(MainActivity.this, page));
      }
    });
  }
}
