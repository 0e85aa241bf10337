package com.allator.ui.mvp;

import android.view.View;

public interface YabonusView {
    void setView(View viewTop, View viewBottom);
    void setPromo(int promoTypeNum);
}
