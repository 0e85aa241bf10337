/*
 * Finds the views that DefaultActivity marks with @BindView under a root view and stores them in
 * its fields; unbind nulls those fields again and may be called only once.
 */
package com.allator.ui.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allator.R;

public class DefaultActivity_ViewBinding implements Unbinder {
  private DefaultActivity target;

  @UiThread
  public DefaultActivity_ViewBinding(DefaultActivity target) {
    // Uses the window's decor view as the root, so the content view must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DefaultActivity_ViewBinding(DefaultActivity target, View source) {
    this.target = target;

    // Each required lookup fails with an error naming the quoted field if the id is absent or the
    // view has the wrong type.
    target.rootLayout = Utils.findRequiredView(source, R.id.rootLayout, "field 'rootLayout'");
    target.textViewBonusCount = Utils.findRequiredViewAsType(source, R.id.textViewBonusCount, "field 'textViewBonusCount'", TextView.class);
    target.layoutMapSearch = Utils.findRequiredView(source, R.id.layoutMapSearch, "field 'layoutMapSearch'");
    target.layoutSearchRoot = Utils.findRequiredView(source, R.id.layoutSearchRoot, "field 'layoutSearchRoot'");
    target.imageButtonSearchMap = Utils.findRequiredView(source, R.id.imageButtonSearchMap, "field 'imageButtonSearchMap'");
    target.imageButtonSearchMapClose = Utils.findRequiredView(source, R.id.imageButtonSearchMapClose, "field 'imageButtonSearchMapClose'");
    target.editTextSearch = Utils.findRequiredViewAsType(source, R.id.editTextSearch, "field 'editTextSearch'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DefaultActivity target = this.target;
    // A second unbind throws, because the line below cleared the target the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootLayout = null;
    target.textViewBonusCount = null;
    target.layoutMapSearch = null;
    target.layoutSearchRoot = null;
    target.imageButtonSearchMap = null;
    target.imageButtonSearchMapClose = null;
    target.editTextSearch = null;
  }
}
