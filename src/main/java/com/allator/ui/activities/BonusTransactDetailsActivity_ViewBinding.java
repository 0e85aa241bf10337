/*
 * Connects the routeLayout view in an activity's view tree to routeTo through a debouncing click
 * listener, and keeps that view so unbind can remove the listener. The single-argument constructor
 * searches the whole window's decor view.
 */
package com.allator.ui.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allator.R;

public class BonusTransactDetailsActivity_ViewBinding implements Unbinder {
  private BonusTransactDetailsActivity target;

  private View view7f090142;

  @UiThread
  public BonusTransactDetailsActivity_ViewBinding(BonusTransactDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BonusTransactDetailsActivity_ViewBinding(final BonusTransactDetailsActivity target,
      View source) {
    this.target = target;

    View view;
    // Throws if the layout has no routeLayout view; the description string names the method in
    // that error.
    view = Utils.findRequiredView(source, R.id.routeLayout, "method 'routeTo'");
    view7f090142 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.routeTo();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // unbind may run only once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f090142.setOnClickListener(null);
    view7f090142 = null;
  }
}
