/*
 * Binds the calculator row's views onto an IconViewHolder's fields by id and fills its title array
 * from a string-array resource. Each view lookup is required, so a missing or wrongly typed view
 * fails during construction. unbind clears the view fields and works only once; a second call
 * throws IllegalStateException.
 */
package com.allator.ui.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allator.R;

public class CalcAdapter$IconViewHolder_ViewBinding implements Unbinder {
  private CalcAdapter.IconViewHolder target;

  @UiThread
  public CalcAdapter$IconViewHolder_ViewBinding(CalcAdapter.IconViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not of the given class. The
    // quoted field name appears in that error message.
    target.imageViewCalcImage = Utils.findRequiredViewAsType(source, R.id.imageViewCalcImage, "field 'imageViewCalcImage'", ImageView.class);
    target.textViewItemTitle = Utils.findRequiredViewAsType(source, R.id.textViewItemTitle, "field 'textViewItemTitle'", TextView.class);
    target.textViewItemSum = Utils.findRequiredViewAsType(source, R.id.textViewItemSum, "field 'textViewItemSum'", TextView.class);
    target.textViewLabel = Utils.findRequiredViewAsType(source, R.id.textViewLabel, "field 'textViewLabel'", TextView.class);
    target.seekBarItem = Utils.findRequiredViewAsType(source, R.id.seekBarItem, "field 'seekBarItem'", SeekBar.class);
    // The string array is read from the resources of the source view's context, not looked up as a
    // view.
    Context context = source.getContext();
    target.items = context.getResources().getStringArray(R.array.calc_items);
  }

  @Override
  @CallSuper
  public void unbind() {
    CalcAdapter.IconViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is nulled before its fields are cleared, so a repeat call hits the check above.
    this.target = null;

    // Only view references are cleared here; the items array stays on the holder.
    target.imageViewCalcImage = null;
    target.textViewItemTitle = null;
    target.textViewItemSum = null;
    target.textViewLabel = null;
    target.seekBarItem = null;
  }
}
