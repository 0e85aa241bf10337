/*
 * Collects a feedback message with an email, a chosen feedback type, an optional place found by
 * local search and any attached photos, then hands them to FeedbackLoader for sending. onCreate
 * starts loading the types and listens for two replies: an EventBus FeedBackEvent carrying the
 * types, handled in onFeedTypeLoaded, and a local broadcast for the send result, handled by
 * FeedLoadedReceiver. Both listeners are removed in onDestroy. Photos come from the camera or the
 * gallery through addPhoto and onActivityResult, which keep uriList, bitmapList and the thumbnail
 * views in step. sendFeed opens each stored URI as a stream only at send time, and the progress
 * indicator it shows is hidden when the broadcast arrives.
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.allator.GA;
import com.allator.R;
import com.allator.beans.FeedBackType;
import com.allator.beans.Place;
import com.allator.beans.ScreenName;
import com.allator.beans.Status;
import com.allator.beans.UserInfo;
import com.allator.dao.DaoUtils;
import com.allator.loaders.ActionsEnum;
import com.allator.loaders.FeedbackLoader;
import com.allator.ui.adapters.SearchResAdapter;
import com.allator.ui.dialogs.AppmallDialog;
import com.allator.ui.events.FeedBackEvent;
import com.allator.ui.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedbackActivity extends BaseActivity {

    @BindView(R.id.editTextEmail)
    EditText editTextEmail;
    @BindView(R.id.editTextMessage)
    EditText editTextMessage;
    /**
     * Popup listing the feedback types; it shows adapter, which wraps the types list.
     */
    private ListPopupWindow listPopupWindow;
    /**
     * Popup of place search results; it is created only when the layout contains editTextSearch.
     */
    private ListPopupWindow listPopupWindowPlace;
    private SearchResAdapter searchResAdapter;
    /**
     * Place picked from the search popup; sendFeed sends its id, or 0 while it is null.
     */
    private Place selectedPlace;
    private List<Place> searchResList;
    private List<FeedBackType> types;
    private ArrayAdapter<FeedBackType> adapter;
    /**
     * Id of the chosen feedback type; it stays 0 until onFeedTypeLoaded sets it to the first
     * loaded type.
     */
    private int selectedFeedTypeId;
    private FeedLoadedReceiver feedLoadedReceiver;
    /**
     * URIs of attached photos in the order added; sendFeed opens one stream per entry, and a
     * photo's delete button removes its entry.
     */
    private List<Uri> uriList;
    /**
     * Thumbnails kept alongside uriList; an entry is added and removed together with its URI.
     */
    private List<Bitmap> bitmapList;
    /**
     * Content URI of the file the camera apps are asked to write to; onActivityResult uses it when
     * the result carries no data URI. It is kept in the saved state, as the screen may be recreated
     * while a camera app is in front.
     */
    private Uri outputFileUri;
    /**
     * Optional in the layout; when it is absent, the whole place search setup in onCreate is
     * skipped.
     */
    @BindView(R.id.editTextSearch)
    @Nullable
    EditText editTextSearch;
    @BindView(R.id.buttonCancel)
    @Nullable
    Button buttonSearchIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);
        // Registration is required for onFeedTypeLoaded to receive the FeedBackEvent with the
        // types.
        EventBus.getDefault().register(this);
        GA.sendScreenEvent(ScreenName.FeedbackPage.name());

        uriList = new ArrayList<>();
        if (savedInstanceState != null) {
            outputFileUri = savedInstanceState.getParcelable("outputFileUri");
        }

        feedLoadedReceiver = new FeedLoadedReceiver();
        // Only broadcasts whose action is the FeedbackSend name reach the receiver; it is
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(ActionsEnum.FeedbackSend.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(feedLoadedReceiver, filter);


        try {

            // The email is prefilled only for a signed-in user, meaning a non-null AUTH_KEY and a
            // positive MSISDN.
            if (UserInfo.AUTH_KEY != null && UserInfo.MSISDN > 0) {
                UserInfo userInfo = DaoUtils.getUserInfo(UserInfo.DEVICE_ID);
                editTextEmail.setText(userInfo.getEmailNew());
            }

            listPopupWindow = new ListPopupWindow(this);

            types = new ArrayList<>();
            // The adapter wraps the same types list that onFeedTypeLoaded fills in place, so a
            // notify is enough to refresh the popup.
            adapter = new ArrayAdapter<FeedBackType>(this, android.R.layout.simple_list_item_1, types);

            FeedbackLoader feedbackLoader = new FeedbackLoader(this);
            // The progress indicator stays visible until onFeedTypeLoaded hides it.
            showProgress(true);
            feedbackLoader.loadTypes();

            listPopupWindow.setAdapter(adapter);

            final TextView textViewMessageType = (TextView) findViewById(R.id.textViewMessageType);
            listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedFeedTypeId = adapter.getItem(position).getId();
                    // Choosing the item at position 3 reveals the place search field, and any
                    // other choice hides it; the position is fixed, not the type id.
                    if (position == 3 && editTextSearch != null) {
                        editTextSearch.setVisibility(View.VISIBLE);
                    } else if (editTextSearch != null) {
                        editTextSearch.setVisibility(View.GONE);
                    }
                    textViewMessageType.setText(adapter.getItem(position).toString());
                    listPopupWindow.dismiss();
                }
            });

            if (editTextSearch != null) {
                searchResList = new ArrayList<>();

                listPopupWindowPlace = new ListPopupWindow(this);
                searchResAdapter = new SearchResAdapter(this, R.layout.list_item_search, searchResList);

                listPopupWindowPlace.setAdapter(searchResAdapter);
                listPopupWindowPlace.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // setText fires afterTextChanged, so a title of three or more characters
                        // runs one more search before the popup is dismissed on the next line.
                        selectedPlace = searchResList.get(position);
                        editTextSearch.setText(selectedPlace.getTitle());
                        listPopupWindowPlace.dismiss();
                    }
                });


                editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only the search IME action is handled; returning false leaves other
                        // actions to the default handling.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            search(v.getText().toString());

                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
                            return true;
                        }
                        return false;
                    }
                });

                editTextSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {


                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        // Shows the magnifier icon when the field is empty and the clear icon
                        // otherwise.
                        if (s.length() == 0) {
                            editTextSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.magnifier_gray, 0);

                        }

                        if (s.length() > 0) {
                            editTextSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear_search_api_holo_light, 0);
                        }
                        // Empty text clears the results and hides the popup, and one or two
                        // characters do nothing. From three characters on, every change shows the
                        // popup and searches again: typing "ab" does nothing, while "abc" runs a
                        // search.
                        if (s.length() == 0) {
                            searchResList.clear();
                            searchResAdapter.notifyDataSetChanged();
                            listPopupWindowPlace.dismiss();

                        } else if (s.length() > 2) {
                            if (!listPopupWindowPlace.isShowing()) {
                                listPopupWindowPlace.setAnchorView(editTextSearch);
                                listPopupWindowPlace.show();
                            }

                            search(s.toString());
                        }
                    }
                });

                buttonSearchIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Emptying the field runs the watcher's empty branch, which clears the
                        // results and dismisses the popup.
                        editTextSearch.setText("");
                    }
                });
            }
        } catch (Exception e) {
            // Any exception in the block above skips the rest of the setup and only shows a
            // generic error dialog.
            showMessage(getString(R.string.error), getString(R.string.request_to_developer));
        }
        // Created outside the try, so the list exists even when setup failed.
        bitmapList = new ArrayList<>();
    }

    /**
     * Searches places in the local database only after the stored status reports that the places
     * update is done; otherwise it tells the user the places are not loaded. The results replace
     * searchResList's contents in place, because searchResAdapter holds that same list. Exceptions
     * are only printed.
     */
    private void search(String query) {
        try {
            Status status = DaoUtils.readStatus();
            if (status != null && status.isPlacesUpdatedDone()) {

                showProgress(true);

                // The query is lowercased with Russian locale rules before the lookup.
                List<Place> foundPlaces = DaoUtils.search(query.toLowerCase(new Locale("ru")));
                searchResList.clear();
                searchResList.addAll(foundPlaces);
                searchResAdapter.notifyDataSetChanged();

                hideProgress();

            } else {
                showMessage(getString(R.string.attention), getString(R.string.places_not_loaded));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the EventBus and local broadcast registrations made in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(feedLoadedReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("outputFileUri", outputFileUri);
    }

    @Override
    public void back(View v) {
        finish();
    }

    /**
     * Checks that the email and then the message are non-empty, with no format check, and reports
     * the first one missing. If both are present, it sends them with the selected type id and the
     * place id, using 0 when no place was picked. Without photos the stream list is null;
     * otherwise it holds one opened stream per URI, in the order the photos were added. When a
     * photo cannot be opened, the streams already opened are closed, and the progress gives way to
     * an error message.
     */
    public void sendFeed(View view) {
        String email = editTextEmail.getText().toString();
        String message = editTextMessage.getText().toString();

        if (email.length() == 0) {
            showMessage(getString(R.string.attention), getString(R.string.feedback_email_empty));
        } else if (message.length() == 0) {
            showMessage(getString(R.string.attention), getString(R.string.feedback_message_empty));
        } else {
            showProgress(true);
            FeedbackLoader feedbackLoader = new FeedbackLoader(getApplicationContext());
            try {
                if (uriList.size() == 0) {
                    feedbackLoader.sendFeedback(email, message, null, this.selectedFeedTypeId, this.selectedPlace != null ? this.selectedPlace.getId() : 0);
                } else {
                    List<InputStream> streams = new ArrayList<>();
                    for (Uri uri : uriList) {
                        try {
                            streams.add(getContentResolver().openInputStream(uri));
                        } catch (IOException e) {
                            for (InputStream stream : streams) {
                                stream.close();
                            }
                            throw e;
                        }
                    }
                    feedbackLoader.sendFeedback(email, message, streams, this.selectedFeedTypeId, this.selectedPlace != null ? this.selectedPlace.getId() : 0);

                }
            } catch (Exception e) {
                e.printStackTrace();
                hideProgress();
                showMessage(getString(R.string.error), getString(R.string.request_to_developer));
            }
        }
    }

    public void chooseMessageType(View v) {
        // Anchors the types popup to the tapped view before showing it.
        listPopupWindow.setAnchorView(v);
        listPopupWindow.show();
    }

    /**
     * All three permissions must be granted. If any one is missing, all three are requested
     * together, and onRequestPermissionsResult calls this method again once they are granted.
     * Otherwise it builds a chooser that offers the gallery plus one explicit capture intent per
     * camera app, each told to write into a new file.
     */
    public void addPhoto(View v) {
        String[] perm = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };


        boolean hasPerms = true;
        for (String p : perm) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                hasPerms = false;
                break;
            }
        }

        if (!hasPerms) {
            ActivityCompat.requestPermissions(this, perm, 10111);
        } else {


            // Target folder: the app's pictures folder on external storage, which the app's
            // FileProvider shares with the camera apps; mkdirs creates it when missing, and its
            // result is not checked.
            final String directoryPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator;
            File root = new File(directoryPath);
            root.mkdirs();
            // The file name comes from the current time in milliseconds, so each call makes a new
            // file name.
            final String fname = System.currentTimeMillis() + ".jpg";
            File photoFile = new File(root, fname);
            outputFileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);

            List<Intent> cameraIntents = new ArrayList<Intent>();
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            final PackageManager packageManager = getPackageManager();
            List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
            // One explicit intent per camera app puts each app in the chooser with the same
            // EXTRA_OUTPUT file.
            for (ResolveInfo res : listCam) {
                final String packageName = res.activityInfo.packageName;
                final Intent intent = new Intent(captureIntent);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intent.setPackage(packageName);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                cameraIntents.add(intent);
            }

            // filesystem
            final Intent galleryIntent = new Intent();
            galleryIntent.setType("image/*");
            galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

            // chooser
            final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
            // The camera intents appear in the chooser as extra options next to the gallery
            // intent.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

            // The same request code is matched in onActivityResult.
            startActivityForResult(chooserIntent, 111);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // hasPerms is true only for the matching request code, a non-empty result array and all
        // grants. An empty array counts as a denial.
        boolean hasPerms = false;

        if (requestCode == 10111 && grantResults.length > 0) {
            hasPerms = true;
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    hasPerms = false;
                    break;
                }
            }
        }

        if (!hasPerms) {
            showMessage(getString(R.string.message), getString(R.string.perm_error));
        } else {
            // The retry passes null, which is fine because addPhoto never reads its view argument.
            addPhoto(null);
        }
    }

    /**
     * Runs only for a successful result with the chooser's request code. A null intent or a null
     * data URI means the camera was used, so the photo is at outputFileUri. When data is present,
     * the result counts as camera only if its action is ACTION_IMAGE_CAPTURE. The chosen URI is
     * stored, and a 400-pixel thumbnail is shown with a delete button.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {

            if (requestCode == 111) {
                final boolean isCamera;
                if (data == null || data.getData() == null) {
                    isCamera = true;
                } else {
                    final String action = data.getAction();
                    isCamera = action == null ? false : action.equals(MediaStore.ACTION_IMAGE_CAPTURE);

                }
                final Uri selectedImageUri;
                if (isCamera) {
                    selectedImageUri = outputFileUri;
                } else {
                    selectedImageUri = data == null ? null : data.getData();
                }
                // The URI is stored before the thumbnail loads, so it stays attached even if
                // getThumbnail throws IOException.
                uriList.add(selectedImageUri);
                try {
                    final Bitmap bitmap = Utils.getThumbnail(this, selectedImageUri, 400);
                    final ViewGroup photoLayout = (ViewGroup) findViewById(R.id.photoLayout);
                    final ViewGroup imageLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.list_item_feed_image, null);
                    final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.imageViewFeed);
                    this.bitmapList.add(bitmap);
                    // The tag is the 1-based count at the time of adding, so the third photo gets
                    // "3"; tags are not renumbered after a deletion.
                    imageView.setTag(bitmapList.size() + "");
                    imageView.setImageBitmap(bitmap);
                    photoLayout.addView(imageLayout);

                    final ImageButton imageButton = (ImageButton) imageLayout.findViewById(R.id.deletePhotoButton);

                    // Keeps the delete button drawn above the image inside the item layout.
                    imageLayout.bringChildToFront(imageButton);
                    imageLayout.invalidate();


                    // Deletion removes this item's view and the first list entries equal to its
                    // captured bitmap and URI.
                    imageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            photoLayout.removeView(imageLayout);
                            bitmapList.remove(bitmap);
                            uriList.remove(selectedImageUri);
                            photoLayout.invalidate();
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the main thread. It replaces the types in place so the popup's adapter sees them,
     * and it makes the first type the default selection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedTypeLoaded(FeedBackEvent feedTypeLoaded) {
        hideProgress();
        types.clear();
        types.addAll(feedTypeLoaded.types);
        adapter.notifyDataSetChanged();

        selectedFeedTypeId = types.get(0).getId();
    }

    /**
     * Handles the send result: it hides the progress indicator and shows a thank-you dialog with
     * the "code" extra formatted into the message. Pressing OK closes the dialog and finishes the
     * activity.
     */
    private class FeedLoadedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            hideProgress();
            String trId = intent.getStringExtra("code");

            final AppmallDialog dialog = new AppmallDialog();
            Bundle bundle = new Bundle();
            bundle.putString("caption", getString(R.string.thanks));
            bundle.putString("description", String.format(getString(R.string.feedback_uploaded_message), trId));
            dialog.setArguments(bundle);
            dialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
            getSupportFragmentManager().beginTransaction().add(dialog, "dialog").commitAllowingStateLoss();
        }
    }

}
