/*
 * Reads the flag extra that AnimatedActivity.navigateWithFlag sets and shows the status text that
 * matches it.
 */
package com.galrelio.booster.smart.activity;

import android.widget.TextView;

import com.galrelio.booster.smart.R;
import com.galrelio.booster.smart.base.AnimatedActivity;
import com.galrelio.booster.smart.base.BaseActivity;
import com.galrelio.booster.smart.xcsad.BoosterStrings;

/**
 * Shows the status message for the flag the previous page finished with.
 */
public class ResultActivity extends BaseActivity {

  private TextView resultText;

  @Override protected void setupLayout() {
    setContentView(R.layout.activity_result);
  }

  @Override protected void initData() {
    // Looked up here because BaseActivity runs initData before initPage, which uses this field.
    resultText = (TextView) findViewById(R.id.tv_result);
  }

  @Override protected void initPage() {
    String flag = getIntent().getStringExtra(AnimatedActivity.EXTRA_FLAG);
    // Calling equals on the literal keeps a missing flag null-safe. A null or unknown flag leaves
    // the text as the layout defines it.
    if ("junk".equals(flag)) {
      resultText.setText(BoosterStrings.StatusMessages.getVeryCleanMessage());
    } else if ("cpu".equals(flag)) {
      resultText.setText(BoosterStrings.StatusMessages.getColdMessage());
    } else if ("memory".equals(flag)) {
      resultText.setText(BoosterStrings.StatusMessages.getFastMessage());
    }
  }
}
