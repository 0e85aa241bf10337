/*
 * Binds ScanActivity's views and click handlers from a root view and clears them again in unbind.
 * Every view is optional except buttonPass, whose absence makes findRequiredView throw; buttonOk
 * gets its handler only when it is found. unbind works once, because it nulls target and throws on
 * a second call.
 */
package com.allator.ui.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allator.R;

public class ScanActivity_ViewBinding implements Unbinder {
  private ScanActivity target;

  private View viewButtonPass;

  private View viewButtonOk;

  @UiThread
  public ScanActivity_ViewBinding(ScanActivity target) {
    // The one-argument form binds against the activity's decor view, so the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScanActivity_ViewBinding(final ScanActivity target, View source) {
    this.target = target;

    View view;
    target.textViewTitle = Utils.findOptionalViewAsType(source, R.id.textViewTitle, "field 'textViewTitle'", TextView.class);
    target.textViewRateTitle = Utils.findOptionalViewAsType(source, R.id.textViewRateTitle, "field 'textViewRateTitle'", TextView.class);
    target.imageViewLogo = Utils.findOptionalViewAsType(source, R.id.imageViewLogo, "field 'imageViewLogo'", ImageView.class);
    target.ratingBarPoll = Utils.findOptionalViewAsType(source, R.id.ratingBarPoll, "field 'ratingBarPoll'", RatingBar.class);
    target.container = source.findViewById(R.id.container);
    target.questLayout = source.findViewById(R.id.questLayout);
    target.editTextComment = Utils.findOptionalViewAsType(source, R.id.editTextComment, "field 'editTextComment'", EditText.class);
    view = Utils.findRequiredView(source, R.id.buttonPass, "method 'passScan'");
    viewButtonPass = view;
    // DebouncingOnClickListener ignores a click that follows one it has just handled, so a double
    // tap does not run passScan or sendQuest twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.passScan();
      }
    });
    view = source.findViewById(R.id.buttonOk);
    if (view != null) {
      viewButtonOk = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.sendQuest();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a second unbind fail at the null check.
    this.target = null;

    target.textViewTitle = null;
    target.textViewRateTitle = null;
    target.imageViewLogo = null;
    target.ratingBarPoll = null;
    target.container = null;
    target.questLayout = null;
    target.editTextComment = null;

    // The listeners are removed so the views stop referencing the activity through their handlers;
    // viewButtonOk is checked because it was bound only when found.
    viewButtonPass.setOnClickListener(null);
    viewButtonPass = null;
    if (viewButtonOk != null) {
      viewButtonOk.setOnClickListener(null);
      viewButtonOk = null;
    }
  }
}
