/*
 * Shows a list of bonuses read from the local database, refilled whenever a LoadBonuses local
 * broadcast arrives. Update requests go to AppmallService as a CheckByTag intent with the BONUS
 * tag. One is sent after the first layout, and another after each pull-to-refresh when the
 * fragment is not limited to a place. The service's broadcast then hides the splash, reloads the
 * list and hides the progress indicator. If placeId is above 0, only bonuses whose placeTitle
 * equals that place's title are listed; otherwise all bonuses are.
 */
package com.allator.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.allator.R;
import com.allator.beans.Bonus;
import com.allator.beans.Place;
import com.allator.beans.Status;
import com.allator.beans.UserInfo;
import com.allator.dao.DaoUtils;
import com.allator.dao.DatabaseHelper;
import com.allator.loaders.ActionsEnum;
import com.allator.loaders.AppmallService;
import com.allator.ui.activities.BaseActivity;
import com.allator.ui.activities.BonusDetailsActivity;
import com.allator.ui.activities.DefaultActivity;
import com.allator.ui.adapters.BonusesAdapter;
import com.allator.ui.utils.Utils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.List;

public class BonusesFragment extends Fragment {
    private static final String TAG = BonusesFragment.class.getName();
    private BaseActivity parentActivity;

    private BonusesAdapter bonusesAdapter;
    private ListView listViewBonus;
    private List<Bonus> bonuses;
    private BonusesReceiver bonusesReceiver;

    /**
     * Bound in onCreateView through BonusesFragment_ViewBinding and cleared again by unbinder in
     * onDestroyView.
     */
    @BindView(R.id.splashLayoutBlank) View splashLayoutBlank;
    private Unbinder unbinder;

    /**
     * A value of -1 means the list is not limited to one place. It must be set before
     * onCreateView, because populateLists reads it there. A value of 0 loads all bonuses, like -1,
     * but still blocks the refresh request, which needs placeId below 0.
     */
    private int placeId = -1;
    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bonuses, container,false);
        unbinder = ButterKnife.bind(this, view);
        // The hosting activity must be a BaseActivity, otherwise this cast throws
        // ClassCastException.
        parentActivity = (BaseActivity) getActivity();

        listViewBonus = (ListView) view.findViewById(R.id.listViewBonuses);
        // populateLists refills this same list object and then notifies the adapter built on it.
        bonuses = new ArrayList<>();
        bonusesAdapter = new BonusesAdapter(parentActivity, R.layout.list_item_bonus, bonuses);
        listViewBonus.setAdapter(bonusesAdapter);
        bonusesReceiver = new BonusesReceiver();
        IntentFilter intentFilter = new IntentFilter(ActionsEnum.LoadBonuses.name());
        // Registered here and unregistered in onDestroyView, so broadcasts are received only while
        // the view exists.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(bonusesReceiver, intentFilter);

        final PtrFrameLayout ptrFrame = (PtrFrameLayout) view.findViewById(R.id.store_house_ptr_frame);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                Log.i("check status by tag", "start");
                // The refresh ends at once; the actual request is sent from onUIRefreshComplete
                // below.
                ptrFrame.refreshComplete();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is allowed only when the list content can't scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        ptrFrame.setOffsetToRefresh(40);
        ptrFrame.addPtrUIHandler(new PtrUIHandler() {
            @Override
            public void onUIReset(PtrFrameLayout frame) {

            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout frame) {

            }

            @Override
            public void onUIRefreshBegin(PtrFrameLayout frame) {

            }

            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                Status status = DaoUtils.readStatus();
                // Requests a bonus check only when a status row exists, passes validation, reports
                // places as updated, and the fragment is not limited to a place. The progress
                // shown here is hidden by BonusesReceiver.
                if(status!=null && Utils.validateTotalMapStatus(status) && status.isPlacesUpdatedDone() && placeId < 0){
                    parentActivity.showProgress(true);
                    Intent intent = new Intent(parentActivity, AppmallService.class);
                    intent.setAction(ActionsEnum.CheckByTag.name());
                    intent.putExtra("tag", Status.TAG.BONUS.name());
                    parentActivity.startService(intent);
                }
            }

            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {

            }
        });

        listViewBonus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is stored even for position 0, which opens nothing.
                Utils.storeInt(parentActivity, "bPosition", position);
                Intent intent = new Intent(parentActivity, BonusDetailsActivity.class);
                if(position > 0) {
                    // Position n maps to bonus n-1, so row 1 opens the first bonus.
                    Bonus bonus = bonuses.get(position-1);
                    intent.putExtra("bonusId", bonus.getId());
                    intent.putExtra("isFortune", bonus.getBonusTypeId() == 3);
                    // Passes the calling activity's class name along with the bonus id.
                    intent.putExtra("activity", getActivity().getClass().getCanonicalName());
                    startActivity(intent);
                }
            }
        });

        Status status = DaoUtils.readStatus();
        // If bonuses were already loaded, the list is shown at once; otherwise the blank splash
        // stays until the LoadBonuses broadcast.
        if (status!=null && status.isBonusUpdatedDone()){
            splashLayoutBlank.setVisibility(View.GONE);
            parentActivity.hideProgress();
            populateLists();
        } else {
            splashLayoutBlank.setVisibility(View.VISIBLE);
        }

        final View finalView = view;
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Log.i(BonusesFragment.class.getName(), "OnGlobalLayoutListener");
                        updateBonuses();
                        finalView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
        );
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the signed-in user's info only when a device id is stored and the host is a
        // DefaultActivity.
        if(DaoUtils.getUserInfo(UserInfo.DEVICE_ID) != null){
            if (parentActivity instanceof DefaultActivity)
                ((DefaultActivity) parentActivity).loadLoginedUserInfo();
        }
    }

    private void updateBonuses(){
        // Uses the same status checks as the refresh path. Any exception is printed and swallowed,
        // so no request is made.
        try {
            Status status = DaoUtils.readStatus();
            if(status!=null && Utils.validateTotalMapStatus(status) && status.isPlacesUpdatedDone()){
                Intent intent = new Intent(parentActivity, AppmallService.class);
                intent.setAction(ActionsEnum.CheckByTag.name());
                intent.putExtra("tag", Status.TAG.BONUS.name());
                parentActivity.startService(intent);

            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Synchronized on the fragment so that two reloads can't interleave their clear and addAll on
     * the shared list.
     */
    private synchronized void populateLists(){
        try {

            DatabaseHelper databaseHelper = DaoUtils.getDbHelper();
            RuntimeExceptionDao<Bonus, Integer> bonusDao = databaseHelper.getBonusDao();
            if(placeId > 0){
                // ORMLite's queryForId returns null when no row has this id. The getTitle call
                // then throws, and the catch below shows the error message.
                Place place = databaseHelper.getPlaceDao().queryForId(placeId);
                // This local list shadows the field; this.bonuses is the list the adapter uses.
                List<Bonus> bonuses = bonusDao.queryForEq("placeTitle", place.getTitle());
                this.bonuses.clear();
                this.bonuses.addAll(bonuses);
            } else {
                List<Bonus> bonuses = DaoUtils.readBonuses();
                this.bonuses.clear();
                this.bonuses.addAll(bonuses);
            }
            bonusesAdapter.notifyDataSetChanged();
        } catch (Exception e){
            e.printStackTrace();
            parentActivity.showMessage(getString(R.string.error), getString(R.string.request_to_developer));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView. Unbinding clears splashLayoutBlank, so the
        // receiver must be gone first.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(bonusesReceiver);
        unbinder.unbind();
    }

    private class BonusesReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "BonuseReceiver onReceive in bonuses fragment");
            splashLayoutBlank.setVisibility(View.GONE);
            populateLists();
            parentActivity.hideProgress();
        }
    }

    public void notifyAdapter(){
    }
}
