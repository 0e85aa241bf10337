/*
 * ButterKnife binding for SendRegCodeFragment. The constructor assigns the password field, the
 * agreement view and the rules label from the inflated layout, and sends agreement clicks to
 * onClickEula. unbind reverses all of it.
 */
package com.allator.ui.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allator.R;

public class SendRegCodeFragment_ViewBinding implements Unbinder {
  private SendRegCodeFragment target;

  private View cbConfirmEulaView;

  @UiThread
  public SendRegCodeFragment_ViewBinding(final SendRegCodeFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws when its id is missing, so the layout must contain all three views.
    target.editTextPassword = Utils.findRequiredViewAsType(source, R.id.editTextPassword, "field 'editTextPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.cbConfirmEula, "field 'cbConfirmEula' and method 'onClickEula'");
    target.cbConfirmEula = view;
    cbConfirmEulaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEula();
      }
    });
    target.textViewEula = Utils.findRequiredViewAsType(source, R.id.textViewEula, "field 'textViewEula'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SendRegCodeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail with the exception above.
    this.target = null;

    target.editTextPassword = null;
    target.cbConfirmEula = null;
    target.textViewEula = null;

    // Removing the listener stops a click on a retained view from reaching the unbound fragment.
    cbConfirmEulaView.setOnClickListener(null);
    cbConfirmEulaView = null;
  }
}
