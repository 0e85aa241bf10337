/*
 * Wires OfferDetailsActivity's four annotated fields to their views by id and routes clicks on
 * routeLayout to routeTo. The one-argument constructor searches the window's decor view. The click
 * view is kept in a field so unbind can detach its listener and drop all references.
 */
package com.allator.ui.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allator.R;
import com.allator.ui.views.TooltipView;

public class OfferDetailsActivity_ViewBinding implements Unbinder {
  private OfferDetailsActivity target;

  /**
   * Holds the routeLayout view so unbind can remove its click listener.
   */
  private View view7f090142;

  @UiThread
  public OfferDetailsActivity_ViewBinding(OfferDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OfferDetailsActivity_ViewBinding(final OfferDetailsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView and findRequiredViewAsType throw when the id is missing or the type
    // differs; the quoted description names the field in that error.
    target.tooltipLayoutMapButton = Utils.findRequiredView(source, R.id.tooltipLayoutMapButton, "field 'tooltipLayoutMapButton'");
    target.tooltipViewMapButton = Utils.findRequiredViewAsType(source, R.id.tooltipViewMapButton, "field 'tooltipViewMapButton'", TooltipView.class);
    target.imageButtonMap = Utils.findRequiredViewAsType(source, R.id.imageButtonMap, "field 'imageButtonMap'", ImageButton.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.imageViewTitle, "field 'toolbarTitle'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.routeLayout, "method 'routeTo'");
    view7f090142 = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so one tap starts routeTo once.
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
    OfferDetailsActivity target = this.target;
    // Calling unbind a second time throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tooltipLayoutMapButton = null;
    target.tooltipViewMapButton = null;
    target.imageButtonMap = null;
    target.toolbarTitle = null;

    view7f090142.setOnClickListener(null);
    view7f090142 = null;
  }
}
