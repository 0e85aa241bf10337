/*
 * Operations of an offers screen: view setup, type and service-order filtering.
 */
package com.allator.ui.mvp;

import android.view.View;

public interface OffersView {
    void setView(View v, View toolBarContainer);
    void setType(int type);
    void filterServiceOrders(boolean isServiceOrder);
}
