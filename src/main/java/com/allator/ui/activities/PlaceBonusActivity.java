/*
 * Shows the bonuses of one place by putting a BonusesFragment for that place into the root layout
 * and setting the screen title from the stored place row. The place id comes from saved state,
 * then from the intent, then from the "placeId" entry in the shared "prefs" file, which
 * PlaceDetailsActivity writes. The screen to return to is resolved the same way under its own key.
 * Back, by button or system key, opens that screen on its presents tab and closes this one.
 */
package com.allator.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.allator.R;
import com.allator.beans.Place;
import com.allator.dao.DaoUtils;
import com.allator.ui.fragments.BonusesFragment;
import com.allator.ui.utils.TabEnum;

public class PlaceBonusActivity extends BaseActivity {

    @BindView(R.id.rootLayout)
    ViewGroup rootLayout;

    /**
     * Id of the shown place; zero when neither the intent nor the preferences supply one.
     */
    private int placeId;
    /**
     * Canonical class name of the screen to return to, or null to return to MainActivity.
     */
    private String prevActivity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_offers);

        ButterKnife.bind(this);

        if (savedInstanceState != null) {
            placeId = savedInstanceState.getInt("placeId");
            prevActivity = savedInstanceState.getString("activity");
        } else {
            placeId = getIntent().getIntExtra("placeId", 0);
            SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);

            // no place passed in the intent: fall back to the last stored one
            if (placeId == 0) {
                placeId = prefs.getInt("placeId", 0);
            }

            prevActivity = getIntent().getStringExtra("activity");
            // A return target from the caller is stored, so a later launch without an "activity"
            // extra still returns to the same screen.
            if (prevActivity != null) {
                SharedPreferences.Editor ed = prefs.edit();
                ed.putString("prevActivityForPlaceBonus", prevActivity);
                ed.apply();
            } else {
                prevActivity = prefs.getString("prevActivityForPlaceBonus", null);
            }
        }

        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.i("PlaceBonusActivity: ", "onNewIntent placeId= " + placeId);
    }

    private void init() {
        // If the place row is missing, getTitle throws; the exception is only logged, so the title
        // keeps its layout text and the fragment is still shown.
        try {
            Place place = DaoUtils.getDbHelper().getPlaceDao().queryForId(placeId);
            ((TextView) findViewById(R.id.textViewTitle)).setText(place.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }

        BonusesFragment fragment = new BonusesFragment();
        fragment.setPlaceId(placeId);

        // Fragments
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        int fragmentContainerId = rootLayout.getId();

        transaction.replace(fragmentContainerId, fragment);
        transaction.commit();
        // Runs the replace at once, so the fragment is attached before init returns.
        manager.executePendingTransactions();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("placeId", placeId);
        outState.putString("activity", prevActivity);
    }

    @Override
    public void back(View view) {
        try {
            // If the stored class name cannot be loaded, nothing is started, yet finish still
            // runs.
            Intent intent = new Intent(PlaceBonusActivity.this, prevActivity != null ? Class.forName(prevActivity) : MainActivity.class);
            intent.putExtra("tab", TabEnum.Presents.name());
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
