/*
 * Shows one offer's details by reading the offer and its place from the local database. When
 * either is missing, it asks AppmallService to fetch it and waits for a local broadcast before
 * trying again. onCreate works out offerId and the calling activity from saved state, the intent
 * or the "prefs" SharedPreferences, then init reads the database. fillUI fills the views only once
 * both offer and place exist; otherwise it starts the place load. offerDetails is shared state
 * that the receivers set or read and that jumpTo, gotoMap and routeTo depend on, while back
 * returns to the stored caller with a "tab" extra.
 */
package com.allator.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.allator.GA;
import com.allator.R;
import com.allator.beans.OfferDetails;
import com.allator.beans.PlaceDetails;
import com.allator.beans.ScreenName;
import com.allator.dao.DaoUtils;
import com.allator.dao.DatabaseHelper;
import com.allator.loaders.ActionsEnum;
import com.allator.loaders.AppmallService;
import com.allator.ui.utils.TabEnum;
import com.allator.ui.utils.Utils;
import com.allator.ui.views.TooltipView;

public class OfferDetailsActivity extends BaseActivity {

    /**
     * 0 means no id came with the intent; onCreate then falls back to the id stored in "prefs"
     * under offerIdForOfferDetails.
     */
    private int offerId;
    private OfferDetails offerDetails;

    private PlaceDetailsLoadedReceiver placeReceiver;
    private OffersLoadedReceiver receiver;
    /**
     * Fully qualified class name of the screen to return to; back resolves it with Class.forName,
     * so it must name a loadable activity class.
     */
    private String prevActivity;
    /**
     * Passed back to the previous screen as "tab"; the value "exit" makes back only finish without
     * starting anything.
     */
    private String tab;

    @BindView(R.id.tooltipLayoutMapButton) View tooltipLayoutMapButton;
    @BindView(R.id.tooltipViewMapButton) TooltipView tooltipViewMapButton;
    @BindView(R.id.imageButtonMap) ImageButton imageButtonMap;
    @BindView(R.id.imageViewTitle) ImageView toolbarTitle;

    /**
     * Persists the flag checked in onCreate, so the map-button tooltip never appears again on
     * later creates.
     */
    public void removeMapButtonTip(View view){
        Utils.storeBoolean(this, "detailsEntered", true);
        tooltipLayoutMapButton.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_details);
        ButterKnife.bind(this);

        // The tooltip shows on every create until removeMapButtonTip has stored detailsEntered as
        // true.
        if(!Utils.loadBoolean(this, "detailsEntered")) {
            tooltipLayoutMapButton.setVisibility(View.VISIBLE);
            tooltipViewMapButton.addTipView(imageButtonMap, true);
        }

        // Both receivers are registered before init, because init or fillUI may start the service
        // whose finishing broadcasts they wait for.
        receiver = new OffersLoadedReceiver();
        IntentFilter filter = new IntentFilter(ActionsEnum.LoadOfferDetails.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        placeReceiver = new PlaceDetailsLoadedReceiver();
        IntentFilter placeFilter = new IntentFilter(ActionsEnum.LoadPlaceDetails.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(placeReceiver, placeFilter);

        Log.i(TAG, "OfferDetailsActivity oncreate");

        // A recreated activity takes all three values from the bundle written in
        // onSaveInstanceState and skips the prefs fallback.
        if (savedInstanceState != null) {
            offerId = savedInstanceState.getInt("offerId");
            prevActivity = savedInstanceState.getString("activity");
            tab = savedInstanceState.getString("tab");
        } else {
            offerId = getIntent().getIntExtra("offerId", 0);
            prevActivity = getIntent().getStringExtra("activity");
            tab = getIntent().getStringExtra("tab");

            SharedPreferences sharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);

            // An intent without an offerId extra reopens the last offer id written here or in
            // onDestroy; for example, after viewing offer 42 a bare intent shows 42 again.
            if(offerId == 0) offerId = sharedPreferences.getInt("offerIdForOfferDetails", 0);
            // A known caller is remembered together with the offer id; without one, the stored
            // caller is reused so back still has somewhere to go.
            if(prevActivity != null){
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("prevActivityForOfferDetails", prevActivity);
                editor.putInt("offerIdForOfferDetails", offerId);
                editor.apply();
            }
            else {
                prevActivity = sharedPreferences.getString("prevActivityForOfferDetails", null);
            }
        }

        // The event name carries the id, so offer 42 is reported as the OfferPage enum name
        // followed by "_42".
        GA.sendScreenEvent(ScreenName.OfferPage.name() + "_" + offerId);

        init();
    }

    /**
     * A cached offer goes straight to fillUI with its place; otherwise a progress indicator shows
     * and the service is asked to load the offer, and OffersLoadedReceiver continues from there. A
     * failed query shows an error message and leaves offerDetails as it was, so on a first call
     * the service load still starts.
     */
    private void init() {

        try {
            offerDetails = DaoUtils.getDbHelper().getOfferDetailsDao().queryForId(offerId);
        } catch (Exception e) {
            showMessage(getString(R.string.error), getString(R.string.request_to_developer));
        }
        if(offerDetails != null) {

            PlaceDetails place = null;
            try {
                place = DaoUtils.getDbHelper().getPlaceDetailsDao().queryForId(offerDetails.getPlaceId());
            } catch (Exception e) {
                showMessage(getString(R.string.error), getString(R.string.request_to_developer));
            }
            fillUI(offerDetails, place);
        }

        else {
            showProgress(true);
            Intent intent = new Intent(this, AppmallService.class);
            intent.setAction(ActionsEnum.LoadOfferDetails.name());
            intent.putExtra("offerId", offerId);
            startService(intent);
        }
    }

    /**
     * Without a place it only requests LoadPlaceDetails; PlaceDetailsLoadedReceiver then calls
     * this method again with the loaded place.
     */
    private void fillUI(OfferDetails offer, PlaceDetails place) {

        if(place == null) {
            showProgress(true);
            Intent intent = new Intent(this, AppmallService.class);
            intent.setAction(ActionsEnum.LoadPlaceDetails.name());
            intent.putExtra("placeId", offer.getPlaceId());
            startService(intent);
        }
        else {

            // With no image URL, the toolbar image keeps whatever the layout gave it.
            if(offer.getImage() != null) Glide.with(this).load(offer.getImage()).into(toolbarTitle);
            ((TextView) findViewById(R.id.textViewOfferTitle)).setText(offer.getTitle());
            ((TextView) findViewById(R.id.textViewValidDate)).setText(String.format("с %s по %s", offer.getPeriodFromStr(), offer.getPeriodToStr()));

            // These views may be absent from the inflated layout, hence the null checks before
            // each setText.
            TextView tvPlace = (TextView)findViewById(R.id.textViewPlaceTitle);
            if (tvPlace!=null)
                tvPlace.setText(offer.getPlaceTitle());

            TextView textViewMapcode = (TextView) findViewById(R.id.textViewMapcode);
            // Appends to the label text already in the view; the offer's own mapcode is preferred,
            // and the place number is used only when the mapcode is null.
            if (textViewMapcode!=null)
                textViewMapcode.setText(textViewMapcode.getText() + " " + ((offer.getMapcode() != null) ? offer.getMapcode() : place.getPlaceNum()));

            TextView textViewWorkTime = (TextView) findViewById(R.id.textViewWorkTime);
            if (textViewWorkTime!=null)
                textViewWorkTime.setText(offer.getHours());

            TextView textViewInfo = (TextView) findViewById(R.id.textViewInfo);
            // The offer text is parsed as HTML first; the movement method and Linkify then make
            // its links and any plain URLs, phones or emails clickable.
            textViewInfo.setText(Html.fromHtml(offer.getText()));
            textViewInfo.setMovementMethod(LinkMovementMethod.getInstance());
            Linkify.addLinks(textViewInfo, Linkify.ALL);
            findViewById(R.id.offerDetailsToolBar).invalidate();

            // Integer.MAX_VALUE means there is no jump target; 0 is parking, negative is invite
            View jump = findViewById(R.id.layoutJump);
            // layoutJump is only ever made visible here; for Integer.MAX_VALUE it keeps its layout
            // visibility and the button text is left unchanged.
            if(offer.getBonusId() != Integer.MAX_VALUE){
                jump.setVisibility(View.VISIBLE);
                Button button = (Button) findViewById(R.id.buttonJump);
                if(offer.getBonusId() == 0){
                    button.setText(getString(R.string.jump_to_parking));
                }
                else if(offer.getBonusId() < 0){
                    button.setText(getString(R.string.jump_to_invite));
                }
                else if(offer.getBonusId() != Integer.MAX_VALUE){
                    button.setText(getString(R.string.jump_to_bonus));
                }
            }
        }
    }

    /**
     * Follows the same bonusId cases as fillUI. The parking and bonus jumps finish this screen,
     * while the invite jump leaves it on the back stack. The bonus jump passes this class name as
     * "activity" so the bonus screen can return here.
     */
    public void jumpTo(View view) {
        if(offerDetails.getBonusId() == 0){
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("tab", TabEnum.Parking.name());
            startActivity(intent);
            finish();
        }
        else if(offerDetails.getBonusId() < 0){
            Intent intent = new Intent(this, InviteActivity.class);
            startActivity(intent);
        }
        else if(offerDetails.getBonusId() != Integer.MAX_VALUE){
            Intent intent = new Intent(this, BonusDetailsActivity.class);
            intent.putExtra("bonusId", offerDetails.getBonusId());
            intent.putExtra("activity", OfferDetailsActivity.class.getCanonicalName());
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("offerId", offerId);
        outState.putString("activity", prevActivity);
        outState.putString("tab", tab);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(placeReceiver);
        super.onDestroy();

        SharedPreferences.Editor editor = getSharedPreferences("prefs", MODE_PRIVATE).edit();
        editor.putInt("offerIdForOfferDetails", offerId);
        editor.apply();
    }

    @Override
    public void back(View view) {

        try{
            if(tab == null || !tab.equals("exit")){
                Intent intent = new Intent(this, prevActivity != null ? Class.forName(prevActivity) : MainActivity.class);
                intent.putExtra("tab", (tab != null) ? tab : TabEnum.Offers.name());
                startActivity(intent);
            }
        }
        catch (ClassNotFoundException e){
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the toolbar back button.
        back(null);
    }

    /**
     * Opens the Map tab on this offer's place with a back button; unlike jumpTo, this screen is
     * not finished, so map navigation can return to it.
     */
    public void gotoMap(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("tab", TabEnum.Map.name());
        intent.putExtra("placeId", offerDetails.getPlaceId());
        intent.putExtra("offerId", offerDetails.getId());
        intent.putExtra("showBackButtonOnMap", true);
        intent.putExtra("activity", OfferDetailsActivity.class.getCanonicalName());
        Log.i(TAG, "activity: " + OfferDetailsActivity.class.getCanonicalName());
        startActivity(intent);
    }

    @Override
    @OnClick(R.id.routeLayout)
    protected void routeTo(){
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("tab", TabEnum.Map.name());
        intent.putExtra("routeTo", true);
        intent.putExtra("placeId", offerDetails.getPlaceId());
        intent.putExtra("offerId", offerDetails.getId());
        intent.putExtra("showBackButtonOnMap", true);
        intent.putExtra("activity", OfferDetailsActivity.class.getCanonicalName());
        startActivity(intent);
    }

    /**
     * Runs after the service broadcasts LoadOfferDetails. It re-reads the offer by offerId and its
     * place from the database, then fills the UI; any exception, such as an offer the service could
     * not store, hides the progress indicator and shows an error.
     */
    private class OffersLoadedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                DatabaseHelper databaseHelper = DaoUtils.getDbHelper();
                RuntimeExceptionDao<OfferDetails, Integer> offerDetailsDao = databaseHelper.getOfferDetailsDao();
                offerDetails = offerDetailsDao.queryForId(offerId);
                PlaceDetails place = databaseHelper.getPlaceDetailsDao().queryForId(offerDetails.getPlaceId());
                fillUI(offerDetails, place);
                hideProgress();
            } catch (Exception ex) {
                ex.printStackTrace();
                hideProgress();
                showMessage(getString(R.string.error), getString(R.string.request_to_developer));
            }
        }
    }

    /**
     * Runs after the service broadcasts LoadPlaceDetails. It hides the progress indicator, then
     * re-reads the place for the current offerDetails and passes both to fillUI.
     */
    private class PlaceDetailsLoadedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                hideProgress();
                System.out.println("PlaceDetailsLoadedReceiver onReceive");

                PlaceDetails place = DaoUtils.getDbHelper().getPlaceDetailsDao().queryForId(offerDetails.getPlaceId());
                fillUI(offerDetails, place);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
