/*
 * Binds FeedbackActivity's view fields from a root view and clears them again. The one-argument
 * constructor uses the window's decor view as that root. The email and message fields use required
 * lookups, while the search field and its button use optional lookups that may leave them null,
 * matching their @Nullable fields. unbind may run only once: a second call finds target already
 * null and throws IllegalStateException.
 */
package com.allator.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allator.R;

public class FeedbackActivity_ViewBinding implements Unbinder {
  private FeedbackActivity target;

  @UiThread
  public FeedbackActivity_ViewBinding(FeedbackActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
    this.target = target;

    // An optional lookup leaves the field null when the layout has no such view, instead of
    // failing.
    target.editTextSearch = Utils.findOptionalViewAsType(source, R.id.editTextSearch, "field 'editTextSearch'", EditText.class);
    target.editTextEmail = Utils.findRequiredViewAsType(source, R.id.editTextEmail, "field 'editTextEmail'", EditText.class);
    target.editTextMessage = Utils.findRequiredViewAsType(source, R.id.editTextMessage, "field 'editTextMessage'", EditText.class);
    target.buttonSearchIcon = Utils.findOptionalViewAsType(source, R.id.buttonCancel, "field 'buttonSearchIcon'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedbackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call throw.
    this.target = null;

    target.editTextSearch = null;
    target.editTextEmail = null;
    target.editTextMessage = null;
    target.buttonSearchIcon = null;
  }
}
