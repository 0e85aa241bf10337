/*
 * Runs the receipt-photo flow. The user grants storage and camera permissions, the camera app
 * writes a photo to a URI this activity creates, and a worker thread scales and rotates the photo
 * and uploads it through ReceiptLoader. When venabled is 1, the thread also writes a
 * black-and-white copy to private storage and starts TessIntentService. The upload reply and the
 * recognition reply then arrive as local broadcasts, and each one raises validateCounter so that
 * validate acts only once both are in. Receivers and the EventBus subscription exist only between
 * onResume and onPause. After a plain upload, a poll is loaded and rated through QuestionsLoader
 * and answered by EventBus events.
 */
package com.allator.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.bumptech.glide.Glide;
import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.WriteFile;
import com.allator.R;
import com.allator.TessIntentService;
import com.allator.beans.RecWrapper;
import com.allator.dao.DaoUtils;
import com.allator.events.Event;
import com.allator.loaders.ActionsEnum;
import com.allator.loaders.QuestionsLoader;
import com.allator.loaders.ReceiptLoader;
import com.allator.ui.dialogs.AppmallDialog;
import com.allator.ui.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotoTutorialActivity extends BaseActivity {

    /**
     * Created in onCreate. The worker thread uses it to upload the photo, and validate uses it to
     * send the recognised text.
     */
    private ReceiptLoader receiptLoader;

    /**
     * Scaled and rotated photo. It is written on the worker thread and recycled either by
     * SendReceiptReceiver or by recycle.
     */
    private Bitmap bitmap;

    private SendReceiptReceiver receiptReceiver;

    private TessReceiver tessReceiver;

    private ValidateReceiver validateReceiver;

    /**
     * Set in chooseReceiptImage to where the camera should write. onActivityResult replaces it
     * with the URI the result resolves to.
     */
    private Uri outputFileUri;

    /**
     * Status value read once in onCreate. Only the value 1 enables binarisation, the recognition
     * service and the two-reply validation path.
     */
    private int venabled;

    /**
     * Taken from the intent and set to true by the OK button of the no-text dialog. It selects the
     * update endpoint over the send endpoint, and in validate it makes the activity finish instead
     * of offering another try.
     */
    private boolean repeat = false;

    /**
     * Starts as the intent's id and is replaced by the id in each upload reply. It is sent with
     * validation and poll calls and is cleared after a validation request.
     */
    private String receiptId;

    /**
     * The upload reply and the recognition reply each add 1, a failed upload subtracts 1, and
     * validate resets the counter to 0 at 2. For example, a failed upload followed by recognition
     * gives -1 and then 0, so validation never runs.
     */
    private int validateCounter = 0;

    /**
     * Absolute path of the last file made by createImageFile.
     */
    String mCurrentPhotoPath;

    /**
     * Black-and-white copy handed to the OCR service. The worker recycles the previous copy when
     * it makes a new one.
     */
    private Bitmap binaryBitmap;

    /**
     * QR payload from the intent, forwarded with the upload.
     */
    private String qrdata;

    /**
     * Text delivered by TessReceiver. validate reads it and clears it after a validation request.
     */
    private String recdata;

    ImageView imageViewCheck;

    /**
     * Nullable, together with the Optional click handler, lets binding succeed on a layout that
     * lacks these views.
     */
    @BindView(R.id.questLayout)
    @Nullable
    View questLayout;

    @BindView(R.id.photoLayout)
    @Nullable
    View photoLayout;

    @BindView(R.id.ratingBarPoll)
    @Nullable
    RatingBar ratingBarPoll;

    @BindView(R.id.imageViewLogo)
    @Nullable
    ImageView imageViewLogo;

    @BindView(R.id.textViewRateTitle)
    @Nullable
    TextView textViewRateTitle;

    @BindView(R.id.textViewTitle)
    @Nullable
    TextView textViewTitle;

    @BindView(R.id.editTextComment)
    @Nullable
    EditText editTextComment;

    /**
     * Poll id from the POLL_GET event, sent back with the rating.
     */
    private int pollId;

    /**
     * Prepares and sends the photo; the bitmaps it works on are not recycled while it runs.
     */
    private Thread worker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_tutorial);
        ButterKnife.bind(this);
        Utils.setWidth(this, (ViewGroup) findViewById(R.id.rootLayout), 0.8f);
        imageViewCheck = findViewById(R.id.imageViewCheck);
        ImageView imageViewBackground = findViewById(R.id.imageViewBackground);
        Glide.with(this).load(R.drawable.background).into(imageViewBackground);

        // afterScan selects the check image and both how-to texts, whose variants differ for a
        // photo taken after a scan versus one taken without.
        boolean afterScan = getIntent().getBooleanExtra("afterScan", false);
        qrdata = getIntent().getStringExtra("qrdata");

        Glide.with(this).load(afterScan ? R.drawable.check2 : R.drawable.check3).into(imageViewCheck);
        TextView textViewHowMakePhoto = findViewById(R.id.textViewHowMakePhoto);
        // The texts are set only when the inflated layout contains these views.
        if (textViewHowMakePhoto != null) {
            textViewHowMakePhoto.setText(getString(afterScan ? R.string.how_make_photo : R.string.how_make_photo_without_scan));
            TextView textViewMakePhotoTitle = findViewById(R.id.textViewMakePhotoTitle);
            if (textViewMakePhotoTitle != null) {
                textViewMakePhotoTitle.setText(getString(afterScan ? R.string.photo_bill_after_scan : R.string.photo_bill));
            }
        }
        repeat = getIntent().getBooleanExtra("repeat", false);
        receiptId = getIntent().getStringExtra("receiptId");
        receiptLoader = new ReceiptLoader(this);
        // Read once, so a status change made later does not affect this screen.
        venabled = DaoUtils.readStatus().getVenabled();
    }

    @Override
    public void onDestroy() {
        // When the worker is still alive its bitmaps are left unrecycled.
        if (worker == null || !worker.isAlive()) {
            recycle();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each registration here is undone in onPause, so a broadcast or event sent while the
        // activity is paused is not delivered to it.
        EventBus.getDefault().register(this);
        receiptReceiver = new SendReceiptReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiptReceiver, new IntentFilter(ActionsEnum.SendReceipt.name()));
        tessReceiver = new TessReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(tessReceiver, new IntentFilter(ActionsEnum.TessResult.name()));
        validateReceiver = new ValidateReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(validateReceiver, new IntentFilter(ActionsEnum.ValidateReceipt.name()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiptReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tessReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(validateReceiver);
    }

    @Override
    public void back(final View view) {
        finish();
    }


    public void makePhoto(final View view) {
        // If any one of the three permissions is missing, all three are requested together. Once
        // every grant comes back, onRequestPermissionsResult calls makePhoto(null), which then
        // passes this check and opens the camera.
        final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        boolean request = false;
        for (String aPERMISSIONS : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, aPERMISSIONS) != PackageManager.PERMISSION_GRANTED) {
                request = true;
                break;
            }
        }
        if (request) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 10111);
        } else {
            chooseReceiptImage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // result becomes true only for request code 10111 with a non-empty grantResults array in
        // which every entry is PERMISSION_GRANTED. One denial is enough to show the error.
        boolean result = false;
        if (requestCode == 10111) {
            if (grantResults.length > 0) {
                result = true;
                for (int grant : grantResults) {
                    if (grant != PackageManager.PERMISSION_GRANTED) {
                        result = false;
                        break;
                    }
                }
            }
        }
        if (!result) {
            showMessage(getString(R.string.message), getString(R.string.perm_error));
        } else {
            makePhoto(null);
        }
    }

    public Uri getPickImageResultUri(Intent data) {
        // A camera result normally carries no data URI. So null data, or data without a URI, falls
        // back to outputFileUri, and so does a result whose action is ACTION_IMAGE_CAPTURE. Any
        // other data URI is taken as the picked image.
        boolean isCamera = true;
        if (data != null && data.getData() != null) {
            String action = data.getAction();
            isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        return isCamera ? outputFileUri : data.getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 112, the code chooseReceiptImage uses, starts the
        // upload. A cancelled capture does nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 112) {
                outputFileUri = getPickImageResultUri(data);
                sendReceiptAndStartRecognize();
            }
        }
    }

    private File createImageFile() throws IOException {
        // The timestamp forms the name prefix, and createTempFile appends a unique part and
        // ".bmp". The file stays empty until the camera writes into it.
        String imageFileName = "BMP_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        File image = File.createTempFile(imageFileName, ".bmp", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void chooseReceiptImage() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no app to handle ACTION_IMAGE_CAPTURE nothing happens and no message is shown.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Below Lollipop a plain file URI in shared storage is used. From Lollipop on, the
            // file lives in app-specific pictures storage and is shared as a FileProvider content
            // URI whose authority is the package name plus ".fileprovider".
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                File dirImage = new File(Environment.getExternalStorageDirectory() + File.separator + "allator" + File.separator);
                dirImage.mkdirs();
                final String fname = System.currentTimeMillis() + ".jpg";
                outputFileUri = Uri.fromFile(new File(dirImage, fname));
            } else {
                try {
                    File photoFile = createImageFile();
                    outputFileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                    showMessage(getString(R.string.error), e.getMessage());
                }
            }
            // The camera is started only when a URI is set.
            if (outputFileUri != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                startActivityForResult(takePictureIntent, 112);
            }
        }
    }

    private void sendReceiptAndStartRecognize() {
        // The progress indicator is hidden by the error branch below or by the reply handlers.
        showProgress(true);
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each step reassigns bitmap: first a thumbnail sized from the display, then
                    // the rotated result. The preview on screen is loaded from the URI, not from
                    // this bitmap.
                    bitmap = Utils.getThumbnail(PhotoTutorialActivity.this, outputFileUri, Utils.getMinDisplaySize2(PhotoTutorialActivity.this));
                    bitmap = Utils.rotateImageIfRequired(PhotoTutorialActivity.this, bitmap, outputFileUri);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The UI task can run after the activity is gone, and Glide refuses to
                            // load into a destroyed activity.
                            if (!isDestroyed()) {
                                Glide.with(PhotoTutorialActivity.this).load(outputFileUri).into(imageViewCheck);
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    bitmap = null;
                }
                if (bitmap != null) {
                    // With recognition enabled, a binarised copy is prepared for the OCR service
                    if (venabled == 1) {
                        Pix pixs = com.allator.image.Utils.toBinary(bitmap);
                        // The old copy is held in bmp and recycled only after the new one is
                        // assigned, so binaryBitmap never points at a recycled bitmap.
                        Bitmap bmp = binaryBitmap;
                        binaryBitmap = WriteFile.writeBitmap(pixs);
                        if (bmp != null) {
                            bmp.recycle();
                        }
                    }
                    try {
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality argument of 100 has no effect. The bytes
                        // are uploaded from memory rather than from the camera file.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        ByteArrayInputStream in = new ByteArrayInputStream(outputStream.toByteArray());
                        // repeat selects the update endpoint, otherwise the send endpoint. Both
                        // receive the current receiptId and qrdata.
                        receiptLoader.send(in, repeat ? "https://api.shop.example/receipt/update" : "https://api.shop.example/receipt/send", receiptId, qrdata);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (venabled == 1) {
                        final Intent intent = new Intent(PhotoTutorialActivity.this, TessIntentService.class);
                        FileOutputStream fos = null;
                        try {
                            // The service gets only the name of an app-private file instead of the
                            // bitmap itself. If writing fails, the intent carries no filename
                            // extra.
                            fos = openFileOutput("bitmap.png", MODE_PRIVATE);
                            binaryBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            intent.putExtra("filename", "bitmap.png");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            if (null != fos) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The service is started whether or not the file was written.
                        startService(intent);
                    }
                } else {
                    // Without a bitmap nothing is uploaded, so the progress indicator is hidden
                    // and the error is shown on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            showMessage(getString(R.string.error), getString(R.string.bill_sending_error));
                        }
                    });
                }
            }
        });
        worker.start();
    }


    /**
     * Handles the upload reply, where a non-null id means success.
     */
    private class SendReceiptReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // The uploaded bitmap is no longer needed once a reply arrives, whether it reports
            // success or failure.
            if (bitmap != null) {
                bitmap.recycle();
            }
            receiptId = intent.getStringExtra("id");
            if (receiptId != null) {
                // With recognition on, this reply counts toward validation. Otherwise a message
                // dialog is shown, and its OK button loads the poll for the new receipt.
                if (venabled == 1) {
                    validateCounter++;
                    validate();
                } else {
                    final AppmallDialog dialog = new AppmallDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("caption", getString(R.string.message));
                    bundle.putString("description", getString(R.string.bill_sent_message));
                    dialog.setArguments(bundle);
                    dialog.setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showProgress(true);
                            QuestionsLoader.pollGet(PhotoTutorialActivity.this, receiptId);
                            dialog.dismiss();
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "dialog");
                }
            } else {
                // The failed upload cancels its recognition result, whichever of the two comes first
                if (venabled == 1) {
                    validateCounter--;
                }
                showMessage(getString(R.string.error), getString(R.string.bill_sending_error));
            }
        }
    }

    /**
     * Counts the recognition reply even when it holds no text. Empty or null text then reaches the
     * no-text branch of validate.
     */
    private class TessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            recdata = intent.getStringExtra("data");
            validateCounter++;
            validate();
        }
    }

    /**
     * Acts on the server's validation answer: needConfirm 1 opens PhotoRecognizeResActivity with
     * the data and closes this screen, 0 reports the photo as sent, 2 shows an error, and any
     * other value or missing data does nothing beyond hiding progress.
     */
    private class ValidateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideProgress();
            RecWrapper data = intent.getParcelableExtra("data");
            if (data != null) {
                switch (data.getNeedConfirm()) {
                    case 1:
                        Intent i = new Intent(PhotoTutorialActivity.this, PhotoRecognizeResActivity.class);
                        i.putExtra("data", data);
                        startActivity(i);
                        finish();
                        break;
                    case 0:
                        showMessage(getString(R.string.message), getString(R.string.photo_sent));
                        break;
                    case 2:
                        showMessage(getString(R.string.error), getString(R.string.ups_text_2));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // Runs once both the upload result and the recognition result have arrived
    private void validate() {
        // Example: a successful upload brings the counter to 1 and recognition brings it to 2, so
        // the text and id are sent for validation. A successful upload and a failed upload in
        // between would sum to 0 instead.
        if (validateCounter == 2) {
            if (recdata != null && recdata.length() != 0) {
                receiptLoader.validate(receiptId, recdata);
                recdata = null;
                receiptId = null;
            } else {
                // The first time nothing is recognised, a dialog whose OK sets repeat, so the next
                // photo goes to the update endpoint. The second time, the activity shows a message
                // and closes.
                if (!repeat) {
                    final AppmallDialog dialog = new AppmallDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("caption", getString(R.string.message));
                    bundle.putString("description", getString(R.string.rec_nothing));
                    dialog.setArguments(bundle);
                    dialog.setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            repeat = true;
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "dialog");
                } else {
                    showMessage(getString(R.string.message), getString(R.string.photo_sent_twice));
                    finish();
                }
            }
            // Reset on both branches, so a later pair of replies is counted from zero.
            validateCounter = 0;
        }
    }

    /**
     * Recycles whichever bitmaps exist. Both fields keep their references afterwards.
     */
    private void recycle() {
        if (binaryBitmap != null) {
            binaryBitmap.recycle();
        }
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    @OnClick(R.id.buttonSendQuest)
    @Optional
    public void sendQuest() {
        // The rating is truncated to an int, so 3.5 stars is sent as 3. It goes out with the poll
        // id from POLL_GET and the current receiptId.
        QuestionsLoader.pollRate(this, pollId, (int) ratingBarPoll.getRating(), receiptId, editTextComment.getText().toString());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event e) {
        // Progress started by the poll dialog's OK button is hidden for every event type.
        hideProgress();
        switch (e.type) {
            case POLL_GET:
                // A poll bundle switches the screen from the photo layout to the question layout
                // and fills it. A null bundle means no poll, and the activity closes.
                if (e.bundle != null) {
                    questLayout.setVisibility(View.VISIBLE);
                    photoLayout.setVisibility(View.GONE);
                    pollId = e.bundle.getInt("id");
                    Glide.with(this).load(e.bundle.getString("image")).into(imageViewLogo);
                    textViewTitle.setText(String.format(getString(R.string.poll_buy_in), e.bundle.getString("shop")));
                    textViewRateTitle.setText(e.bundle.getString("title"));
                } else {
                    finish();
                }
                break;
            // After a rating is sent, a thank-you style dialog is shown whose OK closes the
            // activity.
            case POLL_RATE:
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
