/*
 * Operations of a presents screen: view setup and the hosting fragment.
 */
package com.allator.ui.mvp;

import android.view.View;

import androidx.fragment.app.Fragment;

public interface PresentsView {
    void setView(View v, View toolBarContainer);
    void setFragment(Fragment fragment);
}
