/*
 * Shows the bonuses screen inside a BaseActivity with only the main toolbar visible. setView
 * always commits a new BonusesFragment into the container and runs the transaction at once, then
 * shows the bonuses tip while the "enteredPresents" flag is not set. setFragment only stores a
 * fragment, and setView does not read it.
 */
package com.allator.ui.mvp.view;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.allator.R;
import com.allator.ui.activities.BaseActivity;
import com.allator.ui.fragments.BonusesFragment;
import com.allator.ui.mvp.PresentsView;
import com.allator.ui.utils.Utils;

public class PresentsViewImpl implements PresentsView {

    BaseActivity context;
    Fragment fragment;

    public PresentsViewImpl(BaseActivity context) {
        this.context = context;
    }

    @Override
    public void setView(View v, View toolBarContainer) {
        View mainToolBar = toolBarContainer.findViewById(R.id.mainToolBar);
        View placeToolBar = toolBarContainer.findViewById(R.id.placeToolBar);
        View mapToolBar = toolBarContainer.findViewById(R.id.mapToolBar);
        View parkingToolBar = toolBarContainer.findViewById(R.id.parkingToolBar);
        View routeToolBar = toolBarContainer.findViewById(R.id.routeToolBar);

        parkingToolBar.setVisibility(View.GONE);
        mainToolBar.setVisibility(View.VISIBLE);
        placeToolBar.setVisibility(View.GONE);
        mapToolBar.setVisibility(View.GONE);
        routeToolBar.setVisibility(View.GONE);

        BonusesFragment bonusesFragment = new BonusesFragment();

        FragmentManager fragmentManager = context.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(v.getId(), bonusesFragment);
        ft.commit();
        // Runs the commit at once, so the fragment is attached before the tip is shown.
        fragmentManager.executePendingTransactions();

        if (!Utils.loadBoolean(context, "enteredPresents")) {
            context.showBonusesTip();
        }
    }

    @Override
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
