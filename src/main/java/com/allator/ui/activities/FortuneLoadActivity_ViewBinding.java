/*
 * Butter Knife binding for FortuneLoadActivity. The constructor finds the FortuneWheelView in the
 * given root view and stores it on the activity. unbind clears that field and the stored target,
 * so a second unbind call throws.
 */
package com.allator.ui.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allator.R;
import com.allator.ui.views.FortuneWheelView;

public class FortuneLoadActivity_ViewBinding implements Unbinder {
  private FortuneLoadActivity target;

  @UiThread
  public FortuneLoadActivity_ViewBinding(FortuneLoadActivity target) {
    // The window's decor view is used as the root, so the content view must already be set or the
    // required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FortuneLoadActivity_ViewBinding(FortuneLoadActivity target, View source) {
    this.target = target;

    target.imageViewFortuneWheel = Utils.findRequiredViewAsType(source, R.id.imageViewFortuneWheel, "field 'imageViewFortuneWheel'", FortuneWheelView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FortuneLoadActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewFortuneWheel = null;
  }
}
