/*
 * Operation of a restaurants screen: attaching its view and toolbar.
 */
package com.allator.ui.mvp;

import android.view.View;

public interface RestaurantsView {
    void setView(View v, View toolBarContainer);
}
