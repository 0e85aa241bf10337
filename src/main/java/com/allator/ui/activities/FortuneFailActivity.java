/*
 * Shown when the wheel gives no gift. Both the toolbar back and the system back open
 * BonusDetailsActivity for the "bonusId" extra, using 0 when it is absent, and then finish this
 * screen.
 */
package com.allator.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.allator.R;

public class FortuneFailActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fortune_fail);
    }

    @Override
    public void back(View view) {
        Intent intent = new Intent(this, BonusDetailsActivity.class);
        intent.putExtra("bonusId", getIntent().getIntExtra("bonusId", 0));
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        back(null);
    }
}
