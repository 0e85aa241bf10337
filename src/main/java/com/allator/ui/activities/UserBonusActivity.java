/*
 * Hosts a UserBonusesFragment and switches it between activated and not-activated views. The
 * starting mode comes from the launching intent, and onNewIntent or the view handlers switch it
 * later. The activity also works out a tab name and the class of the screen to return to. back()
 * relaunches that screen with the tab so the caller can restore its state.
 */
package com.allator.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.allator.GA;
import com.allator.R;
import com.allator.beans.ScreenName;
import com.allator.ui.fragments.UserBonusesFragment;
import com.allator.ui.utils.Utils;

public class UserBonusActivity extends BaseActivity {

    private String tab;
    private UserBonusesFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_bonus);

        GA.sendScreenEvent(ScreenName.MyBonusesPage.name());

        fragment = new UserBonusesFragment();

        boolean showActivated = getIntent().getBooleanExtra("showActivated", false);
        prevActivity = getIntent().getStringExtra("activity");

        tab = getIntent().getStringExtra("tab");

        // The tab is taken from the intent, then from the stored preference, then from the
        // default, so a launch without a tab keeps the last one used.
        if (tab == null) tab = Utils.loadString(this, "tab");
        if (tab == null) tab = "Presents";

        // The resolved tab is written back so the next launch without a tab extra finds it.
        Utils.storeString(this, "tab", tab);

        if (showActivated) {
            setShowActivatedUI();
        }
        // The mode is set before the fragment is attached, so the fragment starts in it.
        fragment.setActivated(showActivated);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(R.id.rootLayout, fragment);
        fragmentTransaction.commit();

        // Runs the replace at once rather than later, so the fragment is attached by the end of
        // onCreate.
        manager.executePendingTransactions();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A reused instance gets the new mode through the same handlers the views call, with a
        // null view.
        boolean showActivated = intent.getBooleanExtra("showActivated", false);
        if (showActivated) {
            showActivated(null);
        } else {
            showNotActivated(null);
        }
    }

    private String prevActivity;

    @Override
    public void back(View view) {
        try {
            // The "activity" extra must hold a full class name that Class.forName can load, and a
            // missing extra falls back to MainActivity.
            Class<?> activity = prevActivity == null ? MainActivity.class : Class.forName(prevActivity);
            Intent intent = new Intent(this, activity);
            intent.putExtra("tab", tab);
            intent.putExtra("showBackButtonOnMap", false);
            intent.putExtra("openDrawer", true);
            // This activity is not finished, so it can stay in the back stack beneath the
            // relaunched screen.
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same route as the on-screen back, relaunching the previous
        // screen instead of just closing this one.
        back(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void showNotActivated(View view) {
        fragment.showActivated(false);
    }

    public void showActivated(View view) {
        fragment.showActivated(true);
        setShowActivatedUI();
    }

    private void setShowActivatedUI() {
    }

}
