/*
 * Wires AppManagerActivity's four view fields from the inflated layout and clears them again. The
 * constructor resolves each id as a required view of the stated type, passing the field name for
 * error reporting. unbind drops its own target reference and then nulls all four fields, so a
 * second unbind throws IllegalStateException.
 */
package com.galrelio.booster.smart.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrelio.booster.smart.R;

public class AppManagerActivity_ViewBinding implements Unbinder {
  private AppManagerActivity target;

  public AppManagerActivity_ViewBinding(AppManagerActivity target, View source) {
    this.target = target;

    target.mList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'mList'", RecyclerView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.pb_progress, "field 'mProgress'", ProgressBar.class);
    target.mListContainer = Utils.findRequiredViewAsType(source, R.id.linear_1, "field 'mListContainer'", LinearLayout.class);
    target.mAdContainer = Utils.findRequiredViewAsType(source, R.id.relative_ad_3, "field 'mAdContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    AppManagerActivity target = this.target;
    // target is nulled before the fields, so any repeated call is caught here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mList = null;
    target.mProgress = null;
    target.mListContainer = null;
    target.mAdContainer = null;
  }
}
