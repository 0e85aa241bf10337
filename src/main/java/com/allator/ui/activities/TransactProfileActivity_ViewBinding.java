/*
 * Binds the views of TransactProfileActivity's layout to that activity's fields with ButterKnife,
 * and clears them again on unbind. The constructor runs the view lookups, and unbind() releases
 * them. The binding holds the activity in target until unbind() runs, and unbind() may succeed
 * only once.
 */
package com.allator.ui.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allator.R;

public class TransactProfileActivity_ViewBinding implements Unbinder {
  private TransactProfileActivity target;

  @UiThread
  public TransactProfileActivity_ViewBinding(TransactProfileActivity target) {
    // With no explicit source, the views are looked up from the window's decor view, which covers
    // the whole content the activity set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TransactProfileActivity_ViewBinding(TransactProfileActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails at bind time if the id is absent or the view is not of the
    // given class, so a layout change surfaces here, not later as a null field.
    target.imageViewAvatar = Utils.findRequiredViewAsType(source, R.id.imageViewAvatar, "field 'imageViewAvatar'", ImageView.class);
    target.editTextName = Utils.findRequiredViewAsType(source, R.id.editTextName, "field 'editTextName'", EditText.class);
    target.textViewBalls = Utils.findRequiredViewAsType(source, R.id.textViewBalls, "field 'textViewBalls'", TextView.class);
    target.textViewPhone = Utils.findRequiredViewAsType(source, R.id.textViewPhone, "field 'textViewPhone'", TextView.class);
    target.editTextEmail = Utils.findRequiredViewAsType(source, R.id.editTextEmail, "field 'editTextEmail'", EditText.class);
    target.textViewSex = Utils.findRequiredViewAsType(source, R.id.textViewSex, "field 'textViewSex'", TextView.class);
    // Despite its name, spinnerDate is bound and cast as a TextView, so the layout must give that
    // id a TextView or a subclass.
    target.spinnerDate = Utils.findRequiredViewAsType(source, R.id.spinnerDate, "field 'spinnerDate'", TextView.class);
    target.listViewTransactionMenu = Utils.findRequiredViewAsType(source, R.id.listViewTransactionMenu, "field 'listViewTransactionMenu'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TransactProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a second unbind() call hits the check above and
    // throws rather than nulling fields twice.
    this.target = null;

    target.imageViewAvatar = null;
    target.editTextName = null;
    target.textViewBalls = null;
    target.textViewPhone = null;
    target.editTextEmail = null;
    target.textViewSex = null;
    target.spinnerDate = null;
    target.listViewTransactionMenu = null;
  }
}
