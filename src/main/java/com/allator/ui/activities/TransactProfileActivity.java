/*
 * Edits the signed-in user's profile (name, email, gender, birthday and avatar) and links to
 * related account screens. onCreate binds the views, fills the gender popup, registers two local
 * broadcast receivers and asks UserInfoLoader for the account. The load receiver then runs init,
 * which reads the stored UserInfo and fills the form and the menu. saveProfile copies the form
 * into userInfo and calls UserInfoLoader.update with an optional JPEG stream; on a success
 * broadcast the record is stored locally and init runs again. The avatar goes through
 * chooseAvatar, the permission callback, a chooser and onActivityResult, which keeps the picked
 * URI for the next save.
 */
package com.allator.ui.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.allator.GA;
import com.allator.GlideApp;
import com.allator.R;
import com.allator.beans.ScreenName;
import com.allator.beans.ServiceData;
import com.allator.beans.TransactRecord;
import com.allator.beans.UserInfo;
import com.allator.dao.DaoUtils;
import com.allator.loaders.ActionsEnum;
import com.allator.loaders.UserInfoLoader;
import com.allator.ui.InterchangeListener;
import com.allator.ui.adapters.TransactMenuAdapter;
import com.allator.ui.dialogs.DatePickerDialog;
import com.allator.ui.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TransactProfileActivity extends BaseActivity{
    private static String TAG = TransactProfileActivity.class.getName();
    /**
     * Null until init runs; setBirthDate checks for this, and init replaces it with the stored
     * record on every load or successful update.
     */
    private UserInfo userInfo;

    @BindView(R.id.spinnerDate)
    TextView spinnerDate;
    @BindView(R.id.editTextName) EditText editTextName;
    @BindView(R.id.editTextEmail) EditText editTextEmail;
    @BindView(R.id.textViewSex) TextView textViewSex;
    @BindView(R.id.listViewTransactionMenu) ListView listViewTransactionMenu;
    @BindView(R.id.textViewBalls) TextView textViewBalls;
    @BindView(R.id.imageViewAvatar) ImageView imageViewAvatar;
    @BindView(R.id.textViewPhone) TextView textViewPhone;

    private ArrayAdapter<String> adapter;

    private ListPopupWindow listPopupWindow;
    private LoadUserInfoReceiver loadUserInfoReceiver;
    private UpdateUserInfoReceiver updateUserInfoReceiver;

    //region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transact_profile);
        ButterKnife.bind(this);
        GA.sendScreenEvent(ScreenName.ProfilePage.name());

        //region Initialize ArrayAdapter
        String[] array=getResources().getStringArray(R.array.sex);
        // The popup lists the sex string array; picking an entry only changes textViewSex, and
        // saveProfile later turns that text back into a 1-based gender.
        listPopupWindow = new ListPopupWindow(this);
        adapter=new ArrayAdapter<>(this,android.R.layout.simple_list_item_1,array);
        listPopupWindow.setAdapter(adapter);
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                textViewSex.setText(adapter.getItem(position));
                listPopupWindow.dismiss();
            }
        });
        //endregion

        updateUserInfoReceiver =new UpdateUserInfoReceiver();
        loadUserInfoReceiver=new LoadUserInfoReceiver();
        IntentFilter filter= new IntentFilter(ActionsEnum.UpdateUserAccount.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(updateUserInfoReceiver,filter);
        filter=new IntentFilter(ActionsEnum.LoadUserAccount.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(loadUserInfoReceiver,filter);

        // The progress indicator stays up until LoadUserInfoReceiver hides it after init.
        showProgress(true);
        new UserInfoLoader(this).loadAccount(this);
    }
    private void init(){
        try{
            // The form is filled from the locally stored record, not from the broadcast extras.
            userInfo= DaoUtils.getUserInfo(UserInfo.DEVICE_ID);
            // Fits the picture into the view, then crops it to a circle; onActivityResult uses the
            // same pair for its preview.
            MultiTransformation multi = new MultiTransformation<>(new FitCenter(), new CircleCrop());

            GlideApp.with(this).load(userInfo.getAvatar()).transform(multi).into(imageViewAvatar);

            ServiceData serviceData =DaoUtils.readServiceData();
            int amount = 0;
            try{
                // A missing or non-numeric bonus leaves amount at 0; it only feeds the unit word
                // in the email hint.
                amount = Integer.parseInt(serviceData.getBonusEmail());
            }catch (Exception e){
            }
            textViewBalls.setText(String.format("%d", userInfo.getBalance()));
            // A non-positive msisdn shows an empty field instead of 0.
            textViewPhone.setText("" + (userInfo.getMsisdn() > 0 ? userInfo.getMsisdn() : ""));
            // The bonus hint is skipped when the value is null or exactly "0"; for example "50"
            // gives "+50" followed by the unit word.
            if (serviceData.getBonusEmail() != null && !serviceData.getBonusEmail().equals("0")) {
                String text = String.format("+%s %s", serviceData.getBonusEmail(), Utils.getBalls(this, amount));
                editTextEmail.setHint(text);
            }
            String fullname = userInfo.getFullname();
            // The literal text null is treated like a missing name.
            editTextName.setText(fullname != null && !fullname.equals("null") ? fullname : "");//Имя
            // Gender is stored 1-based, so 2 selects popup entry 1, and 0 or a negative value
            // falls back to entry 0.
            textViewSex.setText(adapter.getItem(userInfo.getGender() > 0 ? userInfo.getGender() - 1 : 0));
            // While a new address is unconfirmed, the field stays empty and the hint asks for
            // confirmation; this replaces the bonus hint set above.
            if (userInfo.getEmailConfirm() == 0 && userInfo.getEmailNew() != null && userInfo.getEmailNew().length() > 0) {
                editTextEmail.setHint(getString(R.string.confirm_email));
            } else if (userInfo.getEmail() != null) {
                editTextEmail.setText(userInfo.getEmail());
            }
            // Without a birthday the current date is shown. The pattern prints the day without
            // padding, the full month name and the year in the default locale, and saveProfile
            // parses that text back.
            Calendar cal = Calendar.getInstance();
            if (userInfo.getBirthday() != null)
                cal.setTime(userInfo.getBirthday());
            spinnerDate.setText(String.format("%te %tB %tY", cal, cal, cal));
            //загрузка аватара
            if (userInfo.getAvatar() != null)
                new UserInfoLoader(this).loadAvatar(userInfo.getAvatar());
            // Menu entries are built from the new-bonus count and the balance; the click handler
            // below maps positions 0 to 6 to screens, so reordering the entries changes which
            // screen each row opens.
            TransactMenuAdapter menuAdapter = new TransactMenuAdapter(this, R.layout.list_item_transact_menu,
                    TransactRecord.createMenu(this, userInfo.getBonusNew(), userInfo.getBalance()));
            listViewTransactionMenu.setAdapter(menuAdapter);
            Utils.setListViewHeightBasedOnChildren(listViewTransactionMenu);
            listViewTransactionMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent=null;
                    switch (i){
                        case 0:
                            intent = new Intent(TransactProfileActivity.this, UserBonusActivity.class);
                            intent.putExtra("activity", TransactProfileActivity.class.getCanonicalName());
                            break;
                        case 1:
                            intent = new Intent(TransactProfileActivity.this, UserTransactionsActivity.class);
                            break;
                        case 2:
                            intent = new Intent(TransactProfileActivity.this, FavoriteMasterActivity.class);
                            intent.putExtra("fragment", "Main");
                            intent.putExtra("activity", TransactProfileActivity.class.getCanonicalName());
                            break;
                        case 3:
                            intent = new Intent(TransactProfileActivity.this, InviteActivity.class);
                            break;
                        case 4:
                            intent = new Intent(TransactProfileActivity.this, SettingsActivity.class);
                            break;
                        case 5:
                            intent = new Intent(TransactProfileActivity.this, FeedbackActivity.class);
                            break;
                        case 6:
                            intent = new Intent(TransactProfileActivity.this, UserServiceOrdersActivity.class);
                            break;
                    }
                    // A position outside 0 to 6 leaves intent null, and nothing starts.
                    if(intent!=null)
                        startActivity(intent);
                }
            });
        } catch (Exception e) {
            // Any failure while filling the form, such as a missing record, is reported to
            // Crashlytics and shown as a generic error; views set before the failure keep their
            // values.
            FirebaseCrashlytics.getInstance().recordException(e);
            showMessage(getString(R.string.error),getString(R.string.request_to_developer));
        }
    }
    //endregion

    //region Events
    @Override
    public void back(View view) {
        finish();
    }
    //endregion

    //region Quit
    public void quit(View v){
        //Вышли из приложения
        UserInfo.USER_ID = 0;
        // Logs out by clearing the static user id and key and the stored record's auth key and app
        // id; finish then leads onDestroy to open MainActivity.
        UserInfo.AUTH_KEY = null;
        try {
            userInfo.setAuthKey(null);
            userInfo.setAppid(null);
            // A failure to store the record is only printed; the activity still finishes.
            DaoUtils.createOrUpdateUserInfo(userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
    //endregion

    @Override
    public void onDestroy(){
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateUserInfoReceiver );
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loadUserInfoReceiver);
        Intent intent = new Intent(this, MainActivity.class);
        // isFinishing is true after finish(), as from back or quit, but false when the activity is
        // destroyed to be recreated, so MainActivity starts only on a real exit.
        if (isFinishing())
            startActivity(intent);
    }

    //region Receivers
    private class UpdateUserInfoReceiver extends BroadcastReceiver {//обновили данные пользователя

        @Override
        public void onReceive(Context context, Intent intent) {
            hideProgress();
            boolean success = intent.getBooleanExtra("success", false);

            if (success) {
                try {
                    // Stores the fields that saveProfile already set on userInfo; they reach local
                    // storage only after the server reports success.
                    DaoUtils.createOrUpdateUserInfo(userInfo);
                    // saveProfile has already taken the compressed bytes, so the bitmap is no
                    // longer needed.
                    if (rotatedBitmap != null)
                        rotatedBitmap.recycle();
                    showMessage(getString(R.string.thanks),getString(R.string.changes_stored));
                    // Refills the form from the stored record, which also rebuilds the menu and
                    // its listener.
                    init();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    showMessage(getString(R.string.error),getString(R.string.request_to_developer));
                }

            } else {
                showMessage(getString(R.string.error),getString(R.string.changes_not_stored));
            }
        }
    }

    private class LoadUserInfoReceiver extends BroadcastReceiver {//получили данные профиля

        @Override
        public void onReceive(Context context, Intent intent) {
            // init runs before hideProgress, so the form is filled by the time the progress
            // indicator goes away.
            init();
            hideProgress();
        }
    }
    //endregion

    public void setSex(View view){
        // The popup opens under whichever view was tapped.
        listPopupWindow.setAnchorView(view);
        listPopupWindow.show();
    }

    public void setBirthDate(View v){
        if(userInfo!=null) {
            Date date = userInfo.getBirthday();
            // Defaults for an empty birthday: day 1, month 0 (January in Calendar numbering) and
            // year 1997.
            int day = 1, month = 0, year = 1997;

            if(date!=null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                // The day of month is passed minus one, so the 15th is passed as 14, while month
                // stays zero-based as Calendar returns it.
                day=cal.get(Calendar.DAY_OF_MONTH)-1;
                month=cal.get(Calendar.MONTH);
                year=cal.get(Calendar.YEAR);
            }

            new DatePickerDialog(this, day, month, year, new InterchangeListener<int[]>() {
                @Override
                public void dataChanged(int[] records) {
                    // records holds day, month and year in that order; only the displayed text
                    // changes here, and saveProfile parses it back into a date.
                    Calendar calendar=Calendar.getInstance();
                    calendar.set(Calendar.DAY_OF_MONTH,records[0]);
                    calendar.set(Calendar.MONTH,records[1]);
                    calendar.set(Calendar.YEAR,records[2]);
                    spinnerDate.setText(String.format("%te %tB %tY",calendar,calendar,calendar));
                }
            }).show();
        }
    }

    public void saveProfile(View v){
        Log.i(TAG, "proceed saveProfile");
        String email = editTextEmail.getText().toString();
        String fullname = editTextName.getText().toString();
        // A one-character name is blanked, and the length check below then rejects both empty and
        // one-character names with a warning.
        fullname = fullname.length() == 1 ? "" : fullname;
        // getPosition returns -1 for text that is not in the array, which gives gender 0; the
        // entry at index 1 gives 2.
        int gender=adapter.getPosition(textViewSex.getText().toString())+1;
        Date date;
        String birthday=spinnerDate.getText().toString();

        // If the displayed text fails to parse with the dd MMM yyyy pattern, the current date is
        // sent instead.
        date=new Date();
        try{
            date=new SimpleDateFormat("dd MMM yyyy").parse(birthday);
        }catch (ParseException e){
            e.printStackTrace();
        }
        // The server gets the yyyy-MM-dd form, for example 1997-01-01, while userInfo keeps the
        // Date.
        birthday = new SimpleDateFormat("yyyy-MM-dd").format(date);

        if (fullname.length() < 2) {
            showMessage(getString(R.string.attention),getString(R.string.user_not_filled));
        } else {
            try {
                ByteArrayInputStream stream = null;
                // An avatar is uploaded only if one was picked; otherwise stream stays null.
                if (outputFileUri != null) {
                    // The thumbnail is scaled to the avatar view's width and turned by the image's
                    // orientation before it is compressed into memory at JPEG quality 100.
                    Bitmap bitmap = Utils.getThumbnail(this, outputFileUri, imageViewAvatar.getWidth());
                    if (bitmap != null) {
                        int rotate = Utils.getOrientation(this, outputFileUri);
                        rotatedBitmap = TransformationUtils.rotateImage(bitmap, rotate);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        stream = new ByteArrayInputStream(baos.toByteArray());
                        // If the rotation made no new bitmap, both names refer to one object; the
                        // success handler recycles rotatedBitmap later, so recycling bitmap here
                        // would free that object too early.
                        if (!rotatedBitmap.equals(bitmap)) {
                            bitmap.recycle();
                        }
                    }
                }
                // These changes stay only in memory until UpdateUserInfoReceiver stores them on
                // success.
                userInfo.setFullname(fullname);
                userInfo.setEmailNew(email);
                userInfo.setGender(gender);
                userInfo.setBirthday(date);
                showProgress(true);
                //Вызвали загрузчика для отсылки всех данных на сервер
                new UserInfoLoader(this).update(email, gender, fullname, birthday,  stream);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                showMessage(getString(R.string.error),getString(R.string.request_to_developer));
            }
        }
    }

    //region Photo
    private Uri outputFileUri;
    private Bitmap rotatedBitmap;
    public void chooseAvatar(View v) {
        chooseAvatar();
    }

    /**
     * Makes an empty .jpg in the app's external pictures folder; createTempFile adds a unique part
     * after the timestamped prefix, so repeated calls do not collide.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPG_" + timeStamp + "_";
        File folder = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                folder      /* directory */
        );

        return image;
    }

    /**
     * If any of the three permissions is missing, all three are requested and the method returns;
     * onRequestPermissionsResult calls it again, under code 10111, once all are granted.
     */
    public void chooseAvatar() {
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        boolean notGranted = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted = true;
                break;
            }
        }
        if (notGranted) {
            ActivityCompat.requestPermissions(this, permissions, 10111);
            return;
        }
        // Determine Uri of camera image to save.
        File file = null;
        try {
            file = createImageFile();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            Utils.sendError(TransactProfileActivity.this, e.getMessage());
        }
        if (file != null) {
            try {
                // The authority must match a FileProvider declared for this package; on failure
                // outputFileUri keeps its earlier value.
                outputFileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                Utils.sendError(TransactProfileActivity.this, e.getMessage());
            }

            // Builds one explicit capture intent per camera app, each told through EXTRA_OUTPUT to
            // write the photo to outputFileUri, which getPickImageResultUri returns for camera
            // results.
            List<Intent> cameraIntents = new ArrayList();
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            PackageManager packageManager = getPackageManager();
            List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
            for (ResolveInfo res : listCam) {
                final String packageName = res.activityInfo.packageName;
                final Intent intent = new Intent(captureIntent);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intent.setPackage(packageName);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                cameraIntents.add(intent);
            }

            Intent galleryIntent = new Intent();
            // From KitKat on, the document picker is used with single selection, and older
            // versions use GET_CONTENT; either way only local images are requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                galleryIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                galleryIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            } else galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            galleryIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            galleryIntent.setType("image/*");
            Intent chooserIntent = Intent.createChooser(galleryIntent, "Выберите изображение");
            // The chooser offers the gallery intent plus the camera intents, and its result
            // returns to onActivityResult under code 112.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
            startActivityForResult(chooserIntent, 112);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean permissionsGranted = false;
        // Access counts as granted only for code 10111 with a non-empty result in which every
        // entry is granted; an empty result, as when the request is interrupted, or any other code
        // shows the permission error.
        if (requestCode == 10111 && grantResults.length > 0) {
            permissionsGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    permissionsGranted = false;
                    break;
                }
            }
        }
        if (!permissionsGranted) {
            showMessage(getString(R.string.message),getString(R.string.perm_error));
            return;
        }
        chooseAvatar(null);
    }


    /**
     * A result with no data URI, or whose action is image capture, is treated as a camera shot and
     * resolved to outputFileUri; otherwise the returned data URI is used.
     */
    public Uri getPickImageResultUri(Intent data) {
        boolean isCamera = true;
        if (data != null && data.getData() != null) {
            String action = data.getAction();
            isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
        }

        return isCamera ? outputFileUri : data.getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 112) {
            Uri imageUri = getPickImageResultUri(data);
            // Storing the picked URI here is what makes the next saveProfile upload it; the
            // preview uses the same fit-and-circle transform as init.
            outputFileUri = imageUri;
            try {
                MultiTransformation multi = new MultiTransformation<>(new FitCenter(), new CircleCrop());
                Glide.with(this).load(imageUri).transform(multi).into(imageViewAvatar);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    //endregion
}
