/*
 * Lets the signed-in user edit their name, gender, email, birth date and avatar, sends the changes
 * to the server, and saves them locally once the server confirms. onCreate builds the gender popup
 * and registers a local broadcast receiver, then init loads the stored UserInfo and fills the
 * form. saveProfile copies the form into userInfo and asks UserInfoLoader to update. The
 * receiver's success broadcast then writes userInfo through DaoUtils. Picking an avatar goes from
 * chooseAvatar through a runtime permission round trip to onActivityResult. All of these share
 * outputFileUri, which saveProfile later uploads as the image.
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
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.allator.GA;
import com.allator.R;
import com.allator.beans.ScreenName;
import com.allator.beans.ServiceData;
import com.allator.beans.UserInfo;
import com.allator.dao.DaoUtils;
import com.allator.loaders.ActionsEnum;
import com.allator.loaders.UserInfoLoader;
import com.allator.ui.InterchangeListener;
import com.allator.ui.dialogs.DatePickerDialog;
import com.allator.ui.utils.Utils;
import com.allator.ui.views.RoundedImageView;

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

public class ProfileActivity extends BaseActivity {

    private static String TAG = ProfileActivity.class.getName();
    private TextView textViewSex;
    /**
     * Gender list shared by init and saveProfile: a stored gender code equals the list position +
     * 1, so the order of R.array.sex defines the codes.
     */
    private ArrayAdapter<String> adapter;
    private ListPopupWindow listPopupWindow;
    /**
     * Loaded in init and changed by saveProfile before the server answers. It is written to the
     * database only by the receiver on success, or by quit.
     */
    private UserInfo userInfo;
    private UpdateUserInfoReceiver updateUserInfoReceiver;
    private RoundedImageView imageViewAvatar;


    /**
     * Absolute path of the most recent temp file made by createImageFile.
     */
    String mCurrentPhotoPath;

    /**
     * Starts as the camera target set in chooseAvatar and is replaced by the picked image's URI in
     * onActivityResult. When it is non-null, saveProfile uploads that image as the avatar.
     */
    private Uri outputFileUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        GA.sendScreenEvent(ScreenName.ProfilePage.name());

        Utils.setWidth(this,(ViewGroup) findViewById(R.id.rootLayout),0.9f);

        this.textViewSex = (TextView) findViewById(R.id.textViewSex);

        this.listPopupWindow = new ListPopupWindow(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.sex));
        listPopupWindow.setAdapter(adapter);

        // Picking an item only changes the label text; saveProfile later recovers the gender code
        // from that text via adapter.getPosition.
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                textViewSex.setText(adapter.getItem(i));
                listPopupWindow.dismiss();
            }
        });

        imageViewAvatar = (RoundedImageView) findViewById(R.id.imageViewAvatar);


        // Registered here and unregistered in onDestroy; it handles the UpdateUserAccount
        // broadcast that follows the update request sent by saveProfile.
        updateUserInfoReceiver = new UpdateUserInfoReceiver();
        IntentFilter intentFilterSend = new IntentFilter(ActionsEnum.UpdateUserAccount.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(updateUserInfoReceiver, intentFilterSend);

        // init must run after the adapter exists, because it sets the gender label from adapter
        // items.
        init();
    }

    private void init(){
        try {
            // Any exception from the database reads, or from a null userInfo or service data
            // below, lands in the outer catch and shows the generic error message.
            userInfo = DaoUtils.getUserInfo(UserInfo.DEVICE_ID);

            ServiceData data = DaoUtils.readServiceData();

            EditText editTextEmail = (EditText) findViewById(R.id.editTextEmail);


            int bonus = 0;

            // bonus stays 0 when the value is null or not an integer; the parse failure is ignored
            // on purpose because the number only feeds the word from Utils.getBalls.
            try{
                bonus = Integer.parseInt(data.getBonusEmail());
            }catch (Exception ex){}

            // The hint appears only when a bonus is set and is not "0"; for example "50" gives the
            // add-email text followed by "+50" and the Utils.getBalls wording in a coloured font.
            if (data.getBonusEmail() != null && !data.getBonusEmail().equals("0")) {
                CharSequence message = Html.fromHtml(String.format("%s <font size=\"3\" color=\"#ffc91f4f\">%s<font>",getString(R.string.addemailtext), String.format("+%s %s", data.getBonusEmail(), Utils.getBalls(this,bonus))) );
                editTextEmail.setHint(message);
            }

            EditText editTextName = (EditText) findViewById(R.id.editTextName);
            String fullname = userInfo.getFullname();
            // Both null and the literal text "null" show as an empty field.
            editTextName.setText((fullname == null || fullname.equals("null") ? "" : fullname));

            // Gender codes start at 1, and 0 or negative falls back to the first entry; for
            // example gender 2 gives position 1, the second item of R.array.sex.
            int position = 0;
            if (userInfo.getGender() > 0) {
                position = userInfo.getGender() - 1;
            }
            textViewSex.setText(adapter.getItem(position));

            if (userInfo.getEmailNew() != null) {
                editTextEmail.setText(userInfo.getEmailNew());
            }


            TextView spinnerDate = (TextView) findViewById(R.id.spinnerDate);

            // With no stored birthday the label shows today's date.
            Calendar calendar = Calendar.getInstance();

            if (userInfo.getBirthday() != null){
                calendar.setTime(userInfo.getBirthday());
            }

            // Day without a leading zero, full month name and four-digit year in the default
            // locale, all taken from the same calendar, such as "5 March 1990".
            spinnerDate.setText(String.format("%te %tB %tY", calendar, calendar, calendar));

            if (userInfo.getAvatar() != null) {
                Glide.with(this).load(userInfo.getAvatar()).into(imageViewAvatar);
            }

            // Runs last because it reads userInfo, which is set above.
            hideEmailNote();
        } catch (Exception e) {
            showMessage(getString(R.string.error),getString(R.string.request_to_developer));
        }

    }

    private void hideEmailNote(){
        // The note stays visible until a non-empty new email is stored.
        if (userInfo.getEmailNew() != null && userInfo.getEmailNew().length() > 0) {
            findViewById(R.id.textViewEmailNote).setVisibility(View.GONE);
        }
    }

    @Override
    public void back( View v ) {
        finish();
    }

    public void quit(View view){
        // The static session fields are cleared before the database write, so they are reset even
        // if that write fails.
        UserInfo.USER_ID = 0;
        UserInfo.AUTH_KEY = null;

        try {
            userInfo.setAuthKey(null);
            userInfo.setAppid(null);
            // Keeps the stored record but without its auth key and app id.
            DaoUtils.createOrUpdateUserInfo(userInfo);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Every destruction of this screen, whether
        // through back, quit or otherwise, then starts MainActivity with loadUserInfo set to true.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateUserInfoReceiver);
        Intent intent = new Intent(this,MainActivity.class);
        intent.putExtra("loadUserInfo",true);
        startActivity(intent);
    }

    public void setSex(View v){
        // The popup anchors to whichever view was tapped.
        listPopupWindow.setAnchorView(v);
        listPopupWindow.show();
    }

    public void setBirthDate(View view){
        // Defaults are used when no birthday is stored; the month is 0-based as in Calendar, so 0
        // is January.
        int day = 1;
        int month = 0;
        int year = 1997;

        Date date = userInfo.getBirthday();
        if (date != null) {
            Calendar calDate = Calendar.getInstance();
            calDate.setTime(date);
            day = calDate.get(Calendar.DATE) - 1;
            month = calDate.get(Calendar.MONTH);
            year = calDate.get(Calendar.YEAR);
        }

        // The dialog result only updates the label, with data read as [day, month, year]. The date
        // reaches userInfo only when saveProfile parses that label text.
        DatePickerDialog dialog = new DatePickerDialog(ProfileActivity.this, day, month, year, new InterchangeListener<int[]>() {
            @Override
            public void dataChanged(int[] data) {
                TextView spinnerDate = (TextView) findViewById(R.id.spinnerDate);
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.DAY_OF_MONTH, data[0]);
                calendar.set(Calendar.MONTH, data[1]);
                calendar.set(Calendar.YEAR, data[2]);

                spinnerDate.setText(String.format("%te %tB %tY", calendar, calendar, calendar));
            }
        });

        dialog.show();
    }

    public void saveProfile(View view){

        Log.i(TAG,"proceed saveProfile");

        EditText editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        EditText editTextName = (EditText) findViewById(R.id.editTextName);
        TextView spinnerDate = (TextView) findViewById(R.id.spinnerDate);

        String email = editTextEmail.getText().toString();
        String fullname = editTextName.getText().toString();
        // A one-character name is blanked, so together with the length check below any name under
        // two characters is rejected.
        fullname = fullname.length() == 1 ? "" : fullname;

        // getPosition returns -1 for unknown text, which gives 0; otherwise, for example, the
        // second entry gives 2.
        int gender = adapter.getPosition(textViewSex.getText().toString()) + 1;
        String birthDateStr = spinnerDate.getText().toString();

        // If parsing fails, the current date stays in birthday and is what gets saved and sent.
        Date birthday = new Date();
        try {
            birthday = new SimpleDateFormat("dd MMM yyyy").parse(birthDateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The server receives the date as year-month-day, for example 1990-03-05.
        String birthdayLocal = new SimpleDateFormat("yyyy-MM-dd").format(birthday);


        if(fullname.length() < 2) {
            showMessage(getString(R.string.attention),getString(R.string.user_not_filled));
        }else {
            ByteArrayInputStream inputStream = null;

            try {

                // An avatar is uploaded only when outputFileUri is set. The image is scaled to the
                // avatar view's width, rotated as required, and compressed to JPEG at quality 100
                // in memory.
                if (outputFileUri != null) {
                    Bitmap bitmap = Utils.getThumbnail(this, outputFileUri, imageViewAvatar.getWidth());

                    bitmap = Utils.rotateImageIfRequired(this, bitmap, outputFileUri);

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] bitmapdata = bos.toByteArray();
                    inputStream = new ByteArrayInputStream(bitmapdata);
                }

                // userInfo is updated before the request, but it is persisted only when the
                // receiver gets a success broadcast.
                userInfo.setFullname(fullname);
                userInfo.setEmailNew(email);
                userInfo.setGender(gender);
                userInfo.setBirthday(birthday);

                // The receiver hides the progress when the update broadcast arrives.
                showProgress(true);

                new UserInfoLoader(this).update(email, gender, fullname, birthdayLocal,inputStream);

            } catch (Exception e) {
                showMessage(getString(R.string.error), getString(R.string.request_to_developer));
            }
        }
    }

    public void chooseAvatar(View view){
        chooseAvatar();
    }

    /**
     * Creates a temp file in the app's external pictures folder. createTempFile adds a random part
     * between the timestamped prefix and ".jpg", so names don't collide. Throws IOException if the
     * file cannot be created.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    public void chooseAvatar() {

        // All three permissions must be granted. If any is missing, the whole set is requested and
        // the method returns; onRequestPermissionsResult calls back in through chooseAvatar(null)
        // once all are granted.
        String [] perm = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

        boolean doRequest = false;
        for (String p : perm){
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                doRequest = true;
                break;
            }
        }

        // Must equal the literal request code checked in onRequestPermissionsResult.
        int PERMISSIONS_REQUEST_READ_MEDIA = 10111;

        if (doRequest) {
            ActivityCompat.requestPermissions(this, perm,  PERMISSIONS_REQUEST_READ_MEDIA);

            return;
        }

        // Determine Uri of camera image to  save.
        File proPic = null;
        try {
            proPic = createImageFile();
        } catch (IOException ex) {
            Log.e(TAG, ex.getMessage(), ex);
            Utils.sendError(this, ex.getMessage());
        }
        // If the file could not be created, no chooser opens; the error has already been logged
        // and passed to Utils.sendError.
        if (proPic != null) {

            try {
                // The authority must match a FileProvider declared in the manifest. If this
                // throws, outputFileUri keeps its previous value.
                outputFileUri = FileProvider.getUriForFile(this,
                        getPackageName() + ".fileprovider",
                        proPic);
            }catch (Exception ex) {
                Log.e(TAG, ex.getMessage(), ex);
                Utils.sendError(this, ex.getMessage());
            }


            // Camera.
            final List<Intent> cameraIntents = new ArrayList<Intent>();
            final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            final PackageManager packageManager = getPackageManager();
            final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
            // Builds one explicit intent per camera app, each told to write its photo into
            // outputFileUri.
            for (ResolveInfo res : listCam) {
                final String packageName = res.activityInfo.packageName;
                final Intent intent = new Intent(captureIntent);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intent.setPackage(packageName);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                cameraIntents.add(intent);
            }

            // Filesystem.
            Intent galleryIntent = new Intent();


            // KitKat and later use the document picker with persistable grants; older releases use
            // GET_CONTENT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                galleryIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                galleryIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            } else {
                galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            }
            galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

            galleryIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            galleryIntent.setType("image/*");

            // Chooser of filesystem options.
            final Intent chooserIntent = Intent.createChooser(galleryIntent, "Выберите изображение");

            // Add the camera options.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

            // Request code 112 is matched in onActivityResult.
            startActivityForResult(chooserIntent, 112);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Counts as granted only for this request code, with a non-empty result array in which
        // every entry is granted; an empty array, as from a cancelled request, counts as denied.
        boolean grantResult = false;

        if (requestCode == 10111) {
            if (grantResults.length > 0) {
                grantResult = true;
                for (int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        grantResult = false;
                        break;
                    }


                }
            }
        }

        if(!grantResult) {
            showMessage(getString(R.string.message), getString(R.string.perm_error));
        }else{
            chooseAvatar(null);
        }

    }

    /**
     * Get the URI of the selected image from the activity result
     *
     * @param data the returned data of the activity result
     */
    public Uri getPickImageResultUri(Intent data) {
        // Treated as a camera result when there is no data URI or the action is IMAGE_CAPTURE. In
        // that case the prefilled outputFileUri is returned, because the camera wrote into it.
        boolean isCamera = true;
        if (data != null && data.getData() != null) {
            String action = data.getAction();
            isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        return isCamera ? outputFileUri : data.getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results with code 112 are handled; all others are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 112) {
                Uri imageUri = getPickImageResultUri(data);

                try {
                    Glide.with(ProfileActivity.this).load(imageUri).into(imageViewAvatar);
                    // Assigned only if the Glide call did not throw, so saveProfile uploads the
                    // image that was just shown.
                    outputFileUri = imageUri;
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        }
    }


    /**
     * Receives the outcome of the update request sent by saveProfile.
     */
    private class UpdateUserInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            hideProgress();

            // A missing extra counts as failure.
            boolean success = intent.getBooleanExtra("success",false);

            if (success){

                try {
                    // Writes to the local database only after the server reports success, so
                    // stored data follows the server.
                    DaoUtils.createOrUpdateUserInfo(userInfo);
                    hideEmailNote();
                    showMessage(getString(R.string.thanks), getString(R.string.changes_stored));
                }
                catch (Exception e) {
                    showMessage(getString(R.string.error), getString(R.string.request_to_developer));
                }

            }else{
                showMessage(getString(R.string.error), getString(R.string.changes_not_stored));
            }
        }
    }
}
