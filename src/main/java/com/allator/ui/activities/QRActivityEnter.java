/*
 * Entry screen that offers to scan a QR code or skip scanning. ButterKnife binds the image field
 * and both button handlers. Each action starts the next screen and finishes this one, so pressing
 * back there does not return here.
 */
package com.allator.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.allator.R;
import com.allator.ui.utils.Utils;

public class QRActivityEnter extends BaseActivity {

    @BindView(R.id.imageViewScan) ImageView imageViewScan;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_enter);
        // Must follow setContentView so the bound views exist.
        ButterKnife.bind(this);

        Utils.setWidth(this, (ViewGroup) findViewById(R.id.rootLayout), 0.8f);

        ImageView imageViewBackground = (ImageView) findViewById(R.id.imageViewBackground);

        // The background and scan images are loaded through Glide.
        Glide.with(this).load(R.drawable.background).into(imageViewBackground);

        Glide.with(this).load(R.drawable.check1).into(imageViewScan);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void back( View v ) {
        finish();
    }


    @OnClick(R.id.buttonScan)
    public void startScan(){
        startActivity(new Intent(QRActivityEnter.this, ScanActivity.class));
        finish();
    }

    @OnClick(R.id.buttonPassScan)
    public void passScan(){
        startActivity(new Intent(QRActivityEnter.this,PhotoTutorialActivity.class));
        finish();
    }

}
