package com.allator.ui.mvp;

import android.view.View;

public interface OffersView {
    void setView(View viewTop, View viewBottom);
    void setType(int type);
    void filterServiceOrders(boolean isServiceOrder);
}
