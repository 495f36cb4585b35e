/*
 * Gives pages a fixed creation order and an optional bound CleanService. setupLayout must set the
 * content view before ButterKnife binds fields to it. initData runs before initPage, so views
 * looked up in initData are ready when initPage runs. bindCleanService connects with
 * BIND_AUTO_CREATE and keeps the service for getCleanService.
 */
package com.galrelio.booster.smart.base;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.demo.cleanlib.service.CleanService;

/**
 * Lays out the page, binds its views, then runs initData and initPage. Pages that need the clean
 * service bind it with bindCleanService; it is unbound when the page is destroyed.
 */
public abstract class BaseActivity extends AppCompatActivity {

  /**
   * Null until the connection reports the service, and null again after a disconnect.
   */
  private CleanService cleanService;
  private ServiceConnection connection;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setupLayout();
    ButterKnife.bind(this);
    initData();
    initPage();
  }

  protected abstract void setupLayout();

  protected abstract void initData();

  protected abstract void initPage();

  /**
   * onCreate never calls this overload; a subclass calls it itself to set the title.
   */
  protected void initPage(String title) {
    setTitle(title);
  }

  protected Activity getActivity() {
    return this;
  }

  /**
   * Runs onBound once the clean service is connected.
   */
  protected void bindCleanService(final Runnable onBound) {
    connection = new ServiceConnection() {
      @Override public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast works because CleanService returns its own in-process CleanBinder.
        cleanService = ((CleanService.CleanBinder) service).getService();
        onBound.run();
      }

      @Override public void onServiceDisconnected(ComponentName name) {
        cleanService = null;
      }
    };
    bindService(new Intent(this, CleanService.class), connection, Context.BIND_AUTO_CREATE);
  }

  protected CleanService getCleanService() {
    return cleanService;
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Only pages that called bindCleanService have a connection to unbind.
    if (connection != null) {
      unbindService(connection);
    }
  }
}
