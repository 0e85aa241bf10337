/*
 * Shows the offers of one place inside an OffersFragment. It first works out which place id to use
 * and which activity to return to, then sets the title from the database. The place id and the
 * return target survive recreation through the saved state. The return target is also kept in
 * shared preferences, so a later launch without extras can still find it. back() reopens that
 * activity on the offers tab and closes this one.
 */
package com.allator.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.allator.R;
import com.allator.beans.Place;
import com.allator.dao.DaoUtils;
import com.allator.ui.fragments.OffersFragment;
import com.allator.ui.utils.TabEnum;

public class PlaceOffersActivity extends BaseActivity {

    private int placeId;
    private String prevActivity;

    @BindView(R.id.rootLayout)
    ViewGroup rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_offers);

        ButterKnife.bind(this);

        // Restored state wins. Otherwise the intent is read, and an id of 0 (extra absent) falls
        // back to the value stored under "placeId" in the "prefs" file.
        if (savedInstanceState != null) {
            placeId = savedInstanceState.getInt("placeId");
            prevActivity = savedInstanceState.getString("activity");
        } else {
            placeId = getIntent().getIntExtra("placeId", 0);
            SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
            if (placeId == 0) {
                placeId = prefs.getInt("placeId", 0);
            }

            // A caller passed in the intent is saved for later launches that omit it. If none is
            // passed, the saved one is read back and may still be null.
            prevActivity = getIntent().getStringExtra("activity");
            if (prevActivity != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("prevActivityForPlaceOffers", prevActivity);
                editor.apply();
            } else {
                prevActivity = prefs.getString("prevActivityForPlaceOffers", null);
            }
        }

        init();
    }

    private void init() {

        // If the place is missing or the query fails, the title is left unchanged and the fragment
        // is still shown.
        try {
            Place place = DaoUtils.getDbHelper().getPlaceDao().queryForId(placeId);
            ((TextView) findViewById(R.id.textViewTitle)).setText(place.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Fragment fragment = new OffersFragment();
        Bundle args = new Bundle();
        args.putInt("offerType", -1);
        args.putInt("placeId", placeId);
        args.putBoolean("hideTab", true);
        fragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(rootLayout.getId(), fragment);
        transaction.commit();
        // Runs the replacement at once so the fragment is attached before onCreate returns.
        fragmentManager.executePendingTransactions();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("placeId", placeId);
        outState.putString("activity", prevActivity);
    }

    @Override
    public void back(View v) {

        try {
            // prevActivity must be a fully qualified class name; if it cannot be loaded, no
            // activity starts, yet this one still finishes.
            Intent intent = new Intent(this, prevActivity != null ? Class.forName(prevActivity) : MainActivity.class);
            intent.putExtra("tab", TabEnum.Offers.name());
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        back(null);
    }
}
