/*
 * Binds PlaceBonusActivity's rootLayout field to the view with id rootLayout, looked up in the
 * given source view or the activity's decor view. It clears the field again on unbind, which may
 * run only once.
 */
package com.allator.ui.activities;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allator.R;

public class PlaceBonusActivity_ViewBinding implements Unbinder {
  private PlaceBonusActivity target;

  @UiThread
  public PlaceBonusActivity_ViewBinding(PlaceBonusActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlaceBonusActivity_ViewBinding(PlaceBonusActivity target, View source) {
    this.target = target;

    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.rootLayout, "field 'rootLayout'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaceBonusActivity target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootLayout = null;
  }
}
