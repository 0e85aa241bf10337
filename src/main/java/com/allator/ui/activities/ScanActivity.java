/*
 * Scans a receipt code with the camera, then either passes it to the photo tutorial or verifies
 * and submits it, and may follow up with a rating poll. handleResult branches on the user's vtype:
 * type 1 goes to PhotoTutorialActivity after a dialog, while others call loader.verifyQRData. The
 * resulting VerifyQR broadcast chooses between the photo screen and loader.sendQRData. A
 * SendReceipt broadcast carrying an id leads to QuestionsLoader.pollGet, and the EventBus events
 * POLL_GET and POLL_RATE show the poll and then close the screen. The camera, the broadcast
 * receiver and the EventBus subscription are active only between onResume and onPause.
 */
package com.allator.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.allator.R;
import com.allator.beans.UserInfo;
import com.allator.dao.DaoUtils;
import com.allator.events.Event;
import com.allator.loaders.ActionsEnum;
import com.allator.loaders.QuestionsLoader;
import com.allator.loaders.ReceiptLoader;
import com.allator.ui.dialogs.AppmallDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScanActivity extends BaseActivity implements ZXingScannerView.ResultHandler {
    private static String TAG = ScanActivity.class.getName();

    private ZXingScannerView mScannerView;
    private ReceiptLoader loader;
    private UserInfo userInfo;
    /**
     * Holds the last decoded text so the VerifyQR dialog can act on it after the asynchronous
     * verify reply.
     */
    String scannedQrdata;

    private SendReceiptReceiver receiptReceiver;
    /**
     * Filled from the POLL_GET event and sent back with the rating, so sendQuest relies on
     * POLL_GET having arrived first.
     */
    private int pollId;
    /**
     * Set by the SendReceipt broadcast, then reused for both pollGet and pollRate.
     */
    private String receiptId;
    @BindView(R.id.textViewTitle) @Nullable TextView textViewTitle;
    @BindView(R.id.textViewRateTitle) @Nullable TextView textViewRateTitle;
    @BindView(R.id.imageViewLogo) @Nullable ImageView imageViewLogo;
    @BindView(R.id.ratingBarPoll) @Nullable RatingBar ratingBarPoll;
    @BindView(R.id.container) @Nullable View container;
    @BindView(R.id.questLayout) @Nullable View questLayout;
    @BindView(R.id.editTextComment) @Nullable EditText editTextComment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        ButterKnife.bind(this);
        // Programmatically initialize the scanner view
        mScannerView = new ZXingScannerView(this);
        // Restricts decoding to these four two-dimensional formats, so other barcode types produce
        // no result.
        List<BarcodeFormat> list = new ArrayList<>();
        list.add(BarcodeFormat.QR_CODE);
        list.add(BarcodeFormat.AZTEC);
        list.add(BarcodeFormat.DATA_MATRIX);
        list.add(BarcodeFormat.MAXICODE);
        mScannerView.setFormats(list);
        loader = new ReceiptLoader(this);

        ((ViewGroup) findViewById(R.id.layoutScanner)).addView(mScannerView);

        // Loaded once; handleResult reads its vtype on every scan.
        userInfo = DaoUtils.getUserInfo(UserInfo.DEVICE_ID);

        // Created here but registered only in onResume, so broadcasts reach it only while the
        // activity is in the foreground.
        receiptReceiver = new SendReceiptReceiver();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Pairs with unregister in onPause; EventBus refuses a second registration of the same
        // subscriber, so the two calls must stay balanced.
        EventBus.getDefault().register(this);

        IntentFilter intentFilter = new IntentFilter(ActionsEnum.SendReceipt.name());
        intentFilter.addAction(ActionsEnum.VerifyQR.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(receiptReceiver, intentFilter);

        // Register ourselves as a handler for scan results.
        mScannerView.setResultHandler(this);
        // Start camera on resume
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiptReceiver);
        mScannerView.stopCamera();           // Stop camera  on pause
    }

    /**
     * Calling finish() after the launch means back from the photo screen does not return to the
     * scanner.
     */
    private void startPhotoActivity(String qrdata) {
        Intent intent = new Intent(this, PhotoTutorialActivity.class);
        intent.putExtra("afterScan", true);
        intent.putExtra("qrdata", qrdata);
        startActivity(intent);
        finish();
    }

    @Override
    public void handleResult(Result rawResult) {
        // Stops the preview so no further results arrive while the dialog or verification is
        // pending; the camera itself is released in onPause.
        mScannerView.stopCameraPreview();

        String qrdata = rawResult.getText();
        if (qrdata != null) {
            scannedQrdata = qrdata;
            final AppmallDialog dialog = new AppmallDialog();
            Bundle bundle = new Bundle();
            bundle.putString("caption", getString(R.string.message));
            bundle.putString("description", getString(R.string.scan_success));
            dialog.setArguments(bundle);
            // vtype 1 skips server verification, and the dialog's OK starts the photo flow with
            // the scanned text.
            if (userInfo.getVtype() == 1) {
                dialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startPhotoActivity(qrdata);
                        dialog.dismiss();
                    }
                });
                dialog.show(getSupportFragmentManager(), "dialog");
            } else {
                showProgress(true);
                // The progress indicator is hidden later, when the receiver gets the VerifyQR
                // broadcast.
                try {
                    loader.verifyQRData(qrdata);


                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        }

        Log.i(TAG, rawResult.getText());
        Log.i(TAG, rawResult.getBarcodeFormat().toString());
    }

    @OnClick(R.id.buttonPass)
    public void passScan() {
        Intent intent = new Intent(this, PhotoTutorialActivity.class);
        startActivity(intent);
        finish();
    }
    @OnClick(R.id.buttonOk) @Optional
    public void sendQuest() {
        // The rating is truncated to an int, so 3.5 stars sends 3.
        QuestionsLoader.pollRate(this, pollId, (int) ratingBarPoll.getRating(),
                receiptId, editTextComment.getText().toString());
    }

    private class SendReceiptReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Progress is hidden for both actions before branching.
            hideProgress();
            if (ActionsEnum.SendReceipt.name().equals(action)) {
                receiptId = intent.getStringExtra("id");
                // A missing id counts as a failed submission, and only an error message is shown.
                if (receiptId != null) {
                    final AppmallDialog dialog = new AppmallDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("caption", getString(R.string.message));
                    bundle.putString("description", getString(R.string.qr_sent_message));
                    dialog.setArguments(bundle);
                    dialog.setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showProgress(true);
                            QuestionsLoader.pollGet(ScanActivity.this, receiptId);
                            dialog.dismiss();
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "dialog");
                } else {
                    showMessage(getString(R.string.error), getString(R.string.qr_sent_error));
                }

            } else if (ActionsEnum.VerifyQR.name().equals(action)) {
                // A refused code shows the server's message; res 0 leads to the photo screen, any
                // other value submits scannedQrdata through sendQRData.
                if (intent.getStringExtra("error") != null) {
                    showMessage(getString(R.string.error), intent.getStringExtra("error"));
                    return;
                }
                final int res = intent.getIntExtra("res", 0);
                final AppmallDialog dialog = new AppmallDialog();
                Bundle bundle = new Bundle();
                bundle.putString("caption", getString(R.string.message));
                bundle.putString("description", getString(res == 0 ? R.string.scan_success_w_confirm : R.string.scan_success_wout_confirm));
                dialog.setArguments(bundle);

                dialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (res == 0) startPhotoActivity(scannedQrdata);
                        else {
                            showProgress(true);
                            loader.sendQRData(scannedQrdata);
                            dialog.dismiss();
                        }

                    }
                });
                dialog.show(getSupportFragmentManager(), "dialog");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event event) {
        // Progress is hidden for every event, including types that fall through to default.
        hideProgress();
        switch (event.type) {

            case POLL_GET:
                // A null bundle means there is no poll, so the screen closes.
                if (event.bundle != null) {

                    // Replaces the scanner container with the poll layout and fills it from the
                    // bundle keys id, image, shop and title.
                    questLayout.setVisibility(View.VISIBLE);
                    container.setVisibility(View.GONE);

                    pollId = event.bundle.getInt("id");
                    Glide.with(this).load(event.bundle.getString("image")).into(imageViewLogo);
                    textViewTitle.setText(String.format(getString(R.string.poll_buy_in), event.bundle.getString("shop")));
                    textViewRateTitle.setText(event.bundle.getString("title"));
                } else {
                    finish();
                }
                break;

            case POLL_RATE:

                // After the rating is sent, this dialog's OK closes the screen.
                final AppmallDialog dialog = new AppmallDialog();
                Bundle bundle = new Bundle();
                bundle.putString("caption", getString(R.string.poll_dialog_title));
                bundle.putString("description", getString(R.string.poll_dialog_text));
                dialog.setArguments(bundle);
                dialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                dialog.show(getSupportFragmentManager(), "dialog");
                break;

            default:
                break;
        }
    }

}
