package com.allator.ui.mvp;

import android.view.View;

public interface PlacesView {
    void setView(View viewBottom, View viewTop);
    void onCategoryFilterClick();
    boolean isPopupShowing();
    void dismissPopup();
}
