/*
 * Connects PlaceDetailsActivity to its layout with ButterKnife. The constructor looks up four text
 * views and three buttons in a root view and writes the views into the activity's fields. It wires
 * each button to an activity method through a debouncing click listener and copies eight string
 * resources into the activity. unbind() reverses the view work by nulling the fields and detaching
 * the listeners, and it may run only once per binding.
 */
package com.allator.ui.activities;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allator.R;

public class PlaceDetailsActivity_ViewBinding implements Unbinder {
    /**
     * Held only until unbind(); null afterwards marks the binding as cleared.
     */
    private PlaceDetailsActivity target;

    /**
     * The button views are kept so unbind() can remove their listeners.
     */
    private View viewRouteTo;
    private View viewCall;
    private View viewWeb;

    @UiThread
    public PlaceDetailsActivity_ViewBinding(PlaceDetailsActivity target) {
        // Looks views up in the window's decor view, so the layout must already be set with
        // setContentView.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PlaceDetailsActivity_ViewBinding(final PlaceDetailsActivity target, View source) {
        this.target = target;

        // Each required lookup throws an exception naming the quoted field or method if the id is
        // missing or the view has another type.
        target.textViewPlacePresents = Utils.findRequiredViewAsType(source, R.id.textViewPlacePresents,
                "field 'textViewPlacePresents'", TextView.class);
        target.textViewPlaceOffers = Utils.findRequiredViewAsType(source, R.id.textViewPlaceOffers,
                "field 'textViewPlaceOffers'", TextView.class);
        target.textViewSetRate = Utils.findRequiredViewAsType(source, R.id.textViewSetRate, "field 'textViewSetRate'",
                TextView.class);
        target.textViewAboutTitle = Utils.findRequiredViewAsType(source, R.id.textViewAboutTitle, "field 'textViewAboutTitle'", TextView.class);
        viewRouteTo = Utils.findRequiredView(source, R.id.btnRouteTo, "method 'routeTo'");
        // The debouncing listener drops repeat taps that arrive before the main thread re-enables
        // it, so a quick double tap calls routeTo() only once.
        viewRouteTo.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.routeTo();
            }
        });

        viewCall = Utils.findRequiredView(source, R.id.btnCall, "method 'call'");
        viewCall.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.call();
            }
        });

        viewWeb = Utils.findRequiredView(source, R.id.btnWeb, "method 'openSite'");
        viewWeb.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openSite();
            }
        });

        // Both the place and the restaurant variant of each label are read through the source
        // view's context, and unbind() leaves these strings in place.
        Resources res = source.getContext().getResources();
        target.placePresents = res.getString(R.string.place_presents);
        target.restaurantPresents = res.getString(R.string.restaurant_presents);
        target.placeOffers = res.getString(R.string.place_offers);
        target.restaurantOffers = res.getString(R.string.restaurant_offers);
        target.placeRate = res.getString(R.string.set_rate);
        target.restaurantRate = res.getString(R.string.set_restaurant_rate);
        target.restaurantAbout = res.getString(R.string.restaurant_about);
        target.placeAbout = res.getString(R.string.place_about);
    }

    @Override
    @CallSuper
    public void unbind() {
        PlaceDetailsActivity target = this.target;
        // A second unbind() throws instead of touching views that were already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textViewPlacePresents = null;
        target.textViewPlaceOffers = null;
        target.textViewSetRate = null;
        target.textViewAboutTitle = null;


        viewRouteTo.setOnClickListener(null);
        viewRouteTo = null;
        viewCall.setOnClickListener(null);
        viewCall = null;
        viewWeb.setOnClickListener(null);
        viewWeb = null;
    }
}
