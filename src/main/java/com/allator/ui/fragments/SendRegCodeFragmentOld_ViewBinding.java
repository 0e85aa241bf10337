/*
 * ButterKnife binding for SendRegCodeFragmentOld. The constructor fills the fragment's view fields
 * from the inflated layout and routes clicks on the agreement view to onClickEula, and unbind
 * clears both again.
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

public class SendRegCodeFragmentOld_ViewBinding implements Unbinder {
  private SendRegCodeFragmentOld target;

  private View cbConfirmEulaView;

  @UiThread
  public SendRegCodeFragmentOld_ViewBinding(final SendRegCodeFragmentOld target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout, and puts this description in
    // its message.
    view = Utils.findRequiredView(source, R.id.cbConfirmEula, "field 'cbConfirmEula' and method 'onClickEula'");
    target.cbConfirmEula = view;
    cbConfirmEulaView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession.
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
    SendRegCodeFragmentOld target = this.target;
    // A second unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cbConfirmEula = null;
    target.textViewEula = null;

    cbConfirmEulaView.setOnClickListener(null);
    cbConfirmEulaView = null;
  }
}
