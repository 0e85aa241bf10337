/*
 * Attaches BonusDetailsActivity's bound view fields and its routeTo click handler to views found
 * in the activity's window, and releases them all in unbind().
 */
package com.allator.ui.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allator.R;
import com.allator.ui.views.TooltipView;

public class BonusDetailsActivity_ViewBinding implements Unbinder {
  private BonusDetailsActivity target;

  /**
   * Kept so unbind() can remove the click listener it set.
   */
  private View routeLayout;

  @UiThread
  public BonusDetailsActivity_ViewBinding(BonusDetailsActivity target) {
    // Uses the window's decor view as the root for all lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BonusDetailsActivity_ViewBinding(final BonusDetailsActivity target, View source) {
    this.target = target;

    // Each findRequired call throws with the quoted field or method name when the id is missing
    // from the layout.
    target.tooltipLayoutMapButton = Utils.findRequiredView(source, R.id.tooltipLayoutMapButton, "field 'tooltipLayoutMapButton'");
    target.tooltipViewMapButton = Utils.findRequiredViewAsType(source, R.id.tooltipViewMapButton, "field 'tooltipViewMapButton'", TooltipView.class);
    target.imageButtonMap = Utils.findRequiredViewAsType(source, R.id.imageButtonMap, "field 'imageButtonMap'", ImageButton.class);
    target.payButton = Utils.findRequiredView(source, R.id.pay, "field 'payButton'");
    target.textViewOpTitle = Utils.findRequiredViewAsType(source, R.id.textViewOpTitle, "field 'textViewOpTitle'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.routeLayout, "method 'routeTo'");
    routeLayout = view;
    // The debouncing listener ignores taps that arrive in quick succession before forwarding to
    // routeTo().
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
    BonusDetailsActivity target = this.target;
    // A second unbind() call throws because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tooltipLayoutMapButton = null;
    target.tooltipViewMapButton = null;
    target.imageButtonMap = null;
    target.payButton = null;
    target.textViewOpTitle = null;

    routeLayout.setOnClickListener(null);
    routeLayout = null;
  }
}
