package com.allator.ui.mvp;

import android.view.View;

import androidx.fragment.app.Fragment;

public interface PresentsView {
    void setView(View viewTop, View viewBottom);
    void setFragment(Fragment fragment);
}
