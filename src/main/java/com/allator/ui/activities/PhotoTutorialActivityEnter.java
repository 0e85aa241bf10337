/*
 * Intro screen of the photo flow. It reports a LoginPage screen event, shows the background image
 * through Glide, and on next opens PhotoTutorialActivity without extras, so that screen starts in
 * its no-scan mode. It then finishes itself.
 */
package com.allator.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.allator.GA;
import com.allator.R;
import com.allator.beans.ScreenName;
import com.allator.ui.utils.Utils;

public class PhotoTutorialActivityEnter extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_tutorial_enter);
        GA.sendScreenEvent(ScreenName.LoginPage.name());
        Utils.setWidth(this, (ViewGroup) findViewById(R.id.rootLayout), 0.8f);
        ImageView imageViewBackground = findViewById(R.id.imageViewBackground);
        Glide.with(this).load(R.drawable.background).into(imageViewBackground);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void back(final View view) {
        finish();
    }

    public void next(final View view) {
        // finish removes this screen, so pressing back on the photo screen does not return here.
        startActivity(new Intent(this, PhotoTutorialActivity.class));
        finish();
    }
}
