/*
 * Operations of a bonus screen: view setup and choosing a promo type.
 */
package com.allator.ui.mvp;

import android.view.View;

public interface YabonusView {
    void setView(View v, View toolBarContainer);
    void setPromo(int promoTypeNum);
}
