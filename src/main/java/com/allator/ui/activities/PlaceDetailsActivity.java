/*
 * Shows one place's details and a small map: title, rating, category, hours, preview, description,
 * and entries for offers and bonuses. It also lets the user call the place, open its site, rate it
 * or route to it. onCreate resolves categoryId, placeId and the return target from saved state,
 * the intent or the shared "prefs" file, registers two local-broadcast receivers and calls init.
 * init reads the place and its details from the local database. When the details row is missing,
 * init starts AppmallService with the LoadPlaceDetails action and PlaceDetailsLoadedReceiver fills
 * the views later; otherwise showData and initMap run at once. The fields place, placeDetails,
 * hasBonus and hasOffer are shared by both paths and must be set before showData runs.
 */
package com.allator.ui.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.allator.GA;
import com.allator.R;
import com.allator.beans.AMap;
import com.allator.beans.Place;
import com.allator.beans.PlaceCategory;
import com.allator.beans.PlaceDetails;
import com.allator.beans.ScreenName;
import com.allator.beans.UserInfo;
import com.allator.dao.DaoUtils;
import com.allator.dao.DatabaseHelper;
import com.allator.loaders.ActionsEnum;
import com.allator.loaders.AppmallService;
import com.allator.loaders.PlaceDetailsLoader;
import com.allator.ui.dialogs.AppmallDialog;
import com.allator.ui.fragments.MapSimpleFragment;
import com.allator.ui.utils.TabEnum;
import com.allator.ui.utils.Utils;
import com.allator.ui.views.ScrollViewPassingTouch;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlaceDetailsActivity extends BaseActivity {

    /**
     * These labels are for general places; the restaurant strings below replace them when the
     * place's category id is 1 (see showData).
     */
    @BindString(R.string.place_offers)
    String placeOffers;

    @BindString(R.string.place_presents)
    String placePresents;

    @BindString(R.string.set_rate)
    String placeRate;

    @BindString(R.string.place_about)
    String placeAbout;


    @BindString(R.string.restaurant_offers)
    String restaurantOffers;

    @BindString(R.string.restaurant_presents)
    String restaurantPresents;

    @BindString(R.string.set_restaurant_rate)
    String restaurantRate;

    @BindString(R.string.restaurant_about)
    String restaurantAbout;

    @BindView(R.id.textViewPlacePresents)
    TextView textViewPlacePresents;

    @BindView(R.id.textViewPlaceOffers)
    TextView textViewPlaceOffers;

    @BindView(R.id.textViewSetRate)
    TextView textViewSetRate;

    @BindView(R.id.textViewAboutTitle)
    TextView textViewAboutTitle;

    /**
     * Category whose title is shown for the place; zero when none is supplied.
     */
    private int categoryId;
    private int placeId;
    /**
     * Canonical class name of the screen to return to, and the tab to open there; either may be
     * null.
     */
    private String prevActivity;
    private String prevTab;

    /**
     * Runs the delayed reload after a rating is set; cleared in onDestroy.
     */
    private Handler mHandler;

    /**
     * Copied from the place row, where 1 means set; they decide whether the bonus and offer
     * entries are shown and clickable.
     */
    private boolean hasBonus;
    private boolean hasOffer;

    private Place place;
    private PlaceDetails placeDetails;

    /**
     * Both receivers are registered in onCreate and unregistered in onDestroy, and those calls
     * must stay paired.
     */
    private PlaceDetailsLoadedReceiver placeDetailsLoadedReceiver;
    private RatingSetReceiver ratingSetReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_details);

        ButterKnife.bind(this);

        mHandler = new Handler();

        if (savedInstanceState != null) {
            categoryId = savedInstanceState.getInt("categoryId");
            placeId = savedInstanceState.getInt("placeId");
            prevActivity = savedInstanceState.getString("activity");
            prevTab = savedInstanceState.getString("tab");
        } else {
            categoryId = getIntent().getIntExtra("categoryId", 0);
            placeId = getIntent().getIntExtra("placeId", 0);
            prevActivity = getIntent().getStringExtra("activity");
            prevTab = getIntent().getStringExtra("tab");

            final SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);

            // no place passed in the intent: fall back to the last stored one
            if (placeId != 0) {
                // Stores the place and category under the "placeId" and "categoryId" keys;
                // PlaceBonusActivity reads the same "placeId" key when its intent carries none.
                SharedPreferences.Editor ed = prefs.edit();
                ed.putInt("placeId", placeId);
                ed.putInt("categoryId", categoryId);
                ed.apply();
            } else {
                // Without a place id in the intent, both ids come from the last stored values, or
                // zero if nothing was ever stored.
                placeId = prefs.getInt("placeId", 0);
                categoryId = prefs.getInt("categoryId", 0);
            }

            if (prevActivity != null) {
                SharedPreferences.Editor ed = prefs.edit();
                ed.putString("prevActivityForPlaceDetails", prevActivity);
                // Passing a null tab to putString removes the stored key, so an older tab is not
                // paired with a new return target.
                ed.putString("tabForPlaceDetails", prevTab);
                ed.apply();
            } else {
                prevActivity = prefs.getString("prevActivityForPlaceDetails", null);
                prevTab = prefs.getString("tabForPlaceDetails", null);
            }
        }

        placeDetailsLoadedReceiver = new PlaceDetailsLoadedReceiver();
        // Listens for broadcasts whose action is the LoadPlaceDetails name, the same action init
        // sends to AppmallService.
        IntentFilter placeDetailsLoadedFilter = new IntentFilter(ActionsEnum.LoadPlaceDetails.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(placeDetailsLoadedReceiver, placeDetailsLoadedFilter);


        ratingSetReceiver = new RatingSetReceiver();
        IntentFilter ratingSetFilter = new IntentFilter(ActionsEnum.RatingSet.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(ratingSetReceiver, ratingSetFilter);

        // The screen event name ends with the place id, e.g. "PlacePage_42" for place 42.
        GA.sendScreenEvent(ScreenName.PlacePage.name() + "_" + placeId);

        init();
    }

    private void init() {
        try {
            // The map fragment is expected in the layout; if it is missing, getView below throws
            // and the catch shows the error dialog.
            Fragment mapFragment = getSupportFragmentManager().findFragmentById(R.id.map_simple_fragment);

            // перехват скролла
            ScrollViewPassingTouch sv = findViewById(R.id.placeDetailsScrollView);
            sv.setChild(mapFragment.getView());

            DatabaseHelper helper = DaoUtils.getDbHelper();
            placeDetails = helper.getPlaceDetailsDao().queryForId(placeId);
            PlaceCategory placeCategory = helper.getPlaceCategoryDao().queryForId(categoryId);

            // The place row is read before the details check because showData needs place and both
            // flags on either path; a missing row throws and reaches the catch.
            place = helper.getPlaceDao().queryForId(placeId);
            hasBonus = place.getHasBonus() == 1;
            hasOffer = place.getHasOffer() == 1;

            // With no details row yet, progress is shown and a download is requested; the views
            // stay unfilled until PlaceDetailsLoadedReceiver runs.
            if (placeDetails == null) {
                showProgress(true);

                Intent intent = new Intent(this, AppmallService.class);
                intent.setAction(ActionsEnum.LoadPlaceDetails.name());
                intent.putExtra("placeId", placeId);
                startService(intent);
            } else {
                // The category title comes from the category table, or is left empty when
                // categoryId matches no row, before showData displays it.
                placeDetails.setCategoryTitle(placeCategory != null ? placeCategory.getTitle() : "");
                showData();
                initMap();
            }
        } catch (Exception e) {
            // Any failure, including a missing place row, shows a generic error dialog instead of
            // the details.
            showMessage(getString(R.string.error), getString(R.string.request_to_developer));
        }
    }

    /**
     * Shows the small map for the place when its details carry a map code; called after each fill
     * of the details.
     */
    private void initMap() {
        MapSimpleFragment mapSimpleFragment = (MapSimpleFragment) getSupportFragmentManager().findFragmentById(R.id.map_simple_fragment);
        // Returns without action until the details are known, and once the fragment has been
        // removed.
        if (mapSimpleFragment == null || placeDetails == null) {
            return;
        }

        // Without a map code, the fragment is removed and the removal runs at once, so later calls
        // find no fragment and return at the first check.
        if (placeDetails.getMapcode() == null || placeDetails.getMapcode().length() < 1) {
            getSupportFragmentManager().beginTransaction().remove(mapSimpleFragment).commit();
            getSupportFragmentManager().executePendingTransactions();
            return;
        }

        findViewById(R.id.map_simple_fragment).setVisibility(View.VISIBLE);

        // Marks this place on the map and removes the fragment's own touch listener before the
        // data is set.
        mapSimpleFragment.setSelectedPlaceId(placeId);
        mapSimpleFragment.removeOnTouchListener();

        // получаем карту по идентификатору указанибю на месте и показываем ее
        AMap map = DaoUtils.getDbHelper().getMapDao().queryForId(placeDetails.getFloor());

        mapSimpleFragment.setData(map);
        mapSimpleFragment.showData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the four values that onCreate reads back from a non-null bundle, under the same
        // keys.
        outState.putInt("categoryId", categoryId);
        outState.putInt("placeId", placeId);
        outState.putString("activity", prevActivity);
        outState.putString("tab", prevTab);
    }

    @Override
    public void onDestroy() {
        // Drops a pending rating reload so it cannot run on a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(placeDetailsLoadedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ratingSetReceiver);
        super.onDestroy();
    }

    @Override
    public void back(View view) {
        try {
            // Opens the remembered screen, or MainActivity, passing the tab (Places by default)
            // and both ids. On ClassNotFoundException nothing is started, but the activity still
            // finishes.
            Intent intent = new Intent(PlaceDetailsActivity.this, prevActivity != null ? Class.forName(prevActivity) : MainActivity.class);
            intent.putExtra("tab", prevTab != null ? prevTab : TabEnum.Places.name());
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("placeId", placeId);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        back(null);
    }

    public void openFeedActivity(View view) {
        // если пользователь не зарегистрировался, то сначала надо пройти автризацию
        if (UserInfo.AUTH_KEY != null) {
            startActivity(new Intent(this, FeedbackActivity.class));
        } else {
            // The place id is stored under "placeIdAfterLogin" before the login screen opens.
            Utils.storeInt(this, "placeIdAfterLogin", placeId);
            startActivity(new Intent(this, NoregActivity.class));
        }
    }

    public void gotoMap(View view) {
        // Opens the map tab of MainActivity at this place, passing this class's canonical name as
        // the "activity" extra and asking for a back button.
        Intent intent = new Intent(PlaceDetailsActivity.this, MainActivity.class);
        intent.putExtra("tab", TabEnum.Map.name());
        intent.putExtra("placeId", placeId);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("showBackButtonOnMap", true);
        intent.putExtra("activity", PlaceDetailsActivity.class.getCanonicalName());
        startActivity(intent);

    }

    @OnClick(R.id.ButtonRouteTo)
    @Override
    protected void routeTo() {
        // Does nothing without loaded details or a map code; otherwise sends the same request as
        // gotoMap with "routeTo" added.
        if (placeDetails != null && placeDetails.getMapcode() != null) {
            Intent intent = new Intent(PlaceDetailsActivity.this, MainActivity.class);
            intent.putExtra("tab", TabEnum.Map.name());
            intent.putExtra("routeTo", true);
            intent.putExtra("placeId", placeId);
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("showBackButtonOnMap", true);
            intent.putExtra("activity", PlaceDetailsActivity.class.getCanonicalName());
            startActivity(intent);
        }
    }

    /**
     * Звонок на проведенную точку.
     */
    @OnClick(R.id.ButtonCall)
    public void call() {
        int permissionCheck = PackageManager.PERMISSION_GRANTED;
        String[] permissions = {Manifest.permission.CALL_PHONE};

        // The loop stops at the first permission not granted, so permissionCheck holds that
        // result.
        for (String permission : permissions) {
            permissionCheck = ContextCompat.checkSelfPermission(this, permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                break;
            }
        }

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Request code 10111 matches the case in onRequestPermissionsResult, which calls
            // call() again once permission is granted.
            ActivityCompat.requestPermissions(this, permissions, 10111);
        } else {
            String phones = placeDetails != null ? placeDetails.getPhones() : null;
            if (phones == null || phones.length() < 1) {
                return;
            }
            // Keeps digits only; e.g. "8 (495) 123-45-67" becomes "84951234567".
            String number = phones.replaceAll("[^0-9]", "");
            // Finds an optional leading 7 or 8 followed by ten digits. If several numbers are
            // listed, their digits run together and the first match wins; "84951234567" matches as
            // a whole.
            Pattern pattern = Pattern.compile("[7-8]?..........");
            Matcher matcher = pattern.matcher(number);
            matcher.find();
            try {
                // When nothing matched, e.g. with fewer than ten digits, group() throws
                // IllegalStateException; the catch below handles it and no dialog appears.
                number = matcher.toMatchResult().group();
                // Keeps the last ten digits and adds the +7 prefix: "84951234567" gives
                // "+74951234567".
                number = "+7" + number.substring(number.length() - 10);

                AppmallDialog dialog = new AppmallDialog();

                Bundle args = new Bundle();
                args.putString("caption", getString(R.string.attention));
                args.putString("description", String.format(getString(R.string.doCall), placeDetails.getTitle()));
                args.putString("okTitle", getString(R.string.ok));
                args.putString("cancelTitle", getString(R.string.cancel));
                dialog.setArguments(args);

                final String telNumber = number;
                dialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_CALL dials directly, which is why CALL_PHONE is checked first.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + telNumber));

                        startActivity(intent);

                        dialog.dismiss();
                    }
                });

                dialog.show(getSupportFragmentManager(), "dialog");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Stays false for any other request code or an empty result array, so those cases show the
        // permission error.
        boolean permissionGranted = false;
        switch (requestCode) {
            case 10111:
                if (grantResults.length > 0) {
                    permissionGranted = true;
                    // A single denied entry is enough to report failure.
                    for (int permission : grantResults) {
                        if (permission != PackageManager.PERMISSION_GRANTED) {
                            permissionGranted = false;
                            break;
                        }
                    }
                }
                break;
        }

        if (!permissionGranted) {
            showMessage(getString(R.string.message), getString(R.string.perm_error));
        } else {
            // Calling call() again rechecks the permission and then goes on to the number dialog.
            call();
        }
    }

    @OnClick(R.id.ButtonSite)
    public void openSite() {
        String site = placeDetails != null ? placeDetails.getSite() : null;
        if (site == null)
            return;
        String url = site.startsWith("http") ? site : "http://" + site;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Fills every view from place, placeDetails, hasBonus and hasOffer, which must all be set. It
     * runs again each time the details load, replacing the earlier click listeners.
     */
    public void showData() {
        // Category id 1 switches the four section labels to their restaurant wording.
        textViewPlacePresents.setText(place.getCatId() == 1 ? restaurantPresents : placePresents);
        textViewPlaceOffers.setText(place.getCatId() == 1 ? restaurantOffers : placeOffers);
        textViewSetRate.setText(place.getCatId() == 1 ? restaurantRate : placeRate);
        textViewAboutTitle.setText(place.getCatId() == 1 ? restaurantAbout : placeAbout);

        TextView textView = findViewById(R.id.textViewPlaceTitle);
        textView.setText(placeDetails.getTitle());

        textView = findViewById(R.id.textViewRate);
        // Shows one decimal in the default locale, e.g. a rating of 4.0 shows as "4.0" or "4,0".
        textView.setText(String.format("%.1f", placeDetails.getRating()));

        textView = findViewById(R.id.textViewPlaceCategory);
        textView.setText(placeDetails.getCategoryTitle());

        textView = findViewById(R.id.textViewWorkTime);
        textView.setText(placeDetails.getHours());

        ImageView imageView = findViewById(R.id.imageViewPreview);
        Glide.with(this).load(placeDetails.getPreview()).into(imageView);

        textView = findViewById(R.id.textViewAbout);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // The description is HTML; LinkMovementMethod makes its links clickable, and a line break
        // is put before it.
        textView.setText(TextUtils.concat("\r\n", Html.fromHtml(placeDetails.getDescription())));

        View offersLayout = findViewById(R.id.placeOffersLayout);
        offersLayout.setVisibility(hasOffer ? View.VISIBLE : View.GONE);

        View placeBonusLayout = findViewById(R.id.placeBonusLayout);
        placeBonusLayout.setVisibility(hasBonus ? View.VISIBLE : View.GONE);

        // Click handlers are attached only to the visible sections. Each passes the place id and
        // this class's canonical name, which PlaceBonusActivity reads as its return target.
        if (hasOffer) {
            offersLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PlaceDetailsActivity.this, PlaceOffersActivity.class);
                    intent.putExtra("placeId", placeDetails.getId());
                    intent.putExtra("activity", PlaceDetailsActivity.class.getCanonicalName());
                    startActivity(intent);
                }
            });
        }

        if (hasBonus) {
            placeBonusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PlaceDetailsActivity.this, PlaceBonusActivity.class);
                    intent.putExtra("placeId", placeDetails.getId());
                    intent.putExtra("activity", PlaceDetailsActivity.class.getCanonicalName());
                    startActivity(intent);
                }
            });
        }

        final RatingBar ratingBarPlace = findViewById(R.id.ratingBarPlace);
        ratingBarPlace.setRating(placeDetails.getRating());
        ratingBarPlace.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, final float rating, boolean fromUser) {
                // Ignores a cleared bar and changes not made by the user, so the setRating calls
                // here and in showData do not open a dialog.
                if (rating == 0 || !fromUser)
                    return;

                String authData = UserInfo.AUTH_KEY;
                // Rating needs a login; without one the bar is reset to 0, which the check above
                // then ignores.
                if (authData == null || authData.length() == 0) {
                    showMessage(getString(R.string.attention), getString(R.string.rating_not_possible));
                    ratingBarPlace.setRating(0);
                } else {
                    Log.i(TAG, "set rating");

                    final AppmallDialog dialog = new AppmallDialog();

                    Bundle args = new Bundle();
                    args.putString("caption", getString(R.string.attention));
                    args.putString("description", String.format(getString(R.string.set_rating), rating) + " " + placeDetails.getTitle());
                    args.putString("okTitle", getString(R.string.yes));
                    args.putString("cancelTitle", getString(R.string.cancel));
                    dialog.setArguments(args);

                    dialog.setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The rating is truncated to a whole number, e.g. 3.5 stars is sent as
                            // 3.
                            new PlaceDetailsLoader(placeId).setRating(getApplicationContext(), (int) rating, placeId);

                            dialog.dismiss();
                        }
                    });

                    dialog.show(getSupportFragmentManager(), "dialog");
                }
            }

        });
    }

    /**
     * Shows the place details once the service has loaded them into the database.
     */
    private class PlaceDetailsLoadedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Progress is hidden first so it clears even when reading the rows below fails.
                hideProgress();

                DatabaseHelper helper = DaoUtils.getDbHelper();
                RuntimeExceptionDao<Place, Integer> placeDao = helper.getPlaceDao();

                // Re-reads the place and its flags as well as the details, so showData sees the
                // current rows.
                place = placeDao.queryForId(placeId);
                hasBonus = place.getHasBonus() == 1;
                hasOffer = place.getHasOffer() == 1;

                RuntimeExceptionDao<PlaceDetails, Integer> placeDetailsDao = helper.getPlaceDetailsDao();
                placeDetails = placeDetailsDao.queryForId(placeId);

                PlaceCategory placeCategory = helper.getPlaceCategoryDao().queryForId(categoryId);
                // If the details row is still missing, this throws and the exception is only
                // logged, so nothing is shown.
                placeDetails.setCategoryTitle(placeCategory != null ? placeCategory.getTitle() : "");

                showData();
                initMap();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Thanks the user once a rating is set, then reloads the place details.
     */
    private class RatingSetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            showMessage(getString(R.string.thanks), getString(R.string.set_rating_done));

            // reload the place details after a short delay
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new PlaceDetailsLoader(placeId).load(PlaceDetailsActivity.this);
                }
            }, 500);

        }
    }


}
