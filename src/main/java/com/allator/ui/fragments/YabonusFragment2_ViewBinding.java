/*
 * Binds YabonusFragment2's views: the constructor finds three views in the inflated layout, stores
 * them in the fragment's fields and wires btnChooseCard to onBtnChooseCard. unbind reverses this
 * by nulling the fields and removing the listener, and a second call throws IllegalStateException.
 */
package com.allator.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allator.R;

public class YabonusFragment2_ViewBinding implements Unbinder {
    private YabonusFragment2 target;

    /**
     * Kept so unbind can remove the click listener it set.
     */
    private View viewBtnChooseCard;

    @UiThread
    public YabonusFragment2_ViewBinding(final YabonusFragment2 target, View source) {
        this.target = target;

        // The description string names the field in the error raised when the view is missing or
        // of the wrong type.
        target.imageViewBanner = Utils.findRequiredViewAsType(source, R.id.imageViewBanner, "field 'imageViewBanner'", ImageView.class);
        target.textViewCashBack = Utils.findRequiredViewAsType(source, R.id.textViewCashBack, "field 'textViewCashBack'", TextView.class);
        target.recyclerViewItems = Utils.findRequiredViewAsType(source, R.id.recyclerViewItems, "field 'recyclerViewItems'", RecyclerView.class);

        viewBtnChooseCard = Utils.findRequiredView(source, R.id.btnChooseCard, "method 'onBtnChooseCard'");
        // The debouncing listener filters rapid repeat clicks before calling the fragment.
        viewBtnChooseCard.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onBtnChooseCard();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        YabonusFragment2 target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later call fail the check above.
        this.target = null;

        target.imageViewBanner = null;
        target.textViewCashBack = null;
        target.recyclerViewItems = null;

        viewBtnChooseCard.setOnClickListener(null);
        viewBtnChooseCard = null;
    }
}
