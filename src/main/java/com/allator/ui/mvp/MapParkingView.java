package com.allator.ui.mvp;

import android.view.View;

import com.allator.ui.fragments.MapFragment;

import java.util.List;

public interface MapParkingView {
    MapFragment getFragment();
    void setFloor(int floor);
    void setType(int type);
    void setSelectedParkingId(String parkingId);
    void setShowBackButton(boolean showBackButton);
    void setView(View viewTop, View viewBottom, List<View> bottomSheetList);
    void setSelectedPlaceId(int selectedPlaceId);
    void setSearchString(String s);
    void setRouteTo(boolean isRouteTo);
    void setParkingData(String parkingAddress, String parkingImageUrl);
    void showFloorChooser(View view);
    void setSelectedMapCode(String buildingId);
}
