/*
 * Binds the single rootLayout container of PlaceOffersActivity, found in the given root view, and
 * clears it again on unbind().
 */
package com.allator.ui.activities;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allator.R;

public class PlaceOffersActivity_ViewBinding implements Unbinder {
    private PlaceOffersActivity target;

    @UiThread
    public PlaceOffersActivity_ViewBinding(PlaceOffersActivity target) {
        // Looks the view up in the window's decor view, so setContentView must run before binding.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PlaceOffersActivity_ViewBinding(PlaceOffersActivity target, View source) {
        this.target = target;

        target.rootLayout = Utils.findRequiredViewAsType(source, R.id.rootLayout,
                "field 'rootLayout'", ViewGroup.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PlaceOffersActivity target = this.target;
        // Calling unbind() twice throws, because the target is nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rootLayout = null;
    }
}
