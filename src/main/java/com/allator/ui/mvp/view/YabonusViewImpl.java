/*
 * Implements YabonusView by showing only the main toolbar in the given container and placing a new
 * YabonusFragment2 into the host view through the activity's support fragment manager. The promo
 * value it receives is only stored.
 */
package com.allator.ui.mvp.view;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.allator.R;
import com.allator.ui.fragments.YabonusFragment2;
import com.allator.ui.mvp.YabonusView;

public class YabonusViewImpl implements YabonusView {

    FragmentActivity context;
    int promo;

    public YabonusViewImpl(FragmentActivity context){
        this.context = context;
    }

    @Override
    public void setView(View v, View toolBarContainer) {
        View mainToolBar = toolBarContainer.findViewById(R.id.mainToolBar);
        View placeToolBar = toolBarContainer.findViewById(R.id.placeToolBar);
        View mapToolBar = toolBarContainer.findViewById(R.id.mapToolBar);
        mainToolBar.setVisibility(View.VISIBLE);
        placeToolBar.setVisibility(View.GONE);
        mapToolBar.setVisibility(View.GONE);
        YabonusFragment2 yabonusFragment = new YabonusFragment2();
        FragmentManager fm = context.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Replaces whatever fragment sits in the container with v's id, so v must carry an id.
        transaction.replace(v.getId(), yabonusFragment);
        transaction.commit();
        // Runs the commit at once, so the fragment is attached before setView returns.
        fm.executePendingTransactions();
    }

    @Override
    public void setPromo(int promo) {
        this.promo = promo;
    }
}
