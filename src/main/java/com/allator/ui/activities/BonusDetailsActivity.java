/*
 * Shows one bonus offer and runs its purchase and activation flow. Bonus and place details are
 * read from the local database through DaoUtils. When either is missing, AppmallService is asked
 * to fetch it, and the matching LocalBroadcastManager receiver rereads the database and calls
 * fillUI again. Paying leads to a fortune request or a bonus request. A successful request opens a
 * code dialog whose code is sent for activation, and the activation broadcast switches the screen
 * to the activated state. The wasPurchase flag, kept in the field and in BaseApplication storage,
 * decides where leaving the screen goes.
 */
package com.allator.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Html;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.allator.BaseApplication;
import com.allator.GA;
import com.allator.R;
import com.allator.beans.BonusDetails;
import com.allator.beans.BonusTransaction;
import com.allator.beans.Gift;
import com.allator.beans.PlaceDetails;
import com.allator.beans.ScreenName;
import com.allator.beans.UserInfo;
import com.allator.dao.DaoUtils;
import com.allator.dao.DatabaseHelper;
import com.allator.loaders.ActionsEnum;
import com.allator.loaders.AppmallService;
import com.allator.loaders.BonusDetailsLoader;
import com.allator.loaders.FortuneLoader;
import com.allator.loaders.TransactionLoader;
import com.allator.ui.dialogs.BonusAppmallDialog;
import com.allator.ui.dialogs.BonusConfirmAppmallDialog;
import com.allator.ui.utils.TabEnum;
import com.allator.ui.utils.Utils;
import com.allator.ui.views.TooltipView;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BonusDetailsActivity extends BaseActivity {
    @BindView(R.id.imageButtonMap) ImageButton imageButtonMap;
    @BindView(R.id.tooltipLayoutMapButton) View tooltipLayoutMapButton;
    @BindView(R.id.tooltipViewMapButton) TooltipView tooltipViewMapButton;
    @BindView(R.id.pay) View payButton;
    @BindView(R.id.textViewOpTitle) TextView textViewOpTitle;
    /**
     * Stays null until read from the database or delivered by BonusLoadedReceiver; the click
     * handlers and receivers below dereference it.
     */
    private BonusDetails bonusDetails;
    private PlaceDetails placeDetails;
    /**
     * Each receiver listens for one ActionsEnum action and is registered in onCreate and
     * unregistered in onDestroy.
     */
    private BonusLoadedReceiver receiver;
    private PlaceDetailsLoadedReceiver placeReceiver;
    private BonusReqLoadedReceiver bonusReqLoadedReceiver;
    private ActivateBonusLoadedReceiver activateBonusReceiver;
    private UserBonusReceiver userBonusReceiver;
    private FortuneReceiver fortuneReceiver;
    /**
     * Set from the saved state or the launch extra; it is 0 when the extra is absent.
     */
    private int bonusId;
    /**
     * A fully qualified class name that back() resolves with Class.forName.
     */
    private String prevActivity;
    private TransactionLoader transactionLoader;
    private Gift gift;
    /**
     * True once a code was accepted, which makes back() open UserBonusActivity instead of the
     * caller.
     */
    private boolean wasPurchase;

    /**
     * The stored flag stops onCreate from showing the tooltip on later visits; the view argument
     * is unused, so null is passed.
     */
    public void removeMapButtonTip(View view) {
        Utils.storeBoolean(this, "detailsEntered", true);
        tooltipLayoutMapButton.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_details);
        ButterKnife.bind(this);
        // The map button tooltip only appears until the "detailsEntered" flag has been stored
        // once.
        if (!Utils.loadBoolean(this, "detailsEntered")) {
            tooltipLayoutMapButton.setVisibility(View.VISIBLE);
            tooltipViewMapButton.addTipView(imageButtonMap, true);
        }

        // All receivers are registered before init(), which may start AppmallService, so the
        // service's reply broadcast has a listener.
        receiver = new BonusLoadedReceiver();
        IntentFilter bonusDetailsFilter = new IntentFilter(ActionsEnum.LoadBonusDetails.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, bonusDetailsFilter);

        mHandler = new Handler();

        placeReceiver = new PlaceDetailsLoadedReceiver();
        IntentFilter placeDetailsFilter = new IntentFilter(ActionsEnum.LoadPlaceDetails.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(placeReceiver, placeDetailsFilter);

        bonusReqLoadedReceiver = new BonusReqLoadedReceiver();
        IntentFilter bonusRequestFilter = new IntentFilter(ActionsEnum.BonusRequest.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(bonusReqLoadedReceiver, bonusRequestFilter);

        activateBonusReceiver = new ActivateBonusLoadedReceiver();
        IntentFilter bonusActivateFilter = new IntentFilter(ActionsEnum.BonusActivate.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(activateBonusReceiver, bonusActivateFilter);

        userBonusReceiver = new UserBonusReceiver();
        IntentFilter bonusTransactionFilter = new IntentFilter(ActionsEnum.LoadBonusTransaction.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(userBonusReceiver, bonusTransactionFilter);

        fortuneReceiver = new FortuneReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(fortuneReceiver, new IntentFilter(ActionsEnum.Fortune.name()));

        // A restored instance takes bonusId from the bundle written by onSaveInstanceState.
        if (savedInstanceState != null) {
            bonusId = savedInstanceState.getInt("bonusId");
            prevActivity = savedInstanceState.getString("activity");
            wasPurchase = savedInstanceState.getBoolean("wasPurchase");
        }
        else {
            bonusId = getIntent().getIntExtra("bonusId", 0);
            boolean isFortune = getIntent().getBooleanExtra("isFortune", false);
            // A fortune launch suppresses the tooltip permanently by storing the same flag the
            // tooltip close uses.
            if (isFortune)
                removeMapButtonTip(null);
            prevActivity = getIntent().getStringExtra("activity");
            SharedPreferences sharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);
            // A caller name from the intent is persisted, so a later launch without the "activity"
            // extra reuses the last stored caller.
            if (prevActivity != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("prevActivityForBonusDetails", prevActivity);
                editor.apply();
            }
            else {
                prevActivity = sharedPreferences.getString("prevActivityForBonusDetails", null);
            }
            // Written by setConfirmCodeEnteredUI, setConfirmCodeNotEnteredUI and
            // moveToUserBonusActivity.
            wasPurchase = BaseApplication.loadBoolean("wasPurchase");
        }
        transactionLoader = new TransactionLoader();
        // For bonusId 42 the screen event name is "BonusPage_42".
        GA.sendScreenEvent(ScreenName.BonusPage.name() + "_" + bonusId);
        init();
    }

    /**
     * Cached details render at once; otherwise the spinner shows and BonusLoadedReceiver continues
     * once the service has stored the bonus.
     */
    private void init() {
        bonusDetails = DaoUtils.readBonusDetails(bonusId);
        if (bonusDetails != null) {
            placeDetails = DaoUtils.readPlaceDetails(bonusDetails.getPlaceId());
            fillUI(bonusDetails, placeDetails);
        }
        else {
            showProgress(true);
            Intent intent = new Intent(this, AppmallService.class);
            intent.setAction(ActionsEnum.LoadBonusDetails.name());
            intent.putExtra("bonusId", bonusId);
            startService(intent);
        }
    }

    /**
     * Works in two passes when the place is not cached: the first pass only requests it, and
     * PlaceDetailsLoadedReceiver calls back here with both objects.
     */
    private void fillUI(BonusDetails bonusDetails, PlaceDetails placeDetails) {
        if (placeDetails == null) {
            showProgress(true);
            Intent intent = new Intent(this, AppmallService.class);
            intent.setAction(ActionsEnum.LoadPlaceDetails.name());
            intent.putExtra("placeId", bonusDetails.getPlaceId());
            startService(intent);
        }
        else {
            ImageView imageView = (ImageView) findViewById(R.id.imageViewTitle);
            Glide.with(this).load(bonusDetails.getImage()).into(imageView);
            TextView textView = (TextView) findViewById(R.id.textViewBonusTitle);
            textView.setText(bonusDetails.getTitle());

            textView = (TextView) findViewById(R.id.textViewPlaceTitle);
            textView.setText(placeDetails.getTitle());

            textView = (TextView) findViewById(R.id.textViewMapcode);
            // The map code is preferred and the place number is the fallback.
            textView.setText(placeDetails.getMapcode() == null ? placeDetails.getPlaceNum() : placeDetails.getMapcode());

            textView = (TextView) findViewById(R.id.textViewWorkTime);
            textView.setText(placeDetails.getHours());

            textView = (TextView) findViewById(R.id.textViewPrice);
            // Concatenating with "" passes a String; setText with a bare int would be read as a
            // string resource id.
            textView.setText("" + bonusDetails.getPrice());
            // Bonuses of type 3 take the FortuneLoader path in performPay and have no route.
            if (bonusDetails.getBonusTypeId() == 3) {
                textViewOpTitle.setText(getString(R.string.try_lucky));
                hideRouteLayout();
            }
            String payTitle = getString(R.string.pay);
            // When the pay string contains a dash, the price is appended; with a price of 50 the
            // title becomes that string followed by 50.
            if (payTitle.contains("-")) {
                payTitle = payTitle + bonusDetails.getPrice();
            }
            if (bonusDetails.getBonusTypeId() != 3)
                textViewOpTitle.setText(payTitle);
            textView = (TextView) findViewById(R.id.textViewInfo);
            String text = bonusDetails.getText();
            // Text containing a newline is shown as plain text; otherwise it is parsed as HTML
            // with clickable links, and Linkify also turns bare web addresses, emails and phone
            // numbers into links.
            if (text.contains("\n"))
                textView.setText(text);
            else {
                textView.setText(Html.fromHtml(bonusDetails.getText()));
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                Linkify.addLinks(textView, Linkify.ALL);
            }
            // A logged-in user's transactions are loaded so UserBonusReceiver can tell whether
            // this bonus was already bought.
            if (UserInfo.AUTH_KEY != null) {
                showProgress(true);
                transactionLoader.loadUserBonus(this, false);
            }
            if (placeDetails.getMapcode() == null)
                hideRouteLayout();
            // A free bonus has nothing to pay, so the pay button is hidden.
            if (bonusDetails.getPrice() == 0)
                payButton.setVisibility(View.GONE);
        }
    }

    void hideRouteLayout() {
        imageButtonMap.setVisibility(View.GONE);
        findViewById(R.id.routeLayout).setVisibility(View.GONE);
        findViewById(R.id.textViewDivider).setVisibility(View.GONE);
    }

    @Override
    protected void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads these back under the same keys.
        outState.putInt("bonusId", bonusId);
        outState.putString("activity", prevActivity);
        outState.putBoolean("wasPurchase", wasPurchase);
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        // Mirrors the six registrations in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(placeReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bonusReqLoadedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(activateBonusReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userBonusReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fortuneReceiver);
    }

    @Override
    public void back(View view) {
        try {
            if (wasPurchase) {
                moveToUserBonusActivity(true);
            }
            else {
                Intent intent;
                if (prevActivity != null)
                    intent = new Intent(this, Class.forName(prevActivity));
                else
                    intent = new Intent(this, MainActivity.class);
                intent.putExtra("tab", TabEnum.Presents.name());
                intent.putExtra("showBackButtonOnMap", false);
                intent.putExtra("routeTo", false);
                startActivity(intent);
                finish();
            }
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // System back goes through the same navigation as the on-screen back button.
        back(null);
    }

    /**
     * Without an auth key the bonus id is stored under "bonusIdAfterLogin" before NoregActivity
     * opens.
     */
    public void pay(View view) {
        if (UserInfo.AUTH_KEY != null) {
            performPay();
        }
        else {
            Intent intent = new Intent(this, NoregActivity.class);
            Utils.storeInt(this, "bonusIdAfterLogin", bonusId);
            startActivity(intent);
        }
    }

    /**
     * Does nothing while bonusDetails is null. Confirming shows the spinner and starts either
     * FortuneLoader, answered by FortuneReceiver, or BonusDetailsLoader.request, answered by
     * BonusReqLoadedReceiver; each receiver hides the spinner.
     */
    private void performPay() {
        if (bonusDetails != null) {
            final BonusAppmallDialog dialog = new BonusAppmallDialog();
            Bundle args = new Bundle();
            args.putInt("price", bonusDetails.getPrice());
            args.putString("caption", getString(R.string.do_pay));
            args.putString("description", getString(R.string.pay_info));
            args.putString("okTitle", getString(R.string.pay));
            args.putString("cancelTitle", getString(R.string.cancel));
            dialog.setArguments(args);
            dialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showProgress(true);
                    if (bonusDetails.getBonusTypeId() == 3) {
                        Log.w(TAG, "loadFortuneGift");
                        new FortuneLoader().loadFortuneGift(getApplicationContext());
                    }
                    else {
                        new BonusDetailsLoader().request(getApplicationContext(), bonusDetails.getId());
                    }
                    dialog.dismiss();
                }
            });
            dialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Dialog tags "1", "2" and "3" tell apart the pay, re-entry and first confirm dialogs.
            dialog.show(getSupportFragmentManager(), "1");
        }
    }

    /**
     * This class's canonical name is sent as "activity" so the map screen can come back here;
     * placeId and bonusId select the target. It does nothing until bonusDetails is loaded.
     */
    public void gotoMap(View view) {
        if (bonusDetails == null)
            return;
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("tab", TabEnum.Map.name());
        intent.putExtra("placeId", bonusDetails.getPlaceId());
        intent.putExtra("bonusId", bonusDetails.getId());
        intent.putExtra("showBackButtonOnMap", true);
        intent.putExtra("activity", BonusDetailsActivity.class.getCanonicalName());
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
        intent.putExtra("activity", BonusDetailsActivity.class.getCanonicalName());
        startActivity(intent);
    }

    /**
     * Rereads the bonus by bonusId and then its place after the service has stored them; any
     * exception, such as a bonus the service could not store, hides the spinner and shows an error.
     */
    private class BonusLoadedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                DatabaseHelper dbHelper = DaoUtils.getDbHelper();
                RuntimeExceptionDao<BonusDetails, Integer> bonusDao = dbHelper.getBonusDetailsDao();
                bonusDetails = bonusDao.queryForId(bonusId);
                RuntimeExceptionDao<PlaceDetails, Integer> placeDao = dbHelper.getPlaceDetailsDao();
                placeDetails = placeDao.queryForId(bonusDetails.getPlaceId());
                fillUI(bonusDetails, placeDetails);
                hideProgress();
            }
            catch (Exception ex) {
                ex.printStackTrace();
                hideProgress();
                showMessage(getString(R.string.error), getString(R.string.request_to_developer));
            }
        }
    }

    /**
     * Relies on bonusDetails already set, since only fillUI's place request leads here.
     */
    private class PlaceDetailsLoadedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                System.out.println("PlaceDetailsLoadedReceiver onReceive");
                DatabaseHelper dbHelper = DaoUtils.getDbHelper();
                RuntimeExceptionDao<PlaceDetails, Integer> placeDao = dbHelper.getPlaceDetailsDao();
                placeDetails = placeDao.queryForId(bonusDetails.getPlaceId());
                fillUI(bonusDetails, placeDetails);
                hideProgress();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * A false or missing "result" shows the not-paid error; true opens the code confirmation
     * dialog.
     */
    private class BonusReqLoadedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                hideProgress();
                boolean result = intent.getBooleanExtra("result", false);
                if (result) {
                    String inf1 = getString(R.string.infoDesk1);
                    String inf2 = getString(R.string.infoDesk2);
                    // Spaces are removed and the title lowercased with the Russian locale before
                    // comparing to the two info desk strings, so "Info Desk" becomes "infodesk".
                    String placeName = placeDetails.getTitle().replace(" ", "").toLowerCase(new Locale("ru"));
                    final BonusConfirmAppmallDialog dialog = new BonusConfirmAppmallDialog();
                    Bundle args = new Bundle();
                    args.putInt("price", bonusDetails.getPrice());
                    args.putBoolean("fromInfoDesk", placeName.equals(inf1) || placeName.equals(inf2));
                    // The dialog hands the entered code back through this ResultReceiver, whose
                    // Handler belongs to the creating thread; a null or empty code is ignored.
                    args.putParcelable("receiver", new ResultReceiver(new Handler()) {
                        @Override
                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                            String code = resultData.getString("code");
                            if (code != null && code.length() > 0) {
                                sendVerificationCode(resultData.getString("code"));
                            }
                        }
                    });
                    dialog.setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Closing without a code leaves for UserBonusActivity with
                            // showActivated false.
                            moveToUserBonusActivity(false);
                        }
                    });
                    // Dismissing the dialog clears wasPurchase and switches to the code-entry
                    // state, so the pay button reopens the code dialog later.
                    dialog.setRejectListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            wasPurchase = false;
                            setConfirmCodeNotEnteredUI();
                        }
                    });
                    dialog.setArguments(args);
                    dialog.show(getSupportFragmentManager(), "3");
                }
                else {
                    showMessage(getString(R.string.error), getString(R.string.bonus_not_paid));
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Success shows the returned transaction number; failure keeps or restores the code-entry
     * state.
     */
    private class ActivateBonusLoadedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                hideProgress();
                boolean result = intent.getBooleanExtra("result", false);
                if (result) {
                    String transactionNum = intent.getStringExtra("transactionNum");
                    setConfirmCodeEnteredUI(transactionNum);
                }
                else {
                    setConfirmCodeNotEnteredUI();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The answer arrives as the BonusActivate broadcast handled by ActivateBonusLoadedReceiver.
     */
    private void sendVerificationCode(String verCode) {
        showProgress(true);
        new BonusDetailsLoader().activate(this, verCode, bonusId);
    }

    /**
     * The OpenUserMenu broadcast asks listeners to open the drawer, and clearing the stored flag
     * makes later visits navigate normally; this screen then finishes.
     */
    private void moveToUserBonusActivity(boolean showActivated) {
        Intent intent = new Intent(ActionsEnum.OpenUserMenu.name());
        intent.putExtra("openDrawer", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        intent = new Intent(this, UserBonusActivity.class);
        intent.putExtra("showActivated", showActivated);
        BaseApplication.storeBoolean("wasPurchase", false);
        startActivity(intent);
        finish();
    }

    /**
     * Reads the list from the same TransactionLoader that fillUI started and takes the first
     * transaction for this bonusId; a match means the bonus was already paid, so the screen enters
     * the code-entry state.
     */
    private class UserBonusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideProgress();
            List<BonusTransaction> transactions = transactionLoader.getBonusTransactions();
            BonusTransaction target = null;
            if (transactions != null) {
                for (BonusTransaction bonusTransaction : transactions) {
                    if (bonusTransaction.getBonusId() == bonusId) {
                        target = bonusTransaction;
                        break;
                    }
                }
            }
            if (target != null) {
                setConfirmCodeNotEnteredUI();
            }
        }
    }

    /**
     * Stamps the current time as the activation date, replaces the title image with the
     * transaction number, hides the pay button and persists wasPurchase true.
     */
    private void setConfirmCodeEnteredUI(String transactionNum) {
        View vercodeLayout = findViewById(R.id.layoutVercode);
        View imageViewTitle = findViewById(R.id.imageViewTitle);
        TextView vercodeText = (TextView) findViewById(R.id.textViewVercode);
        TextView activateDate = (TextView) findViewById(R.id.textViewActivatedDate);
        // Formats as day.month.year, a literal word, then 24-hour time.
        activateDate.setText(DateFormat.format("dd.MM.yyyy" + " в " + "HH:mm", (new Date()).getTime()));
        vercodeText.setText(transactionNum);
        imageViewTitle.setVisibility(View.GONE);
        vercodeLayout.setVisibility(View.VISIBLE);
        payButton.setVisibility(View.GONE);
        wasPurchase = true;
        BaseApplication.storeBoolean("wasPurchase", true);
    }

    /**
     * Hides the price, retitles the action and persists the current wasPurchase. It also replaces
     * the pay button's click handling, so later presses open the code dialog instead of pay().
     */
    private void setConfirmCodeNotEnteredUI() {
        TextView priceText = (TextView) findViewById(R.id.textViewPrice);
        priceText.setVisibility(View.GONE);
        TextView payText = (TextView) findViewById(R.id.textViewOpTitle);
        payText.setText(R.string.input_confirm_code);
        BaseApplication.storeBoolean("wasPurchase", wasPurchase);

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String inf1 = getString(R.string.infoDesk1);
                String inf2 = getString(R.string.infoDesk2);
                String placeName = placeDetails.getTitle().replace(" ", "").toLowerCase(new Locale("ru"));
                final BonusConfirmAppmallDialog dialog = new BonusConfirmAppmallDialog();
                Bundle args = new Bundle();
                args.putInt("price", bonusDetails.getPrice());
                args.putBoolean("fromInfoDesk", placeName.equals(inf1) || placeName.equals(inf2));
                args.putParcelable("receiver", new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        // A null or empty code is ignored.
                        String code = resultData.getString("code");
                        if (code != null && code.length() > 0)
                            sendVerificationCode(code);
                    }
                });
                dialog.setArguments(args);
                dialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        moveToUserBonusActivity(false);
                    }
                });
                dialog.show(getSupportFragmentManager(), "2");
            }
        });
    }

    /**
     * Passes the received gift and the bonus id to FortuneLoadActivity and finishes this screen.
     */
    private class FortuneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideProgress();
            gift = intent.getParcelableExtra("gift");
            Log.w(TAG, "start fortune load activity");
            Intent giftIntent = new Intent(BonusDetailsActivity.this, FortuneLoadActivity.class);
            giftIntent.putExtra("bonusId", bonusDetails.getId());
            giftIntent.putExtra("gift", gift);
            startActivity(giftIntent);
            finish();
        }
    }
}
