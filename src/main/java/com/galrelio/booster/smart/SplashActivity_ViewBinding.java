/*
 * Wires SplashActivity's content field to the cl_content view, looked up as a required ViewGroup,
 * and clears it again on unbind. Because target is nulled on the first unbind, a second call
 * throws IllegalStateException.
 */
package com.galrelio.booster.smart;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.mContent = Utils.findRequiredViewAsType(source, R.id.cl_content, "field 'mContent'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContent = null;
  }
}
