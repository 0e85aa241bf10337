/*
 * Binds listViewOrders in UserServiceOrdersActivity to the view with the same id using
 * ButterKnife, and nulls it on unbind. The lookup fails at bind time if the id is missing or not a
 * ListView, and calling unbind() a second time throws.
 */
package com.allator.ui.activities;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allator.R;

public class UserServiceOrdersActivity_ViewBinding implements Unbinder {
  private UserServiceOrdersActivity target;

  @UiThread
  public UserServiceOrdersActivity_ViewBinding(UserServiceOrdersActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserServiceOrdersActivity_ViewBinding(UserServiceOrdersActivity target, View source) {
    this.target = target;

    target.listViewOrders = Utils.findRequiredViewAsType(source, R.id.listViewOrders, "field 'listViewOrders'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserServiceOrdersActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listViewOrders = null;
  }
}
