/*
 * Binds the views of a CinemaDetailsActivity layout into the activity's fields, connects the play
 * button's click to target.play(), and undoes both in unbind. The constructor finds every view by
 * id under one root view and writes it straight onto the target. The play button view is also kept
 * in view7f0900ab, because unbind clears target.imageButtonPlay before it detaches the listener.
 * unbind may run only once after construction; a second call throws IllegalStateException.
 */
package com.allator.ui.activities;

import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allator.R;
import com.allator.ui.views.TooltipView;

public class CinemaDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; null here means the bindings were already cleared.
   */
  private CinemaDetailsActivity target;

  /**
   * Kept apart from target.imageButtonPlay so unbind can still reach the button to remove its
   * click listener after that field is nulled.
   */
  private View view7f0900ab;

  @UiThread
  public CinemaDetailsActivity_ViewBinding(CinemaDetailsActivity target) {
    // Uses the window's decor view as the root, so any view in the activity's window can be found;
    // the content view must already be set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CinemaDetailsActivity_ViewBinding(final CinemaDetailsActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an error naming the quoted field if the id is absent or the
    // view has the wrong type.
    target.planLayout = Utils.findRequiredViewAsType(source, R.id.planLayout, "field 'planLayout'", GridLayout.class);
    target.imageViewTitle = Utils.findRequiredViewAsType(source, R.id.imageViewTitle, "field 'imageViewTitle'", ImageView.class);
    // The field textViewTitle is filled from the id textViewOfferTitle, not from an id matching
    // its name.
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textViewOfferTitle, "field 'textViewTitle'", TextView.class);
    target.textViewInfo = Utils.findRequiredViewAsType(source, R.id.textViewInfo, "field 'textViewInfo'", TextView.class);
    target.textSpinnerDay = Utils.findRequiredViewAsType(source, R.id.textSpinnerDay, "field 'textSpinnerDay'", TextView.class);
    target.imageButtonMap = Utils.findRequiredView(source, R.id.imageButtonMap, "field 'imageButtonMap'");
    target.tooltipLayoutMapButton = Utils.findRequiredView(source, R.id.tooltipLayoutMapButton, "field 'tooltipLayoutMapButton'");
    target.tooltipViewMapButton = Utils.findRequiredViewAsType(source, R.id.tooltipViewMapButton, "field 'tooltipViewMapButton'", TooltipView.class);
    target.youtubeView = Utils.findRequiredView(source, R.id.youtubeView, "field 'youtubeView'");
    target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", VideoView.class);
    target.textViewBuyTicket = Utils.findRequiredViewAsType(source, R.id.textViewBuyTicket, "field 'textViewBuyTicket'", TextView.class);
    target.layoutSchedule = Utils.findRequiredView(source, R.id.layoutSchedule, "field 'layoutSchedule'");
    target.layoutSeans = Utils.findRequiredView(source, R.id.layoutSeans, "field 'layoutSeans'");
    target.listViewSeans = Utils.findRequiredViewAsType(source, R.id.listViewSeans, "field 'listViewSeans'", ListView.class);
    target.textViewPlanTitle = Utils.findRequiredViewAsType(source, R.id.textViewPlanTitle, "field 'textViewPlanTitle'", TextView.class);
    target.videoViewContainer = Utils.findRequiredView(source, R.id.videoViewContainer, "field 'videoViewContainer'");
    // The play button is looked up once and used both as the typed field and as the host of the
    // click listener.
    view = Utils.findRequiredView(source, R.id.imageButtonPlay, "field 'imageButtonPlay' and method 'play'");
    target.imageButtonPlay = Utils.castView(view, R.id.imageButtonPlay, "field 'imageButtonPlay'", ImageButton.class);
    view7f0900ab = view;
    // The debouncing listener drops a repeat click that comes before the next frame, so a quick
    // double tap calls play() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.play();
      }
    });
    target.imageViewPreview = Utils.findRequiredViewAsType(source, R.id.imageViewPreview, "field 'imageViewPreview'", ImageView.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CinemaDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first makes any later unbind call hit the guard above.
    this.target = null;

    target.planLayout = null;
    target.imageViewTitle = null;
    target.textViewTitle = null;
    target.textViewInfo = null;
    target.textSpinnerDay = null;
    target.imageButtonMap = null;
    target.tooltipLayoutMapButton = null;
    target.tooltipViewMapButton = null;
    target.youtubeView = null;
    target.videoView = null;
    target.textViewBuyTicket = null;
    target.layoutSchedule = null;
    target.layoutSeans = null;
    target.listViewSeans = null;
    target.textViewPlanTitle = null;
    target.videoViewContainer = null;
    target.imageButtonPlay = null;
    target.imageViewPreview = null;
    target.divider = null;

    // The listener is removed through the saved view because target.imageButtonPlay was nulled
    // above.
    view7f0900ab.setOnClickListener(null);
    view7f0900ab = null;
  }
}
