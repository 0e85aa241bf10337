/*
 * Binds this screen's splash, scroll and search views to the fragment fields, and clears them
 * again on unbind.
 */
package com.allator.ui.fragments;

import android.view.View;
import android.widget.ScrollView;
import android.widget.SearchView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allator.R;

public class PlaceCategoryFragment_ViewBinding implements Unbinder {
  private PlaceCategoryFragment target;

  @UiThread
  public PlaceCategoryFragment_ViewBinding(PlaceCategoryFragment target, View source) {
    this.target = target;

    // Each lookup throws if the view is missing from the layout, so the layout must contain all
    // three ids.
    target.splashLayoutBlank = Utils.findRequiredView(source, R.id.splashLayoutBlank, "field 'splashLayoutBlank'");
    target.scrollViewPlaces = Utils.findRequiredViewAsType(source, R.id.scrollViewPlaces, "field 'scrollViewPlaces'", ScrollView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.searchViewPlaces, "field 'searchView'", SearchView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaceCategoryFragment target = this.target;
    // A second unbind throws, so call it once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.splashLayoutBlank = null;
    target.scrollViewPlaces = null;
    target.searchView = null;
  }
}
