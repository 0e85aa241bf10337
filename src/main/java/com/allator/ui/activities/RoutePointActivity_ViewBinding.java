/*
 * Assigns RoutePointActivity.layoutSearch from the view with id layoutSearch, looked up in the
 * window's decor view by default, and clears that field in unbind. unbind works only once; a
 * second call throws because target is already null.
 */
package com.allator.ui.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allator.R;

public class RoutePointActivity_ViewBinding implements Unbinder {
  private RoutePointActivity target;

  @UiThread
  public RoutePointActivity_ViewBinding(RoutePointActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RoutePointActivity_ViewBinding(RoutePointActivity target, View source) {
    this.target = target;

    target.layoutSearch = Utils.findRequiredView(source, R.id.layoutSearch, "field 'layoutSearch'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RoutePointActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutSearch = null;
  }
}
