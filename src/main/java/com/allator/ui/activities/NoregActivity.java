/*
 * Screen for unregistered users with buttons for info, registration and feedback. It remembers the
 * tab extra it was opened with. Leaving by the back button or system back removes three stored
 * keys and then either opens MainActivity on that tab or, with no tab, just finishes.
 */
package com.allator.ui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.allator.R;
import com.allator.ui.utils.Utils;

public class NoregActivity extends BaseActivity {

    private String tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_noreg);

        // Portrait is locked only below Android 8.0 (API 26); newer versions keep the manifest or
        // default orientation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        tab = getIntent().getStringExtra("tab");

    }

    public void info(View view) {
        Intent intent = new Intent(this, InfoActivity.class);
        startActivity(intent);
    }

    public void join(View view) {
        Intent intent = new Intent(this, RegistrationActivity.class);
        // CLEAR_TOP together with NEW_TASK brings an existing registration screen forward and
        // removes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void sos(View view) {
        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
    }

    @Override
    public void back(View view) {

        // These three keys are removed on every exit, before the branch on tab.
        Utils.removeKey(this, "tabWithoutLogin");
        Utils.removeKey(this, "tabAfterLogin");
        Utils.removeKey(this, "bonusIdAfterLogin");

        // With a tab, MainActivity opens on it and this screen is not finished, so it stays below
        // in the back stack.
        if (tab != null) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("tab", tab);
            startActivity(intent);
        } else {
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // System back goes through back so the same keys are cleared. super.onBackPressed is not
        // called, so the screen finishes only when no tab was given.
        back(null);
    }

}
