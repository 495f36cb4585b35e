/*
 * Shows a splash screen, then opens MainActivity. After binding the content view, it asks
 * DrawableLoader to resolve the drawable named "splash" and sets it as the background in a
 * callback. A runnable posted 2000 ms later on the decor view then starts MainActivity and
 * finishes this activity, so Back does not return to it.
 */
package com.galrelio.booster.smart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrelio.booster.smart.resources.DrawableLoader;

public class SplashActivity extends AppCompatActivity {

  @BindView(R.id.cl_content)
  ViewGroup mContent;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    ButterKnife.bind(this);
    DrawableLoader.forContext(this).named("splash").into(new DrawableLoader.IdCallback() {
      @Override public void onIdReady(int id) {
        mContent.setBackgroundResource(id);
      }
    });
    getWindow().getDecorView().postDelayed(new Runnable() {
      @Override public void run() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
      }
    }, 2000L);
  }
}
