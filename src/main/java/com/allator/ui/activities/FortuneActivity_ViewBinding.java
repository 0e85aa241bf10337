/*
 * Binds FortuneActivity's title field and routes clicks on buttonGetGift to getBonus. The click
 * goes through a DebouncingOnClickListener, which drops repeated clicks arriving before the
 * previous one has been handled, so getBonus will not start the next screen twice from a double
 * tap. unbind clears the field, detaches the listener and throws if it is called a second time.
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

public class FortuneActivity_ViewBinding implements Unbinder {
  private FortuneActivity target;

  /**
   * Keeps the clicked view so unbind can remove its listener.
   */
  private View view7f090037;

  @UiThread
  public FortuneActivity_ViewBinding(FortuneActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FortuneActivity_ViewBinding(final FortuneActivity target, View source) {
    this.target = target;

    View view;
    target.textViewGiftTitle = Utils.findRequiredViewAsType(source, R.id.textViewGiftTitle, "field 'textViewGiftTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.buttonGetGift, "method 'getBonus'");
    view7f090037 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getBonus();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FortuneActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewGiftTitle = null;

    // Detaching the listener stops later clicks from reaching the released activity.
    view7f090037.setOnClickListener(null);
    view7f090037 = null;
  }
}
