/*
 * Wires PhotoRecognizeResActivity's six annotated views by id and attaches confirmData to the sum,
 * date and place check boxes. The one-argument constructor uses the window's decor view as the
 * search root. The three check box views are held in fields so unbind can remove their listeners
 * and clear every reference.
 */
package com.allator.ui.activities;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allator.R;

public class PhotoRecognizeResActivity_ViewBinding implements Unbinder {
  private PhotoRecognizeResActivity target;

  /**
   * Holds checkBoxSum, as assigned in the constructor.
   */
  private View view7f090053;

  /**
   * Holds checkBoxDate.
   */
  private View view7f090051;

  /**
   * Holds checkBoxPlace.
   */
  private View view7f090052;

  @UiThread
  public PhotoRecognizeResActivity_ViewBinding(PhotoRecognizeResActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhotoRecognizeResActivity_ViewBinding(final PhotoRecognizeResActivity target,
      View source) {
    this.target = target;

    View view;
    target.textViewSum = Utils.findRequiredViewAsType(source, R.id.textViewSum, "field 'textViewSum'", TextView.class);
    target.textViewPlace = Utils.findRequiredViewAsType(source, R.id.textViewPlace, "field 'textViewPlace'", TextView.class);
    target.textViewDate = Utils.findRequiredViewAsType(source, R.id.textViewDate, "field 'textViewDate'", TextView.class);
    target.viewSum = Utils.findRequiredView(source, R.id.viewSum, "field 'viewSum'");
    target.viewPlace = Utils.findRequiredView(source, R.id.viewPlace, "field 'viewPlace'");
    target.viewDate = Utils.findRequiredView(source, R.id.viewDate, "field 'viewDate'");
    // All three listeners pass the clicked view p0 through, so confirmData can switch on its id to
    // pick the conf flag.
    view = Utils.findRequiredView(source, R.id.checkBoxSum, "method 'confirmData'");
    view7f090053 = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not flip a flag
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmData(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.checkBoxDate, "method 'confirmData'");
    view7f090051 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmData(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.checkBoxPlace, "method 'confirmData'");
    view7f090052 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmData(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoRecognizeResActivity target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewSum = null;
    target.textViewPlace = null;
    target.textViewDate = null;
    target.viewSum = null;
    target.viewPlace = null;
    target.viewDate = null;

    // Removing each listener before dropping the view stops later clicks from reaching the
    // released activity.
    view7f090053.setOnClickListener(null);
    view7f090053 = null;
    view7f090051.setOnClickListener(null);
    view7f090051 = null;
    view7f090052.setOnClickListener(null);
    view7f090052 = null;
  }
}
