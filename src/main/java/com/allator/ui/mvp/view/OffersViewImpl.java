/*
 * Shows the offers screen with only the main toolbar visible. setView picks the fragment from the
 * values stored by setType and filterServiceOrders, so those must be called first. Types 1 and 2
 * open OffersFragment with "offerType". Any other type, including the default 0, opens
 * ServiceOrdersFragment with the "my" flag.
 */
package com.allator.ui.mvp.view;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.allator.R;
import com.allator.ui.fragments.OffersFragment;
import com.allator.ui.fragments.ServiceOrdersFragment;
import com.allator.ui.mvp.OffersView;

public class OffersViewImpl implements OffersView {

    private int offerType;
    private boolean filterServices;
    private FragmentActivity context;

    public OffersViewImpl(FragmentActivity context) {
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

        Bundle bundle = new Bundle();

        Fragment fragment;
        // Both offer types share one fragment, which reads "offerType" to tell them apart.
        if (offerType == 1 || offerType == 2) {
            fragment = new OffersFragment();
            bundle.putInt("offerType", offerType);
            fragment.setArguments(bundle);
        } else {
            fragment = new ServiceOrdersFragment();
            bundle.putBoolean("my", filterServices);
            fragment.setArguments(bundle);
        }

        FragmentManager fragmentManager = context.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(v.getId(), fragment);
        ft.commit();
        // Finishes the replacement before setView returns.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void setType(int type) {
        this.offerType = type;
    }

    @Override
    public void filterServiceOrders(boolean filter) {
        filterServices = filter;
    }
}
