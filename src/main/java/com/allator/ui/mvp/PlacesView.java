/*
 * Operations of a places screen: view setup and a category filter popup.
 */
package com.allator.ui.mvp;

import android.view.View;

public interface PlacesView {
    void setView(View v, View toolBarContainer);
    void onCategoryFilterClick();
    boolean isPopupShowing();
    void dismissPopup();
}
