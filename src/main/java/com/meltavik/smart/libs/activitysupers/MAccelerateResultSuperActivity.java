package com.meltavik.smart.libs.activitysupers;

import android.support.v7.app.AppCompatActivity;

/**
 * A result page that InterstitialAdManager starts again after an interstitial shown over it.
 */
public class MAccelerateResultSuperActivity extends AppCompatActivity {
}
