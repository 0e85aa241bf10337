/*
 * Binds the tutorial activity's pager view to its viewPager field and clears the field again on
 * unbind. An unbind call nulls the target, so a second unbind throws.
 */
package com.allator.ui.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allator.R;

public class TutorialActivity_ViewBinding implements Unbinder {
  private TutorialActivity target;

  @UiThread
  public TutorialActivity_ViewBinding(TutorialActivity target) {
    // With no source view, the search starts at the window's decor view, so the activity's content
    // view must already be set or the required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TutorialActivity_ViewBinding(TutorialActivity target, View source) {
    this.target = target;

    // The lookup is required, so a layout without the pager view throws here instead of leaving
    // the field null.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TutorialActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
  }
}
