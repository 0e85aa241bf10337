/*
 * Binds the fragment's blank splash view by id when constructed, and throws if that view is
 * missing. unbind clears the reference and can run only once; a second call throws
 * IllegalStateException because the target is already null.
 */
package com.allator.ui.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allator.R;

public class BonusesFragment_ViewBinding implements Unbinder {
  private BonusesFragment target;

  @UiThread
  public BonusesFragment_ViewBinding(BonusesFragment target, View source) {
    this.target = target;

    target.splashLayoutBlank = Utils.findRequiredView(source, R.id.splashLayoutBlank, "field 'splashLayoutBlank'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BonusesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.splashLayoutBlank = null;
  }
}
