/*
 * Connects QRActivityEnter to its layout. The constructor looks up the views in a source view, the
 * window's decor view by default. It stores the scan image into the activity and attaches
 * debounced click listeners that call startScan and passScan. unbind reverses all of this and may
 * run only once.
 */
package com.allator.ui.activities;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allator.R;

public class QRActivityEnter_ViewBinding implements Unbinder {
  private QRActivityEnter target;

  private View viewButtonScan;

  private View viewButtonPassScan;

  @UiThread
  public QRActivityEnter_ViewBinding(QRActivityEnter target) {
    // The decor view holds the layout only after setContentView, so binding must come after it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QRActivityEnter_ViewBinding(final QRActivityEnter target, View source) {
    this.target = target;

    View view;
    target.imageViewScan = Utils.findRequiredViewAsType(source, R.id.imageViewScan, "field 'imageViewScan'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.buttonScan, "method 'startScan'");
    viewButtonScan = view;
    // The debouncing listener filters rapid repeated taps, so the scan screen is not started
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startScan();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonPassScan, "method 'passScan'");
    viewButtonPassScan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.passScan();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    QRActivityEnter target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewScan = null;

    // Listeners are removed and the view references dropped, so the activity is no longer
    // reachable from them.
    viewButtonScan.setOnClickListener(null);
    viewButtonScan = null;
    viewButtonPassScan.setOnClickListener(null);
    viewButtonPassScan = null;
  }
}
