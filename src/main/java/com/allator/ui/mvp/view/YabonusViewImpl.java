package com.allator.ui.mvp.view;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.allator.R;
import com.allator.ui.fragments.YabonusFragment2;
import com.allator.ui.mvp.YabonusView;

public class YabonusViewImpl implements YabonusView {

    FragmentActivity context;
    int promo;

    public YabonusViewImpl(FragmentActivity context){
        this.context = context;
    }

    @Override
    public void setView(View f, View v) {
        View monoToolBar = v.findViewById(R.id.mainToolBar);
        View serviceToolBar = v.findViewById(R.id.placeToolBar);
        View pharmacyToolBar = v.findViewById(R.id.mapToolBar);
        monoToolBar.setVisibility(View.VISIBLE);
        serviceToolBar.setVisibility(View.GONE);
        pharmacyToolBar.setVisibility(View.GONE);
        YabonusFragment2 offerTabsFragment = new YabonusFragment2();
        FragmentManager fm = context.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(f.getId(), offerTabsFragment);
        transaction.commit();
        fm.executePendingTransactions();
    }

    @Override
    public void setPromo(int promo) {
        this.promo = promo;
    }
}
