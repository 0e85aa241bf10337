/*
 * Binds PhotoTutorialActivity's ButterKnife fields. The constructor looks up each view in the
 * source view, leaving a field null when the layout lacks that view, and wires the send-poll
 * button to sendQuest. unbind clears every field and the button's listener.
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

public class PhotoTutorialActivity_ViewBinding implements Unbinder {
  private PhotoTutorialActivity target;

  private View view7f090049;

  @UiThread
  public PhotoTutorialActivity_ViewBinding(PhotoTutorialActivity target) {
    // The window's decor view is the lookup root, so any view in the activity's content can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhotoTutorialActivity_ViewBinding(final PhotoTutorialActivity target, View source) {
    this.target = target;

    target.photoLayout = source.findViewById(R.id.photoLayout);
    target.questLayout = source.findViewById(R.id.questLayout);
    target.ratingBarPoll = Utils.findOptionalViewAsType(source, R.id.ratingBarPoll, "field 'ratingBarPoll'", RatingBar.class);
    target.imageViewLogo = Utils.findOptionalViewAsType(source, R.id.imageViewLogo, "field 'imageViewLogo'", ImageView.class);
    target.textViewRateTitle = Utils.findOptionalViewAsType(source, R.id.textViewRateTitle, "field 'textViewRateTitle'", TextView.class);
    target.textViewTitle = Utils.findOptionalViewAsType(source, R.id.textViewTitle, "field 'textViewTitle'", TextView.class);
    target.editTextComment = Utils.findOptionalViewAsType(source, R.id.editTextComment, "field 'editTextComment'", EditText.class);
    // The button is optional: when it is absent no listener is set and sendQuest can never be
    // called.
    View view = source.findViewById(R.id.buttonSendQuest);
    if (view != null) {
      view7f090049 = view;
      // The debouncing listener ignores further clicks until it re-enables itself on the main
      // thread, so a quick double tap sends one rating.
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
    PhotoTutorialActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a second unbind call throws the exception above.
    this.target = null;

    target.photoLayout = null;
    target.questLayout = null;
    target.ratingBarPoll = null;
    target.imageViewLogo = null;
    target.textViewRateTitle = null;
    target.textViewTitle = null;
    target.editTextComment = null;

    // Removing the listener drops the button's reference to the activity through the inner class.
    if (view7f090049 != null) {
      view7f090049.setOnClickListener(null);
      view7f090049 = null;
    }
  }
}
