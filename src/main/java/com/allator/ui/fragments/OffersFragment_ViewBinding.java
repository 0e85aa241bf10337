/*
 * Wires OffersFragment's annotated view fields to views found by id in the inflated layout, and
 * clears them again. The constructor throws through findRequiredView when an id is missing or the
 * view has the wrong type. unbind nulls every field, so the fragment keeps no view references
 * after its view is destroyed.
 */
package com.allator.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allator.R;

public class OffersFragment_ViewBinding implements Unbinder {
  private OffersFragment target;

  @UiThread
  public OffersFragment_ViewBinding(OffersFragment target, View source) {
    this.target = target;

    // The description string names the field in the exception raised when the view cannot be
    // found.
    target.splashLayoutBlank = Utils.findRequiredView(source, R.id.splashLayoutBlank, "field 'splashLayoutBlank'");
    target.offersView = Utils.findRequiredViewAsType(source, R.id.scrollViewOffers, "field 'offersView'", ScrollView.class);
    target.listView1 = Utils.findRequiredViewAsType(source, R.id.listViewOffers1, "field 'listView1'", LinearLayout.class);
    target.listView2 = Utils.findRequiredViewAsType(source, R.id.listViewOffers2, "field 'listView2'", LinearLayout.class);
    target.layoutPromo = Utils.findRequiredView(source, R.id.layoutPromo, "field 'layoutPromo'");
    target.imageViewPromoImage = Utils.findRequiredViewAsType(source, R.id.imageViewPromoImage, "field 'imageViewPromoImage'", ImageView.class);
    target.textViewPromoTitle = Utils.findRequiredViewAsType(source, R.id.textViewPromoTitle, "field 'textViewPromoTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OffersFragment target = this.target;
    // Calling unbind a second time throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.splashLayoutBlank = null;
    target.offersView = null;
    target.listView1 = null;
    target.listView2 = null;
    target.layoutPromo = null;
    target.imageViewPromoImage = null;
    target.textViewPromoTitle = null;
  }
}
