/*
 * Sets the landscape layout id and two size values, then delegates to MapFragment's onCreateView.
 * They are assigned before the super call, so they are already in place when the parent builds the
 * view.
 */
package com.allator.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.allator.R;

public class MapFragmentLand extends MapFragment {
    private boolean isNewRoute = false;
    public MapFragmentLand() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layoutId = R.layout.fragment_map_hor;
        placeInfoViewHeight = 122f;
        abLayoutHeight = 56;
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
