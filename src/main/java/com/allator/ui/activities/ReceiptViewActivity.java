/*
 * Shows a receipt image for the id passed in the launching intent. onCreate sets the title,
 * registers a receiver for LoadReceipt, shows progress and starts ReceiptLoader. The receiver
 * hides the progress and draws the image bytes from the broadcast, scaled to the image view's
 * height.
 */
package com.allator.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allator.GA;
import com.allator.R;
import com.allator.beans.ScreenName;
import com.allator.loaders.ActionsEnum;
import com.allator.loaders.ReceiptLoader;
import com.allator.ui.utils.Utils;

public class ReceiptViewActivity extends BaseActivity {

    private ReceiptReceiver receiptReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_receipt);

        GA.sendScreenEvent(ScreenName.ReceiptPage.name());

        String title = getIntent().getStringExtra("title");

        // Falls back to the generic shop name when no title extra is given.
        if (title == null) {
            title = getString(R.string.shop);
        }

        ((TextView) findViewById(R.id.textViewTitle)).setText(getString(R.string.receipt_title) + " " + title);

        receiptReceiver = new ReceiptReceiver();
        IntentFilter receiptFilter = new IntentFilter(ActionsEnum.LoadReceipt.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(receiptReceiver, receiptFilter);

        showProgress(true);

        // With a missing or zero id no load starts, so the progress stays until a LoadReceipt
        // broadcast arrives.
        int id = getIntent().getIntExtra("receiptId", 0);

        if (id > 0) {
            final ReceiptLoader receiptLoader = new ReceiptLoader(getApplicationContext());
            receiptLoader.load(id);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiptReceiver);
    }

    private class ReceiptReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            hideProgress();

            ImageView imageViewReceipt = (ImageView) findViewById(R.id.imageViewReceipt);

            // A broadcast without image bytes still hides the progress but leaves the view empty.
            byte[] image = intent.getByteArrayExtra("image");
            if (image != null) {

                Bitmap bmp = null;
                try {
                    // Scaled to the view's current height. On failure the error is printed and the
                    // view keeps its previous content.
                    bmp = Utils.getThumbnail(image, imageViewReceipt.getHeight());
                    imageViewReceipt.setImageBitmap(bmp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public void openFeedActivity( View v ) {
        startActivity(new Intent(this, FeedbackActivity.class));
    }
}
