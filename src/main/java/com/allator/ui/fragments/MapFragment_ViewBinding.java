/*
 * Binds MapFragment's views by id and wires its map buttons through ButterKnife's
 * DebouncingOnClickListener, which filters repeated clicks. The map-code text view and the bubble
 * button may be missing. The other text views and the route, zoom-in and zoom-out buttons are
 * required. unbind nulls every bound field, detaches each click listener it set, and throws if
 * called a second time.
 */
package com.allator.ui.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allator.R;

public class MapFragment_ViewBinding implements Unbinder {
  private MapFragment target;

  private View fabBubbleClick;
  private View fabRouteClick;
  private View fabZoomInClick;
  private View fabZoomOutClick;

  @UiThread
  public MapFragment_ViewBinding(final MapFragment target, View source) {
    this.target = target;

    // An optional lookup yields null instead of throwing when the layout has no such view.
    target.textViewMapcode = Utils.findOptionalViewAsType(source, R.id.textViewMapcode, "field 'textViewMapcode'", TextView.class);
    // Each required lookup throws IllegalStateException naming the field if the view is absent.
    target.placeSlidingView = Utils.findRequiredView(source, R.id.slidingRoot, "field 'placeSlidingView'");
    target.textViewFrom = Utils.findRequiredView(source, R.id.textViewFrom, "field 'textViewFrom'");
    target.textViewTo = Utils.findRequiredView(source, R.id.textViewTo, "field 'textViewTo'");
    target.textViewPlaceTitle = Utils.findRequiredViewAsType(source, R.id.textViewPlaceTitle, "field 'textViewPlaceTitle'", TextView.class);
    target.textViewPlaceCategory = Utils.findRequiredViewAsType(source, R.id.textViewPlaceCategory, "field 'textViewPlaceCategory'", TextView.class);
    target.textViewWorkTime = Utils.findRequiredViewAsType(source, R.id.textViewWorkTime, "field 'textViewWorkTime'", TextView.class);
    View view;
    view = source.findViewById(R.id.fabBubble);
    // fabBubble is assigned even when null; the click handler that calls showOffers with the
    // tapped view is attached only if the view exists.
    target.fabBubble = view;
    if (view != null) {
      fabBubbleClick = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.showOffers(p0);
        }
      });
    }
    // The description names the handler method so a missing view produces a readable error.
    view = Utils.findRequiredView(source, R.id.fabRoute, "method 'onRouteFabClick'");
    fabRouteClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRouteFabClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fabZoomIn, "method 'zoomIn'");
    fabZoomInClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.zoomIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.fabZoomOut, "method 'zoomOut'");
    fabZoomOutClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.zoomOut();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MapFragment target = this.target;
    // Setting target to null right after this check makes a second unbind fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewMapcode = null;
    target.placeSlidingView = null;
    target.textViewFrom = null;
    target.textViewTo = null;
    target.textViewPlaceTitle = null;
    target.textViewPlaceCategory = null;
    target.textViewWorkTime = null;
    target.fabBubble = null;

    // The bubble needs a null check because it may never have been bound. The other three buttons
    // came from required lookups and are always set.
    if (fabBubbleClick != null) {
      fabBubbleClick.setOnClickListener(null);
      fabBubbleClick = null;
    }
    fabRouteClick.setOnClickListener(null);
    fabRouteClick = null;
    fabZoomInClick.setOnClickListener(null);
    fabZoomInClick = null;
    fabZoomOutClick.setOnClickListener(null);
    fabZoomOutClick = null;
  }
}
