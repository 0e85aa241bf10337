/*
 * Shows a four-page tutorial pager behind a progress indicator while two background loads run:
 * service data and guest creation. Each load reports back through a local broadcast, and each
 * broadcast lowers a shared counter. The progress is hidden once the counter reaches zero. The
 * skip link is visible on the first three pages and hidden on the last. next() leaves the tutorial
 * only after a guest id exists, and it picks the next screen from the stored user's registration
 * flag.
 */
package com.allator.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.allator.R;
import com.allator.beans.UserInfo;
import com.allator.dao.DaoUtils;
import com.allator.loaders.ActionsEnum;
import com.allator.loaders.ServiceLoader;
import com.allator.loaders.UserInfoLoader;
import com.allator.ui.fragments.TutorialFirstFragment;
import com.allator.ui.fragments.TutorialFourthFragment;
import com.allator.ui.fragments.TutorialSecondFragment;
import com.allator.ui.fragments.TutorialThirdFragment;

import me.relex.circleindicator.CircleIndicator;

public class TutorialActivity extends BaseActivity {
    /**
     * Number of loads still outstanding: one for the guest broadcast and one for the service-data
     * broadcast. Each receiver subtracts one, so 2 → 1 → 0 hides the progress after the second
     * arrives, in either order.
     */
    int loaded = 2;
    private GuestReceiver guestReceiver;
    private ServiceReceiver serviceReceiver;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial);
        // Must run before the pager is used below, because viewPager is only assigned by this
        // bind.
        ButterKnife.bind(this);

        ImageView imageViewBackground = (ImageView) findViewById(R.id.imageViewBackground);
        Glide.with(this)
                .load(R.drawable.background)
                .into(imageViewBackground);

        ScreenSlidePagerAdapter pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The skip link follows the page shown: the pager creates the neighbouring pages ahead.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions 0, 1 and 2 show the skip link, and position 3, the last of getCount's
                // four pages, hides it.
                showSkipButton(position < 3);
            }
        });

        CircleIndicator circleIndicator = (CircleIndicator) findViewById(R.id.circleIndicator);
        circleIndicator.setViewPager(viewPager);

        // Both receivers are registered before the loaders start, so a load that finishes quickly
        // cannot broadcast before anyone listens.
        guestReceiver = new GuestReceiver();
        IntentFilter filter = new IntentFilter(ActionsEnum.GuestCreate.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(guestReceiver, filter);

        serviceReceiver = new ServiceReceiver();
        IntentFilter sFilter = new IntentFilter(ActionsEnum.LoadServiceData.name());
        LocalBroadcastManager.getInstance(this).registerReceiver(serviceReceiver, sFilter);

        showProgress(false);

        new ServiceLoader(this).loadServiceData();
        new UserInfoLoader().createGuest(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(guestReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceReceiver);
    }

    /**
     * Left empty so the back key does nothing, and the user cannot leave the tutorial this way.
     */
    @Override
    public void onBackPressed() {

    }

    @BindView(R.id.pager)
    ViewPager viewPager;


    public void next(View view) {
        // A GUEST_ID still at 0 means no guest id has been set yet, so the user gets a message and
        // stays on the tutorial.
        if(UserInfo.GUEST_ID == 0){
            showMessage(getString(R.string.attention), getString(R.string.no_register));
            return;
        }
        try {
            UserInfo currentUser = DaoUtils.getUserInfo(UserInfo.DEVICE_ID);
            Intent intent;
            // An unregistered user (flag 0) goes to FavoriteMasterActivity, and any other value
            // goes to MainActivity with the favourite-master part hidden.
            if (currentUser.getRegistered() == 0) {
                intent = new Intent(this, FavoriteMasterActivity.class);
            } else {
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("hideFavoriteMaster", true);
            }
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showSkipButton(boolean visible) {

        View button = findViewById(R.id.textViewPass);

        if (visible) {
            button.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the link's space in the layout, so the surrounding
            // views do not shift between pages.
            button.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Called by both receivers, and only the call that brings loaded down to 0 hides the progress.
     */
    private void tryHideProgress() {
        if (loaded == 0) {
            hideProgress();
        }
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Besides building the page, each case sets the skip link the same way the page
            // listener does: pages 0–2 show it, and the default case (page 3) hides it.
            switch (position) {
                case 0:
                    showSkipButton(true);
                    return new TutorialFirstFragment();
                case 1:
                    showSkipButton(true);
                    return new TutorialSecondFragment();
                case 2:
                    showSkipButton(true);
                    return new TutorialThirdFragment();
                default:
                    showSkipButton(false);
                    return new TutorialFourthFragment();
            }
        }

        @Override
        public int getCount() {
            // Fixed page count, which matches the four cases in getItem, with index 3 falling to
            // the default.
            return 4;
        }
    }

    private class GuestReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs once per GuestCreate broadcast.
            loaded--;
            tryHideProgress();
        }
    }

    private class ServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs once per LoadServiceData broadcast.
            loaded--;
            tryHideProgress();
        }
    }
}
