/*
 * Base activity for the main screens: it sets up a full-width side drawer, tab buttons, a map
 * search bar and a bonus-count badge, and routes clicks on them. onCreate binds the views and
 * registers a local receiver for the LoadUserAccount action, so it must run before the other
 * methods, which all use those views; onDestroy unregisters the receiver. The receiver reads the
 * stored user and bonus records and shows or hides the bonus count. A tab click maps the clicked
 * view's tag to a TabEnum, highlights the matching child of navRootLayout and calls setFragment.
 * Actions that need a signed-in user check UserInfo.AUTH_KEY and otherwise open NoregActivity.
 */
package com.allator.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.LevelListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.allator.GA;
import com.allator.R;
import com.allator.RegistrationIntentService;
import com.allator.beans.UserInfo;
import com.allator.beans.Yabonus;
import com.allator.dao.DaoUtils;
import com.allator.loaders.ActionsEnum;
import com.allator.loaders.ParkingLoader;
import com.allator.loaders.UserInfoLoader;
import com.allator.ui.dialogs.AppmallDialog;
import com.allator.ui.fragments.MapFragment;
import com.allator.ui.mvp.MapParkingView;
import com.allator.ui.mvp.OffersView;
import com.allator.ui.mvp.PlacesView;
import com.allator.ui.mvp.PresentsView;
import com.allator.ui.mvp.RestaurantsView;
import com.allator.ui.mvp.YabonusView;
import com.allator.ui.utils.TabEnum;
import com.allator.ui.views.SearchComponent;

public class DefaultActivity extends BaseActivity {

    /**
     * Nothing here assigns these views, yet mapParkingView is used without a null check by the
     * search callback, slideFloorsDown and closeMapSearch; a subclass must set it before those
     * run.
     */
    protected OffersView offersView;
    protected PlacesView placesView;
    protected RestaurantsView restaurantsView;
    protected MapParkingView mapParkingView;
    protected PresentsView bonusView;
    protected YabonusView yabonusView;

    @BindView(R.id.textViewBonusCount)
    TextView textViewBonusCount;

    protected DrawerLayout mDrawerLayout;
    protected LinearLayout mDrawerLinear;
    @BindView(R.id.rootLayout)
    View rootLayout;

    @BindView(R.id.layoutMapSearch)
    View layoutMapSearch;
    @BindView(R.id.layoutSearchRoot)
    View layoutSearchRoot;
    @BindView(R.id.imageButtonSearchMap)
    View imageButtonSearchMap;
    @BindView(R.id.imageButtonSearchMapClose)
    View imageButtonSearchMapClose;
    @BindView(R.id.editTextSearch)
    EditText editTextSearch;


    /**
     * Its children are the tab buttons; each child's tag must be a String holding a TabEnum name.
     */
    ViewGroup navRootLayout;

    private LoadLoginedUserInfoReceiver receiver;

    protected final int PERM_REQUEST = 10111;



    protected TabEnum currentTab;

    protected void init(){};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        ButterKnife.bind(this);

        // Registered with the local broadcast manager, so only in-process broadcasts whose action
        // is the LoadUserAccount name reach it.
        receiver = new LoadLoginedUserInfoReceiver();
        IntentFilter intentFilter = new IntentFilter(ActionsEnum.LoadUserAccount.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);

        navRootLayout = (ViewGroup) findViewById(R.id.navRootLayout);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        mDrawerLinear = (LinearLayout) findViewById(R.id.leftDrawer);
        // The drawer width is set to the screen width in pixels, for example 1080 on a
        // 1080-pixel-wide screen, so the open drawer covers the whole screen.
        int width = getResources().getDisplayMetrics().widthPixels;
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerLinear.getLayoutParams();
        params.width = width;
        mDrawerLinear.setLayoutParams(params);

        // Each search string typed into the component is passed on to mapParkingView.
        SearchComponent component = new SearchComponent(this, layoutSearchRoot) {
            @Override
            public void doSearch(String s) {
                mapParkingView.setSearchString(s);
            }
        };
        component.init();
    }


    private class LoadLoginedUserInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                /*
                UPDATE YABONUS COUNT
                 */
                UserInfo userInfo = DaoUtils.getUserInfo(UserInfo.DEVICE_ID);
                Yabonus yabonus = DaoUtils.readYabonus();

                // && binds tighter than ||, so the count is hidden when there is no user, no auth
                // key, or a bonus record of type "video"; a user with an auth key and no bonus
                // record gets the count shown.
                if (userInfo == null || userInfo.getAuthKey() == null
                        || yabonus != null && yabonus.getType() != null && yabonus.getType().equals("video")) {
                    hideBonusCount();
                } else {
                    showBonusCount(userInfo);
                }
            } catch (Exception e) {
                // Any failure here, including a null view or a failed read, shows a generic error
                // message instead of crashing the receiver.
                showMessage(getString(R.string.error), getString(R.string.request_to_developer));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that onCreate registered, before the base class tears the
        // activity down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }


    /**
     * Starts as Offers and is updated only after setFragment has run for the new tab.
     */
    private String selectedTab = TabEnum.Offers.name();
    public void navigateToSelectedTab(TabEnum tab, View v){
        // In this class setFragment also finishes the activity, so the loop below runs on a
        // finishing activity unless a subclass overrides it.
        setFragment(tab);
        selectedTab = tab.name();
        GA.sendScreenEvent(tab);

        int childCount = navRootLayout.getChildCount();
        for (int i=0; i<childCount; i++){
            View child = navRootLayout.getChildAt(i);
            // Each LevelListDrawable background gets its child index as its level, so child 0 gets
            // level 0 and child 2 gets level 2.
            if (child.getBackground() instanceof LevelListDrawable){
                ((LevelListDrawable)child.getBackground()).setLevel(i);
            }
            // Only the child whose tag equals the tab name is selected; a child with a null tag
            // throws NullPointerException here.
            child.setSelected(((String)child.getTag()).equals(tab.name()));
        }
    }

    /**
     * valueOf throws for a tag that names no TabEnum constant or for a null tag; the catch only
     * prints the trace, so such a click does nothing.
     */
    public synchronized void navTabClick(View view){
        try{
            TabEnum te = TabEnum.valueOf((String) view.getTag());
            navigateToSelectedTab(te, view);
        }catch (Exception e){
            e.printStackTrace();
        }
    };

    protected void setFragment(TabEnum elem) {
        // Starts MainActivity with a clear-top, single-top intent, then finishes this activity;
        // subclasses override this to switch content instead.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    public String getSelectedTab(){
        Log.i(TAG, "getSelectedTab= "+selectedTab);
        return selectedTab;
    }

    protected void searchOnMap(String newText) {

    }

    public void loadLoginedUserInfo() {
        // Only a signed-in user has an account to load; otherwise the badge is hidden right away.
        if (UserInfo.AUTH_KEY != null){
            new UserInfoLoader(this).loadAccount(this);
        }else{
            hideBonusCount();
        }
    }

    protected void hideBonusCount() {
        textViewBonusCount.setVisibility(View.GONE);
    }

    protected void showBonusCount(UserInfo userInfo) {
        textViewBonusCount.setVisibility(View.VISIBLE);
        // Concatenating with an empty string passes text to setText whatever the balance type, so
        // an int balance is never taken as a resource id.
        textViewBonusCount.setText(""+userInfo.getBalance());
    }

    public void slideFloorsDown(View view) {
        mapParkingView.showFloorChooser(view);
    }

    public void closeRoute(View view) {
        // Only a MapFragment shown in rootLayout has a route animation to cancel; any other
        // fragment is left as it is.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.rootLayout);
        if (currentFragment instanceof MapFragment) {
            ((MapFragment)currentFragment).cancelRouteAnimation();
        }
    }

    protected void clearMapMatrix() {
        // Reset the saved map matrix
        SharedPreferences.Editor edit = getSharedPreferences("prefs", MODE_PRIVATE).edit();
        edit.putFloat("mapScale", -1);
        edit.putFloat("mapTx", -1);
        edit.putFloat("mapTy", -1);
        // commit writes the preferences synchronously before returning.
        edit.commit();
    }

    public void resetParking(View view) {
        new ParkingLoader(this).reset();
        // The parking data is reset before the Parking tab is requested.
        setFragment(TabEnum.Parking);
    }

    protected void setSystemStatusBarColor(int color){
        // setStatusBarColor exists only from Lollipop on, so older systems keep their status bar;
        // the translucent flag is cleared and the bar-background flag set so the colour shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    protected boolean checkPlayServices() {
        boolean res = true;
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            String title = getString(R.string.work_impossible);
            String errorMessage = getString(R.string.install_gp_services);
            // Google Play Services is not available/correct
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                errorMessage = GooglePlayServicesUtil.getErrorString(status);
            }
            final AppmallDialog dialog = new AppmallDialog();
            Bundle arguments = new Bundle();
            arguments.putString("caption", title);
            arguments.putString("description", errorMessage);
            dialog.setArguments(arguments);
            dialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
        }
        return res;
    }

    protected void closeDrawerIfOpened(){
        // The drawer is closed only if it is currently open.
        if (mDrawerLayout.isDrawerOpen(mDrawerLinear)){
            mDrawerLayout.closeDrawer(mDrawerLinear);
        }
    }

    protected void openDrawerIfClosed(){
        // openProfile toggles, so if the drawer is already open this closes it, and without an
        // auth key it opens NoregActivity instead.
        openProfile(null);
    }

    protected void loadUserAccount() {
        if (UserInfo.AUTH_KEY != null){
            // The progress indicator is shown before the account load starts.
            showProgress(true);
            new UserInfoLoader(this).loadAccount(this);
        }
    }

    public void openProfile(View view) {
        if (UserInfo.AUTH_KEY != null) {
            if (mDrawerLayout.isDrawerOpen(mDrawerLinear)) {
                mDrawerLayout.closeDrawer(mDrawerLinear);
            }else {
                mDrawerLayout.openDrawer(mDrawerLinear);
                // The account is reloaded and the status bar recoloured on every opening of the
                // drawer, not on closing.
                loadUserAccount();
                setSystemStatusBarColor(getResources().getColor(R.color.profile));
            }
        }else{
            Intent intent = new Intent(this, NoregActivity.class);
            startActivity(intent);
        }
    }

    public void openMapSearch(View view){
        layoutMapSearch.setVisibility(View.VISIBLE);
        imageButtonSearchMap.setVisibility(View.GONE);
        imageButtonSearchMapClose.setVisibility(View.VISIBLE);
    }

    public void closeMapSearch(View view){
        // Closing also empties the text field and resets the map's search string, so the map stops
        // filtering.
        layoutMapSearch.setVisibility(View.GONE);
        imageButtonSearchMap.setVisibility(View.VISIBLE);
        imageButtonSearchMapClose.setVisibility(View.GONE);
        editTextSearch.setText("");
        mapParkingView.setSearchString("");
    }

    public void openSearchActivity(View view){
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
    }



    protected void launchGCMRegisterIfNeeded() {
        // The stored user is read first; the registration service starts only if one exists.
        UserInfo userInfo = DaoUtils.getUserInfo(UserInfo.DEVICE_ID);
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        // Every status other than these three, including success, lets registration go ahead.
        if (result != ConnectionResult.SERVICE_MISSING && result != ConnectionResult.SERVICE_DISABLED
                && result != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            if (userInfo != null) {
                Intent intent = new Intent(DefaultActivity.this, RegistrationIntentService.class);
                startService(intent);
            }
        } else {
            googleAPI.getErrorDialog(this, result,
                    0, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    }).show();
        }
    }

    public void openFeedBackActivity(View view) {
        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
    }

    public void openSettingsActivity(View view) {
        // Settings need a signed-in user; without an auth key NoregActivity opens instead.
        if (UserInfo.AUTH_KEY != null) {
            Intent intent = new Intent(DefaultActivity.this, SettingsActivity.class);
            startActivity(intent);
        }else{
            startActivity(new Intent(this, NoregActivity.class));
        }
    }
}
