/*
 * Runs a two-step favorites wizard: onCreate picks the starting fragment from the "fragment"
 * extra, or First, and setFragment swaps it into fragmentLayout and relabels textViewPass. pass
 * writes a Status with hideMaster set and then opens the activity named by the "activity" extra,
 * or MainActivity. back and the system back button go from Main to First, or leave the wizard.
 */
package com.allator.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.allator.R;
import com.allator.beans.Status;
import com.allator.dao.DaoUtils;
import com.allator.ui.fragments.FavoriteFragmentFirst;
import com.allator.ui.fragments.FavoriteFragmentMain;
import com.allator.ui.utils.FragmentEnum;

public class FavoriteMasterActivity extends BaseActivity {

    /**
     * Tracks the fragment on screen; back uses it to decide where to go.
     */
    private Fragment currentFragment;
    private FavoriteFragmentFirst fragmentFirst;
    private FavoriteFragmentMain fragmentMain;

    private TextView textViewPass;
    private String prevActivity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_master);

        fragmentFirst = new FavoriteFragmentFirst();
        fragmentMain = new FavoriteFragmentMain();
        textViewPass = (TextView) findViewById(R.id.textViewPass);

        Intent intent = getIntent();
        // A fully qualified class name, later loaded with Class.forName in pass.
        prevActivity = getIntent().getStringExtra("activity");
        String name = intent.getStringExtra("fragment");
        // An extra that names no FragmentEnum constant throws IllegalArgumentException here, and
        // nothing catches it.
        if (name != null){
            // The field initializer of fromMainActivity runs before onCreate, despite its place in
            // the class, so this assignment is not overwritten.
            fromMainActivity = true;
            setFragment(FragmentEnum.valueOf(name));
        }else{
            setFragment(FragmentEnum.First);
        }
    }

    public void setFragment(FragmentEnum fragmentElem){
        // Only First and Main are handled; any other value keeps the previous currentFragment and
        // label.
        switch (fragmentElem){
            case First:
                currentFragment = fragmentFirst;
                textViewPass.setVisibility(View.VISIBLE);
                textViewPass.setText(getString(R.string.pass));
                break;
            case Main:
                currentFragment = fragmentMain;
                textViewPass.setVisibility(View.VISIBLE);
                textViewPass.setText(getString(R.string.next_step));
                break;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment fragmentLayout held before.
        transaction.replace(R.id.fragmentLayout, currentFragment);
        transaction.commit();
    }

    public void doEnter(View view){
        setFragment(FragmentEnum.Main);
    }


    private boolean fromMainActivity = false;

    public void pass(View view){
        Status status = DaoUtils.readStatus();
        if (status == null){
            // A missing record is replaced by a new Status, so the flag is written even on first
            // use.
            status = new Status();
        }
        status.setHideMaster(true);
        // The id is always set to 1, so every write targets the same record.
        status.setId(1);
        DaoUtils.writeStatus(status);

        try{
            // If the class cannot be loaded or started, the error is only printed; finish below
            // still closes the wizard.
            Class cls = prevActivity == null ? MainActivity.class : Class.forName(prevActivity);
            Intent intent = new Intent(this, cls);
            intent.putExtra("hideFavoriteMaster", true);
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }

        finish();
    }


    @Override
    public void back(View view){
        Fragment fragment = currentFragment;
        if (fragment instanceof FavoriteFragmentFirst){
            // Back on the first step skips the whole wizard through pass; the view argument is not
            // used.
            pass(null);
        }else if (fragment == fragmentMain) {
            // When opened with a "fragment" extra, back from Main closes the wizard instead of
            // going to First.
            if (fromMainActivity) {
                finish();
            } else {
                setFragment(FragmentEnum.First);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling; if currentFragment is neither step, back does
        // nothing.
        back(null);
    }

}
