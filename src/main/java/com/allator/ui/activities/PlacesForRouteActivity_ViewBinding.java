/*
 * Binds the search panel view of PlacesForRouteActivity from a root view and releases it on
 * unbind().
 */
package com.allator.ui.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allator.R;

public class PlacesForRouteActivity_ViewBinding implements Unbinder {
    private PlacesForRouteActivity target;

    @UiThread
    public PlacesForRouteActivity_ViewBinding(PlacesForRouteActivity target) {
        // Uses the decor view as the root, so binding must follow setContentView.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PlacesForRouteActivity_ViewBinding(PlacesForRouteActivity target, View source) {
        this.target = target;

        // Throws an error naming layoutSearch if the layout has no view with this id.
        target.layoutSearch = Utils.findRequiredView(source, R.id.layoutSearch,
                "field 'layoutSearch'");
    }

    @Override
    @CallSuper
    public void unbind() {
        PlacesForRouteActivity target = this.target;
        // A repeated unbind() throws, because the target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layoutSearch = null;
    }
}
