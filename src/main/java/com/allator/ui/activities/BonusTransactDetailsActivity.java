/*
 * Shows one bonus together with the place it belongs to. Both are read from the local database,
 * and when either is missing the screen asks AppmallService to load it and waits for a local
 * broadcast. Three receivers are registered in onCreate and removed in onDestroy; they handle the
 * bonus-loaded, place-loaded and activation results and call fillUI or setActivatedView. Entering
 * a code opens BonusConfirmAppmallDialog, and its ResultReceiver passes the code to
 * BonusDetailsLoader.activate. The flags restored in onCreate decide which screen back() opens.
 */
package com.allator.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.allator.BaseApplication;
import com.allator.R;
import com.allator.beans.BonusDetails;
import com.allator.beans.PlaceDetails;
import com.allator.dao.DaoUtils;
import com.allator.dao.DatabaseHelper;
import com.allator.loaders.ActionsEnum;
import com.allator.loaders.AppmallService;
import com.allator.loaders.BonusDetailsLoader;
import com.allator.ui.dialogs.BonusConfirmAppmallDialog;
import com.allator.ui.utils.TabEnum;

import java.util.Date;
import java.util.Locale;

public class BonusTransactDetailsActivity extends BaseActivity {
    /**
     * Used both for the local read and for the service request; it is 0 when the intent carries no
     * "bonusId" extra.
     */
    private int bonusId;
    /**
     * Fully qualified class name that back() resolves with Class.forName; when it is null, back()
     * opens MainActivity.
     */
    private String prevActivity;
    /**
     * When true, fillUI switches to the activated view, which shows transactCode and hides the pay
     * control; a successful activation broadcast sets it.
     */
    private boolean activated;
    /**
     * Mirrors the application-level "wasPurchase" flag; together with activated it sends back() to
     * UserBonusActivity, which clears the stored flag.
     */
    private boolean wasPurchase;
    private BonusDetails bonusDetails;
    private PlaceDetails placeDetails;
    private BonusLoadedReceiver receiver;
    private PlaceDetailsLoadedReceiver placeReceiver;
    private ActivateBonusLoadedReceiver activateBonusReceiver;
    /**
     * Code shown on the activated view; it comes from the "transaction_num" extra or from the
     * activation broadcast's "transactionNum".
     */
    private String transactCode;
    /**
     * When true, back() simply finishes and skips every other route.
     */
    private boolean isFortune;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_transact_details);
        ButterKnife.bind(this);

        // register bonus receiver
        receiver = new BonusLoadedReceiver();
        // All receivers are registered before init() can start a service, so the service's result
        // broadcast finds a listener.
        IntentFilter bonusDetailsFilter = new IntentFilter(ActionsEnum.LoadBonusDetails.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, bonusDetailsFilter);

        mHandler = new Handler();
        placeReceiver = new PlaceDetailsLoadedReceiver();
        IntentFilter placeDetailsFilter = new IntentFilter(ActionsEnum.LoadPlaceDetails.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(placeReceiver, placeDetailsFilter);

        activateBonusReceiver = new ActivateBonusLoadedReceiver();
        IntentFilter bonusActivateFilter = new IntentFilter(ActionsEnum.BonusActivate.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(activateBonusReceiver, bonusActivateFilter);

        // Restored state takes priority over the intent, so a recreated screen keeps an activation
        // made here instead of the values it was first opened with.
        if (savedInstanceState != null) {

            bonusId = savedInstanceState.getInt("bonusId");
            prevActivity = savedInstanceState.getString("activity");
            activated = savedInstanceState.getBoolean("activated");
            transactCode = savedInstanceState.getString("transaction_num");
            isFortune = savedInstanceState.getBoolean("isFortune");
            wasPurchase = savedInstanceState.getBoolean("wasPurchase");

        } else {

            bonusId = getIntent().getIntExtra("bonusId", 0);
            prevActivity = getIntent().getStringExtra("activity");
            activated = getIntent().getBooleanExtra("activated", false);
            transactCode = getIntent().getStringExtra("transaction_num");
            isFortune = getIntent().getBooleanExtra("isFortune", false);

            SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);

            // A launch without an "activity" extra reuses the name saved by the last launch that
            // had one, so back() still returns to that screen.
            if (prevActivity != null) {

                // save previous activity name in the SharedPref

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("prevActivityForBonusDetails", prevActivity);
                editor.apply();

            } else {

                prevActivity = prefs.getString("prevActivityForBonusDetails", null);
            }

            // Read from application storage rather than the intent, so an activation from an
            // earlier instance still counts until moveToUserBonusActivity resets it.
            wasPurchase = BaseApplication.loadBoolean("wasPurchase");
        }

        init();
    }

    /**
     * Replaces the title image with the code block and hides the pay control. The activation time
     * comes only from the launching intent; when "activatedTime" is 0 (absent, or the bonus was
     * just activated here), the current time is shown instead.
     */
    private void setActivatedView() {

        View code = findViewById(R.id.layoutVercode);
        View title = findViewById(R.id.imageViewTitle);

        TextView tvCode = findViewById(R.id.textViewVercode);
        tvCode.setText(transactCode + "");

        title.setVisibility(View.GONE);
        code.setVisibility(View.VISIBLE);

        TextView tvActivatedDate = findViewById(R.id.textViewActivatedDate);

        long activatedDate = getIntent().getLongExtra("activatedTime", 0);

        // The pattern gives a two-digit day and month, a four-digit year, a literal word, then
        // 24-hour hours and minutes.
        CharSequence s = DateFormat.format("dd.MM.yyyy в HH:mm", activatedDate == 0l ? new Date().getTime() : activatedDate);
        tvActivatedDate.setText(s);

        findViewById(R.id.pay).setVisibility(View.GONE);
    }

    /**
     * When both records are stored locally, this fills the UI at once. A missing bonus shows the
     * spinner and asks the service to load it, and BonusLoadedReceiver continues from there. A
     * missing place is requested by fillUI itself.
     */
    private void init() {

        bonusDetails = DaoUtils.readBonusDetails(bonusId);

        if (bonusDetails != null) {

            placeDetails = DaoUtils.readPlaceDetails(bonusDetails.getPlaceId());

            // fill UI
            fillUI(bonusDetails, placeDetails);

        } else {

            // Load via the service
            showProgress(true);

            Intent intent = new Intent(this, AppmallService.class);
            intent.setAction(ActionsEnum.LoadBonusDetails.name());
            intent.putExtra("bonusId", bonusId);
            startService(intent);
        }
    }

    /**
     * Works in two phases: without a place it only requests the place, and
     * PlaceDetailsLoadedReceiver calls back in with the loaded record.
     */
    private void fillUI(BonusDetails details, PlaceDetails placeDetails) {

        if (placeDetails == null) {

            // request the place details first
            showProgress(true);

            Intent intent = new Intent(this, AppmallService.class);
            intent.setAction(ActionsEnum.LoadPlaceDetails.name());
            intent.putExtra("placeId", details.getPlaceId());
            startService(intent);

        } else {

            ImageView titleImage = findViewById(R.id.imageViewTitle);
            Glide.with(this).load(details.getImage()).into(titleImage);

            TextView textViewBonusTitle = findViewById(R.id.textViewBonusTitle);
            textViewBonusTitle.setText(details.getTitle());

            TextView textViewPlaceTitle = findViewById(R.id.textViewPlaceTitle);
            textViewPlaceTitle.setText(placeDetails.getTitle());

            TextView tvMapCd = findViewById(R.id.textViewMapcode);
            // The mapcode is added after the label's current text and a space; a null mapcode adds
            // only the space.
            tvMapCd.setText(tvMapCd.getText() + " " + (placeDetails.getMapcode() == null ? "" : placeDetails.getMapcode()));

            TextView textViewWorkTime = findViewById(R.id.textViewWorkTime);
            textViewWorkTime.setText(placeDetails.getHours());

            TextView textViewInfo = findViewById(R.id.textViewInfo);
            // The bonus text is HTML; null becomes empty text.
            textViewInfo.setText(Html.fromHtml(details.getText() != null ? details.getText() : ""));

            // Runs after the title image is set, so the activated view's hidden title wins.
            if (activated) {
                setActivatedView();
            }

            // Without a mapcode, the map button, route row and divider are hidden, so gotoMap and
            // routeTo can't be reached from them.
            if (placeDetails.getMapcode() == null) {
                findViewById(R.id.imageButtonMap).setVisibility(View.GONE);
                findViewById(R.id.routeLayout).setVisibility(View.GONE);
                findViewById(R.id.textViewDivider).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys match the ones onCreate reads back; "activity" and "transaction_num" are the
        // same names used for intent extras.
        outState.putInt("bonusId", bonusId);
        outState.putString("activity", prevActivity);
        outState.putBoolean("activated", activated);
        outState.putString("transaction_num", transactCode);
        outState.putBoolean("isFortune", isFortune);
        outState.putBoolean("wasPurchase", wasPurchase);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes all three receivers registered in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(placeReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(activateBonusReceiver);
    }

    /**
     * Checks routes in order: fortune screens just finish; if nothing was bought or activated,
     * prevActivity (or MainActivity) opens on the Presents tab; otherwise UserBonusActivity opens.
     * A stored name that doesn't resolve to a class is printed, and the screen stays open.
     */
    @Override
    public void back(View view) {
        try {

            if (isFortune) {

                finish();

            } else if (!wasPurchase && !activated) {

                Class prevActivityClass = prevActivity != null ? (Class.forName(prevActivity)) : MainActivity.class;
                Intent intent = new Intent(this, prevActivityClass);
                intent.putExtra("tab", TabEnum.Presents.name());
                startActivity(intent);

                finish();

            } else {

                moveToUserBonusActivity(true);
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        // Sends the system back key through the same routing; back() ignores its view argument.
        back(null);
    }

    public void inputCode(View view) {

        // The dialog's fromInfoDesk flag depends on the place title, so a code can't be entered
        // before the place is loaded.
        if (placeDetails == null) {

            showMessage(getString(R.string.attention), "Не полностью загружены данные о магазине. Попробуйте` еще раз.");

        } else {

            String checkInfoDesk_ru = getString(R.string.infoDesk1);
            String checkInfoDesk_ru2 = getString(R.string.infoDesk2);

            String title = placeDetails.getTitle();
            // The title is normalised by removing spaces and lowercasing with the Russian locale
            // before it is compared to both info-desk strings; for example "Info Desk" becomes
            // "infodesk".
            title = title != null ? title.replace(" ", "") : "";
            title = title.toLowerCase(new Locale("ru"));

            BonusConfirmAppmallDialog dialog = new BonusConfirmAppmallDialog();

            Bundle args = new Bundle();
            args.putInt("price", 0);
            args.putBoolean("fromInfoDesk", title.equals(checkInfoDesk_ru) || title.equals(checkInfoDesk_ru2));

            // The receiver is bound to a Handler on the main thread; it ignores resultCode and
            // sends only the "code" entry on for activation.
            ResultReceiver codeReceiver = new ResultReceiver(new Handler()) {

                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {

                    String code = resultData.getString("code");
                    sendVerificationCode(code);
                }
            };

            args.putParcelable("receiver", codeReceiver);
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "dialog");
        }

    }

    /**
     * Clears the stored purchase flag before leaving, so a later instance of this screen no longer
     * takes the purchase route in back().
     */
    private void moveToUserBonusActivity(boolean showActivatedButtonOnly) {

        Intent intent = new Intent(this, UserBonusActivity.class);
        intent.putExtra("showActivated", showActivatedButtonOnly);
        BaseApplication.storeBoolean("wasPurchase", false);
        startActivity(intent);

        finish();
    }

    /**
     * Does nothing until the bonus is loaded; the extras carry this screen's state and name so
     * that MainActivity can reopen it.
     */
    public void gotoMap(View view) {
        if (bonusDetails == null)
            return;

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("tab", TabEnum.Map.name());
        intent.putExtra("placeId", bonusDetails.getPlaceId());
        intent.putExtra("bonusId", bonusDetails.getId());
        intent.putExtra("showBackButtonOnMap", true);
        intent.putExtra("activated", activated);
        intent.putExtra("closeDrawer", true);
        intent.putExtra("isFortune", isFortune);
        intent.putExtra("transaction_num", transactCode);
        intent.putExtra("activity", BonusTransactDetailsActivity.class.getCanonicalName());
        startActivity(intent);
    }

    @Override
    @OnClick(R.id.routeLayout)
    protected void routeTo() {
        if (bonusDetails == null)
            return;

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("tab", TabEnum.Map.name());
        intent.putExtra("routeTo", true);
        intent.putExtra("placeId", bonusDetails.getPlaceId());
        intent.putExtra("bonusId", bonusDetails.getId());
        intent.putExtra("showBackButtonOnMap", true);
        intent.putExtra("closeDrawer", true);
        intent.putExtra("activated", activated);
        intent.putExtra("isFortune", isFortune);
        intent.putExtra("transaction_num", transactCode);
        intent.putExtra("activity", BonusTransactDetailsActivity.class.getCanonicalName());
        startActivity(intent);
    }

    /**
     * Re-reads the place from the database by the current bonus's place id instead of from the
     * intent, then calls fillUI again. Errors are only printed, and the spinner is already hidden.
     */
    private class PlaceDetailsLoadedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                hideProgress();
                System.out.println("PlaceDetailsLoadedReceiver onReceive");
                DatabaseHelper helper = DaoUtils.getDbHelper();
                RuntimeExceptionDao<PlaceDetails, Integer> placeDetailsDao = helper.getPlaceDetailsDao();
                placeDetails = placeDetailsDao.queryForId(bonusDetails.getPlaceId());

                // fill UI
                fillUI(bonusDetails, placeDetails);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the bonus and then its place from the database; if the place is still absent, fillUI
     * requests it. Any exception hides the spinner and shows an error message.
     */
    private class BonusLoadedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                DatabaseHelper helper = DaoUtils.getDbHelper();
                RuntimeExceptionDao<BonusDetails, Integer> bonusDetailsDao = helper.getBonusDetailsDao();
                bonusDetails = bonusDetailsDao.queryForId(bonusId);

                RuntimeExceptionDao<PlaceDetails, Integer> placeDetailsDao = helper.getPlaceDetailsDao();
                placeDetails = placeDetailsDao.queryForId(bonusDetails.getPlaceId());

                // fill UI
                fillUI(bonusDetails, placeDetails);
                hideProgress();

            } catch (Exception e) {
                e.printStackTrace();
                hideProgress();
                showMessage(getString(R.string.error), getString(R.string.request_to_developer));
            }
        }
    }

    /**
     * On success, stores the code, marks the bonus activated and saves wasPurchase, so back()
     * leads to UserBonusActivity. On failure, shows the broadcast's "message".
     */
    private class ActivateBonusLoadedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                hideProgress();

                boolean res = intent.getBooleanExtra("result", false);

                if (res) {

                    transactCode = intent.getStringExtra("transactionNum");
                    activated = true;

                    setActivatedView();

                    findViewById(R.id.pay).setVisibility(View.GONE);
                    wasPurchase = true;
                    BaseApplication.storeBoolean("wasPurchase", wasPurchase);

                } else {

                    String message = intent.getStringExtra("message");
                    showMessage(getString(R.string.error), message);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The spinner stays visible until ActivateBonusLoadedReceiver hides it when a BonusActivate
     * broadcast arrives.
     */
    private void sendVerificationCode(String code) {

        showProgress(true);

        BonusDetailsLoader loader = new BonusDetailsLoader();
        loader.activate(this, code, bonusId);
    }
}
